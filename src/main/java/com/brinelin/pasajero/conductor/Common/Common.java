/*
 * Shared statics for the driver side. ID, TOKEN_FB and esti hold one value per process, seen by
 * every caller. Two helpers write an estado child under Usuarios or Chofer in Firebase Realtime
 * Database and do not wait for the write to finish. calculateInSampleSize picks a bitmap decode
 * factor. getGoogleAPI and getFCMService build Retrofit clients from the two base URLs through one
 * private builder.
 */
package com.brinelin.pasajero.conductor.Common;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brinelin.pasajero.conductor.Remote.IFCMService;
import com.brinelin.pasajero.conductor.Remote.IGoogleAPI;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Common {

    public static String ID = "";
    public static String TOKEN_FB = "";
    public static String esti = "";

    // Settings: where the Directions and FCM endpoints are; a run on a machine without Google's servers points them
    // at a local server.
    public static String baseURL = "https://maps.googleapis.com/";
    public static String fcmURL = "https://fcm.googleapis.com/";

    public static void cambio_estado_usuario(String uid, String estado) {
        FirebaseDatabase.getInstance().getReference("Usuarios").child(uid).child("estado").setValue(estado);
    }

    public static void cambio_estado(String uid, String estado) {
        FirebaseDatabase.getInstance().getReference("Chofer").child(uid).child("estado").setValue(estado);
    }

    /**
     * Doubles the factor while halving both sides once more still meets the request, so the result
     * is always a power of two. For a 4000x3000 image and a 500x500 request it goes 1, 2, 4 and
     * stops at 4, because 3000/8 is 375. reqWidth and reqHeight need to be positive.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The scalars converter hands the Directions body back as a plain String.
     */
    public static IGoogleAPI getGoogleAPI() {
        return retrofit(baseURL, ScalarsConverterFactory.create()).create(IGoogleAPI.class);
    }

    public static IFCMService getFCMService() {
        return retrofit(fcmURL, GsonConverterFactory.create()).create(IFCMService.class);
    }

    // Responses reach the caller on the main thread, as Retrofit does on a device.
    private static Retrofit retrofit(String url, Converter.Factory converter) {
        // Each call builds a new Handler and Retrofit. Retrofit accepts the base URL only if it
        // ends in a slash.
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(converter).callbackExecutor(main::post).build();
    }
}
