package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;

/**
 * Stand-in for the keep-alive library's work service: tells the subclass when it is killed, that is
 * when its task is removed or it is destroyed.
 */
public abstract class AbsWorkService extends Service {
    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }
}
