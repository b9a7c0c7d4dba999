/*
 * Drives MainRegisterc under Robolectric. Each test opens a fresh screen through open(), which
 * runs the activity lifecycle and then idles so queued work finishes. Input comes as typed text,
 * spinner selections, clicks on buttons and dialog views, and results fed back to started
 * activities. Assertions read spinner items, fields of the screen, the Chofer record and stored
 * files, preferences, the latest toast and the last intent started. fillForm and pickFromGallery
 * build one complete registration, which the sign-up and upload tests then vary.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brinelin.pasajero.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainRegistercTest extends ScreenTestSupport {

    /**
     * Runs before every test, so each screen opens with three Servicios entries, all with an empty
     * Icono. The first test expects only Viaje and Mototaxi of these in the type spinner.
     */
    @Before
    public void serviceTypes() {
        put("Servicios/s1", map("Nombre", "Viaje", "Icono", "", "Capacidad", "4"));
        put("Servicios/s2", map("Nombre", "Entregas", "Icono", "", "Capacidad", "1"));
        put("Servicios/s3", map("Nombre", "Mototaxi", "Icono", "", "Capacidad", "2"));
    }

    private MainRegisterc open() {
        MainRegisterc activity = Robolectric.buildActivity(MainRegisterc.class).setup().get();
        // Idling after setup runs queued main-thread work, so spinners and fields reflect it
        // before a test asserts.
        idle();
        return activity;
    }

    private static String items(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are joined with a bare comma, the form the expected strings use, such as
            // Viaje,Mototaxi.
            items.append(i == 0 ? "" : ",").append(spinner.getAdapter().getItem(i));
        }
        return items.toString();
    }

    private File photo(String name) throws IOException {
        // The file is the given name plus .png in the files directory. Uploads are later compared
        // byte for byte with it, so fillForm names each file after its button.
        File file = new File(app.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A photo button, the chooser's gallery icon, and the gallery's answer (request 1). */
    private void pickFromGallery(MainRegisterc activity, int button, Uri uri) {
        activity.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewADPPGallery).performClick();
        // Consumes the intent the chooser started, so each pick reads its own request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the picked URI back as an OK result for that same intent, as the gallery app
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void fillForm(MainRegisterc activity) throws IOException {
        type(activity, R.id.edtEmail, "luis@correo.pe");
        type(activity, R.id.edtnombre, "Luis Quispe");
        type(activity, R.id.edtclave, "clave123");
        type(activity, R.id.edttelefono, "987654321");
        type(activity, R.id.edtaño, "2019");
        type(activity, R.id.edtPlaca, "ABC123");
        type(activity, R.id.edtColor, "ROJO");
        type(activity, R.id.edtmodelo, "YARIS");
        ((Spinner) activity.findViewById(R.id.spinnermarca)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerciudad)).setSelection(1);
        // Lets the selection callbacks run. Index 1 is the first entry after the Marca and Ciudad
        // headers, which is Toyota and Lima here.
        idle();
        for (int button : new int[]{R.id.imagen_perfil, R.id.imagen_vehivulo, R.id.image_tarjetac, R.id.image_licencia,
                R.id.image_circulacion}) {
            // Only five buttons get photos, so the rtv and fotocheck uploads carry the default
            // image, as the upload check shows.
            pickFromGallery(activity, button, Uri.fromFile(photo(activity.getResources().getResourceEntryName(button))));
        }
    }

    @Test
    public void opensWithServiceTypesBrandsAndCities() {
        MainRegisterc activity = open();
        Spinner tipo = activity.findViewById(R.id.spinnertipo);
        Spinner marca = activity.findViewById(R.id.spinnermarca);
        // Entregas is stored between the other two yet not listed, and envia_tipo_empresa starts
        // as the first entry, Viaje.
        assertEquals("Viaje,Mototaxi", items(tipo));
        assertEquals("Viaje", activity.envia_tipo_empresa);
        assertEquals("Marca,Toyota,Nissan,Hyundai,Kia,Chevrolet,Suzuki", items(marca));
        assertEquals("Ciudad", ((Spinner) activity.findViewById(R.id.spinnerciudad)).getAdapter().getItem(0));

        // Picking Mototaxi at index 1 swaps the brand list for motorcycle makes, still headed by
        // Marca.
        tipo.setSelection(1);
        idle();
        assertEquals("Marca,Bajaj,Honda,TVS,Yamaha,Suzuki", items(marca));
    }

    @Test
    public void picksPhotosFromGalleryAndCamera() throws IOException {
        // Camera permission is granted before the screen opens, for the camera half of this test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainRegisterc activity = open();
        Uri perfil = Uri.fromFile(photo("perfil"));
        pickFromGallery(activity, R.id.imagen_perfil, perfil);
        assertEquals(perfil, activity.uri_perfil);
        assertNotNull(activity.imagen_perfil.getDrawable());

        // A fake camera app whose filter matches ACTION_IMAGE_CAPTURE with the DEFAULT category,
        // so the capture intent resolves to a handler.
        ComponentName camera = new ComponentName("com.android.camera", "Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        activity.findViewById(R.id.imagen_vehivulo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewADPPCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bundle extras = new Bundle();
        // The camera answers with a 40x30 thumbnail in the data extra, and the assertions expect
        // the screen to expose it as a readable content URI.
        extras.putParcelable("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtras(extras));
        assertEquals("content", activity.uri_vehiculo.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(activity.uri_vehiculo)) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void registersTheDriverWithTheSevenUploads() throws IOException {
        MainRegisterc activity = open();
        fillForm(activity);
        activity.findViewById(R.id.register_button).performClick();
        // Idling lets sign-up, the database write and the uploads finish before anything is read.
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> chofer = (Map<?, ?>) read("Chofer/" + uid);
        assertEquals("Luis Quispe", chofer.get("name"));
        assertEquals("Pendiente", chofer.get("estado"));
        assertEquals("Toyota", chofer.get("marca"));
        assertEquals("Lima", chofer.get("ciudad"));
        assertEquals("Viaje", chofer.get("tipo"));
        assertEquals("2019", chofer.get("año"));
        assertEquals(uid, chofer.get("uid"));
        // The test requires that the typed password not appear in the stored record.
        assertNull(chofer.get("password"));
        assertNotNull(chofer.get("token"));
        // Each row gives the record key, the stored file name under firebase-storage/uid, and the
        // picked photo it must equal. A null third entry means the file must hold the default
        // drawable's bytes.
        String[][] uploads = {{"avatarperfil", "perfil.jpg", "imagen_perfil"}, {"avatarvehiculo", "vehiculo.jpg", "imagen_vehivulo"},
                {"avatarlicencia", "licencia.jpg", "image_licencia"}, {"avatarcirculacion", "matricula.jpg", "image_circulacion"},
                {"avatarrtv", "rtv.jpg", null}, {"avatarfotocheck", "soad.jpg", null}, {"avatartarjetac", "circu.jpg", "image_tarjetac"}};
        for (String[] upload : uploads) {
            File stored = new File(Uri.parse((String) chofer.get(upload[0])).getPath());
            assertEquals(new File(app.getFilesDir(), "firebase-storage/" + uid + "/" + upload[1]), stored);
            if (upload[2] != null) {
                assertArrayEquals(Files.readAllBytes(stored.toPath()),
                        Files.readAllBytes(new File(app.getFilesDir(), upload[2] + ".png").toPath()));
            } else try (InputStream in = app.getResources().openRawResource(R.drawable.imagen_por_defecto)) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(stored.toPath()));
            }
        }
        assertEquals(uid, pref.getString(app.getString(R.string.id_conductor), ""));
        // Sign-up also stores the driver id and a commission of 2.00 in preferences.
        assertEquals("2.00", pref.getString(app.getString(R.string.comision_conductor), ""));
        // The screen ends by opening NuevoChofer2 with the driver's name as the nombre extra.
        Intent next = lastStarted(activity);
        assertEquals(NuevoChofer2.class.getName(), next.getComponent().getClassName());
        assertEquals("Luis Quispe", next.getStringExtra("nombre"));
    }

    @Test
    public void eachFieldCheckStopsWithItsToast() throws IOException {
        MainRegisterc activity = open();
        // Each row adds one input, presses Register and expects a toast, so the toasts trace the
        // check order. An empty text field gives the generic message. 123456 (six characters)
        // still gets the password message while 1234567 passes. The last row still fails because
        // color and model are never typed.
        Object[][] steps = {
                {R.id.edtEmail, "a@b.pe", null, "Por favor llene todos los campos"},
                {R.id.edtnombre, "Luis", null, "Ingresar contraseña de mas de 6 digitos"},
                {R.id.edtclave, "123456", null, "Ingresar contraseña de mas de 6 digitos"},
                {R.id.edtclave, "1234567", null, "Por favor llene todos los campos"},
                {R.id.edttelefono, "9876", null, "Porfavor indique la marca del vehiculo"},
                {R.id.spinnermarca, 1, null, "Por favor llene todos los campos"},
                {R.id.edtaño, "2019", null, "Seleccione ciudad a la que pertenece"},
                {R.id.spinnerciudad, 1, null, "Por favor llene todos los campos"},
                {R.id.edtPlaca, "A1", null, "Porfavor suba imagen de perfil de conductor"},
                {R.id.imagen_perfil, 0, null, "Porfavor suba imagen de su vehiculo"},
                {R.id.imagen_vehivulo, 0, null, "Porfavor suba imagen de su Antecedentes policiales/penales y judiciales"},
                {R.id.image_tarjetac, 0, null, "Porfavor suba imagen de su DNI Anverso"},
                {R.id.image_licencia, 0, null, "Porfavor suba imagen de Revision Tecnica"},
                {R.id.image_circulacion, 0, null, "Por favor llene todos los campos"},
        };
        for (Object[] step : steps) {
            View view = activity.findViewById((Integer) step[0]);
            // The view type picks the action: text fields are typed, spinners are selected and
            // idled, and anything else is a photo button filled from the gallery.
            if (view instanceof EditText) {
                ((EditText) view).setText((String) step[1]);
            } else if (view instanceof Spinner) {
                ((Spinner) view).setSelection((Integer) step[1]);
                idle();
            } else {
                pickFromGallery(activity, (Integer) step[0], Uri.fromFile(photo("p")));
            }
            activity.findViewById(R.id.register_button).performClick();
            idle();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // No failed check gets as far as creating an account.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aRegisteredEmailGoesToMainActivityc() throws IOException {
        // Creates the account first, so the registration's sign-up meets an email already in use.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("luis@correo.pe", "otraclave");
        idle();
        MainRegisterc activity = open();
        fillForm(activity);
        activity.findViewById(R.id.register_button).performClick();
        idle();
        assertEquals("El correo ya está registrado", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityc.class.getName(), lastStarted(activity).getComponent().getClassName());
        // In that case the screen sends the driver to MainActivityc and finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRejectedSignUpOrFailedUploadLeavesTheFormUsable() throws IOException {
        MainRegisterc activity = open();
        fillForm(activity);
        // A malformed email makes sign-up fail with the auth error text, which the screen shows
        // unchanged. The button must then read Registrar again and stay enabled.
        type(activity, R.id.edtEmail, "luis.correo.pe");
        activity.findViewById(R.id.register_button).performClick();
        idle();
        assertEquals("The email address is badly formatted.", ShadowToast.getTextOfLatestToast());
        assertEquals("Registrar", activity.btnRegister.getText().toString());
        assertTrue(activity.btnRegister.isEnabled());
        assertFalse(activity.isFinishing());

        MainRegisterc other = open();
        fillForm(other);
        // Deleting the licencia photo after it was picked makes that upload fail; the toast
        // appears and the progress dialog is dismissed.
        new File(app.getFilesDir(), "image_licencia.png").delete();
        other.findViewById(R.id.register_button).performClick();
        idle();
        assertEquals("Error en la subida!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainRegisterc activity = open();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Regresar sin registrarse?", shadowOf(dialog).getMessage());
        // The negative button is the one that leaves for MainActivityc.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(MainActivityc.class.getName(), lastStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MainRegisterc other = open();
        other.findViewById(R.id.back_btn).performClick();
        // The on-screen back button with the positive answer just finishes, starting nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, lastStarted(other));
        assertTrue(other.isFinishing());
    }

    @Test
    public void readsThePhoneIdOnlyWithPermission() {
        MainRegisterc asked = open();
        // Without the permission, imei stays null and the screen asks for READ_PHONE_STATE.
        assertEquals(null, asked.imei);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        // With the permission granted and an IMEI set on the shadow TelephonyManager, a newly
        // opened screen reads that value.
        assertEquals("356938035643809", open().imei);
    }
}
