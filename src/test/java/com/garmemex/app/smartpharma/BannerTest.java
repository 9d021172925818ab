/*
 * Drives the banner activities, the full-screen image activity and the Para list adapter under
 * Robolectric. For each banner screen it clicks install, the three previews and close, checking
 * the analytics event with AnalyticsUtilTest.eventi and the started intents with prossima and
 * classe. ImagePopupFullScreen is checked with an image given by resource id, by name and by file
 * path. The file path is loaded asynchronously through Picasso and awaited with attendiChe. The
 * adapter test checks that a recycled row view is rebound to its new item.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** The banner screens, the full-screen image and the Para rows. */
public class BannerTest extends ProvaBase {

    @Test
    public void schermateBanner_installaChiudiGiorniEAnteprime() {
        // The value 12 stored here is what the C and D banners must show in their titles as "12
        // giorni".
        MainMenuTest.preferenze().edit().putInt(MainMenu.EOL_DAYS, 12).commit();
        // schermate and varianti are parallel: index i pairs a screen with the campaign name
        // expected in its event and in its link.
        Class<?>[] schermate = {ActivitySkippableA.class, ActivitySkippableB.class, ActivitySkippableC.class, ActivitySkippableD.class, ActivityNonSkippable.class};
        String[] varianti = {"skippable_a", "skippable_b", "skippable_c", "skippable_d", "nonskippable"};
        for (int i = 0; i < schermate.length; i++) {
            Activity banner = Robolectric.setupActivity(schermate[i].asSubclass(Activity.class));
            banner.findViewById(R.id.installButton).performClick();
            assertEquals(1, AnalyticsUtilTest.eventi("Banner tapped {Banner name=" + varianti[i] + "}"));
            // %3D is the encoded equals sign, so utm_campaign=variant sits inside an encoded
            // parameter at the end of the link.
            assertTrue(prossima(banner).getDataString().endsWith("utm_campaign%3D" + varianti[i]));
            if (i == 2 || i == 3) {
                assertTrue(((TextView) banner.findViewById(R.id.title)).getText().toString().contains("12 giorni"));
            }
            // The non-skippable screen, index 4, gets only the install checks; previews and close
            // are checked on the four skippable ones.
            if (i == 4) continue;
            // anteprime[j] and immagini[j] pair each preview with the drawable its full-screen
            // intent must carry under IMAGE_ID; a missing extra reads as 0 and fails the match.
            int[] anteprime = {R.id.imageOnboarding1, R.id.imageOnboarding2, R.id.imageOnboarding3};
            int[] immagini = {R.drawable.news, R.drawable.tools, R.drawable.icd};
            for (int j = 0; j < 3; j++) {
                banner.findViewById(anteprime[j]).performClick();
                Intent immagine = prossima(banner);
                assertEquals("ImagePopupFullScreen", classe(immagine));
                assertEquals(immagini[j], immagine.getIntExtra(ImagePopupFullScreen.IMAGE_ID, 0));
            }
            banner.findViewById(R.id.close).performClick();
            assertTrue(banner.isFinishing());
        }
    }

    /**
     * The ImageView of a shown ImagePopupFullScreen.
     */
    static ImageView immagine(Activity a) {
        return a.findViewById(R.id.image_popup_fullscreen);
    }

    @Test
    public void immagineIntera_perIdPerNomeEPerPercorsoAncheDopoLaRicreazione() throws Exception {
        Intent perId = ImagePopupFullScreen.createIntent(RuntimeEnvironment.getApplication(), R.drawable.tools, "\u00D7");
        ActivityController<ImagePopupFullScreen> controller = Robolectric.buildActivity(ImagePopupFullScreen.class, perId).setup();
        assertEquals(R.drawable.tools, shadowOf(immagine(controller.get()).getDrawable()).getCreatedFromResId());
        // recreate() destroys the activity and rebuilds it with the same intent, and the drawable
        // must still come from R.drawable.tools.
        controller.recreate();
        assertEquals(R.drawable.tools, shadowOf(immagine(controller.get()).getDrawable()).getCreatedFromResId());

        // The name "icd" must resolve to R.drawable.icd.
        Intent perNome = ImagePopupFullScreen.createIntent(RuntimeEnvironment.getApplication(), "icd", "\u00D7");
        ImagePopupFullScreen schermata = Robolectric.buildActivity(ImagePopupFullScreen.class, perNome).setup().get();
        assertEquals(R.drawable.icd, shadowOf(immagine(schermata).getDrawable()).getCreatedFromResId());
        schermata.findViewById(R.id.close_fullscreen_button).performClick();
        assertTrue(schermata.isFinishing());

        // The host's part: a phone creates the manifest's providers, Picasso's among them, at start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.garmemex.app.smartpharma.com.squareup.picasso");
        // A real PNG from the project's resources, given as a file URI resolved against the
        // working directory.
        String percorso = "file://" + new File("src/main/res/drawable/news.png").getAbsolutePath();
        schermata = Robolectric.buildActivity(ImagePopupFullScreen.class,
                ImagePopupFullScreen.createIntent(RuntimeEnvironment.getApplication(), percorso, "\u00D7")).setup().get();
        ImageView vista = immagine(schermata);
        // Picasso loads the file off the main thread, so the test waits, for up to ten seconds of
        // looper time, until the drawable is set.
        attendiChe(() -> vista.getDrawable() != null);
    }

    @Test
    public void righePara_legateAncheQuandoLaRigaVieneRiciclata() {
        PersonAdapterPara adapter = new PersonAdapterPara(RuntimeEnvironment.getApplication(), R.layout.row_item_para, Arrays.asList(
                new PersonPara("CREMA SOLARE", "DERMOLAB", R.drawable.a, "50 ML", "1"),
                new PersonPara("CEROTTI", "MEDIVITA", R.drawable.c, "20 PEZZI", "2")));
        FrameLayout genitore = new FrameLayout(RuntimeEnvironment.getApplication());
        // With a null convertView the adapter inflates a new row, filled for position 0.
        android.view.View riga = adapter.getView(0, null, genitore);
        assertEquals("CREMA SOLARE", ((TextView) riga.findViewById(R.id.personNamePara)).getText().toString());
        // The first row, passed back as convertView for position 1, must be reused, and every
        // field must then show the second item with nothing left from the first.
        assertSame(riga, adapter.getView(1, riga, genitore));
        assertEquals("CEROTTI", ((TextView) riga.findViewById(R.id.personNamePara)).getText().toString());
        assertEquals("MEDIVITA", ((TextView) riga.findViewById(R.id.personSurnamePara)).getText().toString());
        assertEquals("20 PEZZI", ((TextView) riga.findViewById(R.id.riga3Para)).getText().toString());
        assertEquals("2", ((TextView) riga.findViewById(R.id.indexPara)).getText().toString());
        Drawable icona = ((ImageView) riga.findViewById(R.id.personImagePara)).getDrawable();
        // Robolectric records which resource a drawable was created from, so the icon is compared
        // by id: R.drawable.c for the second item.
        assertEquals(R.drawable.c, shadowOf(icona).getCreatedFromResId());
    }
}
