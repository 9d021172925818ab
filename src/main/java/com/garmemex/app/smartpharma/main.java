/*
 * Searches a drug database kept as text files in the app's external files directory and lists the
 * matching records. Choosing a search field in the spinner, with a query of at least two
 * characters, starts a BackgroundWorker. Depending on the field, it scans that field's index file
 * or binary-searches the record file by code, then passes each record to AnalizzaRecord.
 * AnalizzaRecord publishes a Person row together with its raw line, which goes into RigheIntere so
 * that list and adapter stay index-aligned. ImpostaFiltri and RilevaFiltri turn the static
 * dosage-form checklists into the Filtri string that AnalizzaRecord checks each record against.
 * The handler dismisses the shared progress dialog pd, the two sort methods reorder rows and
 * RigheIntere together, and tapping a row hands its raw line on through BackgroundWorker2.
 */
package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Search state lives on fields shared by the UI callbacks and the AsyncTask inner classes; the
 * workers read posizione, DaCercare and filtriattivi as they were set just before execute.
 */
public class main extends Activity {

    /**
     * Which order the sort button applies next: true means the next press sorts by price, false by
     * name. Each press flips it, and a search that finds rows sets it to false.
     */
    boolean OrdinaAZ = true;
    AutoCompleteTextView CaselladiRicerca;
    ImageButton PanelOrdinaNome,Help, FiltraForma;
    ArrayAdapter<String> adapter;
    TextView testo;
    ListView listView;
    ImageButton Pulsante;
    /**
     * The query as last normalised in onItemSelected: upper case and trimmed, digits only for the
     * code field. The workers search for it as plain text.
     */
    String DaCercare;
    /**
     * Spinner index of the field searched, 0 to 5 in the order of items2. It picks the history
     * label, the data file, and whether form filters apply (only below 5).
     */
    int posizione = 0;
    /**
     * True from execute until that search's onPostExecute, so a new selection knows it must cancel
     * the running task first.
     */
    boolean funzioneattiva = false;

    /**
     * Checked dosage forms in upper case, opened and closed by '|', e.g. '|CAPSULE|CREMA|'. Built
     * by RilevaFiltri; being static, it outlives this instance.
     */
    public static String Filtri = "";
    /**
     * Text of the optional 'ParametroPassato' intent extra, in the form 'index|text'.
     */
    String ParametroPassato = "";

    /**
     * The current search task; an AsyncTask can run only once, so each search replaces it with a
     * new instance.
     */
    BackgroundWorker funzionediricerca;
    public static final String IME_OPTION_NO_MICROPHONE_COMPAT = "nm";
    /**
     * Set by RilevaFiltri when at least one form is unchecked; only then does AnalizzaRecord
     * filter by form.
     */
    boolean filtriattivi = false;

    /**
     * Scratch list that ImpostaFiltri fills for one group before adding it to colors.
     */
    ArrayList<Colore> color = new ArrayList<Colore>();
    /**
     * One list of forms per entry of groupNames, in the same order. Entry 0 of each list is the
     * 'tutto il gruppo' item, which RilevaFiltri skips. Static, so every instance reads the same
     * states.
     */
    static final ArrayList<ArrayList<Colore>> colors = new ArrayList<ArrayList<Colore>>();
    static ArrayList<Colore> groupNames = new ArrayList<Colore>();


    NDSpinner DoveCercare;
    /**
     * Raw record line for each list row. It is cleared at each search start and reordered by the
     * sorts in step with the adapter.
     */
    ArrayList<String> RigheIntere = new ArrayList<String>();

    /**
     * Progress dialog shown while a search or a row opening runs. Each show replaces this
     * reference, and the handler dismisses whatever it refers to at that moment.
     */
    private ProgressDialog pd = null;
    /**
     * Raw line of the tapped row, handed to the detail screen by BackgroundWorker2.
     */
    String rigadapassare;

    /**
     * Directory of the data files: one index file per text field, plus stampatioffset.txt, whose
     * lines are the full records, addressed by byte offset.
     */
    static String DB_PATH = Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/";

