/*
 * Builds an expandable ATC code tree in a ListView from GerarchiaATC.txt. The file is read once
 * into lowercase CRLF lines of the form code|description, and at first only rows with a
 * one-character code are shown. Tapping a row inserts the rows one level below it right after it.
 * Tapping an open row removes everything under it, and GiaCliccati records which rows are open.
 */
package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class atc extends Activity {
	

	String[] splittato = null;
	ListView listView;
	int livello = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerarchiaatc);
		File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/GerarchiaATC.txt");
		int numerocaratteri = (int) file.length();
		try {
			FileInputStream vfile = new FileInputStream(file);
			byte[] VettoreFile = new byte[numerocaratteri];
			vfile.read(VettoreFile);
			vfile.close();
			splittato = new String(VettoreFile).toLowerCase().split("\r\n",-1);
		} catch (Exception e) {}
		// Show an empty hierarchy when the file could not be read
		if (splittato == null)
			splittato = new String[0];
		final ArrayList<Spanned> Valoridavisualizz  = new ArrayList<Spanned>();
		final ArrayList<String> GiaCliccati = new ArrayList<String>();
		// A '|' at index 1 means a one-character code; the separator becomes ': ' so rows read as
		// 'code: description'.
		for (int x=0;x<splittato.length;x++)
			if(splittato[x].indexOf("|")==1)
				Valoridavisualizz.add(Html.fromHtml(splittato[x].replace("|", ": ")));
		listView = (ListView) findViewById(R.id.listViewatc);
		listView.setAdapter(new ArrayAdapter<Spanned>(this, R.layout.list_item_atc, Valoridavisualizz.toArray(new Spanned[]{})));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
				// Stripping the '- ' indent of deeper levels makes the key match GiaCliccati
				// entries and leaves the bare code in split[0].
				String voce = Valoridavisualizz.get(position).toString().replace("- ", "");
				if (GiaCliccati.indexOf(voce)==-1){
					GiaCliccati.add(voce);
					String apertura =  "";
					int posizioneBarra = 0;
					String chiusura = "</small>";
					String[] split = voce.split(": ",-1);
					// The clicked code's length picks the child level: children of a 1-char code
					// have '|' at index 3, of 3 at 4, of 4 at 5, of 5 at 7, each with its own
					// indent and style.
					if (split[0].length()==1) {apertura = "<small>";posizioneBarra=3;}
					else if (split[0].length()==3) {apertura = "- <small><u>";chiusura="</u></small>";posizioneBarra=4;}
					else if (split[0].length()==4) {apertura = "- - <small><i>";chiusura="</i></small>";posizioneBarra=5;}
					else if (split[0].length()==5) {apertura = "- - - <small>";posizioneBarra=7;}
					else {
						// A seven-character code is a leaf: it opens main with '2|' plus the code
						// and is dropped from GiaCliccati so it can be tapped again.
						if (split[0].length()==7) {
							Intent openATC = new Intent(atc.this, main.class);
							openATC.putExtra("ParametroPassato", "2|"+ split[0]);
							startActivity(openATC);
							GiaCliccati.remove(voce);}
						chiusura = "";
					}
					// Scanning backwards and always inserting at position+1 leaves the children in
					// file order below the clicked row.
					for (int x=splittato.length-1;x>-1;x--)
						if (splittato[x].startsWith(split[0]) & (splittato[x].indexOf("|")==posizioneBarra)){
							Valoridavisualizz.add(position+1,Html.fromHtml(apertura +splittato[x].toLowerCase().replace("|", ": ")+ chiusura));
						}
					listView.setAdapter(new ArrayAdapter<Spanned>(atc.this, R.layout.list_item_atc, Valoridavisualizz.toArray(new Spanned[]{})));
				}
				else {
					GiaCliccati.remove(GiaCliccati.indexOf(voce));
					String[] split = voce.split(": ",-1);
					try{
					// Removes following rows while their code starts with the clicked one, which
					// closes nested open rows too; running past the list end throws and the empty
					// catch ends the loop.
					while (Valoridavisualizz.get(position+1).toString().replace("- ", "").startsWith(split[0])){
						GiaCliccati.remove(Valoridavisualizz.get(position+1).toString().replace("- ", ""));
						Valoridavisualizz.remove(position+1);		
					}
					}catch(Exception e){}
					listView.setAdapter(new ArrayAdapter<Spanned>(atc.this, R.layout.list_item_atc, Valoridavisualizz.toArray(new Spanned[]{})));
				}
				listView.setSelection(position);
			}
		});
	}
}
