/*
 * Caches the child views of one PersonAdapter row. Each getter calls findViewById on the row's
 * root only the first time and keeps the result. Later calls for a recycled row return the stored
 * view without searching the hierarchy again.
 */
package com.garmemex.app.smartpharma;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PersonViewCache {
    private TextView textViewName;
    private TextView textViewSurname;
    private ImageView imageViewPhoto;
    private ImageView imageViewPhoto2;
    private TextView textViewIndex;

    /**
     * The inflated row root. Every lookup searches below it, so it must be the view this cache was
     * set as the tag of.
     */
    private View baseView;

    public PersonViewCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView getTextViewName() {
        // The lookup runs only while the field is null. If the id is absent from the layout,
        // findViewById returns null and the search repeats on every call.
        if (textViewName == null) {
            textViewName = (TextView)baseView.findViewById(R.id.personName);
        }

        return textViewName;
    }



    public TextView getTextViewSurname() {
        if (textViewSurname == null) {
            textViewSurname = (TextView)baseView.findViewById(R.id.personSurname);
        }

        return textViewSurname;
    }

    public ImageView getImageViewPhoto() {
        if (imageViewPhoto == null) {
            imageViewPhoto = (ImageView)baseView.findViewById(R.id.personImage);
        }

        return imageViewPhoto;
    }

    public ImageView getImageViewPhoto2() {
        if (imageViewPhoto2 == null) {
            imageViewPhoto2 = (ImageView)baseView.findViewById(R.id.ImageView01);
        }

        return imageViewPhoto2;
    }

    public TextView getTextViewIndex() {
        if (textViewIndex == null) {
            textViewIndex = (TextView)baseView.findViewById(R.id.index);
        }

        return textViewIndex;
    }



}
