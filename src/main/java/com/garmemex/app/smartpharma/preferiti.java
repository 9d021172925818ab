/*
 * Shows the saved favourites list and opens a product's detail screen from it. Preferiti.txt on
 * external storage holds one record per CRLF-terminated line, with fields separated by '|'. Each
 * line is parsed into a row, and the raw lines stay in FileSplit so that deleting and saving can
 * rewrite the file. A tap takes the row's first field as the product key and runs a background
 * binary search over the sorted stampatioffset.txt to find the full record. Deleting one entry
 * blanks its FileSplit line and then calls SalvaPreferiti, which rewrites the file and rebuilds
 * the list.
 */
package com.garmemex.app.smartpharma;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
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

public class preferiti extends ListActivity{
	
	boolean PreferitiModificati=false;
	/**
	 * Folder that holds both the favourites file and the sorted stampatioffset.txt that the detail
	 * lookup searches.
	 */
	static String DB_PATH = Environment.getExternalStorageDirectory() +"/Android/data/com.garmemex.app.smartpharma/files/";
	ImageButton EliminaPreferiti=null; 
	ProgressDialog pd;
	TextView testo;
	/**
	 * Raw lines of Preferiti.txt, including empty ones, which tapping and deleting index by list
	 * position or item id.
	 */
	String FileSplit[]=null;
	String rigadapassare="";
	/**
	 * Product key: the first '|' field of the tapped favourites line, used as the prefix to find
	 * in stampatioffset.txt.
	 */
	String AIC="";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferiti);
		
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Eliminare tutti i Preferiti?");
		ad.setMessage("Potresti anche rimuovere un singolo elemento dai Preferiti tenendolo premuto a lungo...");
		ad.setIcon(R.drawable.flagmini);
		ad.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				((ArrayAdapter<Person>)getListAdapter()).clear(); 
				((ArrayAdapter<Person>)getListAdapter()).notifyDataSetChanged();
				// Clearing the adapter only empties the screen, so the file is deleted too, or the
				// entries would reload on the next start.
				File file = new File(Environment.getExternalStorageDirectory() +"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt"); file.delete();
				Toast.makeText(getApplicationContext(), "Preferiti eliminati", Toast.LENGTH_SHORT).show();
			}});// fine onclick bottone positivo
		ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
			dialog.cancel();
		}});// fine onclick bottone negativo	
		
		EliminaPreferiti = (ImageButton) this.findViewById(R.id.CancellaPreferiti);
		EliminaPreferiti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	   			ad.show();	
	   	}});
				
		setListAdapter(new PersonAdapter(this, R.layout.row_item, new ArrayList<Person>()));
		((ArrayAdapter<Person>)getListAdapter()).clear();
		
		try 
		{ 
		  String textLine = "";
		  File yourFile = new File(Environment.getExternalStorageDirectory() +"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt");
		  int length = (int) yourFile.length();
		  // The whole file is read in a single read into a buffer sized from File.length() and
		  // decoded with the platform default charset; a missing file throws and leaves the list
		  // empty.
		  FileInputStream in = new FileInputStream(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt");
		  byte[] bytes = new byte[length];
		  in.read(bytes); in.close(); textLine = new String(bytes);
		  // The -1 limit keeps trailing empty strings, so index positions follow the file's line
		  // breaks; the length check below skips those empty lines.
		  FileSplit = textLine.split("\r\n",-1);
		  
		  for (int i=0;i<FileSplit.length;i++) 
		  { 
			  if (FileSplit[i].length()>0)
				  AnalizzaRecord(FileSplit[i].split("\\|",-1));
		  }

			// The context menu is registered only when reading succeeds, so with no file a long
			// press offers no delete.
			registerForContextMenu(getListView());
			  
		} // fine try
		
		catch (IOException e) 
		{ 
		  System.err.println(e); 
		  return; 
		}
		
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menupreferiti, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
				
	    AdapterView.AdapterContextMenuInfo info;
	 
	    try {
	        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	        return false;
	    }
					
	    try { if (info.position>-1) {

	    	long id = getListAdapter().getItemId(info.position);
		  	
	    	// Blanking the line, rather than removing it, keeps the other indices unchanged;
	    	// SalvaPreferiti then leaves empty lines out when it rewrites the file.
	    	FileSplit[(int) id]="";
	    	if (SalvaPreferiti())
		  	Toast.makeText(preferiti.this, "Farmaco eliminato", Toast.LENGTH_SHORT).show();
	   	     
	    } } catch (Exception e1) {
	    	   		     
	    }
		
	    return(true);
		
	}
	

	/**
	 * Turns one split favourites line into a list row with two icons and adds it to the adapter.
	 * The record is padded to exactly 20 fields, and missing ones become "". Field 1 picks the
	 * left icon: C, H or A, otherwise "no". The right icon starts as "sop" for "FARMACO DA BANCO"
	 * and is overridden to "nota" whenever field 11 is non-empty. Any of sop, nota or no then
	 * switches to its _monog variant if field 18 is non-empty and not "0". For example, "FARMACO
	 * DA BANCO" with an empty field 11 and field 18 = "2" gives sop_monog. Any exception drops the
	 * row silently.
	 */
	private void AnalizzaRecord(String[] fileSplit)

	{
		try {
		 
		  int id_immagineL=R.drawable.no;
		  int id_immagineC =R.drawable.no;
		  
		  ArrayList<String> dataList = new ArrayList<String>();
		   
		  for (int j=0;j<20;j++)
		  { 
		    // An index past the end throws, and the catch pads that field with "", so later reads
		    // up to index 19 never go out of range.
		    try {dataList.add(fileSplit[j]);} catch (Exception e) {dataList.add(""); } 
		  }
		  String[] dataStr = dataList.toArray(new String[0]);
		  
		  
		  if (dataStr[1].length()>0) if (dataStr[1].compareTo("C")==0) id_immagineL=R.drawable.c;
		  				  		      if (dataStr[1].compareTo("H")==0) id_immagineL=R.drawable.h;
		  				  		      if (dataStr[1].compareTo("A")==0) id_immagineL=R.drawable.a;
		   
		 if (dataStr[2].length()>0) if (dataStr[2].compareTo("FARMACO DA BANCO")==0) id_immagineC=R.drawable.sop;	
		    
		 if ((id_immagineC==R.drawable.sop) & (dataStr[18].length()>0) & (dataStr[18].compareTo("0")!=0)) id_immagineC=R.drawable.sop_monog;

		 if (dataStr[11].length()>0) id_immagineC=R.drawable.nota; 
		    
		 if ((id_immagineC==R.drawable.nota) & (dataStr[18].length()>0) & (dataStr[18].compareTo("0")!=0)) id_immagineC=R.drawable.nota_monog;
		 
		 if ((id_immagineC==R.drawable.no) & (dataStr[18].length()>0) & (dataStr[18].compareTo("0")!=0)) id_immagineC=R.drawable.no_monog;
		 
		 // Second text line reads field 14, a newline, then field 9 followed by " €" and " - " and
		 // field 8.
		 Person person = new Person(dataStr[7],dataStr[14]+"\n"+dataStr[9]+" €"+" - "+dataStr[8], id_immagineL,id_immagineC,dataStr[18]);
		 ((ArrayAdapter<Person>)getListAdapter()).add(person); 
		 
		}
		
		catch (Exception e) {}
		 
	} // fine method 

		
	@Override
	 public void onListItemClick (ListView l, View v, int position, long id) {
		
		if (position>-1)
		{
			testo = (TextView) v.findViewById(R.id.index);
			// The list position is used directly as an index into FileSplit.
			rigadapassare = FileSplit[position];
			AIC = rigadapassare.split("\\|")[0];
			new BackgroundWorker3().execute();		
		}
	}
	
	/**
	 * Looks up the tapped product in stampatioffset.txt, which must be sorted by a numeric first
	 * field, and starts ExpandableList1 with field 18 as "indirizzo" and the whole line as
	 * "generica". If nothing matches, or any exception occurs, message 2 goes to the handler.
	 */
	public class BackgroundWorker3 extends AsyncTask<Void, Person, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				
			String rigadiprova="";
				
			try (RandomAccessFile raf = new RandomAccessFile(DB_PATH +"stampatioffset.txt","r")) {
				
				long min = 0; 
				long max = raf.length();	
				long diff = max - min;
                long current = ((diff) / 2) + min;
                
                // The search stops once the window is this small, and the 8192-byte scan below
                // covers it.
                long BufferSize=7192;  
                boolean OffsetTrovato=false;
                
                // ricerca binaria del codice AIC nel file ordinato
                while (((max-min) > BufferSize) & (isCancelled() == false) & (OffsetTrovato == false))
                { 
                   raf.seek(current);	 
        			// A seek usually lands mid-line, so the partial line is thrown away and the
        			// next full line is compared.
        			raf.readLine();
        			String risultato = raf.readLine();
        	  
                   	if (risultato.startsWith(AIC))
                   	{            		
                   	  OffsetTrovato=true;
  					  Intent intent = new Intent(preferiti.this,ExpandableList1.class); 
                   	  intent.putExtra("indirizzo", risultato.split("\\|")[18]);
                   	  intent.putExtra("generica",  risultato);
                   	  startActivity(intent);
                   	}
                   	
                   	else if(Integer.parseInt(AIC)<Integer.parseInt(risultato.split("\\|",-1)[0]))
                   	{
                   		max=current;
                   		diff = max - min; current = ((diff) / 2) + min;
                   	}
                       	
                   
                   	else{
                   		min=current;
                   		diff = max - min; current = ((diff) / 2) + min;               		
                   		} 
                   	
                }

				  if ((OffsetTrovato==false)){
					  
					  // The window is at most 7192 bytes, so reading 8192 bytes from 1000 before
					  // min covers it with margin. For example, min=5000 reads bytes 4000 to
					  // 12191, while max is at most 12192.
					  if (min>999) raf.seek(min-1000); else raf.seek(min);
					  
					  byte[] bytes = new byte[8192];
					  raf.read(bytes);
					  String rigadiprova1 = new String(bytes);
					  int index = rigadiprova1.indexOf(AIC);
					  
					  if (index==-1) {
						  
						  handler.sendEmptyMessage(2); 
						   
						  return null;
					  }
					  
					  // The match runs up to the next CRLF.
					  int index1 = rigadiprova1.indexOf("\r\n", index);  
					  rigadiprova = rigadiprova1.substring(index, index1);
					 
					  Intent intent = new Intent(preferiti.this,ExpandableList1.class); 
           	          intent.putExtra("indirizzo", rigadiprova.split("\\|")[18]);
           	          intent.putExtra("generica",  rigadiprova);
           	          startActivity(intent);
					  
					  
				  }// fine if
                   	
                   	
                	
             }//fine try
			    
			catch(Exception e){
				
				handler.sendEmptyMessage(2);
				
			}
			
				return null;  
			} // do in background
			
		} //fine cerca corrispondenze in background worker
		
	
	/**
	 * The handler is created with the activity on the main thread, so the background worker can
	 * show its toast through it.
	 */
	private Handler handler = new Handler() 
	{
		@Override
        public void handleMessage(Message msg)
		{
			try{ if (msg.what == 2){ Toast.makeText(preferiti.this, "Non è possibile visualizzare la scheda di questo prodotto", Toast.LENGTH_LONG).show();}	
			
          	} catch(Exception e)
          	{
          		e.printStackTrace();
          	}
		} 
	}; 
	
	
	/**
	 * Rewrites Preferiti.txt in UTF-8 from the non-empty FileSplit lines, with CRLF endings, and
	 * then rebuilds the adapter and FileSplit from the new file. The new FileSplit indices
	 * therefore match the rows again. Returns false on any failure, and true otherwise.
	 */
	private boolean SalvaPreferiti() 
	
	{
		
		try{
			
		File file = new File(Environment.getExternalStorageDirectory() +"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt");
		// Passing false truncates the file, so only the lines kept here survive.
		FileOutputStream fos = new FileOutputStream(file,false);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
		PrintWriter out = new PrintWriter(osw);	
		
		for (String rigaletta: FileSplit )  
		{
 			if (rigaletta.length()>0) out.write(rigaletta+"\r\n");
		}

        out.close(); osw.close();  fos.close();

        
        setListAdapter(new PersonAdapter(this, R.layout.row_item, new ArrayList<Person>()));
		((ArrayAdapter<Person>)getListAdapter()).clear();
		
		
		try 
		{ 
		  String textLine = "";
		  File yourFile = new File(Environment.getExternalStorageDirectory() +"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt");
		  int length = (int) yourFile.length();
		  FileInputStream in = new FileInputStream(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Preferiti.txt");
		  byte[] bytes = new byte[length];
		  in.read(bytes); in.close(); textLine = new String(bytes);
		  FileSplit = textLine.split("\r\n",-1);
		  
		  for (int i=0;i<FileSplit.length;i++) 
		  { 
			  if (FileSplit[i].length()>0)  
				 AnalizzaRecord(FileSplit[i].split("\\|",-1));
		  }

			registerForContextMenu(getListView());
			  
		} // fine try
		
		catch (IOException e) 
		{ 
		  System.err.println(e); 
		  return false; 
		}
		
        
        
        
		}
		
		catch(Exception e) {return false;}
		return true;
	}

	
}// fine classe principale
