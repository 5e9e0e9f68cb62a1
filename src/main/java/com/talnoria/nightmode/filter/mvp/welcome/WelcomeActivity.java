/*
 * Runs the launch screen and decides where the user goes next: straight to MainActivity, to
 * TipsActivity on first open, or onto the animated welcome screen. initViews reads the stored
 * filter status. If FilterService is already running, it also binds to the service, and the
 * connection callback leaves for MainActivity when a pause time is reported. initData wires up the
 * views and starts the staggered animations. onResume picks between tips, skipping, and showing
 * the welcome layout. The start button only moves on to MainActivity once overlay permission is
 * granted.
 */
package com.talnoria.nightmode.filter.mvp.welcome;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import common.base.app.utils.ServiceUtils;
import core.common.app.util.Tracker;

import app.overlay.OverlayManager;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.mvp.tips.TipsActivity;
import com.talnoria.nightmode.filter.service.FilterService;
import com.talnoria.nightmode.filter.service.FilterServiceManager;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private Button startButton;
    private RelativeLayout starLayout;
    /**
     * Holds four images filled at indexes 0–3 by initData; startAnimations indexes all four, so it
     * must run after they are found.
     */
    private ImageView[] wallImages;
    private ImageView starImage;
    private RelativeLayout rootLayout;

    private FilterServiceManager filterService;
    /**
     * Holds the result of bindService; onDestroy unbinds only when this is true, so it stays false
     * if the service was not running at init.
     */
    private boolean serviceBound;
    /**
     * Set by delayRunnable 10 ms after the first visible resume; once true, later resumes do not
     * post the runnable again.
     */
    private boolean delayElapsed;
    /**
     * Read once in initViews from the stored filter status; onResume checks it only after the
     * first-open tips case.
     */
    private boolean skipWelcome;
    private boolean showTips;
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
        }
    };

    /**
     * Bound only when FilterService was already running. A pause with time left skips the welcome
     * screen and goes straight to MainActivity.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the service interface; every call on it crosses the binder
            // and may throw RemoteException.
            filterService = FilterServiceManager.FilterServiceManagerStub.asInterface(service);
            try {
                // Any nonzero value, positive or negative, sends the user on to MainActivity and
                // closes this screen.
                if (filterService.getPauseTimeLeft() != 0) {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared because the binder of a dropped service is dead; the binding itself stays
            // until onDestroy unbinds it.
            filterService = null;
        }
    };

    private void initZendesk() {
        ZendeskConfig.INSTANCE.init(this.getApplicationContext(),
                this.getString(R.string.com_zendesk_sdk_url),
                this.getString(R.string.com_zendesk_sdk_identifier),
                this.getString(R.string.com_zendesk_sdk_clientIdentifier));

        // Gets the country name in the device's display language, for example "Germany", giving an
        // identity such as "BlueLight-Germany-1.4.4".
        String countryName = this.getResources().getConfiguration().locale.getDisplayCountry();
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().withNameIdentifier("BlueLight-" + countryName + "-1.4.4").build());
    }

    private void startAnimations() {
        // Loads the same resource four times so each image gets its own Animation instance with
        // its own duration: 500, 500, 300 and 250 ms.
        Animation wallAnimation1 = AnimationUtils.loadAnimation(this,R.anim.app_wall_star);
        wallAnimation1.setDuration(500);
        Animation wallAnimation2 = AnimationUtils.loadAnimation(this,R.anim.app_wall_star);
        wallAnimation2.setDuration(500);
        Animation wallAnimation3 = AnimationUtils.loadAnimation(this,R.anim.app_wall_star);
        wallAnimation3.setDuration(300);
        Animation wallAnimation4 = AnimationUtils.loadAnimation(this,R.anim.app_wall_star);
        wallAnimation4.setDuration(250);
        Animation starAnimation = AnimationUtils.loadAnimation(this,R.anim.app_wall);

        wallImages[0].setAnimation(wallAnimation1);
        wallImages[1].setAnimation(wallAnimation2);
        wallImages[2].setAnimation(wallAnimation3);
        wallImages[3].setAnimation(wallAnimation4);

        // Staggers the starts: image i begins i*100 ms later, at 0, 100, 200 and 300 ms. Any
        // exception, such as a null animation, is printed and swallowed.
        for (int i = 0; i < 4; i++) {
            final int index = i;
            wallImages[i].postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        wallImages[index].getAnimation().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, i * 100);
        }

        // The star uses a different resource and starts at once, without a delay.
        starImage.setAnimation(starAnimation);
        starAnimation.start();
    }
    @Override
    protected void initViews() {
        super.initViews();
        skipWelcome = getPrefs().isFilterStatus();
        // Binds only to an already running service, so BIND_AUTO_CREATE never starts one from
        // here.
        if (ServiceUtils.isServiceRunning(FilterService.class.getCanonicalName()))
            serviceBound = bindService(new Intent(this, FilterService.class), serviceConnection, BIND_AUTO_CREATE);

        // Turns off Zendesk SDK logging before the SDK is set up.
        Logger.setLoggable(false);
        initZendesk();
    }

    @Override
    protected void initData() {
        super.initData();
        startButton = (Button) findViewById(R.id.btn_switch);
        starLayout = (RelativeLayout) findViewById(R.id.ly_star);
        rootLayout = (RelativeLayout) findViewById(R.id.ly_welcome_root);
        wallImages = new ImageView[4];
        wallImages[0] = (ImageView) findViewById(R.id.app_wall_02);
        wallImages[1] = (ImageView) findViewById(R.id.app_wall_03);
        wallImages[2] = (ImageView) findViewById(R.id.app_wall_04);
        wallImages[3] = (ImageView) findViewById(R.id.app_wall_05);
        starImage = (ImageView) findViewById(R.id.iv_star);

        startButton.setOnClickListener(this);
        // The star layout shares this listener, but onClick acts only on btn_switch, so clicks on
        // the star layout fall to default and do nothing.
        starLayout.setOnClickListener(this);

        startAnimations();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch:
                OverlayManager manager = OverlayManager.getInstance();
                // Without overlay permission, shows a message, asks for the permission and
                // returns, keeping this screen open so the user can tap again.
                if (!manager.canDrawOverlays(this)) {
                    Tracker.show(R.string.permission_dialog_title);
                    manager.requestOverlay(this);
                    return;
                }

                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.setAction("welcome");
                startActivity(mainIntent);
                // Removes the pending delay callback before finishing so it does not run on a
                // closed activity.
                rootLayout.removeCallbacks(delayRunnable);
                finish();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade transition applies to this activity's entry.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens whenever the bind went through, even before the binder arrives or
        // after the service disconnected. If the service was never bound, the delay callback is
        // not removed here either.
        if (serviceBound) {
            unbindService(serviceConnection);
            filterService = null;
            serviceConnection = null;
            rootLayout.removeCallbacks(delayRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked before skipWelcome, so first open shows the tips even when the filter status is
        // on.
        showTips = getPrefs().isFirstOpen();
        if (showTips) {
            rootLayout.setVisibility(View.GONE);
            // The welcome layout is hidden and, after 100 ms, the first-open flag is cleared
            // before TipsActivity starts, so later resumes do not show the tips again.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPrefs().setFirstOpen(false);
                    startActivityForResult(new Intent(WelcomeActivity.this, TipsActivity.class), 200);
                }
            }, 100);
        }
        else if (skipWelcome) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else {
            rootLayout.setVisibility(View.VISIBLE);
            // Posts the 10 ms delay only until it has fired once.
            if (!delayElapsed)
                rootLayout.postDelayed(delayRunnable, 10);
        }
    }
}
