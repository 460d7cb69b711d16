/*
 * Decodes Base64 text read from a wrapped stream into bytes, one four-character group at a time.
 * read refills decodedBytes from decodeNextGroup whenever the current group is used up. endReached
 * stops further decoding after a clean end of input or after a padded final group.
 */
package com.ixtatec.assistant;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream {
    
    private InputStream source;

    
    /**
     * Up to three decoded byte values from the last group, each 0 to 255; null before the first
     * read.
     */
    private int[] decodedBytes;
    
    private int position = 0;
    
    private boolean endReached = false;

    
    public Base64InputStream(InputStream source) {
        this.source = source;
    }

    
    @Override
    public void close() throws IOException {
        source.close();
    }

    /**
     * Collects four alphabet or '=' characters, skipping CR and LF; an end of input before the
     * first character is a clean end, while any other invalid character or a partial group throws.
     */
    private void decodeNextGroup() throws IOException {
        
        char[] nextEncoded = new char[4];
        int encodedCount = 0;
        do {
            int value = source.read();
            if (value == -1) {
                if (encodedCount == 0) {
                    
                    decodedBytes = new int[0];
                    endReached = true;
                    return;
                } else {
                    
                    throw new IOException("Bad base64 stream");
                }
            } else {
                char c = (char) value;
                
                
                if (Base64Constants.ALPHABET.indexOf(c) != -1 || c == Base64Constants.PAD) {
                    nextEncoded[encodedCount] = c;
                    encodedCount++;
                } else if (c == '\r' || c == '\n') {
                    // line breaks are skipped
                } else {
                    throw new IOException("Bad base64 stream");
                }
            }
        } while (encodedCount < 4);

        // Once '=' appears, only '=' may follow it, so "TW=E" is rejected.
        boolean paddingEnded = false;
        for (int i = 0; i < 4; i++) {
            if (nextEncoded[i] == Base64Constants.PAD) {
                if (!paddingEnded) paddingEnded = true;
            } else if (paddingEnded) throw new IOException("Bad base64 stream");
        }
        int bytesInGroup;
        // A padded group must be the last thing in the stream; nothing, not even a line break, may
        // follow it.
        if (nextEncoded[3] == Base64Constants.PAD) {
            if (source.read() != -1) {
                throw new IOException("Bad base64 stream");   
            }
            endReached = true;
            if (nextEncoded[2] == Base64Constants.PAD) bytesInGroup = 1;
            else bytesInGroup = 2;
        } else bytesInGroup = 3;

        // Packs four 6-bit values into 24 bits: "TWE=" gives 19<<18 | 22<<12 | 4<<6 = 5071104,
        // whose top two bytes 77 and 97 are "Ma".
        int value = 0;
        for (int i = 0; i < 4; i++) {
            if (nextEncoded[i] != Base64Constants.PAD) {
                value = value | (Base64Constants.ALPHABET.indexOf(nextEncoded[i]) << 6 * (3 - i));
            }
        }

        decodedBytes = new int[bytesInGroup];
        for (int i = 0; i < bytesInGroup; i++) {
            decodedBytes[i] = (value >>> (8 * (2 - i))) & 0xFF;
        }
    }

    @Override
    public int read() throws IOException {
        // Refills only when the current group is used up; after a padded group or a clean end,
        // endReached makes every later call return -1.
        if (decodedBytes == null || position == decodedBytes.length) {
            if (endReached) {
                
                return -1;
            } else {
                
                decodeNextGroup();
                if (decodedBytes.length == 0) {
                    
                    decodedBytes = null;
                    return -1;
                }
                position = 0;
            }
        }

        // Values are 0 to 255 and never negative, so only -1 signals the end.
        return decodedBytes[position++];
    }
}
