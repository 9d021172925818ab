/*
 * Drives the main search screen through its views and checks each result list against the expected
 * set that attesi builds by scanning the pipe-separated sample file, so the app's lookups are
 * compared with a plain pass over every record. cerca fills the box, clicks search and selects the
 * field spinner; the rows are then read back through risultati and nomi. Some tests first edit
 * files under CARTELLA or the static main.colors filter groups. One test queues AsyncTasks by hand
 * to control the order in which searches and sorting run.
 */
package com.garmemex.app.smartpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Search, autocomplete, sort and filters of the main screen on the sample database. */
public class RicercaTest extends ProvaBase {

    /**
     * Rebuilt before each test, after the copy step, so every test starts from a fresh activity.
     */
    main schermata;

    @Before
    public void apri() throws Exception {
        // Runs first, so the activity is created only after the copy step.
        copiaDatabase();
        schermata = Robolectric.setupActivity(main.class);
    }

    /** Types the text, presses search and picks the field in the list it opens. */
    void cerca(String testo, int campo) {
        ((AutoCompleteTextView) schermata.findViewById(R.id.EditText01)).setText(testo);
        schermata.findViewById(R.id.Button01).performClick();
        // The field is selected after the click, and the rows are read only after this selection
        // and the wait that follows.
        schermata.DoveCercare.setSelection(campo);
        attendi(100);
    }

