package com.ixtatec.assistant;

/**
 * Encodes binary blobs (signature files, certificates) as text: Base64 without line breaks.
 */
public class ByteEncoder {

    /**
     * The Base64 text of the bytes; "" for null or no bytes.
     */
    public static String encode(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return new String(Base64Util.encode(data));
    }
}
