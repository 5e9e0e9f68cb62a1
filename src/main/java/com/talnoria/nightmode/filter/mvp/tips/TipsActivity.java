/*
 * Shows a swipeable set of help pages with a row of dot indicators and a close button. initData
 * finds the views and calls initPages, which builds the page list from the two intent flags and
 * gives it to an inner adapter. The pager's selection callback drives selectPage, which either
 * moves the checked dot or, on the blank trailing page, closes the activity. The pages list,
 * currentIndex and both flags are shared by these methods, so the flags must be read before
 * initPages runs, because the page count depends on them.
 */
package com.talnoria.nightmode.filter.mvp.tips;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;

import java.util.ArrayList;

public class TipsActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageButton closeButton;
    private TipsPagerAdapter pagerAdapter;
    /**
     * Each page view is inflated once and kept here; the adapter adds and removes these same
     * instances instead of inflating per position.
     */
    private ArrayList<View> pages;
    private ImageView[] indexImages;
    /**
     * Index of the dot currently shown as checked; it starts at 0 to match the pager's first page.
     */
    private int currentIndex;
    private boolean showFirstTag;
    private boolean swipeClose;

    private void initPages() {
        pages = new ArrayList<View>();
        // With a null parent, the layout params from the XML root are not applied until the pager
        // adds the view.
        View helpPage1 = LayoutInflater.from(this).inflate(R.layout.layout_help_1, null);
        View helpPage2 = LayoutInflater.from(this).inflate(R.layout.layout_help_2, null);
        View helpPage3 = LayoutInflater.from(this).inflate(R.layout.layout_help_3, null);
        pages.add(helpPage1);

        pages.add(helpPage2);
        pages.add(helpPage3);
        if (swipeClose) {
            // an empty trailing page; swiping onto it closes the tips
            View emptyPage = LayoutInflater.from(this).inflate(R.layout.layout_help_empty, null);
            pages.add(emptyPage);
        }
        if (showFirstTag) {
            View helpPage0 = LayoutInflater.from(this).inflate(R.layout.layout_help_0, null);
            // Inserted last at index 0, so the other pages shift right; with both flags true the
            // order is page 0, 1, 2, 3, empty, five pages in all.
            pages.add(0, helpPage0);
        }
        pagerAdapter = new TipsPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    private void selectPage(int index) {
        // The last page is the empty one only when swipeClose added it; for example, with
        // showFirstTag false the list has four pages and selecting index 3 finishes.
        if (swipeClose && index == pages.size() - 1) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // The new dot is checked before the old one is cleared, and then currentIndex records
            // the new position for the next change.
            indexImages[index].setImageResource(R.drawable.ic_pager_index_checked);
            indexImages[currentIndex].setImageResource(R.drawable.ic_pager_index);
            currentIndex = index;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both extras default to true when the caller does not set them.
        showFirstTag = getIntent().getBooleanExtra("showFirstTag", true);
        swipeClose = getIntent().getBooleanExtra("swipeClose", true);
    }

    @Override
    protected void initData() {
        super.initData();
        indexImages = new ImageView[4];
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        closeButton = (ImageButton) findViewById(R.id.ib_pager_close);
        indexImages[0] = (ImageView) findViewById(R.id.iv_pager_index_0);
        indexImages[1] = (ImageView) findViewById(R.id.iv_pager_index_1);
        indexImages[2] = (ImageView) findViewById(R.id.iv_pager_index_2);
        indexImages[3] = (ImageView) findViewById(R.id.iv_pager_index_3);
        closeButton.setOnClickListener(this);
        // The fourth dot is shown only when the extra leading page exists.
        indexImages[3].setVisibility(showFirstTag ? View.VISIBLE : View.GONE);
        initPages();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_pager_close) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private class TipsPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            // Returns the page view itself as the key, which is what lets isViewFromObject compare
            // by identity.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

}
