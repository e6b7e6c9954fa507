/*
 * Runs a screen that either registers a new vehicle with three document photos or shows an
 * existing vehicle so that rejected documents can be replaced. In add mode, the preference request
 * fills the type spinner, a type selection loads makes, and a make selection loads models; each
 * selection writes an id into a field that validations checks before addVehicleInfo posts one
 * multipart request. In update mode, a vehicle parsed from an intent extra fills read-only views,
 * and each newly picked document image is uploaded at once through updateVehicleInfo. Camera and
 * gallery results come back through onActivityResult, which branches on API level and on
 * isSelectedImage. The screen stays registered for BLOCK_DRIVER between onCreate and onDestroy,
 * and it rechecks the block state on every resume.
 */
package com.caldedex.driver.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.CustomSpinnerAdapter
import com.caldedex.driver.adapter.VehicleInfoSpinnerAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.GetPath
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.VehicleInfoModel
import com.caldedex.driver.model.apimodels.VehicleRESP
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.tooltip.Tooltip

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_vehicle_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements NotificationCenterDelegate so that didReceivedNotification is called for BLOCK_DRIVER
 * posts while this instance is registered.
 */
class AddVehicleInfo : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    /**
     * One progress dialog is shared by every network call here: each call shows it before
     * enqueueing and hides it in both onResponse and onFailure.
     */
    lateinit var dialogLoader: DialogLoader
    private lateinit var imageLoader: ImageLoader
    private lateinit var options: DisplayImageOptions
    /**
     * Holds the label of the option last picked in the selectImage dialog, compared by its
     * localized string.
     */
    var userChoosenTask: String = ""
    /**
     * Request code for the plain ACTION_IMAGE_CAPTURE intent used on API 24 and below;
     * onActivityResult matches it against requestCode.
     */
    var REQUEST_CAMERA = 0
        private set
    /**
     * Request code for the gallery pick intent, checked in both API branches of onActivityResult.
     */
    val SELECT_FILE = 1
    /**
     * Ids stay 0 until a real spinner entry is chosen, because every list puts a placeholder with
     * id 0 at index 0; validations treats 0 as "not selected".
     */
    var vehicleTypeId: Int = 0
    var vehicleMakeId: Int = 0
    var vehicleModelId: Int = 0
    /**
     * Written by the preference spinner and also by the model spinner (from the model's
     * tripcategoryId), so whichever selection happened last decides the value sent as
     * tripCategoryId.
     */
    var preferenceId: Int = 0
    /**
     * Selected year text; position 0 of the year spinner leaves the prompt string here, not an
     * empty string.
     */
    var year = ""
    var seat: Int = 0
    /**
     * Permission request code passed to requestPermissions and compared in
     * onRequestPermissionsResult; it keeps its default of 0.
     */
    internal var request: Int = 0
    /**
     * Names the document slot ("insurance", "permit" or "registration") that the next picked or
     * captured image belongs to; set by the image tap listeners before the picker opens.
     */
    var isSelectedImage = ""
    /**
     * Local file paths of the chosen document images; they are empty until an image is picked,
     * validations requires all three in add mode, and prepareFilePart turns them into upload
     * parts.
     */
    var insuranceImage = ""
    var permitImage: String = ""
    var registrationImage = ""
    var alert: AlertDialog? = null
    /**
     * True only when the launching intent sets the "isUpdate" extra; it selects between the
     * read-only update layout and the add form.
     */
    var isUpdate = false
    /**
     * Each list keeps its prompt entry at index 0, so a spinner position is used directly as a
     * list index; API responses replace a list wholesale rather than appending to it.
     */
    var typePrefernces: ArrayList<VehicleInfoModel> = ArrayList()
    var vehicleTypes: ArrayList<VehicleInfoModel> = ArrayList()
    var vehicleMakes: ArrayList<VehicleInfoModel> = ArrayList()
    var vehicleModels: ArrayList<VehicleInfoModel> = ArrayList()
    var years: ArrayList<String> = ArrayList()
    var seats: ArrayList<VehicleInfoModel> = ArrayList()
    /**
     * Tag of the screen that launched this one; "vehicleList" and "documentUpload" decide whether
     * back and OK return normally or restart at LoginOrSignUp.
     */
    var from: String = ""
    /**
     * Driver kind as a string; the value "2" makes a successful add show the two-button dialog
     * that offers to add another vehicle.
     */
    var driverType = ""
    /**
     * Only initialized in update mode; setDetailsUpdate and updateVehicleInfo read it, and both
     * are reached only when isUpdate is true.
     */
    lateinit var vehicle: VehicleRESP.Vehicle
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as camera and
     * grantResults[1] as read storage, matching the indexes of this array.
     */
    var permit = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    lateinit var activityRootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any synthetic view property is touched, because those properties look
        // views up in the inflated layout.
        setContentView(R.layout.activity_add_vehicle_info)
        dialogLoader = DialogLoader(this)

        imageLoader = ImageLoader.getInstance()
        // Caches decoded document images in memory and on disk, scales them exactly to the view,
        // honours EXIF rotation, and uses RGB_565 (2 bytes per pixel instead of 4) to halve bitmap
        // memory.
        options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build()

        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus yet, a new unattached View stands in, so the call receives a
        // token instead of throwing on null.
        imm.hideSoftInputFromWindow((this.currentFocus ?: View(this)).windowToken, 0)

        // Year and seat lists are filled before the branch below because update mode selects the
        // saved year and seat inside these same lists.
        setVehicleYear()
        setCarSeats()

        // Click listeners are attached before setDetailsUpdate runs, because setOnClickListener
        // makes a view clickable again; in that order, the isClickable = false set later for
        // pending or approved documents stays in force.
        initListeners()

        if (intent != null) {
            if (intent.extras != null) {
                // Missing extras keep the empty defaults; getBoolean returns false when "isUpdate"
                // is absent, which selects add mode.
                if (intent.extras!!.getString("from") != null) {
                    from = intent.extras!!.getString("from")
                }

                if (intent.extras!!.getString("driverType") != null) {
                    driverType = intent.extras!!.getString("driverType")
                }

                isUpdate = intent.extras!!.getBoolean("isUpdate")
            }
        }

        if (isUpdate) {
            icon_text.text = getString(R.string.vehicle)

            // The whole vehicle arrives as a JSON string extra and is parsed with Gson into
            // VehicleRESP.Vehicle.
            vehicle = Gson().fromJson<VehicleRESP.Vehicle>(intent.getStringExtra("vehicle"), VehicleRESP.Vehicle::class.java)
            if (vehicle != null) {
                setDetailsUpdate()
            }
        } else {
            // In add mode the spinners first get placeholder adapters, then selection listeners,
            // then getVehiclePreferences replaces the type and preference adapters with server
            // data.
            icon_text.text = getString(R.string.add_vehicle)
            initListeners()
            initDropDowns()
            initDropDownItemSelect()
            getVehiclePreferences()
        }

        // Falls back to the stored "driverType" value when the launching intent did not pass one.
        if (TextUtils.isEmpty(driverType)) {
            driverType = HaHaCarsApplication.getString(this, "driverType")
        }

        iv_back.setOnClickListener {
            // A non-empty "from" other than vehicleList or documentUpload restarts at
            // LoginOrSignUp with NEW_TASK and CLEAR_TASK, emptying the back stack; an empty "from"
            // or either of those two just finishes.
            if (!TextUtils.isEmpty(from) && !from.equals("vehicleList", true) && !from.equals("documentUpload", true)) {
                val intent = Intent(this, LoginOrSignUp::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //Clears all previous Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            finish()
        }

        // Paired with removeObserver in onDestroy, so the center does not keep calling a destroyed
        // activity.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.BLOCK_DRIVER)
    }

    /**
     * Shows the stored vehicle read-only: it loads the three document images, marks each by its
     * isVerified value, fills and locks every field, and hides the save button, leaving re-upload
     * of a rejected document as the only possible edit.
     */
    fun setDetailsUpdate() {
        // ImageLoader fetches and decodes asynchronously using the cache options built in
        // onCreate, so these calls return before the images appear.
        imageLoader.displayImage(vehicle.vehicleInsurance!!.imageUrl, iv_insurance, options)

        imageLoader.displayImage(vehicle.vehiclePermit!!.imageUrl, iv_permit, options)

        imageLoader.displayImage(vehicle.vehicleRegistration!!.imageUrl, iv_registration, options)

        val pendingApp = getString(R.string.pending_approval)
        val rejected = getString(R.string.rejected)

        var insuranceMessage = ""
        var permitMessage = ""
        var registrationMessage = ""

        // For each document, isVerified 0 shows the warning icon with the pending-approval text
        // and blocks taps; 2 shows the rejected icon with the server note and allows taps to pick
        // a replacement; any other value hides the icon and blocks taps.
        if (vehicle.vehicleInsurance!!.isVerified == 0) {
            iv_insurance_warning.visibility = View.VISIBLE
            insuranceMessage = pendingApp
            iv_insurance.isClickable = false
        } else if (vehicle.vehicleInsurance!!.isVerified == 2) {
            iv_insurance_warning.visibility = View.VISIBLE
            iv_insurance_warning.setImageDrawable(resources.getDrawable(R.drawable.ic_rejected))
            insuranceMessage = vehicle.vehicleInsurance!!.note!!
            iv_insurance.isClickable = true
            iv_insurance.isEnabled = true
        } else {
            iv_insurance_warning.visibility = View.GONE
            insuranceMessage = ""
            iv_insurance.isClickable = false
        }

        // The listener reads insuranceMessage when tapped, after the branch above has set it; an
        // empty message, as in the hidden-icon case, shows no tooltip.
        iv_insurance_warning.setOnClickListener {
            if (!TextUtils.isEmpty(insuranceMessage)) {
                Tooltip.Builder(iv_insurance_warning).setText(insuranceMessage).setCancelable(true).setDismissOnClick(true)
                        .setBackgroundColor(resources.getColor(R.color.colorPrimary)).setTextColor(resources.getColor(R.color.white)).show()
            }
        }

        // Same three-way rule as the insurance block, applied to the permit document and its note.
        if (vehicle.vehiclePermit!!.isVerified == 0) {
            iv_permit_warning.visibility = View.VISIBLE
            permitMessage = pendingApp
            iv_permit.isClickable = false
        } else if (vehicle.vehiclePermit!!.isVerified == 2) {
            iv_permit_warning.visibility = View.VISIBLE
            iv_permit_warning.setImageDrawable(resources.getDrawable(R.drawable.ic_rejected))
            permitMessage = vehicle.vehiclePermit!!.note!!
            iv_permit.isClickable = true
            iv_permit.isEnabled = true
        } else {
            iv_permit_warning.visibility = View.GONE
            permitMessage = ""
            iv_permit.isClickable = false
        }

        iv_permit_warning.setOnClickListener {
            if (!TextUtils.isEmpty(permitMessage)) {
                Tooltip.Builder(iv_permit_warning).setText(permitMessage).setCancelable(true).setDismissOnClick(true)
                        .setBackgroundColor(resources.getColor(R.color.colorPrimary)).setTextColor(resources.getColor(R.color.white)).show()
            }
        }


        // Same three-way rule again, applied to the registration document.
        if (vehicle.vehicleRegistration!!.isVerified == 0) {
            iv_registration_warning.visibility = View.VISIBLE
            registrationMessage = pendingApp
            iv_registration.isClickable = false
        } else if (vehicle.vehicleRegistration!!.isVerified == 2) {
            iv_registration_warning.visibility = View.VISIBLE
            iv_registration_warning.setImageDrawable(resources.getDrawable(R.drawable.ic_rejected))
            registrationMessage = vehicle.vehicleRegistration!!.note!!
            iv_registration.isClickable = true
            iv_registration.isEnabled = true
        } else {
            iv_registration_warning.visibility = View.GONE
            registrationMessage = ""
            iv_registration.isClickable = false
        }

        iv_registration_warning.setOnClickListener {
            if (!TextUtils.isEmpty(registrationMessage)) {
                Tooltip.Builder(iv_registration_warning).setText(registrationMessage).setCancelable(true).setDismissOnClick(true)
                        .setBackgroundColor(resources.getColor(R.color.colorPrimary)).setTextColor(resources.getColor(R.color.white)).show()
            }
        }

        // The text fields are made non-focusable before being filled so the keyboard cannot open
        // on them.
        et_color.isFocusable = false
        et_reg_no.isFocusable = false
        et_color.setText(vehicle.color)
        et_reg_no.setText(vehicle.vehicleNumber)

        // In update mode each of these spinners gets a one-entry list holding the saved type, make
        // or model, so it simply displays that value.
        var type = ArrayList<VehicleInfoModel>()
        type.add(VehicleInfoModel(vehicle.vehicleType!!.id!!, vehicle.vehicleType!!.name, "", ""))
        val typeAdapter = VehicleInfoSpinnerAdapter(this, type)
        if (sp_type != null) {
            sp_type.adapter = typeAdapter
        }

        var make: ArrayList<VehicleInfoModel> = ArrayList()
        make.add(VehicleInfoModel(vehicle.make!!.id, vehicle.make!!.name, "", ""))
        val adapterMake = VehicleInfoSpinnerAdapter(this, make)
        if (sp_make != null) {
            sp_make.adapter = adapterMake
        }

        var model: ArrayList<VehicleInfoModel> = ArrayList()
        model.add(VehicleInfoModel(vehicle.vehicleModel!!.id, vehicle.vehicleModel!!.name, "", ""))
        val adapterModel = VehicleInfoSpinnerAdapter(this, model)
        if (sp_model != null) {
            sp_model.adapter = adapterModel
        }

        // Finds the saved year by text; the list is the prompt followed by 1990 upward, so a saved
        // year of 2015 matches at index 26 (2015 - 1990 + 1).
        if (years.size > 1) {
            for (i in 0 until years.size) {
                var x = years[i]
                if (x.equals(vehicle.year!!.toString(), true)) {
                    sp_year.setSelection(i)
                    break
                }
            }
        }

        // Matches the saved seater against the seat ids; for a seater of 4 the loop stops at index
        // 3, because the ids run 0, 2, 3, 4 and so on.
        if (seats.size > 1) {
            for (i in 0 until seats.size) {
                var x = seats[i]
                if (x.id == vehicle.seater) {
                    sp_seat.setSelection(i)
                    break
                }
            }
        }

        // No selection listeners are installed in update mode, so the setSelection calls above
        // only change what is shown and do not write year or seat.
        et_color.isEnabled = false
        et_reg_no.isEnabled = false
        sp_type.isEnabled = false
        sp_make.isEnabled = false
        sp_model.isEnabled = false
        sp_year.isEnabled = false
        sp_seat.isEnabled = false

        btnSave.visibility = View.GONE

        try {
            Utils.hideSoftKeyboard(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Converts density-independent pixels to raw pixels with the display metrics; for example, 16
     * dp on a screen with density 2.0 gives 32.0 px.
     */
    fun dpToPx(context: Context, valueInDp: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics)
    }

    /**
     * Each document thumbnail hides the keyboard, records its slot in isSelectedImage, and then
     * either opens the picker when Utils reports storage permission or asks for the runtime
     * permissions on API 23 and above.
     */
    private fun initListeners() {
        iv_insurance.setOnClickListener {
            try {
                Utils.hideSoftKeyboard(this)
            } catch (e: Exception) {
            }
            // The slot must be set before selectImage, because every result handler routes the
            // image by this value.
            isSelectedImage = "insurance"
            val flag = Utils.checkStoragePermissions(this@AddVehicleInfo)
            if (flag) {
                selectImage()
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    // On a grant, onRequestPermissionsResult opens the picker itself, so the user
                    // does not have to tap the document again.
                    requestpermission()
                } else
                    Log.e("", "")
            }
        }

        iv_permit.setOnClickListener {
            try {
                Utils.hideSoftKeyboard(this)
            } catch (e: Exception) {
            }
            isSelectedImage = "permit"
            val flag = Utils.checkStoragePermissions(this@AddVehicleInfo)
            if (flag) {
                selectImage()
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestpermission()
                } else
                    Log.e("", "")
            }
        }

        iv_registration.setOnClickListener {
            try {
                Utils.hideSoftKeyboard(this)
            } catch (e: Exception) {
            }
            isSelectedImage = "registration"
            val flag = Utils.checkStoragePermissions(this@AddVehicleInfo)
            if (flag) {
                selectImage()
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestpermission()
                } else
                    Log.e("", "")
            }
        }

        // The save button only starts validation; the upload runs only when every check in
        // validations passes.
        btnSave.setOnClickListener { validations() }
    }

    //this is for set dummy values to spinner
    private fun initDropDowns() {
        // Each placeholder carries id 0, so an untouched spinner keeps its id field at 0 and
        // validations rejects it.
        var type = java.util.ArrayList<VehicleInfoModel>()
        type.add(VehicleInfoModel(0, getString(R.string.select_type), "", ""))
        val typeAdapter = VehicleInfoSpinnerAdapter(this, type)
        if (sp_type != null) {
            sp_type.adapter = typeAdapter
        }

        var make: ArrayList<VehicleInfoModel> = ArrayList()
        make.add(VehicleInfoModel(0, getString(R.string.select_make), "", ""))
        val adapterMake = VehicleInfoSpinnerAdapter(this, make)
        if (sp_make != null) {
            sp_make.adapter = adapterMake
        }

        var model: ArrayList<VehicleInfoModel> = ArrayList()
        model.add(VehicleInfoModel(0, getString(R.string.select_model), "", ""))
        val adapterModel = VehicleInfoSpinnerAdapter(this, model)
        if (sp_model != null) {
            sp_model.adapter = adapterModel
        }
    }

    //this is for handle click events
    private fun initDropDownItemSelect() {

        if (sp_preferences != null) {
            // The touch listener only hides the keyboard and returns false, so the spinner still
            // receives the touch and opens its dropdown.
            sp_preferences.setOnTouchListener(View.OnTouchListener { v, event ->
                try {
                    Utils.hideSoftKeyboard(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@OnTouchListener false
            })
        }

        if (sp_preferences != null) {
            sp_preferences.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        Utils.hideSoftKeyboard(this@AddVehicleInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The position indexes typePrefernces directly; position 0 is the prompt, and
                    // the check below forces the id to 0 for it even when the list is still empty.
                    if (typePrefernces.size > 0) {
                        preferenceId = typePrefernces[position].id
                    }

                    if (position == 0) {
                        preferenceId = 0
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (sp_type != null) {
            sp_type.setOnTouchListener(View.OnTouchListener { v, event ->
                try {
                    Utils.hideSoftKeyboard(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@OnTouchListener false
            })
        }

        if (sp_type != null) {
            sp_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        Utils.hideSoftKeyboard(this@AddVehicleInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A type change first swaps in placeholder make and model adapters, so a make
                    // or model belonging to the previous type cannot stay on screen.
                    if (position == 0) {
                        vehicleTypeId = 0
                    }

                    if (vehicleTypes.size > 0) {
                        var items = java.util.ArrayList<VehicleInfoModel>()
                        items.add(VehicleInfoModel(0, getString(R.string.select_make), "", ""))

                        val adapterMake = VehicleInfoSpinnerAdapter(this@AddVehicleInfo, items)
                        if (sp_make != null) {
                            sp_make.adapter = adapterMake
                        }

                        var model: ArrayList<VehicleInfoModel> = ArrayList()
                        model.add(VehicleInfoModel(0, getString(R.string.select_model), "", ""))
                        val adapterModel = VehicleInfoSpinnerAdapter(this@AddVehicleInfo, model)
                        if (sp_model != null) {
                            sp_model.adapter = adapterModel
                        }

                        // Only a real type (id above 0) triggers the make request; choosing the
                        // prompt leaves the make list at its placeholder.
                        vehicleTypeId = vehicleTypes[position].id
                        if (vehicleTypeId > 0) {
                            getVehicleMakes(vehicleTypeId)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (sp_make != null) {
            sp_make.setOnTouchListener(View.OnTouchListener { v, event ->
                try {
                    Utils.hideSoftKeyboard(this)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@OnTouchListener false
            })
        }

        if (sp_make != null) {
            sp_make.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        Utils.hideSoftKeyboard(this@AddVehicleInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Position 0 maps to the placeholder with id 0 in any make list, so returning
                    // to the prompt clears vehicleMakeId and does not request models.
                    if (position == 0) {
                        vehicleMakeId = 0
                    }

                    if (vehicleMakes.size > 0) {
                        vehicleMakeId = vehicleMakes[position].id
                        if (vehicleMakeId > 0) {
                            getVehicleModels(vehicleMakeId)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (sp_model != null) {
            sp_model.setOnTouchListener(View.OnTouchListener { v, event ->
                try {
                    Utils.hideSoftKeyboard(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@OnTouchListener false
            })
        }

        if (sp_model != null) {
            sp_model.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        Utils.hideSoftKeyboard(this@AddVehicleInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Selecting a model also overwrites preferenceId with that model's trip
                    // category, which replaces an earlier choice on the preference spinner.
                    if (position == 0) {
                        vehicleModelId = 0
                    }

                    if (vehicleModels.size > 0) {
                        vehicleModelId = vehicleModels[position].id
                        preferenceId = vehicleModels[position].tripcategoryId
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (sp_year != null) {
            sp_year.setOnTouchListener(View.OnTouchListener { v, event ->
                try {
                    Utils.hideSoftKeyboard(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@OnTouchListener false
            })
        }

        if (sp_year != null) {
            sp_year.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        Utils.hideSoftKeyboard(this@AddVehicleInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The order here means position 0 ends with year set to the prompt text from
                    // years[0], not to "", which is why validations also compares against
                    // select_year.
                    if (position == 0) {
                        year = ""
                    }

                    if (years.size > 0) {
                        year = years[position]
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (sp_seat != null) {
            sp_seat.setOnTouchListener(View.OnTouchListener { v, event ->
                try {
                    Utils.hideSoftKeyboard(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@OnTouchListener false
            })
        }

        if (sp_seat != null) {
            sp_seat.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    try {
                        Utils.hideSoftKeyboard(this@AddVehicleInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Position 0 maps to the seat entry with id 0, so the prompt always leaves
                    // seat at 0.
                    if (position == 0) {
                        seat = 0
                    }

                    if (seats.size > 0) {
                        seat = seats[position].id
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: type, make, model, year,
     * seats, registration number, colour, then the three document images; only when all pass does
     * addVehicleInfo run.
     */
    private fun validations() {
        if (vehicleTypeId == 0) {
            Utils.showAlert(this, getString(R.string.please_select_vehicl_type), true)
        } else if (vehicleMakeId == 0) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_make), true)
        } else if (vehicleModelId == 0) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_model), true)
        } else if (TextUtils.isEmpty(year)) {
            Utils.showAlert(this, getString(R.string.please_select_year), true)
        } else if (!TextUtils.isEmpty(year) && year.equals(getString(R.string.select_year), true)) {
            Utils.showAlert(this, getString(R.string.please_select_year), true)
        } else if (seat == 0) {
            Utils.showAlert(this, getString(R.string.please_select_seats), true)
        } else if (TextUtils.isEmpty(et_reg_no.text.toString().trim())) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_reg_no), true)
        } else if (TextUtils.isEmpty(et_color.text.toString().trim())) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_color), true)
        } else if (TextUtils.isEmpty(insuranceImage.trim())) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_insurance_photo), true)
        } else if (TextUtils.isEmpty(permitImage.trim())) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_permit_photo), true)
        } else if (TextUtils.isEmpty(registrationImage.trim())) {
            Utils.showAlert(this, getString(R.string.please_select_vehicle_reg_photo), true)
        } else {
            addVehicleInfo()
        }
    }

    // loads the vehicle models of the selected make
    fun getVehicleModels(vehicleMakeId: Int) {
        // Requests the models of one make with the stored token and, on a 200 response whose data
        // holds a non-empty model array, rebuilds vehicleModels with its prompt and sets a new
        // adapter on the model spinner.
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                // The bearer value comes from the stored "token" string and is passed per call
                // rather than through the Retrofit instance.
                var apiInterface: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token: String = HaHaCarsApplication.getString(this, "token")

                val call = apiInterface.getVehicleModel(token, vehicleMakeId)
                // Retrofit delivers these callbacks on the Android main thread, so spinner
                // adapters can be replaced directly inside them.
                call.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        if (response != null && response.body() != null) {
                            if (response.code() == 200) {
                                // The Gson JsonObject is turned back into text and reparsed with
                                // org.json so that Utils.contains and the getJSON* accessors can
                                // be used.
                                val mJsonObject = JSONObject(response.body().toString())

                                if (Utils.contains(mJsonObject, "data")) {
                                    val data = mJsonObject.getJSONObject("data")

                                    if (Utils.contains(data, Keys.model)) {
                                        if (data.getJSONArray(Keys.model).length() > 0) {
                                            var model = data.getJSONArray(Keys.model)

                                            if (model.length() > 0) {
                                                // The list is replaced only when the server returned
                                                // at least one model; an empty array leaves the
                                                // previous list and adapter in place.
                                                vehicleModels = ArrayList()
                                                vehicleModels.add(VehicleInfoModel(0, getString(R.string.select_model), "", ""))
                                                for (i in 0 until model.length()) {
                                                    val singleModel = model.getJSONObject(i)

                                                    var item = VehicleInfoModel()
                                                    item.id = singleModel.getInt("id")
                                                    item.name = singleModel.getString(Keys.name)
                                                    // tripcategoryId is kept on each model because the
                                                    // model spinner listener copies it into
                                                    // preferenceId.
                                                    item.tripcategoryId = singleModel.getInt(Keys.tripcategoryId)

                                                    vehicleModels.add(item)
                                                }
                                                // A new adapter puts the spinner back on position 0,
                                                // the prompt, so a fresh model choice is required.
                                                val adapter = VehicleInfoSpinnerAdapter(this@AddVehicleInfo, vehicleModels)
                                                if (sp_model != null) {
                                                    sp_model.adapter = adapter
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        // Failure only dismisses the progress dialog; the spinner keeps whatever
                        // it showed before.
                        dialogLoader.hideProgressDialog()
                    }
                })
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a fixed seat list with the prompt as id 0 followed by ids 2 through 8, where each id
     * equals the number it shows; position 1 therefore means 2 seats.
     */
    fun setCarSeats() {

        seats = java.util.ArrayList()
        seats.add(VehicleInfoModel(0, getString(R.string.select_seats)))
        seats.add(VehicleInfoModel(2, "2"))
        seats.add(VehicleInfoModel(3, "3"))
        seats.add(VehicleInfoModel(4, "4"))
        seats.add(VehicleInfoModel(5, "5"))
        seats.add(VehicleInfoModel(6, "6"))
        seats.add(VehicleInfoModel(7, "7"))
        seats.add(VehicleInfoModel(8, "8"))

        val adapter = VehicleInfoSpinnerAdapter(this, seats)
        if (sp_seat != null) {
            sp_seat.adapter = adapter
        }
    }

    // loads the vehicle makes of the selected type
    fun getVehicleMakes(vehicleTypeId: Int) {
        // Requests the makes of one vehicle type and, when the returned array is not empty,
        // rebuilds vehicleMakes with its prompt and resets the make spinner to the new list.
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                var apiInterface: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token: String = HaHaCarsApplication.getString(this, "token")

                val call = apiInterface.getVehicleMake(token, vehicleTypeId)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        if (response != null && response.body() != null) {
                            if (response.code() == 200) {
                                val mJsonObject = JSONObject(response.body().toString())

                                if (Utils.contains(mJsonObject, "data")) {
                                    val data = mJsonObject.getJSONObject("data")

                                    // The vehiclemake array is read without the presence check
                                    // that getVehicleModels applies to its key.
                                    var vehiclemake = data.getJSONArray(Keys.vehiclemake)

                                    if (vehiclemake.length() > 0) {
                                        // The old make list is replaced, not extended, so makes
                                        // from a previously chosen type are dropped.
                                        vehicleMakes = ArrayList()
                                        vehicleMakes.add(VehicleInfoModel(0, getString(R.string.select_make), "", ""))
                                        for (i in 0 until vehiclemake.length()) {
                                            val singleMake = vehiclemake.getJSONObject(i)

                                            var item = VehicleInfoModel()
                                            item.id = singleMake.getInt("id")
                                            item.name = singleMake.getString(Keys.name)
                                            vehicleMakes.add(item)
                                        }
                                        val adapter = VehicleInfoSpinnerAdapter(this@AddVehicleInfo, vehicleMakes)
                                        if (sp_make != null) {
                                            sp_make.adapter = adapter
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }
                })
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the year choices as the prompt followed by every year from 1990 through the current
     * calendar year inclusive, and binds them with the string-based CustomSpinnerAdapter.
     */
    fun setVehicleYear() {
        try {
            years = java.util.ArrayList()
            years.add(getString(R.string.select_year))

            var startYear = 1990
            val endYear = Calendar.getInstance().get(Calendar.YEAR)
            // The range is inclusive at both ends, so the list holds (current year - 1990 + 1)
            // years after the prompt.
            for (i in startYear..endYear) {
                years.add(Integer.toString(i))
            }

            val adapter = CustomSpinnerAdapter(this, years)
            sp_year.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // loads the trip preferences and the vehicle types
    fun getVehiclePreferences() {
        // Loads the trip preferences and vehicle types in one call, filling the preference spinner
        // and the type spinner; a type chosen on the latter starts the make and model chain.
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                var apiInterface: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token: String = HaHaCarsApplication.getString(this, "token")
                val call = apiInterface.getVehiclePreferences(token)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        dialogLoader.hideProgressDialog()
                        Log.e("", "onResponse")
                        if (response != null && response.body() != null) {
                            if (response.code() == 200) {
                                val mJsonObject = JSONObject(response.body().toString())
                                // The body must carry a true "status" before any list is built; a
                                // false status leaves both spinners on their placeholders.
                                val status: Boolean = mJsonObject.getBoolean("status")

                                if (status) {
                                    if (Utils.contains(mJsonObject, "data")) {
                                        val data = mJsonObject.getJSONObject("data")

                                        if (Utils.contains(data, "preferenceType")) {
                                            val preferenceType = data.getJSONObject("preferenceType")

                                            // Preferences keep id, name and title; an empty array
                                            // leaves the preference spinner unchanged.
                                            var tripPreference = preferenceType.getJSONArray(Keys.tripPreference)
                                            if (tripPreference.length() > 0) {
                                                typePrefernces = ArrayList()
                                                typePrefernces.add(VehicleInfoModel(0, getString(R.string.select_preferences), "", ""))
                                                for (i in 0 until tripPreference.length()) {
                                                    val singleData = tripPreference.getJSONObject(i)

                                                    var item = VehicleInfoModel()
                                                    item.id = singleData.getInt("id")
                                                    item.name = singleData.getString(Keys.name)
                                                    item.title = singleData.getString("title")

                                                    typePrefernces.add(item)
                                                }
                                                sp_preferences.adapter = VehicleInfoSpinnerAdapter(this@AddVehicleInfo, typePrefernces)
                                            }

                                            // Vehicle types keep id, name and value; the type
                                            // spinner's listener reads the id by position from
                                            // this list.
                                            var vehicleType = preferenceType.getJSONArray(Keys.vehicleType)
                                            if (vehicleType.length() > 0) {
                                                vehicleTypes = ArrayList()
                                                vehicleTypes.add(VehicleInfoModel(0, getString(R.string.select_type), "", ""))
                                                for (i in 0 until vehicleType.length()) {
                                                    val singleData = vehicleType.getJSONObject(i)
                                                    var item = VehicleInfoModel()
                                                    item.id = singleData.getInt("id")
                                                    item.name = singleData.getString(Keys.name)
                                                    item.value = singleData.getString("value")

                                                    vehicleTypes.add(item)
                                                }

                                                val typeAdapter = VehicleInfoSpinnerAdapter(this@AddVehicleInfo, vehicleTypes)
                                                if (sp_type != null) {
                                                    sp_type.adapter = typeAdapter
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        Log.e("", "onFailure")
                        t.printStackTrace()
                    }
                })
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Api for add vehicle info API
    private fun addVehicleInfo() {
        // Sends the whole new-vehicle form as one multipart request: each field becomes a text
        // part and each document path becomes a JPEG file part. The reply decides which success
        // dialog is shown or which error message is shown.
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                var apiInterface: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token: String = HaHaCarsApplication.getString(this, "token")

                // Numbers are sent as their decimal text; for example, a seat id of 4 becomes the
                // form value "4".
                val mVehicleTypeId = MultipartBody.Part.createFormData("vehicleTypeId", vehicleTypeId.toString())
                val mMakeId = MultipartBody.Part.createFormData(Keys.makeId, "" + vehicleMakeId)
                val mVehicleModelId = MultipartBody.Part.createFormData(Keys.vehicleModelId, "" + vehicleModelId)
                val mYear = MultipartBody.Part.createFormData(Keys.year, year)
                // The registration number and colour are sent as typed, while validations only
                // checked that their trimmed text was not empty.
                val mVehicleNumber = MultipartBody.Part.createFormData(Keys.vehicleNumber, et_reg_no.text.toString())
                val mSeat = MultipartBody.Part.createFormData(Keys.seater, "" + seat)
                val mPreferenceId = MultipartBody.Part.createFormData(Keys.tripCategoryId, "" + preferenceId)
                val mColor = MultipartBody.Part.createFormData(Keys.color, et_color.text.toString())
                // These paths come from the image result handlers; prepareFilePart wraps each file
                // on disk with the image/jpeg media type.
                val mInsurance = prepareFilePart(Keys.vehicleInsurance, insuranceImage)
                val mPermit = prepareFilePart(Keys.vehiclePermit, permitImage)
                val mRegistration = prepareFilePart(Keys.vehicleRegistration, registrationImage)

                val call = apiInterface.addVehicleInfo(token, mVehicleTypeId, mMakeId, mVehicleModelId, mYear, mVehicleNumber, mSeat, mPreferenceId,
                        mColor, mInsurance, mPermit, mRegistration)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        if (response.body() != null && response.code() == 200) {
                            val mJsonObject = JSONObject(response.body().toString())
                            // A driverType of "2" gets the two-button dialog that also offers
                            // adding another vehicle; every other value, including an empty one,
                            // gets the single OK dialog.
                            if (!TextUtils.isEmpty(driverType) && driverType.equals("2", true)) {
                                showAlert(mJsonObject.getString(Keys.msg))
                            } else {
                                showSingleAlert(mJsonObject.getString(Keys.msg))
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                val errorResponse = response.errorBody()!!.string()
                                val mJsonObject = JSONObject(errorResponse)
                                Utils.showAlert(this@AddVehicleInfo, mJsonObject.getString(Keys.msg), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }
                })
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            // If building the parts throws, the progress dialog shown above is dismissed here
            // before logging.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * Shows a success dialog with two choices: OK leaves the screen, and the second button reopens
     * this activity as an empty add form carrying the same driverType and from.
     */
    fun showAlert(message: String) {
        var alertDialog = AppCompatDialog(this)
        var inflaterLayout = layoutInflater.inflate(R.layout.item_alert_two_buttons, null)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(inflaterLayout)
        // The dialog is not cancelable, so it closes only through one of its buttons, each of
        // which also finishes this activity.
        alertDialog.setCancelable(false)

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val errorMessage = inflaterLayout.findViewById(R.id.tv_error_message) as TextView
        errorMessage.text = message

        val icon = inflaterLayout.findViewById(R.id.iv_icon) as ImageView
        icon.setImageDrawable(resources.getDrawable(R.drawable.success))


        val no = inflaterLayout.findViewById(R.id.btn_no) as Button
        no.text = getString(R.string.ok)
        no.textSize = 16f
        no.setOnClickListener {
            alertDialog.dismiss()
            // Unless the user came from the vehicle list, OK clears the stored "screen" value and
            // restarts at LoginOrSignUp with the back stack emptied.
            if (!from.equals("vehicleList", true)) {
                HaHaCarsApplication.setString(this, "screen", "")
                val intent = Intent(this, LoginOrSignUp::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //Clears all previous Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            finish()
        }


        val yes = inflaterLayout.findViewById(R.id.btn_yes) as Button
        yes.text = getString(R.string.add_more_vehicle)
        yes.textSize = 16f
        yes.setOnClickListener {
            alertDialog.dismiss()
            // The new instance gets no "isUpdate" extra, so it starts in add mode with fresh
            // spinners and no images.
            val intent = Intent(this, AddVehicleInfo::class.java)
            intent.putExtra("driverType", driverType)
            intent.putExtra("from", from)
            startActivity(intent)
            finish()
        }

        // Window layout is set after setContentView: full width, wrap height, centred, with the
        // shared dialog animation style.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setGravity(Gravity.CENTER)
        alertDialog.window!!.decorView.setLeft(20)
        alertDialog.window!!.decorView.setRight(20)
        alertDialog.window!!.attributes.windowAnimations = R.style.AlertDialogAnimation
        alertDialog.show()
    }

    /**
     * Single-button version of the success dialog; OK follows the same navigation rule as OK in
     * showAlert.
     */
    fun showSingleAlert(message: String) {
        var alertDialog = AppCompatDialog(this)
        var inflaterLayout = layoutInflater.inflate(R.layout.item_alert_message_popup, null)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(inflaterLayout)
        alertDialog.setCancelable(false)

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val errorMessage = inflaterLayout.findViewById(R.id.tv_error_message) as TextView
        errorMessage.text = message

        val icon = inflaterLayout.findViewById(R.id.iv_icon) as ImageView
        icon.setImageDrawable(resources.getDrawable(R.drawable.success))

        val ok = inflaterLayout.findViewById(R.id.btn_ok) as Button
        ok.text = getString(R.string.ok)
        ok.textSize = 16f
        ok.setOnClickListener {
            alertDialog.dismiss()
            if (!from.equals("vehicleList", true)) {
                HaHaCarsApplication.setString(this, "screen", "")
                val intent = Intent(this, LoginOrSignUp::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //Clears all previous Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            finish()
        }

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setGravity(Gravity.CENTER)
        alertDialog.window!!.decorView.setLeft(20)
        alertDialog.window!!.decorView.setRight(20)
        alertDialog.window!!.attributes.windowAnimations = R.style.AlertDialogAnimation
        alertDialog.show()
    }

    /**
     * Plain AlertDialog that finishes the activity when OK is pressed; it cannot be dismissed any
     * other way.
     */
    fun showUpdateAlert(message: String) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Alert")
        alert.setMessage(message)
        alert.setCancelable(false)
        alert.setPositiveButton("OK") { dialogInterface, i ->
            finish()
            dialogInterface.dismiss()
        }
        alert.create().show()
    }

    /**
     * The context is cast to Activity for its layout inflater, so it must be an Activity; OK
     * finishes this activity, whatever context is passed.
     */
    fun showUpdateAlert(context: Context, message: String) {
        var alertDialog = AppCompatDialog(context)
        var inflaterLayout = (context as Activity).layoutInflater.inflate(R.layout.item_alert_message_popup, null)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(inflaterLayout)
        alertDialog.setCancelable(false)

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val errorMessage = inflaterLayout.findViewById(R.id.tv_error_message) as TextView
        errorMessage.text = message

        val icon = inflaterLayout.findViewById(R.id.iv_icon) as ImageView
        icon.setImageDrawable(context.resources.getDrawable(R.drawable.success))

        val ok = inflaterLayout.findViewById(R.id.btn_ok) as Button
        ok.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setGravity(Gravity.CENTER)
        alertDialog.window!!.decorView.setLeft(20)
        alertDialog.window!!.decorView.setRight(20)
        alertDialog.window!!.attributes.windowAnimations = R.style.AlertDialogAnimation
        alertDialog.show()
    }

    /*
       Document Upload section
   */

    // IMAGE SELECT
    private fun selectImage() {
        // The option chosen is compared by its localized label, so these strings must match the
        // ones tested below.
        val items = arrayOf<CharSequence>(getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel))
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.select_picture))
        builder.setItems(items) { dialog, item ->
            val result = Utils.checkPermission(this@AddVehicleInfo)

            if (items[item] == getString(R.string.take_photo)) {
                userChoosenTask = getString(R.string.take_photo)
                if (result)
                    // On API 24 and below the plain camera intent returns a thumbnail under
                    // REQUEST_CAMERA; above that, Utils.openCameraIntent handles capture and the
                    // result arrives under the request code handled in onActivityResult's other
                    // branch.
                    if (Build.VERSION.SDK_INT <= 24) {
                        cameraIntent()
                    } else {
                        Utils.openCameraIntent(this@AddVehicleInfo, this@AddVehicleInfo)
                    }
            } else if (items[item] == getString(R.string.choose_from_library)) {
                userChoosenTask = getString(R.string.choose_from_library)
                if (result)
                    galleryIntent()

            } else if (items[item] == getString(R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    private fun cameraIntent() {
        requestedOrientation = resources.configuration.orientation
        // Without an output extra, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap in
        // the result's "data" extra, which onCaptureImageResult reads.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun galleryIntent() {
        // Picks from the external image media store; the returned content Uri is turned into a
        // file path by the result handlers.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, SELECT_FILE)
    }

    /**
     * Handles a camera thumbnail on API 24 and below: it shows the bitmap in the slot named by
     * isSelectedImage, writes it to a file through Utils.getImageUri, stores that file path, and
     * uploads it right away in update mode.
     */
    private fun onCaptureImageResult(data: Intent) {
        // Throws if the result carries no extras or no "data" bitmap; onActivityResult only checks
        // that the intent itself is not null.
        val thumbnail = data.extras!!.get("data") as Bitmap
        val bytes = ByteArrayOutputStream()

        if (!TextUtils.isEmpty(isSelectedImage)) {
            if (isSelectedImage.equals("insurance", true)) {
                iv_insurance.setImageBitmap(thumbnail)
                iv_insurance_warning.visibility = View.GONE
            } else if (isSelectedImage.equals("permit", true)) {
                iv_permit.setImageBitmap(thumbnail)
                iv_permit_warning.visibility = View.GONE
            } else if (isSelectedImage.equals("registration", true)) {
                iv_registration.setImageBitmap(thumbnail)
                iv_registration_warning.visibility = View.GONE
            }
        }
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes)

        // The thumbnail is saved through a content Uri and resolved back to a real path, because
        // the upload parts need a file on disk.
        val tempUri = Utils.getImageUri(this, thumbnail)
        val imagePath = Utils.getRealPathFromURI(tempUri, this)

        if (!TextUtils.isEmpty(isSelectedImage)) {
            if (isSelectedImage.equals("insurance", true)) {
                insuranceImage = imagePath

                // In update mode each picked image is uploaded on its own at once, since the save
                // button is hidden there.
                if (isUpdate) {
                    updateVehicleInfo(Keys.vehicleInsurance, insuranceImage)
                }
            } else if (isSelectedImage.equals("permit", true)) {
                permitImage = imagePath
                if (isUpdate) {
                    updateVehicleInfo(Keys.vehiclePermit, permitImage)
                }
            } else if (isSelectedImage.equals("registration", true)) {
                registrationImage = imagePath

                if (isUpdate) {
                    updateVehicleInfo(Keys.vehicleRegistration, registrationImage)
                }
            }
        }
    }

    /**
     * Handles a gallery pick on API 24 and below: it decodes a downsampled bitmap (target 200 by
     * 200) from the picked file, previews it, saves that small bitmap to a new file and stores the
     * new path, so the smaller copy is what gets uploaded.
     */
    private fun onSelectFromGalleryResult(data: Intent) {
        var bm: Bitmap? = null
        try {
            try {
                var input: String? = null
                val selectedImage = data.data
                input = Utils.getRealPathFromURI(selectedImage, this)

                val width = 200
                val height = 200

                // Utils.decodeSampledBitmapFromFile is given the 200 by 200 target; the inner
                // catch only handles IOException, leaving bm null if decoding fails that way.
                bm = Utils.decodeSampledBitmapFromFile(input, width, height)

                if (!TextUtils.isEmpty(isSelectedImage)) {
                    if (isSelectedImage.equals("insurance", true)) {
                        iv_insurance.setImageBitmap(bm)
                        iv_insurance_warning.visibility = View.GONE
                    } else if (isSelectedImage.equals("permit", true)) {
                        iv_permit.setImageBitmap(bm)
                        iv_permit_warning.visibility = View.GONE
                    } else if (isSelectedImage.equals("registration", true)) {
                        iv_registration.setImageBitmap(bm)
                        iv_registration_warning.visibility = View.GONE
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }


            // The path kept for upload is the path of the newly saved copy, not the path of the
            // original gallery file.
            val tempUri = Utils.getImageUri(this, bm)
            val imagePath = Utils.getRealPathFromURI(tempUri, this)

            if (!TextUtils.isEmpty(isSelectedImage)) {
                if (isSelectedImage.equals("insurance", true)) {
                    insuranceImage = imagePath
                    if (isUpdate) {
                        updateVehicleInfo(Keys.vehicleInsurance, insuranceImage)
                    }
                } else if (isSelectedImage.equals("permit", true)) {
                    permitImage = imagePath
                    if (isUpdate) {
                        updateVehicleInfo(Keys.vehiclePermit, permitImage)
                    }
                } else if (isSelectedImage.equals("registration", true)) {
                    registrationImage = imagePath

                    if (isUpdate) {
                        updateVehicleInfo(Keys.vehicleRegistration, registrationImage)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("OnSelectGallery->", Unit.toString())
        }

    }

    /**
     * Builds a form-data file part with the given field name, the file's own name as filename, and
     * image/jpeg as the declared type whatever the file's actual format.
     */
    private fun prepareFilePart(partName: String, fileUri: String): MultipartBody.Part {
        val file = File(fileUri)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * Handles only RESULT_OK. On API 24 and below it hands the gallery and camera results to the
     * helper methods; above that, it processes the full-size camera file and gallery picks inline,
     * storing each path, showing a preview and uploading at once in update mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT <= 24) {
                // This repeats the RESULT_OK test already made by the outer condition.
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == SELECT_FILE) {
                        if (data != null) {
                            onSelectFromGalleryResult(data)
                        }
                    } else if (requestCode == REQUEST_CAMERA) {

                        if (data != null) {
                            onCaptureImageResult(data)
                        }
                    }

                }
            } else {
                // 100 is the request code of the camera capture started by Utils.openCameraIntent
                if (requestCode == 100) {
                    // The full-size photo was written to the file recorded in Utils.imageFilePath,
                    // so no data intent is needed in this branch.
                    val imagePath = Utils.imageFilePath
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // With inJustDecodeBounds, only the dimensions are read into options; no
                    // pixels are allocated.
                    BitmapFactory.decodeFile(imagePath, options)
                    val imageHeight = options.outHeight
                    val imageWidth = options.outWidth
                    // Samples down to about 100 px on the shorter side; a 4000 by 3000 photo gives
                    // min(40, 30) = 30, the decoder rounds that down to 16, and the preview
                    // decodes at 250 by 187. Values of 0 or 1 mean no sampling.
                    val inSampleSize = Math.min(imageWidth / 100, imageHeight / 100)
                    options.inJustDecodeBounds = false
                    options.inSampleSize = inSampleSize
                    options.inPurgeable = true
                    // The second decode uses the computed sample size, so only the preview is
                    // shrunk; the stored path still points at the full-size file.
                    var scaledBitmap = BitmapFactory.decodeFile(imagePath, options)
                    try {
                        val ei = ExifInterface(imagePath)
                        // The EXIF orientation tag drives the rotation of the preview; any value
                        // other than the three rotations leaves the bitmap as decoded.
                        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> scaledBitmap = Utils.rotateImage(scaledBitmap, 90f)
                            ExifInterface.ORIENTATION_ROTATE_180 -> scaledBitmap = Utils.rotateImage(scaledBitmap, 180f)
                            ExifInterface.ORIENTATION_ROTATE_270 -> scaledBitmap = Utils.rotateImage(scaledBitmap, 270f)
                            ExifInterface.ORIENTATION_UNDEFINED -> {
                            }
                        }
                        // The original full-size file path is stored for upload, while only the
                        // rotated, downsampled bitmap is shown.
                        if (!TextUtils.isEmpty(isSelectedImage)) {
                            if (isSelectedImage.equals("insurance", true)) {
                                insuranceImage = imagePath
                                iv_insurance.setImageBitmap(scaledBitmap)
                                iv_insurance_warning.visibility = View.GONE
                                if (isUpdate) {
                                    updateVehicleInfo(Keys.vehicleInsurance, insuranceImage)
                                }
                            } else if (isSelectedImage.equals("permit", true)) {
                                permitImage = imagePath
                                iv_permit.setImageBitmap(scaledBitmap)
                                iv_permit_warning.visibility = View.GONE

                                if (isUpdate) {
                                    updateVehicleInfo(Keys.vehiclePermit, permitImage)
                                }
                            } else if (isSelectedImage.equals("registration", true)) {
                                registrationImage = imagePath
                                iv_registration.setImageBitmap(scaledBitmap)
                                iv_registration_warning.visibility = View.GONE
                                if (isUpdate) {
                                    updateVehicleInfo(Keys.vehicleRegistration, registrationImage)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if (requestCode == SELECT_FILE) {
                    if (data != null) {
                        val selectedImageUri = data.data
                        try {
                            // The preview bitmap is decoded at full resolution through the content
                            // resolver, with no sampling.
                            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)

                            // GetPath resolves the content Uri to a file path; when it returns
                            // null, the slot keeps its previous image and path and nothing is
                            // uploaded.
                            var selectedImagePath = GetPath.getPath(applicationContext, selectedImageUri)

                            if (!TextUtils.isEmpty(isSelectedImage)) {
                                if (isSelectedImage.equals("insurance", true)) {
                                    if (selectedImagePath != null) {
                                        insuranceImage = selectedImagePath.toString()
                                        iv_insurance.setImageBitmap(bitmap)
                                        iv_insurance_warning.visibility = View.GONE
                                        if (isUpdate) {
                                            updateVehicleInfo(Keys.vehicleInsurance, insuranceImage)
                                        }
                                    }
                                } else if (isSelectedImage.equals("permit", true)) {
                                    if (selectedImagePath != null) {
                                        permitImage = selectedImagePath.toString()
                                        iv_permit.setImageBitmap(bitmap)
                                        iv_permit_warning.visibility = View.GONE
                                        if (isUpdate) {
                                            updateVehicleInfo(Keys.vehiclePermit, permitImage)
                                        }
                                    }
                                } else if (isSelectedImage.equals("registration", true)) {
                                    if (selectedImagePath != null) {
                                        registrationImage = selectedImagePath.toString()
                                        iv_registration.setImageBitmap(bitmap)
                                        iv_registration_warning.visibility = View.GONE
                                        if (isUpdate) {
                                            updateVehicleInfo(Keys.vehicleRegistration, registrationImage)
                                        }
                                    }
                                }
                            }

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * The check runs in onResume, so it repeats each time the screen returns to the foreground,
     * not only at creation.
     */
    override fun onResume() {
        super.onResume()
        // The block status is checked again on every return to the screen, and also when
        // BLOCK_DRIVER is posted.
        Utils.checkDriverBlockApi(this)
    }

    /**
     * Replaces one document of the existing vehicle: it posts the vehicle id and one file part
     * named by key (insurance, permit or registration), then shows the server message in a dialog
     * whose OK finishes the screen. It relies on vehicle being set, which only happens in update
     * mode.
     */
    fun updateVehicleInfo(key: String, image: String) {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                var apiInterface: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token: String = HaHaCarsApplication.getString(this, "token")

                // The id is sent as text built from vehicle.id.
                val mId = MultipartBody.Part.createFormData(Keys.vehicleId, "" + vehicle.id)
                val mPath = prepareFilePart(key, image)
                val call = apiInterface.updateVehicleInfo(token, mId, mPath)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        if (response.body() != null && response.code() == 200) {
                            val mJsonObject = JSONObject(response.body().toString())
                            // After a successful replacement the dialog's OK finishes this
                            // activity, so the caller's screen shows when the user continues.
                            showUpdateAlert(this@AddVehicleInfo, mJsonObject.getString(Keys.msg))
                        } else if (response.errorBody() != null) {
                            try {
                                val errorResponse = response.errorBody()!!.string()
                                val mJsonObject = JSONObject(errorResponse)
                                Utils.showAlert(this@AddVehicleInfo, mJsonObject.getString(Keys.msg), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()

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
     * Requests one driver vehicle by id with the stored token; the progress dialog is hidden in
     * both callbacks, and the parsed data only reaches a local variable.
     */
    fun getVehicleById(vehicleId: Int) {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()

                var apiInterface: RetrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token: String = HaHaCarsApplication.getString(this, "token")

                val call = apiInterface.getDriverVehicleById(token, vehicleId)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        if (response != null && response.body() != null) {
                            if (response.code() == 200) {
                                val mJsonObject = JSONObject(response.body().toString())

                                if (Utils.contains(mJsonObject, "data")) {
                                    val data = mJsonObject.getJSONObject("data")
                                    var vehiclemake = data.getJSONArray(Keys.vehiclemake)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }
                })
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reopens the picker only when both the camera result at index 0 and the read-storage result
     * at index 1 are granted; the denial branches take no action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, which happens when the request is interrupted, is ignored, as are
        // results for any other request code.
        if (grantResults.isNotEmpty() && requestCode == request) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage()
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            }
        }
    }

    /**
     * Requests all three permissions in the order of permit, which the result handler relies on
     * for its indexes.
     */
    fun requestpermission() {
        ActivityCompat.requestPermissions(this, permit, request)
    }

    /**
     * Chooses the text for a dialog that can open the app settings page: camera and storage both
     * denied gives the combined text, camera alone gives the camera text, storage alone gives the
     * storage text, and all granted falls back to the combined text.
     */
    private fun buildAlertMessageNoPermission() {
        val builder = AlertDialog.Builder(this)
        val message: String
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

            message = if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                getString(R.string.storage_camera_permissions)
            } else {
                getString(R.string.camera_permissions)
            }
        } else {
            message = if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                getString(R.string.storage_permissions)
            } else {
                getString(R.string.storage_camera_permissions)
            }
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.settings)) { dialog, id ->
                    val i = Intent()
                    i.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // A "package" Uri with this app's package name makes the settings intent open
                    // this app's own details page.
                    i.data = Uri.fromParts("package", packageName, null)
                    startActivity(i)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, id -> dialog.cancel() }
        alert = builder.create()
        // The dialog was just created, so it is never already showing here and show always runs.
        if (!alert!!.isShowing) {
            this.alert!!.show()
            // The button colours are set after show, because AlertDialog creates its buttons only
            // when it is shown.
            this.alert!!.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY)
            this.alert!!.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY)
        }
    }

    /**
     * On a BLOCK_DRIVER post from NotificationCenter, the same block check as in onResume runs
     * again; other notification ids are ignored.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.BLOCK_DRIVER) {
            Utils.checkDriverBlockApi(this)
        }
    }
}
