// Stand-in for the host form platform's string helpers.
package kd.bos.util;

public class StringUtils {
    /** Whether the text is null or has no characters. */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** Whether the text has characters. */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
