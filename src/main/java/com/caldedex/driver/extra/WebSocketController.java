/*
 * Keeps one static socket.io connection for the driver app, turns each incoming "res" event into a
 * NotificationCenter post, and sends outgoing messages as "req" events. getInstance must run first
 * to set the socket and context, since startWebSocket uses mSocket without a null check.
 * startWebSocket then attaches the listeners and connects. On each connect the socket id is saved,
 * and for a logged-in driver reconnectSocket sends it to the server over HTTP, whose reply
 * refreshes the stored driver rating. The controller, socket and context are all static, so every
 * caller and listener shares them.
 */
package com.caldedex.driver.extra;

import android.content.Context;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldedex.driver.HaHaCarsApplication;
import com.caldedex.driver.model.apimodels.RegisterRESP;

import java.net.URISyntaxException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebSocketController {
    private static final String TAG = "WebSocketController";

    public static WebSocketController instance = null;
    /**
     * Null until getInstance or socketConnect succeeds; getInstance assigns it again on every
     * call.
     */
    public static Socket mSocket;
    /**
     * Used for the preference reads and writes in the listeners and in reconnectSocket; each
     * getInstance call overwrites it, so those use the latest caller's context.
     */
    public static Context activity;


    /**
     * Each call asks IO.socket again, which hands back the same socket for the same address, so
     * the listeners of an earlier startWebSocket stay on mSocket. A URISyntaxException is only
     * logged, and mSocket keeps its old value.
     */
    public static WebSocketController getInstance(Context activity) {
        try {
            mSocket = IO.socket("https://api.taxiapp.example:4002");
            WebSocketController.activity = activity;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (instance == null) {
            instance = new WebSocketController();
        }
        return instance;
    }

    /**
     * True whenever a socket object exists, even before connect() or after a disconnect; the
     * socket's own state is not consulted.
     */
    public boolean isConnected() {
        if(mSocket != null) {
            return true;
        }else return false;
    }

    /**
     * Builds the socket only when none exists; it attaches no listeners and does not call
     * connect(), so startWebSocket is still needed.
     */
    public void socketConnect() {
        if(mSocket == null) {
            try {
                mSocket = IO.socket("https://api.taxiapp.example:4002");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    // Drops the current connection and connects the same socket again.
    public void socketDisconnect() {
        if (mSocket != null){
            mSocket.disconnect();
            mSocket.connect();
        }
    }

    public Socket getSocket(){
        return mSocket;
    }

    /**
     * mSocket must be set first. Listeners are attached before connect() so the connect event is
     * not missed. The socket keeps them, so a later call (the main screen made again) only
     * connects it, and each event is handled once.
     */
    public void startWebSocket() {
        if (mSocket.hasListeners("res")) {
            mSocket.connect();
            return;
        }
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Saved each time this event fires, because a new connection brings a new id; a
                // logged-in driver also re-registers that id with the server.
                HaHaCarsApplication.setString(activity, "socketId", mSocket.id());
                Log.e(TAG, "call: Socket Connected : "+mSocket.id() );
                if (HaHaCarsApplication.getBoolean(activity, "isLoggedIn")) {
                    reconnectSocket(mSocket.id());
                }
            }
        }).on("res", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    Log.e(TAG, "call: Socket Get Event" );
                    // Any payload that is not a JSONObject throws ClassCastException, which the
                    // catch below only logs, and the event is dropped.
                    final JSONObject data = (JSONObject) args[0];
                    // handleMessage is not called directly but inside a Runnable handed to
                    // Utils.runOnUIThread; data is final so the Runnable can capture it.
                    Utils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handleMessage(data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e(TAG, "call: Socket Disconnected" );
            }
        });
        mSocket.connect();
    }

    /**
     * Routes by the "en" field and ignores names not listed. A missing "en", or a missing "data"
     * object in the cases that read it, throws JSONException, which is logged, and nothing is
     * posted.
     */
    private void handleMessage(JSONObject msg) {
        try {
            switch (msg.getString("en")) {
                case "TRIP_REQUEST":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.TRIP_REQUEST, msg);
                    break;

                case "TRIP_CANCELLED":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.TRIP_CANCELLED, msg);
                    break;

                // OTP_STATUS, TRIP_ENDED and DRIVER_RATING post only the inner "data" object,
                // while the trip request, cancel and available cases post the whole message.
                case "OTP_STATUS":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.OTP_STATUS, msg.getJSONObject("data"));
                    break;

                case "TRIP_ENDED":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.TRIP_ENDED, msg.getJSONObject("data"));
                    break;

                case "PING":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.PING, "");
                    break;

                case "TRIP_AVAILABLE":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.TRIP_AVAILABLE, msg);
                    break;

                case "DRIVER_RATING":
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.DRIVER_RATING, msg.getJSONObject("data"));
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Retrofit client on each call and queues a request whose body is {"socketId":
     * id}, passing the stored token as auth; the reply is handled in the callbacks below.
     */
    private static void reconnectSocket(String socketId) {
        Log.e(TAG, "reconnectSocket: Socket Id : "+socketId );
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.taxiapp.example:4002/api/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService retrofitService = retrofit.create(RetrofitService.class);

        String auth = HaHaCarsApplication.getString(activity, "token");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("socketId", socketId);
        retrofitService.socketReconnect(auth, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.e(TAG, "onResponse:  Socket"+new Gson().toJson(response.body()) );
                try{
                    if(response.body()!=null){
                        // The Gson body is turned into text and parsed again as org.json so has
                        // and isNull can test "data"; a missing or null "data" skips both updates
                        // below.
                        JSONObject responseJson = new JSONObject(response.body().toString());
                        if(responseJson.has("data") && !responseJson.isNull("data")){
                            RegisterRESP model=   new Gson().fromJson(responseJson.optString("data"),RegisterRESP.class);
                            if(activity!=null){
                                // Stored with two decimals, e.g. 4.5 becomes "4.50" and 4.567
                                // becomes "4.57"; skipped when no context is set.
                                HaHaCarsApplication.setString(activity, "driverRating", new DecimalFormat("#0.00").format(model.getDriverData().getDriverRating()));
                            }

                            // Posts the unformatted rating, built from text such as {rating:4.5},
                            // which org.json accepts with an unquoted key.
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.DRIVER_RATING, new JSONObject("{rating:"+model.getDriverData().getDriverRating()+"}"));

                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Log.e(TAG, "onFailure:  Socket" );
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends msg as a "req" event; with no socket the message is dropped silently.
     */
    public void emitMessage(JSONObject msg){
        if(mSocket != null){
            mSocket.emit("req",msg);
        }
    }

}
