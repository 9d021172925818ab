package com.garmemex.app.smartpharma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import stubs.ServerSostitutivo;

/**
 * What every test shares: the phone's SD card, mounted at one folder for the whole run (the
 * app keeps its paths in static fields) and emptied before each test, with the storage
 * permission granted; AsyncTasks run at once on the calling thread. The app's four server
 * addresses point at the replacement server of stubs/, on 127.0.0.1, whose settings each test
 * sets in IMPOSTAZIONI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaBase {
    static final File SCHEDA = new File(System.getProperty("java.io.tmpdir"), "smartpharma-sd-" + ProcessHandle.current().pid());
    static final File CARTELLA = new File(SCHEDA, "Android/data/com.garmemex.app.smartpharma/files");
    static final File REGISTRO = new File(SCHEDA.getPath() + ".log");
    static final Properties IMPOSTAZIONI = new Properties();
    static String server;

    @Before
    public void preparaScheda() throws IOException {
        ShadowEnvironment.setExternalStorageDirectory(SCHEDA.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cancella(SCHEDA);
        CARTELLA.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (server == null) {
            server = "http://127.0.0.1:" + ServerSostitutivo.avvia(0, new File("stubs/database"), IMPOSTAZIONI).getAddress().getPort();
        }
        System.setProperty("smartpharma.api", server + "/api/smartpharma/v1/transition/");
        System.setProperty("smartpharma.statistiche", server + "/SmartPharma/index.php");
        System.setProperty("smartpharma.aggiornamento", server + "/SmartPharma/SmartPharma%20Android/agg.txt");
        System.setProperty("smartpharma.database", server + "/SmartPharma/SmartPharma%20Android/AndroidData.zip");
        SmartPharmaClient.reset();
        IMPOSTAZIONI.clear();
        IMPOSTAZIONI.setProperty("registro", REGISTRO.getPath());
        REGISTRO.delete();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void attendiChe(java.util.function.BooleanSupplier condizione) throws InterruptedException {
        for (int i = 0; i < 200 && !condizione.getAsBoolean(); i++) {
            Thread.sleep(50);
            attendi(50);
        }
        org.junit.Assert.assertTrue(condizione.getAsBoolean());
    }

    static void cancella(File f) {
        File[] figli = f.listFiles();
        if (figli != null) for (File figlio : figli) cancella(figlio);
        f.delete();
    }

    /** Copies the sample database of stubs/ into the files dir. */
    static void copiaDatabase() throws IOException {
        for (File f : new File("stubs/database").listFiles()) {
            Files.copy(f.toPath(), new File(CARTELLA, f.getName()).toPath());
        }
    }

    static String leggi(String nome) throws IOException {
        return new String(Files.readAllBytes(new File(CARTELLA, nome).toPath()), "UTF-8");
    }

    static void scrivi(String nome, String testo) throws IOException {
        Files.write(new File(CARTELLA, nome).toPath(), testo.getBytes("UTF-8"));
    }

    /** The files this process holds open. */
    static int descrittoriAperti() {
        return new File("/proc/self/fd").list().length;
    }

    static void attendi(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent prossima(Activity a) {
        attendi(0);
        return shadowOf(a).getNextStartedActivity();
    }

    static String classe(Intent intent) {
        return intent.getComponent().getShortClassName().replace(".", "");
    }
}
