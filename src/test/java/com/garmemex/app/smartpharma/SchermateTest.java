/*
 * Starts the help, information and barcode activities in Robolectric and checks what each one
 * shows or launches. testi walks a view tree and joins the text of every TextView, one per line,
 * so a screen's text can be searched without knowing its layout.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The help, information and barcode screens. */
public class SchermateTest extends ProvaBase {

    @Test
    public void aiutoCaricaLaPaginaFarmaci() {
        Intent intent = new Intent().putExtra("parametri", "farmaci");
        Aiuto aiuto = Robolectric.buildActivity(Aiuto.class, intent).setup().get();
        WebView pagina = aiuto.findViewById(R.id.yourwebview);
        assertTrue(shadowOf(pagina).getLastLoadDataWithBaseURL().data.contains("Come cercare un farmaco"));
    }

    @Test
    public void informazioniMostraIlSuoTesto() {
        informazioni info = Robolectric.setupActivity(informazioni.class);
        assertTrue(testi(info.getWindow().getDecorView()).contains("Prontuario farmaceutico"));
    }

    @Test
    public void laScansioneApreLaRicercaPerCodiceAic() {
        Barcode barcode = Robolectric.setupActivity(Barcode.class);
        // The scanner is started for a result, and feeding a result back stands in for a scan.
        Intent scanner = shadowOf(barcode).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(barcode).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "012745093"));
        Intent ricerca = prossima(barcode);
        assertEquals("main", classe(ricerca));
        // The scanned code reaches the search as field 5 in "field|text" form, and the barcode
        // screen then closes.
        assertEquals("5|012745093", ricerca.getStringExtra("ParametroPassato"));
        assertTrue(barcode.isFinishing());
    }

    static String testi(android.view.View v) {
        // A TextView is a leaf; a ViewGroup's children are visited in order, and any other view
        // adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) s.append(testi(g.getChildAt(i)));
        }
        return s.toString();
    }
}
