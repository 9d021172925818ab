package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class aggiornadatabase extends Activity {
	
	Button avviadownload;
	static ProgressDialog progressDialog;
	Download model;
	MyView view;
	String destpath =Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/temp.zip";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aggiornadatabase);
		// The check goes to the network, so it runs off the main thread; the answer comes back on it.
		new AsyncTask<Void, Void, String>() {
		@Override
		protected String doInBackground(Void... params) { return controllaseaggiornato(); }
		@Override
		protected void onPostExecute(String risp) {
		if(risp.compareTo("errore")==0)
		{
			Toast.makeText(aggiornadatabase.this, "Si e' verificato un errore imprevisto", Toast.LENGTH_LONG).show();
		}
		else if(risp.compareTo("aggiornato")==0)
		{
			Toast.makeText(aggiornadatabase.this, "SmartPharma e' gia' aggiornato", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(aggiornadatabase.this, "SmartPharma non e' aggiornato.\nScaricare la versione piu' recente dal market Android.", Toast.LENGTH_LONG).show();
			try{
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+"com.garmemex.app.smartpharma")));
			}
			catch(Exception e)
			{
			}
		}
		finish();
		}}.execute();
	}
	
	private String controllaseaggiornato() {
	try {
		URL url = verifyUrl(System.getProperty("smartpharma.aggiornamento", "http://updates.example/SmartPharma/SmartPharma%20Android/agg.txt"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Range", "bytes=" + 0 + "-");
		conn.connect();
		InputStream stream = conn.getInputStream();
		ByteArrayOutputStream letto = new ByteArrayOutputStream();
		byte[] blocco = new byte[1024];
		int n;
		while ((n = stream.read(blocco)) != -1)
			letto.write(blocco, 0, n);
		stream.close();
		byte[] filestring = letto.toByteArray();
		String filestringa = new String(filestring);
		String[] splittato = filestringa.split("\\|", -1);
		String VersionesulServer = splittato[0];
		String MessaggioSulServer= splittato[1];
		File filex = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/agg.txt");
		FileInputStream vfile = new FileInputStream(Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/agg.txt");
		filestring = new byte[(int) filex.length()];
		vfile.read(filestring);
		vfile.close();
		String filestringa2 = new String(filestring);
		splittato = filestringa2.split("\\|", -1);
		String VersionesulTelefono = splittato[0];
		if(VersionesulServer.compareTo(VersionesulTelefono)==0) return "aggiornato";
		return MessaggioSulServer;
	} catch (Exception e) {
		return "errore";
	}
	
}


	private URL verifyUrl(String url) {
		// Only allow HTTP URLs. 
		if (!url.toLowerCase().startsWith("http://"))
			return null; 
		// Verify format of URL. 
		URL verifiedUrl = null; 
		try { 
			verifiedUrl = new URL(url); 
		} catch (Exception e) { 
			return null; 
		}
		// Make sure URL specifies a file. 
		if (verifiedUrl.getFile().length() < 2) 
			return null; 
		return verifiedUrl;
	}
	
	public static boolean UnZip(String zipfile)
    {
      // Variables
      ZipFile zFile;
      int entrysum;
      int entrycur;
      Enumeration entries;
      ZipEntry entry;
      BufferedInputStream bis;
      int bufferSize = 2048;
      byte[] buffer;
      int count;
      FileOutputStream fos;
      BufferedOutputStream bos;

      try
      {
        buffer = new byte[bufferSize];
        zFile = new ZipFile( zipfile );
        entrysum = zFile.size();
        entrycur = 0;
        progressDialog.setMax(entrysum);
        progressDialog.setProgress(0);

        // Process each entry
        entries = zFile.entries();

        while( entries.hasMoreElements() )
        {
          entry = (ZipEntry) entries.nextElement();
          // Skip entries that would be written outside the destination directory
          String basedir = new File(zipfile.substring(0, zipfile.lastIndexOf("/"))).getCanonicalPath();
          if (!new File(basedir, entry.getName()).getCanonicalPath().startsWith(basedir + File.separator))
            continue;
          if(entry.getName().endsWith("/"))
          {
            // controllo se e' una nuova directory
            File sdircheck = new File(zipfile.substring(0, zipfile.lastIndexOf("/")) + "/"  + entry.getName());
            if (!sdircheck.exists()){
            	sdircheck.mkdirs();
            }
            continue;
          }
          System.out.println("Extracting: " + entry);
          bis = new BufferedInputStream( zFile.getInputStream( entry ) );

          count = -1;
          fos = new FileOutputStream( zipfile.substring(0, zipfile.lastIndexOf("/")) + "/"  + entry.getName(), false );
          bos = new BufferedOutputStream(fos, bufferSize);
          while( (count = bis.read( buffer, 0, bufferSize )) != -1 )
          {
            bos.write(buffer, 0, count);
          }
          bos.flush();
          bos.close();
          fos.close();
          bis.close();
          ++entrycur;
          progressDialog.setProgress(entrycur);
        }
        zFile.close();
        progressDialog.dismiss();
        // Cancella Vecchio File
        File zippato = new File(zipfile);
        if(zippato.exists())
        {
        	zippato.delete();
        }
      }
      catch( Exception e ){e.printStackTrace();return false;}
      return true;
   }
	
	class MyView implements Observer {


		public void update(Observable o, Object arg) {
			if(arg!=null && arg.toString().compareTo("fine")==0)
			{
				finish();
			}
			}
	}
	
	// This class downloads the file in a seperate thread
class Download extends Observable implements Runnable
{
	// Max size of download buffer.
	private static final int MAX_BUFFER_SIZE = 1024;
	// These are the status names.
	public final String STATUSES[] = {"Downloading", "Paused", 
			"Complete", "Cancelled", "Error"};
	// These are the status codes.
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;
	private URL url;  // download URL
	private int size; // size of download in bytes
	private int downloaded; // number of bytes downloaded
	private volatile int status; // current status of download
	private String path;
	// Constructor for Download.
	public Download(URL url, String path)
	{
		this.url = url;
		this.path = path;
		size = -1;
		downloaded = 0;
		status = DOWNLOADING;
		// Begin the download.
		download();
	}

	public String getUrl(){ return url.toString();}
	public int getSize(){ return size;}
	public float getProgress(){ return ((float) downloaded/size) * 100;}
	public int getStatus(){ return status;}
	public void pause(){ status = PAUSED; stateChanged();}
	public void resume(){ status = DOWNLOADING; stateChanged(); download();}
	public void cancel(){ status = CANCELLED; stateChanged();}
	private void error(){ status = ERROR; stateChanged();}

	// Start or resume downloading.
	private void download()
	{
		Thread thread = new Thread(this);
		thread.start();
	}
	
	// Get file name portion of URL.
	private String getFileName(URL url)
	{
		String fileName = url.getFile();
		return fileName.substring(fileName.lastIndexOf('/') + 1);
	}

	// Download file.
	public void run()
	{
		RandomAccessFile file = null;
		InputStream stream = null;
		try
		{
			// Open connection to URL.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setRequestProperty("Range","bytes=" + downloaded + "-");
			// Connect to server.
			connection.connect();
			// Make sure response code is in the 200 range.
			if( connection.getResponseCode() / 100 != 2){
				error();
			}
			// Check for valid content length.
			int contentLength = connection.getContentLength();
			if(contentLength < 1){
				error();
			}
			// Set the size for this download if it hasn't been already set.
			if (size == -1) {
				size = contentLength;
				stateChanged();
			}
			// Set the progress dialog maximum
			progressDialog.setMax(size);
			//Cancella Vecchio File
			File filex = new File(path);
	        if(filex.exists() && downloaded == 0) // a resumed download keeps what it already has
	        {
	        	filex.delete();
	        }
			// Open file and seek to the downloaded position.
			file = new RandomAccessFile(path,"rw");
			file.seek(downloaded);
			stream = connection.getInputStream();
			while(status == DOWNLOADING){
				// Size buffer according to how much of the file is left to download.
				byte buffer[];
				if(size - downloaded > MAX_BUFFER_SIZE){
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					buffer = new byte[size - downloaded];
				}
				// Read from server into buffer.
				int read = stream.read(buffer);
				if(read == -1)
					break;
				// Write buffer to file.
				file.write(buffer, 0, read);
				downloaded += read;
				progressDialog.setProgress(downloaded);
				stateChanged();
			}
			/* Change status to complete if this point was
			reached because downloading has finished */
			/* qui va a scompattare il file originale in una determinata direcotry */
			if (status == DOWNLOADING){
				status = COMPLETE;
				stateChanged();
			}
		} catch (Exception e){
			error();
		} finally {
			
			// Close file.
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {}
			}
			// Close connection to server.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {}
			}
		}
	}
	
	// Notify observers that this download's status has changed.
	private void stateChanged()
	{	
		if(getStatus() == COMPLETE){
			if(aggiornadatabase.UnZip(destpath)){
				setChanged();
				notifyObservers("fine");
			}
			setChanged();
			notifyObservers();	
		} else {
			setChanged();
			notifyObservers();
		}
	}
}
}
