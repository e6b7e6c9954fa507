/*
 * Runs the driver's map screen. It tracks the device location, draws the driver's marker and sends
 * each fix to the server over the host activity's socket. onCreateView builds the trip cards and
 * asks for the map; onMapReady then starts location and fetches the on-going trips, which
 * onResume, payment results and trip events fetch again. tripsList is the single list shared with
 * the card adapter, and myMarker and myLocation are kept across redraws because clearing the map
 * removes the marker. Socket events arrive through didReceivedNotification and lead to the pickup,
 * OTP, end, cancel and payment steps.
 */
package com.caldedex.driver.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.CollectPayment
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.OngoingTripsAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.extra.WebSocketController
import com.caldedex.driver.model.SendDriverRequestRESP
import com.caldedex.driver.model.apimodels.TripAvailableRESP
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The map screen: the driver's own position, trip requests and the on-going trips.
 */
class Home : Fragment(), OnMapReadyCallback, LocationListener, OngoingTripsAdapter.OnGoingTripInterface,
        NotificationCenter.NotificationCenterDelegate {

    /**
     * Null until onMapReady; code that draws on the map checks for this first.
     */
    var mMap: GoogleMap? = null
    /**
     * Taken from the host MainActivity in onCreateView. Every event this screen sends goes through
     * it, and when it is null nothing is sent.
     */
    var webSocketController: WebSocketController? = null
    var mGoogleApiClient: GoogleApiClient? = null
    var rvTrips: RecyclerView? = null
    var mapView: View? = null
    /**
     * Kept so the OTP reply in didReceivedNotification can re-enable the start button of the
     * newest OTP dialog.
     */
    var btnOtpStart: Button? = null

    /**
     * The same list object is handed to the card adapter. It is changed in place and never
     * reassigned, or the cards would stop following it.
     */
    private val tripsList = ArrayList<TripAvailableRESP.Trip>()
    /**
     * The driver's own marker. It is set to null whenever the map is cleared, so the next location
     * fix adds a new one.
     */
    private var myMarker: Marker? = null
    /**
     * The last fix, used to recentre the map when there are no trips and to send the end point of
     * a trip.
     */
    private var myLocation: Location? = null
    /**
     * Held so a successful OTP reply can close the dialog.
     */
    private var otpDialog: Dialog? = null
    lateinit var dialogLoader: DialogLoader

    /** Google's directions web service, for the route line. */
    interface DirectionsService {
        /**
         * The path is relative to the base URL set in showPolylineOnMap.
         */
        @GET(Keys.ServiceGetPath)
        fun getPath(@Query("origin") origin: String, @Query("destination") destination: String): Call<JsonObject>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Requires the fragment to be attached, and the cast on the next line requires the host to
        // be MainActivity.
        dialogLoader = DialogLoader(activity!!)
        webSocketController = (activity as MainActivity).webSocketController
        OnCreateViewRvTripsRef(this).set(view.findViewById<RecyclerView>(R.id.rv_trips))
        (OnCreateViewRvTripsRef2(this).get() as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // The adapter gets this fragment as its callback for the start, cancel and move
            // actions handled below.
            adapter = OngoingTripsAdapter(activity!!, tripsList, this@Home)
        }
        // the trips that Login found, shown until the server's list comes
        val status = HaHaCarsApplication.getString(activity!!, Keys.onGoingTripStatus)
        // The status strings compared here are the ones getOnGoingTrip stores; any other status
        // leaves the cached trips unused.
        if (status == Keys.driver_accepted || status == Keys.trip_start) {
            // A missing cache, or a response without trips, gives null along the chain and nothing
            // is shown.
            Gson().fromJson(HaHaCarsApplication.getString(activity!!, Keys.onGoingTrip), TripAvailableRESP::class.java)?.data?.trips?.let {
                setTripAvailableView(ArrayList(it))
            }
        }
        view.findViewById<View>(R.id.iv_language).setOnClickListener { showLanguageAlertDialog() }
        // Reuses a map fragment that is already attached, as after recreation, so a second one is
        // not added.
        var mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit()
        }
        // Map setup continues in onMapReady.
        mapFragment!!.getMapAsync(this)
        return view
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        OnMapReadyMapViewRef(this).set(childFragmentManager.findFragmentById(R.id.map)!!.view)
        googleMap.uiSettings.isZoomControlsEnabled = true
        // Location starts before the trip fetch, so myLocation may already be set when an empty
        // trip list comes back and recentres the map.
        getLocation()
        getOnGoingTrip()
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).findViewById<TextView>(R.id.icon_text).text = getString(R.string.app_name)
        // A null result skips the fetch; onMapReady starts its own fetch once the map exists.
        if (OnResumeMMapRef(this).get() != null) {
            getOnGoingTrip()
        }
    }

    override fun onDestroy() {
        // Removes this fragment as the location listener and disconnects the client before the
        // fragment is destroyed.
        stopLocationUpdates()
        super.onDestroy()
    }

    /** Asks for the location permission, then for the location settings, then for updates. */
    fun getLocation() {
        // Without fine location nothing is started. The request uses REQUEST_CHECK_SETTINGS_GPS,
        // the same code onRequestPermissionsResult checks before calling this method again.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), Keys.REQUEST_CHECK_SETTINGS_GPS)
            return
        }
        if (GetLocationGoogleApiClientRef(this).get() == null) {
            // Built only once; later calls reuse and reconnect the same client.
            mGoogleApiClient = GoogleApiClient.Builder(activity!!)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(GoogleApiConnectionCallbacks())
                    .addOnConnectionFailedListener(GoogleApiConnectionFailedListener())
                    .build()
        }
        val client = mGoogleApiClient!!
        // connect() is asynchronous, so the client may still be connecting when the settings
        // result arrives.
        if (!client.isConnected) client.connect()
        // High accuracy, with an update interval of 5000 ms.
        val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(5000)
        val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build()
        LocationServices.SettingsApi.checkLocationSettings(client, settingsRequest).setResultCallback { result ->
            val status = result.status
            when (status.statusCode) {
                // Updates start only if the client has finished connecting by then. The last known
                // fix is drawn at once, before the first update.
                LocationSettingsStatusCodes.SUCCESS -> if (client.isConnected) {
                    LocationServices.FusedLocationApi.getLastLocation(client)?.let { onLocationChanged(it) }
                    LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this)
                }
                // Lets the system ask the driver to turn location on; the answer comes as an
                // activity result with REQUEST_CHECK_SETTINGS_GPS. Other status codes do nothing.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                    status.startResolutionForResult(activity, Keys.REQUEST_CHECK_SETTINGS_GPS)
            }
        }
    }

    /** Stops the location updates, as when the driver goes offline. */
    fun stopLocationUpdates() {
        // There is nothing to stop if no client was built, and a client that is already
        // disconnected is left alone.
        val client = mGoogleApiClient ?: return
        if (client.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this)
            client.disconnect()
        }
    }

    override fun onLocationChanged(location: Location) {
        myLocation = location
        val latLng = LatLng(location.latitude, location.longitude)
        val map = OnLocationChangedMMapRef(this).get() as GoogleMap?
        if (map != null) {
            // The first fix, or the first after a clear, adds a flat marker. The camera jumps to
            // it at zoom 16 only when there are no trips, so a trip's framing is not lost.
            if (myMarker == null) {
                myMarker = map.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map)).flat(true))
                if (tripsList.isEmpty()) (OnLocationChangedMMapRef2(this).get() as GoogleMap).moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            } else {
                // Later fixes move the marker and turn it by the bearing in degrees.
                myMarker!!.position = latLng
                myMarker!!.rotation = location.bearing
            }
        }
        // Sent on every fix, even before the map is ready: latitude, longitude, and the bearing as
        // the angle.
        emitSocketEvent(Keys.UPDATE_DRIVER_LOCATION, JSONObject().put(Keys.lat, location.latitude)
                .put(Keys.lng, location.longitude).put(Keys.angle, location.bearing.toDouble()))
    }

    /** Sends {en, data} to the server over the socket. */
    fun emitSocketEvent(name: String, data: JSONObject) {
        (EmitSocketEventWebSocketRef(this).get() as WebSocketController?)?.emitMessage(JSONObject().put(Keys.en, name).put(Keys.data, data))
    }

    /** The driver's accepted and started trips from the server. */
    fun getOnGoingTrip() {
        if (!Utils.isNetworkAvailable(activity!!)) {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        val token = HaHaCarsApplication.getString(activity!!, Keys.token)
        RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java).getOnGoingTrip(token)
                .enqueue(object : Callback<TripAvailableRESP> {
                    override fun onResponse(call: Call<TripAvailableRESP>, response: Response<TripAvailableRESP>) {
                        // Ignores replies that arrive after the fragment has left its activity,
                        // non-200 codes and empty bodies.
                        if (activity == null || response.code() != 200 || response.body() == null) return
                        val trips = response.body()!!.data?.trips ?: ArrayList()
                        // The whole response is stored so onCreateView can show these trips before
                        // the next fetch.
                        HaHaCarsApplication.setString(activity!!, Keys.onGoingTrip, Gson().toJson(response.body()))
                        // Only the first trip's status is stored: 1 becomes driver_accepted, 4
                        // becomes trip_start, and anything else, including an empty list, becomes
                        // non.
                        HaHaCarsApplication.setString(activity!!, Keys.onGoingTripStatus, when (trips.firstOrNull()?.status) {
                            1 -> Keys.driver_accepted
                            4 -> Keys.trip_start
                            else -> Keys.non
                        })
                        setTripAvailableView(ArrayList(trips))
                        val location = myLocation
                        // With no trips, a known location and a map, the camera returns to the
                        // driver at zoom 16.
                        if (trips.isEmpty() && location != null && GetOnGoingTripMMapRef(this@Home).get() != null) {
                            (GetOnGoingTripMMapRef2(this@Home).get() as GoogleMap).moveCamera(
                                    CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 16f))
                        }
                    }

                    override fun onFailure(call: Call<TripAvailableRESP>, t: Throwable) {
                        // A failure is only logged; the cards and the map keep what they showed.
                        t.printStackTrace()
                    }
                })
    }

    /** Shows the trips in the cards and the first one on the map. */
    fun setTripAvailableView(trips: ArrayList<TripAvailableRESP.Trip>) {
        tripsList.clear()
        tripsList.addAll(trips)
        // Both calls are null-safe, so before the list view exists only tripsList changes.
        rvTrips?.adapter?.notifyDataSetChanged()
        rvTrips?.visibility = if (trips.isEmpty()) View.GONE else View.VISIBLE
        // With trips, the first card is shown and the first trip is drawn; without a map nothing
        // is drawn yet.
        if (trips.isNotEmpty() && SetTripAvailableViewMMapRef(this).get() != null) {
            rvTrips?.scrollToPosition(0)
            showMarkersOnMap(trips[0])
        } else if (trips.isEmpty()) {
            (SetTripAvailableViewMMapRef2(this).get() as GoogleMap?)?.clear()
            // Clearing the map removed the driver's marker, so the marker is forgotten here and
            // the last fix is replayed. With tripsList now empty, onLocationChanged can add a new
            // marker and centre on it.
            myMarker = null
            myLocation?.let { onLocationChanged(it) }
        }
    }

    /**
     * Returns the first address of the given type, or null when none matches or the trip has no
     * addresses. Type 1 is drawn as the pickup and type 2 as the drop.
     */
    private fun address(trip: TripAvailableRESP.Trip, type: Int) = trip.tripAddress?.firstOrNull { it.addressType == type }

    /** The pickup and drop of a trip as markers, the camera over both, and the route line. */
    fun showMarkersOnMap(trip: TripAvailableRESP.Trip) {
        val map = ShowMarkersOnMapMMapRef(this).get() as GoogleMap? ?: return
        // Clearing also removes the driver's marker, hence the reset, and any earlier route line.
        map.clear()
        myMarker = null
        // A trip missing either end leaves the map cleared with nothing drawn.
        val pickup = address(trip, 1) ?: return
        val drop = address(trip, 2) ?: return
        val from = LatLng(pickup.lat, pickup.lng)
        val to = LatLng(drop.lat, drop.lng)
        map.addMarker(MarkerOptions().position(from).title(pickup.address).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
        (ShowMarkersOnMapMMapRef2(this).get() as GoogleMap).addMarker(MarkerOptions().position(to).title(drop.address)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
        map.setOnMarkerClickListener(HomeShowMarkersOnMapMarkerClickListener())
        (ShowMarkersOnMapMMapRef3(this).get() as GoogleMap).moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(from).include(to).build(), 100))
        // The route is requested after the markers and camera are set, and its line is added when
        // the reply comes.
        showPolylineOnMap(from, to)
    }

    /** The route between two points from the directions service, drawn as a line. */
    fun showPolylineOnMap(from: LatLng, to: LatLng) {
        // Builds a new Retrofit client on each call. The callback executor hands replies to the
        // main thread through Utils.runOnUIThread, where the map can be touched.
        val service = retrofit2.Retrofit.Builder().baseUrl(Keys.ServiceGoogleApiUrl).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Utils.runOnUIThread(it) }.build().create(DirectionsService::class.java)
        // Origin and destination are sent as "lat,lng" text.
        service.getPath("${from.latitude},${from.longitude}", "${to.latitude},${to.longitude}").enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val routes = response.body()?.getAsJsonArray(Keys.routes)
                // No body, no routes or no map means no line is drawn.
                if (routes == null || routes.size() == 0 || ShowPolylineOnMapMMapRef(this@Home).get() == null) return
                // Takes the first route's overview polyline, an encoded string that decodePolyline
                // turns into points.
                val points = routes[0].asJsonObject.getAsJsonObject(Keys.overview_polyline).get(Keys.points).asString
                (ShowPolylineOnMapMMapRef2(this@Home).get() as GoogleMap).addPolyline(PolylineOptions().addAll(decodePolyline(points)).width(8f).color(0xFF1E88E5.toInt()))
                (ShowPolylineOnMapMMapRef3(this@Home).get() as GoogleMap).setOnMarkerClickListener(HomeShowPolylineOnMapMarkerClickListener())
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /** Google's encoded polyline format: zig-zag deltas of lat and lng in 5-bit groups. */
    private fun decodePolyline(encoded: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        val values = intArrayOf(0, 0)
        // Each pass reads one latitude value and then one longitude value; the loop ends when the
        // text is used up.
        while (index < encoded.length) {
            for (k in 0..1) {
                var shift = 0
                var result = 0
                do {
                    // Each character holds a 5-bit group plus 63, and a group of 0x20 or more
                    // means another group follows. Example: groups 0x25 and then 0x01 give 5 plus
                    // 1 shifted left by 5, so the result is 37.
                    val b = encoded[index++].toInt() - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // A low bit of 1 means negative. 37 is odd, so (37 shr 1).inv() adds -19, while an
                // even 4 would add 2. Each value is added to the running total for its axis.
                values[k] += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            // The totals are in units of 1e-5 degrees, so 3850000 becomes 38.5.
            points.add(LatLng(values[0] / 1e5, values[1] / 1e5))
        }
        return points
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Drops events that arrive after the fragment has left its activity.
        if (activity == null) return
        when (id) {
            NotificationCenter.TRIP_REQUEST -> openPickUpRequest(args[0] as JSONObject)
            NotificationCenter.TRIP_AVAILABLE -> {
                val data = (args[0] as JSONObject).optJSONObject(Keys.data)
                if (data != null && data.has(Keys.trips)) {
                    // The trips array is parsed with the list type token and replaces the trips on
                    // screen.
                    setTripAvailableView(Gson().fromJson(data.getJSONArray(Keys.trips).toString(), DidReceivedTripListType().type))
                }
            }
            NotificationCenter.OTP_STATUS -> {
                val data = args[0] as JSONObject
                (DidReceivedBtnOtpStartRef(this).get() as Button?)?.isEnabled = true
                if (data.optBoolean(Keys.status)) {
                    // A true status closes the OTP dialog and reloads the trips; otherwise the
                    // server's message is shown as an error.
                    otpDialog?.dismiss()
                    getOnGoingTrip()
                } else {
                    Utils.showAlert(activity!!, data.optString(Keys.msg), true)
                }
            }
            NotificationCenter.TRIP_ENDED -> {
                val data = args[0] as JSONObject
                (DidReceivedMMapRef(this).get() as GoogleMap?)?.clear()
                // Missing fields come through as 0 or empty text. When the payment screen returns
                // with request code COLLECT_PAYMENT, the trips are fetched again.
                startActivityForResult(Intent(activity, CollectPayment::class.java)
                        .putExtra(Keys.tripEnded, data.toString())
                        .putExtra(Keys.driverId, data.optInt(Keys.driverId))
                        .putExtra(Keys.tripId, data.optInt(Keys.tripId))
                        .putExtra(Keys.rider_name, data.optString(Keys.rider_name)), Keys.COLLECT_PAYMENT)
                // Also reloads now, so the ended trip leaves the cards without waiting for the
                // payment screen.
                getOnGoingTrip()
            }
            NotificationCenter.TRIP_CANCELLED -> {
                (DidReceivedMMapRef2(this).get() as GoogleMap?)?.clear()
                val msg = (args[0] as JSONObject).optString(Keys.msg)
                // A cancel without a message clears the map and reloads without a popup.
                if (!TextUtils.isEmpty(msg)) Utils.showAlert(activity!!, msg, true)
                getOnGoingTrip()
            }
        }
    }

    /** A rider's request: where and a small map of the pickup; accepting it takes the trip. */
    fun openPickUpRequest(msg: JSONObject) {
        // A message without data does nothing.
        val data = msg.optJSONObject(Keys.data) ?: return
        val addresses: List<SendDriverRequestRESP.TripAddress> = Gson().fromJson(data.getJSONArray(Keys.tripAddress).toString(), DidReceivedTripAddressListType().type)
        // With no pickup address no dialog is shown. The drop is optional and shows blank when
        // missing.
        val pickup = addresses.firstOrNull { it.addressType == 1 } ?: return
        val drop = addresses.firstOrNull { it.addressType == 2 }
        val dialog = AppCompatDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.dialog_pickup_request, null)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_pickup_address).text = pickup.address
        view.findViewById<TextView>(R.id.tv_drop_address).text = drop?.address ?: ""
        // Mutable boxes that let the map-ready callback hold the map and read the pickup
        // coordinates.
        val map = Ref.ObjectRef<Any?>()
        val latitude = Ref.DoubleRef().apply { element = pickup.lat }
        val longitude = Ref.DoubleRef().apply { element = pickup.lng }
        val miniMap = view.findViewById<MapView>(R.id.map_pickup)
        // A MapView inside a dialog gets its lifecycle calls only from here, so onCreate must run
        // before getMapAsync; null means there is no saved state.
        miniMap.onCreate(null)
        miniMap.getMapAsync(OpenPickUpRequestMapReadyCallback(map, latitude, longitude))
        view.findViewById<Button>(R.id.btn_accept).setOnClickListener {
            dialog.dismiss()
            // The accept message carries the trip id from the request and the driver id from the
            // host activity.
            val driver = (activity as MainActivity).driver
            (OpenPickUpRequestWebSocketRef(this).get() as WebSocketController?)?.emitMessage(JSONObject().put(Keys.en, Keys.TRIP_REQUEST_ACCEPTED)
                    .put(Keys.data, JSONObject().put(Keys.tripId, data.optInt(Keys.tripId)).put(Keys.driverId, driver.id)))
        }
        // Rejecting only closes the dialog; nothing is sent.
        view.findViewById<Button>(R.id.btn_reject).setOnClickListener { dialog.dismiss() }
        dialog.show()
        // A task holding the dialog is posted to this thread's queue to run 30000 ms later.
        Handler().postDelayed(OpenPickUpRequestDismissTask(dialog), 30000)
    }

    /** Asks for the rider's OTP and starts the trip with it. */
    fun enterOTPPopup(trip: TripAvailableRESP.Trip) {
        val dialog = AppCompatDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.dialog_enter_otp, null)
        dialog.setContentView(view)
        val etOtp = view.findViewById<EditText>(R.id.et_otp)
        etOtp.addTextChangedListener(EnterOTPPopupTextWatcher(etOtp))
        btnOtpStart = view.findViewById(R.id.btn_otp_start)
        btnOtpStart!!.setOnClickListener {
            // The OTP must be exactly four characters after trimming. Otherwise an error is shown
            // on the field and nothing is sent.
            if (etOtp.text.toString().trim().length != 4) {
                etOtp.error = getString(R.string.please_enter_otp)
            } else {
                // The button stays disabled until the OTP reply re-enables it, which stops repeat
                // sends while waiting.
                btnOtpStart!!.isEnabled = false
                (EnterOTPPopupWebSocketRef(this).get() as WebSocketController?)?.emitMessage(JSONObject().put(Keys.en, Keys.START_TRIP_BY_DRIVER)
                        .put(Keys.data, JSONObject().put(Keys.tripId, trip.id).put(Keys.otp, etOtp.text.toString().trim())))
            }
        }
        // Each call replaces the remembered dialog and button, so only the newest ones are closed
        // or re-enabled.
        otpDialog = dialog
        dialog.show()
    }

    /**
     * Only the yes button is wired here, and it closes the dialog before running the action.
     * Callers wire the no button on the returned dialog, which is already shown.
     */
    private fun showTwoButtonAlert(message: String, onYes: () -> Unit): AppCompatDialog {
        val dialog = AppCompatDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.item_alert_two_buttons, null)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_error_message).text = message
        view.findViewById<Button>(R.id.btn_yes).setOnClickListener { dialog.dismiss(); onYes() }
        dialog.show()
        return dialog
    }

    fun showEndTripAlert(trip: TripAvailableRESP.Trip) {
        val dialog = showTwoButtonAlert(getString(R.string.end_trip_message)) {
            // A null return-trip flag is sent as 0; the coordinates are added only when a fix is
            // known.
            val data = JSONObject().put(Keys.tripId, trip.id).put(Keys.isReturnTrip, trip.isReturnTrip ?: 0)
            myLocation?.let { data.put(Keys.lat, it.latitude).put(Keys.lng, it.longitude) }
            emitSocketEvent(Keys.END_TRIP, data)
        }
        // The layout must contain btn_no, or the non-null assertion throws.
        dialog.findViewById<Button>(R.id.btn_no)!!.setOnClickListener(HomeShowEndTripAlertClickListener(dialog))
    }

    fun showCancelTripAlert(trip: TripAvailableRESP.Trip) {
        val dialog = showTwoButtonAlert(getString(R.string.cancel_trip_message)) {
            // Only the trip id is sent.
            emitSocketEvent(Keys.CANCEL_TRIP_BY_DRIVER, JSONObject().put(Keys.tripId, trip.id))
        }
        dialog.findViewById<Button>(R.id.btn_no)!!.setOnClickListener(HomeShowCancelTripAlertClickListener(dialog))
    }

    /** The app's language: English, Hindi or Marathi; the screen is shown again in it. */
    fun showLanguageAlertDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.dialog_language, null)
        dialog.setContentView(view)
        // Each language view stores its code, updates the resources and recreates the activity, so
        // every string reloads in that language.
        mapOf(R.id.tv_english to "en", R.id.tv_hindi to "hi", R.id.tv_marathi to "mr").forEach { (viewId, language) ->
            view.findViewById<View>(viewId).setOnClickListener {
                dialog.dismiss()
                HaHaCarsApplication.setString(activity!!, Keys.language, language)
                val config = resources.configuration
                config.setLocale(Locale(language))
                // The new locale is applied to the activity's resources before recreate.
                activity!!.resources.updateConfiguration(config, resources.displayMetrics)
                activity!!.recreate()
            }
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(HomeShowLanguageAlertDialogClickListener(dialog))
        dialog.show()
    }

    override fun onStartEndTrip(tripData: TripAvailableRESP.Trip, position: Int) {
        when (tripData.status) {
            // Status 4 is the started state stored as trip_start, so its card ends the trip. Any
            // other status asks for the OTP to start the trip.
            4 -> showEndTripAlert(tripData)
            else -> enterOTPPopup(tripData)
        }
    }

    override fun onCancelTrip(tripData: TripAvailableRESP.Trip, position: Int) {
        showCancelTripAlert(tripData)
    }

    override fun onMoveNext(position: Int) {
        // The bounds checks keep the last card on next and the first card on previous, and the
        // card and the map move together.
        if (position + 1 < tripsList.size) {
            (OnMoveNextRvTripsRef(this).get() as RecyclerView).scrollToPosition(position + 1)
            showMarkersOnMap(tripsList[position + 1])
        }
    }

    override fun onMovePrevious(position: Int) {
        if (position > 0) {
            (OnMovePreviousRvTripsRef(this).get() as RecyclerView).scrollToPosition(position - 1)
            showMarkersOnMap(tripsList[position - 1])
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A resolved location-settings request retries location. A return from the payment screen
        // reloads the trips whatever its result.
        if (requestCode == Keys.REQUEST_CHECK_SETTINGS_GPS && resultCode == Activity.RESULT_OK) getLocation()
        if (requestCode == Keys.COLLECT_PAYMENT) getOnGoingTrip()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which matches the single permission requested in
        // getLocation.
        if (requestCode == Keys.REQUEST_CHECK_SETTINGS_GPS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation()
        }
    }
}
