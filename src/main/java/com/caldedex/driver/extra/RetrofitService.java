/*
 * Declares the app's HTTP calls for Retrofit. Each path is a Keys constant resolved against the
 * base URL that RetrofitExtra sets, and each method returns a Call that does nothing until it is
 * enqueued or executed. Bodies are written and answers read by the Gson converter, and JsonObject
 * answers arrive as raw JSON trees. Most calls send the session token in the Authorization header,
 * and the multipart uploads pass MultipartBody.Part values that each carry their own form name.
 */
package com.caldedex.driver.extra;

import com.caldedex.driver.model.MyEarningRESP;
import com.caldedex.driver.model.OutStationModel;
import com.caldedex.driver.model.apimodels.AppDetailsRESP;
import com.caldedex.driver.model.apimodels.CMSDetailRESP;
import com.caldedex.driver.model.apimodels.CaldeDexDriverRESP;
import com.caldedex.driver.model.apimodels.DriverRatingRESP;
import com.caldedex.driver.model.apimodels.DriverTypePOST;
import com.caldedex.driver.model.apimodels.DrivingRequestRESP;
import com.caldedex.driver.model.apimodels.GenerateOtpPOST;
import com.caldedex.driver.model.apimodels.GenerateOtpRESP;
import com.caldedex.driver.model.apimodels.GetDocumentRESP;
import com.caldedex.driver.model.apimodels.LoginPOST;
import com.caldedex.driver.model.apimodels.LoginRESP;
import com.caldedex.driver.model.apimodels.MyDriverRESP;
import com.caldedex.driver.model.apimodels.OnlineOfflineRESP;
import com.caldedex.driver.model.apimodels.PriderOccupationRESP;
import com.caldedex.driver.model.apimodels.RegisterPOST;
import com.caldedex.driver.model.apimodels.RegisterRESP;
import com.caldedex.driver.model.apimodels.SelectOptionRESP;
import com.caldedex.driver.model.apimodels.TripAvailableRESP;
import com.caldedex.driver.model.apimodels.TripHistoryRESP;
import com.caldedex.driver.model.apimodels.VehicleRESP;
import com.caldedex.driver.model.apimodels.VerifyOtpRESP;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app's server calls, each on its Keys path; the token goes in the Authorization header.
 */
public interface RetrofitService {

