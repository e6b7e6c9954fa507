/*
 * Lets a driver attach a driving licence photo with licence number, vehicle type, issue date and
 * expiry date, then sends them as a multipart request that either creates the licence record or,
 * when the screen is opened from the documents screen with existing data, updates it. onCreate
 * wires the form and prefills it from a JSON document passed in the intent. It also keeps the
 * cached file of the server photo once the image loader finishes. Camera and gallery results
 * arrive in onActivityResult, which stores a local file path in profileImageString. validations
 * must pass before uploadLicense or updateLicenseDetails builds the request parts from that path
 * and the form fields, and a 200 response with a body sets the licence flag and closes the screen.
 */
package com.caldedex.driver.activity

import android.Manifest
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.CustomSpinnerAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.GetPath
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.GetDocumentRESP
import com.caldedex.driver.util.ValidationInputs
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_driving_license_upload.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the form state shared by the pickers, the image callbacks and the two network calls;
 * profileImageString is the one place the photo is tracked, as either a local file path or, in
 * update mode, the server photo URL.
 */
class DrivingLicenseUpload : AppCompatActivity() {
    lateinit var dialogLoader: DialogLoader
    /**
     * Request code passed to startActivityForResult by cameraIntent and matched in
     * onActivityResult; the private setter means only this class can change it.
     */
    var REQUEST_CAMERA = 0
        private set
    /**
     * Request code for the gallery pick, matched in both SDK branches of onActivityResult.
     */
    val SELECT_FILE = 1
    lateinit var options: DisplayImageOptions
    /**
     * Empty means no photo yet, which validations rejects; a value starting with "http" is read by
     * updateLicenseDetails as the existing server photo rather than a local file.
     */
    var profileImageString = ""
    /**
     * Assigned only after a MediaStore insert succeeds; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var profileURI: Uri
    var userChoosenTask = ""
    var dateFormat = "dd-MM-yyyy"
    /**
     * Formats picker dates as dd-MM-yyyy; Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    var sdf = SimpleDateFormat(dateFormat, Locale.US)
    /**
     * Localized labels shown in the spinner; index 0 is the prompt entry.
     */
    var vehicleTypes: ArrayList<String> = ArrayList()
    /**
     * Parallel to vehicleTypes by index, holding fixed English values that are sent as vehicleType
     * and compared with the server value when prefilling; both lists must keep the same order.
     */
    var dummyVehicleTypes: ArrayList<String> = ArrayList()
    /**
     * Spinner position; 0 means the prompt is still selected, and validations then blocks
     * submission.
     */
    var selectVehicleType = 0
    /**
     * Set only by getDataFromIntent, when the intent's "from" extra equals Keys.documents ignoring
     * case.
     */
    var updateData: Boolean = false
    /**
     * Holds the picked or prefilled issue date and is the date the issue picker opens on.
     */
    val issueDateCalendar: Calendar = Calendar.getInstance()
    val expireDateCalendar: Calendar = Calendar.getInstance()
    /**
     * Disk-cache file of the server photo, set when the image loader completes;
     * updateLicenseDetails sends it again when no new local photo was chosen.
     */
    var oldFile: File? = null
    /**
     * Request code for the runtime permission request, compared in onRequestPermissionsResult.
     */
    var request = 0
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and [1], which line up with
     * CAMERA and READ_EXTERNAL_STORAGE here.
     */
    var permit = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Kept as a field so buildAlertMessageNoPermission can check whether it is showing.
     */
    var alert: AlertDialog? = null
    /**
     * Stays null unless the intent carried a "data" JSON string that Gson parsed.
     */
    var licenseDocument: GetDocumentRESP.Document? = null
    lateinit var imageLoader: ImageLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driving_license_upload)
        // Must run before the prefill block at the end of onCreate, because it sets updateData and
        // licenseDocument.
        getDataFromIntent()
        imageLoader = ImageLoader.getInstance()
        // Disk caching is what lets onLoadingComplete find the downloaded photo in diskCache;
        // considerExifParams rotates the preview by EXIF, and RGB_565 uses 2 bytes per pixel
        // instead of 4.
        options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build()
        dialogLoader = DialogLoader(this)
        iv_back.setOnClickListener { finish() }
        iv_upload_licence.setOnClickListener {
            // When storage permission is missing on API 23 and above, the permissions are
            // requested and selectImage reopens from onRequestPermissionsResult; below 23 only a
            // log line is written.
            if (Utils.checkStoragePermissions(this))
                selectImage()
            else if (Build.VERSION.SDK_INT >= 23) requestpermission()
            else Log.e("", "")

        }

        btn_continue.setOnClickListener {
            if (validations()) {
                // The update call needs both the flag and a parsed document, so a documents-screen
                // launch without "data" falls back to uploadLicense.
                if (updateData && licenseDocument != null) updateLicenseDetails()
                else uploadLicense()
            }
        }

        // TYPE_NULL keeps the soft keyboard from opening on the date fields, so dates come only
        // from the pickers.
        et_expiry_date.inputType = InputType.TYPE_NULL
        et_issued_on.inputType = InputType.TYPE_NULL
        et_expiry_date.setOnClickListener {
            Utils.hideSoftKeyboard(this)
            showExpiryDate()
        }
        et_issued_on.setOnClickListener {
            Utils.hideSoftKeyboard(this)
            showIssueDate()
        }
        // Turning focus into a click means moving into the field also opens the picker, not just
        // tapping it.
        et_expiry_date.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                et_expiry_date.performClick()
        }
        et_issued_on.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                et_issued_on.performClick()
        }


        // Index 0 in both lists is the same prompt string, so positions line up across the two
        // lists.
        vehicleTypes = ArrayList()
        vehicleTypes.add(getString(R.string.select_vehicle_type))
        vehicleTypes.add(getString(R.string.two_wheeler))
        vehicleTypes.add(getString(R.string.three_wheeler))
        vehicleTypes.add(getString(R.string.four_wheeler))

        dummyVehicleTypes = ArrayList()
        dummyVehicleTypes.add(getString(R.string.select_vehicle_type))
        dummyVehicleTypes.add("Two wheeler")
        dummyVehicleTypes.add("Three wheeler")
        dummyVehicleTypes.add("Four wheeler")

        val adapter = CustomSpinnerAdapter(this , vehicleTypes)
        sp_type.adapter = adapter

        sp_type?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Only the position is stored; the text sent to the server is looked up later in
                // dummyVehicleTypes.
                selectVehicleType = position
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {
            }
        })

        if (updateData && licenseDocument != null && licenseDocument!!.data != null) {
            val data = licenseDocument!!.data!!
            // Seeding the server URL lets validations pass without a new photo;
            // updateLicenseDetails recognizes the "http" prefix and sends oldFile instead.
            profileImageString = data.licensePhoto
            et_license_number.setText(data.licenseNumber.toString())
            // Matches the server vehicleType against the English values ignoring case; when
            // nothing matches, the spinner stays on the prompt and validations will fail.
            for (i in 0 until dummyVehicleTypes.size) {
                val vehicletype = dummyVehicleTypes[i]
                if (vehicletype.equals(data.vehicleType, ignoreCase = true))
                    sp_type.setSelection(i)
            }
            // Server dates are read as yyyy-MM-dd before the "T". Calendar.MONTH is zero-based, so
            // a month of "05" is stored as 4.
            // The server order yyyy-MM-dd is flipped to dd-MM-yyyy, the same format the pickers
            // write through sdf.
            val issuedDate = data.issuedOn.split("T")[0]
            // Only an empty value or one without a dash is skipped; the three parts are otherwise
            // parsed as integers with no further check.
            if (!TextUtils.isEmpty(issuedDate) && issuedDate.contains("-")) {
                issueDateCalendar.set(Calendar.YEAR, Integer.parseInt(issuedDate.split("-")[0]))
                issueDateCalendar.set(Calendar.MONTH, Integer.parseInt(issuedDate.split("-")[1]) - 1)
                issueDateCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(issuedDate.split("-")[2]))
                et_issued_on.setText(issuedDate.split("-")[2] + "-" + issuedDate.split("-")[1] + "-" + issuedDate.split("-")[0])
            }
            // Expiry date gets the same split, zero-based month shift and reorder as the issue
            // date above.
            val expiryDate = data.expiryDate.split("T")[0]
            if (!TextUtils.isEmpty(expiryDate) && expiryDate.contains("-")) {
                expireDateCalendar.set(Calendar.YEAR, Integer.parseInt(expiryDate.split("-")[0]))
                expireDateCalendar.set(Calendar.MONTH, Integer.parseInt(expiryDate.split("-")[1]) - 1)
                expireDateCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expiryDate.split("-")[2]))
                et_expiry_date.setText(expiryDate.split("-")[2] + "-" + expiryDate.split("-")[1] + "-" + expiryDate.split("-")[0])
            }
            // Loads the server photo into the preview; if loading fails or is cancelled, oldFile
            // stays null and the update sends no photo part.
            imageLoader.displayImage(data.licensePhoto, iv_driving_license, options, object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String?, view: View?) {}

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {}

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    // The disk cache is keyed by the image URI, so this returns the file just
                    // downloaded for that URL.
                    oldFile = imageLoader.diskCache.get(imageUri)
                }

                override fun onLoadingCancelled(imageUri: String?, view: View?) {}
            })
        }
    }

    /**
     * Returns without changes when there are no extras or no "from" key; a Keys.documents match
     * sets updateData even when "data" is absent.
     */
    private fun getDataFromIntent() {
        if (intent == null || intent.extras == null || intent.extras!!.getString("from") == null)
            return
        if (intent.extras!!.getString("from").equals(Keys.documents, ignoreCase = true)) {
            updateData = true
            if (intent.extras!!.getString("data") == null) return
            val gson = Gson()
            // Parses the JSON handed over by the documents screen into the same Document type used
            // by the prefill.
            licenseDocument = gson.fromJson(intent.extras!!.getString("data"), GetDocumentRESP.Document::class.java)
        }
    }

    /**
     * Opens on the current expiry date; minDate is set to one day after now, so only future dates
     * can be picked.
     */
    private fun showExpiryDate() {
        val dpDialog = DatePickerDialog(this, expiryDate, expireDateCalendar.get(Calendar.YEAR), expireDateCalendar.get(Calendar.MONTH), expireDateCalendar.get(Calendar.DAY_OF_MONTH))
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, 1)
        dpDialog.datePicker.minDate = cal.timeInMillis
        dpDialog.show()
    }

    /**
     * The picker's month is zero-based like Calendar.MONTH, so it is stored with no shift, unlike
     * the server prefill; clearing the error undoes a mark left by validations.
     */
    var expiryDate = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        expireDateCalendar.set(Calendar.YEAR, year)
        expireDateCalendar.set(Calendar.MONTH, monthOfYear)
        expireDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        et_expiry_date.setText(sdf.format(expireDateCalendar.time))
        et_expiry_date.error = null

    }

    /**
     * maxDate is set to one day before now, so the issue date must lie in the past.
     */
    private fun showIssueDate() {
        val dpDialog = DatePickerDialog(this, issueDate, issueDateCalendar.get(Calendar.YEAR), issueDateCalendar.get(Calendar.MONTH), issueDateCalendar.get(Calendar.DAY_OF_MONTH))
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, -1)
        dpDialog.datePicker.maxDate = cal.timeInMillis
        dpDialog.show()
    }

    /**
     * Same handling as the expiry listener, for the issue field and issueDateCalendar.
     */
    var issueDate = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        issueDateCalendar.set(Calendar.YEAR, year)
        issueDateCalendar.set(Calendar.MONTH, monthOfYear)
        issueDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        et_issued_on.setText(sdf.format(issueDateCalendar.time))
        et_issued_on.error = null
    }

    /**
     * Marks each bad field with error text and then reads those marks back, so a field passes only
     * when its error is empty; pickers clear their own field's error when a date is chosen.
     */
    private fun validations(): Boolean {
        var validate: Boolean
        if (TextUtils.isEmpty(et_license_number.text.toString())) {
            et_license_number.error = resources.getString(R.string.enter_licence_number)
        } else if (!ValidationInputs.isValidNameAndNumber(et_license_number.text.toString())) {
            et_license_number.error = resources.getString(R.string.licence_number_space_error)
        }
        // Returns at once with an alert, so on that pass the later date and photo checks do not
        // mark their fields.
        if (selectVehicleType == 0) {
            Utils.showAlert(this, resources.getString(R.string.enter_vehicle_type), true)
            return false
        }
        if (TextUtils.isEmpty(et_issued_on.text.toString())) {
            et_issued_on.error = resources.getString(R.string.enter_issue_date)
        }

        if (TextUtils.isEmpty(et_expiry_date.text.toString())) {
            et_expiry_date.error = resources.getString(R.string.enter_expiry_date)
        }

        // Shows an alert but does not return; the missing photo still fails the final expression.
        if (TextUtils.isEmpty(profileImageString)) {
            Utils.showAlert(this, resources.getString(R.string.enter_licence_image), true)
        }

        // True only when none of the checked fields carries error text and profileImageString
        // holds a path or URL.
        validate = TextUtils.isEmpty(et_license_number.error) && TextUtils.isEmpty(et_vehicle_type.error) && TextUtils.isEmpty(et_issued_on.error) && TextUtils.isEmpty(et_expiry_date.error) && !TextUtils.isEmpty(profileImageString)

        return validate
    }

    /**
     * Shows the loader, builds one multipart part per field and sends them with the stored token;
     * dates go out exactly as shown, in dd-MM-yyyy.
     */
    private fun uploadLicense() {
        dialogLoader.showProgressDialog()
        val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
        val token = HaHaCarsApplication.getString(this, "token")
        // profileImageString must be a local file path here, since prepareFilePart opens it as a
        // File.
        val documentImage = prepareFilePart("licensePhoto", profileImageString)
        val licensenumber = MultipartBody.Part.createFormData("licenseNumber", et_license_number.text.toString())
        // Sends the English value for the chosen index; for example, position 2 sends "Three
        // wheeler" while the spinner shows the localized three_wheeler string.
        val typeOfVehicle = MultipartBody.Part.createFormData("vehicleType", dummyVehicleTypes[selectVehicleType])
        val issuedDate = MultipartBody.Part.createFormData("issuedOn", et_issued_on.text.toString())
        val expiryDate = MultipartBody.Part.createFormData("expiryDate", et_expiry_date.text.toString())

        val call = apiService.uploadLicense(token, documentImage, licensenumber, typeOfVehicle, issuedDate, expiryDate)
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so the views can be touched directly.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.e("DriverLicenseUpload", "")
                var msg = ""
                dialogLoader.hideProgressDialog()
                // Only code 200 with a body counts as success; any other response with a body
                // leaves the screen open with no message.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        HaHaCarsApplication.setBoolean(this@DrivingLicenseUpload, Keys.license, true)
                        finish()
                    }
                } else if (response.errorBody() != null) {
                    try {
                        // The error body is read as a JSON array of objects with "msg"; the loop
                        // overwrites msg, so with two entries only the second is shown, and a body
                        // that is not an array is only printed.
                        var jarray = JSONArray(response.errorBody()!!.string())
                        for (i in 0 until jarray.length()) {
                            msg = jarray.getJSONObject(i).getString("msg")
                        }
                        Utils.showAlert(this@DrivingLicenseUpload, msg, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            // Network failure hides the loader and shows nothing to the user.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
                dialogLoader.hideProgressDialog()
            }
        })
    }

    /**
     * Same request as uploadLicense, except that the photo part may come from a new local file,
     * the cached server photo, or nothing at all.
     */
    private fun updateLicenseDetails() {
        dialogLoader.showProgressDialog()
        val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
        val token = HaHaCarsApplication.getString(this, "token")

        var documentImage: MultipartBody.Part? = null
        // The "http" prefix separates the seeded server URL from a local path set by the camera or
        // gallery handlers.
        if (!TextUtils.isEmpty(profileImageString) && !profileImageString.startsWith("http"))
            documentImage = prepareFilePart("licensePhoto", profileImageString)
        else if (oldFile != null) {
            // Sends the cached download under its cache file name, with the same image/jpeg type
            // used for new photos.
            val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), oldFile)
            documentImage = MultipartBody.Part.createFormData("licensePhoto", oldFile!!.name, requestFile)
        }
        val licensenumber = MultipartBody.Part.createFormData("licenseNumber", et_license_number.text.toString())
        val typeOfVehicle = MultipartBody.Part.createFormData("vehicleType", dummyVehicleTypes[selectVehicleType])
        val issuedDate = MultipartBody.Part.createFormData("issuedOn", et_issued_on.text.toString())
        val expiryDate = MultipartBody.Part.createFormData("expiryDate", et_expiry_date.text.toString())

        // documentImage may be null here when there is no new photo and the server photo never
        // finished loading.
        val call = apiService.updateLicenseDetails(token, documentImage, licensenumber, typeOfVehicle, issuedDate, expiryDate)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.e("DriverLicenseUpload", "")
                var msg = ""
                dialogLoader.hideProgressDialog()
                if (response.body() != null) {
                    // Success and error handling match uploadLicense exactly, including which
                    // error message is shown.
                    if (response.code() == 200) {
                        HaHaCarsApplication.setBoolean(this@DrivingLicenseUpload, Keys.license, true)
                        finish()
                    }
                } else if (response.errorBody() != null) {
                    try {
                        var jarray = JSONArray(response.errorBody()!!.string())
                        for (i in 0 until jarray.length()) {
                            msg = jarray.getJSONObject(i).getString("msg")
                        }
                        Utils.showAlert(this@DrivingLicenseUpload, msg, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
                dialogLoader.hideProgressDialog()
            }
        })
    }

    /**
     * Picks the action by comparing the chosen label with the string resources; if
     * Utils.checkPermission returns false, choosing an option does nothing further.
     */
    private fun selectImage() {
        val items = arrayOf<CharSequence>(resources.getString(R.string.take_photo), resources.getString(R.string.choose_from_library), resources.getString(R.string.cancel))
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.select_driving_licence))
        builder.setItems(items, DialogInterface.OnClickListener { dialog, which ->
            val result = Utils.checkPermission(this)
            if (items[which] == getString(R.string.take_photo)) {
                userChoosenTask = getString(R.string.take_photo)
                if (result) {
                    // Up to API 24 the camera returns a thumbnail through cameraIntent; above that
                    // Utils.openCameraIntent is used, and onActivityResult handles its result
                    // under request code 100 by reading Utils.imageFilePath.
                    if (Build.VERSION.SDK_INT <= 24) cameraIntent()
                    else Utils.openCameraIntent(this, this)

                }
            } else if (items[which] == getString(R.string.choose_from_library)) {
                userChoosenTask = getString(R.string.choose_from_library)
                if (result) {
                    galleryIntent()
                }
            } else if (items[which] == getString(R.string.cancel)) {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    private fun cameraIntent() {
        requestedOrientation = resources.getConfiguration().orientation
        // With no output URI supplied, the camera app returns only a small bitmap in the "data"
        // extra, which onCaptureImageResult reads.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun galleryIntent() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, SELECT_FILE)
    }

    /**
     * Shows the thumbnail, then writes it into MediaStore so that a real file path exists for the
     * upload.
     */
    private fun onCaptureImageResult(data: Intent) {
        val thumbnail = data.extras!!.get("data") as Bitmap
        val bytes = ByteArrayOutputStream()
        iv_driving_license.setImageBitmap(thumbnail)
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val tempUri = getImageUri(this, thumbnail)
        if (tempUri != null) {
            profileURI = tempUri
            // The path comes from the MediaStore DATA column of the newly inserted image.
            profileImageString = getRealPathFromURI(tempUri)
        }
    }

    /**
     * Returns the content URI string from MediaStore.Images.Media.insertImage parsed as a Uri, or
     * null when the bitmap is null, the insert fails or it throws, since exceptions are only
     * printed.
     */
    private fun getImageUri(inContext: Context, inImage: Bitmap?): Uri? {
        var path: String? = null
        try {
            val bytes = ByteArrayOutputStream()
            inImage!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (path != null) {
            return Uri.parse(path)
        }
        return null
    }

    /**
     * Decodes the picked image down to about 200 px, shows it, and then inserts that smaller
     * bitmap into MediaStore, so the upload uses the reduced copy rather than the original file.
     */
    private fun onSelectFromGalleryResult(data: Intent) {
        var bm: Bitmap? = null
        try {
            try {
                val selectedImageUri = data.data
                val string = getRealPathFromURI(selectedImageUri)
                bm = decodeSampledBitmapFromFile(string, 200, 200)
                iv_driving_license.setImageBitmap(bm)
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            // If decoding failed and bm is null, getImageUri returns null and the !! throws; the
            // generic catch below takes it and profileImageString keeps its old value.
            val tempUri: Uri = getImageUri(this, bm)!!
            if (tempUri != null) {
                profileURI = tempUri
                profileImageString = getRealPathFromURI(tempUri)

            }

        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("OnSelectGallery->", Unit.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("OnSelectGallery->", Unit.toString())
        }

    }

    @SuppressLint("Recycle")
    fun getRealPathFromURI(uri: Uri): String {
        var cursor: Cursor? = null
        var idx = 0
        try {
            cursor = contentResolver.query(uri, null, null, null, null)
            assert(cursor != null)
            cursor!!.moveToFirst()
            idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("RealPathFromURI->", e.message)
        }

        assert(cursor != null)
        return cursor!!.use { it.getString(idx) }
    }


    /**
     * The part's file name is taken from the path, and the content type is always image/jpeg
     * whatever the real format is.
     */
    private fun prepareFilePart(partName: String, fileUri: String): MultipartBody.Part {
        val file = File(fileUri)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * Decodes the file twice: the first pass reads only the dimensions, and calculateInSampleSize
     * uses them to choose the power-of-two reduction for the real decode.
     */
    fun decodeSampledBitmapFromFile(imagePath: String, reqWidth: Int,
                                    reqHeight: Int): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imagePath, options)
    }

    /**
     * Example: a 1600x1200 image with a 200x200 request halves to 800x600; the divisor goes 1 to 2
     * to 4, stops when 800/4 is no longer above 200, and returns 4, giving 400x300. Images no
     * larger than the request return 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Largest power of two that keeps both halved sides above the requested size
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Acts only on RESULT_OK. Up to API 24 it hands off to the thumbnail and gallery helpers;
     * above that, request 100 reads the full camera file and SELECT_FILE resolves the gallery path
     * through GetPath.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var bm: Bitmap? = null
        if (resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT <= 24) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == SELECT_FILE) {
                        if (data != null)
                            onSelectFromGalleryResult(data)
                    } else if (requestCode == REQUEST_CAMERA) {
                        if (data != null)
                            onCaptureImageResult(data)
                    }
                }
            } else if (requestCode == 100) {
                val imagePath = Utils.imageFilePath
                val bmOptions = BitmapFactory.Options()
                bmOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, bmOptions)
                val photoW = bmOptions.outWidth
                val photoH = bmOptions.outHeight
                // Example: a 4000x3000 photo gives targets 40 and 30 and a factor of 30; the
                // decoder rounds that down to a power of two, 16, about 250x187. Photos under 100
                // px on a side give 0, which the decoder treats as 1.
                val targetW = photoW / 100
                val targetH = photoH / 100
                val scaleFactor = Math.min(targetW, targetH)
                bmOptions.inJustDecodeBounds = false
                bmOptions.inSampleSize = scaleFactor
                bmOptions.inPurgeable = true

                bm = BitmapFactory.decodeFile(imagePath, bmOptions)
                try {
                    // The EXIF rotation affects only the preview; profileImageString points at the
                    // unrotated original file that is uploaded.
                    val ei = ExifInterface(imagePath)
                    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED)
                    var rotatedBitmap: Bitmap? = null
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap = rotateImage(bm!!, 90f)
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap = rotateImage(bm!!, 180f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap = rotateImage(bm!!, 270f)
                        ExifInterface.ORIENTATION_NORMAL -> rotatedBitmap = bm
                        else -> rotatedBitmap = bm
                    }
                    profileImageString = imagePath
                    iv_driving_license.setImageBitmap(rotatedBitmap)

                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

            } else if (requestCode == SELECT_FILE && null != data) {
                // Shows the full-size bitmap; if GetPath returns null, profileImageString keeps
                // its previous value.
                val selectedImage = data.data
                try {
                    val bitmapImage = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                    val path = GetPath.getPath(applicationContext, selectedImage)
                    if (path != null) profileImageString = path.toString()
                    iv_driving_license.setImageBitmap(bitmapImage)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are empty when the request is cancelled, and the code must equal request for
        // this block to run.
        if (grantResults.isNotEmpty() && requestCode == request) {
            // The chooser reopens only when the first two permissions are both granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage()

            }


        }
    }

    /**
     * Asks for all three permissions in permit under request code request; the answer arrives in
     * onRequestPermissionsResult.
     */
    fun requestpermission() {
        ActivityCompat.requestPermissions(this, permit, request)
    }

    /**
     * Picks a message by which permissions are denied, for example camera granted with write
     * storage denied gives storage_permissions; the Settings button opens this app's system
     * details page.
     */
    private fun buildAlertMessageNoPermission() {

        val builder = AlertDialog.Builder(this)
        val msg: String

        if (ActivityCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) msg = getString(R.string.storage_camera_permissions)
        else if (ActivityCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) msg = getString(R.string.camera_permissions)
        else if (ActivityCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED && (ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) msg = getString(R.string.storage_permissions)
        else msg = getString(R.string.storage_camera_permissions)

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.settings)
                ) { dialog, id ->

                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A "package" URI with this app's package name makes the settings intent open
                    // this app's page.
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)

                }
                .setNegativeButton(getString(R.string.cancel)
                ) { dialog, id -> dialog.dismiss() }
        alert = builder.create()

        if (!alert!!.isShowing) {
            alert!!.show()
            // The buttons are styled after show() because AlertDialog.getButton returns null until
            // the dialog has been shown.
            alert!!.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY)
            alert!!.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY)
        }

    }

    /**
     * Returns a new bitmap rotated by the given angle with filtering on; for 90 and 270 degrees,
     * width and height swap.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }
}
