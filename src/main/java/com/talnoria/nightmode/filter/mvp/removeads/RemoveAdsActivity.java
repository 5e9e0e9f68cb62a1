/*
 * Screen that shows the remove-ads layout under a toolbar whose navigation arrow closes it. All
 * setup happens in initData, which BaseActivity calls after the layout is set.
 */
package com.talnoria.nightmode.filter.mvp.removeads;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;

/**
 * Remove Ads
 */

public class RemoveAdsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        super.initData();
        // The view lookup works because setContentView has already run. The toolbar must become
        // the support action bar before getSupportActionBar can return it below.
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.remove_ad);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }


        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_ads;
    }
}
