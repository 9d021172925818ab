/*
 * Shows one drug record as a ten-group expandable list, opened from an Intent that carries a
 * pipe-separated "generica" record and a byte offset ("indirizzo") into monografie.txt. onCreate
 * splits both records, pads them to fixed lengths in LettoIniz and LettoFin, and wires the panel
 * buttons. It then builds MyExpandableListAdapter from those arrays, so the arrays must be filled
 * before the adapter exists. Changing the font size or configuration saves the expanded group ids
 * and calls onCreate(null) again. That rebuilds the layout and adapter, then re-expands the saved
 * groups. Side files under external storage hold one record per CRLF-terminated line for personal
 * notes and for Preferiti.
 */
package com.garmemex.app.smartpharma;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpandableList1 extends ExpandableListActivity {
	
	/**
	 * Child text sizes in sp, indexed by selettorecarattere: 0 gives 20sp (the "A+" choice), 1
	 * gives 15sp, 2 gives 10sp.
	 */
	static  int[] dimensionifont = {20,15,10};	
	
	DisplayMetrics metrics;
	int width;
	ImageButton PanelPreferiti;
	ImageButton PanelCondividi;
	ImageButton PanelNote;
	ImageButton PanelEquivalenti;
	/**
	 * Kept as a String because it is parsed with Integer.parseInt both for the zero check and for
	 * the seek; a non-numeric or missing extra throws out of onCreate.
	 */
	String Address = "";
	String Generica = "";
	/**
	 * LettoIniz holds exactly 18 fields and LettoFin exactly 22 after onCreate pads them;
	 * LettoIniz2 and LettoFin2 are the raw split results and may be shorter.
	 */
	String[] LettoIniz = null;
	String[] LettoFin = null;
	String[] LettoIniz2 = null;
	String[] LettoFin2 = null;
	/**
	 * Current font choice, 0 to 2, used as the index into dimensionifont and to bracket the
	 * matching label. It starts at 1 and survives each onCreate(null) because the activity
	 * instance is reused.
	 */
	int selettorecarattere = 1;
	/**
	 * Group ids that were expanded before a rebuild; onCreate re-expands them at its end, and
	 * getExpandedIds returns null while no adapter is set.
	 */
	private long[] expandedIds;	

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
			
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.expand);         
        
        TextView tA = (TextView)findViewById(R.id.CharPlus);
        TextView tB = (TextView)findViewById(R.id.CharNormal);
        TextView tC = (TextView)findViewById(R.id.CharMinus);
        
        // The three size labels are made invisible, yet their text and click listeners are still
        // set below.
        tA.setVisibility(View.INVISIBLE);
        tB.setVisibility(View.INVISIBLE);
        tC.setVisibility(View.INVISIBLE);
        
        // Brackets the label of the active size, e.g. selettorecarattere 2 shows "[A-] ".
        if (selettorecarattere == 0) {
        	tA.setText("[A+]");
        	tB.setText(" A  ");
        	tC.setText(" A-  ");
        }
        else if (selettorecarattere == 1) {
        	tA.setText(" A+ ");
        	tB.setText("[A] ");
        	tC.setText(" A-  ");
        }
        else if (selettorecarattere == 2) {
        	tA.setText(" A+ ");
        	tB.setText(" A  ");
        	tC.setText("[A-] ");
        }
        
        // Each size label does nothing if its size is already active. Otherwise it stores the new
        // index, snapshots the expanded groups and rebuilds the screen so getGenericView2 picks up
        // the new text size.
        tA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
            	
	    		if (selettorecarattere != 0) {
	    			
	    			selettorecarattere = 0;

	    	        // Must run before onCreate(null), because the rebuild installs a new adapter
	    	        // with every group collapsed.
	    	        expandedIds = getExpandedIds();
	    	        
	            	onCreate(null);
	            	
	    		}	    	    

        	}        	
        	
        });
        
        tB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
            	
	    		if (selettorecarattere != 1) {
	    			
	    			selettorecarattere = 1;

	    	        expandedIds = getExpandedIds();
	    	        
	            	onCreate(null);

	    		}
    
        	}        	
        	
        });
        
        tC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
            	
	    		if (selettorecarattere != 2) {
	    			
	    			selettorecarattere = 2;

	    	        expandedIds = getExpandedIds();
	    	        
	            	onCreate(null);

	    		}

        	}        	
        	
        });
              
        Intent intent=getIntent();
        
        // The "generica" extra is split without a null check, so the caller must always supply it.
        Generica = intent.getStringExtra("generica");
        
        // Limit -1 keeps trailing empty fields, so "123|A||" yields four entries instead of two.
        LettoIniz2 = Generica.split("\\|", -1);

        // Read as a byte offset into monografie.txt, not as a line number.
        Address = intent.getStringExtra("indirizzo");

        // address 0 is mapped to an invalid offset, so no monograph line is read
        if (Integer.parseInt(Address) == 0) {
        	Address = "-1";
        }

		// Any failure here, including the seek to -1 or a readLine returning null at end of file,
		// is caught and only printed. LettoFin2 then keeps its earlier value (null on first open),
		// and LettoFin falls back to empty strings.
		try (RandomAccessFile RaccessFile = new RandomAccessFile(main.DB_PATH + "monografie.txt","r")) {
				
		     // Positions the file pointer at the record start so the single readLine below returns
		     // exactly that record.
		     RaccessFile.seek(Integer.parseInt(Address));
		     String riga = RaccessFile.readLine();
		     LettoFin2 = riga.split("\\|", -1);
				
		}catch(Exception e) { 
			
		    e.printStackTrace();
			
		}  
		
		ArrayList<String> campiIniz = new ArrayList<String>();
		
		// Pads to 18 fields so every later index up to 17 is valid. With Generica "123|A|B",
		// indices 0 to 2 get the values and 3 to 17 get "", since the out-of-bounds read (or a
		// null LettoIniz2) is caught.
		for (int i = 0; i <= 17; i++)  {
			
		    try{campiIniz.add(LettoIniz2[i]);}catch(Exception e){campiIniz.add("");}
         
		}	
		
    	LettoIniz = campiIniz.toArray(new String[0]);
       
		ArrayList<String> campiFin = new ArrayList<String>();
		
		// Same padding for the monograph record, up to index 21, the highest one that Condividi
		// and the adapter read.
		for (int i2 = 0; i2 <= 21; i2++)  {
			
		    try{campiFin.add(LettoFin2[i2]);}catch(Exception e){campiFin.add("");}
         
		}	
		
    	LettoFin = campiFin.toArray(new String[0]);
       
        PanelPreferiti = (ImageButton)findViewById(R.id.panelpreferiti);
        
        PanelPreferiti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {                           
            	
            	Preferiti();
            	
        	}        	
        	
        });
        
        PanelCondividi = (ImageButton)findViewById(R.id.panelcondividi);
        
        PanelCondividi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {                           
            	
            	Condividi();
            	
        	}
        	
        });
        
        PanelNote = (ImageButton)findViewById(R.id.panelnote);
        
        PanelNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {                           
            	
            	// The note screen receives field 0 of the record, the code that the notes-file
            	// check below looks for.
            	Intent inte=new Intent(ExpandableList1.this, com.garmemex.app.smartpharma.AnnotazionFarmaco.class);
  	
            	inte.putExtra("indirizzo", LettoIniz[0]);

  	            startActivity(inte);
            	
        	}
        	
        });
                
        PanelEquivalenti = (ImageButton)findViewById(R.id.panelequivalenti);
        
        PanelEquivalenti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  
            	
            	String s;
            	
		        // Builds a "1|" prefixed parameter from field 14 (shown as Principio attivo) and
		        // hands it to the main activity under "ParametroPassato".
		        s =  "1|"+LettoIniz[14];
		            
		        Intent inte=new Intent(ExpandableList1.this, com.garmemex.app.smartpharma.main.class);
	            
			    inte.putExtra("ParametroPassato", s);
			
			    startActivity(inte);
            	
        	}        	
        	
        });

        // The adapter copies the field values into its children array when constructed, so it must
        // come after LettoIniz and LettoFin are filled; later changes to those arrays are not
        // seen.
        MyExpandableListAdapter adapter = new MyExpandableListAdapter();
        
        // Field 7 of the record is used as the screen title and in the share subject.
        setTitle(LettoIniz[7]); 
        
        setListAdapter(adapter);  
        
        getExpandableListView().setBackgroundColor(Color.WHITE);
        
        // Collapses every group so the rebuilt list starts closed; saved groups are re-expanded
        // only at the end of onCreate.
        int count = adapter.getGroupCount();

        for(int i=0; i<count; i++){

            getExpandableListView().collapseGroup(i);

        }
        
        final ExpandableListView lista = getExpandableListView();

        // Keeps at most one group open: expanding a group collapses the previously expanded one
        // and scrolls the new group to the top. previousGroup starts at -1 and lives in this
        // listener, so each rebuild starts with a fresh one.
        lista.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
        	int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Re-expanding the same group skips the collapse, so it is not closed again.
                if(groupPosition != previousGroup)
                    lista.collapseGroup(previousGroup);
                previousGroup = groupPosition;
                lista.setSelectedGroup(groupPosition);
            }
        });
        
          	      	       	  	 
        // The notes file is read only to decide whether to show a toast; a missing file shows
        // nothing.
        File file1=new File(android.os.Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/NotePersonali.txt"); 
      	
   	    if( file1.exists() ){
   	    	
	        // The whole file is read into one buffer sized from its length and decoded with the
	        // platform default charset.
	        int size = (int) file1.length();
	
	        try {
				
				FileInputStream fis = new FileInputStream(file1);
				
				byte[] data = new byte[size];
				
				fis.read(data);
				
				fis.close();
				
				String contenuto = new String(data);
				
				// A note line ends with "|" + code, as AnnotazionFarmaco writes it.
				if (contenuto.indexOf("|" + LettoIniz[0] + "\r\n") != -1) {
						
					Toast.makeText(ExpandableList1.this, "E' presente una nota personale per questo farmaco", Toast.LENGTH_SHORT).show();
					
				}
				
	     
			} catch (IOException e) {
				
				System.err.println(e);         
				
			}

        }
   	    
        // Runs last so that the collapse loop and the new adapter do not undo the re-expansion.
        if (expandedIds != null) {
    	    
        	restoreExpandedState(expandedIds);
    	        
        }      

    }  
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The expanded state is captured before onCreate(null) swaps the adapter. This method is
        // invoked only for configuration changes the activity declares it handles itself.
        expandedIds = getExpandedIds();
    	
   		onCreate(null);
   		
    }
    
    /**
     * Stores the full Generica line, not just a field, so a stored entry can later be matched
     * against the record passed in by the Intent.
     */
    void Preferiti() {
    	
        File file=new File(android.os.Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt"); 
      	
   	    // First use creates the file with this record as its only line; later uses go through the
   	    // duplicate check below.
   	    if( !file.exists() ){
   	    	
   	    	try {
				
			    file.createNewFile();
                  
			    FileOutputStream fos = new FileOutputStream(file);
                  
			    OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF8");
                  
			    PrintWriter pw = new PrintWriter(osw);
			    
			    pw.write(Generica + "\r\n");
                  
                 pw.close();
                  
                 osw.close();
                  
                 fos.close();
			    
			    Toast.makeText(ExpandableList1.this, "Aggiunto ai Preferiti", Toast.LENGTH_SHORT).show();
		 
		    } catch (IOException e) {
		         
		    	System.err.println(e);             
		 
		    }

        } else {
      	
	        // Reads the existing list whole to search it as one string.
	        int size = (int) file.length();
	
	        try {
				
				FileInputStream fis = new FileInputStream(file);
				
				byte[] data = new byte[size];
				
				fis.read(data);
				
				fis.close();
				
				String contenuto = new String(data);
			    
			    // Duplicates are detected by searching the file for the whole Generica line that
			    // gets stored.
			    if (contenuto.indexOf(Generica) == -1) {
			    	
			    	// Opened in append mode so existing entries are kept and the new record goes
			    	// on a new CRLF-terminated line.
			    	FileOutputStream fos = new FileOutputStream(file, true);
			              
			        OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF8");
			              
			        PrintWriter pw = new PrintWriter(osw);
			        
					pw.write(Generica + "\r\n");
			              
			        pw.close();
			              
			        osw.close();
			              
			        fos.close();
					
					Toast.makeText(ExpandableList1.this, "Aggiunto ai Preferiti", Toast.LENGTH_SHORT).show();
			    	
	    	    } else {
	    	    	
	    			Toast.makeText(ExpandableList1.this, "Il farmaco è gia fra i tuoi Preferiti!", Toast.LENGTH_SHORT).show();
				
	    	    }
			    	      
	     
        	} catch (IOException e) {
		         
    		
	        	System.err.println(e);  
	        	
	        }
	        	
        }
	    
    }

    /**
     * Builds a plain-text version of the monograph and lets the user pick a sending app. The
     * sections follow the same order and the same fields as the adapter's groups.
     */
    void Condividi() {    
   	
   		Intent emailIntent = new Intent(Intent.ACTION_SEND);
   		  
   		emailIntent.setType("text/plain");
   		  
   		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Monografia " + LettoIniz[7]);
   		
    	// Empty fields come through as "", because LettoIniz and LettoFin were padded, so every
    	// section header is present even when its text is missing.
    	String monografia = "Monografia " + LettoIniz[7] + "\n\n";
    	
		monografia = monografia + "\n\nMonografia inviata da SmartPharma\n";
		monografia = monografia + "il prontuario farmaceutico\n";
		monografia = monografia + "http://www.vendor.example\n";
		monografia = monografia + "----------------------------------\n\n";
		monografia = monografia + "\n\n### Generalita ###\n\n";
   		monografia = monografia + "Principio attivo: " + LettoIniz[14];
   		monografia = monografia + "\nClasse: " + LettoIniz[1];
   		monografia = monografia + "\nTipo di farmaco: " + LettoIniz[2];
   		monografia = monografia + "\nTipo di ricetta: " + LettoIniz[15];
   		monografia = monografia + "\nRegime SSN: " + LettoIniz[16];
   		monografia = monografia + "\nATC: " + LettoIniz[17];		
   		monografia = monografia + "\nDitta: " + LettoIniz[8];	
   		monografia = monografia + "\nPrezzo: " + LettoIniz[9] + " €";	 			
   		monografia = monografia + "\nForma farmaceutica: " + LettoIniz[10];	 
   		monografia = monografia + "\nContenitore: " + LettoIniz[3];	 			
   		monografia = monografia + "\nConservazione: " + LettoIniz[4];	 			
   		monografia = monografia + "\n\nData di commercializzazione: " + LettoIniz[5];	 			
   		monografia = monografia + "\n\nTabella stupefacenti: " + LettoIniz[6];	 			
   		// LettoFin fields can contain HTML, as getChildView renders them with Html.fromHtml or a
   		// WebView; they are inserted here unchanged as plain text.
   		monografia = monografia + "\n\nEccipienti: " + LettoFin[4];  			
   		monografia = monografia + "\n\nCodice MinSan: A" + LettoIniz[0];	 			
   		monografia = monografia + "\n\nNota AIFA: " + LettoIniz[11];	
  		monografia = monografia + "\n\n\n### Indicazioni ###\n\n" + LettoFin[5]; 			
   		monografia = monografia + "\n\n\n### Posologia ###\n\n" + LettoFin[10]; 			
   		monografia = monografia + "\n\n\n### Controindicazioni ###\n\n" + LettoFin[6]; 			
   		monografia = monografia + "\n\n\n### Avvertenze ###\n\n" + LettoFin[12]; 			
   		monografia = monografia + "\n\n\n### Interazioni ###\n\n" + LettoFin[15]; 			
   		monografia = monografia + "\n\n\n### Effetti indesiderati ###\n\n" + LettoFin[18]; 			
   		monografia = monografia + "\n\n\n### Gravidanza ###\n\n" + LettoFin[19]; 			
   		monografia = monografia + "\n\n\n### Farmacodinamica ###\n\n" + LettoFin[20]; 	 		
   		monografia = monografia + "\n\n\n### Farmacocinetica ###\n\n" + LettoFin[21]; 	
   		monografia = monografia + "\n\n\n----------------------------------";	
		monografia = monografia + "\n\n\nMonografia inviata da SmartPharma\n";
		monografia = monografia + "il prontuario farmaceutico\n";
		monografia = monografia + "http://www.vendor.example\n";
   		
   		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, monografia);
   		  
   		// The chooser wraps the ACTION_SEND intent so the user picks the target app each time.
   		this.startActivity(Intent.createChooser(emailIntent, "Select email application."));
    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        expandedIds = getExpandedIds();
        
        // Saved under "ExpandedIds" for onRestoreInstanceState; the field is refreshed too, so a
        // later rebuild uses the same snapshot.
        outState.putLongArray("ExpandedIds", expandedIds);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // This local array shadows the field; restoreExpandedState writes it back into the field.
        long[] expandedIds = savedInstanceState.getLongArray("ExpandedIds");
        if (expandedIds != null) {
            restoreExpandedState(expandedIds);
        }
    }  
    
    /**
     * Group ids equal group positions (getGroupId) and hasStableIds is true, so the ids map
     * straight back to positions after a rebuild. For example, with only "Posologia" open this
     * returns {2}.
     */
    private long[] getExpandedIds() {
        ExpandableListView exp = getExpandableListView();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null){
        	
            return null;
            
        }
        int groupCount = adapter.getGroupCount();
        ArrayList<Long> expandedIds = new ArrayList<Long>();
        for (int i = 0; i < groupCount; i++) {
            if (exp.isGroupExpanded(i)) {
                // Records the adapter's id, not the raw index, so restoreExpandedState can match
                // it by id.
                expandedIds.add(adapter.getGroupId(i));
            }
        }
        return toLongArray(expandedIds);        
    }
     
    /**
     * Expands each current group whose id is in the given array. Ids that no longer match any
     * group are ignored, and a null array or missing adapter leaves the list untouched.
     */
    private void restoreExpandedState(long[] expandedIds) {
        // The field is set even when the array is null, which clears any pending snapshot.
        this.expandedIds = expandedIds; 
        if (expandedIds == null) {
        	
            return;
            
        }
        
        ExpandableListView exp = getExpandableListView();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        
        // A linear lookup per group is cheap because there are only ten groups.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (inArray(expandedIds, adapter.getGroupId(i))) {
                exp.expandGroup(i);
            }
        }
    }
    
    /**
     * Linear scan; an empty array always returns false.
     */
    private static boolean inArray(long[] array, long value) {
        for (long element : array) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unboxes the list in iteration order, e.g. [0, 3] becomes {0, 3}; an empty list gives an
     * empty array.
     */
    private static long[] toLongArray(List<Long> list) {
        long[] result = new long[list.size()];
        Iterator<Long> iterator = list.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            result[i] = iterator.next();
        }
        return result;
    }    

    /**
     * Ten fixed groups; group 0 has 16 labelled HTML children built from the record, and each
     * other group has a single child holding one monograph field.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    	  private String[] groups = {"Generalità", "Indicazioni", "Posologia", "Controindicazioni", "Avvertenze", "Interazioni", "Effetti indesiderati", "Gravidanza", "Farmacodinamica", "Farmacocinetica"};

    	  /**
    	   * Group 0 children are label/value pairs with HTML bold labels, so they are never empty
    	   * even when the value is "". Each later row holds the monograph field for the group with
    	   * the same position in groups.
    	   */
    	  private String[][] children = {
    		  
    		    { "<b>Principio attivo:</b><br />" + LettoIniz[14], "<b>Classe:</b><br />" + LettoIniz[1], "<b>Tipo di farmaco:</b><br />" + LettoIniz[2], "<b>Tipo di ricetta:</b><br />" + LettoIniz[15], "<b>Regime SSN:</b><br />" + LettoIniz[16], "<b>ATC:</b><br />" + LettoIniz[17], "<b>Ditta:</b><br />" + LettoIniz[8], "<b>Prezzo:</b><br />" + LettoIniz[9] + " €", "<b>Forma farmaceutica:</b><br />" + LettoIniz[10], "<b>Contenitore:</b><br />" + LettoIniz[3], "<b>Conservazione:</b><br />" + LettoIniz[4], "<b>Data di commercializzazione:</b><br />" + LettoIniz[5], "<b>Tabella stupefacenti:</b><br />" + LettoIniz[6], "<b>Eccipienti:</b><br />" + LettoFin[4], "<b>Codice MinSan:</b><br />A" + LettoIniz[0], "<b>Nota AIFA:</b><br />" + LettoIniz[11] },  

    	        { LettoFin[5] },   
    	  				      
    	        { LettoFin[10] },   

    	        { LettoFin[6] },    	        

    	        { LettoFin[12] },    

    	        { LettoFin[15] },		    	        
    	        
    	        { LettoFin[18] },   

    	        { LettoFin[19] },    	          
    	        
    	        { LettoFin[20] },    
    	        
    	        { LettoFin[21] }
    	        
    	  };

    	  /**
    	   * Positions come from the list view and are assumed valid; an out-of-range position
    	   * would throw ArrayIndexOutOfBoundsException.
    	   */
    	  public Object getChild(int groupPosition, int childPosition) {
    	    return children[groupPosition][childPosition];
    	  }

    	  /**
    	   * Child ids are only unique within a group, which works because ids are compared only
    	   * for groups here.
    	   */
    	  public long getChildId(int groupPosition, int childPosition) {
    	    return childPosition;
    	  }

    	  public int getChildrenCount(int groupPosition) {
    	    return children[groupPosition].length;
    	  }

    	  /**
    	   * Header view with a 50dp left indent, presumably leaving room for the group indicator;
    	   * a new view is built on every call instead of reusing convertView.
    	   */
    	  public TextView getGenericView() {
    	        // Layout parameters for the ExpandableListView
    	        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
    	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    	        TextView textView = new TextView(ExpandableList1.this);
    	        
    	        textView.setLayoutParams(lp);
    	        
    	        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    	        
    	        // Converts dp to pixels with rounding: at density 2.0, 50 * 2.0 + 0.5 = 100.5,
    	        // which truncates to 100px.
    	        textView.setPadding((int) (50 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);
    	        return textView;
    	  }

    	  /**
    	   * Child view for text-only sections, in monospace at the size chosen by
    	   * selettorecarattere.
    	   */
    	  public TextView getGenericView2() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	        TextView TVEst = new TextView(ExpandableList1.this, null);
    	        TVEst.setLayoutParams(lp);
   	            int dps = 18;
	            float scale = getResources().getDisplayMetrics().density;
	            // At density 1.5, 18 * 1.5 + 0.5 = 27.5, so 27px of padding on both sides.
	            int pixels = (int) (dps * scale + 0.5f);
	            TVEst.setPadding(pixels, 0, pixels, 0);
	            TVEst.setTypeface(Typeface.MONOSPACE);
	            // Read at each view creation, so after a size change the rebuilt list shows the
	            // new size.
	            TVEst.setTextSize(TypedValue.COMPLEX_UNIT_SP,dimensionifont[selettorecarattere]);

    	        return TVEst;
    	  }
    	  
    	  /**
    	   * Child view for HTML tables, with built-in zoom so wide tables stay readable; the
    	   * vertical scroll bar is off because the list itself scrolls.
    	   */
    	  public WebView getGenericView2b() {
    	        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
    	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	        WebView TVEst = new WebView(ExpandableList1.this, null);
    	        TVEst.setVerticalScrollBarEnabled(false);
    	        // PER LA LEGGIBILITA' e ZOOM
    	        TVEst.getSettings().setBuiltInZoomControls(true);
    	        TVEst.getSettings().setDisplayZoomControls(true);
    	        TVEst.setLayoutParams(lp);
    	            int dps = 18;
    	            float scale = getResources().getDisplayMetrics().density;
    	            int pixels = (int) (dps * scale + 0.5f);
    	            TVEst.setPadding(pixels, 0, pixels, 0);

    	        return TVEst;
    	  }  	  

    	  public TextView getGenericView3() {
    	        // Layout parameters for the ExpandableListView
    	        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
    	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    	        TextView textView = new TextView(ExpandableList1.this);
    	        
    	        textView.setLayoutParams(lp);
    	        
    	        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    	        
    	        textView.setPadding((int) (18 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);
    	        return textView;
    	  }    	  

    	  /**
    	   * Group 0 shows short label/value rows; other groups show one long field, rendered as
    	   * HTML in a WebView when it contains "table", else through Html.fromHtml in a TextView.
    	   */
    	  public View getChildView(int groupPosition, int childPosition,
    	                           boolean isLastChild, View convertView, ViewGroup parent) {
    		  
  	        if (groupPosition > 0) {
  	        
  	          	// The text is checked as a substring only, so any field containing "table"
  	          	// anywhere takes the WebView path.
  	          	String sentence = getChild(groupPosition, childPosition).toString(); 
  	          	
		   		  String html = "";
		   		  
		                  // content containing a table is rendered in a WebView
		                  if ( sentence.indexOf("table") > -1) {
		                	 
		                	  html = "<font color=\"#35548e\">" + sentence + "</font>";
		                	  
			                  WebView TVEst = getGenericView2b(); 
			                  TVEst.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
			                  TVEst.setBackgroundColor(Color.WHITE);
			                  
		                      return TVEst;  
		                      
		                  } else {
		                       // TextView rendering drops HTML that Html.fromHtml does not
		                       // support, which is why tables go to the WebView instead.
		                       TextView TVEst = getGenericView2();
		                       TVEst.setBackgroundColor(Color.WHITE);
		                       TVEst.setText(Html.fromHtml(sentence));
		           	           TVEst.setTextColor(0xff35548e);
		                       return TVEst;
		              }  	            
    	            
    	        } else {
    	            // Group 0 rows use the smaller 18dp indent and the default text size, so the
    	            // font choice does not affect them.
    	            TextView textView = getGenericView3();
    	            textView.setText(Html.fromHtml(getChild(groupPosition, childPosition).toString()));
    	            textView.setBackgroundColor(Color.WHITE);
    	            textView.setTextColor(0xff35548e);
    	            return textView;
    	        }
    	  	        
    	  }

    	  public Object getGroup(int groupPosition) {
    	      return groups[groupPosition];
    	    	  }

    	  public int getGroupCount() {
    	    return groups.length;
    	  }

    	  public long getGroupId(int groupPosition) {
    	    return groupPosition;
    	  }

    	  /**
    	   * Group headers are fixed at size 25. A section other than Generalità whose only child
    	   * is empty gets marked, e.g. "Posologia" becomes "- Posologia (nd)" in italics.
    	   */
    	  public View getGroupView(int groupPosition, boolean isExpanded,
    	                           View convertView, ViewGroup parent) {
    	        TextView textView = getGenericView();
    	        textView.setTextSize(25);    	          
    	        textView.setText(getGroup(groupPosition).toString());
    	        if ( groupPosition > 0 ) { 
    	        // Group 0 is skipped because its children always carry labels and are never empty.
    	        if ( (getChild(groupPosition, 0).toString()).length() == 0 ) { 
    	        	textView.setText("- " + textView.getText() + " (nd)");
    	        	textView.setTypeface(null, Typeface.ITALIC);
    	        }
    	        }
    	        textView.setBackgroundColor(Color.WHITE);
    	        textView.setTextColor(0xff35548e);
    	        return textView;
    	  }

    	  public boolean isChildSelectable(int groupPosition, int childPosition) {
    	    return true;
    	  }

    	  /**
    	   * Ids are positions in a fixed array, so they stay stable across rebuilds, as
    	   * getExpandedIds and restoreExpandedState require.
    	   */
    	  public boolean hasStableIds() {
    	    return true;
    	  }
    	  
    	}

}
