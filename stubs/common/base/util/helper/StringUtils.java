package common.base.util.helper;

/**
 * Stand-in for the maker's common string helpers.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