    /**
     * Wires the views. The search path is button or keyboard, then the spinner, then
     * onItemSelected, then BackgroundWorker. ImpostaFiltri runs first so colors is filled before
     * any search calls RilevaFiltri.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        funzionediricerca = new BackgroundWorker();

        // Rebuilds the static form lists with every form checked, so filter choices reset each
        // time this activity is created.
        ImpostaFiltri();

        // Order matters: each label's index becomes posizione, which the workers map to a data
        // file and a history label.
        String[] items2 = new String[] { "Nome commerciale",
                "Principio attivo",
                "Codice ATC",
                "Azienda",
                "Indicazioni",
                "Codice AIC",

        };


        DoveCercare = (NDSpinner) findViewById(R.id.Spinner01);
        adapter = new ArrayAdapter<String>(this, R.layout.riga_spinner, R.id.weekofday, items2);
        DoveCercare.setAdapter(adapter);

        // Every selection starts a search if the box holds at least 2 characters. Since Pulsante
        // only calls performClick on this spinner, choosing the field here is also what triggers
        // the search.
        DoveCercare.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View arg1, int position, long s) {


                if (CaselladiRicerca.getText().toString().length()>1){
                    DaCercare= CaselladiRicerca.getText().toString().toUpperCase();
                    posizione = DoveCercare.getSelectedItemPosition();
                    // Position 5 is the code field, so non-digits are stripped: 'A 012-345'
                    // becomes '012345'.
                    if (posizione == 5){
                        DaCercare = DaCercare.replaceAll("\\D+","");
                    }
                    DaCercare=DaCercare.trim();
                    // A bare 'EN' is searched as 'EN*' instead.
                    if (DaCercare.compareTo("EN") == 0){
                        DaCercare = "EN*";
                    }
                    // The box shows the normalised query. With 2 or more characters this does not
                    // reload the suggestion list, which happens only at length 1.
                    CaselladiRicerca.setText(DaCercare);

                    // The worker dismisses this through the handler, on its first record or when
                    // it finishes or fails.
                    pd = ProgressDialog.show(main.this, "SmartPharma",
                            "Attendere prego...", true, false);
                    // A search still running is cancelled first. Rows it had already queued are
                    // then dropped by the isCancelled checks in onProgressUpdate and
                    // AnalizzaRecord.
                    if (funzioneattiva){
                        funzionediricerca.cancel(true);
                        // Aspetto il reale cancellamento prima di proseguire....
                        while (funzionediricerca.isCancelled() != true) {}
                        funzioneattiva = false;
                    }

                    // Must run before execute, because onPreExecute reads filtriattivi for its
                    // toast and AnalizzaRecord reads Filtri.
                    RilevaFiltri();
                    funzionediricerca = new BackgroundWorker();
                    funzionediricerca.execute();
                    funzioneattiva = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // The search box; the text watcher below swaps its adapter for the suggestion list of the
        // typed first letter.
        CaselladiRicerca = (AutoCompleteTextView) findViewById(R.id.EditText01);
        CaselladiRicerca.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        CaselladiRicerca.requestFocus();
        // Intercetto il comando invio sulla tastiera per avviare il motore di ricerca anche da tastiera
        CaselladiRicerca.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the keyboard's search action is handled, taking the same path as
                        // the search button. Other actions return false and stay with the system.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            Pulsante.performClick();
                            handled = true;
                            // Nasconde la tastiera
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()){imm.hideSoftInputFromWindow(CaselladiRicerca.getWindowToken(), 0);}
                            CaselladiRicerca.dismissDropDown();
                        }
                        return handled;
                    }
                });
        // Picking a suggestion starts the search at once through the search button.
        CaselladiRicerca.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pulsante.performClick();
                // Nasconde la tastiera
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()){imm.hideSoftInputFromWindow(CaselladiRicerca.getWindowToken(), 0);}
                CaselladiRicerca.dismissDropDown();
            }});
        CaselladiRicerca.addTextChangedListener(new TextWatcher() {

            // Loads suggestions only when the box holds exactly one character. Letters a to z
            // (after lower-casing) each map to their own raw resource. Any other single character
            // leaves the stream null, and the exception from reading it lands in the catch, so the
            // previous adapter stays. Longer text keeps the adapter loaded at length 1, which the
            // box then filters by prefix.
            @Override
            public void afterTextChanged(Editable s) {
                String ricerca = CaselladiRicerca.getText().toString().toLowerCase();
                if (ricerca.length()==1){

                    try {
                        InputStream autocompleteFile = null;

                        if (ricerca.compareTo("a") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletea);}
                        else if (ricerca.compareTo("b") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleteb);}
                        else if (ricerca.compareTo("c") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletec);}
                        else if (ricerca.compareTo("d") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleted);}
                        else if (ricerca.compareTo("e") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletee);}
                        else if (ricerca.compareTo("f") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletef);}
                        else if (ricerca.compareTo("g") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleteg);}
                        else if (ricerca.compareTo("h") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleteh);}
                        else if (ricerca.compareTo("i") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletei);}
                        else if (ricerca.compareTo("j") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletej);}
                        else if (ricerca.compareTo("k") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletek);}
                        else if (ricerca.compareTo("l") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletel);}
                        else if (ricerca.compareTo("m") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletem);}
                        else if (ricerca.compareTo("n") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleten);}
                        else if (ricerca.compareTo("o") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleteo);}
                        else if (ricerca.compareTo("p") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletep);}
                        else if (ricerca.compareTo("q") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleteq);}
                        else if (ricerca.compareTo("r") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleter);}
                        else if (ricerca.compareTo("s") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletes);}
                        else if (ricerca.compareTo("t") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletet);}
                        else if (ricerca.compareTo("u") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompleteu);}
                        else if (ricerca.compareTo("v") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletev);}
                        else if (ricerca.compareTo("w") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletew);}
                        else if (ricerca.compareTo("x") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletex);}
                        else if (ricerca.compareTo("y") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletey);}
                        else if (ricerca.compareTo("z") == 0){autocompleteFile = getResources().openRawResource(R.raw.autocompletez);}

                        // The whole resource is read in one call into a buffer sized by
                        // available().
                        final BufferedReader autocompleteReader = new BufferedReader(new InputStreamReader(autocompleteFile));
                        final int barray = autocompleteFile.available();
                        char buffer[] = new char[barray];

                        autocompleteReader.read(buffer);
                        // One suggestion per CRLF-ended line; the -1 limit keeps a trailing empty
                        // entry.
                        final String [] arr = new String(buffer).split("\\r\\n", -1);
                        autocompleteReader.close();
                        final ArrayAdapter<String> adapter;
                        adapter = new ArrayAdapter<String>(main.this,
                                R.layout.list_item_autocomplete,
                                arr);
                        CaselladiRicerca.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        // With OrdinaAZ true this sorts by price and shows the A–Z icon for the next press;
        // otherwise it sorts by name and shows the euro icon.
        PanelOrdinaNome = (ImageButton) findViewById(R.id.ordinanome);
        PanelOrdinaNome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(OrdinaAZ){
                    OrdinaAZ = false;
                    Toast.makeText(main.this, "Risultati ordinati in ordine di prezzo", Toast.LENGTH_LONG).show();
                    OrdinaPrezzo();
                    PanelOrdinaNome.setImageResource(R.drawable.sortaz);
                }else{
                    OrdinaAZ = true;
                    Toast.makeText(main.this, "Risultati ordinati in ordine alfabetico", Toast.LENGTH_LONG).show();
                    OrdinaNome();
                    PanelOrdinaNome.setImageResource(R.drawable.euro);
                }



            }
        });
        // Opens FiltriRicerca. RilevaFiltri reads colors only when a search starts, so any change
        // to the form states counts from the next search.
        FiltraForma = (ImageButton) findViewById(R.id.formafarmaceutica);
        FiltraForma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(main.this, FiltriRicerca.class);
                main.this.startActivity(myIntent);

            }
        });

        // Opens Aiuto with 'parametri' set to 'farmaci'.
        Help = (ImageButton) findViewById(R.id.help);
        Help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(main.this, Aiuto.class);
                myIntent.putExtra("parametri", "farmaci");
                main.this.startActivity(myIntent);


            }
        });

        // Needs at least 2 characters. It starts no search itself: it calls performClick on the
        // spinner, whose selection listener runs the search.
        Pulsante = (ImageButton) findViewById(R.id.Button01);
        Pulsante.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        Pulsante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CaselladiRicerca.getText().toString().length()>1){
                    DoveCercare.performClick();
                }else{
                    Toast.makeText(main.this, "Digitare almeno 2 caratteri per avviare la ricerca", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Starts with an empty PersonAdapter; the workers fill it and the sorts reorder it.
        listView = (ListView)findViewById(R.id.personListView);
        listView.setAdapter(new PersonAdapter(this, R.layout.row_item, new ArrayList<Person>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            // The tapped position indexes RigheIntere, which stays aligned with the adapter. testo
            // keeps the row's index TextView for BackgroundWorker2 to read.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                testo = (TextView)view.findViewById(R.id.index);
                rigadapassare = RigheIntere.get(position);
                pd = ProgressDialog.show(main.this, "SmartPharma",
                        "Attendere prego...", true, false);

                (new BackgroundWorker2()).execute();

            }});


        // Another screen can open this one with 'ParametroPassato' as 'field index|text', e.g.
        // '1|ABC' selects field 1 and fills the box. When the extra is absent, getStringExtra
        // returns null, the length call throws into the catch, and the screen opens empty.
        Intent myIntent = getIntent();
        try {
            ParametroPassato = myIntent.getStringExtra("ParametroPassato");
            if (ParametroPassato.length()>0){
                // 1 | nomato
                DoveCercare.setSelection(Integer.parseInt(ParametroPassato.split("\\|")[0]));
                DaCercare = ParametroPassato.split("\\|")[1];
                CaselladiRicerca.setText(DaCercare);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }//Fine onCreate

    /**
     * Does no real background work: doInBackground only dismisses the progress dialog via the
     * handler. onPostExecute then runs on the UI thread and starts ExpandableList1 with the row's
     * index text as 'indirizzo' and its raw record as 'generica'.
     */
    public class BackgroundWorker2 extends AsyncTask<Void, Person, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            handler.sendEmptyMessage(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            Intent myIntent = new Intent(main.this, ExpandableList1.class);
            myIntent.putExtra("indirizzo", testo.getText());
            myIntent.putExtra("generica", rigadapassare);
            main.this.startActivity(myIntent);

        }


    }//Fine Worker

    /**
     * Runs one search. onPreExecute clears the results and logs the query to the history file.
     * doInBackground finds matching records and hands each to AnalizzaRecord, which publishes rows
     * as (Person, raw line) pairs. onPostExecute reports an empty result.
     */
    public class BackgroundWorker extends AsyncTask<Void, Object, Void> {

        /**
         * Clears results on the UI thread before doInBackground starts, so the new rows begin at
         * position 0 in both the adapter and RigheIntere.
         */
        @Override
        protected void onPreExecute() {
            ((ArrayAdapter<Person>) listView.getAdapter()).clear();
            numerodipersone=0;
            RigheIntere.clear();
            CaselladiRicerca.dismissDropDown();

            if (filtriattivi){
                Toast.makeText(main.this, "I filtri sono attivi: saranno visualizzate solo le forme farmaceutiche selezionate.", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(main.this, "I filtri sono disattivati: saranno visualizzati tutti i risultati", Toast.LENGTH_LONG).show();
            }


            // History file in the same directory as DB_PATH; the newest entry is kept on top.
            final File cronologia = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/"+"Cronologia.txt");

            // The entry is a time line 'D/M/YYYY H:M:S' followed by a line 'label - query'. Fields
            // are not zero padded, so minute 7 prints as '7'.
            Calendar now = Calendar.getInstance();
            String anno = String.valueOf(now.get(Calendar.YEAR));
            int intmese = now.get(Calendar.MONTH) + 1; // Note: zero based!
            String mese = String.valueOf(intmese);
            String giorno = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
            String ore = String.valueOf(now.get(Calendar.HOUR));
            String minuti = String.valueOf(now.get(Calendar.MINUTE));
            String secondi = String.valueOf(now.get(Calendar.SECOND));

            String cerca = "";
            // Same 0 to 5 mapping as items2, giving the short label written into the entry.
            switch (posizione){
                case 0: cerca = "Farmaci";break;
                case 1: cerca = "Principio";break;
                case 2: cerca = "ATC";break;
                case 3: cerca = "Ditta";break;
                case 4: cerca = "Indicazioni";break;
                case 5: cerca = "AIC";break;
                default: cerca = "";break;
            }

            String testoDaCercare = giorno + "/" + mese + "/" + anno + " " + ore + ":" + minuti + ":" + secondi + "\n" + cerca + " - " + DaCercare;

            // A new file gets just the entry. Otherwise the whole file is read and rewritten with
            // the entry and a CRLF in front, so it grows with every search, latest first.
            if(!cronologia.exists())
            {
                try{
                    cronologia.createNewFile();
                    FileOutputStream fos = new FileOutputStream(cronologia);

                    OutputStreamWriter writer = null;
                    writer = new OutputStreamWriter(fos, "UTF8");

                    PrintWriter fout=new PrintWriter(writer);
                    fout.write(testoDaCercare);
                    fout.close();
                    writer.close();
                    fos.close();

                }catch(IOException ioe){System.err.println(ioe);}

            } else {

                try{
                    // Reads the old content in one read call into a buffer of the file's length.
                    final int barray = (int) cronologia.length();

                    FileInputStream instructionFile = new FileInputStream(cronologia);
                    byte buffer[] = new byte[barray];
                    instructionFile.read(buffer);
                    instructionFile.close();

                    // This local testo hides the field testo set by the row click; only the local
                    // is used here.
                    String testo = testoDaCercare + "\r\n" + new String(buffer);

                    // false truncates, so the file is rewritten rather than appended to.
                    FileOutputStream fos = new FileOutputStream(cronologia,false);

                    OutputStreamWriter writer = null;
                    writer = new OutputStreamWriter(fos, "UTF8");

                    PrintWriter fout=new PrintWriter(writer);
                    fout.write(testo);
                    fout.close();
                    writer.close();
                    fos.close();

                }catch(IOException ioe){System.err.println(ioe);}


            }

            super.onPreExecute();
        }

        /**
         * posizione picks the source: fields 0 to 4 scan their own index file, and field 5
         * binary-searches stampatioffset.txt directly. Both paths stop at 200 results or on
         * cancel. Every exit, including a failure caught below, sends the handler message that
         * dismisses the progress dialog.
         */
        @Override
        protected Void doInBackground(Void... params) {

            String titolo = "";
            switch (posizione){
                case 0: titolo = "nomi.txt";break;
                case 1: titolo = "principi.txt";break;
                case 2: titolo = "codiciatc.txt";break;
                case 3: titolo = "ditte.txt";break;
                case 4: titolo = "indicazioni.txt";break;
                case 5: titolo = "Minsan";break;
                default: titolo = "";break;
            }

            try {

                // Code search: stampatioffset.txt is sorted by code, so it is searched over byte
                // offsets rather than line numbers.
                if (titolo == "Minsan"){

                    RandomAccessFile inFile = new RandomAccessFile(DB_PATH + "stampatioffset.txt", "r");

                    // precedente and lunghezza bound the byte window still to search, and
                    // contpunto is its midpoint: 0 and 100000 give 50000.
                    long precedente = 0;
                    long contpunto = 0;
                    long lunghezza = inFile.length();
                    contpunto = ((lunghezza - precedente)/2) + precedente;

                    String riga = "";

                    // Ricerca binaria sul file ordinato per codice
                    // An empty code (no digits typed) is looked for nowhere.
                    while ((lunghezza - precedente) > 7192 & !isCancelled() & numerodipersone < 200 & DaCercare.length() > 0){

                        // The seek lands on an arbitrary byte, so the first readLine discards the
                        // rest of the line it hits and the second reads the next whole record.
                        inFile.seek(contpunto);
                        riga = inFile.readLine();
                        riga = inFile.readLine();

                        // A code that starts with the query ends the search with that record, so
                        // this path yields at most one row.
                        if (riga.startsWith(DaCercare)){

                            AnalizzaRecord(riga);
                            break;
                        }else{

                            // DaCercare holds only digits here (non-digits were removed when
                            // position 5 was chosen). Codes have a fixed length, so they are
                            // compared as text, which also steers a code's first digits alone to
                            // the codes that start with them.
                            String codiceLetto = riga.split("\\|",-1)[0];
                            // A smaller query keeps the lower half, otherwise the upper. With
                            // window 0 to 100000 and midpoint 50000, a smaller query makes the
                            // window 0 to 50000 and the next midpoint 25000.
                            if (DaCercare.compareTo(codiceLetto) < 0){
                                lunghezza = contpunto;
                            }else{
                                precedente = contpunto;
                            }

                        }

                        contpunto = ((lunghezza - precedente)/2) + precedente;

                    }

                    // If halving found nothing, one 8192-byte block starting 1000 bytes before
                    // precedente is searched as text: precedente 5000 reads bytes 4000 to 12191.
                    // Below 1000 the block starts at precedente itself.
                    if (numerodipersone < 1 & DaCercare.length() > 0){

                        if (precedente > 999){
                            inFile.seek(precedente - 1000);
                        }
                        else{
                            inFile.seek(precedente);
                        }

                        byte[] buffer = new byte[8192];
                        inFile.read(buffer);

                        String st = new String(buffer);
                        int posizionelettura = 0;
                        // Takes the first occurrence of the query in the block, and the text from
                        // there to the following CRLF, as the record line.
                        posizionelettura = st.indexOf(DaCercare,0);
                        if (posizionelettura != -1){
                            String stringa = st.substring(posizionelettura,st.indexOf("\r\n", posizionelettura));
                            AnalizzaRecord(stringa);
                        }

                    }
                    inFile.close();
                    // Dismisses the dialog; onPostExecute reports if nothing was found.
                    handler.sendEmptyMessage(0);

                }else{
                    // Index search. The field's index file holds lines of the form
                    // 'text|offset,offset,...', each offset pointing at a record line in
                    // stampatioffset.txt. The file is read in 8192-byte blocks, and riga carries
                    // the cut-off tail of one block into the next.
                    String TypedText = "";

                    final File instructionFile = new File(DB_PATH + titolo);

                    FileInputStream fin;
                    fin = new FileInputStream(instructionFile);

                    BufferedInputStream bis = new BufferedInputStream(fin,8192);
                    DataInputStream dis = new DataInputStream(bis);

                    // Opened once before the scan and reused for every seek.
                    final RandomAccessFile inFile = new RandomAccessFile(DB_PATH + "stampatioffset.txt", "r");

                    String riga = "";
                    int lunghezzariga = 0;
                    int puntatore = 0;
                    final int defaultlunghezza = 8192;
                    int posizionelettura = 0;
                    String daillustrare = "";
                    String testorecord = "";
                    int posizionevirgola = 0;
                    String st2 = "";
                    String [] righe = null;

                    while (puntatore > -1 & !isCancelled() & numerodipersone < 200){

                        // qui leggo un pezzo di testo dal file
                        byte[] buffer = new byte[defaultlunghezza];
                        // puntatore becomes -1 at end of file, which ends the outer loop after one
                        // more pass over the carried text.
                        puntatore = dis.read(buffer);

                        st2 = new String(buffer);
                        TypedText = riga + st2; // gli accodo eventuale riga tagliata
                        // lunghezzariga marks the end of the last complete line, and only matches
                        // before it are handled now. With 'AB|1\r\nCD', 'CD' is kept for the next
                        // block, so a match in the tail is handled once, there.
                        lunghezzariga = TypedText.lastIndexOf("\r\n");
                        riga = TypedText.substring(lunghezzariga < 0 ? 0 : lunghezzariga+2); // scrivo i pezzi di riga che eventualmente restano fuori dal buffer

                        // Matches are substrings anywhere in a line's text, not only at its start:
                        // 'CET' finds a line that begins 'PARACETAMOLO'.
                        posizionelettura = TypedText.indexOf(DaCercare,0);

                        // Each match before the last complete line lists every offset on its line,
                        // one row per offset.
                        while (posizionelettura > -1 & posizionelettura < lunghezzariga){
                            // Qui devo leggere i numeri di linea

                            posizionevirgola = TypedText.indexOf("|",posizionelettura)+1;
                            daillustrare = TypedText.substring(posizionevirgola,TypedText.indexOf("\r\n", posizionevirgola)); // Posizioni dal carattere | al fine linea, ovvero le cifre che determinano quali parti di record illustrare
                            righe = daillustrare.split(",",-1); // separo ogni riga

                            for (int i = 0;i<righe.length;i++){


                                // Sent once per record, so the progress dialog closes as soon as
                                // results start to arrive.
                                handler.sendEmptyMessage(0);

                                // Each offset is the byte position where a record starts, so one
                                // readLine returns the whole record.
                                inFile.seek(Integer.parseInt(righe[i]));
                                testorecord = inFile.readLine();

                                AnalizzaRecord(testorecord);

                            }
                            // The next match is looked for after this line, which is listed once.
                            posizionelettura = TypedText.indexOf(DaCercare,TypedText.indexOf("\r\n", posizionevirgola));

                        }

                    }

                    fin.close();
                    bis.close();
                    dis.close();
                    inFile.close();

                    handler.sendEmptyMessage(0);

                }
            }catch (Exception  e){
                handler.sendEmptyMessage(0);

            }


            return null;

        }

        /**
         * Runs on the UI thread after a completed scan. For a cancelled task AsyncTask calls
         * onCancelled instead, and onItemSelected resets funzioneattiva itself in that case.
         */
        @Override
        protected void onPostExecute(Void unused) {

            funzioneattiva = false;
            if (numerodipersone == 0){
                String nessuno = "Nessun risultato.";
                if (filtriattivi){
                    nessuno = nessuno + " Hai impostato filtri troppo restrittivi?";
                }
                Toast.makeText(main.this, nessuno, Toast.LENGTH_LONG).show();
            }else{
                // Rows arrive in file order; OrdinaAZ false makes the next press of the sort
                // button sort them by name.
                OrdinaAZ = false;
            }
            CaselladiRicerca.dismissDropDown();
            listView.requestFocus();
        }


        @Override
        protected void onProgressUpdate(Object...persons) {
            // Rows of a cancelled search still in the queue are dropped.
            if (isCancelled()) return;
            // RigheIntere gets the record together with its row, on this thread only. Adapter
            // position i therefore maps to RigheIntere.get(i), which the list click handler and
            // the sorts rely on.
            ((ArrayAdapter<Person>) listView.getAdapter()).add((Person) persons[0]);
            RigheIntere.add((String) persons[1]);
            super.onProgressUpdate(persons);
        }


        /**
         * Splits a record line on '|', keeping empty trailing fields through the -1 limit, and
         * builds one row. Field [7] is the name, [14], [9] and [8] make the second line with [9]
         * shown as a euro price, [1] picks the class icon, and [2], [11] and [18] pick the
         * prescription icon. It runs on the worker thread, so it hands the row to onProgressUpdate
         * and counts it in numerodipersone.
         */
        private void AnalizzaRecord(String testorecord){
            // A cancelled search adds nothing more to the count of the new one.
            if (isCancelled()) return;


            String [] pezziRecord = testorecord.split("\\|",-1);
            // Controllo se ci sono Forme Farmaceutiche fastidiose
            if(filtriattivi){
                // Drops a record whose form field [10] is not among the checked forms: Filtri
                // '|CAPSULE|CREMA|' keeps 'CREMA' and drops 'GEL'. The match is on the exact text
                // between bars, and code searches (posizione 5) are never filtered.
                if (Filtri.indexOf("|" + pezziRecord[10] + "|") == -1 & posizione < 5){return;} // SE filtro attivo ma se FF non presente salta....

            }




            // Class icon: 'C', 'H' or 'A' in field [1] each get their own drawable; anything else,
            // empty included, gets no.
            int simbolo = -1;
            if (pezziRecord[1].length() > 0){
                if (pezziRecord[1].compareTo("C") == 0){
                    simbolo = R.drawable.c;
                }else if (pezziRecord[1].compareTo("H") == 0){
                    simbolo = R.drawable.h;
                }else if (pezziRecord[1].compareTo("A") == 0){
                    simbolo = R.drawable.a;
                }else{
                    simbolo = R.drawable.no;
                }
            }else{
                simbolo = R.drawable.no;
            }

            // Prescription icon: sop for 'FARMACO DA BANCO' in [2], otherwise no. A non-empty [18]
            // other than '0' switches to the _monog variant.
            int simboloricetta = -1;
            if (pezziRecord[2].length() > 0){
                if (pezziRecord[2].compareTo("FARMACO DA BANCO") == 0){
                    simboloricetta = R.drawable.sop;
                    if (pezziRecord[18].length() > 0 & (pezziRecord[18].compareTo("0") != 0)){
                        simboloricetta = R.drawable.sop_monog;
                    }
                }else{
                    simboloricetta = R.drawable.no;
                }
            }else{
                simboloricetta = R.drawable.no;
            }

            // A non-empty [11] overrides the choice above with nota, or nota_monog under the same
            // [18] rule. Without it, only the no icon can still get its _monog variant, since
            // sop_monog was already set above.
            if (pezziRecord[11].length() > 0){
                simboloricetta = R.drawable.nota;
                if (pezziRecord[18].length() > 0 & (pezziRecord[18].compareTo("0") != 0)){
                    simboloricetta = R.drawable.nota_monog;
                }
            }else{
                if ((simboloricetta == R.drawable.no) & (pezziRecord[18].length() > 0) & (pezziRecord[18].compareTo("0") != 0)){
                    simboloricetta = R.drawable.no_monog;
                }

            }


            // An empty price becomes '0,00', so the row shows 0,00 € and OrdinaPrezzo sorts it
            // ahead of any higher price.
            if (pezziRecord[9] == null){
                pezziRecord[9] = "0,00";
            }else if(pezziRecord[9].length() == 0){
                pezziRecord[9] =  "0,00";
            }


            // Publishes the row together with its raw line. The adapter is updated later on the UI
            // thread, but the count rises here at once, so the 200 cap counts rows handed over
            // rather than rows shown.
            publishProgress(new Person(pezziRecord[7],
                    pezziRecord[14] + "\n" + pezziRecord[9] + " \u20AC - "
                            + pezziRecord[8],
                    simbolo, simboloricetta, pezziRecord[18]), testorecord);
            numerodipersone++;

        }

    }

    /**
     * Created with the activity on the UI thread, so messages sent from the workers' background
     * threads are handled on that thread. Each message only dismisses pd, and one search can send
     * many. The try catches any failure of dismiss.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            try {
                if (pd != null)
                {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Rows published by the current search, reset in onPreExecute. It is raised on the worker
     * thread, checked against the 200 cap in the scan loops, and read by onPostExecute.
     */
    int numerodipersone = 0;


    /**
     * Sorts rows by name, ignoring case. Each name is tagged with its position, the tags are
     * sorted, and the positions rebuild both the adapter and RigheIntere in the new order. Names
     * 'b' and 'A' give 'b\t0' and 'A\t1', which sort to 'A\t1', 'b\t0', so row 1 comes first.
     */
    private void OrdinaNome(){
        try {


            PersonAdapter adapter = ((PersonAdapter)listView.getAdapter());
            Person array[] = new Person [adapter.getCount()];

            int i1 =adapter.getCount();
            String array1[] = new String[i1];

            // Each name carries its row's position after a tab, which sorts before any character
            // of a name, as in OrdinaPrezzo.
            for(int i = 0; i < i1; i++) {
                array1[i] = adapter.getItem(i).getName() + "\t" + i;
            }

            ArrayList<String> Ordinato = new ArrayList<String>();
            Arrays.sort(array1, String.CASE_INSENSITIVE_ORDER);
            for(int i = 0; i < i1; i++) {
                // The original position, to carry the row's raw record over to the same new position.
                int j = Integer.parseInt(array1[i].substring(array1[i].lastIndexOf('\t')+ 1));
                array[i] = adapter.getItem(j);

                Ordinato.add(RigheIntere.get(j));
            }
            RigheIntere.clear();
            // RigheIntere is replaced by a copy in the new order, so it stays aligned with the
            // rebuilt adapter.
            RigheIntere = (ArrayList<String>) Ordinato.clone();
            ((ArrayAdapter<Person>) listView.getAdapter()).clear();

            for(int i = 0; i < i1; i++) {
                ((ArrayAdapter<Person>) listView.getAdapter()).add(array[i]);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sorts rows by the price in their second line, cheapest first, with ties broken by name. The
     * price is padded with zeros on the left to 10 characters, so for two-decimal prices text
     * order matches numeric order: '9,90 ' becomes '000009,90 ' and sorts before '000012,50 '.
     */
    private void OrdinaPrezzo(){
        try {
            PersonAdapter adapter = ((PersonAdapter)listView.getAdapter());
            Person array[] = new Person [adapter.getCount()];
            int i1 =adapter.getCount();
            String array1[] = new String[i1];
            int lunghezza = 0;
            String numero = "";
            for(int i = 0; i < i1; i++) {
                numero = adapter.getItem(i).getSurname();
                // The second line is field [14], a newline, then the price followed by ' € - ' and
                // field [8], as AnalizzaRecord builds it. So this cut keeps the price with its
                // trailing space.
                numero = numero.substring(numero.lastIndexOf('\n')+ 1,numero.lastIndexOf('\u20AC'));
                lunghezza = numero.length();

                while (lunghezza < 10){
                    numero = "0" + numero;
                    lunghezza = numero.length();

                }
                // Appending "|name" makes equal prices sort by name. The row's own position follows
                // a tab, which sorts before any character of a name, so the text after the tab
                // gives the row back without changing the order.
                array1[i] = numero + "|" + adapter.getItem(i).getName() + "\t" + i;
            }

            ArrayList<String> Ordinato = new ArrayList<String>();
            Arrays.sort(array1, String.CASE_INSENSITIVE_ORDER);
            for(int i = 0; i < i1; i++) {
                // Keeps only the position after the tab.
                array1[i] = array1[i].substring(array1[i].lastIndexOf('\t')+ 1);
            }

            for(int i = 0; i < i1; i++) {
                int j = Integer.parseInt(array1[i]);
                array[i] = adapter.getItem(j);

                Ordinato.add(RigheIntere.get(j));
            }
            RigheIntere.clear();
            RigheIntere = (ArrayList<String>) Ordinato.clone();
            ((ArrayAdapter<Person>) listView.getAdapter()).clear();
            for(int i = 0; i < i1; i++) {
                ((ArrayAdapter<Person>) listView.getAdapter()).add(array[i]);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills groupNames with eight groups and colors with one list of forms per group, in the same
     * order, every entry checked. Entry 0 of each list, 'tutto il gruppo', stands for the whole
     * group and is not itself a form; RilevaFiltri starts at index 1. Both lists are cleared
     * first, so calling again resets every state rather than adding duplicates.
     */
    void ImpostaFiltri(){

        groupNames.clear();
        // The trailing numbers give each group's index, which is also the index of its list in
        // colors.
        groupNames.add(new Colore("Orale", true)); // 0
        groupNames.add(new Colore("Parenterale", true)); // 1
        groupNames.add(new Colore("Inalazione", true)); // 2
        groupNames.add(new Colore("Topico", true)); // 3
        groupNames.add(new Colore("Oftalmico", true)); // 4
        groupNames.add(new Colore("ORL", true)); // 5
        groupNames.add(new Colore("Retto-Uro-Gineco", true)); // 6
        groupNames.add(new Colore("Altro", true)); // 7

        colors.clear();
        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("biscotti", true));
        color.add(new Colore("capsule", true));
        color.add(new Colore("capsule gastroresistenti", true));
        color.add(new Colore("capsule molli", true));
        color.add(new Colore("capsule rigide", true));
        color.add(new Colore("capsule rigide gastrores", true));
        color.add(new Colore("capsule rigide rm", true));
        color.add(new Colore("capsule rigide rp", true));
        color.add(new Colore("capsule rm", true));
        color.add(new Colore("capsule rp", true));
        color.add(new Colore("caramelle", true));
        color.add(new Colore("caramelle e pastiglie", true));
        color.add(new Colore("collutorio", true));
        color.add(new Colore("collutorio concentrato", true));
        color.add(new Colore("compresse delitescenti", true));
        color.add(new Colore("pillole", true));
        color.add(new Colore("soluzione gastroent polv solv", true));
        color.add(new Colore("compresse", true));
        color.add(new Colore("compresse dispersibili", true));
        color.add(new Colore("compresse divisibili", true));
        color.add(new Colore("compresse divisibili rm", true));
        color.add(new Colore("compresse divisibili rp", true));
        color.add(new Colore("compresse effervescenti", true));
        color.add(new Colore("compresse effervescenti divis", true));
        color.add(new Colore("compresse effervescenti solub.", true));
        color.add(new Colore("compresse gastroresistenti", true));
        color.add(new Colore("compresse gastroresistenti rm", true));
        color.add(new Colore("compresse gastroresistenti rp", true));
        color.add(new Colore("compresse masticabili", true));
        color.add(new Colore("compresse orodispers./subling.", true));
        color.add(new Colore("compresse orodispersibili", true));
        color.add(new Colore("compresse rc", true));
        color.add(new Colore("compresse rivestite", true));
        color.add(new Colore("compresse rivestite divisibili", true));
        color.add(new Colore("compresse rivestite gastrores", true));
        color.add(new Colore("compresse rivestite masticab", true));
        color.add(new Colore("compresse rivestite rm", true));
        color.add(new Colore("compresse rivestite rp", true));
        color.add(new Colore("compresse rm", true));
        color.add(new Colore("compresse rp", true));
        color.add(new Colore("compresse solub e masticabili", true));
        color.add(new Colore("compresse solubili", true));
        color.add(new Colore("compresse sublinguali", true));
        color.add(new Colore("confetti", true));
        color.add(new Colore("discoidi", true));
        color.add(new Colore("elisir", true));
        color.add(new Colore("emulsione orale", true));
        color.add(new Colore("flaconcini os", true));
        color.add(new Colore("gel dentale", true));
        color.add(new Colore("gel intestinale", true));
        color.add(new Colore("gel orale", true));
        color.add(new Colore("gocce orali", true));
        color.add(new Colore("gocce orali emulsione", true));
        color.add(new Colore("gocce orali soluzione", true));
        color.add(new Colore("gocce orali sospensione", true));
        color.add(new Colore("granulato", true));
        color.add(new Colore("granulato per soluzione orale", true));
        color.add(new Colore("granulato per sospens orale", true));
        color.add(new Colore("granulato rm", true));
        color.add(new Colore("granuli", true));
        color.add(new Colore("liofilizzato orale", true));
        color.add(new Colore("marmellata", true));
        color.add(new Colore("pasta", true));
        color.add(new Colore("pasta gengivale", true));
        color.add(new Colore("pasta orale", true));
        color.add(new Colore("pastiglie", true));
        color.add(new Colore("perle", true));
        color.add(new Colore("perlongetten", true));
        color.add(new Colore("polvere orale", true));
        color.add(new Colore("sciroppo", true));
        color.add(new Colore("soluzione dentale", true));
        color.add(new Colore("soluzione gengivale", true));
        color.add(new Colore("soluzione mucosa orale", true));
        color.add(new Colore("soluzione orale", true));
        color.add(new Colore("soluzione orale concentrato", true));
        color.add(new Colore("soluzione orale polv solv", true));
        color.add(new Colore("soluzione orale polvere", true));
        // This form is also listed in the Retto-Uro-Gineco group. RilevaFiltri adds it once for
        // each checked entry, and one copy in Filtri is enough for a match.
        color.add(new Colore("soluzione orale/clisma", true));
        color.add(new Colore("sospensione orale", true));
        color.add(new Colore("sospensione orale polv solv", true));
        color.add(new Colore("sospensione orale polvere", true));
        color.add(new Colore("sospensione orale/rettale polv", true));
        color.add(new Colore("sospensione spray mucosa orale", true));
        color.add(new Colore("spray mucosa orale", true));
        color.add(new Colore("spray sublinguale", true));
        color.add(new Colore("tisana", true));
        colors.add(color);

        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("dispersione per infusione", true));
        color.add(new Colore("emulsione iniettabile", true));
        color.add(new Colore("emulsione per infusione", true));
        color.add(new Colore("emulsione per infusione conc", true));
        color.add(new Colore("fiala + siringa", true));
        color.add(new Colore("fiale", true));
        color.add(new Colore("fiale + fiale solvente", true));
        color.add(new Colore("flaconcini + fiale solvente", true));
        color.add(new Colore("flaconcini/fialoidi", true));
        color.add(new Colore("polv. sol. iniet/inf/neb", true));
        color.add(new Colore("polvere per soluzione", true));
        color.add(new Colore("polvere per sospensione", true));
        color.add(new Colore("preparazione iniettabile", true));
        color.add(new Colore("soluzione iniet/inal/topica", true));
        color.add(new Colore("soluzione iniett conc solv", true));
        color.add(new Colore("soluzione iniett polv solv", true));
        color.add(new Colore("soluzione iniettabile", true));
        color.add(new Colore("soluzione iniettabile polv", true));
        color.add(new Colore("soluzione iniettabile rp", true));
        color.add(new Colore("soluzione iniettabile/orale", true));
        color.add(new Colore("soluzione per dialisi periton", true));
        color.add(new Colore("soluzione per emodialisi", true));
        color.add(new Colore("soluzione per infus polv conc", true));
        color.add(new Colore("soluzione per infus polv solv", true));
        color.add(new Colore("soluzione per infusione", true));
        color.add(new Colore("soluzione per infusione conc", true));
        color.add(new Colore("soluzione per infusione polv", true));
        color.add(new Colore("solvente uso parenterale", true));
        color.add(new Colore("sospensione iniett polv solv", true));
        color.add(new Colore("sospensione iniett rp pol solv", true));
        color.add(new Colore("sospensione iniettabile", true));
        color.add(new Colore("sospensione iniettabile polv", true));
        color.add(new Colore("sospensione iniettabile rp", true));
        color.add(new Colore("sospensione per infusione conc", true));
        color.add(new Colore("sospensione per infusione polv", true));
        color.add(new Colore("tubo siringa", true));
        colors.add(color);

        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("aerosol", true));
        color.add(new Colore("compresse per suffumigi", true));
        color.add(new Colore("soluzione per suffumigi", true));
        color.add(new Colore("gel nasale", true));
        color.add(new Colore("pomata rinologica", true));
        color.add(new Colore("unguento per inalazione", true));
        color.add(new Colore("liquido per inalazione", true));
        color.add(new Colore("polvere per inalazione", true));
        color.add(new Colore("soluzione per inalazione", true));
        color.add(new Colore("soluzione per nebuliz pol solv", true));
        color.add(new Colore("soluzione per nebuliz polv", true));
        color.add(new Colore("soluzione per nebuliz/orale", true));
        color.add(new Colore("soluzione per nebulizzazione", true));
        color.add(new Colore("soluzione pressur per inalaz", true));
        color.add(new Colore("sospensione per nebuliz", true));
        color.add(new Colore("sospensione pressur per inalaz", true));
        color.add(new Colore("spray nasale", true));
        color.add(new Colore("spray nasale soluzione", true));
        color.add(new Colore("spray nasale sospensione", true));
        color.add(new Colore("spray nasale/orale soluzione", true));
        color.add(new Colore("stick per inalazione", true));
        colors.add(color);


        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("cerotti + compresse rivestite", true));
        color.add(new Colore("compresse soluzione cutanea", true));
        color.add(new Colore("empiastro medicato", true));
        color.add(new Colore("latte dermatologico", true));
        color.add(new Colore("sospensione uso esterno", true));
        color.add(new Colore("cerotti medicati", true));
        color.add(new Colore("cerotti transdermici", true));
        color.add(new Colore("crema", true));
        color.add(new Colore("crema dermatologica", true));
        color.add(new Colore("emulsione dermatologica", true));
        color.add(new Colore("gel transdermico", true));
        color.add(new Colore("liquido uso esterno", true));
        color.add(new Colore("lozione", true));
        color.add(new Colore("polvere uso esterno", true));
        color.add(new Colore("pomata", true));
        color.add(new Colore("shampoo", true));
        color.add(new Colore("smalto medicato", true));
        color.add(new Colore("soluzione cutanea", true));
        color.add(new Colore("soluzione cutanea conc", true));
        color.add(new Colore("soluzione cutanea polv solv", true));
        color.add(new Colore("spray cutaneo soluzione", true));
        color.add(new Colore("spray cutaneo sospensione", true));
        color.add(new Colore("tintura", true));
        color.add(new Colore("unguento dermatologico", true));
        colors.add(color);

        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("collirio", true));
        color.add(new Colore("collirio emulsione", true));
        color.add(new Colore("collirio rp", true));
        color.add(new Colore("collirio soluzione", true));
        color.add(new Colore("collirio soluzione polv e solv", true));
        color.add(new Colore("collirio sospensione", true));
        color.add(new Colore("crema oftalmica", true));
        color.add(new Colore("gel oftalmico", true));
        color.add(new Colore("inserto oftalmico", true));
        color.add(new Colore("pomata oftalmica", true));
        color.add(new Colore("soluzione oftalmica", true));
        color.add(new Colore("unguento oftalmico", true));
        color.add(new Colore("bagno oculare", true));
        colors.add(color);

        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("gocce auricolari", true));
        color.add(new Colore("gocce auricolari soluzione", true));
        color.add(new Colore("gocce auricolari sospensione", true));
        color.add(new Colore("soluzione otologica polv solv", true));
        color.add(new Colore("gocce nasali", true));
        color.add(new Colore("gocce nasali soluzione", true));
        color.add(new Colore("gocce orl", true));
        color.add(new Colore("gocce orl sospensione", true));
        color.add(new Colore("unguento rinologico", true));
        colors.add(color);

        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("bastoncino uretrale", true));
        color.add(new Colore("capsule vaginali", true));
        color.add(new Colore("clisma", true));
        color.add(new Colore("compresse mucoadesive", true));
        color.add(new Colore("compresse vaginali", true));
        color.add(new Colore("crema rettale", true));
        color.add(new Colore("crema vaginale", true));
        color.add(new Colore("dispositivo intrauterino", true));
        color.add(new Colore("dispositivo vaginale", true));
        color.add(new Colore("gel rettale", true));
        color.add(new Colore("gel uretrale", true));
        color.add(new Colore("gel vaginale", true));
        color.add(new Colore("candelette vaginali", true));
        color.add(new Colore("lavanda vaginale polvere", true));
        color.add(new Colore("polvere per sosp.endovescicale", true));
        color.add(new Colore("sospensione rettale polv", true));
        color.add(new Colore("lavanda vaginale", true));
        color.add(new Colore("microclisma", true));
        color.add(new Colore("ovuli rp", true));
        color.add(new Colore("ovuli vaginali", true));
        color.add(new Colore("pomata rettale", true));
        color.add(new Colore("schiuma ginecologica", true));
        color.add(new Colore("schiuma rettale", true));
        // Same form as in the Orale group; each entry has its own checked state.
        color.add(new Colore("soluzione orale/clisma", true));
        color.add(new Colore("soluzione rettale", true));
        color.add(new Colore("soluzione vaginale", true));
        color.add(new Colore("soluzione vaginale conc solv", true));
        color.add(new Colore("sospensione endovesc polv solv", true));
        color.add(new Colore("sospensione endovescicale polv", true));
        color.add(new Colore("sospensione rettale", true));
        color.add(new Colore("supposte", true));
        color.add(new Colore("unguento rettale", true));
        colors.add(color);

        color = new ArrayList<Colore>();
        color.add(new Colore("tutto il gruppo", true));
        color.add(new Colore("collodio", true));
        color.add(new Colore("emulsione", true));
        color.add(new Colore("film orodispersibile", true));
        color.add(new Colore("garze", true));
        color.add(new Colore("gas", true));
        color.add(new Colore("gel", true));
        color.add(new Colore("generatore di radionuclidi", true));
        color.add(new Colore("impianto", true));
        color.add(new Colore("impianto rp", true));
        color.add(new Colore("inserto dentale", true));
        color.add(new Colore("latte", true));
        color.add(new Colore("liquido", true));
        color.add(new Colore("liquido lubrificante", true));
        color.add(new Colore("matita cutanea", true));
        color.add(new Colore("matrice sigillante", true));
        color.add(new Colore("precursore radiofarmaceutico", true));
        color.add(new Colore("schiuma", true));
        color.add(new Colore("soluzione", true));
        color.add(new Colore("soluzione adesivo tissutale", true));
        color.add(new Colore("soluzione anticoagulante", true));
        color.add(new Colore("soluzione conservazione organi", true));
        color.add(new Colore("soluzione per irrigazione", true));
        color.add(new Colore("sospensione per instillazione", true));
        color.add(new Colore("spray", true));
        color.add(new Colore("tessuto vivente coltura cellul", true));
        color.add(new Colore("test diagnostico", true));
        color.add(new Colore("unguento", true));
        color.add(new Colore("adesivo tissutale polv e solv", true));
        color.add(new Colore("cartuccia", true));
        color.add(new Colore("boli", true));
        color.add(new Colore("cialdini/cachet", true));
        color.add(new Colore("collare", true));
        color.add(new Colore("crema gengivale", true));
        color.add(new Colore("dispersione per alveare", true));
        color.add(new Colore("dispositivo intraruminale", true));
        color.add(new Colore("fialesiringhe", true));
        color.add(new Colore("gengivario", true));
        color.add(new Colore("gengivario concentrato", true));
        color.add(new Colore("pasta dentale", true));
        color.add(new Colore("pessari/spugne", true));
        color.add(new Colore("polvere parodontale", true));
        color.add(new Colore("pomata intramammaria", true));
        color.add(new Colore("sali", true));
        color.add(new Colore("soluzione pour on", true));
        color.add(new Colore("soluzione spot on", true));
        color.add(new Colore("sospensione dentale", true));
        color.add(new Colore("sospensione per impianto polv", true));
        color.add(new Colore("tampone", true));
        color.add(new Colore("spugna medicata", true));
        color.add(new Colore("striscia per alveare", true));
        color.add(new Colore("tavoletta gel per api", true));
        color.add(new Colore("varie u.e.:ovatta", true));
        // An empty name puts '||' into Filtri, so records with an empty form field pass the filter
        // while this entry is checked.
        color.add(new Colore("", true));
        colors.add(color);


    }

    /**
     * Rebuilds Filtri from the checked forms and sets filtriattivi when any form is unchecked.
     * With everything checked, Filtri lists every form but AnalizzaRecord ignores it. If only
     * 'crema' and 'gel' are checked, Filtri becomes '|CREMA|GEL|' and filtriattivi true. Always
     * returns true.
     */
    boolean RilevaFiltri(){
        Colore colore;
        String coloreattuale;
        Filtri = "|";
        filtriattivi = false;
        int gruppocolori = colors.size();
        for(int i = 0; i < gruppocolori; i++) {
            int gruppocolore = colors.get(i).size();
            // Starts at 1 to skip each group's 'tutto il gruppo' entry, whose state is never read
            // here.
            for(int j = 1; j < gruppocolore; j++) {
                colore = colors.get(i).get(j);
                coloreattuale = colore.getColor();
                if (colore.getState()) {
                    Filtri =  Filtri + coloreattuale.toUpperCase() + "|";
                }else{filtriattivi = true;}
            }
        }
        return true;
    }


}
