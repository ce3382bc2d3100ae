/*
 * Checks whether text is present, meaning not null and not empty; whitespace-only input counts as
 * valid.
 */
package android.yunos.util;

public class StrUtil {
    public static boolean isValidStr(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isValidCharSequence(CharSequence cs) {
        return null != cs && cs.length() > 0;
    }
}
