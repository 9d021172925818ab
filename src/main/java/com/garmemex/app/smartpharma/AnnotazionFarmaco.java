package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Shows and saves one personal note per "indirizzo" extra in NotePersonali.txt, one
 * CRLF-terminated line per note in the form note|indirizzo.
 */
public class AnnotazionFarmaco extends Activity{
	EditText CaselladiRicerca;
	Button Pulsante;
	String Address;
	String nota="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotazioni);
		
		Intent i =getIntent();
		Address=i.getStringExtra("indirizzo");
		CaselladiRicerca=(EditText)findViewById(R.id.EditTextNote);
		
		setTitle("Note personali");
		
		//INIZIO LETTURA DA MANICO DEL FILE TXT
		File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/NotePersonali.txt");
		// An empty file is created on first use so the save handler can always open it for
		// reading.
		if (!file.exists()) {
            try {
            	file.createNewFile();
            	FileOutputStream fOut = new FileOutputStream(file);
        		OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut, "UTF8");
        		myOutWriter.close();
        		fOut.close();
        		Toast.makeText(this, "Non ci sono note personali per questo farmaco. Puoi inserire una nuova nota e salvarla!",Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                System.err.println(e);
            }
        } else {
        	// The file length is cast to int and the whole file is read into one buffer with a
        	// single read call.
        	int size = (int) file.length();
        	String text;
        	try {
        		FileInputStream fIn = new FileInputStream(file);
        		byte[] buffer = new byte[size];
        		fIn.read(buffer);
        		fIn.close();
        		text = new String(buffer);
        		
        		// The line of this drug ends with "|" + address; a note that only mentions the
        		// address belongs to another drug.
        		int indice_generale=text.indexOf("|"+Address+"\r\n");
        		
        		if (indice_generale==-1)
        		{
        			Toast.makeText(this, "Non ci sono note personali per questo farmaco. Puoi inserire una nuova nota e salvarla!",Toast.LENGTH_LONG).show();
        		}
        		else
        		{
        			// The note starts right after the previous CRLF, hence the +2 below; on the
        			// first line there is none, and it starts at 0.
        			int indice_inizioriga=text.lastIndexOf("\r\n",indice_generale);
        			if (indice_inizioriga<0)
        				indice_inizioriga=-2;
        			indice_inizioriga+=2;
        			// Ends at the "|" separator, e.g. "take at night|addr" gives "take at night".
        			nota=text.substring(indice_inizioriga,indice_generale);
        			CaselladiRicerca.setText(nota);
        		}
        			
            } catch (IOException e) {
                System.err.println(e);
            }
        } 
		
		//FINE LETTURA DA MANICO DEL FILE TXT
		
		Pulsante=(Button) findViewById(R.id.ButtonSalvaNote);
		Pulsante.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//INIZIO SALVATAGGIO DA MANICO IN TXT
		        
				
		        //INIZIO AGGIORNAMENTO FILE NOTEPERSONALI.TXT

		        try
		        {
		        	// found records whether any line matched; if none did, a new line is appended
		        	// after the rewritten ones.
		        	boolean found=false;
			        int size2=0;
			        File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/NotePersonali.txt");
			        size2 = (int) file.length();
			        
			        FileInputStream fIn2 = new FileInputStream(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/NotePersonali.txt");
		        	byte[] buffer2 = new byte[size2];
		    		fIn2.read(buffer2);
		        	String text2 = new String(buffer2);
		        	// Empty segments, such as the one after the final CRLF, are not written back.
		        	String[] righ =text2.split("\r\n",-1);
		        	fIn2.close();
		        	
		        	// false truncates the file, so it is rebuilt entirely from righ and must
		        	// already be fully read.
		        	FileOutputStream fOut = new FileOutputStream(file,false);
		    		OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut, "UTF8");
		    		PrintWriter PW = new PrintWriter(myOutWriter);
		        	
		    		for (int i = 0; i<righ.length; i++)
		        	{
		        		if (righ[i].length()==0) continue;
		        		// Only the line that ends with this drug's address is replaced.
		        		if (righ[i].endsWith("|"+Address))
		        		{
		        			righ[i]=CaselladiRicerca.getText().toString()+"|"+Address;
		        			found=true;
		        		}
		        		PW.write(righ[i]+"\r\n");
		        	}
		        	if (!found)
		        	{
		        		PW.write(CaselladiRicerca.getText().toString()+"|"+Address+"\r\n");
		        	}
		        	PW.close();
		    		myOutWriter.close();
		    		fOut.close();
		        } catch (IOException e) { //in caso di errore le note non sono memorizzate e la schermata resta aperta
		        	Toast.makeText(AnnotazionFarmaco.this, "Impossibile memorizzare le annotazioni", Toast.LENGTH_LONG).show();
		        	return;
		        }
             
		        // Shown, and the activity closed, once the write succeeded.
		        Toast.makeText(AnnotazionFarmaco.this, 
	         		      "Annotazioni memorizzate", 
	         		      Toast.LENGTH_SHORT).show();
		        AnnotazionFarmaco.this.finish();
		        
		      //FINE AGGIORNAMENTO FILE NOTEPERSONALI.TXT
				
				//FINE SALVATAGGIO DA MANICO IN TXT
				
			}
		});
		
	}
}
