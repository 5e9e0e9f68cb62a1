/*
 * Runs a full-screen color overlay that tints and dims the screen, with an ongoing notification
 * holding filter, flashlight, ringer and settings buttons. Requests arrive two ways: bound clients
 * call the binder, and started intents carry an integer "command" that onStartCommand dispatches.
 * Turning the overlay on or off is posted to MessageHandler, which attaches or detaches the view,
 * keeps the filtering flag, broadcasts state changes and refreshes the notification. A pause turns
 * the filter off for a 60 second CountDownTimer that broadcasts each second and turns the filter
 * back on at the end. onCreate has to run first, since it creates the handler, view, layout params
 * and notification that the other paths use.
 */
package com.talnoria.nightmode.filter.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RemoteViews;

import common.base.util.helper.AdHelper;
import common.base.util.helper.PermissionHelper;
import common.base.util.helper.StringUtils;
import common.base.util.helper.Logger2;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.receiver.FilterReceiver;
import com.talnoria.nightmode.filter.widget.FilterColorView;
import com.xdandroid.hellodaemon.AbsWorkService;

import java.util.Locale;

public class FilterService extends AbsWorkService {

    /**
     * Last settings applied, from setFilterColor or applyIntentExtras; both also push them into
     * filterView.
     */
    private int colorIndex, filterPercent, dimPercent;
    /**
     * True while the ongoing notification is meant to be shown; showNotification and
     * hideNotification flip it and broadcast only on change, and most button refreshes are skipped
     * while it is false.
     */
    private boolean notifying;
    /**
     * True while the overlay counts as attached; only the add and remove cases of MessageHandler
     * change it, and onServiceKilled reads it to decide on a restart.
     */
    private boolean filtering;
    /**
     * Set by the binder's exit so that onServiceKilled does not start the filter again.
     */
    private boolean serviceStopped;
    /**
     * Changed only after a torch change runs without throwing; a failure leaves it as it was.
     */
    private boolean flashOn;
    /**
     * 1 normal, 2 vibrate, 3 silent, as derived in refreshNotificationViews; it stays 0 until
     * first derived.
     */
    private int ringerMode;
    private String language;
    private Handler handler;
    WindowManager windowManager;
    /**
     * Created once in onCreate and reused; a non-null getParent() is how the code tells that the
     * overlay is attached.
     */
    FilterColorView filterView;
    private EventReceiver eventReceiver = new EventReceiver();
    private Camera camera;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notificationViews;
    /**
     * Built once in onCreate; its window type is also reused for the flashlight permission dialog.
     */
    LayoutParams filterLayoutParams;
    /**
     * Seconds left in the pause countdown, 0 when none runs; written by the timer callbacks and
     * read by getPauseTimeLeft.
     */
    private int remainingSeconds;

