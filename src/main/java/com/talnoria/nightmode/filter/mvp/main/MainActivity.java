/*
 * Main screen of a screen-filter app: it loads saved settings, starts and binds FilterService, and
 * keeps the switches, seek bars, color buttons and alarm views in step with that state. User
 * actions update the local fields, save them through getPrefs(), and, once the binder has arrived
 * in serviceConnection, push them to the service through the FilterServiceManager interface. Until
 * binding completes, serviceBound stays false and service calls are skipped or deferred to the
 * connection callback. actionReceiver applies broadcasts that change filterOn, notifyOn or the
 * pause countdown. initData reads fields that initViews loads, so initViews must run first.
 */
package com.talnoria.nightmode.filter.mvp.main;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import core.common.app.util.AppInfo;
import common.base.util.helper.Logger2;
import core.common.app.util.Tracker;
import core.support.SupportHelper;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.settings.Settings2;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.removeads.RemoveAdsActivity;
import com.talnoria.nightmode.filter.mvp.setting.SettingActivity;
import com.talnoria.nightmode.filter.mvp.tips.TipsActivity;
import com.talnoria.nightmode.filter.rate.RateDialogFragment;
import com.talnoria.nightmode.filter.receiver.FilterReceiver;
import com.talnoria.nightmode.filter.service.FilterService;
import com.talnoria.nightmode.filter.service.FilterServiceManager;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private HorizontalScrollView colorScrollView;

    private RateDialogFragment rateDialog;

    TextView tvColorTemp;
    TextView tvColorTransPercent;
    TextView tvScreenDim;
    TextView tvAlarmStart;
    TextView tvAlarmEnd;
    TextView pauseText;
    TextView quickSwitchText;
    TextView navOnOffText;
    TextView tvReminderOff;
    TextView versionText;

    /**
     * One view per filter color, filled in initData. The array index is also the view tag, the
     * value of colorIndex, and the index into colorTempNames and filterColorNames.
     */
    private ImageView[] colorViews = new ImageView[6];
    ImageView pauseIcon;
    private String[] colorTempNames;
    private String[] filterColorNames;

    SwitchCompat filterSwitch;
    SwitchCompat alarmSwitch;
    SwitchCompat quickSwitch;
    SwitchCompat navSwitch;

    SeekBar screenDimSeekBar;
    SeekBar colorTransSeekBar;

    LinearLayout pauseLayout;
    LinearLayout reminderOnLayout;
    LinearLayout turnLayout;
    LinearLayout upgradeLayout;
    LinearLayout instructionLayout;
    LinearLayout shareLayout;
    LinearLayout settingLayout;
    LinearLayout stopLayout;
    LinearLayout navPauseLayout;

    ImageButton helpButton;
    ImageButton appWallButton;

    Toolbar toolbar;
    DrawerLayout drawerLayout;

    /**
     * -1 means no color is selected yet; selectColor ignores -1 and only un-highlights a previous
     * choice when it is not -1.
     */
    private int colorIndex = -1;
    /**
     * Last pause time left, in minutes, read from the service on each tick broadcast; 0 means not
     * paused.
     */
    private int pauseMinutesLeft;
    private int filterPercent;
    private int dimPercent;
    private int alarmOnHour;
    private int alarmOnMinute;
    private int alarmOffHour;
    private int alarmOffMinute;
    private boolean alarmOn = false;
    private boolean filterOn;
    private boolean notifyOn;

    /**
     * Binder proxy for the service; null until onServiceConnected runs and reset to null in
     * onDestroy, so every use is guarded by serviceBound.
     */
    private FilterServiceManager filterService;
    private boolean serviceBound;

    /**
     * bindService delivers the binder here asynchronously. If the filter should be on, it is
     * started and given the current color, strength and dim values, which covers changes made
     * before binding finished. serviceBound is set only after that.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger2.log("filterServiceConnected");
            filterService = FilterServiceManager.FilterServiceManagerStub.asInterface(service);
            if (filterOn) {
                try {
                    filterService.startFilter();
                    filterService.setFilterColor(colorIndex, filterPercent, dimPercent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Logger2.log("serviceFilterServiceDisconnected");
            serviceBound = false;
        }
    };

    /**
     * Mirrors state changes broadcast by the notification and the service into the fields and
     * views, then reuses the same refresh methods as a user tap. These refreshes also write the
     * state back to preferences and the service.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.log(action);
            if ("action_notification_turn_off_filter".equals(action)) {
                filterOn = false;
                refreshFilterStatus();
            } else if ("action_notification_turn_on_filter".equals(action)) {
                filterOn = true;
                refreshFilterStatus();
            } else if ("action_filter_time_tick".equals(action)) {
                Logger2.log("filter pause time tick");
                // The countdown is read from the service, so ticks that arrive before binding are
                // ignored.
                if (serviceBound) {
                    try {
                        pauseMinutesLeft = filterService.getPauseTimeLeft();
                        // A nonzero value means the filter is paused: the text shows the time left
                        // and the icon switches to start, so the next tap resumes.
                        if (pauseMinutesLeft != 0) {
                            pauseText.setText(formatMinutes(pauseMinutesLeft));
                            pauseIcon.setImageResource(R.drawable.start_thin);
                        } else {
                            pauseIcon.setImageResource(R.drawable.pause_thin);
                            pauseText.setText(R.string.tip_pause);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("action_show_notification".equals(action)) {
                notifyOn = true;
                refreshNotificationState();
            } else if ("action_hide_notification".equals(action)) {
                notifyOn = false;
                refreshNotificationState();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    };

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the offset used to push a passed alarm time to the next
     * day and the repeat interval on older platforms.
     */
    int oneDayMillis = 86400000;

    private String formatTime12h(int hour, int minute) {
        int displayHour = hour;
        if (displayHour > 12) {
            displayHour -= 12;
        }
        if (displayHour == 0) {
            displayHour = 12;
        }
        // Hours above 12 wrap, so 13:05 shows " 1:05 PM", and 0:30 shows "12:30 AM". 12 stays 12
        // and gets PM because only hours below 12 are AM. "%2d" pads one-digit hours with a space.
        return " " + String.format(Locale.ENGLISH, "%2d", displayHour) + ":" + String.format(Locale.ENGLISH, "%02d", minute) + (hour < 12 ? " AM" : " PM");
    }

    /**
     * Formats a minute count as hours:minutes, each padded to two digits; 75 gives "01:15" and 60
     * gives "01:00".
     */
    private String formatMinutes(int minutes) {
        return String.format(Locale.ENGLISH, "%02d", minutes / 60) + ":" + String.format(Locale.ENGLISH, "%02d", minutes % 60);
    }

    // Shows the rate dialog once the filter was toggled 20 times, at least three days after install
    private void checkRatePrompt(Settings2 prefs) {
        long now = System.currentTimeMillis();
        long installMillis = 0;
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            installMillis = packageInfo.firstInstallTime;
            long update = packageInfo.lastUpdateTime;
            Logger2.log("first install time : " + installMillis + " last update time :" + update);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The counter is stored in preferences and changes once per call after the three-day
        // check. For example, a stored 19 becomes 20; the next call sees 20, shows the dialog and
        // stores 0.
        int openTimes = prefs.getOpenTimes();
        // If the package lookup fails, installMillis stays 0, so this age check always passes. 3 *
        // 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int.
        if (now - installMillis < 3 * 24 * 60 * 60 * 1000) {
            return;
        }
        // rateDialog stays non-null after the first show, so this activity instance shows the
        // dialog at most once. Later calls keep incrementing the counter.
        if (openTimes >= 20 && rateDialog == null) {
            rateDialog = new RateDialogFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(rateDialog, "rate");
            // commitAllowingStateLoss lets this run from a broadcast or callback even after the
            // activity state has been saved.
            ft.commitAllowingStateLoss();
            openTimes = 0;
        } else {
            openTimes++;
        }
        prefs.setOpenTimes(openTimes);
    }

    /**
     * Applies the saved selection first, then tags each view with its index so that one shared
     * listener body can tell which color was tapped.
     */
    private void setupColorButtons() {
        selectColor(colorIndex);

        for (int i = 0; i < colorViews.length; i++) {
            colorViews[i].setTag(i);
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int color = (int) v.getTag();
                    // Choosing a color while the filter is off turns it on first, so selectColor
                    // then sees filterOn true and sends the color to the service.
                    if (!filterOn) {
                        filterOn = true;
                        refreshFilterStatus();
                    }
                    selectColor(color);
                    Tracker.logEvent(filterColorNames[color]);
                    // Color 5 shows a notice each time until the user taps the stop-showing
                    // button, which stores "1" under pref_key_high_color_ct.
                    if (color == 5) {
                        if (!"1".equals(getPrefs().getString("pref_key_high_color_ct"))) {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.tip_no_use)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setNegativeButton(R.string.stop_showing, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPrefs().setValue("pref_key_high_color_ct", "1");

                                }
                            }).create().show();
                        }
                    }

                }
            });
        }
    }

    /**
     * Opens the tips screen with a fade transition, passing flags that TipsActivity reads.
     */
    private void openTips() {
        Intent intent = new Intent(this, TipsActivity.class);
        intent.putExtra("swipeClose", false);
        intent.putExtra("showFirstTag", true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * which 0 edits the alarm start time and any other value edits the end time. The Calendar only
     * carries the stored hour and minute into the dialog, and the last argument false selects a
     * 12-hour picker.
     */
    private void showTimePicker(final int which) {
        int hour;
        int minute;
        if (which == 0) {
            hour = alarmOnHour;
            minute = alarmOnMinute;
        } else {
            hour = alarmOffHour;
            minute = alarmOffMinute;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        TimePickerDialog dialog = new TimePickerDialog(this, R.style.timePicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Logger2.log("time Set");
                if (which == 0) {
                    alarmOnHour = hourOfDay;
                    alarmOnMinute = minute;
                    // The new time is saved before updateAlarm, which reschedules both alarms from
                    // the fields.
                    getPrefs().setStartAlarmTime(alarmOnHour, alarmOnMinute);
                } else {
                    alarmOffHour = hourOfDay;
                    alarmOffMinute = minute;
                    getPrefs().setEndAlarmTime(alarmOffHour, alarmOffMinute);
                }


                updateAlarm();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.show();
    }

    /**
     * Sends command 10 with the full current state, so a newly started service can apply it
     * without the binder. startService keeps the service alive apart from the binding, and
     * bindService later hands the binder to serviceConnection.
     */
    private void startFilterService() {
        Log.i("f", "startFilterService: 0");
        Intent intent = new Intent(this, FilterService.class);
        intent.putExtra("command", 10);
        intent.putExtra("colorIndex", colorIndex);
        intent.putExtra("filterPercent", filterPercent);
        intent.putExtra("dimPercent", dimPercent);

        intent.putExtra("notify", notifyOn);
        intent.putExtra("language", getPrefs().getLanguageLocal());

        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Does nothing until bound. A running pause is resumed; otherwise the filter is paused for 60
     * minutes and the label shows "01:00" at once, before the first tick arrives.
     */
    private void togglePause() {
        if (serviceBound) {
            try {
                int minutes = filterService.getPauseTimeLeft();

                if (minutes != 0) {
                    filterService.resumeFilter();
                    pauseIcon.setImageResource(R.drawable.pause_thin);
                    pauseText.setText(getResources().getString(R.string.tip_pause));

                } else {
                    pauseIcon.setImageResource(R.drawable.start_thin);
                    int totalMinutes = 60;
                    filterService.pauseFilter(totalMinutes);
                    pauseText.setText(formatMinutes(totalMinutes));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any active pause is cleared before the flip, so turning the filter on or off never leaves a
     * pending pause. If the service is not bound, only the flip happens.
     */
    private void toggleFilter() {
        if (serviceBound) {
            Log.i("f", "tryUpdateFilterOn: 1");
            try {
                int minutes = filterService.getPauseTimeLeft();
                Log.i("f", "tryUpdateFilterOn: 2");

                if (minutes != 0) {
                    Log.i("f", "tryUpdateFilterOn: 3");
                    filterService.resumeFilter();
                }


            } catch (RemoteException e) {
                Log.i("f", "tryUpdateFilterOn: ", e);
                e.printStackTrace();
            }
        }
        filterOn = !filterOn;
        refreshFilterStatus();

    }

    /**
     * Applies alarmOn to the views and preferences, then schedules or cancels two broadcasts to
     * FilterReceiver.
     */
    private void updateAlarm() {

        reminderOnLayout.setVisibility(alarmOn ? View.VISIBLE : View.GONE);
        tvReminderOff.setVisibility(alarmOn ? View.GONE : View.VISIBLE);
        alarmSwitch.setChecked(alarmOn);

        if (alarmOn) {
            tvAlarmStart.setText(getResources().getString(R.string.on) + formatTime12h(alarmOnHour, alarmOnMinute));
            tvAlarmEnd.setText(getResources().getString(R.string.off) + formatTime12h(alarmOffHour, alarmOffMinute));
        }

        getPrefs().setAlarmFlag(alarmOn);


        Intent intentOn = new Intent(this, FilterReceiver.class);
        intentOn.setAction("action_alarm_on");
        // Request codes 0 and 1 keep the start and end PendingIntents apart. FLAG_UPDATE_CURRENT
        // reuses the same two objects on each call, so a new schedule replaces the old one and
        // cancel matches it.
        PendingIntent piOn = PendingIntent.getBroadcast(this, 0, intentOn, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intentOff = new Intent(this, FilterReceiver.class);

        intentOff.setAction("action_alarm_off");
        PendingIntent piOff = PendingIntent.getBroadcast(this, 1, intentOff, PendingIntent.FLAG_UPDATE_CURRENT);


        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.HOUR_OF_DAY, alarmOnHour);
        calendarStart.set(Calendar.MINUTE, alarmOnMinute);

        // Seconds are zeroed so the alarm falls on the minute. Only hour, minute and second
        // change, so the date stays today.
        calendarStart.set(Calendar.SECOND, 0);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.HOUR_OF_DAY, alarmOffHour);
        calendarEnd.set(Calendar.MINUTE, alarmOffMinute);
        calendarEnd.set(Calendar.SECOND, 0);


        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarmOn) {
            Logger2.log(String.format(getResources().getConfiguration().locale, "开启闹钟，开启时间为%02d:%02d,关闭时间为%02d:%02d", alarmOnHour, alarmOnMinute, alarmOffHour, alarmOffMinute));
            long n = System.currentTimeMillis();
            long ts = calendarStart.getTimeInMillis();
            long te = calendarEnd.getTimeInMillis();


            // A time already passed today is scheduled for tomorrow
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // A time already passed today moves one day ahead. For example, at 22:00 a 21:00
                // start is set for tomorrow 21:00. The repeat interval is one day.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, ts > n ? ts : ts + oneDayMillis, oneDayMillis, piOn);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, te > n ? te : te + oneDayMillis, oneDayMillis, piOff);
            } else {
                // setExact fires once, at today's time if it is still ahead and otherwise 24 hours
                // later. For example, at 22:00 an end time of 07:00 is already past and is set for
                // 07:00 tomorrow.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, ts > n ? ts : ts + oneDayMillis, piOn);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, te > n ? te : te + oneDayMillis, piOff);
            }

        } else {
            Logger2.log("取消闹钟");
            alarmManager.cancel(piOn);
            alarmManager.cancel(piOff);
        }


    }

    /**
     * Highlights the new view, clears the old one, saves the index and, when bound and the filter
     * is on, sends the color to the service and starts the filter if it is not running.
     * Reselecting the current index keeps its highlight.
     */
    private void selectColor(int index) {
        if (index == -1) return;
        colorViews[index].setBackgroundResource(R.drawable.bg_filter_selector_checked);

        if (colorIndex != -1 && colorIndex != index) {
            colorViews[colorIndex].setBackgroundResource(R.drawable.bg_filter_selector_normal);
        }
        colorIndex = index;

        tvColorTemp.setText(colorTempNames[colorIndex]);

        getPrefs().setColorIndex(colorIndex);

        if (serviceBound) {
            try {
                if (filterOn) {

                    filterService.setFilterColor(colorIndex, filterPercent, dimPercent);
                    if (!filterService.isRunning()) {

                        filterService.startFilter();
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs the main and drawer switches with filterOn. The isChecked guards skip calls that would
     * change nothing.
     */
    private void refreshFilterStatus() {
        if (filterSwitch.isChecked() != filterOn) {
            filterSwitch.setChecked(filterOn);
        }

        if (navSwitch.isChecked() != filterOn) {
            navSwitch.setChecked(filterOn);
        }

        this.navOnOffText.setText(filterOn ? R.string.on : R.string.off);
        Log.i("f", "updateFilterOnStatus: 0");
        if (serviceBound) {
            Log.i("f", "updateFilterOnStatus: 1");
            try {

                if (filterOn) {
                    Log.i("f", "updateFilterOnStatus: 2");
                    filterService.startFilter();
                } else {
                    Log.i("f", "updateFilterOnStatus: 3");
                    filterService.stopFilter();
                }

            } catch (RemoteException e) {
                Log.i("f", "updateFilterOnStatus: ", e);
                e.printStackTrace();
            }


        } else {
            startFilterService();
        }

        // Saves the state first, then counts the call toward the rate prompt; every path into this
        // method counts, including startup and broadcasts.
        Settings2 prefs = getPrefs();
        prefs.setFilterStatus(filterOn);
        checkRatePrompt(prefs);
    }

    /**
     * Updates the label and switch, saves the flag, and tells the service to show or hide its
     * notification once bound. Before binding, the notify extra sent in startFilterService carries
     * the flag.
     */
    private void refreshNotificationState() {
        quickSwitchText.setText(notifyOn ? R.string.on : R.string.off);
        quickSwitch.setChecked(notifyOn);
        getPrefs().setShowNotification(notifyOn);
        if (serviceBound) {
            try {
                if (notifyOn) {
                    filterService.showNotification();
                } else {
                    filterService.hideNotification();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The saved language value is comma separated with the language code first. The codes ar, fa
     * and iw, compared case-insensitively, select the right-to-left layout; an empty value or any
     * other code selects the default layout.
     */
    @Override
    protected int getLayoutId() {
        String local = getPrefs().getLanguageLocal();
        if (TextUtils.isEmpty(local)) {
            return R.layout.activity_main;
        }
        String[] sp = local.split(",");
        if (TextUtils.equals(sp[0].toLowerCase(), "ar") || TextUtils.equals(sp[0].toLowerCase(), "fa") || TextUtils.equals(sp[0].toLowerCase(), "iw")) {
            return R.layout.activity_main_rtl;
        }
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        // Loads every saved value into the fields before starting the service, because
        // startFilterService copies them into the service intent.
        super.initViews();
        colorTempNames = getResources().getStringArray(R.array.color_temp);
        colorIndex = getPrefs().getColorIndex();
        filterPercent = getPrefs().getFilterPercent();
        dimPercent = getPrefs().getDimPercent();

        int[] alarmStart = getPrefs().getStartAlarmTime();
        alarmOnHour = alarmStart[0];
        alarmOnMinute = alarmStart[1];

        int[] alarmEnd = getPrefs().getEndAlarmTime();
        alarmOffHour = alarmEnd[0];
        alarmOffMinute = alarmEnd[1];

        alarmOn = getPrefs().isAlarmFlag();
        notifyOn = getPrefs().isShowNotification();
        filterOn = getPrefs().isFilterStatus();
        startFilterService();

        // These actions feed actionReceiver; this registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_notification_turn_on_filter");
        filter.addAction("action_notification_turn_off_filter");
        filter.addAction("action_filter_time_tick");
        filter.addAction("action_show_notification");
        filter.addAction("action_hide_notification");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(actionReceiver, filter);
        filterColorNames = getResources().getStringArray(R.array.filter_color);
    }

    @Override
    protected void initData() {
        super.initData();
        // Finds the views, wires their listeners and fills them from the fields loaded in
        // initViews.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        appWallButton = (ImageButton) findViewById(R.id.btn_app_wall);
        appWallButton.setOnClickListener(this);
        appWallButton.setVisibility(View.GONE);

        filterSwitch = (SwitchCompat) findViewById(R.id.filter_switch);
        filterSwitch.setOnClickListener(this);


        Intent intent = getIntent();
        // A launch with the welcome action taps the filter switch once after 700 ms, which goes
        // through onClick to toggleFilter. Clearing the action keeps later reads of this Intent
        // object from matching again.
        if ("welcome".equals(intent.getAction())) {
            intent.setAction("");
            filterSwitch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterSwitch.performClick();
                }
            }, 700);


        }


        tvColorTemp = (TextView) findViewById(R.id.tv_ct);

        helpButton = (ImageButton) findViewById(R.id.ib_help);
        helpButton.setOnClickListener(this);


        colorScrollView = (HorizontalScrollView) findViewById(R.id.sv_ct);

        colorViews[0] = (ImageView) findViewById(R.id.iv_default);
        colorViews[1] = (ImageView) findViewById(R.id.iv_color_1);
        colorViews[2] = (ImageView) findViewById(R.id.iv_color_2);
        colorViews[3] = (ImageView) findViewById(R.id.iv_color_3);
        colorViews[4] = (ImageView) findViewById(R.id.iv_color_4);
        colorViews[5] = (ImageView) findViewById(R.id.iv_color_5);


        // The last color sits off screen, so scroll to it
        if (colorIndex == 5) {
            colorScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);
        }

        setupColorButtons();

        tvColorTransPercent = (TextView) findViewById(R.id.tv_color_tran_percent);
        tvScreenDim = (TextView) findViewById(R.id.tv_screen_dim);
        colorTransSeekBar = (SeekBar) findViewById(R.id.seekbar);
        screenDimSeekBar = (SeekBar) findViewById(R.id.seekbar_dim);

        colorTransSeekBar.setOnSeekBarChangeListener(this);
        screenDimSeekBar.setOnSeekBarChangeListener(this);

        // setProgress reports through onProgressChanged with fromUser false, so this only updates
        // the fields and labels and sends nothing to the service.
        colorTransSeekBar.setProgress(filterPercent);
        screenDimSeekBar.setProgress(dimPercent);
        tvColorTransPercent.setText(String.format(Locale.ENGLISH, "%d%%", filterPercent));

        tvScreenDim.setText(String.format(Locale.ENGLISH, "%d%%", dimPercent));

        reminderOnLayout = (LinearLayout) findViewById(R.id.ly_reminder_on);
        tvAlarmStart = (TextView) findViewById(R.id.tv_alarm_start);
        tvAlarmEnd = (TextView) findViewById(R.id.tv_alarm_end);
        tvReminderOff = (TextView) findViewById(R.id.tv_reminder_off);

        alarmSwitch = (SwitchCompat) findViewById(R.id.switch_alarm);

        tvReminderOff.setOnClickListener(this);
        alarmSwitch.setOnClickListener(this);
        tvAlarmStart.setOnClickListener(this);
        tvAlarmEnd.setOnClickListener(this);
        // Reschedules the alarms from the saved times on every creation when alarmOn is true.
        updateAlarm();


        pauseLayout = (LinearLayout) findViewById(R.id.ly_pause);
        pauseIcon = (ImageView) findViewById(R.id.iv_pause);
        pauseText = (TextView) findViewById(R.id.tv_pause);

        pauseLayout.setOnClickListener(this);
        pauseLayout.setVisibility(View.GONE);

        quickSwitchText = (TextView) findViewById(R.id.tv_quick_switch);
        quickSwitch = (SwitchCompat) findViewById(R.id.switch_quick);
        quickSwitch.setChecked(notifyOn);

        quickSwitch.setOnClickListener(this);

        // Sends the saved notification flag to the service when bound and writes it back to
        // preferences.
        refreshNotificationState();

        turnLayout = (LinearLayout) findViewById(R.id.ly_turn);
        navOnOffText = (TextView) findViewById(R.id.tv_nav_on_off);
        navSwitch = (SwitchCompat) findViewById(R.id.switch_nav);

        turnLayout.setOnClickListener(this);

        navSwitch.setOnClickListener(this);


        // Binding from initViews has not been delivered yet unless the connection already arrived,
        // so this call normally takes the startFilterService path again.
        refreshFilterStatus();


        navPauseLayout = (LinearLayout) findViewById(R.id.ly_nav_pause);
        navPauseLayout.setOnClickListener(this);

        navPauseLayout.setVisibility(View.GONE);

        stopLayout = (LinearLayout) findViewById(R.id.ly_stop);
        stopLayout.setOnClickListener(this);

        upgradeLayout = (LinearLayout) findViewById(R.id.ly_upgrade);
        upgradeLayout.setOnClickListener(this);

        instructionLayout = (LinearLayout) findViewById(R.id.ly_instruction);
        instructionLayout.setOnClickListener(this);


        shareLayout = (LinearLayout) findViewById(R.id.ly_share);
        shareLayout.setOnClickListener(this);


        settingLayout = (LinearLayout) findViewById(R.id.ly_setting);
        settingLayout.setOnClickListener(this);
        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.ly_privacy).setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version);
        Locale locale = getResources().getConfiguration().locale;
        versionText.setText(String.format(locale, "Version %s", AppInfo.getVersionName()));
        // Links the toolbar's navigation icon to the drawer; syncState sets the icon to match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Back first closes the open drawer and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes every registered click by view id. Most cases change a field and then call the
     * matching refresh method, which both redraws and saves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_feedback:
                SupportHelper.openFeedback(this);
                break;
            case R.id.ib_help:

                openTips();
                break;
            case R.id.filter_switch:

                toggleFilter();

                break;
            // The text shown while reminders are off turns them on and schedules both alarms with
            // the stored times.
            case R.id.tv_reminder_off:
                alarmOn = true;
                updateAlarm();
                break;
            case R.id.ly_upgrade:
                Intent intent = new Intent(this, RemoveAdsActivity.class);
                startActivityForResult(intent, 200);
                drawerLayout.closeDrawers();
                break;
            case R.id.switch_alarm:
                alarmOn = !alarmOn;
                updateAlarm();
                break;
            case R.id.tv_alarm_start:
                showTimePicker(0);
                break;
            case R.id.tv_alarm_end:
                showTimePicker(1);
                break;
            case R.id.ly_pause:
                togglePause();
                break;
            case R.id.ly_nav_pause:
                togglePause();
                drawerLayout.closeDrawers();
                break;
            case R.id.ly_turn:
            case R.id.switch_nav:
                toggleFilter();
                break;
            case R.id.switch_quick:
                notifyOn = !notifyOn;
                refreshNotificationState();
                break;
            // Tells the service to exit when bound, saves the filter as off, opens the home screen
            // and ends the process. finish only requests the close, so the following lines still
            // run.
            case R.id.ly_stop:
                if (serviceBound) {
                    try {
                        filterService.exit();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                finish();
                getPrefs().setFilterStatus(false);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                System.exit(0);
                Process.killProcess(Process.myPid());
                break;
            case R.id.ly_privacy:
                SupportHelper.openPrivacyPolicy(this);
                break;
            case R.id.ly_instruction:
                Intent tipsIntent = new Intent(this, TipsActivity.class);
                tipsIntent.putExtra("showFirstTag", false);
                tipsIntent.putExtra("swipeClose", false);
                startActivityForResult(tipsIntent, 201);
                drawerLayout.closeDrawers();
                break;
            case R.id.ly_share:
                // Builds a plain-text share message from string resources plus a store link built
                // from this package name, and lets the user pick the receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                // what to do with it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, getTitle()));
                drawerLayout.closeDrawers();
                break;
            case R.id.ly_setting:
                drawerLayout.closeDrawers();
                startActivityForResult(new Intent(this, SettingActivity.class), 202);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding and clearing the fields stops later callbacks from using a stale binder. The
        // receiver registered in initViews is removed here.
        unbindService(serviceConnection);
        filterService = null;
        serviceBound = false;
        unregisterReceiver(actionReceiver);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log(intent.getAction());
        // After a language change, command 11 sends the new language to the service. recreate
        // rebuilds the activity so getLayoutId can choose the right-to-left or default layout
        // again.
        if ("action_language_change".equals(intent.getAction())) {
            Intent serviceIntent = new Intent(this, FilterService.class);
            serviceIntent.putExtra("command", 11);
            serviceIntent.putExtra("language", getPrefs().getLanguageLocal());
            startService(serviceIntent);
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both bars share this listener. The switch updates the matching label and field, and only
     * user drags push the values to the service and turn the filter on.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        switch (seekBar.getId()) {
            case R.id.seekbar:
                tvColorTransPercent.setText(String.format(Locale.ENGLISH, "%d%%", progress));
                this.filterPercent = progress;
                break;
            case R.id.seekbar_dim:
                tvScreenDim.setText(String.format(Locale.ENGLISH, "%d%%", progress));
                this.dimPercent = progress;
                break;
        }

        if (fromUser) {
            if (serviceBound) {
                try {
                    filterService.setFilterColor(colorIndex, filterPercent, dimPercent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Dragging a bar while the filter is off turns it on, and the refresh starts it with
            // the values just set.
            if (!filterOn) {
                filterOn = true;
                refreshFilterStatus();
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both bar values are saved only when a drag ends, not on each progress change.
        getPrefs().setFilterPercent(colorTransSeekBar.getProgress());
        getPrefs().setDimPercent(screenDimSeekBar.getProgress());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 300 turns the filter on only if the overlay permission check passes, then
        // refreshes either way so the views, preferences and service match filterOn.
        if (requestCode == 300) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
                filterOn = true;
            }
            refreshFilterStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts and rebinds whenever no connection is active, for example after
        // onServiceDisconnected cleared serviceBound.
        if (!serviceBound) {
            startFilterService();
        }

    }
}
