/*
 * Robolectric tests cover the rating prompt that MainActivity shows under the tag "rate" once the
 * saved open count reaches twenty. Tapping a star lights every star up to it and shows a matching
 * hint, which after 500 ms replaces the original tip. The rate button opens the store page for
 * five stars and the support screen for fewer, falling back to a web store page when no app takes
 * the market link. Cancel closes the prompt without starting anything.
 */
package com.talnoria.nightmode.filter.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.service.SystemPart;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {
    /**
     * Star ids in order, so index n is star n + 1: STARS[2] is the third star.
     */
    private static final int[] STARS = {R.id.rate_star_1, R.id.rate_star_2, R.id.rate_star_3, R.id.rate_star_4, R.id.rate_star_5};

    private final SystemPart system = new SystemPart();
    private MainActivity main;
    /**
     * The root view of the open prompt. It is set by open, so star and text work only after open
     * has run.
     */
    private View dialog;

    /** The rate prompt as the main screen opens it, after twenty status refreshes. */
    private RateDialogFragment open() {
        SettingsDelegate.getInstance().setOpenTimes(20);
        main = system.start(MainActivity.class, new Intent(system.app, MainActivity.class)).get();
        RateDialogFragment rate = (RateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate");
        dialog = rate.getView();
        return rate;
    }

    private int star(int n) {
        // The resource id the star's drawable was created from tells a lit star (lib_rate_star_on)
        // from an unlit one (lib_rate_star).
        return shadowOf(((ImageButton) dialog.findViewById(STARS[n])).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedStarLightsTheStarsUpToItAndSlidesItsHintIn() {
        open();
        dialog.findViewById(R.id.rate_star_3).performClick();
        // Tapping the third star lights index 2 and leaves index 3, the fourth, unlit.
        assertEquals(R.drawable.lib_rate_star_on, star(2));
        assertEquals(R.drawable.lib_rate_star, star(3));
        assertEquals(main.getString(R.string.lib_rate_it_is_ok), text(R.id.rate_result_tip));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_result_tip).getVisibility());
        // After 500 ms of looper time the original tip is gone and the result hint has taken its
        // place.
        system.run(Duration.ofMillis(500));
        assertEquals(View.GONE, dialog.findViewById(R.id.rate_tip).getVisibility());

        // A lower tap turns off stars above it: star 1 stays lit while index 1, the second star,
        // goes dark.
        dialog.findViewById(R.id.rate_star_1).performClick();
        assertEquals(R.drawable.lib_rate_star_on, star(0));
        assertEquals(R.drawable.lib_rate_star, star(1));
        assertEquals(main.getString(R.string.lib_rate_hate_it), text(R.id.rate_result_tip));
    }

    @Test
    public void fiveStarsOpenTheStorePageAndFewerTheSupportScreen() {
        RateDialogFragment rate = open();
        dialog.findViewById(R.id.rate_star_5).performClick();
        dialog.findViewById(R.id.btn_rate).performClick();
        // Idling lets the dismissal and the start run before checking.
        system.idle();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(system.app).getNextStartedActivity().getData());
        // Either state counts, since the fragment may still be being removed or already be gone.
        assertTrue(rate.isRemoving() || !rate.isAdded());

        // A fresh prompt is added under its own tag with commitNow, so its view exists at once for
        // the four-star path.
        main.getSupportFragmentManager().beginTransaction().add(rate = new RateDialogFragment(), "again").commitNow();
        rate.getView().findViewById(R.id.rate_star_4).performClick();
        rate.getView().findViewById(R.id.btn_rate).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(system.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeWebPageWhenNoAppTakesTheMarketLink() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + system.app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the https store page resolves, to a made-up browser entry; the market link has no
        // handler.
        shadowOf(system.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        open();
        // With checking on, starting an intent that no activity resolves throws, which pushes the
        // prompt to its web fallback. It is turned on after open, so the main screen's own starts
        // are not checked.
        shadowOf(system.app).checkActivities(true);
        dialog.findViewById(R.id.rate_star_5).performClick();
        dialog.findViewById(R.id.btn_rate).performClick();
        assertEquals(web.getData(), shadowOf(system.app).getNextStartedActivity().getData());
    }

    @Test
    public void cancelClosesTheDialog() {
        RateDialogFragment rate = open();
        dialog.findViewById(R.id.btn_cancel).performClick();
        system.idle();
        assertFalse(rate.isAdded());
        // Cancel starts no activity, neither the store nor support.
        assertNull(shadowOf(system.app).getNextStartedActivity());
    }
}
