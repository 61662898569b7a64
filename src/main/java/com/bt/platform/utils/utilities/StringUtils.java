package com.bt.platform.utils.utilities;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Splits a list separated by commas or blanks into its trimmed, non-empty items. */
    public static String[] toStringArray(String list) {
        if (isEmpty(list)) {
            return new String[0];
        }
        return list.trim().split("[,\\s]+");
    }

    /** Reads "key=value" lines, as a properties file, into a map; empty text gives an empty map. */
    public static HashMap<String, String> stringToPropsMap(String text) throws IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        if (isEmpty(text)) {
            return map;
        }
        Properties props = new Properties();
        props.load(new StringReader(text));
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    /** Writes the map as "key=value" lines, the reverse of stringToPropsMap. */
    public static String propsMapToStr(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<? extends Map.Entry<String, ?>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ?> e = it.next();
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
