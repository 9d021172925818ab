/*
 * Shows skippable banner variant D with its own layout and the skippable_d id. It elevates the
 * install section on Lollipop and newer, and formats the title with a day count read from default
 * shared preferences under MainMenu.EOL_DAYS. The install card logs "Banner tapped" before opening
 * the store listing tagged with skippable_d. The close link finishes the activity, and three
 * images open full-screen previews through shared-element transitions.
 */
package com.garmemex.app.smartpharma;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class ActivitySkippableD extends AppCompatActivity {

        ImageView onboarding1;
        ImageView onboarding2;
        ImageView onboarding3;
        LinearLayout installSection;
        CardView switchToMediately;
        TextView close;
        TextView title;
        /**
         * Used only in onCreate to read the stored day count.
         */
        SharedPreferences mPreferences;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_skippable_d);


                installSection = (LinearLayout)findViewById(R.id.installSection);

                // Elevation of 12 dp goes through ActivitySkippableA.dpToPx, for example 18 px at
                // density 1.5, and only from Lollipop up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.setElevation(installSection, ActivitySkippableA.dpToPx(12));
                }


                title = (TextView)findViewById(R.id.title);
                // The count is read from the default shared preferences under MainMenu.EOL_DAYS.
                mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                // An absent key gives 0, which is then shown in the title.
                int day = mPreferences.getInt(MainMenu.EOL_DAYS, 0);
                // The title text from the layout acts as the format pattern, and the day count is
                // passed as a String. With 12 stored, a %s placeholder becomes "12".
                String titleText = (String) title.getText();
                titleText = String.format(Locale.getDefault(), titleText, String.valueOf(day));
                // The formatted text replaces the pattern in the view, so the placeholder is gone
                // after this call.
                title.setText(titleText);


                switchToMediately = (CardView)findViewById(R.id.installButton);

                switchToMediately.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                // One attribute, "Banner name" = skippable_d, labels the event;
                                // logging happens before the store link is opened.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("Banner name", ABTestingEnum.SKIPPABLE_D.mId);
                                AnalyticsUtil.getInstance().sendEvent(ActivitySkippableD.this,"Banner tapped", params);

                                // The URL-encoded referrer decodes to
                                // utm_source=smartpharma&utm_campaign=skippable_d.
                                Intent intent =
                                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                "com.mediately.drugs.it&referrer=utm_source%3Dsmartpharma%26utm_campaign%3D" +
                                                ABTestingEnum.SKIPPABLE_D.mId));
                                startActivity(intent);
                        }
                });

                close = (TextView)findViewById(R.id.close);
                // The close link is set up on every API level and calls finish().
                close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });

                // The images open ImagePopupFullScreen with the news, tools and icd drawables in
                // turn, each passing the × character. The tapped image is the shared element,
                // under an empty transition name.
                onboarding1 = (ImageView)findViewById(R.id.imageOnboarding1);
                onboarding1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableD.this,
                                        R.drawable.news, "\u00D7");

                                ActivityOptionsCompat options = ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(ActivitySkippableD.this,
                                                onboarding1, "");
                                // options.toBundle() passes the scene transition to startActivity.
                                startActivity(intent, options.toBundle());
                        }
                });

                onboarding2 = (ImageView)findViewById(R.id.imageOnboarding2);
                onboarding2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableD.this,
                                        R.drawable.tools, "\u00D7");

                                ActivityOptionsCompat options = ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(ActivitySkippableD.this,
                                                onboarding2, "");
                                startActivity(intent, options.toBundle());
                        }
                });

                onboarding3 = (ImageView)findViewById(R.id.imageOnboarding3);
                onboarding3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                Intent intent = ImagePopupFullScreen.createIntent(ActivitySkippableD.this,
                                        R.drawable.icd, "\u00D7");

                                ActivityOptionsCompat options = ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(ActivitySkippableD.this,
                                                onboarding3, "");
                                startActivity(intent, options.toBundle());
                        }
                });


        }

}
