/*
 * Robolectric tests send FilterReceiver its scheduled alarm actions. Each alarm applies the saved
 * colour, filter and dim settings through the service, saves the new filter status and sets the
 * alarm again for the same time tomorrow. The tests also check that the service's own on and off
 * broadcasts bring the saved status in line. Native graphics mode lets SystemPart draw the overlay
 * into a real bitmap.
 */
package com.talnoria.nightmode.filter.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.talnoria.nightmode.filter.service.SystemPart;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.zjlib.blfhelper.NativeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterReceiverTest {
    private final SystemPart system = new SystemPart();
    private final SettingsDelegate prefs = SettingsDelegate.getInstance();
    /**
     * The alarm manager's shadow shows which alarm the receiver set last.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) system.app.getSystemService(Context.ALARM_SERVICE));

    private void alarm(String action) {
        // The broadcast is explicit to FilterReceiver, and the idle that follows hands any service
        // intent the receiver starts to the service.
        system.app.sendBroadcast(new Intent(system.app, FilterReceiver.class).setAction(action));
        system.idle();
    }

    /** The alarm set again by the receiver comes tomorrow at the saved time. */
    private void assertTomorrow(int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        // Tomorrow is now plus one day, matched by day of year together with hour and minute.
        expected.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.triggerAtTime);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    @Test
    public void scheduledAlarmsTurnTheFilterOnAndOffWithTheSavedSettingsAndComeBackTomorrow() {
        // Colour index 2 is the 2000 K swatch, at 80% filter with no dim. The on time is 21:30 and
        // the off time 07:15.
        prefs.setColorIndex(2);
        prefs.setFilterPercent(80);
        prefs.setDimPercent(0);
        prefs.setStartAlarmTime(21, 30);
        prefs.setEndAlarmTime(7, 15);

        alarm("action_alarm_on");
        assertTrue(prefs.isFilterStatus());
        assertTrue(system.overlayAdded());
        int pixel = system.overlayPixel();
        int[] ct2000 = NativeUtil.getColorByCt(2000);
        // 80 * 255 / 100 in integer arithmetic gives an alpha of 204.
        assertEquals(80 * 255 / 100, Color.alpha(pixel));
        // Entry 2 of the colour array is the green channel; a tolerance of 2 allows for rounding
        // when blending.
        assertEquals(ct2000[2], Color.green(pixel), 2);
        assertTomorrow(21, 30);

        alarm("action_alarm_off");
        assertFalse(prefs.isFilterStatus());
        assertFalse(system.overlayAdded());
        assertTomorrow(7, 15);
    }

    @Test
    public void serviceTurnOnAndOffBroadcastsBringTheSavedStatusInLine() throws Exception {
        system.binder().startFilter();
        system.idle();
        assertTrue(prefs.isFilterStatus());
        // Each binder call makes the service broadcast its change, and the idle delivers it to the
        // receiver, which saves the status.
        system.binder().stopFilter();
        system.idle();
        assertFalse(prefs.isFilterStatus());
    }
}
