package com.zendesk.sdk.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support desk's request screen: a plain activity.
 */
public class RequestActivity extends Activity {
    public static void startActivity(Context context, Object configuration) {
        context.startActivity(new Intent(context, RequestActivity.class));
    }
}
