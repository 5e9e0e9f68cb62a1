package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support desk's help centre screen: a plain activity.
 */
public class SupportActivity extends Activity {
    public static class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
