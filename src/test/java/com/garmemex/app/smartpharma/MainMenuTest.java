/*
 * Tests MainMenu at start: its buttons and menu items, the database check that sends the user to
 * the download screen, an unmounted card, the transition phases taken from the server and from
 * saved preferences, and the serial sent for statistics. Server answers are set through
 * IMPOSTAZIONI and phases through the default SharedPreferences. Results are read from the next
 * started intent, the banner title, the Localytics log, the files in CARTELLA and REGISTRO.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

public class MainMenuTest extends ProvaBase {

    /**
     * Yesterday in Unix seconds, the unit the phase epochs are stored in.
     */
    static final long IERI = System.currentTimeMillis() / 1000 - 86400;
    /** Noon (UTC) of the day ten days from today: the app counts days between UTC dates. */
    static final long TRA_DIECI_GIORNI = (System.currentTimeMillis() / 86400000 + 10) * 86400 + 43200;

    /**
     * The application's default preferences, where MainMenu's phase and banner keys live.
     */
    static SharedPreferences preferenze() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pulsantiEMenuApronoLeLoroSchermate() throws Exception {
        copiaDatabase();
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        // Clicking pulsanti[i] must start the activity named schermate[i], compared by short class
        // name with the dots removed.
        int[] pulsanti = {R.id.buttonfarmaci, R.id.buttonatc, R.id.buttoncamera, R.id.notecuf, R.id.preferiti, R.id.cronologia};
        String[] schermate = {"main", "atc", "Barcode", "note", "preferiti", "cronologia"};
        for (int i = 0; i < pulsanti.length; i++) {
            menu.findViewById(pulsanti[i]).performClick();
            assertEquals(schermate[i], classe(prossima(menu)));
        }
        // The options-menu items are clicked through the shadow, with no menu shown.
        shadowOf(menu).clickMenuItem(R.id.aggiorna);
        assertEquals("aggiornadatabase", classe(prossima(menu)));
        shadowOf(menu).clickMenuItem(R.id.info);
        assertEquals("informazioni", classe(prossima(menu)));
    }

    @Test
    public void databaseVecchioOMancante_restanoSoloIFileUtenteEsiApreIlDownload() throws Exception {
        // Two cases must send the user to the download: an agg.txt with an old date, and a missing
        // nomi.txt.
        for (String agg : new String[] {"1/11/2018", null}) {
            copiaDatabase();
            if (agg == null) new File(CARTELLA, "nomi.txt").delete();
            else scrivi("agg.txt", agg);
            // These five user files must survive; the final check shows that every other file in
            // CARTELLA, the database's, is deleted.
            for (String utente : new String[] {"system32.dll", "Seriale.txt", "Preferiti.txt", "NotePersonali.txt", "Cronologia.txt"}) {
                scrivi(utente, "x");
            }
            MainMenu menu = Robolectric.setupActivity(MainMenu.class);
            assertEquals("scaricadatabase", classe(prossima(menu)));
            assertTrue(menu.isFinishing());
            assertEquals(new TreeSet<>(Arrays.asList("Cronologia.txt", "NotePersonali.txt", "Preferiti.txt", "Seriale.txt", "system32.dll")),
                    new TreeSet<>(Arrays.asList(CARTELLA.list())));
        }
    }

    @Test
    public void databaseCompleto_ilMenuResta() throws Exception {
        copiaDatabase();
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        // With the complete sample database no activity is started.
        assertNull(prossima(menu));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void schedaNonMontata_toastEChiusura() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Impossibile leggere la scheda di memoria"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void laRispostaDelServerVieneSalvataEILProssimoAvvioMostraLaFase() throws Exception {
        copiaDatabase();
        // Phase 2 values saved earlier; the server's answer has no step2 keys, and they must be
        // removed.
        preferenze().edit().putLong(MainMenu.PHASE_2_EPOCH, 5).putString(MainMenu.PHASE_2_WINNER, "skippable_a").commit();
        // The replacement server answers with these step keys: phase 1 from yesterday with notice
        // gentle_a, and phase 3 ten days ahead.
        IMPOSTAZIONI.setProperty("step1_date", String.valueOf(IERI));
        IMPOSTAZIONI.setProperty("step1_notice", "gentle_a");
        IMPOSTAZIONI.setProperty("step3_date", String.valueOf(TRA_DIECI_GIORNI));
        Robolectric.setupActivity(MainMenu.class);
        // The answer is saved asynchronously, so the test waits until PHASE_1_EPOCH appears.
        attendiChe(() -> preferenze().contains(MainMenu.PHASE_1_EPOCH));
        assertEquals(IERI, preferenze().getLong(MainMenu.PHASE_1_EPOCH, 0));
        assertEquals("gentle_a", preferenze().getString(MainMenu.PHASE_1_WINNER, null));
        assertEquals(TRA_DIECI_GIORNI, preferenze().getLong(MainMenu.PHASE_3_EPOCH, 0));
        assertFalse(preferenze().contains(MainMenu.PHASE_2_EPOCH));
        assertFalse(preferenze().contains(MainMenu.PHASE_2_WINNER));

        // With the step keys gone, the second start is checked against the preferences saved by
        // the first.
        IMPOSTAZIONI.keySet().removeIf(chiave -> chiave.toString().startsWith("step"));
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.switch_to_mediately).getVisibility());
        assertEquals("SmartPharma chiude", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        assertEquals(1, AnalyticsUtilTest.eventi("App launch {Banner name=gentle_a}"));
        // EOL_DAYS holds the days left until PHASE_3_EPOCH, 10 here.
        assertEquals(10, preferenze().getInt(MainMenu.EOL_DAYS, 0));
        menu.findViewById(R.id.switch_to_mediately).performClick();
        assertTrue(prossima(menu).getDataString().endsWith("utm_campaign%3Dgentle_a"));
    }

    @Test
    public void fasi_bannerConContoAllaRovesciaSchermateEEventi() throws Exception {
        copiaDatabase();
        // Phase 1 with phase 3 ten days ahead puts the countdown "(tra 10 giorni)" into the title.
        preferenze().edit().putLong(MainMenu.PHASE_1_EPOCH, IERI).putString(MainMenu.PHASE_1_BANNER_TYPE, "gentle_b")
                .putLong(MainMenu.PHASE_3_EPOCH, TRA_DIECI_GIORNI).commit();
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        assertEquals("SmartPharma chiude (tra 10 giorni)", ((TextView) menu.findViewById(R.id.title)).getText().toString());

        // Phase 2 alone opens the screen named by PHASE_2_BANNER_TYPE: skippable_c gives
        // ActivitySkippableC.
        preferenze().edit().clear().putLong(MainMenu.PHASE_2_EPOCH, IERI).putString(MainMenu.PHASE_2_BANNER_TYPE, "skippable_c").commit();
        menu = Robolectric.setupActivity(MainMenu.class);
        assertEquals("ActivitySkippableC", classe(prossima(menu)));
        assertEquals(1, AnalyticsUtilTest.eventi("App launch {Banner name=skippable_c}"));

        // Once PHASE_3_EPOCH has passed, the non-skippable screen opens instead of the phase-2 one
        // and the menu finishes.
        preferenze().edit().putLong(MainMenu.PHASE_3_EPOCH, IERI).commit();
        menu = Robolectric.setupActivity(MainMenu.class);
        assertEquals("ActivityNonSkippable", classe(prossima(menu)));
        assertTrue(menu.isFinishing());
        assertEquals(1, AnalyticsUtilTest.eventi("App launch {Banner name=nonskippable}"));

        // With no phase keys, the launch event carries the banner name "none".
        preferenze().edit().clear().commit();
        Robolectric.setupActivity(MainMenu.class);
        assertEquals(1, AnalyticsUtilTest.eventi("App launch {Banner name=none}"));
    }

    @Test
    public void statistiche_serialeCreatoUnaVoltaEInviato() throws Exception {
        // The server's tipo_annuncio value must end up in TipoAnnuncio.
        IMPOSTAZIONI.setProperty("tipo_annuncio", "INTERSTITIAL");
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        String seriale = leggi("Seriale.txt");
        // 36 characters of lowercase hex digits and dashes, the UUID text form.
        assertTrue(seriale.matches("[0-9a-f-]{36}"));
        assertEquals("INTERSTITIAL", menu.TipoAnnuncio);
        Robolectric.setupActivity(MainMenu.class);
        assertEquals(seriale, leggi("Seriale.txt"));
        // Each start sends one statistics line, serial|ad not found, recorded in REGISTRO: two
        // starts give two lines with the same serial.
        assertEquals(Arrays.asList(seriale + "|ad not found", seriale + "|ad not found"), Files.readAllLines(REGISTRO.toPath()));
    }
}
