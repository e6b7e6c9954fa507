/*
 * Feeds occupation names to an AdapterView such as a spinner. Each row is a freshly inflated
 * item_vehicle_spinner view with the occupation's name in tvTitle, and the occupation's id serves
 * as the item id. BaseAdapter's default drop-down view reuses getView.
 */
package com.caldedex.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldedex.driver.R;
import com.caldedex.driver.model.apimodels.PriderOccupationRESP;

import java.util.ArrayList;

public class PriderOccupationAdapter extends BaseAdapter {
    Context context;
    ArrayList<PriderOccupationRESP.Occupation> occupationList;

    public PriderOccupationAdapter(Context context, ArrayList<PriderOccupationRESP.Occupation> occupationList) {
        this.context = context;
        this.occupationList = occupationList;
    }

    @Override
    public int getCount() {
        return occupationList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, so a caller must map a selection back through getItemId or the list
        // itself.
        return null;
    }

    @Override
    public long getItemId(int i) {
        PriderOccupationRESP.Occupation occupation = occupationList.get(i);
        // The occupation id is widened to long and becomes the selected item id.
        return occupation.getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A new row is inflated on every call and the recycled view is ignored.
        View root = layoutInflater.inflate(R.layout.item_vehicle_spinner, null);

        TextView tvTitle;

        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        tvTitle.setText(occupationList.get(i).getName());

        return root;
    }
}
