/*
 * Shows skippable banner variant A. An install section gets 12 dp of elevation on Lollipop and
 * newer. An install card logs "Banner tapped" with the skippable_a id and then opens the store
 * listing with that id as the campaign. A close link finishes the activity, and three preview
 * images each open a full-screen popup with a shared-element transition. The dpToPx helper defined
 * here is static and is also called by the other skippable variants for the same elevation.
 */
package com.garmemex.app.smartpharma;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ActivitySkippableA extends AppCompatActivity {

    ImageView onboarding1;
    ImageView onboarding2;
    ImageView onboarding3;
    LinearLayout installSection;
    CardView switchToMediately;
    TextView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skippable_a);


        installSection = (LinearLayout)findViewById(R.id.installSection);

        // Elevation is only set from Lollipop up; the 12 dp value is turned into pixels by dpToPx
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(installSection, dpToPx(12));
        }

        switchToMediately = (CardView)findViewById(R.id.installButton);

        switchToMediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The params map holds one key, "Banner name", valued skippable_a; analytics is
                // sent before the store intent starts.
                HashMap<String, String> params = new HashMap<>();
                params.put("Banner name", ABTestingEnum.SKIPPABLE_A.mId);
                AnalyticsUtil.getInstance().sendEvent(ActivitySkippableA.this,"Banner tapped", params);

                // The encoded referrer decodes to utm_source=smartpharma&utm_campaign=skippable_a,
                // so store installs can be attributed to this variant.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                "com.mediately.drugs.it&referrer=utm_source%3Dsmartpharma%26utm_campaign%3D" +
                                ABTestingEnum.SKIPPABLE_A.mId));
                startActivity(intent);
            }
        });

        // Unlike the non-skippable screen, the close link here is wired on every API level.
        close = (TextView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each of the three images opens ImagePopupFullScreen with its own drawable (news, tools,
        // icd) and the × character. The tapped image is passed as the shared element of a scene
        // transition with an empty transition name.
        onboarding1 = (ImageView)findViewById(R.id.imageOnboarding1);
        onboarding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableA.this,
                        R.drawable.news, "\u00D7");

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ActivitySkippableA.this,
                                onboarding1, "");
                // options.toBundle() hands the transition to startActivity; without it the popup
                // opens with no shared-element animation.
                startActivity(intent, options.toBundle());
            }
        });

        onboarding2 = (ImageView)findViewById(R.id.imageOnboarding2);
        onboarding2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableA.this,
                        R.drawable.tools, "\u00D7");

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ActivitySkippableA.this,
                                onboarding2, "");
                startActivity(intent, options.toBundle());
            }
        });

        onboarding3 = (ImageView)findViewById(R.id.imageOnboarding3);
        onboarding3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableA.this,
                        R.drawable.icd, "\u00D7");

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ActivitySkippableA.this,
                                onboarding3, "");
                startActivity(intent, options.toBundle());
            }
        });


    }

    /**
     * Multiplies by the system-wide display density and truncates toward zero. For example, 12 dp
     * is 24 px at density 2.0, 18 px at 1.5, and 15 px at 1.33 (15.96 truncated).
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
