package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends ProvaBase {

    @Test
    public void pulsantiEMenuApronoLeLoroSchermate() throws Exception {
        MainMenu menu = Robolectric.setupActivity(MainMenu.class);
        assertEquals("scaricadatabase", classe(prossima(menu)));
        int[] pulsanti = {R.id.buttonfarmaci, R.id.buttonatc, R.id.buttoncamera, R.id.notecuf, R.id.preferiti, R.id.cronologia};
        String[] schermate = {"main", "atc", "Barcode", "note", "preferiti", "cronologia"};
        for (int i = 0; i < pulsanti.length; i++) {
            menu.findViewById(pulsanti[i]).performClick();
            assertEquals(schermate[i], classe(prossima(menu)));
        }
        shadowOf(menu).clickMenuItem(R.id.aggiorna);
        assertEquals("aggiornadatabase", classe(prossima(menu)));
        shadowOf(menu).clickMenuItem(R.id.info);
        assertEquals("informazioni", classe(prossima(menu)));
    }
}