    List<Person> risultati() {
        // Reads rows from the adapter behind the list rather than from drawn views, so rows that
        // are off screen count too.
        PersonAdapter adapter = (PersonAdapter) ((ListView) schermata.findViewById(R.id.personListView)).getAdapter();
        List<Person> persone = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) persone.add(adapter.getItem(i));
        return persone;
    }

    /**
     * Sorted and free of duplicates, so comparisons ignore list order and repeated names.
     */
    TreeSet<String> nomi() {
        return risultati().stream().map(Person::getName).collect(Collectors.toCollection(TreeSet::new));
    }

    static TreeSet<String> attesi(Predicate<String[]> filtro) throws Exception {
        return Files.readAllLines(new File("stubs/database/stampatioffset.txt").toPath()).stream()
                .map(r -> r.split("\\|", -1)).filter(filtro).map(c -> c[7]).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void ogniCampoTrovaISuoiRecordEScriveLaCronologia() throws Exception {
        // Fields 0 to 4 are searched in turn, each against one column, e.g. field 2 "a02bc"
        // against column 17 starting with "A02BC", so lowercase input matches uppercase data.
        cerca("lipirton", 0);
        assertEquals(attesi(c -> c[7].contains("LIPIRTON")), nomi());
        Person lipirton = risultati().get(0);
        // The row's second text joins a column, the price and the company: here "37,50 €" and
        // "FARMALAB SPA" after a line break.
        assertEquals("PARACETAMOLO\n37,50 \u20AC - FARMALAB SPA", lipirton.getSurname());
        assertEquals(R.drawable.no, lipirton.getPhotoRes());
        assertEquals(R.drawable.sop_monog, lipirton.getPhoto2());
        cerca("paracetamolo", 1);
        assertEquals(attesi(c -> c[14].equals("PARACETAMOLO")), nomi());
        cerca("a02bc", 2);
        assertEquals(attesi(c -> c[17].startsWith("A02BC")), nomi());
        assertTrue(risultati().stream().allMatch(p -> p.getPhotoRes() == R.drawable.a && p.getPhoto2() == R.drawable.nota_monog));
        cerca("sanitex", 3);
        assertEquals(attesi(c -> c[8].equals("SANITEX SPA")), nomi());
        cerca("ipertensione", 4);
        // Field 4 maps one indication to several column-14 values; for "ipertensione" these four.
        assertEquals(attesi(c -> c[14].matches("AMLODIPINA|RAMIPRIL|ENALAPRIL|FUROSEMIDE")), nomi());
        // Five searches leave five history entries, and the first one, LIPIRTON, is the last line,
        // so newer entries come before older ones.
        assertTrue(leggi("Cronologia.txt").contains("\nIndicazioni - IPERTENSIONE\r\n"));
        assertTrue(leggi("Cronologia.txt").endsWith("\nFarmaci - LIPIRTON"));
        assertEquals(5, leggi("Cronologia.txt").split("\r\n").length);
    }

    @Test
    public void laRicercaPassataDaUnAltraSchermataParteDaSola() throws Exception {
        // The extra carries "field|text": field 2 and "n02aa01" run an uppercase match on column
        // 17 without any click.
        Intent intent = new Intent().putExtra("ParametroPassato", "2|n02aa01");
        schermata = Robolectric.buildActivity(main.class, intent).setup().get();
        attendi(100);
        assertEquals(attesi(c -> c[17].equals("N02AA01")), nomi());
    }

    @Test
    public void dopoGliEquivalentiLaPrimaSchermataCercaIlSuoTesto() throws Exception {
        cerca("lipirton", 0);
        ListView lista = schermata.findViewById(R.id.personListView);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        // The row click's intent opens the sheet, and its equivalents button opens a second main
        // screen; both are torn down before the first screen is used again.
        ActivityController<ExpandableList1> scheda = Robolectric.buildActivity(ExpandableList1.class, prossima(schermata)).setup();
        scheda.get().findViewById(R.id.panelequivalenti).performClick();
        ActivityController<main> equivalenti = Robolectric.buildActivity(main.class, prossima(scheda.get())).setup();
        attendi(100);
        equivalenti.pause().stop().destroy();
        scheda.pause().stop().destroy();
        // The first screen must search its own text and field, not the values the equivalents
        // screen was given.
        cerca("omeprazolo", 1);
        assertEquals(attesi(c -> c[14].equals("OMEPRAZOLO")), nomi());
    }

    @Test
    public void loStessoCampoCercaDiNuovo() throws Exception {
        cerca("paracetamolo", 1);
        cerca("omeprazolo", 1);
        assertEquals(attesi(c -> c[14].equals("OMEPRAZOLO")), nomi());
        // Reselecting the same field without animation counts as a new search: two typed searches
        // plus this one give three history lines.
        schermata.DoveCercare.setSelection(1, false);
        attendi(100);
        assertEquals(3, leggi("Cronologia.txt").split("\r\n").length);
    }

    @Test
    public void unaRicercaInCorsoNonSiMescolaConLaNuovaNeConLOrdinamento() throws Exception {
        List<Runnable> inCoda = new ArrayList<>();
        // AsyncTasks are queued instead of started, so both searches are pending before either
        // runs. Running them in order must leave only the omeprazolo rows, not a mix of the two.
        ShadowPausedAsyncTask.overrideExecutor(inCoda::add);
        cerca("paracetamolo", 1);
        cerca("omeprazolo", 1);
        inCoda.forEach(Runnable::run);
        attendi(100);
        assertEquals(attesi(c -> c[14].equals("OMEPRAZOLO")).size(), risultati().size());

        inCoda.clear();
        cerca("compresse", 0);
        // The queued search runs, then the name sort is clicked. RigheIntere must hold all
        // COMPRESSE records and match the adapter row for row.
        inCoda.forEach(Runnable::run);
        schermata.findViewById(R.id.ordinanome).performClick();
        attendi(100);
        assertEquals(attesi(c -> c[7].contains("COMPRESSE")).size(), schermata.RigheIntere.size());
        for (int i = 0; i < risultati().size(); i++) {
            assertEquals(risultati().get(i).getName(), schermata.RigheIntere.get(i).split("\\|")[7]);
        }
    }

    @Test
    public void ordinaRigheConLoStessoNomeSenzaPerderne() throws Exception {
        String lipirton = SchedaTest.record("LIPIRTON");
        // Clones the LIPIRTON record with a new nine-character code and a price of 1,00 instead of
        // 37,50, so the two rows share a name and differ in price.
        String copia = "099999999" + lipirton.substring(9).replace("|37,50|", "|1,00|");
        // The file length before the append is the byte offset where the clone will start.
        long posizione = new File(CARTELLA, "stampatioffset.txt").length();
        Files.write(new File(CARTELLA, "stampatioffset.txt").toPath(), (copia + "\r\n").getBytes(), StandardOpenOption.APPEND);
        // Adds that offset to LIPIRTON's offset list in the name index, so one name points at both
        // records.
        scrivi("nomi.txt", leggi("nomi.txt").replaceFirst("(LIPIRTON[^|]*\\|[0-9,]*)", "$1," + posizione));
        cerca("lipirton", 0);
        assertEquals(2, risultati().size());
        // The first click sorts by name and the second by price; neither may drop or duplicate a
        // row.
        for (int clic = 0; clic < 2; clic++) {
            schermata.findViewById(R.id.ordinanome).performClick();
            assertEquals(new TreeSet<>(List.of(lipirton, copia)), new TreeSet<>(schermata.RigheIntere));
        }
        // After the price sort, the 1,00 clone comes before the 37,50 original.
        assertEquals(copia, schermata.RigheIntere.get(0));
    }

    @Test
    public void codiceAicConRicercaBinariaEConRipiego() throws Exception {
        // Field 5 takes a code in three forms: all nine digits, a prefix such as "01739" that must
        // match every code starting with it, and a ten-character form whose leading "A" must not
        // stop the match.
        cerca("014765137", 5);
        assertEquals(attesi(c -> c[0].equals("014765137")), nomi());
        cerca("01739", 5);
        assertEquals(attesi(c -> c[0].startsWith("01739")), nomi());
        cerca("A012048832", 5);
        assertEquals(attesi(c -> c[0].equals("012048832")), nomi());
    }

    @Test
    public void toastPerTestoCortoEPerNessunRisultato() {
        ((AutoCompleteTextView) schermata.findViewById(R.id.EditText01)).setText("p");
        schermata.findViewById(R.id.Button01).performClick();
        // A single character is refused with this toast.
        assertEquals("Digitare almeno 2 caratteri per avviare la ricerca", ShadowToast.getTextOfLatestToast());
        cerca("nessunfarmaco", 0);
        assertEquals("Nessun risultato.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaLetteraCaricaISuggerimentiEScegliereneUnoCerca() throws Exception {
        AutoCompleteTextView casella = schermata.findViewById(R.id.EditText01);
        casella.setText("l");
        // A single letter fills the suggestion adapter, and its first entry is the alphabetically
        // first name that starts with L.
        assertEquals(attesi(c -> c[7].startsWith("L")).first(), casella.getAdapter().getItem(0));
        casella.setText(casella.getAdapter().getItem(0).toString());
        // Picking the suggestion and then choosing field 0 must return exactly the records with
        // that name.
        casella.getOnItemClickListener().onItemClick(null, null, 0, 0);
        schermata.DoveCercare.setSelection(0);
        attendi(100);
        assertEquals(attesi(c -> c[7].equals(casella.getText().toString())), nomi());
    }

    @Test
    public void ordinaPerNomeEPerPrezzoTenendoIlRecordDiOgniRiga() throws Exception {
        cerca("compresse", 0);
        List<Person> prima = risultati();
        ViewGroup pulsanti = (ViewGroup) schermata.findViewById(R.id.ordinanome).getParent();
        // The sort buttons share a parent whose second child is the "Ordina" label.
        assertEquals("Ordina", ((TextView) pulsanti.getChildAt(1)).getText().toString());
        schermata.findViewById(R.id.ordinanome).performClick();
        // The first click orders the names ascending, checked against the sorted expected list.
        assertEquals(new ArrayList<>(attesi(c -> c[7].contains("COMPRESSE"))), risultati().stream().map(Person::getName).collect(Collectors.toList()));
        schermata.findViewById(R.id.ordinanome).performClick();
        List<Person> perPrezzo = risultati();
        // The second click orders by ascending price, as read by prezzo.
        for (int i = 1; i < perPrezzo.size(); i++) {
            assertTrue(prezzo(perPrezzo.get(i - 1)) <= prezzo(perPrezzo.get(i)));
        }
        assertEquals(prima.size(), perPrezzo.size());
        for (int i = 0; i < perPrezzo.size(); i++) {
            assertEquals(perPrezzo.get(i).getName(), schermata.RigheIntere.get(i).split("\\|")[7]);
        }
        ListView lista = schermata.findViewById(R.id.personListView);
        // Clicking row 2 after sorting must open the sheet with that row's record and index, which
        // proves the rows and RigheIntere were reordered together.
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
        Intent scheda = prossima(schermata);
        assertEquals("ExpandableList1", classe(scheda));
        assertEquals(perPrezzo.get(2).getName(), scheda.getStringExtra("generica").split("\\|")[7]);
        assertEquals(perPrezzo.get(2).getIndex(), scheda.getStringExtra("indirizzo"));
    }

    @Test
    public void iFiltriMostranoSoloLeFormeSelezionateTranneNellaRicercaAic() throws Exception {
        FiltriRicerca filtri = Robolectric.setupActivity(FiltriRicerca.class);
        TextView stato = filtri.findViewById(R.id.textViewFiltri);
        // With every form selected, the status reports the filters as off.
        assertEquals("I filtri non sono attivi: visualizzerai tutti i risultati", stato.getText().toString());
        ExpandableListView lista = filtri.getExpandableListView();
        // Clicking the first child of group 0 clears the whole group and switches the status to
        // active.
        filtri.onChildClick(lista, riga(filtri, 0, 0), 0, 0, 0);
        assertTrue(main.colors.get(0).stream().noneMatch(Colore::getState));
        assertEquals("I filtri sono attivi: visualizzerai solo le formulazioni selezionate.", stato.getText().toString());
        int sciroppo = indice(0, "sciroppo");
        filtri.onChildClick(lista, riga(filtri, 0, sciroppo), 0, sciroppo, 0);
        assertTrue(main.colors.get(0).get(sciroppo).getState());

        cerca("paracetamolo", 1);
        // Only SCIROPPO and SUPPOSTE records are kept, so SUPPOSTE is still selected after the
        // group-0 clear. The field-5 code search ignores the filters.
        assertEquals(attesi(c -> c[14].equals("PARACETAMOLO") && c[10].matches("SCIROPPO|SUPPOSTE")), nomi());
        cerca("013179993", 5);
        assertEquals(attesi(c -> c[0].equals("013179993")), nomi());

        filtri.findViewById(R.id.deselezionatutti).performClick();
        assertTrue(main.colors.stream().flatMap(List::stream).noneMatch(Colore::getState));
        filtri.findViewById(R.id.selezionatutti).performClick();
        assertTrue(main.colors.stream().flatMap(List::stream).allMatch(Colore::getState));
        assertEquals("I filtri non sono attivi: visualizzerai tutti i risultati", stato.getText().toString());
    }

    @Test
    public void filtro_formaInteraTraBarreEVoceVuotaPerLaFormaMancante() throws Exception {
        // main.colors is static, so the state set here is the state the search reads.
        main.colors.get(0).set(indice(0, "capsule"), new Colore("capsule", false));
        cerca("ibuprofene", 1);
        assertEquals(attesi(c -> c[14].equals("IBUPROFENE")), nomi());
        // Forms are matched whole between bars: turning off "capsule" removes "|CAPSULE|" but
        // keeps "|CAPSULE MOLLI|".
        assertTrue(main.Filtri.contains("|CAPSULE MOLLI|") && !schermata.Filtri.contains("|CAPSULE|"));
        int vuota = main.colors.get(7).size() - 1;
        // Turning off the empty-named last entry of group 7 drops the records whose column 10 is
        // empty.
        main.colors.get(7).set(vuota, new Colore("", false));
        cerca("ibuprofene", 1);
        assertEquals(attesi(c -> c[14].equals("IBUPROFENE") && !c[10].isEmpty()), nomi());
    }

    @Test
    public void unaChiaveACavalloDelBloccoDa8KBVieneTrovata() throws Exception {
        cerca("ke", 0);
        // Two letters are enough to search, and the search must find every name that contains KE.
        assertEquals(attesi(c -> c[7].contains("KE")).size(), risultati().size());
        String lipirton = Files.readAllLines(new File(CARTELLA, "nomi.txt").toPath()).stream().filter(r -> r.startsWith("LIPIRTON")).findFirst().get();
        StringBuilder indice = new StringBuilder();
        // Each filler line is 19 characters, so 422 lines reach 8018. Then 166 X's and "|0\r\n"
        // bring the text to 8188, which leaves room for only four bytes of the next line in the
        // first block.
        for (int i = 0; indice.length() < 8000; i++) indice.append(String.format("RIEMPITIVO %04d|0\r\n", i));
        // "LIPI" ends the first 8 KB read, "RTON" and the offsets come with the second.
        indice.append("X".repeat(8192 - 4 - indice.length() - 4)).append("|0\r\n").append(lipirton).append("\r\n");
        assertEquals(8192 - 4, indice.indexOf(lipirton));
        scrivi("nomi.txt", indice.toString());
        cerca("lipirton", 0);
        assertEquals(attesi(c -> c[7].startsWith("LIPIRTON")), nomi());

        // A line longer than the 8 KB read: the first read holds no line break.
        String offset = lipirton.substring(lipirton.indexOf('|') + 1).split(",")[0];
        // Repeats the first offset until the line passes 9000 characters; a 5-digit offset gives
        // 1500 copies of six characters. nomi compares names as a set, so repeated rows collapse.
        scrivi("nomi.txt", lipirton + ("," + offset).repeat(9000 / (offset.length() + 1)) + "\r\n");
        cerca("lipirton", 0);
        assertEquals(attesi(c -> c[7].startsWith("LIPIRTON")), nomi());
    }

    /**
     * Builds a child view for onChildClick, standing in for the view a tap would pass.
     */
    View riga(FiltriRicerca filtri, int gruppo, int figlio) {
        ExpandableListView lista = filtri.getExpandableListView();
        return lista.getExpandableListAdapter().getChildView(gruppo, figlio, false, null, lista);
    }

    /**
     * Position of the named form within the group, or -1 when it is absent.
     */
    static int indice(int gruppo, String forma) {
        for (int i = 0; i < main.colors.get(gruppo).size(); i++) if (main.colors.get(gruppo).get(i).getColor().equals(forma)) return i;
        return -1;
    }

    /**
     * Reads the price between the last line break and the euro sign: "PARACETAMOLO\n37,50 € -
     * FARMALAB SPA" gives "37,50 ", which parses to 37.5.
     */
    static double prezzo(Person p) {
        String s = p.getSurname();
        return Double.parseDouble(s.substring(s.lastIndexOf('\n') + 1, s.lastIndexOf('\u20AC')).trim().replace(',', '.'));
    }
}
