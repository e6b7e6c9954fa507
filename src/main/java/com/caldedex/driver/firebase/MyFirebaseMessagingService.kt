/*
 * Turns Firebase Cloud Messaging events into driver-app behaviour. Each incoming message becomes a
 * system notification, and each new token is sent to the backend when the stored "isLoggedIn" flag
 * is set. sendNotification takes the title, body and type from the data payload if it has entries,
 * otherwise from the notification payload. The same login flag picks MainActivity or LoginOrSignUp
 * as the tap target, and some types add a redirect extra. A BLOCK_DRIVER message also posts an
 * in-app event on the UI thread, and errors at each stage are printed rather than thrown.
 */
package com.caldedex.driver.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.LoginOrSignUp
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.NotificationCenter
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils

import java.util.Random

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val tag = "MyFirebaseMessaging"
    /**
     * Used both as the builder's channel and as the ID of the channel created on Android O and
     * later, so the two must stay equal.
     */
    private val notificationChannelId = "site_channel"

    /**
     * Called when FCM issues a new registration token; a null token would reach the server as the
     * text "null" because of toString(), and nothing is sent while the login flag is false.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        if (HaHaCarsApplication.getBoolean(this, "isLoggedIn"))
            updateFirebaseToken(token.toString(), this)
        Log.e(tag, "Token : " + token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        sendNotification(remoteMessage)
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        try {
            var title = ""
            var message = ""
            var notificationType = ""
            // The data payload wins over the notification payload; a key missing from data yields
            // the text "null" since toString() is called on a null map value. notificationType
            // stays empty for notification-only messages, so they get no redirect and no block
            // event.
            if (remoteMessage.data != null && remoteMessage.data.isNotEmpty()) {
                title = remoteMessage.data["title"].toString()
                message = remoteMessage.data["body"].toString()
                notificationType = remoteMessage.data["notificationType"].toString()
            } else if (remoteMessage.notification != null) {
                title = if (remoteMessage.notification!!.title != null)
                    remoteMessage.notification!!.title.toString()
                else
                    ""

                message = if (remoteMessage.notification!!.body != null)
                    remoteMessage.notification!!.body.toString()
                else
                    ""
            }
            Log.e(tag, "Notification Type : $notificationType")
            try {
                if (!TextUtils.isEmpty(notificationType) &&
                    notificationType.equals("BLOCK_DRIVER", ignoreCase = true)
                ) {
                    // Fires only when the text lacks the lowercase word "unblock" and
                    // Utils.isAppIsInBackground returns false; the login flag is checked again
                    // inside the posted block, at the moment it runs on the UI thread.
                    if (!message.contains("unblock") && !Utils.isAppIsInBackground(this))
                        Utils.runOnUIThread {
                            if (HaHaCarsApplication.getBoolean(this, "isLoggedIn"))
                                NotificationCenter.getInstance()
                                    .postNotificationName(NotificationCenter.BLOCK_DRIVER, "")
                        }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Pending intent for on click
            val intent =
                if (HaHaCarsApplication.getBoolean(this, "isLoggedIn"))
                    Intent(this, MainActivity::class.java)
                else
                    Intent(this, LoginOrSignUp::class.java)

            // Maps the type to a Keys.redirect extra for the opened activity: DRIVER_DOC_STATUS to
            // Keys.documents, VEHICLE_DOC_STATUS to "vehicleList", OUT_STATION to "outstation";
            // any other type adds no extra.
            if (!TextUtils.isEmpty(notificationType) && notificationType.equals("DRIVER_DOC_STATUS", ignoreCase = true))
                intent.putExtra(Keys.redirect, Keys.documents)
            else if (!TextUtils.isEmpty(notificationType) && notificationType.equals("VEHICLE_DOC_STATUS", ignoreCase = true))
                intent.putExtra(Keys.redirect, "vehicleList")
            else if (!TextUtils.isEmpty(notificationType) && notificationType.equals("OUT_STATION", ignoreCase = true))
                intent.putExtra(Keys.redirect, "outstation")

            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // drops the existing back stack so the target opens fresh.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The request code is the millisecond clock cut to an Int, which keeps the
            // PendingIntents of separate notifications distinct so one's extras do not replace
            // another's; ONE_SHOT lets each be sent only once.
            val pendingIntent =
                PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)

            // For playing notification tone
            try {
                // Plays the default notification sound directly, apart from the sound set on the
                // builder; a failure here is logged and the notification is still shown.
                val notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationTone)
                ringtone.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            //create notification channel for android oreo
            try {
                // Channels exist only from API 26, where the channel's importance, lights and
                // vibration take effect in place of per-notification settings; re-creating an
                // existing channel ID on later messages does not reset its importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel(notificationChannelId, "Site Channel", NotificationManager
                        .IMPORTANCE_HIGH)
                    notificationChannel.enableLights(true)
                    notificationChannel.lightColor = Color.RED
                    notificationChannel.enableVibration(true)
                    notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

                    notificationBuilder.setChannelId(notificationChannelId)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A random 9-digit text serves as the notification tag and the truncated clock as the
            // ID, so each message gets its own entry instead of replacing the previous one.
            notificationManager.notify(generateMessageId(), System.currentTimeMillis().toInt(), notificationBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun generateMessageId(): String {
        // nextInt gives 0 to 999999998, so the sum lies between 1099999999 and 2099999997, inside
        // Int range and always 10 digits; the first 9 digits are kept, e.g. 0 gives 1099999999 and
        // then "109999999".
        val random = Random().nextInt(999999999) + 100000000 + 999999999
        val positive = Math.abs(random.toLong())
        return positive.toString().substring(0, 9)
    }

    /**
     * Sends the FCM token with device type "ADR" to the backend together with the saved "token"
     * preference; the call is asynchronous and its outcome only prints a stack trace or shows an
     * alert.
     */
    private fun updateFirebaseToken(deviceToken: String, context: Context) {
        try {
            if (Utils.isNetworkAvailable(context)) {
                val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(context, "token")
                // Create Json object and add params into it
                val param = JsonObject()
                param.addProperty(Keys.deviceId, deviceToken)
                param.addProperty(Keys.deviceType, "ADR")
                service.updateFirebaseToken(token, param)
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            t.printStackTrace()
                        }

                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                            // Only HTTP 200 counts as success; any other code has its error body
                            // read as JSON and its "msg" field shown in an alert.
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    // Parse the response to read the status
                                    val jsonObject = JSONObject(response.body().toString())
                                    if (jsonObject.has("status")) {
                                        jsonObject.optBoolean("status")
                                    }
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    // parsing the response body to handle errors
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(context, jsonObject.getString("msg"), true)
                                }
                            }
                        }
                    })
            } else
                Toast.makeText(context, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
