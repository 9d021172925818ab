/*
 * Sends analytics events through Localytics from an eagerly created singleton, but only when the
 * device is not flagged as a test-lab run.
 */
package com.garmemex.app.smartpharma;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.localytics.android.Localytics;

import java.util.Map;

public class AnalyticsUtil {

    private static AnalyticsUtil ourInstance = new AnalyticsUtil();

    public static AnalyticsUtil getInstance() {
        return ourInstance;
    }

    /**
     * Null or empty attributes use the tagEvent overload without attributes; nothing at all is
     * sent when the test-lab flag is set.
     */
    public void sendEvent(@NonNull Context mContext, @NonNull String analyticsEvent, Map<String, String> attributes) {
        if (AnalyticsUtil.isAppInProduction(mContext)) {
            if (attributes != null && !attributes.isEmpty()) {
                Localytics.tagEvent(analyticsEvent, attributes);
            } else {
                Localytics.tagEvent(analyticsEvent);
            }
        }
    }

    public static boolean isAppInProduction(@NonNull Context context) {
        return !isAppInTestLab(context);
    }

    private static boolean isAppInTestLab(@NonNull Context context) {
        // Settings.System.getString returns null for an absent key, so only the exact string
        // "true" under firebase.test.lab counts as a test-lab device.
        return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

}
