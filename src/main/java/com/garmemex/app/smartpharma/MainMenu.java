/*
 * Builds the launcher menu screen, which also drives a time-phased banner test that points users
 * to another app. Phase dates and winning banner ids arrive from getBannerInfo and are stored in
 * the default SharedPreferences. On each launch onCreate reads them: shouldShowBanner turns each
 * stored date into an on/off state, and that state picks the inline card, the skippable screens or
 * the non-skippable screen. sendAppLaunchAnalytics must run first, because it saves the random
 * banner choice that onCreate then reads back. Check and DatabaseCheck make sure the data files on
 * external storage are present and recent enough, and a background task sends an install id to a
 * statistics endpoint.
 */
package com.garmemex.app.smartpharma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenu extends Activity {
    /**
     * Preference keys. The *_EPOCH values hold phase start dates in seconds, *_BANNER_TYPE holds
     * the locally drawn variant, and *_WINNER holds the server-chosen variant, which takes
     * precedence over the local draw.
     */
    public static String PHASE_1_BANNER_TYPE = "phase_1_banner_type";
    public static String PHASE_2_BANNER_TYPE = "phase_2_banner_type";
    public static String PHASE_1_EPOCH = "phase_1_epoch";
    public static String PHASE_2_EPOCH = "phase_2_epoch";
    public static String PHASE_3_EPOCH = "phase_3_epoch";
    public static String PHASE_1_WINNER = "phase_1_winner";
    public static String PHASE_2_WINNER = "phase_2_winner";
    /**
     * Holds the days left until the phase 3 date, written on every onCreate so other screens can
     * read it.
     */
    public static String EOL_DAYS = "eol_days";
    ImageButton buttonfarmaci;
    ImageButton buttonatc;
    ImageButton buttonbarcode;
    ImageButton PanelNote;
    ImageButton PanelPreferiti;
    ImageButton PanelCronologia;
    /**
     * Sent unchanged as the msg parameter of the statistics request.
     */
    String PresageMsg = "ad not found";
    /**
     * Overwritten on a worker thread with the full body of the statistics reply, with line breaks
     * dropped.
     */
    String TipoAnnuncio = "SKIPPABLE_VIDEO";
    Spinner spinner;
    SharedPreferences mPreferences;
    Space spacer;
    CardView switchToMediately;
    /**
     * Banner id shown on the phase 1 card; the click listener also reads it when the card is
     * tapped.
     */
    String phase1Selection;
    String phase2Selection;

    /**
     * Receives message 0 when the statistics task ends; handleMessage does nothing with it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @SuppressLint("ApplySharedPref")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // mPreferences must be set before sendAppLaunchAnalytics, which reads and writes it to fix
        // the random banner choice that the branches below read back.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //send app launch event
        sendAppLaunchAnalytics();

        // The stored value is in seconds, so it is scaled to milliseconds and read as a UTC
        // calendar day. If that day is 5 days after today, eolDays is 5; once the day has passed,
        // the count goes negative.
        Long phase3Epoch = mPreferences.getLong(PHASE_3_EPOCH, 0);
        LocalDate eolDate = new DateTime(phase3Epoch * 1000, DateTimeZone.UTC).toLocalDate();
        LocalDate nowDate = new LocalDate();
        int eolDays = Days.daysBetween(nowDate, eolDate).getDays();
        // commit() writes synchronously, so the value is already on disk when another activity
        // started below reads it.
        mPreferences.edit().putInt(EOL_DAYS, eolDays).commit();

        setContentView(R.layout.mainmenu_type);
        switchToMediately = (CardView) findViewById(R.id.switch_to_mediately);
        spacer = (Space) findViewById(R.id.spacer);

        //choose what to display for the mediately banner - phase 1
        if (mPreferences.contains(PHASE_1_EPOCH) && shouldShowBanner(this, PHASE_1_EPOCH)) {
            // The spacer and the card take turns in the layout, so the spacer is hidden whenever
            // the card is shown.
            spacer.setVisibility(View.GONE);
            switchToMediately.setVisibility(View.VISIBLE);

            switchToMediately.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //new event for banner tapped - phase 1
                    Map<String, String> attributes = new HashMap<String, String>();
                    // Uses phase1Selection as it is at tap time, which is the value assigned
                    // further down in onCreate.
                    attributes.put("Banner name", phase1Selection);
                    AnalyticsUtil.getInstance().sendEvent(MainMenu.this, "Banner tapped", attributes);

                    // Opens the store page with the banner id as the campaign value of the
                    // referrer, so installs can be traced to the variant shown.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mediately.drugs.it&referrer=utm_source%3Dsmartpharma%26utm_campaign%3D" + phase1Selection));
                    startActivity(intent);
                }
            });

            //  grab phase1 winner or the locally stored banner
            if (!mPreferences.contains(PHASE_1_WINNER)) {
                // Without a server winner, the variant saved by sendAppLaunchAnalytics on this
                // same launch is used.
                phase1Selection = mPreferences.getString(PHASE_1_BANNER_TYPE, null);
            } else {
                phase1Selection = mPreferences.getString(PHASE_1_WINNER, null);
            }

            //show correct banner for phase 1 test
            if (phase1Selection.equals(ABTestingEnum.GENTLE_A.mId)) {
                // Variant GENTLE_A shows a plain notice. Every other id gets a countdown title
                // built from eolDays.
                TextView title = (TextView) findViewById(R.id.title);
                TextView content = (TextView) findViewById(R.id.content);
                title.setText("SmartPharma chiude");
                content.setText("È il momento di utilizzare una nuova app migliore e GRATUITA: Mediately Farmaci. Contiene tutte le informazioni su farmaci, ATC, strumenti clinici interattivi e altro ancora. Mediately Farmaci viene aggiornata regolarmente e funziona offline.");
            } else {
                TextView title = (TextView) findViewById(R.id.title);
                TextView content = (TextView) findViewById(R.id.content);
                // With eolDays of 12 the title ends with "(tra 12 giorni)".
                title.setText(String.format(Locale.getDefault(), "SmartPharma chiude (tra %s giorni)", String.valueOf(eolDays)));
                content.setText("Per continuare ad accedere alle ultime informazioni sui farmaci, è ora disponibile l'applicazione GRATUITA Mediately Farmaci. Viene utilizzata da 65.000 medici in otto paesi, che la apprezzano molto.\n\n“Sono molto soddisfatta dell'app, è ben fatta e aggiornata. Perfetta per consultare linee guida e farmaci.”");
            }
        }

        //start appropirate skippable banner if phase2 active within date range
        if (mPreferences.contains(PHASE_2_EPOCH)) {
            // The skippable screens run only after the phase 2 date and before the phase 3 date.
            // From the phase 3 date on, the non-skippable branch below takes over.
            boolean phase2Active = shouldShowBanner(this, PHASE_2_EPOCH);
            boolean phase3Active = shouldShowBanner(this, PHASE_3_EPOCH);
            if (phase2Active && !phase3Active) {

                if (!mPreferences.contains(PHASE_2_WINNER)) {
                    phase2Selection = mPreferences.getString(PHASE_2_BANNER_TYPE, null);
                } else {
                    phase2Selection = mPreferences.getString(PHASE_2_WINNER, null);
                }

                // An id that maps to no enum value gives null and launches nothing. Enum values
                // with no case here also fall through without starting a screen.
                ABTestingEnum banner = ABTestingEnum.getBannerFromString(phase2Selection);
                if (banner != null) {
                    switch (banner) {
                        case SKIPPABLE_A:
                            Intent SKIPPABLE_A_Intent = new Intent(MainMenu.this, ActivitySkippableA.class);
                            startActivity(SKIPPABLE_A_Intent);
                            break;
                        case SKIPPABLE_B:
                            Intent SKIPPABLE_B_Intent = new Intent(MainMenu.this, ActivitySkippableB.class);
                            startActivity(SKIPPABLE_B_Intent);
                            break;
                        case SKIPPABLE_C:
                            Intent SKIPPABLE_C_Intent = new Intent(MainMenu.this, ActivitySkippableC.class);
                            startActivity(SKIPPABLE_C_Intent);
                            break;
                        case SKIPPABLE_D:
                            Intent SKIPPABLE_D_Intent = new Intent(MainMenu.this, ActivitySkippableD.class);
                            startActivity(SKIPPABLE_D_Intent);
                            break;
                    }
                }
            }
        }

        //start nonskippable banner if within date range
        if (mPreferences.contains(PHASE_3_EPOCH) && shouldShowBanner(this, PHASE_3_EPOCH)) {
            // This branch runs even when a skippable screen was just started, so on phase 3 days
            // both start requests can be made.
            Intent intent = new Intent(this, ActivityNonSkippable.class);

            // For SDKs 21 and above, finish MainMenu before launching the new activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finish() only marks the menu for closing. The rest of onCreate still runs,
                // including the buttons and the background work below.
                finish();
            }

            startActivity(intent);
        }

        // Asynchronous. Dates and winners it stores are first acted on at the next onCreate,
        // because this launch's banner choices were already made above.
        getBannerInfo(getApplicationContext());
        // May delete the cached data files, start the download screen and finish this activity
        // when the data set is missing or too old.
        Check();
        // Statistics ping, after Check() has made the data folder: Seriale.txt, which Check()
        // spares, keeps this install's id, and the reply lands in TipoAnnuncio.
        new StatisticheBackground().execute();

        // Each button opens one feature screen. None of them passes extras, so every target screen
        // starts from its own defaults.
        buttonfarmaci = (ImageButton) findViewById(R.id.buttonfarmaci);
        buttonfarmaci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, main.class);
                startActivity(intent);
            }
        });
        buttonatc = (ImageButton) findViewById(R.id.buttonatc);
        buttonatc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, atc.class);
                startActivity(intent);
            }
        });
        buttonbarcode = (ImageButton) findViewById(R.id.buttoncamera);
        buttonbarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, Barcode.class);
                startActivity(intent);
            }
        });
        PanelNote = (ImageButton) findViewById(R.id.notecuf);
        PanelNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, note.class);
                startActivity(intent);
            }
        });

        PanelPreferiti = (ImageButton) findViewById(R.id.preferiti);
        PanelPreferiti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, preferiti.class);
                startActivity(intent);
            }
        });
        PanelCronologia = (ImageButton) findViewById(R.id.cronologia);
        PanelCronologia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, cronologia.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the API for this device's phase dates and winners and stores them. A success response
     * is paired with removals so that phase 1 and phase 2 data do not linger together: when both
     * dates arrive, the phase 2 write runs last and removes the phase 1 date.
     */
    public void getBannerInfo(@NonNull final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String id = getGlobalDeviceId(context);

        // The id can be null when the device has neither an Android ID nor a MAC address; it is
        // passed to the request as is.
        Call<BannerInfo> call = SmartPharmaClient.getSmartPharmaApiClient(context).getBannerInfo(id);
        call.enqueue(new Callback<BannerInfo>() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void onResponse(@NonNull Call<BannerInfo> call, @NonNull Response<BannerInfo> response) {
                if (response.isSuccessful()) {
                    BannerInfo bannerInfo = response.body();

                    // A phase 1 winner clears any stored phase 2 winner, so only one winner key is
                    // present after this step.
                    if (!TextUtils.isEmpty(bannerInfo.phase1Winner)) {
                        preferences.edit().putString(PHASE_1_WINNER, bannerInfo.phase1Winner).commit();
                        preferences.edit().remove(PHASE_2_WINNER).commit();
                    }

                    // A new phase 1 date removes the phase 2 date, which turns off the skippable
                    // branch in onCreate.
                    if (bannerInfo.phase1Date != null) {
                        preferences.edit().putLong(PHASE_1_EPOCH, bannerInfo.phase1Date).commit();
                        preferences.edit().remove(PHASE_2_EPOCH).commit();
                    }

                    // Mirror of the phase 1 rule: a phase 2 winner clears the phase 1 winner.
                    if (!TextUtils.isEmpty(bannerInfo.phase2Winner)) {
                        preferences.edit().putString(PHASE_2_WINNER, bannerInfo.phase2Winner).commit();
                        preferences.edit().remove(PHASE_1_WINNER).commit();
                    }

                    // A new phase 2 date removes the phase 1 date, which hides the inline card on
                    // later launches.
                    if (bannerInfo.phase2Date != null) {
                        preferences.edit().putLong(PHASE_2_EPOCH, bannerInfo.phase2Date).commit();
                        preferences.edit().remove(PHASE_1_EPOCH).commit();
                    }

                    // The phase 3 date is only ever added or replaced here, never removed.
                    if (bannerInfo.phase3Date != null) {
                        preferences.edit().putLong(PHASE_3_EPOCH, bannerInfo.phase3Date).commit();
                    }

                } else {
                    // Non-2xx replies change no preference; only the HTTP status message is
                    // logged.
                    final String error = response.message();
                    Log.e(SmartPharmaApplication.class.getSimpleName(), error);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BannerInfo> call, @NonNull Throwable t) {
                // Network or parsing failures leave all stored values untouched and are logged
                // only when they carry a message.
                final String error = t.getMessage();
                if (!TextUtils.isEmpty(error)) {
                    Log.e(SmartPharmaApplication.class.getSimpleName(), error);
                }
            }
        });
    }

    /**
     * Returns true once today, in local time, is on or after the stored phase day in UTC, and
     * false when the key is absent. A date 3 days ahead gives diff 3 and false; on that day diff
     * is 0 and the result is true.
     */
    public static boolean shouldShowBanner(Context context, String phaseEpoch) {
        boolean ret = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(phaseEpoch)) {
            Long eolEpoch = preferences.getLong(phaseEpoch, 0);

            // Seconds are scaled to milliseconds and cut to a UTC calendar day before being
            // compared with today's local date.
            LocalDate eolDate = new DateTime(eolEpoch * 1000, DateTimeZone.UTC).toLocalDate();
            LocalDate nowDate = new LocalDate();
            int diff = Days.daysBetween(nowDate, eolDate).getDays();
            if (diff <= 0) ret = true;
        }

        return ret;
    }

    /**
     * Returns the SHA-256 of the Android ID as lowercase hex, or of the Wi-Fi MAC address when the
     * Android ID is null. It returns null when neither is available or when the digest algorithm
     * is missing.
     */
    public static String getGlobalDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (id == null) {
            WifiManager wifiMan = (WifiManager) ctx.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            // Fallback source, used only when Settings.Secure returns null.
            id = wifiInf.getMacAddress();

            if (id == null) {
                return null;
            }
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Uses the platform default charset to turn the id into bytes before hashing.
            byte[] hash = digest.digest(id.getBytes());
            // The signum of 1 keeps the number positive. toString(16) drops leading zeros, so the
            // hex string can be shorter than 64 characters.
            BigInteger bigInt = new BigInteger(1, hash);
            id = bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        return id;
    }

    @SuppressLint("ApplySharedPref")
    private void sendAppLaunchAnalytics() {
        boolean phase1Active = shouldShowBanner(this, PHASE_1_EPOCH);
        if (phase1Active) {
            String banner;

            //check if mediately has a winner
            if (!mPreferences.contains(PHASE_1_WINNER)) {

                //If no banner has been stored yet, pick one at random from the available banners and save it.
                if (!mPreferences.contains(PHASE_1_BANNER_TYPE)) {
                    // A coin flip between the two gentle variants. It is stored once, so the same
                    // user keeps seeing the same variant on later launches.
                    banner = (new Random().nextBoolean()) ? ABTestingEnum.GENTLE_A.mId : ABTestingEnum.GENTLE_B.mId;
                    mPreferences.edit().putString(PHASE_1_BANNER_TYPE, banner).commit();
                } else {
                    banner = mPreferences.getString(PHASE_1_BANNER_TYPE, null);
                }
            } else {
                banner = mPreferences.getString(PHASE_1_WINNER, null);
            }

            Map<String, String> attributes = new HashMap<>();
            attributes.put("Banner name", banner);
            AnalyticsUtil.getInstance().sendEvent(this, "App launch", attributes);
        }

        // Both flags are computed once, before any branch, and reused for the phase 2 check, the
        // phase 3 event and the "none" event.
        boolean phase2Active = shouldShowBanner(this, PHASE_2_EPOCH);
        boolean phase3Active = shouldShowBanner(this, PHASE_3_EPOCH);

        if (phase2Active && !phase3Active) {
            String banner;

            //check if mediately has a winner
            if (!mPreferences.contains(PHASE_2_WINNER)) {

                //If no banner has been stored yet, pick one at random from the available banners and save it.
                if (!mPreferences.contains(PHASE_2_BANNER_TYPE)) {
                    String[] banners = new String[]{
                            ABTestingEnum.SKIPPABLE_A.mId,
                            ABTestingEnum.SKIPPABLE_B.mId,
                            ABTestingEnum.SKIPPABLE_C.mId,
                            ABTestingEnum.SKIPPABLE_D.mId
                    };
                    // nextInt(4) yields 0 to 3, giving each of the four skippable variants an
                    // equal chance.
                    int random = new Random().nextInt(banners.length);
                    banner = banners[random];

                    mPreferences.edit().putString(PHASE_2_BANNER_TYPE, banner).commit();
                } else {
                    banner = mPreferences.getString(PHASE_2_BANNER_TYPE, null);
                }
            } else {
                banner = mPreferences.getString(PHASE_2_WINNER, null);
            }

            Map<String, String> attributes = new HashMap<>();
            attributes.put("Banner name", banner);
            AnalyticsUtil.getInstance().sendEvent(this, "App launch", attributes);

        }

        // From the phase 3 date on, the event reports the non-skippable banner instead of any
        // phase 2 variant.
        if (phase3Active) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("Banner name", ABTestingEnum.NONSKIPPABLE.mId);
            AnalyticsUtil.getInstance().sendEvent(this, "App launch", attributes);
        }

        // Only when no phase has started does the event report the "none" banner, so every launch
        // sends at least one event.
        if (!phase1Active && !phase2Active && !phase3Active) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("Banner name", ABTestingEnum.NONE.mId);
            AnalyticsUtil.getInstance().sendEvent(this, "App launch", attributes);
        }
    }

    /**
     * The options menu opens the two screens that no button reaches: the update check and the
     * information page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menumain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Unknown items go to the superclass so system
        // items keep working.
        if (item.getItemId() == R.id.aggiorna) {
            startActivity(new Intent(this, aggiornadatabase.class));
        } else if (item.getItemId() == R.id.info) {
            startActivity(new Intent(this, informazioni.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent on to Localytics so it can read the intent that reopened this
        // activity.
        Localytics.onNewIntent(this, intent);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Runs off the main thread. It loads or creates the install id in Seriale.txt, sends it with
     * PresageMsg to the statistics endpoint, and keeps the reply in TipoAnnuncio.
     */
    public class StatisticheBackground extends AsyncTask<Void, Person, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String seriale = "";
                File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/Seriale.txt");

                // length() is 0 for a missing file as well as an empty one, so either case creates
                // a new id.
                int size = (int) f.length();
                if (size > 0) {
                    FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/Seriale.txt");
                    byte[] buffer = new byte[size];
                    fis.read(buffer);
                    seriale = new String(buffer);
                    fis.close();
                } else {
                    // Writes a fresh random UUID, so this install keeps the same id on later
                    // launches.
                    FileOutputStream fOut = new FileOutputStream(f, false);
                    OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");
                    PrintWriter pwo = new PrintWriter(osw);
                    seriale = UUID.randomUUID().toString();
                    pwo.write(seriale);
                    pwo.close();
                    osw.close();
                    fOut.close();
                }

                HttpClient client = new DefaultHttpClient();
                // The endpoint can be overridden with the system property
                // "smartpharma.statistiche". Both query values are URL-encoded as UTF-8.
                HttpGet url = new HttpGet(System.getProperty("smartpharma.statistiche", "http://smartpharma.example/SmartPharma/index.php") + "?id=" + URLEncoder.encode(seriale, "UTF-8") + "&msg=" + URLEncoder.encode(PresageMsg, "UTF-8"));
                InputStream is = client.execute(url).getEntity().getContent();

                if (is != null) {
                    String result = convertInputStreamToString(is);
                    // Replaced only when the response has a body stream. Any exception leaves the
                    // earlier value and is only logged.
                    TipoAnnuncio = result;
                }
            } catch (Exception e) {
                Log.i("PRESAGE", String.valueOf(e));
            }

            // Sent whether the request succeeded or threw.
            handler.sendEmptyMessage(0);
            return null;
        }

        /**
         * Joins the lines with no separator, so a reply of "A\nB" becomes "AB". The stream is
         * closed only after reading ends normally.
         */
        private String convertInputStreamToString(InputStream is) throws IOException {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            String result = "";
            while ((line = br.readLine()) != null) result += line;
            is.close();
            return result;
        }
    }

    /**
     * Checks the external storage state. When the data set is incomplete or too old on readable
     * storage, it deletes the cached files, opens the download screen and closes the menu. Without
     * readable storage it closes the app.
     */
    private void Check() {
        String state = Environment.getExternalStorageState();

        // A read-only card is still accepted, but only with a warning when the data passes
        // DatabaseCheck.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                if (!DatabaseCheck()) {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files");
                    File[] files = dir.listFiles();
                    if (files != null)
                        for (File f : files) {
                            String Nome = f.getName();
                            // The comparisons are exact and case-sensitive. Every file except
                            // these five kept names is deleted, so user lists and the install id
                            // survive a re-download.
                            if (Nome.compareTo("system32.dll") != 0)
                                if (Nome.compareTo("Seriale.txt") != 0)
                                    if (Nome.compareTo("Preferiti.txt") != 0)
                                        if (Nome.compareTo("NotePersonali.txt") != 0)
                                            if (Nome.compareTo("Cronologia.txt") != 0)
                                                f.delete();
                        }
                    // The download screen rebuilds the deleted data files, and this menu finishes
                    // behind it.
                    Intent intent = new Intent(this, scaricadatabase.class);
                    startActivity(intent);
                    finish();
                } else Toast.makeText(this, "La scheda di memoria è in modalità 'sola lettura' e potrebbe causare errori imprevisti.", Toast.LENGTH_LONG).show();
            } else {
                // With no readable storage at all, the app shows a notice and closes.
                Toast.makeText(this, "Impossibile leggere la scheda di memoria. SmartPharma sarà terminato!", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            if (!DatabaseCheck()) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files");
                File[] files = dir.listFiles();
                if (files != null)
                    for (File f : files) {
                        String Nome = f.getName();
                        if (Nome.compareTo("system32.dll") != 0)
                            if (Nome.compareTo("Seriale.txt") != 0)
                                if (Nome.compareTo("Preferiti.txt") != 0)
                                    if (Nome.compareTo("NotePersonali.txt") != 0)
                                        if (Nome.compareTo("Cronologia.txt") != 0)
                                            f.delete();
                    }
                Intent intent = new Intent(this, scaricadatabase.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returns false when any required data file is missing or when agg.txt holds a date before a
     * fixed cutoff. Files are checked in a fixed order and the first missing one ends the check.
     */
    public boolean DatabaseCheck() {
        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files");
        // Creates the data folder as a side effect, so later writes such as Seriale.txt have a
        // folder to land in.
        if (!f.exists()) f.mkdirs();
        f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/nomi.txt");
        if (!f.exists()) return false;
        else {
            f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/principi.txt");
            if (!f.exists()) return false;
            else {
                f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/ditte.txt");
                if (!f.exists()) return false;
                else {
                    f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/codiciatc.txt");
                    if (!f.exists()) return false;
                    else {
                        f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/indicazioni.txt");
                        if (!f.exists()) return false;
                        else {
                            f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/monografie.txt");
                            if (!f.exists()) return false;
                            else {
                                f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/stampatioffset.txt");
                                if (!f.exists()) return false;
                                else {
                                    f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/GerarchiaATC.txt");
                                    if (!f.exists()) return false;
                                    else {
                                        f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/Mn_v_tbl_note_prescrizione.txt");
                                        if (!f.exists()) return false;
                                        else {
                                            f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.garmemex.app.smartpharma/files/agg.txt");
                                            if (!f.exists()) return false;
                                            else {
                                                // Reads agg.txt whole, sizing the buffer from the
                                                // file length.
                                                int size = (int) f.length();
                                                try {
                                                    FileInputStream fis = new FileInputStream(f);
                                                    byte[] buffer = new byte[size];
                                                    fis.read(buffer);
                                                    String ultimoaggiornamento = new String(buffer);
                                                    fis.close();
                                                    // The text is split on "/" into day, month and year.
                                                    // The -1 limit keeps empty fields, so "1//2" gives
                                                    // three parts.
                                                    String[] aggiornamento = ultimoaggiornamento.split("/", -1);
                                                    Calendar c3 = Calendar.getInstance();
                                                    Calendar c4 = Calendar.getInstance();
                                                    c3.set(2018, 11, 2);
                                                    // The parts go straight into Calendar.set as year,
                                                    // month and day. The time of day comes from the
                                                    // current clock, the same as in c3.
                                                    c4.set(Integer.parseInt(aggiornamento[2]), Integer.parseInt(aggiornamento[1]), Integer.parseInt(aggiornamento[0]));
                                                    long timeTo = c3.getTimeInMillis();
                                                    long timeFrom = c4.getTimeInMillis();
                                                    long msec = timeFrom - timeTo;
                                                    // A negative difference means the last update is
                                                    // older than the cutoff, so the data is treated as
                                                    // stale.
                                                    if (msec < 0) return false;
                                                } catch (IOException e) {
                                                    // A read error is only printed and the check still
                                                    // returns true.
                                                    System.err.println(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when every required file exists and agg.txt is not older than the cutoff.
        return true;
    }
}
