/*
 * Encodes written bytes to Base64: write packs bytes into a 24-bit buffer and, on every third
 * byte, encodeGroup emits four characters. A final partial group is written only when encodeGroup
 * or close is called, so callers must do one of them.
 */
package com.ixtatec.assistant;

import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends OutputStream {
    
    private OutputStream out = null;
    
    private int buffer = 0;
    
    /**
     * Number of bytes held in buffer, 0 to 2 between calls.
     */
    private int pendingCount = 0;
    
    private int lineBytes = 0;
    
    /**
     * Characters per line before a CRLF; 0 or less disables breaks. A break is written only when
     * the count equals this exactly, so values that are not a multiple of 4 never match.
     */
    private int lineLength = 0;

    
    public Base64OutputStream(OutputStream out, int lineLength) {
        this.out = out;
        this.lineLength = lineLength;
    }

    
    protected void encodeGroup() throws IOException {
        if (pendingCount > 0) {
            
            // The break goes before the next group, so output never ends with a CRLF.
            if (lineLength > 0 && lineBytes == lineLength) {
                
                out.write("\r\n".getBytes());
                lineBytes = 0;
            }
            // Each shift pair isolates one 6-bit field: bytes 77 and 97 give buffer 5071104 and
            // fields 19, 22 and 4, which is "TWE=".
            char byte1 = Base64Constants.ALPHABET.charAt((buffer << 8) >>> 26);
            char byte2 = Base64Constants.ALPHABET.charAt((buffer << 14) >>> 26);
            char byte3;
            char byte4;

            if (pendingCount < 2) {
                byte3 = Base64Constants.PAD;
            } else {
                byte3 = Base64Constants.ALPHABET.charAt((buffer << 20) >>> 26);
            }

            if (pendingCount < 3) {
                byte4 = Base64Constants.PAD;
            } else {
                byte4 = Base64Constants.ALPHABET.charAt((buffer << 26) >>> 26);
            }

            out.write(byte1);
            out.write(byte2);
            out.write(byte3);
            out.write(byte4);

            lineBytes += 4;
            pendingCount = 0;
            buffer = 0;
        }
    }

    @Override
    public void close() throws IOException {
        encodeGroup();
        out.close();
    }

    @Override
    public void write(int oneByte) throws IOException {
        
        // The first byte goes to bits 16 to 23, the second to 8 to 15 and the third to 0 to 7.
        buffer = ((oneByte & 0xFF) << (16 - (pendingCount * 8))) | buffer;
        pendingCount++;

        if (pendingCount == 3) {
            
            encodeGroup();
        }
    }
}
