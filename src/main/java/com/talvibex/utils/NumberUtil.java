package com.talvibex.utils;

public class NumberUtil {

    /**
     * Null, empty or non-numeric text gives 0.
     */
    public static float parseToFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }
}
