/*
 * Downloads the database zip over HTTP into the app's files folder while a wake lock keeps the
 * screen on, then unpacks it into that same folder. A button click checks the URL, shows a
 * horizontal progress dialog and builds a Download, whose constructor registers a MyView observer
 * and starts a worker thread. The worker updates the shared static progressDialog, and when it
 * completes, stateChanged runs UnZip on that same thread. MyView reacts to the "fine" notification
 * by releasing the wake lock and closing the activity, and to ERROR by releasing the lock and
 * dismissing the dialog.
 */
package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class scaricadatabase extends Activity {
	
	/**
	 * Static because the static UnZip reuses the same dialog, first to show download bytes and
	 * then to show extracted entries.
	 */
	static ProgressDialog progressDialog; 
	
	Button avviadownload;
	MyView view;
	
	PowerManager pm;
	PowerManager.WakeLock wl;
	
	String destpath = Environment.getExternalStorageDirectory() +"/Android/data/com.garmemex.app.smartpharma/files/temp.zip";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scaricadatabase);
		
		pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
				
		avviadownload = (Button) findViewById(R.id.Buttonavviadownload);
		avviadownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				

				view = new MyView();
				
				wl.acquire();
				
				// The system property can replace the default database address.
				URL verifiedUrl = verifyUrl(System.getProperty("smartpharma.database", "http://downloads.example/SmartPharma/SmartPharma%20Android/AndroidData.zip"));
				
				if (verifiedUrl != null) {
					
				progressDialog = new ProgressDialog(scaricadatabase.this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setTitle("SmartPharma");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("Download del database...");				
				progressDialog.show();
				
				model = new Download(verifiedUrl,destpath);
				
				}
		}});
		
		
	}
	
	
	private URL verifyUrl(String url) {

		if (!url.toLowerCase().startsWith("http://")) return null;

		URL verifiedUrl = null;
		try {
			verifiedUrl = new URL(url);
		} catch (Exception e) {
			return null;
		}
		if (verifiedUrl.getFile().length() < 2)
			return null;

		return verifiedUrl;
	}
	
	
	Download model;
	
	
	/**
	 * Observable download task that runs on its own thread; status is volatile because pause or
	 * cancel from another thread stop the read loop.
	 */
	class Download extends Observable implements Runnable {
		
		private static final int MAX_BUFFER_SIZE = 1024;
		
		/**
		 * Labels indexed by the status constants below.
		 */
		public final String STATUSES[] = { "Downloading", 
				"Paused", "Complete",
				"Cancelled", "Error" };

		public final static int DOWNLOADING = 0;
		public final static int PAUSED = 1;
		public final static int COMPLETE = 2;
		public final static int CANCELLED = 3;
		public final static int ERROR = 4;
		

		
		
		private URL url; 
		private String path; 
		/**
		 * Total byte count from Content-Length; it stays -1 until the first response sets it.
		 */
		private int size;
		private int downloaded;
		private volatile int status;


		
		public Download(URL url,String path ) {
			
			this.url = url;
			this.path = path;

			size = -1;
			downloaded = 0;
			status = DOWNLOADING;

			// The screen observes the download before it begins.
			addObserver(view);
			// Begin downloading.
			download();
		}

		public String getUrl() {
			return url.toString();
		}


		public int getSize() {
			return size;
		}


		/**
		 * For example, 512 of 2048 bytes gives 25.0; before the size is known the value is
		 * negative.
		 */
		public float getProgress() {
			return ((float) downloaded / size) * 100;
		}


		public int getStatus() {
			return status;
		}


		public void pause() {
			status = PAUSED;
			stateChanged();
		}


		public void resume() {
			status = DOWNLOADING;
			stateChanged();
			download();
		}


		public void cancel() {
			status = CANCELLED;
			stateChanged();
		}


		private void error() {
			status = ERROR;
			
			
			
			stateChanged();
		}

		private void download() {
			Thread thread = new Thread(this);
			thread.start();
		}


		private String getFileName(URL url) {
			String fileName = url.getFile();
			return fileName.substring(fileName.lastIndexOf('/') + 1);
		}


		@Override
		public void run() {

			RandomAccessFile file = null;

			InputStream stream = null;

			try {

				HttpURLConnection connection;
				connection = (HttpURLConnection) url.openConnection();


				// The Range header asks only for bytes after those already saved, so a resumed
				// download continues the same file.
				connection.setRequestProperty("Range",
						"bytes=" + downloaded + "-");
				// connect to server
				connection.connect();


				if (connection.getResponseCode() / 100 != 2) {
					error();
				}


				int contentLength = connection.getContentLength();
				if (contentLength < 1) {
					error();
				}


				if (size == -1) {
					size = contentLength;
					stateChanged();
				}
				
				progressDialog.setMax(size);

				File newfile = new File(path);

				// a resumed download keeps what it already has
				if (newfile.exists() && downloaded == 0) {
					newfile.delete();
				}

				new File(newfile.getParent()).mkdirs();


				file = new RandomAccessFile(path, "rw");

				// seek to the already downloaded offset
				file.seek(downloaded);

				stream = connection.getInputStream();
				
				while (status == DOWNLOADING) {
					byte buffer[];
					// Each read is capped at 1024 bytes and at the bytes left, so the loop never
					// reads past the advertised size.
					if (size - downloaded > MAX_BUFFER_SIZE) {
						
						buffer = new byte[MAX_BUFFER_SIZE];
						
					} else {
						buffer = new byte[size - downloaded];
					}

					int read = stream.read(buffer);
					if (read == -1)
						break;

					file.write(buffer, 0, read);

					downloaded += read;

					progressDialog.setProgress(downloaded);
					stateChanged();
				}

				// The status becomes COMPLETE only if nothing paused, cancelled or failed the
				// loop.
				if (status == DOWNLOADING) {
					status = COMPLETE;
					stateChanged();
				}
			} // fine try principale - inizio catch

			catch (Exception e) { error();
			} 
				
			finally { // inizio finally
				if (file != null) {
					try {file.close();} catch (Exception e) {}
					}

				if (stream != null) {
					try {stream.close();} catch (Exception e) {}
				}
			}

			
		} // fine override run
		
		/**
		 * When the status is COMPLETE, the zip is unpacked here on the download thread. Success
		 * notifies "fine", which finishes the activity, and failure sets ERROR. Both then send a
		 * plain notification so observers can check the status.
		 */
		private void stateChanged() { 
			
			
			if (getStatus() == COMPLETE) {
				
				if (UnZip(destpath))
				{
				setChanged();
				notifyObservers("fine");
				}
				else status = ERROR;
				
				setChanged();
				notifyObservers();
				
				
			}// fine if download completato
			else
			{
				setChanged();
                notifyObservers();
			}
			
			
		} // fine state changed

	} // fine classe download
	
	
	class MyView implements Observer {
		
		@Override
		public void update(Observable o, Object arg) {
			
			if (arg != null)
			if (arg.toString().compareTo("fine")==0) {
		
				//rilascia risorse wake lock per lo standby del processore e del cellulare
				wl.release(); finish(); }
			
			// download o scompattamento non riusciti: rilascia il wake lock e chiude il dialogo
			if (((Download) o).getStatus() == Download.ERROR && wl.isHeld()) {
				// isHeld prevents a second release if ERROR is reported more than once.
				wl.release(); progressDialog.dismiss(); }
			
		}

	}// fine view --> fine classe download

	
	/**
	 * Unpacks every zip entry into the zip's own folder and skips entries that resolve outside it.
	 * The progress dialog counts file entries against the total number of entries. Afterwards the
	 * zip is deleted and the dialog dismissed. Returns false on any exception.
	 */
	public static boolean UnZip(String input) {
		
		try{
		ZipFile zipFile = new ZipFile(input);
		
		progressDialog.setMax(zipFile.size());
		progressDialog.setProgress(0);
		
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		int contatore=0;
		
		while(entries.hasMoreElements()){
			 ZipEntry entry = entries.nextElement();
			 File destinazione = fileInCartella(input.substring(0,input.lastIndexOf("/")), entry.getName());
			 if (destinazione == null) continue;
			 if (entry.getName().endsWith("/")) {
			 
			 	if (!destinazione.exists()) {
			 		destinazione.mkdirs();
			 		} 
			 		
			 } 
			 else {
		     
		      System.out.println("Extracting: " + entry);
		      BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
		      
		      int size;
		      byte[] buffer = new byte[2048];

		      FileOutputStream fos = new FileOutputStream(destinazione,false);
		      BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
		      
		      while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
		        bos.write(buffer, 0, size);
		      }

		      bos.flush();
		      bos.close();
		      
		      bos = null;
		      fos.close();    
		      
		      bis.close();
		      bis = null;

			  contatore++;
			  progressDialog.setProgress(contatore);
			  }
			 
		    }
		 
		zipFile.close();
		File zippato = new File(input);
		
		if (zippato.exists())
		zippato.delete();
		
		progressDialog.dismiss();
		
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
		} // fine unzip

	/**
	 * Returns the canonical target only if it lies strictly inside the canonical base, and null
	 * otherwise. The separator is appended so that a sibling folder sharing the name's prefix
	 * fails the test. For example, a name "../x" canonicalizes beside the base and is rejected,
	 * and a name that resolves to the base itself is rejected too.
	 */
	private static File fileInCartella(String cartella, String nome) throws IOException {
		File base = new File(cartella).getCanonicalFile();
		File destinazione = new File(base, nome).getCanonicalFile();
		String prefisso = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		if (!destinazione.getPath().startsWith(prefisso)) return null;
		return destinazione;
	}

}// fine classe principale
