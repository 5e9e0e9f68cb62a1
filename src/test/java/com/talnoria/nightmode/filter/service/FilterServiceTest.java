/*
 * Robolectric tests drive a single real FilterService through its binder, through start intents
 * delivered by SystemPart, and through its notification's buttons, which are inflated from the
 * shown RemoteViews. They cover adding and removing the overlay, the colour it draws for each
 * swatch and the dim setting, the notification's buttons and broadcasts, ringer steps under a Do
 * Not Disturb rule, the torch and its camera permission, the pause countdown, a remote proxy,
 * restart on task removal, and the ringer and unlock receivers. The overlay colour is read by
 * drawing into a 1x1 bitmap, which needs native graphics. Counts of broadcasts add up over a whole
 * test.
 */
package com.talnoria.nightmode.filter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.receiver.FilterReceiver;
import com.zjlib.blfhelper.NativeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterServiceTest {
    {
        // Instance initializers run in text order, so the flash feature is set before the
        // SystemPart field below creates the service.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private final SystemPart system = new SystemPart();
    /**
     * In-process, asInterface returns the service's local binder itself rather than a proxy.
     */
    private final FilterServiceManager binder = system.binder();
    private final NotificationManager notifications = (NotificationManager) system.app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void send(Intent command) {
        // Starting the service only queues the intent; idle hands it to onStartCommand.
        system.app.startService(command);
        system.idle();
    }

    /**
     * These three extras let a command intent carry its own colour settings.
     */
    private Intent colours(Intent command, int colorIndex, int filterPercent, int dimPercent) {
        return command.putExtra("colorIndex", colorIndex).putExtra("filterPercent", filterPercent).putExtra("dimPercent", dimPercent);
    }

    /**
     * Counts every broadcast with this action sent so far in the test, so later checks compare
     * running totals.
     */
    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(system.app).getBroadcastIntents()) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** The notification's buttons, as the status bar shows them. */
    private View notification() {
        // The notification is posted with id 1918.
        Notification shown = shadowOf(notifications).getNotification(1918);
        // Applying the RemoteViews inflates new views on each call, so this must be called again
        // after every change to see the current buttons.
        return shown.contentView.apply(system.app, new FrameLayout(system.app));
    }

    private static boolean shows(View notification, int id) {
        return notification.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void overlayIsAddedAndRemovedOnceByTheBinderAndByCommandsZeroAndOne() throws Exception {
        binder.startFilter();
        // The second start and stop are no-ops: each is broadcast only once.
        binder.startFilter();
        system.idle();
        assertTrue(system.overlayAdded() && binder.isRunning());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) system.overlay().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        // The overlay fills the screen and lets touches through to the apps below.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(1, broadcasts("action_notification_turn_on_filter"));
        binder.stopFilter();
        binder.stopFilter();
        system.idle();
        assertFalse(system.overlayAdded() || binder.isRunning());
        assertEquals(1, broadcasts("action_notification_turn_off_filter"));

        binder.setFilterColor(0, 60, 0);
        // A plain turn-on intent keeps the binder's colour: 60% gives alpha 60 * 255 / 100 = 153.
        send(FilterService.createTurnOnFilterIntent(system.app));
        assertTrue(system.overlayAdded());
        assertEquals(60 * 255 / 100, Color.alpha(system.overlayPixel()));
        // Extras on the intent replace the colour: 40% gives alpha 102.
        send(colours(FilterService.createTurnOnFilterIntent(system.app), 0, 40, 0));
        assertEquals(40 * 255 / 100, Color.alpha(system.overlayPixel()));
        send(FilterService.createTurnOffFilterIntent(system.app));
        assertFalse(system.overlayAdded());
        // The removed view keeps its last colour. The total of 2 counts the earlier stopFilter
        // plus this turn-off.
        assertEquals(40 * 255 / 100, Color.alpha(system.overlayPixel()));
        assertEquals(2, broadcasts("action_notification_turn_off_filter"));
    }

    @Test
    public void overlayDrawsEachSwatchAtItsOpacityUnderTheDimLayer() throws Exception {
        // Kelvin values for swatches 1 to 5; swatch 0 uses a special colour instead.
        int[] kelvins = {1800, 2000, 2700, 3400, 4500};
        for (int index = 1; index <= 5; index++) {
            binder.setFilterColor(index, 100, 0);
            int[] expected = NativeUtil.getColorByCt(kelvins[index - 1]);
            // At 100% the pixel is opaque and equals entries 1 to 3 of the colour array as red,
            // green and blue.
            assertEquals(Color.rgb(expected[1], expected[2], expected[3]), system.overlayPixel());
        }
        // With 100% dim the dim layer covers the 50% colour completely, so the pixel is opaque
        // black.
        send(colours(new Intent(system.app, FilterService.class).putExtra("command", 10), 0, 50, 100));
        assertEquals(Color.BLACK, system.overlayPixel());
        binder.setFilterColor(0, 50, 0);
        // Swatch 0 at 50% gives alpha 127 (12750 / 100 in integer arithmetic), with red and green
        // from the special colour within 2.
        int[] special = NativeUtil.getSpecilColor(1, 6);
        int pixel = system.overlayPixel();
        assertEquals(50 * 255 / 100, Color.alpha(pixel));
        assertEquals(special[1], Color.red(pixel), 2);
        assertEquals(special[2], Color.green(pixel), 2);
    }

    @Test
    public void notificationShowsItsButtonsAndHidesBroadcastingEachChangeOnce() throws Exception {
        send(FilterService.createShowNotificationIntent(system.app));
        // Showing the notification a second time through the binder adds no second broadcast.
        binder.showNotification();
        assertEquals(1918, shadowOf(system.service.get()).getLastForegroundNotificationId());
        View buttons = notification();
        assertTrue(shows(buttons, R.id.iv_filter_off) && !shows(buttons, R.id.iv_filter_on));
        // The torch button appears because the flash feature was set before the service was
        // created.
        assertTrue(shows(buttons, R.id.ly_flash_light) && shows(buttons, R.id.iv_flash_light_off));
        assertTrue(shows(buttons, R.id.ly_setting) && shows(buttons, R.id.ly_sound));
        assertEquals(1, broadcasts("action_show_notification"));
        binder.startFilter();
        system.idle();
        assertTrue(shows(notification(), R.id.iv_filter_on));
        send(FilterService.createTurnOffFilterIntent(system.app));
        // Turning the filter off updates the notification's icon but keeps the notification
        // showing.
        assertTrue(shows(notification(), R.id.iv_filter_off) && binder.isNotifying());

        send(FilterService.createHideNotificationIntent(system.app));
        binder.hideNotification();
        assertNull(shadowOf(notifications).getNotification(1918));
        assertEquals(1, broadcasts("action_hide_notification"));

        // With the flash feature gone, the notification rebuilt below no longer shows the torch
        // button.
        shadowOf(system.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        send(FilterService.createShowNotificationIntent(system.app));
        Notification before = shadowOf(notifications).getNotification(1918);
        // Command 11 with a language sets the service's locale and posts a new notification
        // object.
        send(new Intent(system.app, FilterService.class).putExtra("command", 11).putExtra("language", "de"));
        assertNotSame(before, shadowOf(notifications).getNotification(1918));
        assertEquals("de", system.service.get().getResources().getConfiguration().locale.getLanguage());
        assertFalse(shows(notification(), R.id.ly_flash_light));
        // A value with a trailing comma, "fr,", still gives language "fr".
        send(new Intent(system.app, FilterService.class).putExtra("command", 11).putExtra("language", "fr,"));
        assertEquals("fr", system.service.get().getResources().getConfiguration().locale.getLanguage());
    }

    /** Android 7's rule: only an app with Do Not Disturb access may enter or leave silent mode. */
    @Implements(AudioManager.class)
    public static class DoNotDisturbRule extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setRingerMode(int ringerMode) {
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Only a change that enters or leaves silent needs access: normal to vibrate passes,
            // but vibrate to silent throws without it.
            if ((ringerMode == AudioManager.RINGER_MODE_SILENT) != (getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                    && !notifications.isNotificationPolicyAccessGranted()) {
                throw new SecurityException("Not allowed to change Do Not Disturb state");
            }
            super.setRingerMode(ringerMode);
        }
    }

    @Test
    @Config(shadows = DoNotDisturbRule.class)
    public void notificationButtonsToggleTheFilterStepTheRingerAndToggleTheTorch() {
        AudioManager audio = (AudioManager) system.app.getSystemService(Context.AUDIO_SERVICE);
        send(FilterService.createShowNotificationIntent(system.app));
        // Raising the ring volume and announcing a ringer change gives the service a normal ringer
        // to step from.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        system.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Clicking an applied notification view sends its pending intent, and idle hands it to the
        // service, which turns the filter on.
        notification().findViewById(R.id.ly_filter).performClick();
        system.idle();
        assertTrue(system.overlayAdded());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // With access each tap steps normal, vibrate, silent and back to normal.
        int[] steps = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : steps) {
            notification().findViewById(R.id.ly_sound).performClick();
            system.idle();
            assertEquals(mode, audio.getRingerMode());
        }
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        // Without access, the first tap moves normal to vibrate, and the second tap's move into
        // silent is refused, so the ringer stays at vibrate.
        for (int click = 0; click < 2; click++) {
            notification().findViewById(R.id.ly_sound).performClick();
            system.idle();
        }
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        notification().findViewById(R.id.ly_flash_light).performClick();
        system.idle();
        assertTrue(shows(notification(), R.id.iv_flash_light_on));
        notification().findViewById(R.id.ly_flash_light).performClick();
        system.idle();
        assertTrue(shows(notification(), R.id.iv_flash_light_off));
    }

    @Test
    public void torchWithoutTheCameraPermissionAsksThroughTheDialogAndTogglesOnceGranted() throws Exception {
        // Emptying the requested permissions leaves the app without the camera permission, so the
        // torch has to ask for it.
        shadowOf(system.app.getPackageManager()).getInternalMutablePackageInfo(system.app.getPackageName()).requestedPermissions = new String[0];
        send(FilterService.createShowNotificationIntent(system.app));
        send(FilterService.createFlashToggleIntent(system.app));
        // The torch stays off while the permission is being asked for.
        assertTrue(shows(notification(), R.id.iv_flash_light_off));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Tapping OK on the dialog started a screen of this app; follow brings it up so it can
        // receive the result.
        Activity asking = system.follow().get();
        shadowOf(system.app).grantPermissions(Manifest.permission.CAMERA);
        // Request code 200 with a granted result finishes the asking screen and lets the torch
        // turn on.
        asking.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        assertTrue(shows(notification(), R.id.iv_flash_light_on));
    }

    @Test
    public void pauseRemovesTheOverlayTicksEachSecondAndBringsItBack() throws Exception {
        binder.startFilter();
        // The pause removes the overlay at once.
        binder.pauseFilter(60);
        system.idle();
        assertFalse(system.overlayAdded());
        system.run(Duration.ofSeconds(1));
        int left = binder.getPauseTimeLeft();
        // After 1 s the count is 58 or 59, depending on how the first tick lines up with the
        // start.
        assertTrue(left >= 58 && left <= 59);
        int ticks = broadcasts("action_filter_time_tick");
        system.run(Duration.ofSeconds(1));
        // Each later second takes one off the count and sends one tick broadcast.
        assertEquals(left - 1, binder.getPauseTimeLeft());
        assertEquals(ticks + 1, broadcasts("action_filter_time_tick"));
        // 60 s more ends the pause: the overlay comes back and the count reads 0.
        system.run(Duration.ofSeconds(60));
        assertTrue(system.overlayAdded());
        assertEquals(0, binder.getPauseTimeLeft());

        binder.pauseFilter(60);
        system.run(Duration.ofSeconds(5));
        // Resuming early brings the overlay back and clears the count.
        binder.resumeFilter();
        system.idle();
        assertTrue(system.overlayAdded());
        assertEquals(0, binder.getPauseTimeLeft());

        binder.pauseFilter(60);
        system.idle();
        // A service destroyed mid-pause does not bring the overlay back when the pause time runs
        // out.
        system.service.destroy();
        system.run(Duration.ofSeconds(61));
        assertFalse(system.overlayAdded());
    }

    @Test
    public void binderOfAnotherProcessGoesThroughTheProxyWithItsArgumentsInOrder() throws Exception {
        IBinder local = system.service.get().onBind(null);
        // Forwarding transactions through a plain Binder makes queryLocalInterface find nothing,
        // so asInterface returns a proxy that passes arguments through Parcels.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        FilterServiceManager proxy = FilterServiceManager.FilterServiceManagerStub.asInterface(remote);
        assertFalse(proxy instanceof FilterServiceManager.FilterServiceManagerStub);
        // Arguments in the wrong order would show in the pixel: 100% filter gives alpha 255, and
        // 50% dim halves the special colour's red.
        proxy.setFilterColor(0, 100, 50);
        int pixel = system.overlayPixel();
        assertEquals(255, Color.alpha(pixel));
        assertEquals(NativeUtil.getSpecilColor(1, 6)[1] / 2f, Color.red(pixel), 2);
        proxy.startFilter();
        system.idle();
        assertTrue(proxy.isRunning() && system.overlayAdded());
        proxy.showNotification();
        assertTrue(proxy.isNotifying());
        proxy.pauseFilter(60);
        system.run(Duration.ofSeconds(2));
        assertTrue(proxy.getPauseTimeLeft() > 0);
        proxy.resumeFilter();
        system.idle();
        assertEquals(0, proxy.getPauseTimeLeft());
        proxy.stopFilter();
        system.idle();
        assertFalse(proxy.isRunning());
        proxy.hideNotification();
        assertFalse(proxy.isNotifying());
        proxy.exit();
        // exit makes the service stop itself.
        assertTrue(shadowOf(system.service.get()).isStoppedBySelf());
    }

    @Test
    public void killedWhileFilteringStartsItselfAgainUnlessExited() throws Exception {
        binder.startFilter();
        system.idle();
        // Removing the task while filtering starts the service again with command 0; the -1
        // default would show that the extra is missing.
        system.service.get().onTaskRemoved(new Intent());
        Intent restart = shadowOf(system.app).getNextStartedService();
        assertEquals(0, restart.getIntExtra("command", -1));
        // After exit, destroying the service removes the overlay and starts nothing again.
        binder.exit();
        system.service.destroy();
        assertFalse(system.overlayAdded());
        assertNull(shadowOf(system.app).getNextStartedService());
    }

    @Test
    public void ringerChangeRefreshesTheShownButtonAndUnlockAsksForTheAdCheck() {
        send(FilterService.createShowNotificationIntent(system.app));
        AudioManager audio = (AudioManager) system.app.getSystemService(Context.AUDIO_SERVICE);
        // Before any ring volume is set, the sound button shows the silent icon.
        assertTrue(shows(notification(), R.id.iv_silent));
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The ringer-change broadcast makes the service redraw the button as normal, with the
        // sound label.
        system.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        system.idle();
        View buttons = notification();
        assertTrue(shows(buttons, R.id.iv_normal) && !shows(buttons, R.id.iv_silent));
        assertEquals(system.app.getString(R.string.notification_sound), ((TextView) buttons.findViewById(R.id.tv_ring)).getText().toString());

        system.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        system.idle();
        // The last broadcast sent after an unlock is the explicit ad-check request to
        // FilterReceiver.
        Intent check = shadowOf(system.app).getBroadcastIntents().get(shadowOf(system.app).getBroadcastIntents().size() - 1);
        assertEquals("action_check_ad_config", check.getAction());
        assertEquals(FilterReceiver.class.getName(), check.getComponent().getClassName());
    }
}
