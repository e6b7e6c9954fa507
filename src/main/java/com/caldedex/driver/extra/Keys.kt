/*
 * Holds the app's shared string and integer constants in one place: backend endpoint paths, map
 * API paths, server addresses, field and extra names, socket event names, request codes and an
 * email pattern. Nothing here has behaviour; other code reads the values through Keys.Companion,
 * so a renamed or edited value changes every caller at once. The relative endpoint paths are meant
 * to be joined to a base address that ends in a slash. Members marked const are inlined at compile
 * time and may appear in annotation arguments. Plain val and var members are read at run time and
 * may not.
 */
package com.caldedex.driver.extra

/**
 * Declared as an interface only to host the companion object, so no instance is ever needed.
 * Implementing Keys adds no members to the implementing class, because companion members are not
 * inherited.
 */
interface Keys {

    companion object {
        /**
         * Endpoint paths in this file have no leading slash, so resolving them against a base that
         * ends in a slash keeps the base's own path segment.
         */
        const val ServiceGetAppDetails : String = "app-version/get-detail"
        const val appName : String = "appName"
        const val appType : String = "appType"

        const val latitude : String = "latitude"
        const val longitude : String = "longitude"
        /**
         * This base ends with a slash, and the four map paths below start without one.
         * Concatenating them gives exactly one separator, for example base plus geocode/json.
         */
        const val ServiceGoogleApiUrl : String = "https://maps.googleapis.com/maps/api/"

        const val ServiceGetPlaceDetailsFromLatLng : String = "geocode/json"

        const val ServiceGetPlaceInfo : String = "place/details/json"

        const val ServiceAutocomplete : String = "place/autocomplete/json"

        //Driver
        const val ServiceUrl : String = "https://api.rideservice.example:4002/api/v1/"
        /**
         * URI_SOCKET and BaseUrl hold the same text as ServiceUrl minus its api/v1/ path and
         * trailing slash. Editing one of the three does not update the others.
         */
        const val URI_SOCKET : String = "https://api.rideservice.example:4002"
        /**
         * A plain val rather than const, so it is read at run time and cannot appear in an
         * annotation argument.
         */
        val DBVERSION : Int = 1
        const val BaseUrl : String = "https://api.rideservice.example:4002"
        /**
         * The id query parameter selects the store listing that opens, and hl=en fixes its display
         * language.
         */
        const val PLAY_STORE_URL : String = "https://play.google.com/store/apps/details?id=com.caldedex.driver&hl=en"

        /**
         * ADD_VEHICLE, REQUEST_CHECK_SETTINGS_GPS and COLLECT_PAYMENT hold three distinct
         * integers, so comparing a returned code against them tells the cases apart. A new code
         * must not reuse any of the three values.
         */
        val ADD_VEHICLE = 1234
        /**
         * Declared var, so it is one process-wide mutable value. If reassigned, any later
         * comparison must use the current value, not the one read at start-up.
         */
        var REQUEST_CHECK_SETTINGS_GPS = 8786
        val COLLECT_PAYMENT = 1111

        const val screen : String = "screen"

        /**
         * These keys are plain val, so unlike the const keys beside them they cannot serve as
         * annotation arguments.
         */
        val redirect : String = "redirect"
        val type : String = "type"
        val uploadDoc : String = "uploadDoc"
        val license : String = "license"

        const val ServiceDriverType : String = "driver/drivertype"

        const val ServiceDriverRegister : String = "driver/register"

        const val ServiceDriverLogin : String = "driver/login"

        const val ServiceForgotPassword : String = "driver/forgotpassword"

        const val ServiceUploadLicense : String = "driver/creation"

        const val ServiceAddVehicleInfo : String = "driver/vehicle/add-vehicle"

        const val ServiceUpdateVehicle : String = "driver/vehicle/edit-vehicles"

        const val ServiceDriverStatus : String = "driver/online/status"

        const val ServiceGetVehicleById : String = "driver/vehicle/get-vehicle"

        const val ServiceGetVehicleType : String = "driver/vehicle/vehicletype"

        const val ServiceGetVehicleMake : String = "driver/vehicle/vehiclemake"

        const val ServiceVehicleModel : String = "driver/vehicle/vehiclemodel"

        const val ServiceGetVehiclePreferences : String = "driver/vehicle/preference-type"

        const val date : String = "date"

        const val total_km : String = "total_km"
        const val total_fare : String = "total_fare"

        const val tripType : String = "tripType"

        const val driver : String = "driver"

        const val points : String = "points"

        val deviceType : String = "deviceType"

        val deviceId : String = "deviceId"

        val position : String = "position"

        /**
         * Differs from Authorization only in its first letter. HTTP header names match without
         * regard to case, but Kotlin map keys and string equality do not, so the two behave
         * differently outside headers.
         */
        const val authorization : String = "authorization"

        const val vehicle : String = "vehicle"

        const val ServiceDocuments : String = "driver/upload"

        const val ServiceGetDriverPayoutList : String = "driver/pass-book"
        const val ServiceSendDriverRequest : String = "driver/request-driveronly"
        const val ServiceRemoveDriver : String = "driver/remove-driveronly"
        const val ServiceRejectDriverRequest : String = "driver/reject-request"
        const val ServiceAcceptDriverRequest : String = "driver/accept-request"
        const val ServiceGetCaldeDexDriversList : String = "driver/get-driveronly-list"
        const val ServiceGetMyDriversList : String = "driver/get-accepted-list"
        const val ServiceGetDriverRequestList : String = "driver/get-requested-list"
        const val ServiceAssignDriver : String = "driver/assign-driveronly"
        const val ServiceGetDriverPayoutDetail : String = "driver/pass-book-date"
        const val ServiceSocketReconnect : String = "driver/socket-reconnection"
        const val ServiceGetOngoingTrip : String = "driver/driver-on-going-trip"
        const val ServiceUpdateFirebaseToken : String = "driver/device-token-update"
        const val ServiceAddReferalCode : String = "driver/add-referral-code"
        /**
         * Event names from here to TRIP_CANCELLED hold text identical to their constant names. A
         * sender and a receiver match only if both use the exact same string.
         */
        const val UPDATE_DRIVER_LOCATION : String = "UPDATE_DRIVER_LOCATION"
        const val PING : String = "PING"
        const val TRIP_AVAILABLE : String = "TRIP_AVAILABLE"
        const val TRIP_ENDED : String = "TRIP_ENDED"
        /**
         * PONG is the counterpart value to PING.
         */
        const val PONG : String = "PONG"
        const val TRIP_REQUEST : String = "TRIP_REQUEST"
        const val OTP_STATUS : String = "OTP_STATUS"
        const val START_TRIP_BY_DRIVER : String = "START_TRIP_BY_DRIVER"
        const val END_TRIP : String = "END_TRIP"
        const val CANCEL_TRIP_BY_DRIVER : String = "CANCEL_TRIP_BY_DRIVER"
        const val TRIP_REQUEST_ACCEPTED : String = "TRIP_REQUEST_ACCEPTED"
        const val TRIP_CANCELLED : String = "TRIP_CANCELLED"
        /**
         * Unlike the event names above, this value contains a space rather than an underscore.
         */
        const val driver_accepted : String = "driver accepted"
        const val trip_start : String = "trip_start"
        const val trip_finish : String = "trip_finish"
        const val trip_fare : String = "trip_fare"
        const val rider_cancle : String = "rider_cancle"
        const val driver_cancle : String = "driver_cancle"
        const val id : String = "id"
        const val emailPattern : String = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"

        const val Authorization : String = "Authorization"

        const val ServiceTripsHistory : String = "driver/get-trip"

        const val ServiceMyEarnings : String = "driver/get-earning"

        const val ServiceGetDriverById : String = "driver/getdriverbyid"

        /**
         * Holds the same path as ServiceGetVehicles further down, so both names reach one
         * endpoint.
         */
        const val ServiceGetVehicleList : String = "driver/vehicle/get-vehicles"

        const val otp : String = "otp"

        const val ServiceGenerateOTP : String = "otp/creation"

        const val ServiceVerifyOtp : String = "otp/verification"

        const val ServiceCheckBlockDriver : String = "driver/check-block-driver"

        const val ServiceLogOut : String = "driver/logout"

        const val isLoggedIn : String = "isLoggedIn"

        const val token : String = "token"

        const val ServiceCMSDetails : String = "driver/get-cms"

        const val mobileNumber : String = "mobileNumber"
        const val vehicleTypeId : String = "vehicleTypeId"
        const val onGoingTrip : String = "onGoingTrip"
        const val status : String = "status"
        const val data : String = "data"
        val rider : String = "rider"
        val d_id : String = "d_id"
        val t_id : String = "t_id"
        const val waitingPrice : String = "waitingPrice"
        val rider_name : String = "rider_name"
        const val req : String = "req"
        val tripId = "tripId"


        val name = "name"
        val device_token = "device_token"
        const val email = "email"
        val password = "password"
        const val vehicleType = "vehicleType"
        /**
         * The only key here whose value does not repeat its own name.
         */
        val tbl_user = "user_master"
        val country_id = "country_id"
        val state_id = "state_id"
        val city_id = "city_id"
        val gender = "gender"
        val text = "text"
        val username = "username"
        val birthday = "birthday"
        val timeline_id = "timeline_id"
        val verification_code = "verification_code"
        val verified = "verified"
        val email_verified = "email_verified"
        val remember_token = "remember_token"
        const val driverType = "driverType"
        val coaching_level = "coaching_level"
        val affilation = "affilation"
        val designation = "designation"
        val hobbies = "hobbies"
        val interests = "interests"
        val active = "active"
        val last_logged = "last_logged"
        val timezone = "timezone"
        val affilation_id = "affilation_id"
        val affilation_code = "affilation_code"
        val start = "start"
        val color = "color"
        /**
         * The key names below mix const and plain val with no pattern. Check which kind a caller
         * needs before changing one.
         */
        const val tripEnded = "tripEnded"
        val phone = "phone"
        const val title = "title"
        const val msg = "msg"
        const val oldPassword = "oldPassword"
        const val newPassword = "newPassword"
        const val confirmPassword = "confirmPassword"
        val makeId = "makeId"
        val vehicleModelId = "vehicleModelId"
        val year = "year"
        val vehicleNumber = "vehicleNumber"
        val seater = "seater"
        val tripCategoryId = "tripCategoryId"
        const val profilePicture = "profilePicture"
        const val licenseNumber = "licenseNumber"
        val vehicleInsurance = "vehicleInsurance"
        val vehiclePermit = "vehiclePermit"
        val vehicleRegistration = "vehicleRegistration"
        const val licensePhoto = "licensePhoto"
        const val issuedOn = "issuedOn"
        const val expiryDate = "expiryDate"
        val vehicles = "vehicles"
        const val onGoingTripStatus = "onGoingTripStatus"
        const val error = "error"
        val acceptedRequest = "acceptedRequest"
        val requestedTo = "requestedTo"
        const val message = "message"
        val requestedByMsg = "requestedByMsg"
        val requestId = "requestId"
        val vehicleId = "vehicleId"
        val assignId = "assignId"
        const val driverId = "driverId"
        val isOnline = "isOnline"
        /**
         * lat/lng and latitude/longitude, plus long, are separate constants with different text
         * and are not interchangeable.
         */
        val lat = "lat"
        val lng = "lng"
        val angle = "angle"
        val long = "long"
        val log = "log"
        val referralCode = "referralCode"
        const val isDocumentUpload = "isDocumentUpload"
        val add_vehicle = "add_vehicle"
        /**
         * Differs from tripCategoryId only by a lowercase c. As strings they are two distinct
         * keys.
         */
        val tripcategoryId = "tripcategoryId"
        const val isReturnTrip = "isReturnTrip"
        val startDate = "startDate"
        val endDate = "endDate"
        const val tripPreference = "tripPreference"
        const val socketId = "socketId"
        const val language = "language"
        val carPoolStatus = "carPoolStatus"
        val adminCarpoolStatus = "adminCarpoolStatus"
        val tripData = "tripData"
        const val driverRating = "driverRating"
        const val priderId = "priderId"
        const val rating = "rating"
        const val comment = "comment"
        const val isUpdate = "isUpdate"
        const val TRIP_LOG = "TRIP_LOG"
        const val DRIVER_RATING = "DRIVER_RATING"

        val tripAddress = "tripAddress"
        const val query = "query"
        const val value = "value"
        /**
         * Trip endpoints start with trip/ instead of driver/, but resolve against the same base as
         * the driver paths.
         */
        const val ServiceGetOutStationList = "trip/get-out-station-list"
        const val ServiceAcceptOutStationRequest = "trip/accept-out-station-trip"
        const val ServiceRejectOutStationApi = "trip/reject-out-station-trip"
        /**
         * A map path like the three near the top, so it belongs with ServiceGoogleApiUrl rather
         * than the backend base.
         */
        const val ServiceGetPath = "directions/json"
        /**
         * routes and overview_polyline are plain field names with no base address, unlike the
         * Service paths around them.
         */
        const val routes = "routes"
        const val overview_polyline = "overview_polyline"
        val trips = "trips"
        val walletAmount = "walletAmount"
        val cashAmount = "cashAmount"
        const val non = "non"
        const val tolls = "tolls"
        const val outstanding = "outstanding"
        val driverData = "driverData"
        val documents = "documents"
        /**
         * These profile-edit paths share the driver/editprofile/ prefix. Moving that prefix means
         * updating all five.
         */
        const val ServiceMobileOtp = "driver/editprofile/mobileotp"
        const val ServiceEmailOtp = "driver/editprofile/emailotp"
        const val ServiceChangeEmail = "driver/editprofile/email"
        const val ServiceChangeMobileNo = "driver/editprofile/mobile"
        const val ServiceChangePassword = "driver/editprofile/password"
        const val ServiceAddRating = "driver/add-rating"
        const val ServiceGetRating = "driver/get-rating"
        const val ServiceGetPriderOccupation = "driver/get-occupation"
        const val ServiceAddPriderOccupation = "driver/add-prider"
        const val ServiceGetVehicles = "driver/vehicle/get-vehicles"
        const val ServiceCarPool = "driver/change-car-pool"
        const val ServiceEndCarPool = "driver/end-pool-trip"
        const val ServiceAddDriver = "driver/add-driveronly"
        const val preferenceType = "preferenceType"


        const val driverAllowance = "driverAllowance"
        const val discount = "discount"
        const val nightAllowance = "nightAllowance"
        const val from = "from"
        const val offset = "offset"
        const val model = "model"
        const val vehiclemake = "vehiclemake"
        /**
         * A language code used as a value rather than a key, alongside the currency symbol below.
         */
        const val en : String = "en"
        /**
         * A single non-ASCII character. The source file must stay in an encoding that keeps it
         * intact, or the constant changes.
         */
        const val rs : String = "₹"
    }

}
