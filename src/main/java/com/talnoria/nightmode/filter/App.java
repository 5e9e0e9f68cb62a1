/*
 * Sets up the application process once at start. It starts crash reporting and the utility
 * library, turns logging off under a global tag, and sets up the keep-alive environment for
 * FilterService. It then starts the analytics SDK and reads a bundled asset file.
 */
package com.talnoria.nightmode.filter;

import android.support.multidex.MultiDexApplication;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import com.talnoria.nightmode.filter.service.FilterService;
import com.crashlytics.android.Crashlytics;
import com.umeng.commonsdk.UMConfigure;
import com.xdandroid.hellodaemon.DaemonEnv;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Utils.init(this);
        LogUtils.Config builder = LogUtils.getConfig();
        builder.setLogSwitch(false);
        builder.setGlobalTag("blueLight");
        DaemonEnv.initialize(this, FilterService.class, 60000);

        UMConfigure.init(this,
                1, null);

        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("ads_local_init.json");
            // the content read here is not used
            readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the read failed; if the open failed,
            // it is still null and is skipped.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    static String readStream(InputStream stream) {
        // The \\A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty stream gives "".
        Scanner s = new Scanner(stream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
