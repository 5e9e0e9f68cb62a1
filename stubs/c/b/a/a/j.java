package c.b.a.a;

import android.app.Application;

/**
 * Stand-in for the shrunk utility library's application holder: keeps the application that the
 * other classes of this package work through.
 */
public class j {
    private static Application application;

    public static void c(Application app) {
        application = app;
    }

    public static Application a() {
        return application;
    }
}
