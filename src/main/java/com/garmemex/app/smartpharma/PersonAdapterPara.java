/*
 * Binds PersonPara items to row views in the same way PersonAdapter does, with one image and four
 * text fields per row. A PersonViewCachePara stored in each view's tag holds that row's child
 * views. getView fetches the item, creates or reuses the cache, and then writes the fields.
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

public class PersonAdapterPara extends ArrayAdapter<PersonPara> {
    private LayoutInflater inflater;
    private int resource;

    public PersonAdapterPara(Context context, int resource, List<PersonPara> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonPara item = getItem(position);
        PersonViewCachePara cache;

        // Only newly inflated rows get a fresh cache. Setting it as the tag here is what makes the
        // cast in the else branch valid when the view is reused.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            cache = new PersonViewCachePara(convertView);
            convertView.setTag(cache);
        } else {
            cache = (PersonViewCachePara) convertView.getTag();
        }

        ImageView imageViewPhoto = cache.getImageViewPhoto();
        // Rows made by this adapter have a single image, unlike PersonAdapter, which sets two.
        imageViewPhoto.setImageResource(item.getPhotoRes());

        TextView textViewName = cache.getTextViewName();
        SpannableString spannableString = new SpannableString(item.getName());

        textViewName.setText(spannableString);
        cache.getTextViewSurname().setText(item.getSurname());
        // Every field is overwritten on each call, so recycled rows show no stale values.
        cache.getTextViewRiga3().setText(item.getRiga3());
        cache.getTextViewIndex().setText(item.getIndex());

        return convertView;
    }
}
