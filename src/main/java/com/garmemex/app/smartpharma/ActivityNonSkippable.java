/*
 * Shows the non-skippable banner screen. Tapping the install card first logs a "Banner tapped"
 * analytics event tagged with the nonskippable id, then opens a Play Store listing whose referrer
 * carries that same id as the campaign. A close link is made visible and wired to finish() only on
 * devices older than Lollipop.
 */
package com.garmemex.app.smartpharma;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class ActivityNonSkippable extends AppCompatActivity {

    CardView switchToMediately;
    TextView close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_skippable);


        switchToMediately = (CardView)findViewById(R.id.installButton);

        switchToMediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The single attribute "Banner name" identifies the variant; the event is sent
                // before startActivity, so it is logged whatever happens when the link is opened.
                HashMap<String, String> params = new HashMap<>();
                params.put("Banner name", ABTestingEnum.NONSKIPPABLE.mId);
                AnalyticsUtil.getInstance().sendEvent(ActivityNonSkippable.this,"Banner tapped", params);

                // The referrer part is URL-encoded; it decodes to
                // utm_source=smartpharma&utm_campaign=nonskippable.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                "com.mediately.drugs.it&referrer=utm_source%3Dsmartpharma%26utm_campaign%3D" +
                                                ABTestingEnum.NONSKIPPABLE.mId));
                startActivity(intent);
            }
        });

        // From Lollipop up the close view is neither looked up nor given a listener here, so no
        // close link is set up on those devices.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            close = (TextView)findViewById(R.id.close);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

}