    /**
     * Binder for FilterServiceManager.
     */
    private FilterServiceManager.FilterServiceManagerStub binder = new FilterServiceManager.FilterServiceManagerStub() {

        @Override
        public void stopFilter() throws RemoteException {
            Logger2.log("binder turnOffFilter");
            Log.i("f", "AIDL turnOffFilter: ");
            turnOffFilter();
        }

        @Override
        public void exit() throws RemoteException {
            // stopFilter only posts MSG_REMOVE_FILTER; serviceStopped is set before the process is
            // killed so that onServiceKilled will not restart the filter.
            if (filtering) stopFilter();
            serviceStopped = true;
            stopSelf();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Override
        public void showNotification() throws RemoteException {
            Logger2.log("binder showNotification");
            FilterService.this.showNotification();
        }

        @Override
        public void pauseFilter(int minutes) throws RemoteException {
            // The argument is ignored; MSG_PENDING always runs a fixed 60 second
            // countdown.
            handler.sendEmptyMessage(MSG_PENDING);
        }

        @Override
        public void hideNotification() throws RemoteException {
            Logger2.log("binder hideNotification");
            FilterService.this.hideNotification();
        }

        @Override
        public int getPauseTimeLeft() throws RemoteException {
            return remainingSeconds;
        }

        @Override
        public void resumeFilter() throws RemoteException {
            // Calling onFinish directly ends the pause at once: it zeroes remainingSeconds, posts
            // MSG_ADD_FILTER and broadcasts a final tick. cancel then stops further callbacks, and
            // nulling the field makes a second resume do nothing.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        @Override
        public void startFilter() throws RemoteException {
            Logger2.log("binder turnOnFilter");
            Log.i("f", "AIDL turnOnFilter: ");
            turnOnFilter();
        }

        @Override
        public void setFilterColor(int colorIndex, int filterPercent, int dimPercent) throws RemoteException {
            Logger2.log("binder updateFilterColor");
            // The settings are kept in fields as well as in the view, so later commands such as
            // applyIntentExtras and the view start from the same values.
            FilterService.this.colorIndex = colorIndex;
            FilterService.this.filterPercent = filterPercent;
            FilterService.this.dimPercent = dimPercent;
            filterView.setFilterColorIndex(colorIndex);
            filterView.setFilterPercent(filterPercent);
            filterView.setDimPercent(dimPercent);
            if (windowManager != null && filterView.getParent() == null) {
                handler.sendEmptyMessage(MSG_COLOR_CHANGED);
            }
        }

        @Override
        public boolean isNotifying() throws RemoteException {
            Logger2.log("binder isNotifing");
            return notifying;
        }

        @Override
        public boolean isRunning() throws RemoteException {
            Logger2.log("binder isFilting");
            return filtering;
        }

    };

    // not handled by MessageHandler
    private static final int MSG_COLOR_CHANGED = 9;
    /**
     * Message codes for MessageHandler; only add, remove and pending have cases in its switch.
     */
    private static final int MSG_ADD_FILTER = 11;
    private static final int MSG_REMOVE_FILTER = 12;
    private static final int MSG_PENDING = 13;
    /**
     * The pause timer; null before any pause is started and after resumeFilter.
     */
    private CountDownTimer countDownTimer;

    /**
     * Created in onCreate with the no-argument constructor, so it uses that thread's looper and
     * every addView and removeView it makes runs there, whichever thread posted the message.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REMOVE_FILTER:
                    // Removal is skipped when the view is not attached, so a repeated remove only
                    // re-checks the flags and refreshes the notification.
                    if (filterView.getParent() != null) {
                        try {
                            windowManager.removeView(filterView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The flag flips and the off broadcast goes out only on a real change, e.g.
                    // two remove messages in a row send one broadcast.
                    if (filtering) {
                        filtering = false;
                        sendAction("action_notification_turn_off_filter");
                    }
                    if (notifying) {
                        updateFilterButton();
                        updateNotification();
                    }
                    break;
                // An addView failure, such as a missing overlay permission, is logged and leaves
                // filtering off, with no broadcast.
                case MSG_ADD_FILTER: {
                    Log.i("f", "AIDL MSG_ADD_FILTER: ");
                    // Attaching only when detached keeps a second add from handing the same view
                    // to the window manager twice.
                    if (filterView.getParent() == null) {
                        try {
                            Log.i("f", "AIDL MSG_ADD_FILTER: add view");
                            windowManager.addView(filterView, filterLayoutParams);
                        } catch (Exception e) {
                            Log.i("f", "AIDL MSG_ADD_FILTER: ", e);
                            e.printStackTrace();
                            break;
                        }
                    }
                    if (!filtering) {
                        filtering = true;
                        sendAction("action_notification_turn_on_filter");
                    }
                    if (notifying) {
                        updateFilterButton();
                        updateNotification();
                    }
                }
                break;
                // A second MSG_PENDING cancels the first timer and starts another.
                case MSG_PENDING:
                    // start timer
                    turnOffFilter();
                    if (countDownTimer != null) countDownTimer.cancel();
                    // 60 seconds with 1 second ticks; a tick with 59400 ms left stores 59 in
                    // remainingSeconds by integer division.
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Logger2.log("onTick");
                            remainingSeconds = (int) (millisUntilFinished / 1000);
                            sendAction("action_filter_time_tick");
                        }

                        @Override
                        public void onFinish() {
                            Logger2.log("onFinish");
                            remainingSeconds = 0;
                            // Posting MSG_ADD_FILTER puts the overlay back, and the tick broadcast
                            // after remainingSeconds is zeroed lets listeners read 0 from
                            // getPauseTimeLeft.
                            turnOnFilter();
                            sendAction("action_filter_time_tick");
                        }
                    };
                    countDownTimer.start();
                    break;

            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; keeps the ringer button in step with
     * ringer changes made outside the notification.
     */
    public class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.log(action);
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                if (notifying) {
                    refreshNotificationViews();
                    updateNotification();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // An explicit intent to FilterReceiver with its own action asks it to check the ad
                // configuration on unlock or on a connectivity change.
                Intent checkAction = new Intent(context, FilterReceiver.class);
                checkAction.setAction("action_check_ad_config");
                sendBroadcast(checkAction);
            }
        }
    }

