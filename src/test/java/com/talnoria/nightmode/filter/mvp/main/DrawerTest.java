/*
 * Covers the rows of the main screen's drawer. Each test opens MainActivity through a fresh
 * SystemPart, clicks a row, then inspects the intent the activity started. Where a screen is
 * opened for a result, the test starts that screen itself with the captured intent, because
 * Robolectric only records the start. The stop row calls System.exit, so that test swaps in a
 * SecurityManager to turn the exit into an exception it can catch.
 */
package com.talnoria.nightmode.filter.mvp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.removeads.RemoveAdsActivity;
import com.talnoria.nightmode.filter.mvp.setting.SettingActivity;
import com.talnoria.nightmode.filter.service.SystemPart;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.zendesk.sdk.requests.RequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final SystemPart system = new SystemPart();
    /**
     * JUnit builds a new instance for each test method, so every test gets its own SystemPart and
     * a MainActivity already taken through start.
     */
    private final MainActivity main = system.start(MainActivity.class, new Intent(system.app, MainActivity.class)).get();

    /**
     * Clicks the view, takes the next activity start that asked for a result, checks its request
     * code and returns the intent so the caller can open the target screen. It fails if the click
     * started nothing for a result.
     */
    private Intent clickForResult(int id, int requestCode) {
        main.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void upgradeOpensRemoveAdsWhoseUpArrowClosesIt() {
        // The upgrade row must ask for request code 200, and its RemoveAdsActivity is then started
        // from that captured intent.
        RemoveAdsActivity removeAds = system.start(RemoveAdsActivity.class, clickForResult(R.id.ly_upgrade, 200)).get();
        Toolbar toolbar = removeAds.findViewById(R.id.toolbar);
        assertEquals(removeAds.getString(R.string.remove_ad), toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        // The up arrow has no id, so the loop keeps the last ImageView child of the toolbar. If
        // there is none, up stays null and the click below throws, which fails the test.
        View up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                up = toolbar.getChildAt(i);
            }
        }
        up.performClick();
        assertTrue(removeAds.isFinishing());
    }

    @Test
    public void shareOffersTheStorePageAsPlainText() {
        main.findViewById(R.id.ly_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The send intent is wrapped in a chooser, so the SEND intent itself is read from the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected text is share_content joined directly to the store URL with no separator,
        // followed by the package name of the running app.
        assertEquals(main.getString(R.string.share_content) + "https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsRowFlipsTheSavedNotificationFlagAndTheService() {
        // The settings row asks for request code 202.
        SettingActivity settings = system.start(SettingActivity.class, clickForResult(R.id.ly_setting, 202)).get();
        ListView list = settings.findViewById(R.id.setting_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(R.drawable.ic_setting_notification, shadowOf(((ImageView) row.findViewById(com.facebook.R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(settings.getString(R.string.always_show_notif), ((TextView) row.findViewById(R.id.item)).getText().toString());
        // The switch starts checked and notification 1918 is already posted, so the always-show
        // flag is on by default before any tap.
        assertTrue(((SwitchCompat) row.findViewById(R.id.item_radio)).isChecked());
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1918));

        list.performItemClick(row, 0, 0);
        // idle runs the work queued by the item click, so the saved flag, the notification and
        // MainActivity's quick switch are all updated before the asserts.
        system.idle();
        assertFalse(((SwitchCompat) list.getChildAt(0).findViewById(R.id.item_radio)).isChecked());
        assertFalse(SettingsDelegate.getInstance().isShowNotification());
        assertNull(shadowOf(notifications).getNotification(1918));
        // The change made on the settings screen also reaches the switch on the still-living
        // MainActivity.
        assertFalse(((SwitchCompat) main.findViewById(R.id.switch_quick)).isChecked());

        // The second tap flips the flag back on and reposts notification 1918, so the row works
        // both ways.
        list.performItemClick(list.getChildAt(0), 0, 0);
        system.idle();
        assertTrue(SettingsDelegate.getInstance().isShowNotification());
        assertNotNull(shadowOf(notifications).getNotification(1918));
    }

    @Test
    public void feedbackOpensTheSupportRequestAndPrivacyThePolicyPage() {
        main.findViewById(R.id.ly_feedback).performClick();
        assertEquals(RequestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ly_privacy).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https", policy.getData().getScheme());
    }

    @Test
    public void stopPausesTheServiceSavesOffGoesHomeAndEndsTheProcess() {
        // The filter is turned on first, so the stop row has a running overlay to remove and the
        // later overlayAdded check means something.
        main.findViewById(R.id.filter_switch).performClick();
        system.idle();
        assertTrue(system.overlayAdded());
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so restoring the old manager in finally is not
        // refused, while checkExit throws and turns System.exit into a SecurityException that
        // reaches this catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.findViewById(R.id.ly_stop).performClick();
            // If the click returns without calling System.exit, the test fails here.
            fail("the process goes on");
        } catch (SecurityException exit) {
            // The process must end with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The exception leaves the click handler at System.exit, so anything after that call never
        // runs. The checks below pass only if the overlay removal, stopSelf, the saved off state,
        // finish and the home intent come before the exit call or are posted and then run by this
        // idle.
        system.idle();
        assertFalse(system.overlayAdded());
        assertTrue(shadowOf(system.service.get()).isStoppedBySelf());
        assertFalse(SettingsDelegate.getInstance().isFilterStatus());
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
