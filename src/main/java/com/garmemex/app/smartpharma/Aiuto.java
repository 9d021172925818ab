package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Aiuto extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aiuto);
		Intent intent = getIntent();
		String parametri = intent.getStringExtra("parametri");
		WebView yourwebview = (WebView) findViewById(R.id.yourwebview);
		yourwebview.getSettings().setJavaScriptEnabled(true);

		InputStream is = null;

		try {
			// pick the help page matching the requested section
			if (parametri.compareTo("farmaci") == 0)
				is = getResources().openRawResource(R.raw.farmaci);
			else if (parametri.compareTo("parafarmaci") == 0)
				is = getResources().openRawResource(R.raw.parafarmaci);

			// The buffer is sized from is.available() and filled by one read call.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			char[] buffer = new char[is.available()];
			br.read(buffer);
			br.close();

			// The base URL lets relative links in the page resolve against the app's assets
			// folder; about:blank is the history URL.
			yourwebview.loadDataWithBaseURL("file:///android_asset/",
					new String(buffer), "text/html", "utf-8", "about:blank");

		} catch (Exception e) {
			// A missing extra, or one matching neither name, makes the stream null and throws
			// here. The WebView is then left without content.
			e.printStackTrace();
		}

	}

}
