/*
 * Stand-in for the Localytics analytics SDK (com.localytics.android), which no package registry
 * serves. It holds only the members SmartPharma calls and sends nothing anywhere: each event is
 * written to the log under the tag "Localytics", with its attributes.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public final class Localytics {

    private static final String TAG = "Localytics";

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
        Log.i(TAG, "autoIntegrate " + application.getPackageName());
    }

    public static void tagEvent(String event) {
        Log.i(TAG, "tagEvent " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + activity.getClass().getSimpleName() + " " + intent);
    }
}
