/*
 * Checks both paths of the splash screen. When storage permission is granted, it opens the menu
 * after one second and closes. When the permission is refused, it shows a toast and closes without
 * reaching the menu.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenTest extends ProvaBase {

    @Test
    public void permessoConcessoApreIlMenuDopoUnSecondo() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // At 900 ms nothing has started, and 100 ms more opens the menu.
        attendi(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        attendi(100);
        assertEquals("MainMenu", classe(prossima(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permessoRifiutatoMostraIlToastEChiude() {
        String permesso = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permesso);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The refusal is delivered by hand, with the same code the splash screen requested with.
        splash.onRequestPermissionsResult(123, new String[] {permesso}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("permesso obbligatorio non concesso"));
        assertTrue(splash.isFinishing());
        attendi(1000);
        // The only intent started is the permission request itself, and even after a second no
        // menu follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prossima(splash).getAction());
        assertNull(prossima(splash));
    }
}
