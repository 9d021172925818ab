package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Asks the device's barcode scanner app for the code of a pack, then opens the search by AIC code
 * (spinner position 5) with the scanned text.
 */
public class Barcode extends Activity {

	static final int RICHIESTA_SCANSIONE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), RICHIESTA_SCANSIONE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Nessuna app per la lettura dei codici a barre installata", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RICHIESTA_SCANSIONE && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, main.class);
			intent.putExtra("ParametroPassato", "5|" + data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
		finish();
	}
}
