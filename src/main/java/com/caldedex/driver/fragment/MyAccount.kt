/*
 * Shows the stored driver profile and sends taps on the email, password and mobile fields to
 * EditDetailsActivity. onCreateView inflates the layout and binds the fields. onViewCreated then
 * loads the saved profile picture URL through Universal Image Loader. It also parses the saved
 * driver JSON with Gson, fills the fields and attaches click listeners that carry the driver id.
 * onResume sets MainActivity's title text to the edit-profile string.
 */
package com.caldedex.driver.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.EditDetailsActivity
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.model.apimodels.RegisterRESP
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class MyAccount : Fragment() {

    lateinit var etFirstName: TextInputEditText
    lateinit var etLastName: TextInputEditText
    lateinit var etMobile: TextInputEditText
    lateinit var etPassword: TextInputEditText
    lateinit var etCity: TextInputEditText
    lateinit var etEmail: TextInputEditText
    lateinit var ivProfile: ImageView
    /**
     * Holds the profile parsed in onViewCreated; the click listeners read the local copy captured
     * there, not this field.
     */
    var driver: RegisterRESP.DriverData? = null

    /**
     * Set in onCreateView so the child views can be looked up before the layout is returned.
     */
    internal lateinit var view: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_my_account, container, false)
        etFirstName = view.findViewById(R.id.et_first_name)
        etLastName = view.findViewById(R.id.et_last_name)
        etMobile = view.findViewById(R.id.et_mobile)
        etPassword = view.findViewById(R.id.et_password)
        etCity = view.findViewById(R.id.et_city)
        etEmail = view.findViewById(R.id.et_email)
        ivProfile = view.findViewById(R.id.iv_profile)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        imageLoader = ImageLoader.getInstance()

        // Images are cached in memory and on disk and scaled exactly to the view. RGB_565 stores 2
        // bytes per pixel instead of 4 for ARGB_8888.
        options = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()

        // The image is requested only when a non-empty URL is stored; otherwise ivProfile keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(HaHaCarsApplication.getString(activity, "profilePicture"))) {
            imageLoader.displayImage(HaHaCarsApplication.getString(activity, "profilePicture"),
                    ivProfile, options)
        }

        // Gson returns null when the stored "driver" string is null or empty: the fields then stay
        // empty, and the click listeners below send driver id 0, EditDetailsActivity's value for none.
        val driver: RegisterRESP.DriverData? = Gson().fromJson(HaHaCarsApplication.getString(activity, "driver"), RegisterRESP.DriverData::class.java)
        this.driver = driver

        // The fields are filled only here, not in onResume, so they show the stored values as of
        // view creation.
        if (driver != null) {
            etFirstName.setText(driver.firstName)
            etLastName.setText(driver.lastName)
            // Concatenating with an empty string turns mobileNumber into text for setText.
            etMobile.setText("" + driver.mobileNumber)
            etCity.setText(driver.city)
            etEmail.setText(driver.email)
        }

        // Each listener sends a "from" extra naming the detail to edit, here "email", plus the
        // driver id.
        etEmail.setOnClickListener {
            val intent = Intent(activity, EditDetailsActivity::class.java)
            intent.putExtra("from", "email")
            intent.putExtra("driverId", driver?.id ?: 0)
            startActivity(intent)
        }

        etPassword.setOnClickListener {
            val intent = Intent(activity, EditDetailsActivity::class.java)
            intent.putExtra("from", "password")
            intent.putExtra("driverId", driver?.id ?: 0)
            startActivity(intent)
        }

        etMobile.setOnClickListener {
            val intent = Intent(activity, EditDetailsActivity::class.java)
            intent.putExtra("from", "mobile")
            intent.putExtra("driverId", driver?.id ?: 0)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The type check before the cast skips the title update when another activity hosts this
        // fragment.
        if (activity is MainActivity) {
            (activity as MainActivity).findViewById<TextView>(R.id.icon_text).text = resources.getString(R.string.edit_profile)
        }

    }

    /**
     * Both are assigned in onViewCreated; reading them earlier throws because they are lateinit.
     */
    private lateinit var imageLoader: ImageLoader
    private lateinit var options: DisplayImageOptions
}
