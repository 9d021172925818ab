/*
 * Shows skippable banner variant B with its own layout and the skippable_b id. The install section
 * is elevated on Lollipop and newer. The install card logs "Banner tapped" and then opens the
 * store listing with skippable_b as the campaign. The close link finishes the activity, and three
 * preview images open full-screen popups through a shared-element transition. Pixel conversion is
 * borrowed from ActivitySkippableA.dpToPx rather than defined here.
 */
package com.garmemex.app.smartpharma;

import android.content.Intent;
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

public class ActivitySkippableB extends AppCompatActivity {

    ImageView onboarding1;
    ImageView onboarding2;
    ImageView onboarding3;
    LinearLayout installSection;
    CardView switchToMediately;
    TextView close;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skippable_b);

        installSection = (LinearLayout)findViewById(R.id.installSection);

        // 12 dp is converted with the system density, for example 36 px at density 3.0, and
        // applied only from Lollipop up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(installSection, ActivitySkippableA.dpToPx(12));
        }
        switchToMediately = (CardView)findViewById(R.id.installButton);

        switchToMediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event carries one attribute, "Banner name" = skippable_b, and is
                // sent before the store link is opened.
                HashMap<String, String> params = new HashMap<>();
                params.put("Banner name", ABTestingEnum.SKIPPABLE_B.mId);
                AnalyticsUtil.getInstance().sendEvent(ActivitySkippableB.this,"Banner tapped", params);

                // The URL-encoded referrer decodes to
                // utm_source=smartpharma&utm_campaign=skippable_b.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                "com.mediately.drugs.it&referrer=utm_source%3Dsmartpharma%26utm_campaign%3D" +
                                ABTestingEnum.SKIPPABLE_B.mId));
                startActivity(intent);
            }
        });

        // finish() ends this screen; the close link is wired on every API level.
        close = (TextView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three images open ImagePopupFullScreen with the news, tools and icd drawables in
        // turn, each passing the × character. The tapped image becomes the shared element, with an
        // empty transition name.
        onboarding1 = (ImageView)findViewById(R.id.imageOnboarding1);
        onboarding1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableB.this,
                        R.drawable.news, "\u00D7");

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ActivitySkippableB.this,
                                onboarding1, "");
                // The bundle from options carries the scene transition into startActivity.
                startActivity(intent, options.toBundle());
            }
        });

        onboarding2 = (ImageView)findViewById(R.id.imageOnboarding2);
        onboarding2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableB.this,
                        R.drawable.tools, "\u00D7");

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ActivitySkippableB.this,
                                onboarding2, "");
                startActivity(intent, options.toBundle());
            }
        });

        onboarding3 = (ImageView)findViewById(R.id.imageOnboarding3);
        onboarding3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableB.this,
                        R.drawable.icd, "\u00D7");

                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ActivitySkippableB.this,
                                onboarding3, "");
                startActivity(intent, options.toBundle());
            }
        });

    }

}
