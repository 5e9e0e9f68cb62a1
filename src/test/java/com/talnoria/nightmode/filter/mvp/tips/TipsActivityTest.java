/*
 * Checks the pager of TipsActivity and how it closes, and that the intent it is started with
 * decides how many pages it shows. Opened on its own it has five pages, the last one empty, and
 * swiping onto that page closes it. Opened from MainActivity's help button or from the drawer's
 * instruction row it shows fewer pages, and its last page does not close it.
 */
package com.talnoria.nightmode.filter.mvp.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.service.SystemPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {
    private final SystemPart system = new SystemPart();

    private TipsActivity open(Intent intent) {
        return system.start(TipsActivity.class, intent).get();
    }

    private static int dot(TipsActivity tips, int id) {
        // Reads the resource the page dot's drawable came from: ic_pager_index_checked for the
        // current page and ic_pager_index for the others.
        return shadowOf(((ImageView) tips.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ViewPager pager(TipsActivity tips) {
        return tips.findViewById(R.id.viewpager);
    }

    @Test
    public void dotsFollowThePageAndASwipeOntoTheEmptyTrailingPageCloses() {
        TipsActivity tips = open(new Intent(system.app, TipsActivity.class));
        assertEquals(5, pager(tips).getAdapter().getCount());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.iv_pager_index_3).getVisibility());

        // Paging without animation updates the dots at once. Page 3 is the last page with content,
        // so the activity stays open.
        pager(tips).setCurrentItem(3, false);
        assertEquals(R.drawable.ic_pager_index_checked, dot(tips, R.id.iv_pager_index_3));
        assertEquals(R.drawable.ic_pager_index, dot(tips, R.id.iv_pager_index_0));
        assertFalse(tips.isFinishing());

        pager(tips).setCurrentItem(4, false);
        // Moving onto the trailing page finishes the activity with fade_in as its enter
        // transition.
        assertTrue(tips.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(tips).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void closeButtonClosesWithTheFade() {
        TipsActivity tips = open(new Intent(system.app, TipsActivity.class));
        tips.findViewById(R.id.ib_pager_close).performClick();
        assertTrue(tips.isFinishing());
        // The close button finishes the activity too, with fade_out as its exit transition.
        assertEquals(R.anim.fade_out, shadowOf(tips).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void mainHelpButtonShowsTheLeadingPageAndTheDrawerRowDoesNot() {
        MainActivity main = system.start(MainActivity.class, new Intent(system.app, MainActivity.class)).get();
        main.findViewById(R.id.ib_help).performClick();
        // The help button's intent is passed to TipsActivity, which then shows four pages, and
        // reaching page 3 does not close it.
        TipsActivity help = open(shadowOf(main).getNextStartedActivity());
        assertEquals(4, pager(help).getAdapter().getCount());
        pager(help).setCurrentItem(3, false);
        assertFalse(help.isFinishing());

        main.findViewById(R.id.ly_instruction).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The drawer's instruction row asks for request code 201. It gives three pages with dot 3
        // hidden, and reaching the last page, 2, does not close it.
        assertEquals(201, started.requestCode);
        TipsActivity instructions = open(started.intent);
        assertEquals(3, pager(instructions).getAdapter().getCount());
        assertEquals(View.GONE, instructions.findViewById(R.id.iv_pager_index_3).getVisibility());
        pager(instructions).setCurrentItem(2, false);
        assertFalse(instructions.isFinishing());
    }
}
