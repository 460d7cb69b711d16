/*
 * Static helpers that run byte arrays or streams through Base64InputStream and Base64OutputStream.
 * encode and decode use in-memory streams and turn any IOException into a RuntimeException. The
 * stream methods leave the caller's streams open.
 */
package com.ixtatec.assistant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Util {

    public static void decodeStream(InputStream encodedStream, OutputStream decodedStream) throws IOException {
        copyStream(new Base64InputStream(encodedStream), decodedStream);
    }

    public static void encodeStream(InputStream plainTextStream, OutputStream encodedStream, int lineLength) throws IOException {
        Base64OutputStream base64OutputStream = new Base64OutputStream(encodedStream, lineLength);
        copyStream(plainTextStream, base64OutputStream);
        // encodeGroup is used instead of close, so the caller's stream stays open; a lineLength of
        // 0 gives one unbroken line.
        base64OutputStream.encodeGroup();  // Invoke explicitly to process any remaining buffer
    }

    public static byte[] encode(byte[] value) throws RuntimeException {
        // No line breaks; e.g. the bytes of "Ma" give "TWE=".
        return encodeWithLineLength(value, 0);
    }

    public static byte[] encodeWithLineLength(byte[] value, int lineLength) throws RuntimeException {
        ByteArrayInputStream bais = new ByteArrayInputStream(value);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            encodeStream(bais, baos, lineLength);
        } catch (IOException e) {
            // Should never occur
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {
                bais.close();
            } catch (Throwable t) {
                // Ignore
            }
            try {
                baos.close();
            } catch (Throwable t) {
                // Ignore
            }
        }

        return baos.toByteArray();
    }

    /**
     * Reads until -1 in 1024-byte chunks; writes to a Base64OutputStream go byte by byte through
     * its write(int).
     */
    private static void copyStream(InputStream source, OutputStream sink) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = source.read(buffer)) != -1) {
            sink.write(buffer, 0, length);
        }
    }

    /**
     * Input with invalid characters, broken padding or a truncated group makes the decoder throw,
     * and that reaches the caller as this RuntimeException.
     */
    public static byte[] decode(byte[] encoded) throws RuntimeException {
        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            decodeStream(bais, baos);
        } catch (IOException e) {
            // Should never occur
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {
                bais.close();
            } catch (Throwable t) {
                // Ignore
            }
            try {
                baos.close();
            } catch (Throwable t) {
                // Ignore
            }
        }

        return baos.toByteArray();
    }
}
