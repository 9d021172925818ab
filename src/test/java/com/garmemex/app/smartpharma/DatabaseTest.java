/*
 * Tests the download screen scaricadatabase and the update check aggiornadatabase against the
 * replacement server set up by ProvaBase. Each case is steered through system properties, files in
 * CARTELLA or the sample database: a successful download, a failed one, a broken zip, a zip with
 * an entry leading outside the folder, and three update-check outcomes. Results are read back from
 * files, toasts, started intents, the wake lock and the static progress dialog.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Download of the database and the update check, against the replacement server. */
public class DatabaseTest extends ProvaBase {

    @Test
    public void ilPulsanteScaricaEScompattaIlDatabase() throws Exception {
        // progressDialog is static and outlives the test's activities, so it is cleared first and
        // no earlier test's dialog is reused.
        scaricadatabase.progressDialog = null;
        Intent apri = prossima(Robolectric.setupActivity(MainMenu.class));
        scaricadatabase schermata = Robolectric.buildActivity(scaricadatabase.class, apri).setup().get();
        schermata.findViewById(R.id.Buttonavviadownload).performClick();
        attendiChe(schermata::isFinishing);
        assertFalse(new File(CARTELLA, "temp.zip").exists());
        assertEquals(leggi("stampatioffset.txt").length(), new File("stubs/database/stampatioffset.txt").length());
        // A MainMenu that is only built, not started, serves to call DatabaseCheck on the unpacked
        // files.
        assertTrue(Robolectric.buildActivity(MainMenu.class).get().DatabaseCheck());
    }

    @Test
    public void unoScaricamentoNonRiuscitoRilasciaSchermoEDialogoERestaSullaSchermata() throws Exception {
        // Pointing the download at a zip the server doesn't have makes it fail.
        System.setProperty("smartpharma.database", server + "/SmartPharma/nessuno.zip");
        scaricadatabase schermata = Robolectric.setupActivity(scaricadatabase.class);
        schermata.findViewById(R.id.Buttonavviadownload).performClick();
        // The released wake lock marks the end of the failed download; 100 ms more of looper time
        // let the dialog be dismissed before it is checked.
        attendiChe(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        attendi(100);
        assertFalse(scaricadatabase.progressDialog.isShowing());
        assertFalse(schermata.isFinishing());

        File rovinato = new File(CARTELLA, "temp.zip");
        // Plain text under the zip's name: both UnZip methods must return false.
        // aggiornadatabase's UnZip is given the same dialog through its own static field.
        scrivi("temp.zip", "non e' uno zip");
        assertFalse(scaricadatabase.UnZip(rovinato.getPath()));
        aggiornadatabase.progressDialog = scaricadatabase.progressDialog;
        assertFalse(aggiornadatabase.UnZip(rovinato.getPath()));
    }

    @Test
    public void unZipSaltaLeVociCheEsconoDallaCartella() throws Exception {
        File zip = new File(CARTELLA, "temp.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../fuori.txt" would land in the parent of CARTELLA; only dentro.txt may be
            // extracted, and the zip itself must be deleted afterwards.
            for (String nome : new String[] {"../fuori.txt", "dentro.txt"}) {
                out.putNextEntry(new ZipEntry(nome));
                out.write(nome.getBytes());
            }
        }
        scaricadatabase.progressDialog = new ProgressDialog(Robolectric.setupActivity(scaricadatabase.class));
        scaricadatabase.UnZip(zip.getPath());
        assertEquals("dentro.txt", leggi("dentro.txt"));
        assertFalse(new File(CARTELLA.getParentFile(), "fuori.txt").exists());
        assertFalse(zip.exists());
    }

    @Test
    public void controlloAggiornamenti() throws Exception {
        copiaDatabase();
        Robolectric.setupActivity(aggiornadatabase.class);
        assertEquals("SmartPharma e' gia' aggiornato", ShadowToast.getTextOfLatestToast());

        // A local agg.txt with a different date makes the check report the app as out of date and
        // open its store page.
        scrivi("agg.txt", "1/10/2026");
        aggiornadatabase schermata = Robolectric.setupActivity(aggiornadatabase.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SmartPharma non e' aggiornato"));
        assertEquals("market://details?id=com.garmemex.app.smartpharma", prossima(schermata).getDataString());
        assertTrue(schermata.isFinishing());

        System.setProperty("smartpharma.aggiornamento", "http://127.0.0.1:1/agg.txt");
        Robolectric.setupActivity(aggiornadatabase.class);
        assertEquals("Si e' verificato un errore imprevisto", ShadowToast.getTextOfLatestToast());
    }
}
