/*
 * Opens AnimateSettingActivity from its launcher entry and checks that each opening flips the
 * filter. The saved status changes at once, but the overlay follows only when the moon animation
 * ends, about two simulated seconds later. The status text also moves from its turning message to
 * its result message. Drags on the intensity bar and the ways of closing the card are covered too.
 * The card field keeps the current controller, so a test can end the card or send it a new intent.
 */
package com.talnoria.nightmode.filter.mvp.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.service.SystemPart;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.talnoria.nightmode.filter.widget.SwitchMoonView;
import com.zjlib.blfhelper.NativeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimateSettingActivityTest {
    private final SystemPart system = new SystemPart();
    private final SettingsDelegate prefs = SettingsDelegate.getInstance();
    private ActivityController<AnimateSettingActivity> card;

    /** Opens the card from its launcher entry, holding the frames back so that the moon starts at its beginning. */
    @SuppressWarnings("unchecked")
    private AnimateSettingActivity open() throws Exception {
        ShadowChoreographer.setPaused(true);
        // launch returns a wildcard controller, so it is cast to the concrete type, and the
        // unchecked warning is suppressed on the method.
        card = (ActivityController<AnimateSettingActivity>) system.launch("AnimateSettingActivity");
        ShadowChoreographer.setPaused(false);
        return card.get();
    }

    private static String status(AnimateSettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_text1)).getText().toString();
    }

    @Test
    public void openingTheCardTogglesTheFilterAfterTheMoonAnimation() throws Exception {
        // Tint 3 at 40 percent with 20 percent dim is set before opening, so the first opening
        // turns on with these values.
        prefs.setColorIndex(3);
        prefs.setFilterPercent(40);
        prefs.setDimPercent(20);
        AnimateSettingActivity activity = open();
        SwitchMoonView moon = activity.findViewById(R.id.view_switch);
        assertEquals(activity.getString(R.string.tip_turning_on), status(activity));
        assertTrue(moon.getProgress() < 1f);
        // The saved status is on already, but the overlay is not added while the moon is still
        // animating.
        assertTrue(prefs.isFilterStatus());
        assertFalse(system.overlayAdded());
        system.run(Duration.ofSeconds(2));
        assertEquals(1f, moon.getProgress(), 0f);
        assertTrue(system.overlayAdded());
        int[] kelvin2700 = NativeUtil.getColorByCt(2700);
        Bitmap saved = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The expected pixel is built by drawing the 2700 tint at alpha 40 * 255 / 100 = 102 and
        // then black at 20 * 255 / 100 = 51 over a blank bitmap. Each channel of the overlay must
        // match that blend within 2.
        new Canvas(saved).drawColor(Color.argb(40 * 255 / 100, kelvin2700[1], kelvin2700[2], kelvin2700[3]));
        new Canvas(saved).drawColor(Color.argb(20 * 255 / 100, 0, 0, 0));
        int expected = saved.getPixel(0, 0), pixel = system.overlayPixel();
        assertEquals(Color.alpha(expected), Color.alpha(pixel), 2);
        assertEquals(Color.red(expected), Color.red(pixel), 2);
        assertEquals(Color.green(expected), Color.green(pixel), 2);
        assertEquals(Color.blue(expected), Color.blue(pixel), 2);
        assertEquals(activity.getString(R.string.tip_under_night_mode), status(activity));
        View intensity = activity.findViewById(R.id.ly_filter_on);
        assertEquals(View.VISIBLE, intensity.getVisibility());
        assertEquals(1f, intensity.getAlpha(), 0f);
        // The card is taken through destroy and the queue is drained, so the next open starts from
        // the saved on state and turns the filter off.
        card.pause().stop().destroy();
        system.idle();

        activity = open();
        moon = activity.findViewById(R.id.view_switch);
        assertEquals(activity.getString(R.string.tip_turning_off), status(activity));
        assertFalse(prefs.isFilterStatus());
        system.run(Duration.ofSeconds(2));
        assertEquals(0f, moon.getProgress(), 0f);
        assertFalse(system.overlayAdded());
        assertEquals(activity.getString(R.string.tip_exit_night_mode), status(activity));
    }

    @Test
    public void intensityDragAppliesAtOnceAndIsSavedWhenItEnds() throws Exception {
        AnimateSettingActivity activity = open();
        system.run(Duration.ofSeconds(2));
        SeekBar bar = activity.findViewById(R.id.seekbar);
        SystemPart.drag(bar, 0.05f, false);
        system.idle();
        int percent = bar.getProgress();
        // A 5 percent drag lands below 10, so the label shows it padded to two digits, for example
        // 04%.
        assertTrue(percent < 10);
        assertEquals(percent * 255 / 100, Color.alpha(system.overlayPixel()));
        assertEquals(String.format("%02d%%", percent), ((TextView) activity.findViewById(R.id.tv_intensity)).getText().toString());
        // Until the drag is lifted, only the overlay changes and the saved percent keeps its
        // default of 30.
        assertEquals(30, prefs.getFilterPercent());
        SystemPart.drag(bar, 1f, true);
        system.idle();
        assertEquals(255, Color.alpha(system.overlayPixel()));
        assertEquals(100, prefs.getFilterPercent());
    }

    @Test
    public void settingsIconOpensTheMainScreenAndOutsideOrBackCloseTheCard() throws Exception {
        AnimateSettingActivity activity = open();
        activity.findViewById(R.id.iv_setting).performClick();
        // The settings icon starts MainActivity and finishes the card.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.findViewById(R.id.root).performClick();
        assertTrue(activity.isFinishing());
        // A tap on the root view outside the card closes it with fade_in as its enter transition,
        // and back closes it with fade_out as its exit transition.
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void notificationFilterClickRebuildsTheCardWhichTogglesAgain() throws Exception {
        open();
        system.run(Duration.ofSeconds(2));
        assertTrue(system.overlayAdded());
        // After the filter is on, the action_notification_filter_clicked intent makes the same
        // card toggle again, and after the next two seconds the overlay is gone and the exit
        // message is shown.
        card.newIntent(new Intent("action_notification_filter_clicked"));
        system.run(Duration.ofSeconds(2));
        assertTrue(card.get() != null);
        assertFalse(system.overlayAdded());
        assertEquals(card.get().getString(R.string.tip_exit_night_mode), status(card.get()));
    }
}
