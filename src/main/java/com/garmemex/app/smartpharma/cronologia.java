/*
 * Lists the search history from Cronologia.txt and lets the user replay an entry, delete one, or
 * clear all of them. Entries are separated by CRLF, and each has a second line 'Filter - key' that
 * a tap turns into a 'digit|key' parameter for main. The adapter wraps wordList, so removals go
 * through the adapter, and SalvaCronologia then rewrites the whole file from the adapter's items.
 * If the file can't be opened, the IOException skips all setup, leaving the list, the clear button
 * and the context menu unwired.
 */
package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class cronologia  extends Activity  {
	String[] FileSplit = null;
	ListView listView = null;
	ArrayList<String> wordList = null;
	private ArrayAdapter<String> adapter= null;
	ImageButton CancellaCrono=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cronologia);
		
		try{
			File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Cronologia.txt");
			int lungfile = (int)file.length();
			FileInputStream vfile = new FileInputStream(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Cronologia.txt");
			byte[] VettoreFile = new byte[lungfile];
			vfile.read(VettoreFile);
			vfile.close();
			// Splitting without a limit drops trailing empty strings, so an empty file yields one
			// empty entry, which the check below clears.
			FileSplit = new String(VettoreFile).split("\r\n");
			wordList = new ArrayList<String>(Arrays.asList(FileSplit));
			adapter = new ArrayAdapter<String>(this, R.layout.rigacronologia, wordList);
			if(wordList.size()==1)
			{
				if(wordList.get(0).compareToIgnoreCase("")==0)
				{
					wordList.clear();
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
			}
			FileSplit=null;
			listView = (ListView) findViewById(R.id.listacronologia);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int i, long id) {
					try
					{
						//salva il parametro di ricerca
						String dammikey = wordList.get(i);
						// Index 1 is the entry's second line, and ' - ' separates the filter label
						// from the search key, e.g. 'ATC - X' gives label 'ATC' and key 'X'.
						dammikey = dammikey.split("\n")[1];
						dammikey = dammikey.split(" - ")[1];
						String dammifiltro = wordList.get(i).split("\n")[1];
						String passafiltro = "";
						dammifiltro = dammifiltro.split(" - ")[0];
						// Labels map to filter digits 0 to 5, and an unknown label leaves the
						// filter empty; a missing second line or separator throws and is only
						// printed.
						if(dammifiltro.compareTo("Farmaci")==0)
							passafiltro = "0";
						if(dammifiltro.compareTo("Principio")==0)
							passafiltro = "1";
						if(dammifiltro.compareTo("ATC")==0)
							passafiltro = "2";
						if(dammifiltro.compareTo("Ditta")==0)
							passafiltro = "3";
						if(dammifiltro.compareTo("Indicazioni")==0)
							passafiltro = "4";
						if(dammifiltro.compareTo("AIC")==0)
							passafiltro = "5";
						Intent visualizzaFarmaco = new Intent(cronologia.this, main.class);
						visualizzaFarmaco.putExtra("ParametroPassato", passafiltro + "|" + dammikey);
						cronologia.this.startActivity(visualizzaFarmaco);
					}
					catch(Exception y)
					{
						y.printStackTrace();
					}
				}
			});
			
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) ;
			alertDialog.setTitle("Eliminare tutta la Cronologia?");
			alertDialog.setMessage("Potresti anche rimuovere un singolo elemento della Cronologia tenendolo premuto a lungo...");
			alertDialog.setIcon(R.drawable.flagmini);
			alertDialog.setPositiveButton("Si",new  DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the adapter empties the backing list, so saving writes no entries
					// and leaves the file empty.
					adapter.clear();
					adapter.notifyDataSetChanged();
					if (SalvaCronologia())
    				Toast.makeText(getApplicationContext(), "Cronologia eliminata", Toast.LENGTH_SHORT).show();
			}
			});
			alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.cancel();
			}
			});
			
			CancellaCrono = (ImageButton) findViewById(R.id.CancellaCrono);
			CancellaCrono.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	alertDialog.show();
		    	}
		     });
		
				// Long-pressing a row opens the menu inflated in onCreateContextMenu, which
				// onContextItemSelected handles.
				registerForContextMenu(listView); 
		
		} catch (IOException e) {
			System.err.println(e);
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        getMenuInflater().inflate(R.menu.menucronologia, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info;
        try {
        // Only list-row menus carry AdapterContextMenuInfo; any other menu info fails the cast and
        // the item is reported as not handled.
        info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        } catch (ClassCastException e) {
               return false;
        }
     
        try
        {
        int postoda = info.position;
        if(postoda>-1)
        {
            adapter.remove (adapter.getItem (postoda));
            adapter.notifyDataSetChanged ();
            // If saving fails, the row is still gone from the list and only the toast is skipped.
            if (SalvaCronologia())
            Toast.makeText(this, "Farmaco eliminato", Toast.LENGTH_SHORT).show();
        }
        } catch(Exception e){}
   
        return true;
    }
	
    /**
     * Overwrites Cronologia.txt in UTF-8 with every non-empty adapter item, each followed by CRLF,
     * the separator onCreate splits on; returns false if any step throws.
     */
    private boolean SalvaCronologia()
    {
    	try
    	{
    		File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Cronologia.txt");
    		FileOutputStream vfile = new FileOutputStream(file, false);
        	OutputStreamWriter fw = new OutputStreamWriter(vfile, "UTF8"); 
        	PrintWriter writer = new PrintWriter(fw); 
        	int quanti = adapter.getCount();
        	for(int q=0;q<quanti;q++)
        	{
        		if(adapter.getItem(q).length()>0)
        		{
        			writer.write(adapter.getItem(q) + "\r\n");
        		}
        	}
        	writer.close (); 
        	fw.close (); 
        	vfile.close();
    	}catch (Exception e){return false;}
    	return true;
    }   
}
