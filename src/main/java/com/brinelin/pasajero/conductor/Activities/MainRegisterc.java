/*
 * Runs a driver sign-up screen: it collects account, vehicle and city data plus up to seven
 * photos, creates a Firebase Authentication account, writes a driver record under Chofer/<uid> in
 * the Realtime Database, then uploads the photos one after another to Firebase Storage. Each photo
 * button stores its slot in number_image before any picker opens, and onActivityResult reads that
 * shared field to decide which uri_ and decoded_ fields receive the result. The upload steps form
 * a chain: each one uploads a file, fetches its download URL, writes that URL into the driver
 * record and only then calls the next step. The last step saves a session into shared preferences
 * and opens NuevoChofer2. The service-type spinner is filled live from the Servicios node, and the
 * chosen service decides which brand list the brand spinner shows.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.brinelin.pasajero.R;
import com.brinelin.pasajero.conductor.Common.Common;
import com.brinelin.pasajero.conductor.Constans.Tiposervicio_Adapter;
import com.brinelin.pasajero.conductor.Model.User;
import com.brinelin.pasajero.conductor.utils.MobUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Listens to brand-spinner selections itself (onItemSelected and onNothingSelected at the end of
 * the class); the city and service spinners get their own anonymous listeners. Photo slots are
 * numbered 1 to 7 in a fixed order: perfil, vehiculo, licencia, circulacion, rtv, fotocheck,
 * tarjetac. Every click handler, result branch and upload step uses that numbering.
 */
public class MainRegisterc extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {

