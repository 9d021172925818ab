/*
 * Walks the app's screens under Robolectric, following the activities each one starts, and prints
 * them. Each step builds the activity from the current intent, lets the main looper run for two
 * seconds, and prints the visible texts and the latest toast. It then takes the next intent that
 * screen started inside the app's own package, printing and skipping any meant for other packages.
 * The walk ends after ten screens, or when a screen starts nothing in the app.
 */
package com.garmemex.app.smartpharma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command, not a test: the host's part under Robolectric. It mounts the SD
 * card (folder target/sdcard, or -Davvio.scheda), grants the storage permission as a phone's user
 * would, starts the manifest's launcher activity, then each activity that the app asks for, and
 * prints each screen's activity and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

    @Test
    public void avvia() throws Exception {
        // A relative avvio.scheda value resolves against the working directory.
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("avvio.scheda", "target/sdcard")).getAbsoluteFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The ten-screen cap ends the walk even when screens keep opening one another, for example
        // two that start each other in turn.
        for (int schermate = 0; intent != null && schermate < 10; schermate++) {
            // asSubclass fails with ClassCastException for a class that is not an Activity, which
            // ends the run.
            Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(classe, intent).setup().get();
            // Two seconds of main-looper time let posted work and delayed starts happen before the
            // screen is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== " + classe.getSimpleName());
            stampa(activity.getWindow().getDecorView());
            if (ShadowToast.getLatestToast() != null) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            // Resetting keeps one screen's toast from being printed again under the next screen.
            ShadowToast.reset();
            intent = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, or with another package's component (market links, the
            // scanner), can't be built here, so they are printed and the next queued intent is
            // taken.
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("(al sistema) " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /**
     * Prints, depth first, the non-empty text of each visible TextView, buttons included since
     * they extend it; an invisible view hides its whole subtree because the recursion stops there.
     */
    static void stampa(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) stampa(((ViewGroup) v).getChildAt(i));
        }
    }
}
