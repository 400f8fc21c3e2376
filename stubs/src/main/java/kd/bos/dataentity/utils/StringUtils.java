// Stand-in for the host platform's StringUtils: holds only what this project calls.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // Indices are clamped to the text; null stays null.
    public static String substring(String value, int start, int end) {
        if (value == null) {
            return null;
        }
        int from = Math.max(0, Math.min(start, value.length()));
        return value.substring(from, Math.max(from, Math.min(end, value.length())));
    }

    public static boolean isNumeric(String value) {
        return value != null && !value.isEmpty() && value.chars().allMatch(Character::isDigit);
    }
}
