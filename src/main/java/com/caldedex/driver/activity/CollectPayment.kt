/*
 * Shows the fare breakdown of a finished trip from JSON passed in the launching intent, then lets
 * the driver rate the rider and send that rating to the server. onCreate parses the "tripEnded"
 * extra into endTripData, writes each amount with two decimals and a rupee sign, and wires the
 * buttons. The feedback button opens a dialog whose save path calls addReview, which posts rating,
 * comment, driverId and tripId; on a 200 reply showSingleAlert appears, and its OK button closes
 * the activity. The activity observes BLOCK_DRIVER from NotificationCenter between onCreate and
 * onDestroy, and ignores the back key.
 */
package com.caldedex.driver.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils

import java.text.DecimalFormat

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectPayment : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    internal lateinit var view: View
    /**
     * Starts empty, so when no "tripEnded" extra arrives length() is 0 and onCreate takes the
     * branch that writes zeros into the main labels.
     */
    var endTripData: JSONObject = JSONObject()
    /**
     * Bundle.getInt returns 0 for a missing key, so without the extra the review request carries
     * driverId 0; tripId below behaves the same way.
     */
    var driverId: Int = 0
    var tripId: Int = 0
    /**
     * Shown in the feedback dialog; stays empty when the intent has no rider name.
     */
    var riderName: String = ""
    /**
     * Assigned in onCreate, before any button can reach addReview, which shows and hides it.
     */
    lateinit var dialogLoader: DialogLoader
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_payment)
        dialogLoader = DialogLoader(this)
        // The arrow is hidden here, so its finish listener set further down cannot be tapped while
        // it stays GONE.
        findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        if (intent != null) {
            if (intent.extras != null) {
                if (intent.extras!!.getString("tripEnded") != null) {
                    // The extra must be valid JSON text; the JSONObject constructor throws on
                    // anything else and onCreate has no catch around it.
                    endTripData = JSONObject(intent.extras!!.getString("tripEnded"))
                }
                // The driver id is read with a literal key, while the trip id and rider name use
                // constants from Keys.
                driverId = intent.extras!!.getInt("driverId")
                tripId = intent.extras!!.getInt(Keys.tripId)
                if (intent.extras!!.getString(Keys.rider_name) != null) {
                    riderName = intent.extras!!.getString(Keys.rider_name)
                }
            }
        }
        // Each amount below follows one pattern: isNull is true for a missing key or a JSON null,
        // and either case prints ₹0.00. "#0.00" keeps two decimals with no grouping, so 245.5
        // becomes "₹245.50" and 1234.567 becomes "₹1234.57".
        if(endTripData.length() > 0) {
            if (!endTripData.isNull("total_fare")) {
                val totalFare = endTripData.getDouble("total_fare")
                findViewById<TextView>(R.id.tv_total_fare).setText("₹" + DecimalFormat("#0.00").format(totalFare))
            } else {
                findViewById<TextView>(R.id.tv_total_fare).setText("₹0.00")
            }
            if (!endTripData.isNull("trip_fare")) {
                val tripFare = endTripData.getDouble("trip_fare")
                findViewById<TextView>(R.id.tv_trip_fare).setText("₹" + DecimalFormat("#0.00").format(tripFare))
            } else {
                findViewById<TextView>(R.id.tv_trip_fare).setText("₹0.00")
            }
            if (!endTripData.isNull("tolls")) {
                val tolls = endTripData.getDouble("tolls")
                findViewById<TextView>(R.id.tv_tolls).setText("₹" + DecimalFormat("#0.00").format(tolls))
            } else {
                findViewById<TextView>(R.id.tv_tolls).setText("₹0.00")
            }
            // A discount is shown with a leading minus only when positive, so 20 prints "-₹20.00";
            // zero or a negative value prints "₹0.00".
            if (!endTripData.isNull("discount")) {
                val discount = endTripData.getDouble("discount")
                if (discount > 0) {
                    findViewById<TextView>(R.id.tv_rider_discount).setText("-₹" + DecimalFormat("#0.00").format(discount))
                } else {
                    findViewById<TextView>(R.id.tv_rider_discount).setText("₹0.00")
                }
            } else {
                findViewById<TextView>(R.id.tv_rider_discount).setText("₹0.00")
            }
            // total_fare is read a second time to fill the summary total and the payment-details
            // total with the same string.
            if (!endTripData.isNull("total_fare")) {
                val totalFare = endTripData.getDouble("total_fare")
                findViewById<TextView>(R.id.tv_total).setText("₹" + DecimalFormat("#0.00").format(totalFare))
                findViewById<TextView>(R.id.tv_total_payment_details).setText(
                    "₹" + DecimalFormat(
                        "#0.00"
                    ).format(totalFare)
                )
            } else {
                findViewById<TextView>(R.id.tv_total).setText("₹0.00")
                findViewById<TextView>(R.id.tv_total_payment_details).setText("₹0.00")
            }
            if (!endTripData.isNull("total_km")) {
                val totalKm = endTripData.getDouble("total_km")
                findViewById<TextView>(R.id.tv_total_distance).setText(DecimalFormat("#0.00").format(totalKm) + " km")
            } else {
                findViewById<TextView>(R.id.tv_total_distance).setText("0.00 km")
            }
            // The wallet row is visible only for an amount above zero; for 0, a negative value or
            // a missing key it is hidden and its text is zeroed.
            if (!endTripData.isNull(Keys.walletAmount)) {
                val walletAmount = endTripData.getDouble(Keys.walletAmount)
                if (walletAmount > 0) {
                    findViewById<LinearLayout>(R.id.ll_wallet).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_wallet).setText("-₹" + DecimalFormat("#0.00").format(walletAmount))
                } else {
                    findViewById<LinearLayout>(R.id.ll_wallet).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_wallet).setText("₹0.00")
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_wallet).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wallet).setText("₹0.00")
            }

            // The cash line has no row toggle; it only switches between the formatted amount and
            // ₹0.00.
            if (!endTripData.isNull(Keys.cashAmount)) {
                val cashAmount = endTripData.getDouble(Keys.cashAmount)
                if (cashAmount > 0) {
                    findViewById<TextView>(R.id.tv_collect_cash).setText("₹" + DecimalFormat("#0.00").format(cashAmount))
                } else {
                    findViewById<TextView>(R.id.tv_collect_cash).setText("₹0.00")
                }
            } else {
                findViewById<TextView>(R.id.tv_collect_cash).setText("₹0.00")
            }
            // These three extra charges are checked with Utils.contains rather than isNull. The
            // row visibility set in each of them is always replaced by the trip-type block below,
            // so only the text set here lasts.
            if (Utils.contains(endTripData, "waitingPrice")) {
                findViewById<LinearLayout>(R.id.ll_waiting_price).visibility = View.VISIBLE
                // getDouble also accepts a numeric string but throws for anything non-numeric, and
                // nothing in onCreate catches that.
                val waitingPrice = endTripData.getDouble("waitingPrice")
                if (waitingPrice > 0) {
                    findViewById<TextView>(R.id.tv_waiting_price).setText("₹" + DecimalFormat("#0.00").format(waitingPrice))
                } else {
                    findViewById<TextView>(R.id.tv_waiting_price).setText("₹0.00")
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_waiting_price).visibility = View.GONE
                findViewById<TextView>(R.id.tv_waiting_price).setText("₹0.00")
            }
            if (Utils.contains(endTripData, "nightAllowance")) {
                findViewById<LinearLayout>(R.id.ll_night_allowance).visibility = View.VISIBLE
                val nightAllowance = endTripData.getDouble("nightAllowance")
                if (nightAllowance > 0) {
                    findViewById<TextView>(R.id.tv_night_allowance).setText("₹" + DecimalFormat("#0.00").format(nightAllowance))
                } else {
                    findViewById<TextView>(R.id.tv_night_allowance).setText("₹0.00")
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_night_allowance).visibility = View.GONE
                findViewById<TextView>(R.id.tv_night_allowance).setText("₹0.00")
            }
            if (Utils.contains(endTripData, "driverAllowance")) {
                findViewById<LinearLayout>(R.id.ll_driver_allowance).visibility = View.VISIBLE
                val driverAllowance = endTripData.getDouble("driverAllowance")
                if (driverAllowance > 0) {
                    findViewById<TextView>(R.id.tv_driver_allowance).setText(
                        "₹" + DecimalFormat("#0.00").format(
                            driverAllowance
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.tv_driver_allowance).setText("₹0.00")
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_driver_allowance).visibility = View.GONE
                findViewById<TextView>(R.id.tv_driver_allowance).setText("₹0.00")
            }

            // Extra charge rows are shown only for trip type 7
            if (Utils.contains(endTripData, "tripType")) {
                // optInt yields 0 for a value it cannot convert to an int, which falls into the
                // branch that hides all three rows.
                val tripType = endTripData.optInt("tripType")
                if (tripType == 7) {
                    findViewById<LinearLayout>(R.id.ll_waiting_price).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_night_allowance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_driver_allowance).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_waiting_price).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_night_allowance).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_driver_allowance).visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_waiting_price).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_night_allowance).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_driver_allowance).visibility = View.GONE
            }


        }else{
            // Without trip data only the main labels are zeroed; the wallet, waiting, night and
            // driver allowance rows keep whatever the layout gives them.
            findViewById<TextView>(R.id.tv_total_fare).setText("₹0.00")
            findViewById<TextView>(R.id.tv_trip_fare).setText("₹0.00")
            findViewById<TextView>(R.id.tv_tolls).setText("₹0.00")
            findViewById<TextView>(R.id.tv_rider_discount).setText("₹0.00")
            findViewById<TextView>(R.id.tv_total_distance).setText("0.00 km")
            findViewById<TextView>(R.id.tv_total_payment_details).setText("₹0.00")
            findViewById<TextView>(R.id.tv_wallet).setText("₹0.00")
            findViewById<TextView>(R.id.tv_collect_cash).setText("₹0.00")
        }
        // Back and home both just finish the activity; neither sends anything to the server.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<Button>(R.id.btn_submit_feedback).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                showAlertDialog()
            }
        })

        findViewById<Button>(R.id.btn_home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // Only swaps views on screen, showing the paid section and hiding this button; no request
        // is made.
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_paid).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_save).visibility = View.GONE
            }
        })
        // Lets the display sleep normally while this screen is open.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Paired with removeObserver in onDestroy, so this activity stops getting BLOCK_DRIVER
        // callbacks once it is destroyed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    /**
     * Builds a feedback dialog that cannot be cancelled by back or outside touch, so it closes
     * only through its own buttons. The return value is always true and the click handler ignores
     * it.
     */
    private fun showAlertDialog(): Boolean {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.feedback_popup)

        val btnSave = dialog.findViewById<Button>(R.id.btnSave)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)

        // The rating starts at five stars, so the positive-rating check on save passes unless the
        // driver lowers it to zero.
        var rating = dialog.findViewById<View>(R.id.rating) as RatingBar
        rating.setNumStars(5)
        rating.setRating(5.0f)

        val comment = dialog.findViewById<View>(R.id.write_comment) as TextInputEditText

        var tvRiderName = dialog.findViewById<TextView>(R.id.tv_rider_name)
        tvRiderName.setText(riderName)
        // Clearing the error on every keystroke is what lets the getError() == null check in the
        // save handler pass once the driver starts typing again.
        comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.e("", "beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                comment.setError(null)
            }

            override fun afterTextChanged(p0: Editable?) {
                Log.e("", "afterTextChanged")
            }

        })
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order: a comment that is empty after trimming puts an error on the
                // field, otherwise a zero rating shows a toast. For example, four stars with "  "
                // gives the field error, while zero stars with "ok" gives the toast.
                if (rating.getRating() > 0 && !TextUtils.isEmpty(
                        comment.getText().toString().trim().toString()
                    ) && comment.getError() == null
                ) {
                    dialog.dismiss()
                    // The dialog closes before the request starts. The float rating is truncated,
                    // so 3.5 stars sends 3, and the comment is sent untrimmed.
                    addReview(comment.getText().toString(), rating.getRating().toInt(), dialog)
                } else if (TextUtils.isEmpty(comment.getText().toString().trim().toString())) {
                    comment.setError(getString(R.string.please_enter_comment))
                } else {
                    Toast.makeText(
                        this@CollectPayment,
                        getString(R.string.please_enter_rating),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        // Window attributes are changed after show, widening the dialog to the full screen width
        // with a height that wraps its content.
        dialog.show()

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = lp

        return true
    }

    private fun addReview(comment: String, rating: Int, dialog: Dialog) {
        // The try covers only the synchronous part up to enqueue. Code inside the callbacks runs
        // later and is not caught here, so the error body is parsed in a try of its own.
        try {
            // Offline, no request is built and the driver only sees a toast; the feedback dialog
            // is already dismissed by then.
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("")
                    .create(RetrofitService::class.java)

                // The stored "token" value is passed as the first argument of addDriverRating,
                // alongside the JSON body built below.
                val token = HaHaCarsApplication.getString(this, "token")

                // Request body fields are rating, comment, driverId and tripId; tripId uses the
                // key from Keys, the rest use literal names.
                val obj: JsonObject = JsonObject()
                obj.addProperty("rating", rating)
                obj.addProperty("comment", comment)
                obj.addProperty("driverId", driverId)
                obj.addProperty(Keys.tripId, tripId)
                apiService.addDriverRating(token, obj)
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            // A network failure hides the loader and logs the error; the driver
                            // gets no message and stays on this screen.
                            dialogLoader.hideProgressDialog()
                            t.printStackTrace()
                        }

                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            dialogLoader.hideProgressDialog()
                            // Success needs exactly code 200 with a body. The Gson object is
                            // turned back into text and parsed with org.json to read "msg". A 201
                            // fails this check, and since Retrofit sets errorBody only for
                            // unsuccessful codes, such a reply shows nothing at all.
                            if (response.code() == 200 && response.body() != null) {
                                val jsonResponse = JSONObject(response.body().toString())
                                showSingleAlert(jsonResponse.getString("msg"))
                            } else if (response.errorBody() != null) {
                                try {
                                    // ResponseBody.string() consumes the body, so it can be read
                                    // only once per response.
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(
                                        this@CollectPayment,
                                        jsonObject.getString("msg"),
                                        true
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * Shows a success message with a success icon. Its OK button both dismisses the dialog and
     * finishes the activity, so after a successful review this is where the screen closes.
     */
    fun showSingleAlert(message: String) {
        val alertDialog = AppCompatDialog(this)
        var inflater: LayoutInflater = layoutInflater;
        var dialogLayout: View = inflater.inflate(R.layout.item_alert_message_popup, null);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        val msg = dialogLayout.findViewById<TextView>(R.id.tv_error_message);
        msg.setText(message);

        val iv_icon = dialogLayout.findViewById<ImageView>(R.id.iv_icon);
        iv_icon.setImageDrawable(resources.getDrawable(R.drawable.success));

        val btn_ok = dialogLayout.findViewById<Button>(R.id.btn_ok);
        btn_ok.setText(getString(R.string.ok))
        btn_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                alertDialog.dismiss();
                finish()
            }
        });

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        alertDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        );
        alertDialog.window!!.setGravity(Gravity.CENTER);
        alertDialog.window!!.getDecorView().setLeft(20);
        alertDialog.window!!.getDecorView().setRight(20);
        // The animation style is set on the window attributes before show, so it applies to this
        // dialog's entry and exit.
        alertDialog.window!!.getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        alertDialog.show()
    }

    /**
     * Only BLOCK_DRIVER is handled. Other ids are ignored even if delivered.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.BLOCK_DRIVER) {
            Utils.checkDriverBlockApi(this)
        }
    }

    /**
     * An empty body makes the back key do nothing. The driver leaves through the home button or
     * the OK of the success alert, since the back arrow is hidden.
     */
    override fun onBackPressed() {
    }
}
