/*
 * Handles broadcast actions for the night filter: scheduled on and off alarms, notification
 * buttons, and direct filter-status changes. An alarm action updates the stored filter status and
 * starts FilterService with the current settings as extras. On KitKat and later it then sets an
 * exact alarm for the next day. Notification actions either send FilterService a toggle, ringer or
 * flash intent, or only change the stored status.
 */
package com.talnoria.nightmode.filter.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import common.base.util.helper.Logger2;

import com.talnoria.nightmode.filter.settings.Settings2;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.talnoria.nightmode.filter.service.FilterService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilterReceiver extends BroadcastReceiver {
    /**
     * Used only to timestamp the log line for each received action.
     */
    DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled from SettingsDelegate on the first broadcast this instance handles.
     */
    Settings2 settings;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleOnAlarm(Context context) {
        int[] timeArr = this.settings.getStartAlarmTime();
        int hour = timeArr[0];
        int min = timeArr[1];
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        //要在第二天的指定时间触发
        calendar.set(Calendar.DAY_OF_YEAR, (calendar.get(Calendar.DAY_OF_YEAR) + 1));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        Intent intent = new Intent(context, FilterReceiver.class);
        intent.setAction("action_alarm_on");
        // Request code 0 for "on" and 1 for "off" keeps the two alarms as separate PendingIntents.
        // FLAG_UPDATE_CURRENT reuses the existing one, so scheduling again replaces the earlier
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setExact needs API 19, which is why both callers check for KitKat.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleOffAlarm(Context context) {
        int[] timeArr = this.settings.getEndAlarmTime();
        int hour = timeArr[0];
        int min = timeArr[1];
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FilterReceiver.class);
        intent.setAction("action_alarm_off");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        //要在第二天的指定时间触发
        calendar.set(Calendar.DAY_OF_YEAR, (calendar.get(Calendar.DAY_OF_YEAR) + 1));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.log(action + "  " + this.timeFormat.format(new Date()));
        if (this.settings == null) {
            this.settings = SettingsDelegate.getInstance();
        }
        // Saves the on status first, then starts the service with a snapshot of color, filter,
        // dim, notification and language settings. It then re-arms the alarm so the daily cycle
        // continues; below KitKat no next alarm is set.
        if ("action_alarm_on".equals(action)) {
            Logger2.log("定时开启");
            this.settings.setFilterStatus(true);
            Intent turnOnIntent = FilterService.createTurnOnFilterIntent(context);
            turnOnIntent.putExtra("colorIndex", this.settings.getColorIndex());
            turnOnIntent.putExtra("filterPercent", this.settings.getFilterPercent());
            turnOnIntent.putExtra("dimPercent", this.settings.getDimPercent());
            turnOnIntent.putExtra("notify", this.settings.isShowNotification());
            turnOnIntent.putExtra("language", this.settings.getLanguageLocal());
            context.startService(turnOnIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                scheduleOnAlarm(context);
            }
        } else if ("action_alarm_off".equals(action)) {
            Logger2.log("定时关闭");
            // Mirrors the "on" branch with the off intent and the same extras, then re-arms the
            // "off" alarm with request code 1.
            this.settings.setFilterStatus(false);
            Intent turnOffIntent = FilterService.createTurnOffFilterIntent(context);
            turnOffIntent.putExtra("colorIndex", this.settings.getColorIndex());
            turnOffIntent.putExtra("filterPercent", this.settings.getFilterPercent());
            turnOffIntent.putExtra("dimPercent", this.settings.getDimPercent());
            turnOffIntent.putExtra("notify", this.settings.isShowNotification());
            turnOffIntent.putExtra("language", this.settings.getLanguageLocal());
            context.startService(turnOffIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                scheduleOffAlarm(context);
            }
        } else if ("action_notification_filter_clicked".equals(action)) {
            Logger2.log("点击通知栏切换filter");
            // Only starts the service with the toggle intent; the stored filter status is not
            // changed here.
            context.startService(FilterService.createToggleFilterIntent(context));
        } else if ("action_notification_sound_clicked".equals(action)) {
            Logger2.log("点击通知栏切换情景模式");
            context.startService(FilterService.createCycleRingerIntent(context));
        } else if ("action_notification_flash_clicked".equals(action)) {
            Logger2.log("点击通知栏闪光灯开关");
            context.startService(FilterService.createFlashToggleIntent(context));
        } else if ("action_notification_turn_on_filter".equals(action)) {
            // Updates only the stored status; no service intent is sent for either of these two
            // notification actions.
            if (!this.settings.isFilterStatus()) {
                this.settings.setFilterStatus(true);
            }
        } else if ("action_notification_turn_off_filter".equals(action)) {
            if (this.settings.isFilterStatus()) {
                this.settings.setFilterStatus(false);
            }
        } else if ("action_check_ad_config".equals(action)) {
        }
    }
}
