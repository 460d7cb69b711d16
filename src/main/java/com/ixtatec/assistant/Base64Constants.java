/*
 * Standard Base64 alphabet and padding character, shared by both Base64 streams.
 */
package com.ixtatec.assistant;

class Base64Constants {
    
    static String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    
    static char PAD = '=';
}
