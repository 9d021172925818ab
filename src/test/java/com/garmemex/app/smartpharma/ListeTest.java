/*
 * Tests the list screens preferiti, cronologia, note and atc, on a copy of the sample database
 * made before each test. Rows are opened with click calls and removed by passing
 * onContextItemSelected a menu item whose AdapterContextMenuInfo holds the row position. Whole
 * lists are cleared through the confirmation dialog. After each step the test reads the saved file
 * back and checks the adapter's count.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Favourites, history, AIFA notes and the ATC tree. */
public class ListeTest extends ProvaBase {

    @Before
    public void database() throws Exception {
        copiaDatabase();
    }

    /** The long press on a row, as the list's context menu hands it over. */
    static MenuItem rimuovi(int riga) {
        // RoboMenuItem carries no menu info, so getMenuInfo returns one whose position and id are
        // both the row index; its view is null.
        return new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, riga, riga);
            }
        };
    }

    /**
     * Clicks the positive button of the latest dialog, then runs the main looper once so the work
     * posted by the click is done before files are checked.
     */
    static void confermaDialogo() {
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi(0);
    }

    @Test
    public void preferiti_aprireRimuovereEdEliminareTutto() throws Exception {
        String lipirton = SchedaTest.record("LIPIRTON");
        String aicDelCiclo = SchedaTest.record("014765137");
        // The favourites file holds whole pipe-separated records, one per line, ended by CRLF;
        // this third, hand-made one is the record whose card can't be opened.
        String sconosciuto = "099999999|A|FARMACO ETICO|||||SCONOSCIUTO 10 COMPRESSE|DITTA|1,00|COMPRESSE||||NESSUNO|||X|0";
        scrivi("Preferiti.txt", lipirton + "\r\n" + aicDelCiclo + "\r\n" + sconosciuto + "\r\n");
        preferiti lista = Robolectric.setupActivity(preferiti.class);
        ListView vista = lista.getListView();
        assertEquals(3, vista.getAdapter().getCount());
        PersonAdapter righe = (PersonAdapter) vista.getAdapter();
        // The second image of a row depends on its record: sop_monog for the first, no for the
        // hand-made one.
        assertEquals(R.drawable.sop_monog, righe.getItem(0).getPhoto2());
        assertEquals(R.drawable.no, righe.getItem(2).getPhoto2());

        // Rows 0 and 1 open ExpandableList1 with the whole stored line as the "generica" extra.
        for (int riga = 0; riga < 2; riga++) {
            lista.onListItemClick(vista, vista.getAdapter().getView(riga, null, vista), riga, riga);
            Intent scheda = prossima(lista);
            assertEquals("ExpandableList1", classe(scheda));
            assertEquals(riga == 0 ? lipirton : aicDelCiclo, scheda.getStringExtra("generica"));
        }
        lista.onListItemClick(vista, vista.getAdapter().getView(2, null, vista), 2, 2);
        // The third row's toast appears only after the looper runs.
        attendi(0);
        assertEquals("Non è possibile visualizzare la scheda di questo prodotto", ShadowToast.getTextOfLatestToast());

        lista.onContextItemSelected(rimuovi(2));
        // Removing row 2 rewrites Preferiti.txt with the remaining lines, each still ended by
        // CRLF.
        assertEquals(lipirton + "\r\n" + aicDelCiclo + "\r\n", leggi("Preferiti.txt"));
        assertEquals(2, lista.getListAdapter().getCount());

        lista.findViewById(R.id.CancellaPreferiti).performClick();
        confermaDialogo();
        // Clearing the favourites deletes the file itself, while clearing the history below leaves
        // an empty Cronologia.txt.
        assertFalse(new File(CARTELLA, "Preferiti.txt").exists());
        assertEquals(0, lista.getListAdapter().getCount());
    }

    @Test
    public void cronologia_ripetereRimuovereEdEliminareTutto() throws Exception {
        // Each history entry is a timestamp line and a "kind - term" line joined by \n; entries
        // are separated by \r\n, and the last one has no terminator.
        scrivi("Cronologia.txt", "17/12/2026 4:30:1\nPrincipio - PARACETAMOLO\r\n16/12/2026 9:2:0\nFarmaci - LIPIRTON");
        cronologia schermata = Robolectric.setupActivity(cronologia.class);
        ListView lista = schermata.findViewById(R.id.listacronologia);
        assertEquals(2, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0);
        // "Principio - PARACETAMOLO" becomes the search "1|PARACETAMOLO": the kind turns into the
        // number before the bar.
        assertEquals("1|PARACETAMOLO", prossima(schermata).getStringExtra("ParametroPassato"));

        schermata.onContextItemSelected(rimuovi(0));
        // After the removal, the remaining entry is written back ended by \r\n.
        assertEquals("16/12/2026 9:2:0\nFarmaci - LIPIRTON\r\n", leggi("Cronologia.txt"));

        schermata.findViewById(R.id.CancellaCrono).performClick();
        confermaDialogo();
        assertEquals("", leggi("Cronologia.txt"));
        assertEquals(0, lista.getAdapter().getCount());
    }

    @Test
    public void noteAifa_ogniNotaColSuoTesto() {
        note schermata = Robolectric.setupActivity(note.class);
        // The sample notes make six groups, each titled "Nota: " plus its number.
        assertEquals(6, schermata.mAdapter.getGroupCount());
        assertEquals("Nota: 1", schermata.mAdapter.getGroup(0));
        assertTrue(schermata.mAdapter.getChild(0, 0).toString().startsWith("Prescrizione a carico del SSN limitata alla prevenzione"));
    }

    @Test
    public void alberoAtc_livelliApertiEChiusiECodiceCompletoCercato() {
        atc schermata = Robolectric.setupActivity(atc.class);
        ListView lista = schermata.findViewById(R.id.listViewatc);
        // Ten top-level ATC rows, "n: sistema nervoso" at position 7.
        assertEquals(10, lista.getAdapter().getCount());
        int n = 7;
        assertEquals("n: sistema nervoso", lista.getAdapter().getItem(n).toString());
        lista.performItemClick(null, n, n);
        assertEquals("n02: gruppo terapeutico n02", lista.getAdapter().getItem(n + 1).toString());
        // Each click opens the level below the row just opened, directly under it, so positions
        // n+1 to n+3 are clicked in turn; the row at n+4, n02aa01, shows one "- " prefix per level
        // past the first two.
        for (int livello = 1; livello <= 3; livello++) lista.performItemClick(null, n + livello, n + livello);
        assertEquals("- - - n02aa01: morfina", lista.getAdapter().getItem(n + 4).toString());
        // The complete code is not expanded: clicking it starts main with the search "2|" plus the
        // code.
        lista.performItemClick(null, n + 4, n + 4);
        Intent ricerca = prossima(schermata);
        assertEquals("main", classe(ricerca));
        assertEquals("2|n02aa01", ricerca.getStringExtra("ParametroPassato"));
        // Clicking the top-level row again closes every level under it, back to ten rows.
        lista.performItemClick(null, n, n);
        assertEquals(10, lista.getAdapter().getCount());
    }
}
