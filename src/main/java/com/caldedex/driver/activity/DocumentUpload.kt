/*
 * Driver onboarding screen where the user uploads required documents one at a time, then either
 * submits or goes on to add a vehicle, depending on driver type. Each onResume calls getDocuments,
 * which fetches the server document list, re-marks the row matching documentType as selected,
 * counts uploaded documents to set the back arrow and button states, and rebuilds
 * UploadDocumentAdapter; that adapter reports row taps back through onItemClick and OnImageUpload.
 * An upload runs OnImageUpload, then a permission check, then selectImage, then a camera or
 * gallery activity, then onActivityResult, which resolves a file path into profileImageString and
 * calls uploadDocuments; a successful upload re-runs getDocuments. documentType and
 * profileImageString are shared state that must both be set before uploadDocuments runs. Driver
 * type "5" also loads an occupation spinner, and each real selection in it is posted by
 * addPriderOccupation.
 */
package com.caldedex.driver.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.PriderOccupationAdapter
import com.caldedex.driver.adapter.UploadDocumentAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.GetPath
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.DocumentUploadModel
import com.caldedex.driver.model.apimodels.GetDocumentRESP
import com.caldedex.driver.model.apimodels.PriderOccupationRESP
import com.caldedex.driver.model.apimodels.RegisterRESP
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.activity_document_upload.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's row listener so the adapter built in getDocuments, which receives this
 * activity as its listener, can report expand toggles and upload taps here.
 */
class DocumentUpload : AppCompatActivity(), UploadDocumentAdapter.viewHolder.OnItemClickListener {


    /**
     * Uses the adapter position as an index into documentsList, not uploadDocumentList, so adapter
     * rows must line up with the server list; the stored flag is the same isSelected that
     * getDocuments sets from documentType, and notifyDataSetChanged redraws every row.
     */
    override fun onItemClick(position: Int, isExpand: Boolean) {
        documentsList[position].isSelected = isExpand;
        uploadDocumentAdapter.notifyDataSetChanged();
    }

