/*
 * Static helpers the screens call for connectivity checks, popups, session checks, permissions,
 * camera capture, image decoding and thread hops. Most methods take the caller's Context or
 * Activity and keep no state of their own. The one shared value is imageFilePath: openCameraIntent
 * sets it before starting the camera, so the caller's result handler for request code 100 can find
 * the photo. checkDriverBlockApi checks connectivity with isNetworkAvailable and ends in logout
 * when the server reports a block. checkStoragePermissions builds on checkPermission, which may
 * itself start a permission request with code 123.
 */
package com.caldedex.driver.extra;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldedex.driver.HaHaCarsApplication;
import com.caldedex.driver.R;
import com.caldedex.driver.activity.LoginOrSignUp;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers shared by the app's screens.
 */
public class Utils {

    /** The file the camera writes to, set by openCameraIntent and read back on request code 100. */
    public static String imageFilePath;

    /**
     * True only when a connectivity service exists and its active network reports connected; a
     * missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A message popup with the error or success mark and OK. */
    public static void showAlert(Context context, String message, boolean isError) {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.item_alert_message_popup, null);
        dialog.setContentView(view);
        // The transparent window background lets only the inflated layout's own shape show, and
        // the next line widens the window to the screen width.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.tv_error_message)).setText(message);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(isError ? R.drawable.error : R.drawable.success);
        // The OK button only closes the dialog; nothing is reported back to the caller.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Tells a driver that an update is out; a forced update leaves no way but the store. */
    public static void showForceUpdateAlert(final Activity activity, String message, boolean forceUpdate) {
        // A forced update makes the dialog non-cancelable and also leaves out the cancel button,
        // so back and outside taps do nothing. An optional update offers both.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(!forceUpdate)
                .setPositiveButton(R.string.update, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(Keys.PLAY_STORE_URL))));
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /** Asks the server whether the logged-in driver is blocked, and logs a blocked driver out. */
    public static void checkDriverBlockApi(final Activity activity) {
        // When offline, no request is made and the driver stays logged in.
        if (!isNetworkAvailable(activity)) {
            return;
        }
        String token = HaHaCarsApplication.getString(activity, Keys.token);
        RetrofitExtra.getRetroAuthInstance("").create(RetrofitService.class).checkDriverBlock(token)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        // An HTTP 401 counts as blocked even without a body; otherwise the flag is
                        // read from the data object of the body.
                        boolean blocked = response.code() == 401 || (body != null && body.has(Keys.data)
                                && body.getAsJsonObject(Keys.data).get("isBlocked").getAsBoolean());
                        // The isLoggedIn check keeps a repeat reply, arriving after logout has
                        // already cleared the flag, from opening the login screen again.
                        if (blocked && HaHaCarsApplication.getBoolean(activity, Keys.isLoggedIn)) {
                            logout(activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A network failure is only logged and the session is kept.
                        t.printStackTrace();
                    }
                });
    }

    /** Forgets the session and opens the launcher screen on a new task. */
    public static void logout(Activity activity) {
        // Clears the logged-in flag, the token and the stored driver before leaving, so the
        // launcher screen starts signed out.
        HaHaCarsApplication.setBoolean(activity, Keys.isLoggedIn, false);
        HaHaCarsApplication.setString(activity, Keys.token, "");
        HaHaCarsApplication.setString(activity, Keys.driver, "");
        Intent intent = new Intent(activity, LoginOrSignUp.class);
        // NEW_TASK together with CLEAR_TASK drops every activity of the old task, so back cannot
        // return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to close the keyboard with, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Camera and storage are granted. */
    public static boolean checkStoragePermissions(Activity activity) {
        // The storage check runs first and may start its own request. When it fails, the camera
        // permission is not looked at, and this method never requests the camera permission.
        return checkPermission(activity)
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Reading storage is granted; asks for it when not. */
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A plain Context cannot show the permission prompt, so it just gets false. An Activity
        // also starts the request, and its answer arrives in that activity's permission callback
        // with code 123.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        }
        return false;
    }

    /** Starts the camera with a file of its own to write to; the result comes as request code 100. */
    public static void openCameraIntent(Context context, Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The temp file goes in the app's external Pictures directory, with a unique name that
            // starts with IMG_ and ends with .jpg.
            File file = File.createTempFile("IMG_", ".jpg", context.getExternalFilesDir("Pictures"));
            // Stored before the camera starts, because the camera's reply carries no path; a later
            // call overwrites it.
            imageFilePath = file.getAbsolutePath();
            // The authority must match a FileProvider declared as the package name plus
            // ".provider", or getUriForFile rejects the file.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write into the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 100);
        } catch (IOException e) {
            // If the file cannot be created, the camera is not started and imageFilePath keeps its
            // previous value.
            e.printStackTrace();
        }
    }

    /** The key is there and not null. */
    public static boolean contains(JSONObject jsonObject, String key) {
        // A key that holds JSONObject.NULL counts as absent, and so does any key on a null object.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /** Saves the bitmap into the gallery and gives its content address. */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The title comes from the current time in milliseconds. insertImage returns null when
        // saving fails, and that comes back as a null Uri.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
        return path == null ? null : Uri.parse(path);
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        String path = GetPath.getPath(context, uri);
        // Callers get an empty string instead of null when no path can be resolved.
        return path == null ? "" : path;
    }

    /** Decodes the file sampled down toward the asked size. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the power-of-two sample size while the next halving still leaves both sides at
        // least the asked size. Example: a 4000x3000 file asked for 1000x750 goes from 1 to 2
        // (2000x1500) to 4 (1000x750), then stops because 8 would give 500x375, so it decodes at
        // 1000x750.
        while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new filtered bitmap and leaves the source as it is. A 90-degree turn swaps
        // width and height, because the matrix rotates the whole image.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void runOnUIThread(Runnable runnable) {
        // Always posts to the main looper's queue, so even a call made on the main thread runs
        // later, not inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * True unless some process at foreground importance lists this package; a null process list
     * also gives true.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String name : process.pkgList) {
                        if (name.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
