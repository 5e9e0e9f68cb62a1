/*
 * Screen that only shows the filter animation layout and inherits all its lifecycle handling from
 * BaseActivity.
 */
package com.talnoria.nightmode.filter.mvp.facebook;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;

/**
 *
 * DeepLink Activity.
 */
public class DeepLinkActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_anim;
    }
}
