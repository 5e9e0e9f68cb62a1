package com.talnoria.nightmode.filter.mvp.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.service.SystemPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {
    @Test
    public void linkOpensTheDeepLinkScreenWithItsLayout() {
        SystemPart system = new SystemPart();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nightfilter://open")).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = system.app.getPackageManager().queryIntentActivities(link, 0);
        // Exactly one match is required, so a second activity declaring the same scheme and host
        // would fail this test even if the deep link screen itself still worked.
        assertEquals(1, found.size());
        assertEquals(DeepLinkActivity.class.getName(), found.get(0).activityInfo.name);
        // The resolved intent is passed straight to system.start, so the activity receives the
        // same action, data and category that a real link would deliver.
        DeepLinkActivity activity = system.start(DeepLinkActivity.class, link).get();
        assertNotNull(activity.findViewById(R.id.card));
    }
}
