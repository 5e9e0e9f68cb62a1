package c.b.a.a;

/**
 * Stand-in for the shrunk utility library's string helpers.
 */
public class h {
    public static boolean a(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean b(String s) {
        return s == null || s.isEmpty();
    }
}
