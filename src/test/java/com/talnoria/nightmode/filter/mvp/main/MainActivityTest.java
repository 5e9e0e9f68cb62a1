/*
 * Drives MainActivity controls through a SystemPart and checks that each one agrees across the
 * views, the saved SettingsDelegate values, the service's overlay and the system services. Clicks
 * and drags always idle afterwards, so work the activity or service queued has run before the
 * asserts. Some tests set the saved values or the package's install time before start, because the
 * activity reads them at creation.
 */
package com.talnoria.nightmode.filter.mvp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.receiver.FilterReceiver;
import com.talnoria.nightmode.filter.service.SystemPart;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.zjlib.blfhelper.NativeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final SystemPart system = new SystemPart();
    /**
     * The delegate is taken once per test instance, so tests can set values before start and read
     * them after clicks.
     */
    private final SettingsDelegate prefs = SettingsDelegate.getInstance();

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void start() {
        controller = system.start(MainActivity.class, new Intent(system.app, MainActivity.class));
        main = controller.get();
    }

    /**
     * Every click is followed by idle, so asserts see the state after the service and the
     * broadcasts have finished reacting.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        system.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((SwitchCompat) main.findViewById(id)).isChecked();
    }

    /**
     * Checks five places at once: the overlay, the saved status, both switches and the drawer's on
     * or off label. A flow that updates only some of them fails.
     */
    private void assertFilter(boolean on) {
        assertEquals(on, system.overlayAdded());
        assertEquals(on, prefs.isFilterStatus());
        assertEquals(on, checked(R.id.filter_switch));
        assertEquals(on, checked(R.id.switch_nav));
        assertEquals(main.getString(on ? R.string.on : R.string.off), text(R.id.tv_nav_on_off));
    }

    @Test
    public void filterTurnsOnAndOffFromBothSwitchesTheDrawerRowAndTheServiceBroadcasts() throws Exception {
        start();
        assertFilter(false);
        click(R.id.filter_switch);
        assertFilter(true);
        click(R.id.switch_nav);
        assertFilter(false);
        click(R.id.ly_turn);
        assertFilter(true);

        // The service binder's stopFilter and startFilter switch the filter from outside the
        // activity, and after idle the screen must follow in all five places.
        system.binder().stopFilter();
        system.idle();
        assertFilter(false);
        system.binder().startFilter();
        system.idle();
        assertFilter(true);
    }

    private int background(int id) {
        // Reads the drawable resource the view's background was inflated from, which shows which
        // swatch is selected.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void swatchTapHighlightsNamesSavesAndTintsTheOverlay() {
        start();
        assertEquals(R.drawable.bg_filter_selector_checked, background(R.id.iv_default));
        click(R.id.iv_color_3);
        assertEquals(R.drawable.bg_filter_selector_checked, background(R.id.iv_color_3));
        assertEquals(R.drawable.bg_filter_selector_normal, background(R.id.iv_default));
        // The label is entry 3 of color_temp, matching the swatch's index.
        assertEquals(main.getResources().getStringArray(R.array.color_temp)[3], text(R.id.tv_ct));
        assertEquals(3, prefs.getColorIndex());
        // Tapping a swatch also turns the filter on.
        assertFilter(true);
        int[] ct2700 = NativeUtil.getColorByCt(2700);
        int pixel = system.overlayPixel();
        // At the default 30 percent opacity, alpha is 30 * 255 / 100 = 7650 / 100, which integer
        // division makes 76.
        assertEquals(30 * 255 / 100, Color.alpha(pixel));
        // Green and blue must match getColorByCt(2700) elements 2 and 3 within 2, which allows for
        // rounding in blending. Red is not compared.
        assertEquals(ct2700[2], Color.green(pixel), 2);
        assertEquals(ct2700[3], Color.blue(pixel), 2);

        click(R.id.iv_default);
        // The default swatch takes its tint from getSpecilColor(1, 6) instead of a temperature.
        int[] special = NativeUtil.getSpecilColor(1, 6);
        assertEquals(special[2], Color.green(system.overlayPixel()), 2);
    }

    @Test
    public void warmestSwatchWarnsEveryTimeUntilStopShowing() {
        start();
        click(R.id.iv_color_5);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button only dismisses, so the next tap on the warmest swatch builds and
        // shows a new dialog.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.idle();
        click(R.id.iv_color_5);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        system.idle();
        // The negative button saves "1" under pref_key_high_color_ct, after which a tap shows no
        // new dialog, so the latest dialog stays the second one.
        assertEquals("1", prefs.getString("pref_key_high_color_ct"));
        click(R.id.iv_color_5);
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    private void drag(int id, float share, boolean lift) {
        // lift decides whether the drag ends, which is when the value gets saved.
        SystemPart.drag(main.findViewById(id), share, lift);
        system.idle();
    }

    @Test
    public void opacityAndDimDragsApplyAtOnceTurnTheFilterOnAndSaveWhenTheDragEnds() {
        start();
        drag(R.id.seekbar, 1f, false);
        assertEquals("100%", text(R.id.tv_color_tran_percent));
        assertFilter(true);
        // Before the lift, a full drag already sets the overlay alpha to 255 and turns the filter
        // on, but the saved percent keeps its default of 30.
        assertEquals(255, Color.alpha(system.overlayPixel()));
        assertEquals(30, prefs.getFilterPercent());
        drag(R.id.seekbar, 1f, true);
        assertEquals(100, prefs.getFilterPercent());

        drag(R.id.seekbar_dim, 0.5f, true);
        // The dim value is read back from the bar rather than assumed, because half the track does
        // not have to land on exactly 50.
        int dim = ((SeekBar) main.findViewById(R.id.seekbar_dim)).getProgress();
        assertEquals(dim + "%", text(R.id.tv_screen_dim));
        assertEquals(dim, prefs.getDimPercent());
        int[] special = NativeUtil.getSpecilColor(1, 6);
        // Dimming scales the red of the default tint by (255 - dim * 255 / 100) / 255. With dim 50
        // the factor is (255 - 127) / 255 = 128 / 255, and the result must match within 2.
        assertEquals(special[1] * (255 - dim * 255 / 100) / 255f, Color.red(system.overlayPixel()), 2);
    }

    private void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, int requestCode, String action, int hour, int minute) {
        assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FilterReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        long now = System.currentTimeMillis();
        // Each alarm must fire after now and no more than a day, 86400000 ms, later. So it is the
        // next occurrence of its time, and its hour and minute are then checked.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86400000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    @Test
    public void scheduleTurnsOnTakesPickedTimesSetsBothAlarmsAndCancelsThemWhenOff() {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(View.GONE, main.findViewById(R.id.ly_reminder_on).getVisibility());
        click(R.id.tv_reminder_off);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_reminder_on).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_reminder_off).getVisibility());
        assertTrue(checked(R.id.switch_alarm));
        assertTrue(prefs.isAlarmFlag());
        // The schedule starts at the default times 22:00 and 08:00. The hour is padded to two
        // characters with a space, which gives the two spaces after Off.
        assertEquals("On 10:00 PM", text(R.id.tv_alarm_start));
        assertEquals("Off  8:00 AM", text(R.id.tv_alarm_end));

        click(R.id.tv_alarm_start);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 13:05 shows as " 1:05 PM", saves hour 13 and minute 5, and reschedules both
        // alarms.
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("On  1:05 PM", text(R.id.tv_alarm_start));
        assertEquals(13, prefs.getStartAlarmTime()[0]);
        assertEquals(5, prefs.getStartAlarmTime()[1]);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Request code 0 is the on alarm at the picked time and request code 1 is the off
            // alarm, still at 8:00.
            if (shadowOf(alarm.operation).getRequestCode() == 0) {
                assertAlarm(alarm, 0, "action_alarm_on", 13, 5);
            } else {
                assertAlarm(alarm, 1, "action_alarm_off", 8, 0);
            }
        }

        click(R.id.switch_alarm);
        assertFalse(prefs.isAlarmFlag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_reminder_off).getVisibility());
        // Turning the schedule switch off cancels both pending intents, so no alarm remains.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationSwitchShowsAndHidesTheServiceNotification() throws Exception {
        start();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1918));
        // The service runs in the foreground with notification id 1918, which is the same
        // notification the switch hides.
        assertEquals(1918, shadowOf(system.service.get()).getLastForegroundNotificationId());

        click(R.id.switch_quick);
        assertNull(shadowOf(notifications).getNotification(1918));
        assertFalse(prefs.isShowNotification());
        assertEquals(main.getString(R.string.off), text(R.id.tv_quick_switch));

        click(R.id.switch_quick);
        assertNotNull(shadowOf(notifications).getNotification(1918));
        assertTrue(prefs.isShowNotification());
        assertEquals(main.getString(R.string.on), text(R.id.tv_quick_switch));

        // hideNotification and showNotification on the binder act from the service side, and the
        // switch on the screen must follow.
        system.binder().hideNotification();
        system.idle();
        assertFalse(checked(R.id.switch_quick));
        system.binder().showNotification();
        system.idle();
        assertTrue(checked(R.id.switch_quick));
    }

    private void installedDaysAgo(int days) {
        // Sets firstInstallTime a given number of whole days back, using 86400000 ms for each day.
        shadowOf(system.app.getPackageManager()).getInternalMutablePackageInfo(system.app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * 86400000L;
    }

    @Test
    public void ratePromptOpensOnceAfterTwentyRefreshesOfAnAppInstalledThreeDaysBefore() {
        installedDaysAgo(2);
        prefs.setOpenTimes(25);
        start();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rate"));
        // With the app installed two days ago, start neither shows the rate dialog nor changes the
        // saved open count of 25.
        assertEquals(25, prefs.getOpenTimes());
        controller.pause().stop().destroy();

        installedDaysAgo(3);
        prefs.setOpenTimes(19);
        start();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rate"));
        click(R.id.filter_switch);
        // Installed three days ago with a count of 19, start alone does not show the prompt, but
        // one filter toggle does, and after that the saved count reads 1.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("rate"));
        assertEquals(1, prefs.getOpenTimes());

        prefs.setOpenTimes(20);
        click(R.id.filter_switch);
        assertTrue(prefs.getOpenTimes() > 20);
        // Setting the count back to 20 and toggling again adds to the count but adds no second
        // fragment, so the prompt opens only once.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void languageChangeTellsTheServiceAndRebuildsTheScreenWithItsLocale() {
        start();
        prefs.setLanguageLocal("fa");
        // The language change arrives as a new intent with action_language_change. It must reach
        // the service, whose resources switch to the fa locale, and must recreate the activity.
        controller.newIntent(new Intent("action_language_change"));
        system.idle();
        assertEquals("fa", system.service.get().getResources().getConfiguration().locale.getLanguage());
        MainActivity rebuilt = controller.get();
        assertTrue(rebuilt != main);
        assertEquals("fa", rebuilt.getResources().getConfiguration().locale.getLanguage());
        // The rebuilt activity is a new instance, and the fa locale makes its drawer lay out right
        // to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, rebuilt.findViewById(R.id.drawer_layout).getLayoutDirection());
    }
}
