package a.b.g;

import android.app.Application;

/**
 * Stand-in for the shrunk utility library's base Application class, which App extends.
 */
public class b_2 extends Application {
}