    /**
     * Saves model.type before any picker opens, because uploadDocuments later sends documentType
     * as the type form field and getDocuments uses it to keep that row selected after refresh; if
     * permission is missing on API 23+ a request is made and onRequestPermissionsResult reopens
     * selectImage, while below 23 only an empty log line follows.
     */
    override fun OnImageUpload(position: Int, model: GetDocumentRESP.Document) {
        documentType = model.type;
        if (Utils.checkStoragePermissions(this)) {
            selectImage()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestpermission();
            } else
                Log.e("", "");
        }
    }

    /**
     * Driver record parsed in onCreate from the JSON string saved under the "driver" preference
     * key.
     */
    lateinit var driver: RegisterRESP.DriverData
    lateinit var dialogLoader: DialogLoader
    /**
     * Six fixed document slots, rebuilt on each successful getDocuments response and handed to the
     * adapter together with documentsList.
     */
    private var uploadDocumentList: ArrayList<DocumentUploadModel> = ArrayList()
    /**
     * Server document list; being lateinit, it throws UninitializedPropertyAccessException if read
     * before the first successful getDocuments response, and adapter rows only exist after that
     * point.
     */
    lateinit var documentsList: List<GetDocumentRESP.Document>
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var uploadDocumentAdapter: UploadDocumentAdapter
    /**
     * Set from the Keys.add_vehicle boolean in an ADD_VEHICLE result, and overwritten by the
     * "vehicle" extra when the returned driver type is "2".
     */
    var vehicleAdded = false;
    var alert: AlertDialog? = null;
    /**
     * Spinner data source; getPriderOccupations puts a placeholder with id 0 at index 0, so
     * spinner positions equal list indexes.
     */
    private var occupationList = ArrayList<PriderOccupationRESP.Occupation>()
    /**
     * Id of the chosen occupation; 0 means none chosen, which keeps btn_add_vehicle disabled for
     * driver type "5" in both the spinner listener and getDocuments.
     */
    private var occupationId: Long = 0;
    /**
     * Driver type code held as a string; onCreate maps "1" through "5" to label resources, and
     * only "4" and "5" change which controls are shown.
     */
    var driverType: String = "";


    /**
     * Sets up the list, resolves the driver type, and sets initial labels and buttons; the
     * document fetch itself runs in onResume, which follows onCreate on every start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_document_upload)

        var gson = Gson();
        driver = gson.fromJson(HaHaCarsApplication.getString(this, "driver"), RegisterRESP.DriverData::class.java);
        rec_option_view.setHasFixedSize(true)
        dialogLoader = DialogLoader(this@DocumentUpload)
        layoutManager = LinearLayoutManager(this)
        rec_option_view.setLayoutManager(layoutManager)
        if (intent != null) {
            if (intent.extras != null) {
                // The intent extra takes priority; the saved "driverType" preference below is read
                // only when the extra is missing or empty.
                if (intent.extras.getString("driverType") != null) {
                    driverType = intent.extras.getString("driverType");
                }
            }
        }
        if (TextUtils.isEmpty(driverType)) {
            driverType = HaHaCarsApplication.getString(this@DocumentUpload, "driverType");
        }

        // Records this screen under the "screen" preference; openDocPopUp resets it to an empty
        // string before the user leaves for login.
        HaHaCarsApplication.setString(this@DocumentUpload, "screen", "DocumentUpload")
        // The occupation row starts hidden and is shown only in the type "5" branch below.
        ll_occupation.visibility = View.GONE;
        if (!TextUtils.isEmpty(driverType)) {
            // Only type "4" shows submit at start; getDocuments applies the same rule again after
            // every fetch, so this is just the state before the first response.
            if (driverType.equals("4", ignoreCase = true)) {
                btn_submit.visibility = View.VISIBLE;
            } else {
                btn_submit.visibility = View.GONE;
            }
            if (driverType.equals("1", ignoreCase = true)) {
                icon_text.text = resources.getString(R.string.driver_cum_owner);
            } else if (driverType.equals("2", ignoreCase = true)) {
                icon_text.text = resources.getString(R.string.non_driving_partner);
            } else if (driverType.equals("3", ignoreCase = true)) {
                icon_text.text = resources.getString(R.string.bike_partner);
            } else if (driverType.equals("4", ignoreCase = true)) {
                icon_text.text = resources.getString(R.string.driver_only);
            } else if (driverType.equals("5", ignoreCase = true)) {
                icon_text.text = resources.getString(R.string.prider);
                ll_occupation.visibility = View.VISIBLE;
                // Occupations are requested at once for type "5", so the spinner has data by the
                // time the user reaches it.
                getPriderOccupations();

            }
        } else {
            btn_submit.visibility = View.GONE;
        }


        // Android also fires onItemSelected for the initial position 0 once an adapter is set.
        // Example: list [placeholder id 0, occupation id 7]: picking position 1 sets occupationId
        // to 7 and posts it; position 0 leaves it at 0, posts nothing and greys the add-vehicle
        // button.
        sp_occupation.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                try {
                    Utils.hideSoftKeyboard(this@DocumentUpload)

                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Skips the lookup until occupations have loaded; the id > 0 test keeps the
                // placeholder from being posted to the server.
                if (occupationList.size > 0) {
                    occupationId = occupationList.get(position).id;
                    if (occupationId > 0) {
                        addPriderOccupation();
                    }
                }

                // Choosing the placeholder clears the id and disables add-vehicle, matching the
                // type "5" rule in getDocuments.
                if (position == 0) {
                    occupationId = 0;
                    btn_add_vehicle.isEnabled = false;
                    btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.dark_grey));
                }


            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })



        // Submit first re-fetches the driver record and only then shows the closing popup.
        btn_submit.setOnClickListener {
            submitDocuments()
        }


        // Opens AddVehicleInfo as a new, non-update entry with the current driver type and a
        // "from" marker, using plain startActivity.
        btn_add_vehicle.setOnClickListener {
            var intent = Intent(this@DocumentUpload, AddVehicleInfo::class.java);
            intent.putExtra("isUpdate", false);
            intent.putExtra("driverType", driverType);
            intent.putExtra("from", "documentUpload");
            startActivity(intent);
        }

        // The back arrow is hidden by getDocuments once any document is uploaded, so this path
        // exists only before the first upload.
        iv_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Refetches on every return to the foreground, including after the camera, gallery and vehicle
     * screens, so buttons always reflect the server's upload counts.
     */
    override fun onResume() {
        super.onResume()
        getDocuments();
    }

    /**
     * Request code for the permission request, matched again in onRequestPermissionsResult.
     */
    internal var request = 0

    lateinit var options: DisplayImageOptions
    lateinit var imageLoader: ImageLoader
    /**
     * Order matters: onRequestPermissionsResult reads grant results at index 0 and 1, which are
     * camera and read storage in this array.
     */
    var permit = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    var REQUEST_PERMISSION_SETTING = 2222;

    // this function is used for requesting for camera and other permission
    fun requestpermission() {
        ActivityCompat.requestPermissions(this, permit, request)
    }

    /**
     * Clears the "screen" preference and the add-vehicle flag, then shows a titleless dialog with
     * a transparent background; its button starts LoginOrSignUp with NEW_TASK and CLEAR_TASK,
     * which removes this task's existing activities so back cannot return here. Any exception
     * while building the dialog is printed and no dialog appears.
     */
    fun openDocPopUp() {
        HaHaCarsApplication.setString(this@DocumentUpload, "screen", "")
        HaHaCarsApplication.setBoolean(this@DocumentUpload, Keys.add_vehicle, false)

        try {
            val dialog = Dialog(this@DocumentUpload)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.upload_doc_pop_up);
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            val submitBtn = dialog.findViewById<Button>(R.id.btn_submit);
            submitBtn.setOnClickListener(View.OnClickListener {

                val intent = Intent(this@DocumentUpload, LoginOrSignUp::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                dialog.dismiss();

            });
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    lateinit var profileURI: Uri

    /**
     * True once the server reports at least one uploaded document; onBackPressed then ignores the
     * back key.
     */
    var isDocumentUploaded: Boolean = false

    /**
     * Fetches the driver by stored token and, on a 200 response with a body, shows the closing
     * popup; a network failure only hides the loader, and without connectivity only a toast
     * appears.
     */
    fun submitDocuments() {
        try {

            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                // A Retrofit service is built on each call, and the saved "token" preference is
                // passed as the first argument of every API method used here.
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(this@DocumentUpload, "token")

                apiService.getDriverById(token).enqueue(object : Callback<RegisterRESP> {
                    override fun onFailure(call: Call<RegisterRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<RegisterRESP>, response: Response<RegisterRESP>) {

                        dialogLoader.hideProgressDialog();

                        if (response.body() != null) {
                            if (response.code() == 200) {
                                var driverData = response.body()!!.driverData;
                                driverData.isDocumentUploaded
                                openDocPopUp();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Loads the document list and derives all screen state from it: row selection, back-arrow
     * visibility, isDocumentUploaded, button enablement and colours, and a fresh adapter. Non-200
     * responses show the "message" field of the error body in an alert.
     */
    private fun getDocuments() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(this@DocumentUpload, "token")

                apiService.getDocuments(token).enqueue(object : Callback<GetDocumentRESP> {
                    override fun onFailure(call: Call<GetDocumentRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog();
                        t.printStackTrace();
                    }

                    override fun onResponse(call: Call<GetDocumentRESP>, response: Response<GetDocumentRESP>) {
                        dialogLoader.hideProgressDialog()
                        if (response.code() == 200) {
                            documentsList = ArrayList();
                            documentsList = response.body()!!.data.getDocuments();
                            uploadDocumentList = ArrayList();

                            // Marks only the row whose type matches the last uploaded
                            // documentType, ignoring case, so the row just used stays selected
                            // after refresh; an empty documentType leaves the flags as the server
                            // sent them.
                            if (!TextUtils.isEmpty(documentType)) {
                                for (document in documentsList) {
                                    if (document.getType().equals(documentType, true)) {
                                        document.setSelected(true);
                                    } else
                                        document.setSelected(false);
                                }
                            }

                            // Default layout by type before the upload count refines it: type "4"
                            // shows submit, every other type shows add-vehicle.
                            if (!TextUtils.isEmpty(driverType) && driverType.equals("4", ignoreCase = true)) {
                                btn_add_vehicle.visibility = View.GONE;
                                btn_submit.visibility = View.VISIBLE;
                            } else {
                                btn_add_vehicle.visibility = View.VISIBLE;
                                btn_submit.visibility = View.GONE;
                            }

                            if (response.body() != null) {
                                documentsList = ArrayList();
                                documentsList = response.body()!!.data.getDocuments();
                                uploadDocumentList = ArrayList();
                                // Fixed slots, each with an index, a title, a prompt, a boolean
                                // that is true only for the first slot, and a key.
                                uploadDocumentList.add(DocumentUploadModel(0, "Driving Licence", "Please upload your Driving Licence", true, "driverLicence"))
                                uploadDocumentList.add(DocumentUploadModel(1, "Vehicle Insurance", "Please upload Vehicle Insurance", false, "vehicleInsurance"))
                                uploadDocumentList.add(DocumentUploadModel(2, "Vehicle Permit", "Please upload Vehicle Permit", false, "vehiclePermit"))
                                uploadDocumentList.add(DocumentUploadModel(3, "Vehicle Registration", "Please upload Vehicle Registration", false, "vehicleRegistration"))
                                uploadDocumentList.add(DocumentUploadModel(4, "Aadhar Card", "Please upload Aadhar Card", false, "aadharCard"))
                                uploadDocumentList.add(DocumentUploadModel(5, "Profile Picture", "Please upload Profile Picture", false, "profilePicture"))

                                if (!TextUtils.isEmpty(documentType)) {
                                    for (document in documentsList) {
                                        if (document.getType().equals(documentType, true)) {
                                            document.setSelected(true);
                                        } else
                                            document.setSelected(false);
                                    }
                                }

                                // Example: 6 documents with 4 uploaded hides the back arrow and
                                // goes to the else branch below, where add-vehicle is greyed and
                                // submit hidden; 6 of 6 reaches the all-uploaded branch.
                                var cntUploaded = 0;

                                for (document in documentsList) {
                                    if (document.isUploaded) {
                                        cntUploaded++;
                                    }
                                }

                                if (cntUploaded > 0) {
                                    isDocumentUploaded = true;
                                    iv_back.visibility = View.GONE;
                                } else {
                                    isDocumentUploaded = false;
                                    iv_back.visibility = View.VISIBLE;
                                }
                                // An empty server list also passes this check, since 0 equals 0,
                                // and so takes the all-uploaded branch.
                                if (documentsList.size == cntUploaded) {

                                    if (!TextUtils.isEmpty(driverType) && driverType.equals("4", ignoreCase = true)) {
                                        btn_add_vehicle.visibility = View.GONE;
                                        btn_add_vehicle.isEnabled = false;
                                        btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.dark_grey));

                                        btn_submit.visibility = View.VISIBLE;
                                        btn_submit.isEnabled = true;
                                        btn_submit.setBackgroundColor(resources.getColor(R.color.black));
                                    } else {
                                        btn_add_vehicle.visibility = View.VISIBLE;
                                        // Type "5" also needs an occupation chosen: with
                                        // occupationId 0, add-vehicle stays grey even when every
                                        // document is uploaded.
                                        if (driverType.equals("5") && occupationId.toInt() == 0) {
                                            btn_add_vehicle.isEnabled = false;
                                            btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.dark_grey));

                                        } else {
                                            btn_add_vehicle.isEnabled = true;
                                            btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.black));
                                        }
                                        btn_submit.visibility = View.GONE;
                                    }
                                } else {
                                    btn_add_vehicle.isEnabled = false;
                                    btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.dark_grey));
                                    btn_submit.visibility = View.GONE;
                                }


                                // A new adapter is built on each refresh with this activity as
                                // both context and listener; nested scrolling is turned off so the
                                // list scrolls with its parent.
                                uploadDocumentAdapter = UploadDocumentAdapter(uploadDocumentList, this@DocumentUpload, this@DocumentUpload, documentsList);
                                rec_option_view.adapter = uploadDocumentAdapter
                                rec_option_view.setNestedScrollingEnabled(false);
                            }

                        } else {
                            // If the error body cannot be read or lacks "message", the exception
                            // is printed and no alert appears.
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                Utils.showAlert(this@DocumentUpload, jObjError.getString("message"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Catches exceptions thrown before the callback is queued, and hides the loader that
            // may already be showing.
            dialogLoader.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Local file path of the image to send; the camera, gallery and request-code-100 branches set
     * it just before calling uploadDocuments.
     */
    var profileImageString: String = "";

    /**
     * Reads profileImageString and documentType at call time and sends them as a multipart
     * request; a 200 response with a body triggers getDocuments to refresh the rows, while
     * failures only hide the loader.
     */
    private fun uploadDocuments() {
        dialogLoader.showProgressDialog();
        val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
        val token = HaHaCarsApplication.getString(this@DocumentUpload, "token")
        val filePart = prepareFilePart(Keys.uploadDoc, profileImageString)
        // Plain text form field carrying the document type, which is set by OnImageUpload.
        val documentTypePart = MultipartBody.Part.createFormData(Keys.type, documentType)

        apiService.uploadDocuments(token, filePart, documentTypePart).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace();
                dialogLoader.hideProgressDialog();
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.e("onResponse", "");
                dialogLoader.hideProgressDialog()
                if (response.body() != null) {
                    if (response.code() == 200) {
                        getDocuments();


                    }
                }

            }
        })

    }

    /**
     * Document type of the row last tapped for upload; it stays empty until the first tap, so
     * getDocuments skips re-selection until then.
     */
    var documentType = "";
    /**
     * Offers take photo, choose from library or cancel, matching the tapped item by its resource
     * text. At API N (24) and below the camera is started by cameraIntent and returns a thumbnail;
     * above N, Utils.openCameraIntent is used instead, and onActivityResult handles those results
     * under code 100 and SELECT_FILE.
     */
    private fun selectImage() {
        val items = arrayOf<CharSequence>(getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel))

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.select_picture))
        builder.setItems(items, DialogInterface.OnClickListener { di, i ->
            val result = Utils.checkPermission(this@DocumentUpload)

            // The Utils.checkPermission result gates both camera and gallery; when it is false
            // this tap opens nothing.
            if (items[i] == getString(R.string.take_photo)) {
                userChoosenTask = getString(R.string.take_photo);
                if (result) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        cameraIntent();
                    } else {
                        Utils.openCameraIntent(this@DocumentUpload, this@DocumentUpload);
                    }
                }
            } else if (items[i] == getString(R.string.choose_from_library)) {
                userChoosenTask = getString(R.string.choose_from_library);
                if (result) {
                    galleryIntent()
                }
            } else if (items[i] == getString(R.string.cancel)) {
                di.dismiss()
            }
        })
        builder.show()
    }

    var userChoosenTask = "";

    private fun cameraIntent() {
        requestedOrientation = resources.getConfiguration().orientation
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Request code REQUEST_CAMERA (0) routes the result to onCaptureImageResult in the API N
        // and below branch.
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun galleryIntent() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, SELECT_FILE)
    }

    /**
     * Takes the small bitmap that ACTION_IMAGE_CAPTURE returns in the "data" extra when no output
     * URI is given, stores it in MediaStore through getImageUri, resolves that entry to a file
     * path, and uploads it; if storing fails, nothing is uploaded.
     */
    private fun onCaptureImageResult(data: Intent) {
        val bundle = data.extras
        val bitmap = bundle!!.get("data") as Bitmap
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)

        val tempUri = getImageUri(this, bitmap)
        if (tempUri != null) {
            profileURI = tempUri
            profileImageString = getRealPathFromURI(tempUri)
            uploadDocuments()
        }
    }

    /**
     * Inserts the bitmap into the MediaStore images collection titled "Title" and returns its
     * content URI. insertImage returns null on failure, and a null bitmap throws at the !! inside
     * the try block; both cases end in a null return, and callers then skip the upload.
     */
    private fun getImageUri(inContext: Context, inImage: Bitmap?): Uri? {
        var path: String? = null
        try {
            val bytes = ByteArrayOutputStream()
            inImage!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return if (path != null) Uri.parse(path) else null
    }

    /**
     * Decodes the picked image into a bitmap, saves a new MediaStore copy and uploads that copy's
     * path; an IOException while decoding leaves bm null, so getImageUri returns null and nothing
     * is sent.
     */
    @SuppressWarnings("deprecation")
    private fun onSelectFromGalleryResult(data: Intent) {
        var bm: Bitmap? = null
        try {
            bm = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            val tempUri = getImageUri(this, bm)
            if (tempUri != null) {
                profileURI = tempUri
                profileImageString = getRealPathFromURI(tempUri)
                uploadDocuments()
            }
        } catch (e: IOException) {
            Log.e("OnSelectGallery->", e.printStackTrace().toString())
        }
    }

    /**
     * Queries the content URI and reads the MediaStore DATA column of its first row to get a file
     * path; use closes the cursor once the value is read.
     */
    @SuppressLint("Recycle")
    fun getRealPathFromURI(uri: Uri): String {

        var columnIndex = 0
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(uri, null, null, null, null)
            assert(cursor != null)
            cursor!!.moveToFirst()
            columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("RealPathFromURI->", e.message)
        }

        assert(cursor != null)
        return cursor!!.use { it.getString(columnIndex) }

    }

    /**
     * Wraps the file at the given path as an image/jpeg body, whatever the real format, and names
     * the part with the file's own name; the file is read when the request is written, so the path
     * must still exist then.
     */
    private fun prepareFilePart(partName: String, fileUri: String): MultipartBody.Part {
        val file = File(fileUri)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * The camera request code is readable from outside the class but can be set only here;
     * SELECT_FILE is 1.
     */
    var REQUEST_CAMERA = 0
        private set
    val SELECT_FILE = 1

    /**
     * Routes results three ways: vehicle-screen results, camera or gallery results at API N and
     * below (only RESULT_OK), and above N the code-100 camera path and SELECT_FILE gallery path.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == Keys.ADD_VEHICLE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.extras != null) {
                    // Only results carrying a "driverType" extra are read; the Keys.add_vehicle
                    // boolean then decides whether buttons change.
                    if (data.extras.get("driverType") != null) {
                        vehicleAdded = data.extras.getBoolean(Keys.add_vehicle);
                        if (vehicleAdded) {
                            // For any returned type other than "2", add-vehicle is greyed out and
                            // submit enabled.
                            if (!data.extras.getString("driverType").equals("2")) {
                                btn_add_vehicle.isEnabled = false;
                                btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.dark_grey));
                                btn_submit.isEnabled = true;
                                btn_submit.setBackgroundColor(resources.getColor(R.color.black));
                            } else {
                                if (!data.extras.getString("driverType").equals("4")) {
                                    btn_add_vehicle.isEnabled = true;
                                    btn_add_vehicle.setBackgroundColor(resources.getColor(R.color.black));
                                }

                                // For type "2", vehicleAdded is replaced by the separate "vehicle"
                                // extra and submit is enabled.
                                vehicleAdded = data.extras.getBoolean("vehicle");
                                btn_submit.isEnabled = true;
                                btn_submit.setBackgroundColor(resources.getColor(R.color.black));
                            }
                        }
                    }
                }
            }
        } else {
            // At API N and below, only RESULT_OK results are handled, and data must be present,
            // because both paths read the image from the result intent.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == SELECT_FILE) {
                        if (data != null) {
                            onSelectFromGalleryResult(data);
                        }
                    } else if (requestCode == REQUEST_CAMERA) {
                        if (data != null) {
                            onCaptureImageResult(data)
                        }
                    }
                }
            } else {
                when (requestCode) {

                    // The camera path above N reads the file path stored in Utils.imageFilePath
                    // rather than anything in the result intent.
                    100 -> {
                        if (Utils.imageFilePath != null) {
                            profileImageString = Utils.imageFilePath
                            if (!TextUtils.isEmpty(profileImageString)) {
                                val bmOptions = BitmapFactory.Options()
                                // The first decode reads only the image's dimensions, without
                                // allocating pixels.
                                bmOptions.inJustDecodeBounds = true
                                var bmp = BitmapFactory.decodeFile(profileImageString, bmOptions)
                                val width = bmOptions.outWidth
                                val height = bmOptions.outHeight
                                // Example: 4000x3000 gives min(40, 30) = 30; the decoder rounds
                                // inSampleSize down to a power of two, 16. Images under 100 px on
                                // either side give 0, which the decoder treats as 1.
                                val scaleFactor = Math.min(width / 100, height / 100)
                                bmOptions.inJustDecodeBounds = false
                                bmOptions.inSampleSize = scaleFactor
                                bmOptions.inPurgeable = true
                                bmp = BitmapFactory.decodeFile(profileImageString, bmOptions)
                                // The decoded bitmap only confirms the file is readable; the
                                // upload sends the original file at profileImageString, not this
                                // bitmap.
                                if (bmp != null) {
                                    uploadDocuments();
                                }
                            }
                        }
                    }

                    // Above N a gallery pick is resolved straight to its file path with GetPath
                    // and uploaded, with no MediaStore copy as in the older path.
                    SELECT_FILE -> {
                        try {
                            if (data != null) {
                                val selectedImage = data.data
                                val path = GetPath.getPath(applicationContext, selectedImage)
                                if (!TextUtils.isEmpty(path)) {
                                    profileImageString = path.toString();
                                    uploadDocuments();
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
     * Rotates by angle degrees with filtering; createBitmap sizes the result to the rotated
     * bounds, so 90 degrees turns 400x300 into 300x400.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Posts the text of et_referal_code under Keys.referralCode; a non-200 response shows the
     * "msg" field from the error body.
     */
    fun addReferalCode() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog();
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(this, "token")
                val params = JsonObject()
                params.addProperty(Keys.referralCode, et_referal_code.text.toString())

                apiService.addReferalCode(token, params).enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        t.printStackTrace();
                        dialogLoader.hideProgressDialog();
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("Add Referal Code", "onResponse");
                        dialogLoader.hideProgressDialog();
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                val jsonResp = JSONObject(response.body().toString())
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    val jsonResp = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(this@DocumentUpload, jsonResp.getString("msg"), true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        // Runs after any HTTP response, success or error, so submission proceeds
                        // even if the code is rejected; onFailure does not reach this line.
                        submitDocuments();
                    }
                });
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Only results for request code request are handled; for that request, a denial of either
     * permission leaves the screen unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The picker reopens only when camera and read storage are both granted.
        if (grantResults.isNotEmpty() && requestCode == request) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage()
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {

            } else {

            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose message depends on which permissions are denied, with a
     * button that opens this app's system settings page.
     */
    private fun buildAlertMessageNoPermission() {
        val builder = AlertDialog.Builder(this)
        var alertMessage: String? = null

        // Camera denied and either storage permission denied gives the combined message; the next
        // branches cover camera-only and storage-only denials, and the final else, reached for
        // example when everything is granted, also uses the combined text.
        if (ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {

            alertMessage = getString(R.string.storage_camera_permissions)

        } else if (ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            alertMessage = getString(R.string.camera_permissions)

        } else if (ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this@DocumentUpload, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {

            alertMessage = getString(R.string.storage_permissions)

        } else {
            alertMessage = getString(R.string.storage_camera_permissions)

        }


        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.settings)) { dialog, which ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A "package:" URI with this app's package name tells the app-details settings
                    // screen which app to show.
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
        // The dialog is kept in alert so the isShowing check below uses the same instance.
        alert = builder.create()

        alert!!.setOnShowListener(DialogInterface.OnShowListener {})

        if (!alert!!.isShowing) {
            alert!!.show()

            // Button text colours are set after show because AlertDialog creates its buttons only
            // when shown.
            alert!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY)
            alert!!.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY)
        }

    }

    /**
     * Loads occupations for the type "5" spinner; only a 200 response with status true and a
     * non-empty list replaces the list and adapter, so an empty list leaves the spinner as it was.
     */
    private fun getPriderOccupations() {
        try {
            if (Utils.isNetworkAvailable(this))
            {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(this@DocumentUpload, "token")
                apiService.getPriderOccupation(token).enqueue(object : Callback<PriderOccupationRESP> {
                    override fun onFailure(call: Call<PriderOccupationRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<PriderOccupationRESP>, response: Response<PriderOccupationRESP>) {
                        dialogLoader.hideProgressDialog()
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                if (response.body()!!.status) {
                                    if (response.body()!!.data != null && response.body()!!.data?.occupation != null && response.body()!!.data?.occupation!!.size > 0) {
                                        occupationList = ArrayList()
                                        // The placeholder has id 0 and the select_your_occupation
                                        // label, so spinner position 0 maps to "none chosen" in
                                        // the selection listener.
                                        var priderOccupation = PriderOccupationRESP.Occupation()
                                        priderOccupation.id = 0
                                        priderOccupation.name =resources.getString(R.string.select_your_occupation)
                                        priderOccupation.isIsDeleted = false
                                        occupationList.add(priderOccupation)
                                        occupationList.addAll(response.body()!!.data.occupation!!)
                                        val priderOccupationAdapter = PriderOccupationAdapter(this@DocumentUpload, occupationList)
                                        // Setting the adapter causes the initial position-0
                                        // selection callback, which resets occupationId to 0.
                                        sp_occupation.adapter = priderOccupationAdapter
                                    }
                                }
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    val jsonResp = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(this@DocumentUpload, jsonResp.getString("msg"), true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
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
     * Posts the chosen occupationId as "priderId"; on status true it stores the returned driver
     * data and id in preferences, then refreshes the document list.
     */
    private fun addPriderOccupation() {
        try {
            if (Utils.isNetworkAvailable(this)) {
                dialogLoader.showProgressDialog();
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(this@DocumentUpload, "token")
                val params = JsonObject()
                params.addProperty("priderId", occupationId)
                apiService.addPriderOccupation(token, params).enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        t.printStackTrace();
                        dialogLoader.hideProgressDialog();
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("Add Prider Occupation", "onResponse");
                        dialogLoader.hideProgressDialog();
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                // Gson's JsonObject prints as JSON text, which is parsed again
                                // with org.json so has, optBoolean and isNull can be used.
                                val jsonResp = JSONObject(response.body().toString())
                                if (jsonResp.has("status") && jsonResp.optBoolean("status")) {
                                    // A null "data" skips the preference updates, but getDocuments
                                    // still runs.
                                    if (!jsonResp.isNull("data")) {
                                        var resp = Gson().fromJson(jsonResp.optString("data"), RegisterRESP::class.java)
                                        HaHaCarsApplication.setString(this@DocumentUpload, "driver", Gson().toJson(resp.driverData))
                                        HaHaCarsApplication.setInt(this@DocumentUpload, "priderId", occupationId.toInt())
                                    }
                                    // The refresh re-runs the type "5" button rule with the new
                                    // non-zero occupationId, enabling add-vehicle when all
                                    // documents are uploaded.
                                    getDocuments();
                                }
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    val jsonResp = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(this@DocumentUpload, jsonResp.getString("msg"), true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Back is ignored while isDocumentUploaded is true, which getDocuments sets once any document
     * is uploaded; before that, default back handling finishes the screen.
     */
    override fun onBackPressed() {
        if (!isDocumentUploaded) {
            super.onBackPressed()
        }
    }
}
