/*
 * Two regex helpers: find lists where a pattern matches, and replace rewrites the matched text.
 */
package com.jallavik.niems.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    /**
     * Keys are 0-based match indexes and values are "start,end" with an exclusive end, so
     * find("abab", "b") gives {0="1,2", 1="3,4"}; no match gives an empty map.
     */
    public static Map<Integer, String> find(String text, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        Map<Integer, String> map = new HashMap<Integer, String>();
        int counter = 0;
        while (m.find()) {
            map.put(counter++, m.start() + "," + m.end());
        }
        return map;
    }

    public static String replace(String text, String pattern, String sign, String replace) {
        String result = text;
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        // Matches come from the original text, but String.replace swaps every literal copy of the
        // matched text in the running result, not only that spot; with sign set, only sign is
        // swapped inside each match.
        while (m.find()) {
            if (sign != null) {
                result = result.replace(m.group(), m.group().replace(sign, replace));
            } else {
                result = result.replace(m.group(), replace);
            }
        }
        return result;
    }
}
