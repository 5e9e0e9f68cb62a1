/*
 * Robolectric tests open the welcome screen the way the launcher does, through SystemPart, whose
 * run advances the main looper and hands each FilterService start intent to a real service. Saved
 * SettingsDelegate values decide where it goes. A first open hides the welcome root and opens the
 * tips page after a delay. A saved filter status, or a running service whose pause is counting
 * down, jumps to the main screen. Otherwise the start button waits for the overlay permission and
 * then hands over to MainActivity.
 */
package com.talnoria.nightmode.filter.mvp.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.mvp.tips.TipsActivity;
import com.talnoria.nightmode.filter.service.FilterService;
import com.talnoria.nightmode.filter.service.SystemPart;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own SystemPart,
     * with FilterService's binder registered for bindService.
     */
    private final SystemPart system = new SystemPart();

    @SuppressWarnings("unchecked")
    private ActivityController<WelcomeActivity> launch() throws Exception {
        // SystemPart finds the launcher entry whose class name ends in ".WelcomeActivity", sets it
        // up and idles the looper. The cast is unchecked because launch returns a wildcard
        // controller.
        return (ActivityController<WelcomeActivity>) system.launch("WelcomeActivity");
    }

    @Test
    public void appStartsFromItsLauncherOnTheWelcomeScreenWithItsStartButton() throws Exception {
        // Clearing the first-open flag keeps the tips page from taking over, so the welcome root
        // stays visible.
        SettingsDelegate.getInstance().setFirstOpen(false);
        WelcomeActivity welcome = launch().get();
        Button start = welcome.findViewById(R.id.btn_switch);
        assertTrue(start.isShown());
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void firstLaunchOpensTheHelpPagesOnceAfter100Ms() throws Exception {
        // No first-open value is set here, so this launch counts as the first open.
        ActivityController<WelcomeActivity> controller = launch();
        View root = controller.get().findViewById(R.id.ly_welcome_root);
        assertEquals(View.GONE, root.getVisibility());
        // The tips page is started only after 100 ms of looper time, so it isn't there before this
        // point.
        system.run(Duration.ofMillis(100));
        ShadowActivity.IntentForResult tips = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(TipsActivity.class.getName(), tips.intent.getComponent().getClassName());
        assertEquals(200, tips.requestCode);
        assertFalse(SettingsDelegate.getInstance().isFirstOpen());

        // Pausing and resuming stands for coming back from the tips page, which is when the root
        // becomes visible.
        controller.pause().resume();
        assertEquals(View.VISIBLE, root.getVisibility());

        // The queue is cleared so that the next assertion only sees what the second launch starts.
        // Running 200 ms, twice the first delay, shows that the tips page does not come back once
        // the first-open flag is off.
        shadowOf(system.app).clearNextStartedActivities();
        launch();
        system.run(Duration.ofMillis(200));
        assertNull(shadowOf(system.app).getNextStartedActivity());
    }

    @Test
    public void startButtonAsksForTheOverlayPermissionUntilItIsGranted() throws Exception {
        SettingsDelegate.getInstance().setFirstOpen(false);
        WelcomeActivity welcome = launch().get();
        // Permission is refused only after launch, so only the button click reads it.
        ShadowSettings.setCanDrawOverlays(false);
        welcome.findViewById(R.id.btn_switch).performClick();
        assertEquals(welcome.getString(R.string.permission_dialog_title), ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(system.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals(Uri.parse("package:" + system.app.getPackageName()), request.getData());
        // The welcome screen stays open so the user can return to it and tap again.
        assertFalse(welcome.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        welcome.findViewById(R.id.btn_switch).performClick();
        Intent main = shadowOf(system.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("welcome", main.getAction());
        assertTrue(welcome.isFinishing());

        // Starting MainActivity with the handed-over intent shows its effect on the service: no
        // overlay at once, but an overlay and a saved on status after 700 ms.
        system.start(MainActivity.class, main);
        assertFalse(system.overlayAdded());
        system.run(Duration.ofMillis(700));
        assertTrue(system.overlayAdded());
        assertTrue(SettingsDelegate.getInstance().isFilterStatus());
    }

    @Test
    public void savedFilterStatusGoesStraightToTheMainScreen() throws Exception {
        SettingsDelegate.getInstance().setFirstOpen(false);
        // Only the saved status differs from the start-button test, yet the screen forwards to
        // MainActivity and finishes.
        SettingsDelegate.getInstance().setFilterStatus(true);
        WelcomeActivity welcome = launch().get();
        assertEquals(MainActivity.class.getName(), shadowOf(system.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void runningServiceWithAPauseCountingDownGoesToTheMainScreen() throws Exception {
        SettingsDelegate.getInstance().setFirstOpen(false);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(system.app, FilterService.class);
        // The fake service list makes FilterService look like it is running to the activity
        // manager.
        shadowOf((ActivityManager) system.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // A running service alone does not redirect: the welcome screen stays and starts nothing.
        assertFalse(launch().get().isFinishing());
        assertNull(shadowOf(system.app).getNextStartedActivity());

        // A 60 s pause plus 2 s of run leaves the countdown going when the next launch checks it.
        system.binder().pauseFilter(60);
        system.run(Duration.ofSeconds(2));
        WelcomeActivity welcome = launch().get();
        assertEquals(MainActivity.class.getName(), shadowOf(system.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
