/*
 * Binds vehicles to cards showing make, model, registration, trip category and colour, and decides
 * for each row which action buttons and status icon to show. Two values fixed at construction
 * steer this: a stored driverType string, where "2" reveals the assigned driver's details, and
 * driverId, where any value above zero puts the list in assign mode. Assign calls back into a
 * VehiclesList host. Documents opens AddVehicleInfo in update mode with the vehicle as JSON.
 * Remove confirms in a dialog, then reports the driver id, vehicle id and position to
 * RemoveDriverInterface, which must update the list itself.
 */
package com.caldedex.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldedex.driver.HaHaCarsApplication;
import com.caldedex.driver.R;
import com.caldedex.driver.activity.AddVehicleInfo;
import com.caldedex.driver.activity.VehiclesList;
import com.caldedex.driver.model.apimodels.VehicleRESP;
import com.tooltip.Tooltip;

import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleListHolder> {

    Context context;
    List<VehicleRESP.Vehicle> vehicleLists;
    RemoveDriverInterface removeDriverInterface;
    /**
     * A driverId above zero turns on assign mode; requestId is only passed through to
     * assignDriver.
     */
    int driverId = 0, requestId = 0;
    /**
     * Compared against "2" in binding; an empty value hides driver details on every row.
     */
    String driverType = "";

    public VehicleListAdapter(Context context, List<VehicleRESP.Vehicle> vehicleLists,
                              int driverId, int requestId, RemoveDriverInterface removeDriverInterface) {
        this.context = context;
        this.vehicleLists = vehicleLists;
        this.driverId = driverId;
        this.requestId = requestId;
        this.removeDriverInterface = removeDriverInterface;
        // Read once here, so a later change to the stored value only shows after a new adapter is
        // built.
        driverType = HaHaCarsApplication.getString(context, "driverType");

    }

    @NonNull
    @Override
    public VehicleListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list, null);
        return new VehicleListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VehicleListHolder holder, int position) {

        final VehicleRESP.Vehicle vehicle = vehicleLists.get(position);

        holder.tvMake.setText(context.getResources().getString(R.string.make) + ":");
        // The make, model and trip category objects are dereferenced without null checks, so every
        // vehicle must carry them.
        holder.tvMakeValue.setText(vehicle.getMake().getName());
        holder.tvModel.setText(context.getResources().getString(R.string.model) + ":");
        holder.tvModelValue.setText(vehicle.getVehicleModel().getName());
        holder.tvRegNoValue.setText(vehicle.getVehicleNumber());
        holder.tvPreferenceValue.setText(vehicle.getTripCategory().getName());
        holder.tvColorValue.setText(vehicle.getColor());

        if (!TextUtils.isEmpty(driverType)) {
            // With driverType "2", a vehicle that has a driver shows the name and mobile number,
            // and one without a driver hides the details block.
            if (driverType.equalsIgnoreCase("2")) {
                if (vehicle.getDriver() != null) {
                    holder.llDriverDetails.setVisibility(View.VISIBLE);
                    holder.tvDriverName.setText(vehicle.getDriver().getFirstName() + " " + vehicle.getDriver().getLastName());
                    // Appending an empty string makes the value a String whatever getMobileNumber
                    // returns, so the text overload of setText is used.
                    holder.tvDriverMobNo.setText(vehicle.getDriver().getMobileNumber() + "");
                } else {
                    holder.llDriverDetails.setVisibility(View.GONE);
                    // This visibility is always overwritten by the assign-mode check below and
                    // then by the verification status, so it does not decide the final state.
                    holder.btnAssignDriver.setVisibility(View.VISIBLE);
                }
            } else {
                holder.llDriverDetails.setVisibility(View.GONE);
            }
        } else holder.llDriverDetails.setVisibility(View.GONE);

        // Assign shows in assign mode only for a vehicle with no driver, the two buttons sharing
        // the row as in the layout. Otherwise the documents button takes the full row width.
        if (driverId > 0 && vehicle.getDriver() == null)
        {
            holder.btnAssignDriver.setVisibility(View.VISIBLE);
            holder.btnDocuments.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        else
        {
            holder.btnAssignDriver.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Unlike the driver adapter, the full-width documents button gets no side margins
            // here.
            holder.btnDocuments.setLayoutParams(params);
        }


        holder.btnAssignDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing unless the host is VehiclesList and the list is in assign
                // mode. The position is read at click time and can be NO_POSITION (-1) once the
                // row is no longer in the adapter.
                if (context instanceof VehiclesList && driverId > 0)
                    ((VehiclesList) context).assignDriver(driverId, vehicle.getId(), requestId, holder.getAdapterPosition());
            }
        });

        holder.btnDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddVehicleInfo.class);
                intent.putExtra("isUpdate", true);
                // The whole vehicle travels as a Gson JSON string, next to an update flag and a
                // "from" marker naming this list.
                intent.putExtra("vehicle", new Gson().toJson(vehicle));
                intent.putExtra("from", "vehicleList");
                context.startActivity(intent);
            }
        });

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken when tapped, so it matches the row's current place in the
                // adapter.
                showRemoveAlert(vehicle, holder.getAdapterPosition());
            }
        });

        // Verification status decides the icon and can override assign. An empty status or "0"
        // gives the warning icon, and "2" gives the rejected icon; both hide assign and widen
        // documents. "1" shows the accepted icon and keeps the layout chosen above. For example,
        // with driverId 5, a driverless vehicle with status "0" loses the assign button that the
        // assign-mode block had just shown.
        if (TextUtils.isEmpty(vehicle.getIsVerified()))
        {
            holder.ivWarning.setVisibility(View.VISIBLE);
            holder.ivWarning.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_warning));
            holder.btnAssignDriver.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            holder.btnDocuments.setLayoutParams(params);
        }
        else if (!TextUtils.isEmpty(vehicle.getIsVerified())) {

            // The statuses are digits, so the case-insensitive match behaves like equals.
            if (vehicle.getIsVerified().equalsIgnoreCase("0"))
            {
                holder.ivWarning.setVisibility(View.VISIBLE);
                holder.ivWarning.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_warning));
                holder.btnAssignDriver.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                holder.btnDocuments.setLayoutParams(params);
            }
            else if (vehicle.getIsVerified().equalsIgnoreCase("2"))
            {
                holder.ivWarning.setVisibility(View.VISIBLE);
                holder.ivWarning.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rejected));
                holder.btnAssignDriver.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                holder.btnDocuments.setLayoutParams(params);
            }
            else if (vehicle.getIsVerified().equalsIgnoreCase("1"))
            {
                holder.ivWarning.setVisibility(View.VISIBLE);
                holder.ivWarning.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_accepted));
                // The same check as above: in assign mode an accepted vehicle without a driver
                // offers assign.
                if (driverId > 0 && vehicle.getDriver() == null)
                    holder.btnAssignDriver.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivWarning.setVisibility(View.GONE);
        }

        holder.ivWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message stays empty for status "1" or any unrecognised value, and no tooltip
                // is shown.
                String message="";

                if (TextUtils.isEmpty(vehicle.getIsVerified()))
                {
                    message = context.getResources().getString(R.string.message_unverified_user);
                }
                else if (!TextUtils.isEmpty(vehicle.getIsVerified())) {

                    if (vehicle.getIsVerified().equalsIgnoreCase("0"))
                    {
                        message = context.getResources().getString(R.string.message_unverified_user);
                    }
                    else if (vehicle.getIsVerified().equalsIgnoreCase("1"))
                    {
                        // verified vehicles show no tooltip
                    }
                    else if (vehicle.getIsVerified().equalsIgnoreCase("2"))
                    {
                        message = context.getResources().getString(R.string.message_rejected_user);
                    }
                }

                if (!TextUtils.isEmpty(message))
                {
                    new Tooltip.Builder(holder.ivWarning)
                            .setText(message)
                            .setCancelable(true)
                            .setDismissOnClick(true)
                            .setBackgroundColor(context.getResources().getColor(R.color.colorPrimary))
                            .setTextColor(context.getResources().getColor(R.color.white))
                            .show();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return vehicleLists.size();
    }

    class VehicleListHolder extends RecyclerView.ViewHolder {
        TextView tvMake, tvModel, tvMakeValue, tvModelValue, tvPreferenceValue, tvRegNoValue,
                tvColorValue, tvDriverName, tvDriverMobNo;
        Button btnRemove, btnAssignDriver, btnDocuments;
        ImageView ivWarning;
        LinearLayout llDriverDetails;

        public VehicleListHolder(@NonNull View itemView) {
            super(itemView);
            tvMake = (TextView) itemView.findViewById(R.id.tv_make);
            tvModel = (TextView) itemView.findViewById(R.id.tv_model);
            tvMakeValue = (TextView) itemView.findViewById(R.id.tv_make_value);
            tvModelValue = (TextView) itemView.findViewById(R.id.tv_model_value);
            tvPreferenceValue = (TextView) itemView.findViewById(R.id.tv_preference_value);
            tvRegNoValue = (TextView) itemView.findViewById(R.id.tv_reg_no_value);
            tvColorValue = (TextView) itemView.findViewById(R.id.tv_color_value);
            tvDriverName = (TextView) itemView.findViewById(R.id.tv_name_value);
            tvDriverMobNo = (TextView) itemView.findViewById(R.id.tv_mob_no_value);

            btnRemove = (Button) itemView.findViewById(R.id.btn_remove);
            btnAssignDriver = (Button) itemView.findViewById(R.id.btn_assign_driver);
            btnDocuments = (Button) itemView.findViewById(R.id.btn_documents);

            ivWarning = (ImageView) itemView.findViewById(R.id.iv_warning);
            llDriverDetails = (LinearLayout) itemView.findViewById(R.id.ll_driver_details);
        }
    }

    /**
     * Builds the same non-cancellable two-button confirmation as the driver list, with the same
     * message and icon.
     */
    private void showRemoveAlert(final VehicleRESP.Vehicle vehicle, final int position) {
        final AppCompatDialog alertDialog = new AppCompatDialog(context);
        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.item_alert_two_buttons, null);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_error_message);
        tvTitle.setText(context.getResources().getString(R.string.remove_driver_message));
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.error));

        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setText(context.getResources().getString(R.string.no));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });


        Button btnYes = (Button) view.findViewById(R.id.btn_yes);
        btnYes.setText(context.getResources().getString(R.string.yes));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes requires the vehicle to have a driver, because getDriver().getId() is read
                // here. The adapter leaves removal of the row and any refresh to the interface
                // implementer.
                removeDriverInterface.removeDriverOfVehicle(vehicle.getDriver().getId(), vehicle.getId(), position);
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window spans the full screen width and wraps its content's height, centred
        // vertically.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().getDecorView().setLeft(20);
        alertDialog.getWindow().getDecorView().setRight(20);
        // The animation style is written into the window attributes before show so it applies when
        // the dialog opens.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        alertDialog.show();
    }


    /**
     * Implemented by the host screen. It receives the driver id, the vehicle id and the adapter
     * position captured at click time, which can be -1 if the row had already left the adapter.
     */
    public interface RemoveDriverInterface {
        void removeDriverOfVehicle(int id, int vehicleId, int position);
    }


}
