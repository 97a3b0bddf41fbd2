/*
 * Adapter that renders a list of CountryItems as spinner rows. The closed selection and the
 * drop-down list both go through one shared binder. Each row is inflated from row_locations once,
 * and its label and flag views are cached in a ViewHolder stored as the view's tag so recycled
 * rows skip the lookups. The entry whose country text is "Smart Location - Fastest" gets a bundled
 * drawable; every other entry loads its flag image through Glide.
 */
package com.telbedor.blue.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbedor.blue.R;

import java.util.List;

public class SpinnerViewBinder extends ArrayAdapter<CountryItems> {

    LayoutInflater inflater;
    ViewHolder holder = null;
    /**
     * Same list that was handed to the superclass, kept here so getCustomView can read items by
     * position.
     */
    List<CountryItems> objects;

    public SpinnerViewBinder(Activity activity, int textViewResourceId,  List<CountryItems> objects) {
        super(activity, textViewResourceId, objects);
        inflater = activity.getLayoutInflater();
        this.objects = objects;
    }

    /**
     * Drop-down rows and the selected-item view share one layout, so both overrides delegate to
     * getCustomView.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * The item is fetched before any view work, so position must be a valid index into objects.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        CountryItems value = objects.get(position);

        // A null convertView means no recycled row is available, so a new one is inflated with
        // attachToRoot false (the parent attaches it) and its holder is saved as the tag for later
        // reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_locations, parent, false);
            holder.lblLocation = convertView.findViewById(R.id.lblLocation);
            holder.imgFlag = convertView.findViewById(R.id.imgFlag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lblLocation.setText(value.getCountry());
        // The special entry is matched by exact, case-sensitive text, so any other spelling falls
        // through to the Glide branch with whatever getFlag returns.
        if(value.getCountry().equals("Smart Location - Fastest")){
            // The drawable id is looked up by name at runtime with getIdentifier rather than
            // through an R constant.
            holder.imgFlag.setImageResource(getContext().getResources().getIdentifier("drawable/"+"im_smart_location",null,getContext().getPackageName()));

        } else {
            Glide.with(getContext())
                    .load(value.getFlag())
                    .into(holder.imgFlag);
        }

        return convertView;
    }
    static class ViewHolder {
        ImageView imgFlag;
        TextView lblLocation;
    }
}