    // session and sign-up
    @POST(Keys.ServiceGetAppDetails)
    Call<AppDetailsRESP> getUpdateAppDetails(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * Sent without the Authorization header. The body is a LoginPOST, and the answer is the same
     * RegisterRESP model that register and getDriverById return.
     */
    @POST(Keys.ServiceDriverLogin)
    Call<RegisterRESP> login(@Body LoginPOST body);

    /**
     * Also sent without a token header, like login.
     */
    @POST(Keys.ServiceDriverRegister)
    Call<RegisterRESP> register(@Body RegisterPOST body);

    /**
     * Sent without a token header; GenerateOtpPOST serves as the body here and in verifyOtp.
     */
    @POST(Keys.ServiceGenerateOTP)
    Call<GenerateOtpRESP> generateOtp(@Body GenerateOtpPOST body);

    /**
     * Takes the same GenerateOtpPOST body type as generateOtp but answers with VerifyOtpRESP.
     */
    @POST(Keys.ServiceVerifyOtp)
    Call<VerifyOtpRESP> verifyOtp(@Body GenerateOtpPOST body);

    /**
     * Sent without a token header; both the JsonObject body and the answer are free-form JSON.
     */
    @POST(Keys.ServiceForgotPassword)
    Call<JsonObject> forgotPassword(@Body JsonObject body);

    /**
     * Sent without a token header, with a DriverTypePOST body.
     */
    @POST(Keys.ServiceDriverType)
    Call<SelectOptionRESP> changeDriverType(@Body DriverTypePOST body);

    /**
     * Sends the token and a free-form JSON body; the answer is read as a raw JsonObject.
     */
    @POST(Keys.ServiceSocketReconnect)
    Call<JsonObject> socketReconnect(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * A GET with only the token; the answer is a TripAvailableRESP.
     */
    @GET(Keys.ServiceGetOngoingTrip)
    Call<TripAvailableRESP> getOnGoingTrip(@Header(Keys.Authorization) String token);

    /**
     * Answers with the same RegisterRESP model as login.
     */
    @GET(Keys.ServiceGetDriverById)
    Call<RegisterRESP> getDriverById(@Header(Keys.Authorization) String token);

    /**
     * The type string goes as ?type=...; a null type leaves the parameter out.
     */
    @GET(Keys.ServiceCMSDetails)
    Call<CMSDetailRESP> getCMSDetails(@Header(Keys.Authorization) String token, @Query("type") String type);

    /**
     * MainActivity sends a body of the form {Keys.isOnline: 1 or 0} here and reads status, msg and
     * data.driverData from the answer.
     */
    @POST(Keys.ServiceDriverStatus)
    Call<OnlineOfflineRESP> changeDriverStatus(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * A POST with the token only and no body parameter; MainActivity logs out locally on any
     * answer.
     */
    @POST(Keys.ServiceLogOut)
    Call<JsonObject> logOut(@Header(Keys.Authorization) String token);

    /**
     * A GET with the token only; the answer is raw JSON.
     */
    @GET(Keys.ServiceCheckBlockDriver)
    Call<JsonObject> checkDriverBlock(@Header(Keys.Authorization) String token);

    @POST(Keys.ServiceUpdateFirebaseToken)
    Call<JsonObject> updateFirebaseToken(@Header(Keys.Authorization) String token, @Body JsonObject body);

    // documents
    @GET(Keys.ServiceDocuments)
    Call<GetDocumentRESP> getDocuments(@Header(Keys.Authorization) String token);

    /**
     * Uses the same Keys path as getDocuments: GET reads the documents, and this multipart POST
     * adds one, with the file and its type as two parts.
     */
    @Multipart
    @POST(Keys.ServiceDocuments)
    Call<JsonObject> uploadDocuments(@Header(Keys.Authorization) String token, @Part MultipartBody.Part uploadDoc, @Part MultipartBody.Part type);

    @POST(Keys.ServiceAddReferalCode)
    Call<JsonObject> addReferalCode(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @GET(Keys.ServiceGetPriderOccupation)
    Call<PriderOccupationRESP> getPriderOccupation(@Header(Keys.Authorization) String token);

    @POST(Keys.ServiceAddPriderOccupation)
    Call<JsonObject> addPriderOccupation(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * Five parts in order: photo, number, vehicle type, issue date and expiry date. Retrofit
     * leaves out any part passed as null.
     */
    @Multipart
    @POST(Keys.ServiceUploadLicense)
    Call<JsonObject> uploadLicense(@Header(Keys.Authorization) String token, @Part MultipartBody.Part licensePhoto,
                                   @Part MultipartBody.Part licenseNumber, @Part MultipartBody.Part vehicleType,
                                   @Part MultipartBody.Part issuedOn, @Part MultipartBody.Part expiryDate);

    /** The same path as uploadLicense; the photo may be left out. */
    @Multipart
    @PUT(Keys.ServiceUploadLicense)
    Call<JsonObject> updateLicenseDetails(@Header(Keys.Authorization) String token, @Part MultipartBody.Part licensePhoto,
                                          @Part MultipartBody.Part licenseNumber, @Part MultipartBody.Part vehicleType,
                                          @Part MultipartBody.Part issuedOn, @Part MultipartBody.Part expiryDate);

    // vehicles
    @GET(Keys.ServiceGetVehiclePreferences)
    Call<JsonObject> getVehiclePreferences(@Header(Keys.Authorization) String token);

    /**
     * The query name comes from Keys.vehicleTypeId; the int is always sent, since it cannot be
     * null.
     */
    @GET(Keys.ServiceGetVehicleMake)
    Call<JsonObject> getVehicleMake(@Header(Keys.Authorization) String token, @Query(Keys.vehicleTypeId) int vehicleTypeId);

    /**
     * makeId goes as ?makeId=, so models are asked for one make at a time.
     */
    @GET(Keys.ServiceVehicleModel)
    Call<JsonObject> getVehicleModel(@Header(Keys.Authorization) String token, @Query("makeId") int makeId);

    /**
     * Eleven parts in the listed order, from vehicle type to registration; any part passed as null
     * is left out of the request.
     */
    @Multipart
    @POST(Keys.ServiceAddVehicleInfo)
    Call<JsonObject> addVehicleInfo(@Header(Keys.Authorization) String token, @Part MultipartBody.Part vehicleTypeId,
                                    @Part MultipartBody.Part makeId, @Part MultipartBody.Part vehicleModelId,
                                    @Part MultipartBody.Part year, @Part MultipartBody.Part vehicleNumber,
                                    @Part MultipartBody.Part seater, @Part MultipartBody.Part tripCategoryId,
                                    @Part MultipartBody.Part color, @Part MultipartBody.Part vehicleInsurance,
                                    @Part MultipartBody.Part vehiclePermit, @Part MultipartBody.Part vehicleRegistration);

    /**
     * Sends only the vehicle id and one document part, so one document changes per call.
     */
    @Multipart
    @POST(Keys.ServiceUpdateVehicle)
    Call<JsonObject> updateVehicleInfo(@Header(Keys.Authorization) String token, @Part MultipartBody.Part vehicleId, @Part MultipartBody.Part document);

    /**
     * ?vehicleId=<id> selects the vehicle; the answer is raw JSON.
     */
    @GET(Keys.ServiceGetVehicleById)
    Call<JsonObject> getDriverVehicleById(@Header(Keys.Authorization) String token, @Query("vehicleId") int vehicleId);

    /**
     * Answers with the VehicleRESP model rather than raw JSON.
     */
    @GET(Keys.ServiceGetVehicleList)
    Call<VehicleRESP> getDriverVehicleList(@Header(Keys.Authorization) String token);

    /**
     * Assigning and removing a driver both post a free-form JSON body with the token.
     */
    @POST(Keys.ServiceAssignDriver)
    Call<JsonObject> assignDriver(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @POST(Keys.ServiceRemoveDriver)
    Call<JsonObject> removeDriver(@Header(Keys.Authorization) String token, @Body JsonObject body);

    // drivers of an owner
    @POST(Keys.ServiceAddDriver)
    Call<JsonObject> addDriver(@Header(Keys.Authorization) String token, @Body RegisterPOST body);

    @GET(Keys.ServiceGetMyDriversList)
    Call<MyDriverRESP> getMyDriversList(@Header(Keys.Authorization) String token);

    @GET(Keys.ServiceGetCaldeDexDriversList)
    Call<CaldeDexDriverRESP> getCaldeDexDriversList(@Header(Keys.Authorization) String token);

    @POST(Keys.ServiceSendDriverRequest)
    Call<JsonObject> sendDriverRequest(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * Answers with DrivingRequestRESP, whose RequestList items DriverRequestAdapter binds.
     */
    @GET(Keys.ServiceGetDriverRequestList)
    Call<DrivingRequestRESP> getDriverRequestList(@Header(Keys.Authorization) String token);

    /**
     * Accepting and rejecting both post a JSON body with the token; the answer is raw JSON.
     */
    @POST(Keys.ServiceAcceptDriverRequest)
    Call<JsonObject> acceptDriverRequest(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @POST(Keys.ServiceRejectDriverRequest)
    Call<JsonObject> rejectDriverRequest(@Header(Keys.Authorization) String token, @Body JsonObject body);

    // account
    @POST(Keys.ServiceChangePassword)
    Call<JsonObject> changePassword(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @POST(Keys.ServiceMobileOtp)
    Call<JsonObject> generateMobileOtp(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @POST(Keys.ServiceEmailOtp)
    Call<JsonObject> generateEmailOtp(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * Answers with LoginRESP, unlike the OTP calls before it, which return raw JSON.
     */
    @POST(Keys.ServiceChangeMobileNo)
    Call<LoginRESP> changeMobileNo(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @POST(Keys.ServiceChangeEmail)
    Call<LoginRESP> changeEmail(@Header(Keys.Authorization) String token, @Body JsonObject body);

    // trips, earnings, payouts, ratings
    @GET(Keys.ServiceTripsHistory)
    Call<TripHistoryRESP> getTodayTripHistory(@Header(Keys.Authorization) String token);

    /** The same list over the week. */
    @GET(Keys.ServiceTripsHistory)
    Call<TripHistoryRESP> getWeeklyTripHistory(@Header(Keys.Authorization) String token, @Query("week") int week);

    /**
     * Earnings are fetched by a POST with a JSON body rather than by query parameters; the answer
     * is MyEarningRESP.
     */
    @POST(Keys.ServiceMyEarnings)
    Call<MyEarningRESP> getMyEarnings(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @GET(Keys.ServiceGetDriverPayoutList)
    Call<JsonObject> getDriverPayoutList(@Header(Keys.Authorization) String token);

    /**
     * offset and date go as query parameters named by Keys constants; a null date is left out,
     * while offset is always sent.
     */
    @GET(Keys.ServiceGetDriverPayoutDetail)
    Call<JsonObject> getDriverPayoutDetails(@Header(Keys.Authorization) String token, @Query(Keys.offset) int offset, @Query(Keys.date) String date);

    @POST(Keys.ServiceAddRating)
    Call<JsonObject> addDriverRating(@Header(Keys.Authorization) String token, @Body JsonObject body);

    /**
     * Reads the rating as DriverRatingRESP; rating changes also reach MainActivity as
     * DRIVER_RATING events.
     */
    @GET(Keys.ServiceGetRating)
    Call<DriverRatingRESP> getDriverRating(@Header(Keys.Authorization) String token);

    // outstation trips
    @GET(Keys.ServiceGetOutStationList)
    Call<OutStationModel> getOutstationList(@Header(Keys.Authorization) String token);

    /**
     * Accepting and rejecting an outstation trip both post JSON bodies; the list comes from
     * getOutstationList as an OutStationModel.
     */
    @POST(Keys.ServiceAcceptOutStationRequest)
    Call<JsonObject> acceptOutStationRequest(@Header(Keys.Authorization) String token, @Body JsonObject body);

    @POST(Keys.ServiceRejectOutStationApi)
    Call<JsonObject> rejectOutStationTrips(@Header(Keys.Authorization) String token, @Body JsonObject body);
}
