package com.velrotor.reader.base.utils;

public class StringHelper {

    /**
     * The trimmed text, or an empty string for null.
     */
    public static String sanitize(String text) {
        return text == null ? "" : text.trim();
    }
}
