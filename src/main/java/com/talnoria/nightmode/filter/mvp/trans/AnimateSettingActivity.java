/*
 * Hosts the filter fragment as an overlay that closes with a fade on back press or on a tap on the
 * root layout. initData installs the fragment in the card container, and onNewIntent passes later
 * intents to it so that a notification click can restart the screen.
 */
package com.talnoria.nightmode.filter.mvp.trans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import common.base.util.helper.AdHelper;
import common.base.util.helper.Logger2;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;

public class AnimateSettingActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rootLayout;
    AnimateFilterFragment animateFragment;

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        super.initData();
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        rootLayout.setOnClickListener(this);
        animateFragment = new AnimateFilterFragment();
        // replace keeps a single fragment in the card container, and the field keeps a reference
        // for onNewIntent.
        getSupportFragmentManager().beginTransaction().replace(R.id.card, animateFragment).commit();
        AdHelper.show(this, 0);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.root) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entrance uses the same fade as the exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log(intent.getAction());
        // Forwards the intent so the fragment can react to the notification action.
        animateFragment.handleNotificationIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_anim;
    }
}
