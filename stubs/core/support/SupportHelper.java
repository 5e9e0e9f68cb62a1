package core.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zendesk.sdk.requests.RequestActivity;

/**
 * Stand-in for the maker's support helper: the support request screen and the policy page.
 */
public class SupportHelper {
    /** The policy page's address; the maker's own is not known here. */
    static final String POLICY_URL = "https://support.invalid/privacy";

    public static void openFeedback(Activity activity) {
        RequestActivity.startActivity(activity, null);
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_URL)));
    }
}
