/*
 * Shows a list of strings in a spinner, one item_vehicle_spinner row per entry, with the text in
 * tvTitle.
 */
package com.caldedex.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldedex.driver.R;

import java.util.ArrayList;

/**
 * A spinner of plain texts.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> items;

    public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is and only its text is set. The dropdown uses this same
        // view, since getDropDownView is not overridden.
        View root = view != null ? view : LayoutInflater.from(context).inflate(R.layout.item_vehicle_spinner, viewGroup, false);
        ((TextView) root.findViewById(R.id.tvTitle)).setText(items.get(i));
        return root;
    }
}
