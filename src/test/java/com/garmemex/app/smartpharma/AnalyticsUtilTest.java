/*
 * Checks, through Robolectric's captured log under the Localytics tag, that an event reaches the
 * log with its attributes and that, once the firebase.test.lab system setting is "true", further
 * events no longer reach it and the app stops counting as in production.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class AnalyticsUtilTest extends ProvaBase {

    /**
     * Counts the Localytics log lines whose message contains the text; other tests reuse it to
     * check that an event was logged exactly once.
     */
    static long eventi(String testo) {
        return ShadowLog.getLogsForTag("Localytics").stream().filter(l -> l.msg.contains(testo)).count();
    }

    @Test
    public void gliEventiArrivanoALocalyticsTranneSuTestLab() {
        Context context = RuntimeEnvironment.getApplication();
        // One autoIntegrate line is already logged when the test body starts.
        assertEquals(1, eventi("autoIntegrate"));
        AnalyticsUtil.getInstance().sendEvent(context, "Prova", Collections.singletonMap("Banner name", "gentle_a"));
        assertEquals(1, eventi("Prova {Banner name=gentle_a}"));
        Settings.System.putString(context.getContentResolver(), "firebase.test.lab", "true");
        AnalyticsUtil.getInstance().sendEvent(context, "Prova", null);
        // Still one line containing "Prova": the event sent after the setting was switched on
        // added none.
        assertEquals(1, eventi("Prova"));
        assertTrue(!AnalyticsUtil.isAppInProduction(context));
    }
}
