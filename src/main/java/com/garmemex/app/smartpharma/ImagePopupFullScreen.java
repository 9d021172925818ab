/*
 * Shows one image full screen with pinch zoom, opened through either createIntent overload.
 * onCreate takes the image source from the saved state if there is one, otherwise from the intent
 * extras, and shows it as a drawable or loads it by URL. onSaveInstanceState writes back only the
 * source in use, so recreation follows the same branch. The close button, the back key and the
 * home action all end the activity through returnAnimation.
 */
package com.garmemex.app.smartpharma;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

public class ImagePopupFullScreen extends AppCompatActivity {


    /**
     * The same keys serve both the intent extras and the saved state; IMAGE_ID and IMAGE are
     * alternatives, and IMAGE_ID is checked first when reading.
     */
    public static String IMAGE_ID = "image_id";
    public static String IMAGE = "image";
    public static String CLOSE = "close";

    private PhotoView mPhotoView;
    private String mImage;
    private int mImageId;
    private String mCloseTitle;
    private LinearLayout mCloseFullScreenButton;
    /**
     * The string is tried first as a drawable name in this package and used as a URL only when no
     * such drawable exists.
     */
    public static Intent createIntent(Context context, String image, String close) {

        Intent intent = new Intent(context, ImagePopupFullScreen.class);
        intent.putExtra(IMAGE, image);
        intent.putExtra(CLOSE, close);
        return intent;
    }

    public static Intent createIntent(Context context, int imageRes, String close) {

        Intent intent = new Intent(context, ImagePopupFullScreen.class);
        intent.putExtra(IMAGE_ID, imageRes);
        intent.putExtra(CLOSE, close);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_popup_full_screen);

        mPhotoView = (PhotoView) findViewById(R.id.image_popup_fullscreen);
        mCloseFullScreenButton = (LinearLayout) findViewById(R.id.close_fullscreen_button);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Bundle bundle = getIntent().getExtras();

        // Saved state wins over the intent, so a recreated activity shows what it stored rather
        // than re-reading the extras.
        if (savedInstanceState != null) {
            mCloseTitle = savedInstanceState.getString(CLOSE);

            if (savedInstanceState.containsKey(IMAGE_ID))
                mImageId = savedInstanceState.getInt(IMAGE_ID);

            else if (savedInstanceState.containsKey(IMAGE))
                mImage = savedInstanceState.getString(IMAGE);
        } else {
            // If the intent carries both keys, only the resource id is read and mImage stays null,
            // so the resource is shown.
            if (bundle.containsKey(IMAGE_ID))
                mImageId = bundle.getInt(IMAGE_ID);

            else if (bundle.containsKey(IMAGE))
                mImage = bundle.getString(IMAGE);
            mCloseTitle = bundle.getString(CLOSE);
        }


        // An empty or null mImage selects the resource path; an id of 42 gets the transition name
        // "42".
        if (TextUtils.isEmpty(mImage)) {
            ViewCompat.setTransitionName(mPhotoView, String.valueOf(mImageId));
            mPhotoView.setImageResource(mImageId);
        } else {
            ViewCompat.setTransitionName(mPhotoView, String.valueOf(mImage));
            // Prefer a bundled drawable with that name, otherwise load it as a URL
            int resID = getResources().getIdentifier(mImage, "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which sends the string to
            // Picasso as a URL.
            if (resID != 0) {
                mPhotoView.setImageResource(resID);
            } else {
                ViewCompat.setTransitionName(mPhotoView, mImage);
                Picasso.get()
                        .load(mImage)
                        .into(mPhotoView);
            }
        }
        mCloseFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnAnimation();
            }
        });


        // The black background is set in code.
        relativeLayout = (RelativeLayout) findViewById(R.id.main_background);
        colorDrawable = new ColorDrawable(Color.BLACK);

        relativeLayout.setBackground(colorDrawable);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CLOSE, mCloseTitle);
        // Storing only one of the two keys lets onCreate's containsKey checks pick the same source
        // on restore.
        if (TextUtils.isEmpty(mImage)) {
            outState.putInt(IMAGE_ID, mImageId);
        } else {
            outState.putString(IMAGE, mImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The close button is made visible again each time the activity resumes.
        mCloseFullScreenButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and strings are dropped here so the destroyed activity keeps no references to
        // them.
        mPhotoView = null;
        relativeLayout = null;
        colorDrawable = null;
        mCloseFullScreenButton = null;
        mImage = null;
        mCloseTitle = null;
    }

    private void returnAnimation() {
        // Finishes after running the reverse shared-element transition, if one was set up.
        supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        returnAnimation();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes the viewer like the close button does.
            case android.R.id.home:
                returnAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Assigned in onCreate and cleared in onDestroy.
     */
    private ColorDrawable colorDrawable;
    private RelativeLayout relativeLayout;
}
