/*
 * Feeds VehicleInfoModel names to an AdapterView such as a spinner. Each row is a freshly inflated
 * item_vehicle_spinner view with the model's name in tvTitle, and the model's id serves as the
 * item id. BaseAdapter's default drop-down view reuses getView.
 */
package com.caldedex.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldedex.driver.R;
import com.caldedex.driver.model.VehicleInfoModel;

import java.util.ArrayList;

public class VehicleInfoSpinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList<VehicleInfoModel> vehicleInfoModels;

    public VehicleInfoSpinnerAdapter(Context context, ArrayList<VehicleInfoModel> vehicleInfoModels) {
        this.context = context;
        this.vehicleInfoModels = vehicleInfoModels;
    }

    @Override
    public int getCount() {
        return vehicleInfoModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, so a selection has to be resolved through getItemId or the list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        VehicleInfoModel vehicleInfoModel = vehicleInfoModels.get(i);
        // The model id is widened to long and becomes the selected item id.
        return vehicleInfoModel.getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A new row is inflated on every call and the recycled view is ignored.
        View root = layoutInflater.inflate(R.layout.item_vehicle_spinner, null);

        TextView tvTitle;

        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        tvTitle.setText(vehicleInfoModels.get(i).getName());

        return root;
    }
}
