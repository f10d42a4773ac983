// Stand-in: the hidden strings of these sources are empty and stay hidden, so this hands its
// text on unchanged. It holds no cipher.
package com.dorbefen.locationmanager.data.database;

public class StringCipher {
    public static String destroy(String text) {
        return text;
    }
}
