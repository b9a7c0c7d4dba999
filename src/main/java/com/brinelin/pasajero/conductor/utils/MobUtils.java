package com.brinelin.pasajero.conductor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinelin.pasajero.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MobUtils {

    /** Now, as date and time in the given time zone (an id such as "America/Lima"). */
    public static String obtenerFechaActual(String zonaHoraria) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        formato.setTimeZone(TimeZone.getTimeZone(zonaHoraria));
        return formato.format(new Date());
    }

    /** True inside an instrumented UI test run, where no camera or gallery can be driven. */
    public static boolean isRunningTest() {
        try {
            Class.forName("androidx.test.espresso.Espresso");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The picture a test run uses in place of a photo: the app's default document image. */
    public static Bitmap generateBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.imagen_por_defecto);
    }
}
