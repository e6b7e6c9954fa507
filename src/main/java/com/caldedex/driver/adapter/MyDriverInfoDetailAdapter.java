/*
 * Binds each accepted driver request to a card showing the driver's name, city, licence number and
 * reformatted licence expiry, plus buttons to assign a vehicle or remove the driver. Assign opens
 * VehiclesList with the request id and the driver id. Remove opens a confirmation dialog, and its
 * yes button hands the driver id and row position to the owning fragment's removeDriver. Rows for
 * unverified drivers show a warning icon that pops a pending-approval tooltip. The dialog casts
 * the context to Activity, so the adapter must be built with an Activity context.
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

import com.caldedex.driver.R;
import com.caldedex.driver.activity.VehiclesList;
import com.caldedex.driver.fragment.MyDriverInfo;
import com.caldedex.driver.model.apimodels.MyDriverRESP;
import com.tooltip.Tooltip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDriverInfoDetailAdapter extends RecyclerView.Adapter<MyDriverInfoDetailAdapter.DriverInfoHolder> {

    Context context;
    /**
     * Receives the removal confirmed in showRemoveAlert; when null, yes only closes the dialog.
     */
    MyDriverInfo fragment;
    /**
     * The constructor replaces this empty list with the caller's list, so counting and binding
     * read whatever that list holds.
     */
    List<MyDriverRESP.AcceptedRequest> driversList = new ArrayList<>();

    public MyDriverInfoDetailAdapter(Context context, List<MyDriverRESP.AcceptedRequest> driversList,
                                     MyDriverInfo fragment) {
        this.context = context;
        this.driversList = driversList;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public DriverInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent means the layout_ attributes on the item's root view are not
        // applied to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_driver_information, null);
        return new DriverInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DriverInfoHolder holder, int position) {

        // getRequestedTo is dereferenced on every use without a null check, so each request must
        // carry the requested driver.
        final MyDriverRESP.AcceptedRequest driver = driversList.get(position);
        holder.tvDriverName.setText(driver.getRequestedTo().getFirstName() + " " + driver.getRequestedTo().getLastName());
        // The city goes into tvDriverMobileNo. An empty city clears the text so a recycled row
        // does not keep the previous driver's city.
        if (!TextUtils.isEmpty(driver.getRequestedTo().getCity()))
            holder.tvDriverMobileNo.setText(driver.getRequestedTo().getCity());
        else
            holder.tvDriverMobileNo.setText("");


        // A missing licence or an empty number shows the " - " placeholder; the expiry below
        // follows the same rule.
        if (driver.getRequestedTo().getDrivingLicense() != null
                && !TextUtils.isEmpty(driver.getRequestedTo().getDrivingLicense().getLicenseNumber())) {
            holder.tvLicenceNumber.setText(driver.getRequestedTo().getDrivingLicense().getLicenseNumber());
        } else {
            holder.tvLicenceNumber.setText(" - ");
        }

        if (driver.getRequestedTo().getDrivingLicense() != null
                && !TextUtils.isEmpty(driver.getRequestedTo().getDrivingLicense().getExpiryDate())) {
            // The date starts as the current time, so if parsing fails the row shows today's date
            // instead of the placeholder.
            Date date = new Date();
            // The trailing Z is matched as a literal, so the timestamp is read in the device's
            // default time zone and formatted back in that same zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                date = formatter.parse(driver.getRequestedTo().getDrivingLicense().getExpiryDate());
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only the year-month-day part survives, reordered to day-month-year.
            SimpleDateFormat required = new SimpleDateFormat("dd-MM-yyyy");

            holder.tvLicenceExpiryDate.setText(required.format(date));

        } else {
            holder.tvLicenceExpiryDate.setText(" - ");
        }

        holder.btnAssignDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the request id as "id" and the requested driver's id as "driverId" to the
                // vehicle list screen.
                Intent intent = new Intent(context, VehiclesList.class);
                intent.putExtra("id", driver.getId());
                intent.putExtra("driverId", driver.getRequestedTo().getId());
                context.startActivity(intent);
            }
        });

        holder.btnRemoveDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time so it reflects rows inserted or removed since
                // binding; it is RecyclerView.NO_POSITION (-1) if the row is no longer in the
                // adapter.
                showRemoveAlert(driver, holder.getAdapterPosition());
            }
        });

        // Assign shows only for a verified driver who has no vehicle yet, the two buttons sharing
        // the row as in the layout. Otherwise the remove button takes the full row width with side
        // margins.
        if (driver.getVehicle() == null && driver.getRequestedTo().getIsVerified()) {
            holder.btnAssignDriver.setVisibility(View.VISIBLE);
            holder.btnRemoveDriver.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        } else {
            holder.btnAssignDriver.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // getDimension returns pixels as a float, which the cast truncates to whole pixels.
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.value_10);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.value_10);
            holder.btnRemoveDriver.setLayoutParams(params);
        }
        // The icon is set in both branches because recycled rows keep the previous driver's
        // visibility.
        if (driver.getRequestedTo().getIsVerified()) {
            holder.ivWarning.setVisibility(View.GONE);
        } else {
            holder.ivWarning.setVisibility(View.VISIBLE);
        }

        holder.ivWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new tooltip anchored on the icon is built on each tap; it closes on a tap or
                // when cancelled.
                new Tooltip.Builder(holder.ivWarning)
                        .setText(context.getResources().getString(R.string.pending_approval))
                        .setCancelable(true)
                        .setDismissOnClick(true)
                        .setBackgroundColor(context.getResources().getColor(R.color.colorPrimary))
                        .setTextColor(context.getResources().getColor(R.color.white))
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return driversList.size();
    }

    /**
     * Looks up the row's views once per inflated item, so binding does not search the view tree
     * again.
     */
    class DriverInfoHolder extends RecyclerView.ViewHolder {

        TextView tvDriverName, tvDriverMobileNo, tvLicenceNumber, tvLicenceExpiryDate;
        Button btnAssignDriver, btnRemoveDriver;
        ImageView ivDriver, ivWarning;

        public DriverInfoHolder(@NonNull View itemView) {
            super(itemView);
            ivDriver = (ImageView) itemView.findViewById(R.id.iv_driver);
            tvDriverName = (TextView) itemView.findViewById(R.id.tv_driver_name);
            tvDriverMobileNo = (TextView) itemView.findViewById(R.id.tv_driver_mobile_no);
            tvLicenceNumber = (TextView) itemView.findViewById(R.id.tv_licence_no);
            tvLicenceExpiryDate = (TextView) itemView.findViewById(R.id.tv_licence_expiry_date);
            btnAssignDriver = (Button) itemView.findViewById(R.id.btn_assign_driver);
            btnRemoveDriver = (Button) itemView.findViewById(R.id.btn_remove_driver);
            ivWarning = (ImageView) itemView.findViewById(R.id.iv_warning);
        }
    }

    /**
     * Shows a two-button confirmation that cannot be cancelled, so only no or yes closes it. Yes
     * calls the fragment with the driver id, the given position and 0, then dismisses the dialog.
     */
    public void showRemoveAlert(final MyDriverRESP.AcceptedRequest driver, final int position) {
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
                if (fragment != null)
                    fragment.removeDriver(driver.getRequestedTo().getId(), position, 0);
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

}