    /**
     * An implicit broadcast carrying only the action, so any receiver registered for that action
     * gets it.
     */
    private void sendAction(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Opens the camera if none is held, turns the torch off, then releases it and clears the field
     * so the next turnOnFlash opens a fresh instance; any failure is printed and leaves flashOn as
     * it was.
     */
    private void turnOffFlash() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Parameters params = camera.getParameters();
            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            camera.release();
            camera = null;
            flashOn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each factory sets only the integer command that onStartCommand switches on: 0 on, 1 off, 4
     * show, 5 hide, 6 toggle, 7 ringer, 8 flash.
     */
    public static Intent createFlashToggleIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 8);
        return i;
    }

    public static Intent createHideNotificationIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 5);
        return i;
    }

    public static Intent createToggleFilterIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 6);
        return i;
    }

    public static Intent createCycleRingerIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 7);
        return i;
    }

    public static Intent createShowNotificationIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 4);
        return i;
    }

    public static Intent createTurnOffFilterIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 1);
        return i;
    }

    public static Intent createTurnOnFilterIntent(Context context) {
        Intent i = new Intent(context, FilterService.class);
        i.putExtra("command", 0);
        return i;
    }

    /**
     * Missing extras fall back to 0 or false, so an intent carrying only colorIndex also zeroes
     * both percents and clears notifying; notifying changes here with no broadcast and no change
     * to the foreground state.
     */
    private void applyIntentExtras(Intent i) {
        colorIndex = i.getIntExtra("colorIndex", 0);
        filterPercent = i.getIntExtra("filterPercent", 0);
        dimPercent = i.getIntExtra("dimPercent", 0);
        notifying = i.getBooleanExtra("notify", false);
        language = i.getStringExtra("language");
        applyLanguage(language);
        filterView.setFilterColorIndex(colorIndex);
        filterView.setFilterPercent(filterPercent);
        filterView.setDimPercent(dimPercent);
    }

    /**
     * A preview needs a target, so a throwaway SurfaceTexture is set before startPreview, and
     * torch mode is applied after the preview starts. The camera stays open while the torch is on
     * and is released by turnOffFlash.
     */
    private void turnOnFlash() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Parameters params = camera.getParameters();
            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.startPreview();
            camera.setParameters(params);
            flashOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopForeground(true) removes the notification whatever the flag says; the broadcast is sent
     * only when the flag actually changes.
     */
    private void hideNotification() {
        stopForeground(true);
        if (notifying) {
            notifying = false;
            sendAction("action_hide_notification");
        }
    }

    /**
     * Posts the notification first, so a call while already notifying just reposts it with no
     * second broadcast.
     */
    private void showNotification() {
        updateNotification();
        if (!notifying) {
            notifying = true;
            sendAction("action_show_notification");
        }
    }

    private void toggleFilter() {
        if (filtering) {
            handler.sendEmptyMessage(MSG_REMOVE_FILTER);
        } else {
            handler.sendEmptyMessage(MSG_ADD_FILTER);
        }
    }

    /**
     * Changes only notificationViews; callers follow with updateNotification to post the change.
     * Returns early while the views do not exist.
     */
    private void updateFilterButton() {
        if (notificationViews == null) return;
        notificationViews.setViewVisibility(R.id.iv_filter_on, filtering ? View.VISIBLE : View.GONE);
        notificationViews.setViewVisibility(R.id.iv_filter_off, filtering ? View.GONE : View.VISIBLE);
        notificationViews.setTextViewText(R.id.tv_filter, getResources().getString(R.string.app_name));
        notificationViews.setTextColor(R.id.tv_filter, filtering ? getResources().getColor(R.color.notif_on) : getResources().getColor(R.color.notif_off));
        Intent filterIntent = new Intent(this, FilterReceiver.class);
        filterIntent.setAction("action_notification_filter_clicked");
        // Request codes 200 to 203 together with distinct actions give each notification button
        // its own PendingIntent; FLAG_UPDATE_CURRENT reuses a matching one and updates its extras.
        PendingIntent filterPendingIntent = PendingIntent.getBroadcast(this, 200, filterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.ly_filter, filterPendingIntent);
    }

    private void updateFlashButton() {
        if (notificationViews == null) return;
        // Devices without a camera flash get no flashlight button at all.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            notificationViews.setViewVisibility(R.id.ly_flash_light, View.GONE);
        } else {
            notificationViews.setTextViewText(R.id.tv_flash_light, getResources().getString(R.string.flashlight));
            notificationViews.setViewVisibility(R.id.ly_flash_light, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.iv_flash_light_on, flashOn ? View.VISIBLE : View.GONE);
            notificationViews.setViewVisibility(R.id.iv_flash_light_off, !flashOn ? View.VISIBLE : View.GONE);
            notificationViews.setTextColor(R.id.tv_flash_light, flashOn ? getResources().getColor(R.color.notif_on) : getResources().getColor(R.color.notif_off));
            Intent flashIntent = new Intent(this, FilterReceiver.class);
            flashIntent.setAction("action_notification_flash_clicked");
            PendingIntent flashPendingIntent = PendingIntent.getBroadcast(this, 201, flashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.ly_flash_light, flashPendingIntent);
        }

    }

    private void updateSettingsButton() {
        if (notificationViews == null) return;
        Intent settingsIntent = new Intent(this, MainActivity.class);
        settingsIntent.setAction("action_notification_setting_clicked");
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 203, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.ly_setting, settingsPendingIntent);
    }

    private void refreshNotificationViews() {
        if (notificationViews == null) return;
        // ringerMode is derived from ring volume and the vibrate setting, not from the ringer
        // mode: volume 3 gives 1, volume 0 with vibrate on gives 2, volume 0 otherwise gives 3.
        if (audioManager == null) audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int vibeSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        boolean normal = currentVolume != 0;
        if(normal) ringerMode = 1;
        boolean vibrate = currentVolume == 0 && vibeSetting == AudioManager.VIBRATE_SETTING_ON;
        if(vibrate) ringerMode = 2;
        boolean silent = !normal && !vibrate;
        if(silent) ringerMode = 3;
        notificationViews.setViewVisibility(R.id.iv_normal, ringerMode == 1 ? View.VISIBLE : View.GONE);
        notificationViews.setViewVisibility(R.id.iv_vibration, ringerMode == 2 ? View.VISIBLE : View.GONE);
        notificationViews.setViewVisibility(R.id.iv_silent, ringerMode == 3 ? View.VISIBLE : View.GONE);
        notificationViews.setTextColor(R.id.tv_ring, ringerMode == 3 ? getResources().getColor(R.color.notif_off) : getResources().getColor(R.color.notif_on));
        notificationViews.setTextViewText(R.id.tv_ring,
                ringerMode == 1 ? getResources().getString(R.string.notification_sound)
                        : (ringerMode == 2 ? getResources().getString(R.string.notification_vibrate)
                        : getResources().getString(R.string.notification_mute)));
        Intent ringIntent = new Intent(this, FilterReceiver.class);
        ringIntent.setAction("action_notification_sound_clicked");
        PendingIntent ringPendingIntent = PendingIntent.getBroadcast(this, 202, ringIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.ly_sound, ringPendingIntent);
    }

    /**
     * All four write into the shared notificationViews; each returns early while it is null.
     */
    private void updateNotificationButtons() {
        updateFilterButton();
        refreshNotificationViews();
        updateFlashButton();
        updateSettingsButton();
    }

    /**
     * Applies the ringerMode already advanced by command 7; a value outside 1 to 3 matches no case
     * and changes nothing. The vibrate settings for ringer and notification are set to match each
     * mode.
     */
    private void cycleRingerMode() {
        if (audioManager == null) audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (ringerMode) {
            case 1: //normal
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                break;
            case 2: //vibrate
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                break;
            case 3: //silent
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                break;
        }

    }

    /**
     * Shown from a service, so the dialog window takes the overlay type from filterLayoutParams;
     * once the camera permission is granted the callback toggles the torch and refreshes the
     * notification.
     */
    private void showFlashPermissionDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_flashlight_permission, null);
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermission(FilterService.this, 200
                        , new String[]{Manifest.permission.CAMERA}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                if (flashOn) turnOffFlash();
                                else turnOnFlash();
                                if (notifying) {
                                    updateFlashButton();
                                    updateNotification();
                                }
                            }
                        });
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.getWindow().setType(filterLayoutParams.type);
        dialog.show();

    }

    /**
     * Builds the notification only when none is cached, as after a language change; otherwise it
     * reposts the cached one. startForeground and notify use the same id, 1918, so both refer to
     * one notification.
     */
    private void updateNotification() {
        if (notification == null) {
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this);
            compatBuilder.setContentIntent(PendingIntent.getActivity(this, 10, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            compatBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification_locked);
            updateNotificationButtons();
            compatBuilder.setOngoing(true);
            compatBuilder.setPriority(Notification.PRIORITY_MAX);
            compatBuilder.setAutoCancel(false);
            compatBuilder.setContent(notificationViews);
            notification = compatBuilder.build();
        }
        startForeground(1918, notification);
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.notify(1918, notification);
    }

    /**
     * Reached only on API 23 and later, from command 8, where the camera permission is granted at
     * run time and must be checked.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void toggleFlashWithPermission() {
        PackageManager pm = getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, getPackageName());
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            showFlashPermissionDialog();
        } else {
            boolean switchOn = !flashOn;
            if (switchOn) turnOnFlash();
            else turnOffFlash();
        }
    }

    /**
     * Overlay changes are only posted, never done here, so they run on the handler's thread and
     * the caller returns before the overlay changes.
     */
    private void turnOffFilter() {
        handler.sendEmptyMessage(MSG_REMOVE_FILTER);
    }

    private void turnOnFilter() {
        handler.sendEmptyMessage(MSG_ADD_FILTER);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.AppTheme);
        handler = new MessageHandler();
        filterView = new FilterColorView(this);
        // Full-screen, not focusable and not touchable, so the overlay draws over other apps while
        // touches and key input pass through to them.
        filterLayoutParams = new WindowManager.LayoutParams();

        filterLayoutParams.height = LayoutParams.MATCH_PARENT;
        filterLayoutParams.width = LayoutParams.MATCH_PARENT;
        filterLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCHABLE;
        filterLayoutParams.format = PixelFormat.TRANSLUCENT;
        filterLayoutParams.windowAnimations = android.R.style.Animation_Activity;
        // TYPE_APPLICATION_OVERLAY exists only from API 26, TYPE_PHONE before it; both need the
        // overlay permission, or addView fails in MSG_ADD_FILTER.
        filterLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        filterLayoutParams.gravity = Gravity.BOTTOM;
        filterLayoutParams.x = 0;
        filterLayoutParams.y = 0;
        filterLayoutParams.verticalWeight = 1.0f;
        filterLayoutParams.horizontalWeight = 1.0f;
        filterLayoutParams.verticalMargin = 0.0f;
        filterLayoutParams.horizontalMargin = 0.0f;

        filterView.setFocusable(false);
        filterView.setClickable(false);
        filterView.setKeepScreenOn(false);
        filterView.setLongClickable(false);
        filterView.setFocusableInTouchMode(false);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        eventFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        eventFilter.addAction(Intent.ACTION_USER_PRESENT);
        eventFilter.addAction("action_language_change");
        registerReceiver(eventReceiver, eventFilter);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is built ahead of time, so updateNotification reuses it until a
        // language change clears it.
        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this);
        compatBuilder.setContentIntent(PendingIntent.getActivity(this, 10, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        compatBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationViews = new RemoteViews(getPackageName(), R.layout.notification_locked);
        updateNotificationButtons();
        compatBuilder.setOngoing(true);
        compatBuilder.setPriority(Notification.PRIORITY_MAX);
        compatBuilder.setAutoCancel(false);
        compatBuilder.setContent(notificationViews);
        notification = compatBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(eventReceiver);
        // Dropping queued messages stops a pending add from attaching the overlay again after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        // The countdown, the overlay and the torch go with the service.
        if (countDownTimer != null) countDownTimer.cancel();
        if (filterView.getParent() != null) windowManager.removeView(filterView);
        if (flashOn) turnOffFlash();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed delivers a null intent; the service then
        // just keeps running with its fields at their defaults.
        if (intent == null) {
            return START_STICKY;
        }
        // An intent without a command reads -1 and matches no case, so nothing happens.
        switch (intent.getIntExtra("command", -1)) {
            case 0:
                Logger2.log("onStartCommand turn on");
                // Turn on and turn off keep the current settings when the intent carries no
                // colorIndex.
                if (intent.hasExtra("colorIndex")) {
                    Logger2.log("hasExtra colorIndex");
                    applyIntentExtras(intent);
                }
                turnOnFilter();
                break;
            case 1:
                Logger2.log("onStartCommand turn off");
                if (intent.hasExtra("colorIndex")) applyIntentExtras(intent);
                turnOffFilter();
                break;
            case 10:
                // apply filter settings
                applyIntentExtras(intent);
                // Reposts the notification so it reflects the new settings; the overlay's on or
                // off state is left unchanged.
                if (notifying) updateNotification();
                break;
            case 11:
                // language changed: rebuild the notification
                language = intent.getStringExtra("language");
                applyLanguage(language);
                // Clearing the cached notification makes updateNotification inflate new
                // RemoteViews, so the button labels are read under the locale just applied.
                if (notification != null) {
                    notification = null;
                }
                if (notifying) {
                    updateNotification();
                }
                break;
            case 4:
                Logger2.log("onStartCommand showNotification");
                showNotification();
                break;
            case 5:
                Logger2.log("onStartCommand hideNotification");
                hideNotification();
                break;
            case 6:
                AdHelper.onNotificationClicked(this);
                toggleFilter();
                break;
            case 8:
                // Before API 23 the camera permission is granted at install time, so the torch is
                // toggled directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) toggleFlashWithPermission();
                else {
                    if (flashOn) turnOffFlash();
                    else turnOnFlash();
                }
                if (notifying) {
                    updateFlashButton();
                    updateNotification();
                }
                break;
            case 7:
                // Advances 1 to 2 to 3 and wraps 3 back to 1, so repeated presses cycle normal,
                // vibrate, silent; from the starting 0 the first press gives 1.
                ringerMode = ringerMode + 1;
                if (ringerMode > 3) ringerMode = 1;
                try {
                    cycleRingerMode();
                } catch (SecurityException e) {
                    // Entering or leaving silent mode on Android 7+ needs Do Not Disturb access.
                    e.printStackTrace();
                }
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        Logger2.log("onServiceKilled");
        // Restarts the filter only when it was on and the stop did not come from exit.
        if (filtering && !serviceStopped) startService(createTurnOnFilterIntent(this));
    }

    /**
     * Takes "lang" or "lang,COUNTRY": "zh,CN" splits into zh and CN, and "en" gives a locale with
     * an empty country. The limit of -1 keeps a trailing empty part, so "pt," still yields two
     * entries. An empty language leaves the locale as it is.
     */
    private void applyLanguage(String language) {
        if (StringUtils.isEmpty(language)) return;
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (!StringUtils.isEmpty(language)) {
            Locale locale;
            if (language.contains(",")) {
                String[] tmp = language.split(",", -1);
                locale = new Locale(tmp[0], tmp[1]);
            } else {
                locale = new Locale(language, "");
            }
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }
    }

}
