/*
 * Opens the drug sheet the way a result row does, with the whole record and its column 18 as
 * extras, then checks its ten groups, its buttons and the personal note screen. record takes the
 * first line of the copied record file that contains the given text anywhere, so a code works as
 * well as a name. Notes are "text|code" lines in NotePersonali.txt, written by the note screen and
 * checked when a sheet opens.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The drug sheet and the personal note. */
public class SchedaTest extends ProvaBase {

    @Before
    public void database() throws Exception {
        copiaDatabase();
    }

    static String record(String nome) throws Exception {
        // Matches anywhere in the line, so "012620327" finds the record that holds that code.
        return Files.readAllLines(new File(CARTELLA, "stampatioffset.txt").toPath()).stream().filter(r -> r.contains(nome)).findFirst().get();
    }

    /** Opens the sheet as a result row or a favourite does. */
    static ExpandableList1 scheda(String record) {
        // Column 18 goes in "indirizzo" and the whole record in "generica".
        Intent intent = new Intent().putExtra("generica", record).putExtra("indirizzo", record.split("\\|")[18]);
        return Robolectric.buildActivity(ExpandableList1.class, intent).setup().get();
    }

    static String testo(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void laSchedaMostraRecordEMonografiaInDieciGruppi() throws Exception {
        ExpandableList1 scheda = scheda(record("LIPIRTON"));
        ExpandableListView lista = scheda.getExpandableListView();
        ExpandableListAdapter adapter = scheda.getExpandableListAdapter();
        assertEquals("LIPIRTON 10MG 10 SCIROPPO", scheda.getTitle().toString());
        assertEquals(10, adapter.getGroupCount());
        assertEquals("Principio attivo:\nPARACETAMOLO", testo(adapter.getChildView(0, 0, false, null, lista)));
        assertEquals("Trattamento di: dolore, febbre.", testo(adapter.getChildView(1, 0, false, null, lista)));
        // Group 2's child is a web view, not a text row.
        assertTrue(adapter.getChildView(2, 0, false, null, lista) instanceof WebView);
        assertEquals("Interazioni", testo(adapter.getGroupView(5, false, null, lista)));

        // Expanding group 3 collapses group 1, so only one group stays open.
        lista.expandGroup(1);
        lista.expandGroup(3);
        assertFalse(lista.isGroupExpanded(1));
        assertTrue(lista.isGroupExpanded(3));

        ExpandableList1 vuota = scheda(record("ZIRASAN"));
        // A group with no text gets "- " before its title and "(nd)" after it.
        assertEquals("- Indicazioni (nd)", testo(vuota.getExpandableListAdapter().getGroupView(1, false, null, lista)));

        // Twenty more sheets must add fewer than ten open descriptors, so the sheets may not keep
        // their file handles.
        int aperti = descrittoriAperti();
        for (int i = 0; i < 10; i++) {
            scheda(record("LIPIRTON"));
            scheda(record("ZIRASAN"));
        }
        assertTrue(descrittoriAperti() < aperti + 10);
    }

    @Test
    public void preferitiCondivisioneNotaEdEquivalenti() throws Exception {
        String record = record("LIPIRTON");
        ExpandableList1 scheda = scheda(record);
        scheda.findViewById(R.id.panelpreferiti).performClick();
        assertEquals("Aggiunto ai Preferiti", ShadowToast.getTextOfLatestToast());
        // A second add is refused, and the file keeps the record once, ending in "\r\n".
        scheda.findViewById(R.id.panelpreferiti).performClick();
        assertEquals("Il farmaco è gia fra i tuoi Preferiti!", ShadowToast.getTextOfLatestToast());
        assertEquals(record + "\r\n", leggi("Preferiti.txt"));

        scheda.findViewById(R.id.panelcondividi).performClick();
        // Sharing starts a chooser, and the text sent is in the intent wrapped inside it.
        Intent condividi = prossima(scheda).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(condividi.getStringExtra(Intent.EXTRA_TEXT).contains("### Indicazioni ###\n\nTrattamento di: dolore, febbre."));

        scheda.findViewById(R.id.panelnote).performClick();
        Intent nota = prossima(scheda);
        assertEquals("AnnotazionFarmaco", classe(nota));
        // The note screen is keyed by column 0, not column 18.
        assertEquals(record.split("\\|")[0], nota.getStringExtra("indirizzo"));

        scheda.findViewById(R.id.panelequivalenti).performClick();
        // Equivalents restart the search as field 1 with the column-14 value.
        assertEquals("1|PARACETAMOLO", prossima(scheda).getStringExtra("ParametroPassato"));

        // A note line for this code makes the reopened sheet show a toast.
        scrivi("NotePersonali.txt", "\r\nda prendere la sera|" + record.split("\\|")[0] + "\r\n");
        scheda(record);
        assertEquals("E' presente una nota personale per questo farmaco", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laNotaVieneSalvataRivistaECambiataSenzaDoppioni() throws Exception {
        Intent intent = new Intent().putExtra("indirizzo", "012620327");
        AnnotazionFarmaco note = Robolectric.buildActivity(AnnotazionFarmaco.class, intent).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Non ci sono note personali"));
        ((EditText) note.findViewById(R.id.EditTextNote)).setText("da prendere la sera");
        note.findViewById(R.id.ButtonSalvaNote).performClick();
        assertEquals("Annotazioni memorizzate", ShadowToast.getTextOfLatestToast());
        // A successful save closes the note screen.
        assertTrue(note.isFinishing());

        note = Robolectric.buildActivity(AnnotazionFarmaco.class, intent).setup().get();
        EditText casella = note.findViewById(R.id.EditTextNote);
        assertEquals("da prendere la sera", casella.getText().toString());
        casella.setText("dopo i pasti");
        note.findViewById(R.id.ButtonSalvaNote).performClick();
        // The edited note replaces the old line instead of adding a second one.
        assertEquals("dopo i pasti|012620327\r\n", leggi("NotePersonali.txt"));
    }

    @Test
    public void laNotaCheCitaIlCodiceEDiUnAltroFarmacoEIlSalvataggioFallitoLoDice() throws Exception {
        // The text mentions 012620327, but the code after the bar is 013179993, so the note
        // belongs to the other drug.
        scrivi("NotePersonali.txt", "come 012620327|013179993\r\n");
        ShadowToast.reset();
        scheda(record("012620327"));
        // So 012620327's sheet shows no note toast, and its note box starts empty.
        assertEquals(0, ShadowToast.shownToastCount());
        Intent intent = new Intent().putExtra("indirizzo", "012620327");
        AnnotazionFarmaco note = Robolectric.buildActivity(AnnotazionFarmaco.class, intent).setup().get();
        EditText casella = note.findViewById(R.id.EditTextNote);
        assertEquals("", casella.getText().toString());
        casella.setText("dopo i pasti");
        note.findViewById(R.id.ButtonSalvaNote).performClick();
        // Saving appends a new line and leaves the other drug's line untouched.
        assertEquals("come 012620327|013179993\r\ndopo i pasti|012620327\r\n", leggi("NotePersonali.txt"));

        note = Robolectric.buildActivity(AnnotazionFarmaco.class, intent).setup().get();
        // With the folder gone the save fails, and the screen stays open with an error toast.
        cancella(CARTELLA);
        note.findViewById(R.id.ButtonSalvaNote).performClick();
        assertEquals("Impossibile memorizzare le annotazioni", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
    }
}
