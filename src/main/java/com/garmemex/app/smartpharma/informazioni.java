/*
 * Shows the informazioni layout; the screen holds no state or logic of its own.
 */
package com.garmemex.app.smartpharma;

import android.app.Activity;
import android.os.Bundle;

public class informazioni extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informazioni);
	 }
}
