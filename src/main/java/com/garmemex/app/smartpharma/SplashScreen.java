/*
 * Shows the splash layout and asks for write access to external storage through
 * RequestPermissionHandler. On success it opens MainMenu after a one-second delay. On refusal it
 * shows a long toast and closes. The system's permission result is passed back to that same
 * handler instance.
 */
package com.garmemex.app.smartpharma;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class SplashScreen extends Activity {

	/**
	 * Time in milliseconds before apriMenu runs, so 1000 means one second.
	 */
	private final int delayTime = 1000;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on
	 * that thread.
	 */
	private Handler myHandler = new Handler();
    private RequestPermissionHandler mRequestPermissionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

        mRequestPermissionHandler = new RequestPermissionHandler();
        // Request code 123 tags this request when onRequestPermissionsResult delivers its outcome.
        mRequestPermissionHandler.requestPermission(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                myHandler.postDelayed(apriMenu, delayTime);
            }

            @Override
            public void onFailed() {
                Toast.makeText(SplashScreen.this, "Attenzione, permesso obbligatorio non concesso! Potresti incorrere in malfunzionamenti. Correggere in Impostazioni --> App --> SmartPharma --> Autorizzazioni", Toast.LENGTH_LONG).show();
                finish();
            }
        });
	}

	/**
	 * Calling finish after startActivity removes the splash from the back stack, so pressing Back
	 * in MainMenu does not return here.
	 */
	private Runnable apriMenu = new Runnable() {
		@Override
		public void run() {

			final Intent intent = new Intent(SplashScreen.this, MainMenu.class);
			startActivity(intent);
			finish();
		}
	};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to the handler created in onCreate, which holds the listener for
        // this request.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
