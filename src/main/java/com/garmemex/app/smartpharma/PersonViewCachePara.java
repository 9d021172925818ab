/*
 * Caches the child views of one PersonAdapterPara row, using the ids that end in "Para". Each
 * getter finds its view under baseView on first use and keeps it for later calls. This saves
 * repeated hierarchy searches when the adapter recycles the row.
 */
package com.garmemex.app.smartpharma;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PersonViewCachePara {
    private TextView textViewName;
    private TextView textViewSurname;
    private ImageView imageViewPhoto;
    private TextView textViewRiga3;
    private TextView textViewIndex;

    /**
     * The root of the inflated row layout; every lazy lookup below searches within it.
     */
    private View baseView;

    public PersonViewCachePara(View baseView) {
        this.baseView = baseView;
    }

    public TextView getTextViewName() {
        if (textViewName == null) {
            textViewName = (TextView)baseView.findViewById(R.id.personNamePara);
        }

        return textViewName;
    }



    public TextView getTextViewSurname() {
        if (textViewSurname == null) {
            textViewSurname = (TextView)baseView.findViewById(R.id.personSurnamePara);
        }

        return textViewSurname;
    }

    public ImageView getImageViewPhoto() {
        if (imageViewPhoto == null) {
            imageViewPhoto = (ImageView)baseView.findViewById(R.id.personImagePara);
        }

        return imageViewPhoto;
    }


    public TextView getTextViewIndex() {
        if (textViewIndex == null) {
            textViewIndex = (TextView)baseView.findViewById(R.id.indexPara);
        }

        return textViewIndex;
    }

    public TextView getTextViewRiga3() {
        if (textViewRiga3 == null) {
            // As in the other getters, the result is cached only once it is non-null, so a missing
            // riga3Para id means a fresh search on each call.
            textViewRiga3 = (TextView)baseView.findViewById(R.id.riga3Para);
        }

        return textViewRiga3;
    }



}
