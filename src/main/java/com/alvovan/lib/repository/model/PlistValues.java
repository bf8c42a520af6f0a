package com.alvovan.lib.repository.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads typed values out of a game.plist dictionary, with a default for a missing key.
 */
final class PlistValues {

    private PlistValues() {
    }

    static String string(Map<String, Object> dict, String key) {
        Object value = dict.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A file named by the key, as a path inside the game folder; null when the key is missing.
     */
    static String path(String folder, Map<String, Object> dict, String key) {
        String name = string(dict, key);
        return name == null ? null : folder + "/" + name;
    }

    static int integer(Map<String, Object> dict, String key, int defaultValue) {
        Object value = dict.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    static float real(Map<String, Object> dict, String key, float defaultValue) {
        Object value = dict.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    static boolean bool(Map<String, Object> dict, String key, boolean defaultValue) {
        Object value = dict.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> dicts(Map<String, Object> dict, String key) {
        Object value = dict.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
    }
}
