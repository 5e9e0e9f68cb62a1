/*
 * Drives a SystemPart through five simulated seconds, one second at a time, and after each second
 * adopts whichever activity it reports as started. It then prints the visible text of the last
 * adopted screen depth-first and renders that screen's decor view into a PNG. The SystemPart is
 * built first and owns both the application and the clock, so every later call goes through it.
 */
package com.talnoria.nightmode.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnoria.nightmode.filter.service.SystemPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone does: App from the manifest, then its launcher activity (or the launcher
 * entry that -Dactivity names), follows it into the activity it starts last, prints the texts on
 * screen and writes a screenshot under target/. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        SystemPart system = new SystemPart();
        // The activity property picks the launcher entry and falls back to WelcomeActivity, so a
        // plain run always starts from the welcome screen.
        ActivityController<? extends Activity> shown = system.launch(System.getProperty("activity", "WelcomeActivity"));
        for (int second = 0; second < 5; second++) {
            system.run(Duration.ofSeconds(1));
            // follow is drained until it returns null, so if several activities start within one
            // second only the last one becomes the shown screen.
            for (ActivityController<? extends Activity> next; (next = system.follow()) != null; ) {
                shown = next;
            }
        }
        View screen = shown.get().getWindow().getDecorView();
        System.out.println("Shown: " + shown.get().getClass().getSimpleName());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-hdpi qualifier
        // fixes, so the file has the same dimensions on every run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The file is named after the final activity's simple class name, so a run that ends on
        // another screen leaves a separate PNG instead of overwriting this one.
        File file = new File("target/" + shown.get().getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, returns before its children are
        // visited, so text anywhere below a hidden container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped, so blank labels add no indented empty lines to
        // the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
