/*
 * Binds a list of Person items to row views inflated from one layout resource. Each row view
 * carries a PersonViewCache in its tag, so recycled rows skip repeated findViewById lookups.
 * getView fills both images and all three text fields on every call.
 */
package com.garmemex.app.smartpharma;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PersonAdapter extends ArrayAdapter<Person> {
    private LayoutInflater inflater;
    private int resource;


    public PersonAdapter(Context context, int resource, List<Person> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Person item = getItem(position);
        PersonViewCache cache;

        // A null convertView means no row is available for reuse. Inflate a new one and attach its
        // cache as the tag, so that later reuses of this view find the cache already there.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            cache = new PersonViewCache(convertView);
            convertView.setTag(cache);
        } else {
            // The tag was set when this adapter first inflated the view, so the cast holds for
            // rows this adapter created.
            cache = (PersonViewCache) convertView.getTag();
        }

        ImageView imageViewPhoto = cache.getImageViewPhoto();
        // Each image and text is set on every call, so a recycled row never keeps values from its
        // earlier position.
        imageViewPhoto.setImageResource(item.getPhotoRes());

        ImageView imageViewPhoto2 = cache.getImageViewPhoto2();
        imageViewPhoto2.setImageResource(item.getPhoto2());

        TextView textViewName = cache.getTextViewName();
        SpannableString spannableString = new SpannableString(item.getName());

        textViewName.setText(spannableString);
        cache.getTextViewSurname().setText(item.getSurname());
        cache.getTextViewIndex().setText(item.getIndex());


        return convertView;
    }
}
