/*
 * Runs the night-filter on/off screen: it binds to the filter service, flips whatever state the
 * service reports, plays a moon animation, and applies the change when that animation ends.
 * Binding happens in onCreateView; onServiceConnected reads isRunning into filterOn and calls
 * toggleFilter, which inverts it, picks the animation mode and saves the status. SwitchMoonView
 * then calls onAnimateEnd, which starts or stops the filter and animates the controls. So opening
 * this screen while the filter runs turns it off, and opening it while the filter is stopped turns
 * it on. The seek bar changes the intensity live through the service and saves it when the drag
 * ends.
 */
package com.talnoria.nightmode.filter.mvp.trans;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import common.base.util.helper.Logger2;

import com.talnoria.nightmode.filter.settings.Settings2;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.service.FilterService;
import com.talnoria.nightmode.filter.service.FilterServiceManager;
import com.talnoria.nightmode.filter.widget.SwitchMoonView;

public class AnimateFilterFragment extends Fragment implements SwitchMoonView.AnimateEndListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Remote interface to the service, set on connect and cleared in onDestroy; null means no
     * binding is in hand.
     */
    private FilterServiceManager filterService;

    private Settings2 filterSettings;

    SwitchMoonView moonView;

    private SeekBar seekBar;

    private TextView intensityText;

    private LinearLayout filterOnLayout;

    /**
     * Filter intensity shown on the seek bar and as a two-digit percent; it is loaded from
     * settings in onCreate and then updated by user drags.
     */
    private int filterPercent;

    private int colorIndex;

    private int dimPercent;

    private TextView statusText;

    private ImageView moonIcon;

    /**
     * Target state after the last toggle; it is first set from the service's isRunning and then
     * inverted by toggleFilter.
     */
    private boolean filterOn;

    /**
     * Guards toggleFilter so that it does nothing before a connection or after onDestroy.
     */
    private boolean serviceBound;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            // asInterface wraps the binder, so calls such as isRunning and startFilter go through
            // the service's remote interface and can throw RemoteException.
            filterService = FilterServiceManager.FilterServiceManagerStub.asInterface(service);
            try {
                // If this call fails, filterOn keeps its previous value, and the toggle below
                // still inverts it.
                filterOn = filterService.isRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Each connection triggers one toggle, and that toggle is what switches the filter
            // when the screen opens.
            toggleFilter();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ImageView settingButton;
    CardView adCard;

    private void toggleFilter() {
        Logger2.log("switchFilterStatus");
        if (!serviceBound) {
            return;
        }
        // Inverts the state: for example, isRunning true gives filterOn false, mode 1 and the
        // turning-off text.
        filterOn = !filterOn;
        if (filterOn) {
            moonView.setMode(0);
            moonView.playAnimation();
            statusText.setText(R.string.tip_turning_on);
        } else {
            // When turning off, the on-state controls are hidden at once; when turning on, they
            // appear only in onAnimateEnd.
            filterOnLayout.setVisibility(View.GONE);
            moonView.setMode(1);
            moonView.playAnimation();
            statusText.setText(R.string.tip_turning_off);
        }
        // The status is saved here, before the animation finishes and before the service is
        // actually started or stopped.
        filterSettings.setFilterStatus(filterOn);
    }

    @Override
    public void onAnimateEnd() {
        Logger2.log("animatorEnd");
        try {
            if (filterOn) {
                if (filterService != null) {
                    // Pushes the stored colour, intensity and dim values before starting, so the
                    // filter appears with the current settings.
                    filterService.setFilterColor(colorIndex, filterPercent, dimPercent);
                    filterService.startFilter();
                } else {
                    // service not bound yet: start it with the current filter settings
                    Intent intent = new Intent(getActivity(), FilterService.class);
                    intent.putExtra("command", 10);
                    intent.putExtra("colorIndex", filterSettings.getColorIndex());
                    intent.putExtra("filterPercent", filterPercent);
                    intent.putExtra("dimPercent", dimPercent);
                    intent.putExtra("notify", filterSettings.isShowNotification());
                    intent.putExtra("language", filterSettings.getLanguageLocal());
                    getActivity().startService(intent);
                    // When this binding connects, onServiceConnected runs and calls toggleFilter
                    // again with the state the service then reports.
                    getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                statusText.setText(R.string.tip_under_night_mode);
                filterOnLayout.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 so the 800 ms fade-in always starts from invisible.
                filterOnLayout.setAlpha(0f);
                ViewCompat.animate(filterOnLayout).setDuration(800).alpha(1)
                        .start();
                ViewCompat.animate(seekBar)
                        .setDuration(800)
                        .alpha(1)
                        .setListener(new ViewPropertyAnimatorListener() {

                            @Override
                            public void onAnimationStart(View view) {
                            }

                            @Override
                            public void onAnimationEnd(View view) {
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                            }
                        }).start();
                // The moon fades out in 400 ms while the controls fade in, so the on-state
                // controls take its place.
                ViewCompat.animate(moonView).setDuration(400).alpha(0).start();
                // Delayed 300 ms so the text slides after the moon has started fading; the offset
                // is minus the moon height minus half the text height, so 200 and 40 pixels give
                // -220.
                statusText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ViewCompat
                                .animate(statusText)
                                .setDuration(500)
                                .translationY(
                                        -moonView.getHeight()
                                                - statusText.getHeight() / 2)
                                .start();
                    }
                }, 300);
                if (moonIcon != null) {
                    // Animates the icon's imageAlpha property from fully opaque 255 down to 0 over
                    // one second through setImageAlpha.
                    ObjectAnimator animator = ObjectAnimator
                            .ofInt(moonIcon, "imageAlpha", 0xff,
                                    0x00).setDuration(1000);
                    animator.start();
                }
            } else {
                if (filterService != null) {
                    filterService.stopFilter();
                }
                // Saved again here, including when no service is bound.
                filterSettings.setFilterStatus(false);
                statusText.setText(R.string.tip_exit_night_mode);
                // Shrinks the moon to half size and lifts it by its own height, while the status
                // text uses the same offset formula as the on path.
                ViewCompat.animate(moonView).setDuration(400).scaleX(0.5f)
                        .scaleY(0.5f).translationY(-moonView.getHeight())
                        .start();
                ViewCompat.animate(statusText).setDuration(400)
                        .translationY(-moonView.getHeight()-statusText.getHeight()/2).start();
            }

        } catch (RemoteException e) {
        }

    }

    public void handleNotificationIntent(Intent intent) {
        String action = intent.getAction();
        if ("action_notification_filter_clicked".equals(action)) {
            // Recreating the host rebuilds this fragment, which binds again and so toggles the
            // filter once more.
            getActivity().recreate();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            // Opens the main screen and closes the host so this screen is not left behind it.
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the stored colour, intensity and dim values once; later seek bar changes go into
        // these fields and the service, not back through this method.
        filterSettings = SettingsDelegate.getInstance();
        filterPercent = filterSettings.getFilterPercent();
        colorIndex = filterSettings.getColorIndex();
        dimPercent = filterSettings.getDimPercent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_anim, null);
        moonView = (SwitchMoonView) rootView.findViewById(R.id.view_switch);
        moonView.setAnimateEndListener(this);
        filterOnLayout = (LinearLayout) rootView
                .findViewById(R.id.ly_filter_on);
        intensityText = (TextView) rootView.findViewById(R.id.tv_intensity);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        adCard = (CardView)rootView.findViewById(R.id.ly_ad_root);
        seekBar.setProgress(filterPercent);
        // Zero-padded two-digit percent, so 7 becomes 07%.
        intensityText.setText(String.format("%02d%%", filterPercent));
        settingButton = (ImageView) rootView.findViewById(R.id.iv_setting);
        statusText = (TextView) rootView.findViewById(R.id.tv_text1);
        seekBar.setOnSeekBarChangeListener(this);

        settingButton.setOnClickListener(this);
        filterOnLayout.setVisibility(View.GONE);
        // The seek bar starts invisible and only fades in when the filter is turned on in
        // onAnimateEnd.
        seekBar.setAlpha(0f);
        if (filterOn) {
            moonIcon.setImageAlpha(0);
        }
        // BIND_AUTO_CREATE binds and creates the service if needed; the connection callback then
        // performs the first toggle.
        getActivity().bindService(new Intent(getActivity(), FilterService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding ends this fragment's connection, and clearing the fields makes any later
        // toggle return early.
        getActivity().unbindService(serviceConnection);
        serviceBound = false;
        filterService = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Ignores programmatic changes such as setProgress in onCreateView, so only user drags
        // reach the service.
        if (!fromUser) {
            return;
        }
        if (seekBar.getId() == R.id.seekbar) {
            filterPercent = progress;
            intensityText.setText(String.format("%02d%%", progress));
            try {
                // Sends each drag step to the service at once, so the screen changes while the
                // user drags.
                filterService.setFilterColor(colorIndex, filterPercent,
                        dimPercent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists the value only when the drag ends, reading this.seekBar because the parameter
        // shadows the field.
        filterSettings.setFilterPercent(this.seekBar.getProgress());
    }

}
