package com.zalravia.zjyg.utils;

/**
 * Character checks for user input.
 */
public class CharUtil {

    /**
     * True when the text is not empty and every character is a Chinese (Han) character.
     */
    public static boolean isChineseStr(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.UnicodeScript.of(str.charAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }
}