    /**
     * Holds the image URI returned by the CropImage picker while READ_EXTERNAL_STORAGE is being
     * requested, so onRequestPermissionsResult can still start cropping that same image once the
     * permission is granted.
     */
    private Uri mCropImageUri;
    /**
     * Bitmaps decoded from a crop result, or generated under test, one for each photo slot; they
     * feed the preview views and the scaled copy that becomes the slot's uri_ value.
     */
    Bitmap decoded_perfil = null,decoded_vehiculo = null,decoded_licencia=null,decoded_circulacion=null,
            decoded_fotocheck=null,decoded_rtv=null,decoded_tarjetac=null;
    /**
     * URIs that the upload chain sends to Storage, one for each slot. The register button requires
     * uri_perfil, uri_vehiculo, uri_tarjetac, uri_licencia and uri_circulacion to be non-null; the
     * rtv and fotocheck steps substitute a bundled drawable when theirs is still null.
     */
    Uri uri_perfil, uri_vehiculo,uri_licencia,uri_circulacion,uri_fotocheck,uri_rtv,uri_tarjetac;
    /**
     * Parallel arrays filled by servicios: index i of nombres_servicio, iconos_servicio and
     * capacidades_servicio describe the same service, and that index matches the position in the
     * tipo_vehiculo spinner.
     */
    String[] nombres_servicio,array1,iconos_servicio,capacidades_servicio;
    Spinner tipo_vehiculo;
    /**
     * Values copied from spinners as the user picks: marca from the brand spinner, ciudad from the
     * city spinner, envia_tipo_empresa from the service spinner. ciudad and envia_tipo_empresa
     * start as empty strings; an empty envia_tipo_empresa makes the register button ask for a
     * service type. imei is filled by obtenerIMEI, and zonahoraria is read from preferences to
     * stamp the registration date.
     */
    String marca,ciudad = "",imei,zonahoraria,envia_tipo_empresa = "";
    //Storage
    FirebaseStorage storage;
    StorageReference storageReference;
    ImageView back_btn;
    ImageView imagen_licencia,imagen_circulacion,imagen_rtv,imagen_fotocheck,imagen_tarjetac;
    Button image_licencia,image_circulacion,image_rtv,image_fotocheck,image_tarjetac;
    RelativeLayout lili,lolo;
    EditText edtemail, edtnombre,edtclave,edttelefono,edtmodelo,edtplaca,edtcolor,edtaño,edtinei;
    Button btnRegister;
    /**
     * Kept in a field so the camera and gallery icons inside the dialog can dismiss the dialog
     * that holds them.
     */
    AlertDialog profilePictureDialog;
    /**
     * Photo slot of the picker that is currently open, from 1 to 7 in the class's slot order. It
     * is set on click and read later in onActivityResult and startCropImageActivity, so it must
     * not change between opening a picker and receiving its result.
     */
    int number_image;
    FirebaseAuth auth;
    FirebaseDatabase db;
    /**
     * Both references point at the same Chofer node; users is the one the register button writes
     * the new driver record through.
     */
    DatabaseReference users,riderInformation;
    CircleImageView imagen_perfil,imagen_vehiculo;
    /**
     * adapter holds the car brand list and adaptermoto the motorcycle brand list; the service
     * spinner swaps between them on the brand spinner.
     */
    ArrayAdapter<CharSequence> adapter,adaptermoto;
    Context ctx;
    SharedPreferences pref;
    /**
     * Request code for the phone-state permission asked for in onCreate;
     * onRequestPermissionsResult matches it to read the device identifier once the permission is
     * granted.
     */
    static final Integer PHONESTATS = 0x1;
    /**
     * Download URL of the driver photo, captured by insertando_perfil and saved into preferences
     * by the final upload step.
     */
    String fotografia_conductor;
    /**
     * Download URL of the vehicle photo, captured by insertando_vehiculo and saved into
     * preferences by the final upload step.
     */
    String fotografia_vehiculo;
    ArrayAdapter<CharSequence> adapterciudad;
    Spinner spinnermarca;
    Spinner spinnerciudad;
    /**
     * Handle returned by addValueEventListener in servicios, kept so onDestroy can detach the same
     * listener from Servicios.
     */
    ValueEventListener serviciosListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Lets the system pick the orientation for this screen instead of fixing it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerc);
        ctx = this;
        // Shared session store "misesion"; the final upload step writes the new driver's session
        // here, and the time-zone key is read from it right away.
        pref = getApplicationContext().getSharedPreferences("misesion", Context.MODE_PRIVATE);
        //Init Firebase
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        zonahoraria = pref.getString(getString(R.string.zona_horaria), "");

        edtemail = findViewById(R.id.edtEmail);
        edtnombre = findViewById(R.id.edtnombre);
        // Starts each word of the name with a capital letter on the soft keyboard.
        edtnombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edtclave = findViewById(R.id.edtclave);
        edttelefono = findViewById(R.id.edttelefono);
        edtplaca = findViewById(R.id.edtPlaca);
        // Installs AllCaps as the only filter, so the plate is upper-cased as it is typed or
        // pasted; the model, color and year fields get the same filter below.
        edtplaca.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edtmodelo = findViewById(R.id.edtmodelo);
        edtmodelo.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        imagen_perfil = findViewById(R.id.imagen_perfil);
        imagen_vehiculo = findViewById(R.id.imagen_vehivulo);
        back_btn = findViewById(R.id.back_btn);

        lili = findViewById(R.id.lili);
        lolo = findViewById(R.id.lolo);

        imagen_licencia = findViewById(R.id.imagen_licencia);
        imagen_circulacion = findViewById(R.id.imagen_circulacion);
        imagen_rtv = findViewById(R.id.imagen_rtv);
        imagen_fotocheck = findViewById(R.id.imagen_fotocheck);
        imagen_tarjetac = findViewById(R.id.imagen_tarjetac);

        image_licencia = findViewById(R.id.image_licencia);
        image_circulacion = findViewById(R.id.image_circulacion);
        image_rtv = findViewById(R.id.image_rtv);
        image_fotocheck = findViewById(R.id.image_fotocheck);
        image_tarjetac = findViewById(R.id.image_tarjetac);
        // Slot 1, driver photo. From Android 11 (API R) on, chooseProfilePicture offers camera or
        // gallery with request codes 2 or 1. Below it, CropImage's chooser is used, first asking
        // for CAMERA when the library says an explicit grant is needed; in that case
        // onRequestPermissionsResult opens the chooser after the grant.
        imagen_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                number_image = 1;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    // Under a test run no picker opens: MobUtils.generateBitmap supplies a bitmap
                    // that is kept in decoded_perfil and shown at once. This path does not set
                    // uri_perfil.
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_perfil = MobUtils.generateBitmap(ctx);
                        imagen_perfil.setImageBitmap(decoded_perfil);
                    }
                }
            }


        });


        // Slot 2, vehicle photo; same three paths as the driver photo, with the result shown in
        // imagen_vehiculo.
        imagen_vehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number_image = 2;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_vehiculo = MobUtils.generateBitmap(ctx);
                        imagen_vehiculo.setImageBitmap(decoded_vehiculo);
                    }
                }
            }


        });


        // Slot 3; the button opens the picker and the result is previewed in imagen_licencia,
        // which is a separate view from the button.
        image_licencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number_image = 3;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_licencia = MobUtils.generateBitmap(ctx);
                        imagen_licencia.setImageBitmap(decoded_licencia);
                    }

                }
            }


        });



        // Slot 4; the picked image later becomes uri_circulacion and is previewed in
        // imagen_circulacion.
        image_circulacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number_image = 4;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_circulacion = MobUtils.generateBitmap(ctx);
                        imagen_circulacion.setImageBitmap(decoded_circulacion);
                    }
                }
            }


        });




        // Slot 5; uri_rtv is not required by the register button, so this photo can be skipped.
        image_rtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number_image = 5;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_rtv = MobUtils.generateBitmap(ctx);
                        imagen_rtv.setImageBitmap(decoded_rtv);
                    }
                }
            }


        });


        // Slot 6; uri_fotocheck is optional like uri_rtv and falls back to a bundled drawable
        // during upload.
        image_fotocheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number_image = 6;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_fotocheck = MobUtils.generateBitmap(ctx);
                        imagen_fotocheck.setImageBitmap(decoded_fotocheck);
                    }
                }
            }


        });


        // Slot 7, the last one uploaded; uri_tarjetac is required by the register button.
        image_tarjetac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number_image = 7;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    chooseProfilePicture();
                }else {
                    if(!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegisterc.this)) {
                            ActivityCompat.requestPermissions(MainRegisterc.this, new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegisterc.this);
                        }
                    }else {
                        decoded_tarjetac = MobUtils.generateBitmap(ctx);
                        imagen_tarjetac.setImageBitmap(decoded_tarjetac);
                    }
                }
            }


        });

        // The on-screen back arrow goes through onBackPressed, so it shows the same confirmation
        // dialog as the system back key.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });


        edtcolor = findViewById(R.id.edtColor);
        edtinei = findViewById(R.id.edtinei);
        edtcolor.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edtaño = findViewById(R.id.edtaño);
        edtaño.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        spinnermarca = findViewById(R.id.spinnermarca);
        spinnerciudad = findViewById(R.id.spinnerciudad);
        // All three lists come from string-array resources. The register button rejects the city
        // item "Ciudad" and the brand item "Marca".
        adapterciudad = ArrayAdapter.createFromResource(this,
                R.array.Spinner_items_ciudad, android.R.layout.simple_spinner_item);
        adapter = ArrayAdapter.createFromResource(this,
                R.array.Spinner_items_auto, android.R.layout.simple_spinner_item);
        adaptermoto = ArrayAdapter.createFromResource(this,
                R.array.Spinner_items_moto, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adaptermoto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The brand spinner starts on the car list; the service listener installed by servicios
        // switches it to the motorcycle list for "Mototaxi".
        spinnermarca.setAdapter(adapter);
        spinnermarca.setOnItemSelectedListener(this);
        spinnerciudad.setAdapter(adapterciudad);
        // Keeps ciudad equal to the text of the selected city item; until this fires, ciudad stays
        // an empty string.
        spinnerciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ciudad = adapterView.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tipo_vehiculo = findViewById(R.id.spinnertipo);
        // servicios attaches a Realtime Database listener whose callback arrives later on the main
        // thread. The empty listener set just below is therefore replaced as soon as the Servicios
        // data arrives, and only that later listener updates envia_tipo_empresa.
        servicios();
        tipo_vehiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Initializes the Paper storage library with this context before anything can use it.
        Paper.init(this);

        //Firebase auth
        auth = FirebaseAuth.getInstance();

        //Firebase database
        db = FirebaseDatabase.getInstance();
        users = db.getReference("Chofer");
        // Runs at screen start: if READ_PHONE_STATE is already granted, imei is read at once;
        // otherwise a request is made and imei stays null until onRequestPermissionsResult reads
        // it after a grant.
        consultarPermiso(Manifest.permission.READ_PHONE_STATE,PHONESTATS);

        riderInformation = FirebaseDatabase.getInstance().getReference("Chofer");

        btnRegister = findViewById(R.id.register_button);

        // Checks run in a fixed order, and the first one that fails shows a toast and returns
        // without contacting Firebase. The order is email, name, password, phone, brand, year,
        // service, city, plate, then the five required photos, then color.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edtemail.getText().toString())) {
                    Toast.makeText(MainRegisterc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edtnombre.getText().toString())) {
                    Toast.makeText(MainRegisterc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password must be longer than six characters: "abc123" (6) is rejected and
                // "abc1234" (7) passes. An empty field fails the same check.
                if (TextUtils.isEmpty(edtclave.getText().toString()) ||  edtclave.getText().toString().length() <= 6 ) {
                    Toast.makeText(MainRegisterc.this, "Ingresar contraseña de mas de 6 digitos", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edttelefono.getText().toString())) {
                    Toast.makeText(MainRegisterc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }

                // marca holds the text of the selected brand item; the item "Marca" counts as no
                // brand chosen.
                if (marca.equals("Marca")) {
                    Toast.makeText(MainRegisterc.this, "Porfavor indique la marca del vehiculo", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edtaño.getText().toString())) {
                    Toast.makeText(MainRegisterc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Empty until the service spinner's listener from servicios runs, which happens
                // only after the Servicios data has loaded and an item is selected.
                if (envia_tipo_empresa.equals("")) {
                    Toast.makeText(MainRegisterc.this, "Seleccione tipo de servicio", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ciudad.equals("Ciudad")) {
                    Toast.makeText(MainRegisterc.this, "Seleccione ciudad a la que pertenece", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edtplaca.getText().toString())) {
                    Toast.makeText(MainRegisterc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A photo counts as given once its uri_ field is non-null, whichever picker path
                // set it. uri_rtv and uri_fotocheck are not checked here.
                if (uri_perfil == null || uri_perfil.equals("")) {
                    Toast.makeText(MainRegisterc.this, "Porfavor suba imagen de perfil de conductor", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri_vehiculo == null || uri_vehiculo.equals("")) {
                    Toast.makeText(MainRegisterc.this, "Porfavor suba imagen de su vehiculo", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri_tarjetac == null || uri_tarjetac.equals("")) {
                    Toast.makeText(MainRegisterc.this, "Porfavor suba imagen de su Antecedentes policiales/penales y judiciales", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri_licencia == null || uri_licencia.equals("")) {
                    Toast.makeText(MainRegisterc.this, "Porfavor suba imagen de su DNI Anverso", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri_circulacion == null || uri_circulacion.equals("")) {
                    Toast.makeText(MainRegisterc.this, "Porfavor suba imagen de Revision Tecnica", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edtcolor.getText().toString())) {
                    Toast.makeText(MainRegisterc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button keeps a second tap from starting another account creation
                // while the first is still pending. Each failure path below that stays on this
                // screen turns it back on.
                btnRegister.setText("Registrando..");
                btnRegister.setEnabled(false);
                // Creates the Authentication account first; the driver record is written only
                // after that succeeds, because its key is the new user's uid.
                auth.createUserWithEmailAndPassword(edtemail.getText().toString(), edtclave.getText().toString())
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {

                                // Seconds since the epoch, truncated: 1,999 ms becomes 1 s. It is
                                // then narrowed to int for setTimestamp.
                                long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                                //Save user to db
                                User user = new User();
                                user.setEmail(edtemail.getText().toString().trim());
                                user.setName(edtnombre.getText().toString());
                                user.setPhone(edttelefono.getText().toString());
                                user.setModelo(edtmodelo.getText().toString());
                                user.setPlaca(edtplaca.getText().toString());
                                user.setColor(edtcolor.getText().toString());
                                user.setIne(edtinei.getText().toString());
                                user.setCiudad(ciudad);
                                // Starting values of a new driver record: estado "Pendiente",
                                // cupon 0, rates "5", recarga "30" and, below, viaje 0 and
                                // situacion false.
                                user.setEstado("Pendiente");
                                user.setCupon(0);
                                user.setRates("5");
                                // The registration date string is built from the time zone read
                                // from preferences in onCreate.
                                String datetime = MobUtils.obtenerFechaActual(zonahoraria);
                                user.setFecha(datetime);
                                user.setTimestamp((int) now);
                                user.setRecarga("30");
                                user.setFechaModificacion("");
                                user.setTimeModificacion(0);
                                // Tipo and empresa both get the chosen service name; the final
                                // upload step stores that same value under two preference keys.
                                user.setTipo(envia_tipo_empresa);
                                user.setEmpresa(envia_tipo_empresa);
                                user.setMarca(marca);
                                user.setAño(edtaño.getText().toString());
                                user.setImei(imei);
                                user.setSituacion(false);
                                user.setViaje(0);
                                // All seven photo fields start empty; each step of the upload
                                // chain later overwrites one of them with a download URL.
                                user.setAvatarperfil("");
                                user.setAvatarvehiculo("");
                                user.setAvatartarjetac("");
                                user.setAvatarcirculacion("");
                                user.setAvatarlicencia("");
                                user.setAvatarrtv("");
                                user.setAvatarfotocheck("");



                                // setValue replaces the whole node Chofer/<uid> with the User
                                // object. The later upload steps use updateChildren so they only
                                // add or replace single fields.
                                users.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .setValue(user)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Common.ID must be set before insertando_perfil,
                                                // since every upload step builds its Storage path
                                                // from it.
                                                Common.ID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                                insertando_perfil();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Deletes the just-created account when the record could
                                        // not be saved, so a retry with the same email is not sent
                                        // down the already-registered branch below.
                                        FirebaseAuth.getInstance().getCurrentUser().delete();
                                        btnRegister.setText("Registrar");
                                        btnRegister.setEnabled(true);
                                        Toast.makeText(MainRegisterc.this, "Error al guardar el registro", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any error other than an email collision is shown as-is and the user
                        // stays on the form to retry.
                        if (!(e instanceof FirebaseAuthUserCollisionException)) {
                            Toast.makeText(MainRegisterc.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            btnRegister.setText("Registrar");
                            btnRegister.setEnabled(true);
                            return;
                        }
                        // The email already has an account, so the user is sent to MainActivityc
                        // and this screen is closed.
                        Toast.makeText( MainRegisterc.this, getString(R.string.usuarioyaregistrado), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(MainRegisterc.this, MainActivityc.class);
                        startActivity(i);
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Handles four kinds of result: request 1 (gallery), request 2 (camera), the CropImage chooser
     * and the CropImage crop. For request codes 1 and 2 and the crop, number_image selects the
     * slot that receives the image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Gallery result: the picked content URI is stored and shown as-is, with no scaling or
        // copy; data is assumed non-null when the result is OK.
        if (requestCode == 1  && resultCode == RESULT_OK) {  // Galeria
                if(number_image == 1) {
                    uri_perfil = data.getData();
                    imagen_perfil.setImageURI(uri_perfil);
                }
                    if(number_image == 2) {
                        uri_vehiculo = data.getData();
                        imagen_vehiculo.setImageURI(uri_vehiculo);
                }
                if(number_image == 3) {
                    uri_licencia = data.getData();
                    imagen_licencia.setImageURI(uri_licencia);
                }
                if(number_image == 4) {
                    uri_circulacion = data.getData();
                    imagen_circulacion.setImageURI(uri_circulacion);
                }
                if(number_image == 5) {
                    uri_rtv = data.getData();
                    imagen_rtv.setImageURI(uri_rtv);
                }

                if(number_image == 6) {
                    uri_fotocheck = data.getData();
                    imagen_fotocheck.setImageURI(uri_fotocheck);
                }
                if(number_image == 7) {
                    uri_tarjetac = data.getData();
                    imagen_tarjetac.setImageURI(uri_tarjetac);
                }

            }



        // Camera result: the image comes as a bitmap in the "data" extra of the returned intent,
        // not as a file. It is scaled to 800x800 whatever its shape, so a 160x120 image is
        // stretched to 800x800 before it is stored.
        if (requestCode == 2 && resultCode == RESULT_OK) {  // Camara
            if (number_image == 1) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_perfil.setImageBitmap(bitmap);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // From Android 7 (API N) on, the scaled bitmap is inserted into the shared
                // MediaStore and the returned URI string is parsed into the slot's URI. Below N,
                // bitmapToUriConverter writes the unscaled bitmap to app storage instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_perfil = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_perfil = bitmapToUriConverter(bitmap);
                }
            }
            // Slot 2: same camera handling, ending in uri_vehiculo.
            if (number_image == 2) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_vehiculo.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_vehiculo = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_vehiculo = bitmapToUriConverter(bitmap);
                }
            }


            // Slot 3: same camera handling, ending in uri_licencia.
            if (number_image == 3) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_licencia.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_licencia = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_licencia = bitmapToUriConverter(bitmap);
                }
            }


            // Slot 4: same camera handling, ending in uri_circulacion.
            if (number_image == 4) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_circulacion.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_circulacion = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_circulacion = bitmapToUriConverter(bitmap);
                }
            }


            // Slot 5: same camera handling, ending in uri_rtv.
            if (number_image == 5) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_rtv.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_rtv = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_rtv = bitmapToUriConverter(bitmap);
                }
            }
            // Slot 6: same camera handling, ending in uri_fotocheck.
            if (number_image == 6) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_fotocheck.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_fotocheck = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_fotocheck = bitmapToUriConverter(bitmap);
                }
            }
            // Slot 7: same camera handling, ending in uri_tarjetac.
            if (number_image == 7) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                imagen_tarjetac.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800,  800, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri_tarjetac = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                }else {
                    uri_tarjetac = bitmapToUriConverter(bitmap);
                }
            }

        }

        // The chooser returns either a camera capture or a gallery pick;
        // CropImage.getPickImageResultUri resolves which one and gives its URI.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                // The URI is parked in mCropImageUri, and cropping resumes in
                // onRequestPermissionsResult under PICK_IMAGE_PERMISSIONS_REQUEST_CODE if the
                // permission is granted.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                startCropImageActivity(imageUri);
            }
        }

        // The crop result is read for every result code, but the slot is only updated when the
        // crop finished with RESULT_OK.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                if (number_image==1) {
                    try {
                        // Loads the cropped image in full from the URI CropImage returns. On
                        // IOException the stack trace is printed and this slot's fields keep their
                        // earlier values.
                        decoded_perfil= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_perfil.setImageBitmap(decoded_perfil);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Scaled to 800x800 before it goes into MediaStore, as for camera results;
                        // below API N the full decoded bitmap goes to bitmapToUriConverter
                        // instead.
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_perfil, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_perfil = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_perfil = bitmapToUriConverter(decoded_perfil);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // Slot 2 crop: decoded_vehiculo and uri_vehiculo are replaced.
                if (number_image==2) {
                    try {
                        decoded_vehiculo= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_vehiculo.setImageBitmap(decoded_vehiculo);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_vehiculo, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_vehiculo = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_vehiculo = bitmapToUriConverter(decoded_vehiculo);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }



                // Slot 3 crop: decoded_licencia and uri_licencia are replaced.
                if (number_image==3) {
                    try {
                        decoded_licencia= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_licencia.setImageBitmap(decoded_licencia);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_licencia, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_licencia = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_licencia = bitmapToUriConverter(decoded_licencia);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Slot 4 crop: decoded_circulacion and uri_circulacion are replaced.
                if (number_image==4) {
                    try {
                        decoded_circulacion= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_circulacion.setImageBitmap(decoded_circulacion);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_circulacion, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_circulacion = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_circulacion = bitmapToUriConverter(decoded_circulacion);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }



                // Slot 5 crop: decoded_rtv and uri_rtv are replaced.
                if (number_image==5) {
                    try {
                        decoded_rtv= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_rtv.setImageBitmap(decoded_rtv);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_rtv, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_rtv = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_rtv = bitmapToUriConverter(decoded_rtv);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // Slot 6 crop: decoded_fotocheck and uri_fotocheck are replaced.
                if (number_image==6) {
                    try {
                        decoded_fotocheck= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_fotocheck.setImageBitmap(decoded_fotocheck);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_fotocheck, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_fotocheck = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_fotocheck = bitmapToUriConverter(decoded_fotocheck);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }




                // Slot 7 crop: decoded_tarjetac and uri_tarjetac are replaced.
                if (number_image==7) {
                    try {

                        decoded_tarjetac= MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        imagen_tarjetac.setImageBitmap(decoded_tarjetac);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        Bitmap scaled = Bitmap.createScaledBitmap(decoded_tarjetac, 800,  800, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            uri_tarjetac = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), scaled, "IMG_" + Calendar.getInstance().getTime(), null));
                        }else {
                            uri_tarjetac = bitmapToUriConverter(decoded_tarjetac);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Called after the branches so every result, including ones no branch handles, still
        // reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Common.calculateInSampleSize(options, 100, 100);
            options.inJustDecodeBounds = false;

            // Scaled to exactly 200x200 whatever the input shape, so a 160x120 camera image is
            // stretched to a square.
            Bitmap bm = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);

            // The name carries a random int, which can be negative, for example "Image-42.jpeg",
            // so repeated calls usually write separate files rather than overwrite one.
            File file = new File(getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            // openFileOutput writes into the same directory getFilesDir returns, which is why the
            // absolute path built below points at the file just written.
            FileOutputStream fOut = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();


            String uriString = file.getAbsolutePath();

            uri = Uri.fromFile(new File(uriString));
        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return uri;
    }

    /**
     * Opens CropImage's editor for the picked image, with a layout that depends on number_image.
     * Slots 1 and 2 (driver and vehicle) get a fixed aspect ratio, with an oval outline below
     * Android 9 (API P) and a rectangle from P on. Slots 3 to 7 get a free-ratio rectangle with
     * rotation allowed. Both write their output at quality 50.
     */
    public void startCropImageActivity(Uri imageUri) {
        if(number_image <=2) {
            CropImage.activity(imageUri)
                    .setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMultiTouchEnabled(true)
                    .setOutputCompressQuality(50)
                    .start(this);
        }else {
            CropImage.activity(imageUri)
                    .setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.RECTANGLE)
                    .setFixAspectRatio(false)
                    .setAllowRotation(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMultiTouchEnabled(true)
                    .setOutputCompressQuality(50)
                    .start(this);
        }
    }

    /**
     * Handles three request codes: the phone-state request from onCreate, CropImage's camera
     * request and CropImage's storage request. Each check needs at least one result, since an
     * interrupted request can return empty arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted phone-state permission reads the identifier now; a denial leaves imei as it
        // was.
        if (requestCode == PHONESTATS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imei = obtenerIMEI();
        }
        // After CAMERA is granted the CropImage chooser opens, just as the photo click would have
        // opened it; a denial only shows a toast.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Permiso cancelado", Toast.LENGTH_SHORT).show();
            }
        }
        // Cropping needs the URI parked in mCropImageUri by onActivityResult; without it, or
        // without a grant, only a toast is shown.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Permiso cancelado", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * First upload step. It uploads uri_perfil to Storage at <Common.ID>/perfil.jpg, fetches the
     * download URL, writes it as avatarperfil together with uid into Chofer/<uid>, keeps the URL
     * in fotografia_conductor, then calls insertando_vehiculo. Any failed upload or database write
     * closes the dialog, shows a toast and ends the chain.
     */
    public void insertando_perfil(){

        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage(ctx.getString(R.string.subiendoimagenperfil));
        // The dialog cannot be dismissed by the user, so the screen stays blocked until this step
        // succeeds or fails.
        mDialog.setCancelable(false);
        mDialog.show();

        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/perfil.jpg");
        imageFolder.putFile(uri_perfil)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagenperfil = new HashMap<>();
                                // This is the only step that also writes uid into the driver
                                // record.
                                imagenperfil.put("avatarperfil", uri.toString());
                                imagenperfil.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                fotografia_conductor = uri.toString();
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagenperfil)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mDialog.dismiss();
                                                    insertando_vehiculo();
                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent, for example 512 of 2048 bytes gives 25.0, shown
                        // as "...25.0%" after the message text.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage(ctx.getString(R.string.subiendoimagenperfil) + progress + "%");
                    }
                });

    }



    /** Closes an upload step's progress dialog and says that the upload failed. */
    private OnFailureListener subidaFallida(final ProgressDialog mDialog) {
        // Because this listener only dismisses and toasts, a failed upload never calls the next
        // step, so the photos after it are not sent.
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mDialog.dismiss();
                Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
            }
        };
    }



    /**
     * Second upload step: uri_vehiculo goes to <Common.ID>/vehiculo.jpg, its URL is written as
     * avatarvehiculo and kept in fotografia_vehiculo for the session, then insertando_licencia
     * runs.
     */
    public void insertando_vehiculo(){

        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage("Subiendo imagen de vehiculo");
        mDialog.setCancelable(false);
        mDialog.show();

        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/vehiculo.jpg");
        imageFolder.putFile(uri_vehiculo)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagen_vehiculo = new HashMap<>();
                                imagen_vehiculo.put("avatarvehiculo", uri.toString());
                                fotografia_vehiculo = uri.toString();
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagen_vehiculo)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mDialog.dismiss();
                                                    insertando_licencia();
                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de vehiculo.." + progress + "%");
                    }
                });

    }



    /**
     * Third upload step: uri_licencia goes to <Common.ID>/licencia.jpg, its URL is written as
     * avatarlicencia, then insertando_circulacion runs.
     */
    public void insertando_licencia(){

        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage("Subiendo imagen de DNI Anverso");
        mDialog.setCancelable(false);
        mDialog.show();

        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/licencia.jpg");
        imageFolder.putFile(uri_licencia)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagen_licencia = new HashMap<>();
                                imagen_licencia.put("avatarlicencia", uri.toString());
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagen_licencia)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mDialog.dismiss();
                                                    insertando_circulacion();
                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de DNI Anverso.." + progress + "%");
                    }
                });

    }


    /**
     * Fourth upload step: uri_circulacion goes to <Common.ID>/matricula.jpg, its URL is written as
     * avatarcirculacion, then insertando_rtv runs.
     */
    public void insertando_circulacion(){

        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage("Subiendo imagen de Revision Tecnica");
        mDialog.setCancelable(false);
        mDialog.show();

        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/matricula.jpg");
        imageFolder.putFile(uri_circulacion)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagen_circulacion = new HashMap<>();
                                imagen_circulacion.put("avatarcirculacion", uri.toString());
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagen_circulacion)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mDialog.dismiss();
                                                    insertando_rtv();
                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de Revision Tecnica.." + progress + "%");
                    }
                });

    }


    /**
     * Fifth upload step: uri_rtv goes to <Common.ID>/rtv.jpg, its URL is written as avatarrtv,
     * then insertando_fotocheck runs. This photo is optional, so a bundled drawable stands in when
     * none was picked.
     */
    public void insertando_rtv(){

        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage("Subiendo imagen de licencia");
        mDialog.setCancelable(false);
        mDialog.show();

        // Imagen por defecto de los recursos de la app
        if(uri_rtv == null) {
            // Builds an android.resource URI from the package name and the drawable's resource id,
            // so the upload has something to send and the record still gets an avatarrtv URL.
            uri_rtv = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.drawable.imagen_por_defecto);
        }

        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/rtv.jpg");
        imageFolder.putFile(uri_rtv)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagen_rtv = new HashMap<>();
                                imagen_rtv.put("avatarrtv", uri.toString());
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagen_rtv)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mDialog.dismiss();
                                                    insertando_fotocheck();
                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de licencia.." + progress + "%");
                    }
                });

    }



    /**
     * Sixth upload step: uri_fotocheck, or the bundled drawable when it is null, goes to
     * <Common.ID>/soad.jpg, its URL is written as avatarfotocheck, then insertando_tarjetac runs.
     */
    public void insertando_fotocheck(){


        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage("Subiendo imagen de Soat");
        mDialog.setCancelable(false);
        mDialog.show();

        // Imagen por defecto de los recursos de la app
        if(uri_fotocheck == null) {
            uri_fotocheck = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.drawable.imagen_por_defecto);
        }


        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/soad.jpg");
        imageFolder.putFile(uri_fotocheck)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagen_fotocheck = new HashMap<>();
                                imagen_fotocheck.put("avatarfotocheck", uri.toString());
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagen_fotocheck)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    mDialog.dismiss();
                                                    insertando_tarjetac();
                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de Soad" + progress + "%");
                    }
                });

    }



    /**
     * Last upload step: uri_tarjetac goes to <Common.ID>/circu.jpg and its URL is written as
     * avatartarjetac. Only after that write succeeds does registration finish: the messaging token
     * is refreshed, the session is saved and NuevoChofer2 opens.
     */
    public void insertando_tarjetac(){


        final ProgressDialog mDialog = new ProgressDialog(MainRegisterc.this);
        mDialog.setMessage("Subiendo Antecedentes policiales/penales y judiciales");
        mDialog.setCancelable(false);
        mDialog.show();

        // Imagen por defecto de los recursos de la app
        if(uri_tarjetac == null) {
            uri_tarjetac = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.drawable.imagen_por_defecto);
        }
        //Subiendo StorageReference storage
        final StorageReference imageFolder = storageReference.child(Common.ID + "/circu.jpg");
        imageFolder.putFile(uri_tarjetac)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Map<String, Object> imagen_tarjeta = new HashMap<>();
                                imagen_tarjeta.put("avatartarjetac", uri.toString());
                                FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid()).updateChildren(imagen_tarjeta)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // Starts the token update without waiting for it;
                                                    // its result may arrive after this screen has
                                                    // finished.
                                                    updateFirebaseToken();
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Subida exitosa..!", Toast.LENGTH_SHORT).show();
                                                    //Creamos la sesion
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putString(getString(R.string.correo), edtemail.getText().toString().trim());
                                                    editor.putString(getString(R.string.clave), edtclave.getText().toString().trim());
                                                    editor.putString(getString(R.string.nombre_conductor), edtnombre.getText().toString());
                                                    editor.putString(getString(R.string.vehiculo_conductor), envia_tipo_empresa);
                                                    editor.putString(getString(R.string.empresa_conductor), envia_tipo_empresa);
                                                    editor.putString(getString(R.string.fotografia_vehiculo), fotografia_vehiculo);
                                                    editor.putString(getString(R.string.fotografia_conductor), fotografia_conductor);
                                                    editor.putString(getString(R.string.telefono_conductor), edttelefono.getText().toString());
                                                    editor.putString(getString(R.string.marca_conductor), marca);
                                                    editor.putString(getString(R.string.modelo_conductor), edtmodelo.getText().toString());
                                                    editor.putString(getString(R.string.color_conductor), edtcolor.getText().toString());
                                                    editor.putString(getString(R.string.placa_conductor), edtplaca.getText().toString());
                                                    editor.putString(getString(R.string.año_conductor), edtaño.getText().toString());
                                                    // Starting values stored in the session: trips "0",
                                                    // commission "2.00" and rating "5".
                                                    editor.putString(getString(R.string.viaje_conductor), "0");
                                                    editor.putString(getString(R.string.comision_conductor), "2.00");
                                                    editor.putString(getString(R.string.calificacion_conductor), "5");
                                                    editor.putString(getString(R.string.id_conductor), FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                    // commit writes synchronously, so the session is
                                                    // already stored when NuevoChofer2 starts.
                                                    editor.commit();

                                                    // Only the typed name is passed on as an extra;
                                                    // finish takes the registration form off the back
                                                    // stack.
                                                    Intent i = new Intent(MainRegisterc.this, NuevoChofer2.class);
                                                    i.putExtra("nombre",edtnombre.getText().toString());
                                                    startActivity(i);
                                                    finish();

                                                }else {
                                                    mDialog.dismiss();
                                                    Toast.makeText(MainRegisterc.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });

                    }
                })
                .addOnFailureListener(subidaFallida(mDialog))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de Antecedentes policiales/penales y judiciales" + progress + "%");
                    }
                });

    }

    /**
     * Keeps the service spinner in step with the Servicios node for as long as the screen lives.
     * Each data change rebuilds the three parallel arrays, reinstalls the selection listener and
     * sets a new Tiposervicio_Adapter, so changes on the server show up without reopening the
     * screen.
     */
    public void servicios(){
        serviciosListener = FirebaseDatabase.getInstance().getReference("Servicios").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<String> nombre_enviado = new ArrayList<>();
                List<String> icono_enviado = new ArrayList<>();
                List<String> integrantes_enviado = new ArrayList<>();


                // Each child is expected to have a Nombre field; services named "Entregas" are
                // left out of all three lists, so indexes stay aligned across the arrays.
                for(DataSnapshot caseSnapshot:dataSnapshot.getChildren()) {
                    String nombre = caseSnapshot.child("Nombre").getValue(String.class);
                    if(!nombre.equals("Entregas")) {
                        String icono = caseSnapshot.child("Icono").getValue(String.class);
                        String integrantes = caseSnapshot.child("Capacidad").getValue(String.class);
                        nombre_enviado.add(nombre);
                        icono_enviado.add(icono);
                        integrantes_enviado.add(integrantes);
                    }
                }


                //Define item adapter
                nombres_servicio = new String[nombre_enviado.size()];
                nombres_servicio = nombre_enviado.toArray(nombres_servicio);

                iconos_servicio = new String[icono_enviado.size()];
                iconos_servicio = icono_enviado.toArray(iconos_servicio);

                capacidades_servicio = new String[integrantes_enviado.size()];
                capacidades_servicio = integrantes_enviado.toArray(capacidades_servicio);

                // Spinner position i maps straight to nombres_servicio[i], because the adapter set
                // below is built from that same array.
                tipo_vehiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        envia_tipo_empresa = nombres_servicio[i];
                        // Only the exact name "Mototaxi" switches to the motorcycle brand list;
                        // every other service shows the car list.
                        if(envia_tipo_empresa.equals("Mototaxi")){
                            spinnermarca.setAdapter(null);
                            spinnermarca.setAdapter(adaptermoto);

                        }else {
                            spinnermarca.setAdapter(null);
                            spinnermarca.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });




                Tiposervicio_Adapter tipoServicioAdapter = new Tiposervicio_Adapter(getApplicationContext(), iconos_servicio,nombres_servicio,capacidades_servicio);
                tipo_vehiculo.setAdapter(tipoServicioAdapter);

            }

            // A cancelled read is ignored; the spinner keeps whatever list it last had.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Fetches the device's Cloud Messaging token, keeps it in Common.TOKEN_FB and writes it as the
     * token field of Chofer/<uid>. A failed fetch returns silently, and a failed write only shows
     * a toast.
     */
    private void updateFirebaseToken() {
        //Obtenemos el token del dispositivo
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if(!task.isSuccessful()){
                            return;
                        }else {
                            String newToken = task.getResult();
                            Common.TOKEN_FB = task.getResult();

                            Map<String, Object> tokenUpdate = new HashMap<>();
                            // An empty token is left out of the map, so the update then changes no
                            // field.
                            if(!TextUtils.isEmpty(newToken)){
                                tokenUpdate.put("token", newToken);
                            }
                            FirebaseDatabase.getInstance().getReference("Chofer").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .updateChildren(tokenUpdate)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(!task.isSuccessful()){
                                                Toast.makeText(MainRegisterc.this, "Estado: Error", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Detaches the listener from the same Servicios reference servicios used, so the callback
        // no longer runs for a destroyed screen.
        FirebaseDatabase.getInstance().getReference("Servicios").removeEventListener(serviciosListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirmation. Tapping outside the dialog cancels
        // it and keeps the user on the form.
        AlertDialog.Builder builder = new AlertDialog.Builder( MainRegisterc.this);
        builder.setMessage("Regresar sin registrarse?");
        builder.setCancelable(true);
        // "Si" sits on the negative button; it opens MainActivityc and closes this screen.
        builder.setNegativeButton("Si",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent i = new Intent(MainRegisterc.this, MainActivityc.class);
                        startActivity(i);
                        finish();
                        dialog.cancel();

                    }
                });
        // "Cerrar" only finishes this screen and returns to whatever is under it in the back
        // stack.
        builder.setPositiveButton("Cerrar",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        finish();

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Passes every key to the base class; back presses still reach onBackPressed that way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for the given permission when it is missing and reads the device identifier right away
     * when it is already granted. The rationale branch and the plain branch make the same request.
     */
    private void consultarPermiso(final String permiso, Integer request_code) {
        if(ContextCompat.checkSelfPermission(this,permiso)
                != PackageManager.PERMISSION_GRANTED){

            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permiso)){
                ActivityCompat.requestPermissions(this, new String[]{permiso},
                        request_code);

            }else{
                ActivityCompat.requestPermissions(this, new String[]{permiso},
                        request_code);
            }

        }else{
            imei = obtenerIMEI();

        }

    }


    /**
     * Returns the device identifier and also stores it in imei. From Android 8 (API O) on it uses
     * getImei; if that throws, it falls back to a UUID derived from ANDROID_ID. Earlier versions
     * use getDeviceId. Without READ_PHONE_STATE it only requests the permission and returns imei
     * as it was, which can be null.
     */
    private String obtenerIMEI() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager!=null) {
                    try {
                        imei = telephonyManager.getImei();

                    }catch (Exception e){
                        e.printStackTrace();
                        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields
                        // the same UUID string on this device.
                        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        UUID uuid = null;
                        try {
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        imei = uuid.toString();
                    }
                }
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }

        }else{

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager!=null) {
                    imei = telephonyManager.getDeviceId();

                }

            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);

            }
        }
        return imei;
    }


    /**
     * Listener for the brand spinner only: marca takes the text of the selected item, including
     * the placeholder "Marca" that the register button rejects.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        marca = parent.getSelectedItem().toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    //Métodos para tomar foto de perfil

    private void chooseProfilePicture() {
        // Builds and shows a dialog with a camera icon and a gallery icon; it is used only from
        // Android 11 (API R) on. The slot was already set in number_image by the caller.
        AlertDialog.Builder profilePictureDialogBuilder = new AlertDialog.Builder(this);
        View alertView = getLayoutInflater().inflate(R.layout.alert_dialog_profile_picturec, null);

        profilePictureDialogBuilder.setCancelable(true);
        profilePictureDialogBuilder.setView(alertView);

        ImageView imageViewADPPCamera = alertView.findViewById(R.id.imageViewADPPCamera);
        ImageView imageViewADPPGallery = alertView.findViewById(R.id.imageViewADPPGallery);
        profilePictureDialog = profilePictureDialogBuilder.create();
        profilePictureDialog.show();

        // The dialog closes before the permission check. If CAMERA has to be requested, the camera
        // does not open by itself, and the user must tap the photo again after granting it.
        imageViewADPPCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePictureDialog.dismiss();
                if (checkAndRequestPermissions()){
                    takePictureFromCamera();
                }
            }
        });

        // Opens the gallery with request code 1, whose result onActivityResult stores without
        // cropping or scaling.
        imageViewADPPGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePictureFromGallery();
                profilePictureDialog.dismiss();
            }
        });

    }

    /**
     * ACTION_PICK on external image media; the picked item's content URI comes back in the result
     * intent's data.
     */
    private void takePictureFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the camera with request code 2 only when some app can handle ACTION_IMAGE_CAPTURE;
     * otherwise the tap does nothing.
     */
    private void takePictureFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 2);
        }
    }

    /**
     * Returns true when the camera can be used now: below Android 6 (API M) runtime permissions
     * don't apply. When CAMERA is denied it requests it and returns false, so the caller does not
     * start the camera yet.
     */
    private boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.CAMERA}, 20);
            return false;
        }
        return true;
    }


}
