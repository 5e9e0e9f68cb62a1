package c.b.a.a;

/**
 * Stand-in for the shrunk utility library's log settings.
 */
public class c_2 {
    private static final b_2 settings = new b_2();

    public static b_2 A() {
        return settings;
    }

    public static class b_2 {
        boolean enabled;
        String tag;

        public void a(boolean enabled) {
            this.enabled = enabled;
        }

        public void b(String tag) {
            this.tag = tag;
        }
    }
}
