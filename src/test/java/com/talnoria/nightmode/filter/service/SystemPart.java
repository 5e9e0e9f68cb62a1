package com.talnoria.nightmode.filter.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.talnoria.nightmode.filter.widget.FilterColorView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The part of the phone that Robolectric leaves out: a real FilterService whose binder the app gets
 * when it binds, and which receives each intent that the app starts it with.
 */
public class SystemPart {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One service instance lives for the whole test and serves every command and bind.
     */
    public final ServiceController<FilterService> service = Robolectric.buildService(FilterService.class).create();
    private int startId;

    public SystemPart() {
        // Any bindService for FilterService now connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FilterService.class),
                service.get().onBind(new Intent(app, FilterService.class)));
    }

    /** The overlay that FilterService keeps, added to the window manager while filtering. */
    public FilterColorView overlay() {
        return service.get().filterView;
    }

    /** The binder that the app gets when it binds FilterService. */
    public FilterServiceManager binder() {
        // The service's binder does not depend on the bind intent, which is null here. In-process,
        // asInterface returns the stub itself.
        return FilterServiceManager.FilterServiceManagerStub.asInterface(service.get().onBind(null));
    }

    /** The colour that the overlay draws over the screen (needs GraphicsMode NATIVE). */
    public int overlayPixel() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // One pixel stands for the whole overlay, so a 1×1 layout is enough.
        overlay().layout(0, 0, 1, 1);
        overlay().draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    public boolean overlayAdded() {
        // The window manager gives the view a parent while it is added, and removal clears it.
        return overlay().getParent() != null;
    }

    /** Drags the bar as a finger would, from near its left end to the given share of it. */
    public static void drag(SeekBar bar, float share, boolean lift) {
        // With left padding 10, width 210, right padding 10 and share 0.5: x = 10 + 0.5 * 190 =
        // 105.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down lands 2 px into the track, so the drag starts on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // Without the lift the drag stays in progress, so values can be read mid-drag.
        if (lift) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Runs the main looper for the given time, handing each started service intent to the service. */
    public void run(Duration duration) {
        do {
            // Only the first pass moves the clock. Later passes run work that delivered commands
            // posted, and the loop repeats because a command may start another.
            shadowOf(Looper.getMainLooper()).idleFor(duration);
            duration = Duration.ZERO;
        } while (deliverServiceIntents());
    }

    public void idle() {
        run(Duration.ZERO);
    }

    private boolean deliverServiceIntents() {
        boolean delivered = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are still taken off the queue, and dropped.
            if (intent.getComponent() != null && FilterService.class.getName().equals(intent.getComponent().getClassName())) {
                // startId rises with each delivery, as the system numbers starts.
                service.get().onStartCommand(intent, 0, ++startId);
                delivered = true;
            }
        }
        return delivered;
    }

    /** Starts an activity as the phone would, and lets what it started run. */
    public <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller;
    }

    /** Starts this app's launcher entry whose activity has the given simple name, as the phone's launcher does. */
    @SuppressWarnings("unchecked")
    public ActivityController<? extends Activity> launch(String activity) throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            // Matching "." plus the name avoids hitting a class that merely ends with it.
            if (info.activityInfo.name.endsWith("." + activity)) {
                return start((Class<? extends Activity>) Class.forName(info.activityInfo.name), new Intent(main).setClassName(app, info.activityInfo.name));
            }
        }
        throw new IllegalArgumentException("no launcher entry " + activity);
    }

    /** Starts the activity that the app started last, when it is one of this app's; else null. */
    @SuppressWarnings("unchecked")
    public ActivityController<? extends Activity> follow() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An implicit or foreign intent is still taken off the queue before null is returned.
        if (intent == null || intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return null;
        }
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }
}
