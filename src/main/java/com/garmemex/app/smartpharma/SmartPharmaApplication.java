/*
 * Starts the application. Joda-Time's Android support is initialized first, and Localytics
 * auto-integration is enabled only when AnalyticsUtil.isAppInProduction returns true.
 */
package com.garmemex.app.smartpharma;

import android.annotation.SuppressLint;
import android.app.Application;

import com.localytics.android.Localytics;

import net.danlew.android.joda.JodaTimeAndroid;

public class SmartPharmaApplication extends Application{
    @Override
    @SuppressLint("ApplySharedPref")
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);

        if (AnalyticsUtil.isAppInProduction(this)) {
            Localytics.autoIntegrate(this);
        }
    }
}
