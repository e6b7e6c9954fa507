/*
 * Lists the driver's documents and uploads one picked image at a time for a chosen document type.
 * When the activity is created, the stored driver JSON is read; a driver of type 5 with no
 * occupation gets a spinner that getPriderOccupations fills, and picking an entry saves it through
 * addPriderOccupation, which then reloads the list. Every onResume calls getDocuments, which
 * rebuilds the adapter from the server documents plus six fixed upload rows. An upload tap stores
 * documentType and opens a camera or gallery chooser. Each result handler turns the image into a
 * file path in profileImageString before uploadDocuments sends it, and a successful upload reloads
 * the list.
 */
package com.caldedex.driver.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.PriderOccupationAdapter
import com.caldedex.driver.adapter.UploadedDocumentAdapter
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
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class MyDocuments : Fragment(), UploadedDocumentAdapter.viewHolder.OnItemClickListener {
    /**
     * Six fixed upload rows, rebuilt from scratch on every successful getDocuments and handed to
     * the adapter with documentsList.
     */
    private var uploadDocumentList = ArrayList<DocumentUploadModel>()
    var alert: AlertDialog? = null
    /**
     * Server documents from the last successful getDocuments; onItemClick writes each row's expand
     * state into its selected flag, and getDocuments can set the same flag from the uploaded type.
     */
    var documentsList: List<GetDocumentRESP.Document> = ArrayList()
    lateinit var dialogLoader: DialogLoader
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var rvMyDocuments: RecyclerView
    lateinit var llOccupation: LinearLayout
    lateinit var spOccupation: Spinner
    lateinit var profileURI: Uri
    lateinit var driver: RegisterRESP.DriverData
    /**
     * Set from the tapped document before the chooser opens; uploadDocuments sends it as the type
     * part, and getDocuments reads it once and then clears it.
     */
    var documentType = ""
    var userChoosenTask = ""
    /**
     * Starts as the stored driver's priderId, is replaced by the spinner choice, and is the value
     * addPriderOccupation posts and stores.
     */
    var occupationId = 0
    /**
     * Request code for the permission request; onRequestPermissionsResult only acts when the
     * returned code equals it.
     */
    internal var request = 0
    /**
     * Order matters: onRequestPermissionsResult reads grant results by index, so index 0 is CAMERA
     * and index 1 is READ_EXTERNAL_STORAGE.
     */
    var permit = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    internal lateinit var view: View
    /**
     * Spinner backing list; index 0 is always the placeholder added in getPriderOccupations, so
     * spinner positions index straight into it.
     */
    private var occupationList = ArrayList<PriderOccupationRESP.Occupation>()
    /**
     * Request codes for the camera and gallery activities, matched in the N-and-older branch of
     * onActivityResult; SELECT_FILE is also matched in the newer branch.
     */
    val REQUEST_CAMERA = 0
    val SELECT_FILE = 1

    /**
     * Called by the adapter when the user asks to upload a document. It records model.type first,
     * so the type is known whatever path the image later takes. With storage permissions granted
     * it opens the chooser at once. Otherwise, on M and later it asks for all three permissions in
     * permit and the chooser opens from onRequestPermissionsResult; below M it only writes an
     * empty log entry.
     */
    override fun OnImageUpload(position: Int, model: GetDocumentRESP.Document) {
        documentType = model.type
        if (Utils.checkStoragePermissions(requireActivity())) {
            selectImage()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestpermission()
            } else {
                Log.e("", "")
            }
        }
    }

    /**
     * Uses position as an index into documentsList, so adapter positions must line up with that
     * list. The adapter is fully redrawn rather than the one item.
     */
    override fun onItemClick(position: Int, isExpand: Boolean) {
        documentsList[position].selected = isExpand
        uploadDocumentAdapter.notifyDataSetChanged()
    }

    /**
     * Created only inside a successful getDocuments response; onItemClick reaches it only through
     * callbacks from an adapter that already exists.
     */
    private lateinit var uploadDocumentAdapter: UploadedDocumentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    /**
     * Caches the root view and widgets and creates dialogLoader here. Every network method uses
     * dialogLoader, so none of them may run before this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_my_documents, container, false)
        dialogLoader = DialogLoader(activity)
        rvMyDocuments = view.findViewById(R.id.rec_option_view)
        llOccupation = view.findViewById(R.id.ll_occupation)
        spOccupation = view.findViewById(R.id.sp_occupation)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The driver is whatever JSON was last stored under "driver", including the copy that
        // addPriderOccupation saves.
        driver = Gson().fromJson(
                HaHaCarsApplication.getString(activity, "driver"),
                RegisterRESP.DriverData::class.java
        )

        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        rvMyDocuments.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(requireActivity())
        rvMyDocuments.layoutManager = layoutManager
        rvMyDocuments.isNestedScrollingEnabled = false
        uploadDocumentList = ArrayList()
        if (this::driver.isInitialized) {
            occupationId = driver.priderId
            // Occupation selection is only shown for driver type 5 without an occupation
            if (!TextUtils.isEmpty(driver.driverType) && driver.driverType.equals("5", true)) {
                if (occupationId == 0) {
                    llOccupation.visibility = View.VISIBLE
                    getPriderOccupations()
                    // choosing a real occupation (not the placeholder at 0) saves it
                    spOccupation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                            // Adapter positions match occupationList, so position 0 is the
                            // placeholder. The selection event fired when the adapter is first set
                            // at position 0 is ignored, and picking index 2 posts
                            // occupationList[2].id as the new priderId.
                            if (position > 0) { occupationId = occupationList[position].id.toInt(); addPriderOccupation() }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }
                } else {
                    llOccupation.visibility = View.GONE
                }
            } else {
                llOccupation.visibility = View.GONE
            }
        }
    }

    private fun getPriderOccupations() {
        try {
            // Any exception thrown while the request is being set up is caught below, which also
            // hides the loader.
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retrofit = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                retrofit.getPriderOccupation(token).enqueue(object : Callback<PriderOccupationRESP> {
                    override fun onFailure(call: Call<PriderOccupationRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<PriderOccupationRESP>, response: Response<PriderOccupationRESP>) {
                        dialogLoader.hideProgressDialog()
                        // The user may have left the screen meanwhile; a detached fragment has no
                        // activity to build the list with.
                        if (!isAdded) return
                        // The placeholder plus the server list is built only when status is true
                        // and the occupation list is non-empty; otherwise the spinner keeps its
                        // previous adapter.
                        if (response.code() == 200 && response.body() != null) {
                            if (response.body()!!.status && response.body()!!.data != null
                                    && response.body()!!.data.occupation != null
                                    && response.body()!!.data.occupation.size > 0) {
                                occupationList = ArrayList()
                                // Placeholder entry shown first in the spinner
                                val occupation = PriderOccupationRESP.Occupation()
                                occupation.setId(0L)
                                occupation.setName(getString(R.string.select_your_occupation))
                                occupation.setIsDeleted(false)
                                occupationList.add(occupation)
                                occupationList.addAll(response.body()!!.data.occupation)
                                val adapter = PriderOccupationAdapter(activity, occupationList)
                                spOccupation.adapter = adapter
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                val errorResponse = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorResponse)
                                Utils.showAlert(activity, jsonObject.getString("msg"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    private fun addPriderOccupation() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retrofit = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                // Request body is {"priderId": occupationId}, for example {"priderId": 3} after
                // picking an occupation with id 3.
                val jsonObject = JsonObject()
                jsonObject.addProperty("priderId", occupationId)
                retrofit.addPriderOccupation(token, jsonObject).enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        t.printStackTrace()
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        dialogLoader.hideProgressDialog()
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                // The Gson body is serialised and re-parsed as org.json so the has
                                // and optBoolean checks can be used; a status that is missing or
                                // false does nothing further.
                                val responseObject = JSONObject(response.body().toString())
                                if (responseObject.has("status") && responseObject.optBoolean("status")) {
                                    if (!responseObject.isNull("data")) {
                                        // When data is present, the returned driverData replaces
                                        // the stored "driver" JSON and priderId is stored
                                        // separately, so later screens read the new occupation.
                                        // The document list is reloaded whenever status is true,
                                        // with or without data.
                                        val registerRESP = Gson().fromJson(responseObject.optString("data"), RegisterRESP::class.java)
                                        HaHaCarsApplication.setString(activity, "driver", Gson().toJson(registerRESP.driverData))
                                        HaHaCarsApplication.setInt(activity, "priderId", occupationId)
                                    }
                                    getDocuments()
                                }
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                val errorResponse = response.errorBody()!!.string()
                                val errorObject = JSONObject(errorResponse)
                                Utils.showAlert(activity, errorObject.getString("msg"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            } else {
                Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The header title lives in MainActivity's layout, so it is only set when hosted there.
        if (activity is MainActivity) {
            val tvHeader = (activity as MainActivity).findViewById<TextView>(R.id.icon_text)
            tvHeader.text = resources.getString(R.string.my_document_str)
        }

        // Runs on every resume, including the return from the camera, gallery or settings screens,
        // so the list is refreshed each time the screen comes back.
        getDocuments()
    }

    private fun getDocuments() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                // The type is kept for this response and cleared, so each upload needs a fresh
                // OnImageUpload to set it again.
                val uploadedType = documentType
                documentType = ""
                dialogLoader.showProgressDialog()
                val retrofit = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                retrofit.getDocuments(token).enqueue(object : Callback<GetDocumentRESP> {
                    override fun onFailure(call: Call<GetDocumentRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<GetDocumentRESP>, response: Response<GetDocumentRESP>) {
                        dialogLoader.hideProgressDialog()
                        // The user may have left the screen meanwhile; a detached fragment has no
                        // activity to build the list with.
                        if (!isAdded) return
                        // Any 200 reply is treated as having a body with data; a null body throws
                        // inside the callback.
                        if (response.code() == 200) {
                            documentsList = ArrayList()
                            val data = response.body()!!.data
                            documentsList = data.documents
                            uploadDocumentList = ArrayList()
                            // The rows carry fixed ids 0 to 5 and key strings; only the first
                            // passes true as its fourth argument, and only its message comes from
                            // resources.
                            uploadDocumentList.add(DocumentUploadModel(0, "Driving Licence", resources.getString(R.string.please_upload_driving_licence), true, "driverLicence"))
                            uploadDocumentList.add(DocumentUploadModel(1, "Vehicle Insurance", "Please upload Vehicle Insurance", false, "vehicleInsurance"))
                            uploadDocumentList.add(DocumentUploadModel(2, "Vehicle Permit", "Please upload Vehicle Permit", false, "vehiclePermit"))
                            uploadDocumentList.add(DocumentUploadModel(3, "Vehicle Registration", "Please upload Vehicle Registration", false, "vehicleRegistration"))
                            uploadDocumentList.add(DocumentUploadModel(4, "Aadhar Card", "Please upload Aadhar Card", false, "aadharCard"))
                            uploadDocumentList.add(DocumentUploadModel(5, "Profile Picture", "Please upload Profile Picture", false, "profilePicture"))

                            // Marks the just-uploaded type, compared without case: with
                            // uploadedType "vehicleInsurance", a document of type
                            // "VehicleInsurance" is set selected and every other one is cleared.
                            // With an empty type the server's flags are left as they came.
                            if (!TextUtils.isEmpty(uploadedType)) {
                                for (document in documentsList) {
                                    document.selected = document.type.equals(uploadedType, true)
                                }
                            }

                            // A new adapter is built on every reload rather than the old one being
                            // updated.
                            uploadDocumentAdapter = UploadedDocumentAdapter(uploadDocumentList, requireActivity(), this@MyDocuments, documentsList)
                            rvMyDocuments.adapter = uploadDocumentAdapter

                        } else {
                            try {
                                val errorResponse = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorResponse)
                                // This endpoint's errors are read from "message", unlike the "msg"
                                // key used by the other two calls.
                                Utils.showAlert(activity, jsonObject.getString("message"), true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * File path of the image to send, set by each result handler just before it calls
     * uploadDocuments.
     */
    var profileImageString = ""
    /**
     * Has no network check or try block. It builds both parts as soon as it is called, so
     * profileImageString and documentType must already hold the image path and document type. A
     * failure only hides the loader; a 200 reply with a body reloads the list, and any other reply
     * is ignored.
     */
    private fun uploadDocuments() {
        dialogLoader.showProgressDialog()

        val retrofit = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
        val token = HaHaCarsApplication.getString(activity, "token")

        // The file is wrapped as an image/jpeg part named by Keys.uploadDoc and read from disk
        // only when the request is written.
        val uploadDoc = prepareFilePart(Keys.uploadDoc, profileImageString)
        val type = MultipartBody.Part.createFormData(Keys.type, documentType)

        retrofit.uploadDocuments(token, uploadDoc, type).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
                dialogLoader.hideProgressDialog()
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.e("onResponse", "")
                dialogLoader.hideProgressDialog()
                if (response.body() != null && response.code() == 200) {
                    getDocuments()
                }
            }
        })
    }
    /**
     * Items are matched by their displayed text, so the three strings must stay distinct. If
     * Utils.checkPermission returns false, picking camera or gallery records userChoosenTask and
     * does nothing else.
     */
    private fun selectImage() {
        val items = arrayOf<CharSequence>(getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel))

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.select_picture))
        builder.setItems(items) { dialog, item ->

            val result = Utils.checkPermission(activity)
            if (items[item] == getString(R.string.take_photo)) {
                userChoosenTask = getString(R.string.take_photo)
                if (result) {
                    // On N and older the camera result comes back through REQUEST_CAMERA as a
                    // thumbnail in the intent; newer versions hand the launch to
                    // Utils.openCameraIntent.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        cameraIntent()
                    } else {
                        Utils.openCameraIntent(activity, activity)
                    }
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
        // The current configuration orientation is assigned to requestedOrientation before the
        // camera starts.
        activity!!.requestedOrientation = resources.configuration.orientation
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun galleryIntent() {
        // The result returns with SELECT_FILE, which the newer branch handles too.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, SELECT_FILE)
    }

    /**
     * ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap under the "data"
     * extra. That bitmap is saved to the MediaStore so it gets a content URI, and the URI is then
     * resolved to a file path for the upload.
     */
    private fun onCaptureImageResult(data: Intent) {
        val thumbnail = data.extras!!.get("data") as Bitmap
        val bytes = ByteArrayOutputStream()
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        profileURI = getImageUri(context!!, thumbnail)
        profileImageString = getRealPathFromURI(profileURI)

        uploadDocuments()

    }

    /**
     * MediaStore.Images.Media.insertImage writes the bitmap to the shared image collection and
     * returns its content URI as a string, or null on failure. Every call adds a new image there
     * under the title "Title".
     */
    fun getImageUri(inContext: Context, inImage: Bitmap?): Uri {
        var path: String? = null
        try {
            val bytes = ByteArrayOutputStream()
            inImage!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Uri.parse(path)
    }

    /**
     * The picked image is decoded and re-saved through getImageUri, so what gets uploaded is a new
     * MediaStore copy rather than the original file.
     */
    private fun onSelectFromGalleryResult(data: Intent) {
        var bm: Bitmap? = null

        try {
            bm = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, data.data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            // If getBitmap failed, bm is null here: getImageUri catches the failed compress, and
            // Uri.parse of its null path throws, caught below, so nothing is uploaded.
            profileURI = getImageUri(context!!, bm)
            profileImageString = getRealPathFromURI(profileURI)

            uploadDocuments()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("OnSelectGallery->", Unit.toString())
        }
    }


    /**
     * Reads the DATA column of the first row that the content resolver returns for the URI. If the
     * query or column lookup throws, columnIndex stays 0 and the cursor may be null, in which case
     * the non-null assertion on return throws to the caller.
     */
    @SuppressLint("Recycle")
    fun getRealPathFromURI(uri: Uri): String {
        var cursor: Cursor? = null
        var columnIndex = 0
        try {

            cursor = activity!!.contentResolver.query(uri, null, null, null, null)
            assert(cursor != null)
            cursor!!.moveToFirst()
            columnIndex = cursor!!.getColumnIndex(MediaStore.Images.Media.DATA)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("RealPathFromURI->", e.message)
        }
        assert(cursor != null)
        return cursor!!.getString(columnIndex)
    }

    /**
     * The path is not checked here; RequestBody.create only holds the File, so a missing file
     * surfaces when OkHttp sends the request.
     */
    private fun prepareFilePart(partName: String, fileUri: String): MultipartBody.Part {
        val file = File(fileUri)
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * Both branches end in uploadDocuments once profileImageString holds a path; a cancelled pick
     * or capture leaves it unchanged and uploads nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Up to N the request codes are REQUEST_CAMERA and SELECT_FILE and resultCode must be
        // RESULT_OK; above N, 100 reads its file from Utils.imageFilePath and SELECT_FILE takes the
        // picked content URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {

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
            // The newer branch does not check resultCode; the decode below is what decides whether
            // anything is uploaded.
            if (requestCode == 100) {
                profileImageString = Utils.imageFilePath

                // First decode with inJustDecodeBounds=true to check dimensions
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(profileImageString, options)

                // Calculate inSampleSize
                options.inSampleSize = Math.min(options.outWidth / 100, options.outHeight / 100)
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false
                options.inPurgeable = true
                val bitmap = BitmapFactory.decodeFile(profileImageString, options)
                // The decoded bitmap only proves that the file is a readable image; the upload
                // sends the original file at profileImageString.
                if (bitmap != null) {
                    uploadDocuments()
                }
            } else if (requestCode == SELECT_FILE) {
                if (data != null) {
                    val contentURI = data.data
                    try {
                        // GetPath turns the picked content URI into a file path; a null result
                        // skips the upload.
                        val imagePath = GetPath.getPath(context, contentURI)
                        if (imagePath != null) {
                            profileImageString = imagePath.toString()
                            uploadDocuments()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun requestpermission() {
        // The request goes through the activity with the request code in request, and the result
        // is matched against that same code in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(requireActivity(), permit, request)
    }

    /**
     * Picks a message from the live permission state. With camera denied and either storage
     * permission denied it asks for both, for example camera, read granted and write denied. With
     * camera denied and a storage permission granted it asks for camera only. With camera granted
     * and a storage permission denied it asks for storage only, and with all granted it falls back
     * to the combined text.
     */
    private fun buildAlertMessageNoPermission() {
        val builder = AlertDialog.Builder(requireActivity())

        val message = if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            getString(R.string.storage_camera_permissions)
        } else if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            getString(R.string.camera_permissions)
        } else if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            getString(R.string.storage_permissions)
        } else {
            getString(R.string.storage_camera_permissions)
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.settings)) { dialog, id ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", requireActivity().packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, id -> dialog.dismiss() }
        alert = builder.create()
        if (!alert!!.isShowing) {
            alert!!.show()
            // The dialog's buttons can only be fetched after show, so the text colour is set after
            // it.
            alert!!.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY)
            alert!!.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        if (grantResults.isNotEmpty() && requestCode == request) {
            // Only indexes 0 and 1 are checked, which by permit's order are CAMERA and
            // READ_EXTERNAL_STORAGE, and both must be granted before the chooser opens again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage()
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
            }
        }
    }
}
