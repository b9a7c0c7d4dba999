/*
 * Shows a driver the summary of a finished trip, lets them rate the passenger and, on close,
 * records the trip and resets the driver's session. onCreate loads the trip from the "misesion"
 * preferences, wires the rating bar and close button, and deletes the chats whose sender is this
 * driver. When the map is ready, settingInformation fills the texts, drops the destination marker
 * and reads the driver's "Chofer" record to compute this trip's commission and the balance after
 * it. The close handler writes history, rating, trip count and balance to Firebase, frees
 * passenger and driver, clears the trip keys and opens ChoferHome. saldito_final and suma_codigo
 * are set only after that driver read returns, so a close before then leaves the stored balance
 * and coupon untouched.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brinelin.pasajero.R;
import com.brinelin.pasajero.conductor.Common.Common;
import com.brinelin.pasajero.conductor.Model.Historial;
import com.brinelin.pasajero.conductor.Model.Rate;
import com.brinelin.pasajero.conductor.Services.cBroadcastReciverLocation;
import com.brinelin.pasajero.conductor.Services.cServiceLocation;
import com.brinelin.pasajero.conductor.utils.MobUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class TripDetail extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Context context;
    TextView txtDate,txtFee,txtTime , txtDistance , txtEstimatedPayout , txtFrom,txtmensajegratis, txtTo,txtBaseFare,txtdescuentaso,txtdescuento,txtsaldoactual,txtsaldototaldescuento,txtgananciapordescuento,nombreparacalificar;

    String recojonombrecliente,usuti,uid_conductor,nombre_conductor,recojoprecio,moneda,tipo,recojofotografia,recojouidpasajero;
    String recojodireccion1,recojodireccion2,vehiculotipo;
    String recojocupon,recojocodigocupon,zonahorario,lati,longi,lati2,longi2,tarifa_base,taribase2,contador_viaje,tiposervicio;
    MaterialRatingBar ratingBar;
    /**
     * ratingStars stays 0 until the user moves the rating bar, and the close button treats 0 as
     * "not rated yet".
     */
    double cup=0,ratingStars=0;
    /**
     * Coupon total read from the driver's "cupon" child, and written back unchanged on close; it
     * stays 0 when that child is absent.
     */
    double suma_codigo;
    /**
     * Holds the balance read from "recarga" and is then reduced in place by this trip's
     * commission.
     */
    double saldoactual;
    /**
     * Commission amount for this trip: price times comision percent over 100.
     */
    Double restasaldo;
    Marker markerDestination;
    /**
     * cant_viaje is the driver's trip count from preferences; comision is a whole percentage that
     * defaults to 0.
     */
    int cant_viaje,comision;
    View mostrar_ganancia_descuento;
    /**
     * Null until the driver record has been read; then the new balance as a two-decimal string
     * with a dot separator.
     */
    String saldito_final;

    DatabaseReference bbdd, bbddga, mDatabase,mDatabase2;
    FirebaseDatabase db;
    DatabaseReference rateDetailRef,driverInformationRef,users,historia_taxi;
    cBroadcastReciverLocation oB;
    FirebaseStorage firebaseStorage;
    StorageReference storageReference;

    SharedPreferences pref;

    Button btnCerrar;

    Context ctx;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        instancia();

        ctx=this;

        nombreparacalificar=findViewById(R.id.nombreparacalificar);

        // Every trip value below comes from this preferences file, filled by earlier screens;
        // empty strings are the defaults.
        pref = getApplicationContext().getSharedPreferences("misesion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Position 4 marks the driver as being on this screen; commit writes synchronously before
        // anything else reads it.
        editor.putInt(getString(R.string.posicionconductor), 4);
        editor.commit();

        comision=pref.getInt(getString(R.string.comision),0);
        moneda=pref.getString(getString(R.string.moneda),"");
        nombre_conductor= pref.getString(getString(R.string.nombre_conductor), "");
        uid_conductor= pref.getString(getString(R.string.id_conductor), "");
        recojoprecio=pref.getString(getString(R.string.precio),"");
        // The base fare shown is the same stored price string.
        taribase2=recojoprecio;
        recojocupon=pref.getString(getString(R.string.cupon),"");
        recojocodigocupon=pref.getString(getString(R.string.codigocupon),"");
        recojofotografia =pref.getString(getString(R.string.fotografia_conductor),"");
        recojodireccion1=pref.getString(getString(R.string.direccion1),"");
        recojodireccion2=pref.getString(getString(R.string.direccion2),"");
        vehiculotipo=pref.getString(getString(R.string.vehiculo_conductor),"");
        tipo=pref.getString(getString(R.string.tiporecibido),"");
        recojonombrecliente =pref.getString(getString(R.string.nombre_pasajero), "");
        nombreparacalificar.setText("Califica a "+recojonombrecliente+" como pasajero");
        recojouidpasajero=pref.getString(getString(R.string.uid_pasajero),"");
        zonahorario=pref.getString(getString(R.string.zona_horaria),"");
        lati=pref.getString(getString(R.string.latconductor),"");
        longi=pref.getString(getString(R.string.lngconductor),"");
        lati2=pref.getString(getString(R.string.lat2conductor),"");
        longi2=pref.getString(getString(R.string.lng2conductor),"");
        contador_viaje=pref.getString(getString(R.string.viaje_conductor),"");
        // The stored count must be an integer string for parseInt to succeed; it is written back
        // incremented when the trip closes.
        cant_viaje= Integer.parseInt(contador_viaje);
        tiposervicio=pref.getString(getString(R.string.serviciotipo),"");


        mDatabase = FirebaseDatabase.getInstance().getReference();

        //Map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback runs onMapReady, which calls settingInformation, so every field it
        // reads is loaded above.
        mapFragment.getMapAsync( this);

        db = FirebaseDatabase.getInstance();
        rateDetailRef = db.getReference("Calificacion_usuario");
        driverInformationRef = db.getReference("Usuarios");
        users = db.getReference("Chofer");

        firebaseStorage= FirebaseStorage.getInstance();
        storageReference=firebaseStorage.getReference();

        txtdescuentaso=findViewById(R.id.descuentaso);
        ratingBar=findViewById(R.id.ratingBar);
        historia_taxi= db.getReference("Historial");



        // Only the latest rating is kept; it is sent as text through submitRateDetails.
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                ratingStars=rating;
            }
        });

        txtgananciapordescuento=findViewById(R.id.txtgananciadescuento);
        txtBaseFare=findViewById(R.id.txtBaseFare);
        txtsaldoactual=findViewById(R.id.txtsaldoactual);
        txtsaldototaldescuento=findViewById(R.id.txtsaldototaldescuento);
        txtdescuento=findViewById(R.id.txtdescuento);
        mostrar_ganancia_descuento=findViewById(R.id.mostrar_ganancia_descuento);

        txtDate=findViewById(R.id.txtDate);
        txtFee=findViewById(R.id.txtFee);
        txtTime = findViewById(R.id.txtTime);
        txtDistance=findViewById(R.id.txtDistance);
        txtEstimatedPayout=findViewById(R.id.txtEstimatedPayout);
        txtFrom=findViewById(R.id.txtFrom);
        txtTo=findViewById(R.id.txtTo);
        txtmensajegratis=findViewById(R.id.txtmensajegratis);


        btnCerrar=findViewById(R.id.btncerrar);


        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks closing until a non-zero rating has been chosen.
                if (ratingStars ==0){
                    Toast.makeText(TripDetail.this,"Porfavor califique el servicio del pasajero",Toast.LENGTH_SHORT).show();
                }else {
                    // comision del chofer
                    FirebaseDatabase.getInstance().getReference("Pedidos").child(recojouidpasajero).child("estado").setValue("concluido");
                    FirebaseDatabase.getInstance().getReference("Solicitudes").child(tipo).child(recojouidpasajero).removeValue();

                    // Driver-side history entry with commission "0"; the passenger-side copy
                    // written by historia_cliente uses "1".
                    Historial historial=new Historial();
                    historial.setPasajero(recojonombrecliente);
                    historial.setPrecio(recojoprecio);
                    historial.setComision("0");
                    historial.setFoto(recojofotografia);
                    historial.setInicio(String.valueOf(recojodireccion1));
                    historial.setFecha(MobUtils.obtenerFechaActual(zonahorario));
                    historial.setFin(String.valueOf(recojodireccion2));
                    // Seconds since the epoch, narrowed to int for the model.
                    historial.setTimestamp((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                    historial.setConductor(String.valueOf(nombre_conductor));

                    // push creates a fresh unique key, so each closed trip adds its own entry
                    // under the driver.
                    historia_taxi.child(uid_conductor).push()
                            .setValue(historial)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(TripDetail.this, "Error al guardar el historial", Toast.LENGTH_SHORT).show();
                                }
                            });



                    // The new count is used both in the Firebase update and in the preferences
                    // reset below.
                    cant_viaje=cant_viaje+1;
                    // The flag is cleared before the location service is stopped.
                    cServiceLocation.serviceRunning = false;
                    stopService(new Intent(TripDetail.this, cServiceLocation.class));

                    // The rating is sent only when a passenger id was stored.
                    if (!recojouidpasajero.equals(""))
                        submitRateDetails(recojouidpasajero);

                    // updateChildren touches only these keys, leaving the rest of the driver
                    // record as it is.
                    Map<String, Object> datos_chofer = new HashMap<String, Object>();
                    datos_chofer.put("viaje", cant_viaje);
                    // Balance and coupon are written only once the driver's record has been read.
                    if (saldito_final != null) {
                        datos_chofer.put("recarga", saldito_final);
                        datos_chofer.put("cupon", suma_codigo);
                    }
                    // The write is started asynchronously; the activity finishes below without
                    // waiting for it.
                    FirebaseDatabase.getInstance().getReference("Chofer").child(uid_conductor).updateChildren(datos_chofer)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {

                                        // On success the new balance is mirrored locally under the
                                        // commission key, but only if it was computed.
                                        SharedPreferences.Editor editor = pref.edit();
                                        if (saldito_final != null)
                                            editor.putString(getString(R.string.comision_conductor), saldito_final);
                                        editor.commit();
                                        Toast.makeText(TripDetail.this, "Gracias", Toast.LENGTH_SHORT).show();


                                    } else
                                        Toast.makeText(TripDetail.this, "Cargando.. ", Toast.LENGTH_SHORT).show();
                                }
                            });


                    // Passenger goes back to "libre" and the driver to "Disponible", so both can
                    // take new trips.
                    Common.cambio_estado_usuario(recojouidpasajero, "libre");
                    // Writes the passenger-side copy of this trip under the passenger's
                    // "Historial".
                    historia_cliente();
                    Common.esti = "Disponible";
                    Common.cambio_estado(uid_conductor, Common.esti);


                    // Position 1 plus the cleared trip keys reset the session; the trip count is
                    // kept and stored incremented.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(getString(R.string.posicionconductor), 1);
                    editor.putString(getString(R.string.id), "");
                    editor.putString(getString(R.string.latconductor), "");
                    editor.putString(getString(R.string.lngconductor), "");
                    editor.putString(getString(R.string.lat2conductor), "");
                    editor.putString(getString(R.string.lng2conductor), "");
                    editor.putString(getString(R.string.precio), "");
                    editor.putString(getString(R.string.tiporecibido), "");
                    editor.putString(getString(R.string.cupon), "");
                    editor.putString(getString(R.string.codigocupon), "");
                    editor.putString(getString(R.string.nombre_pasajero), "");
                    editor.putString(getString(R.string.serviciotipo), "");
                    editor.putString(getString(R.string.telefono_pasajero), "");
                    editor.putString(getString(R.string.address), "");
                    editor.putString(getString(R.string.viaje_conductor), cant_viaje + "");
                    editor.commit();

                    // finish removes this screen, so back from ChoferHome does not return to a
                    // closed trip.
                    Intent intent = new Intent(TripDetail.this, ChoferHome.class);
                    startActivity(intent);
                    finish();


                }

            }
        });

        //BORRANDO LOS CHATS
        bbdd= FirebaseDatabase.getInstance().getReference("Chats");

        // Selects every chat whose "sender" equals this driver's id; a single read, not a live
        // listener.
        Query pregunta2 = bbdd.orderByChild("sender").equalTo(uid_conductor);

        pregunta2.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each matching chat is deleted with its own removeValue call.
                for(DataSnapshot data: snapshot.getChildren()){

                    String chatKey=data.getKey();

                    //borrar el historial de los chats
                    FirebaseDatabase.getInstance().getReference("Chats").child(chatKey).removeValue();

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Pushes a new rating for the user, then, once that write completes, reads all of the user's
     * ratings, averages them and stores the average as "calificacion" under "Usuarios". The
     * average is written under the field recojouidpasajero, which equals usuarioid at the only
     * call site. Example: stored "4.0", "5.0" and "3,5" sum to 12.5 over 3, giving 4.1666,
     * formatted as "4.17".
     */
    private void submitRateDetails(String usuarioid) {

        Rate newRate = new Rate();
        // Stored as text such as "4.0", taken from the float the rating bar reported.
        newRate.setRates(String.valueOf(ratingStars));



        rateDetailRef.child(usuarioid)
                .push()
                .setValue(newRate)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs on completion whether or not the push succeeded; the read then
                        // covers whatever ratings are stored.
                        rateDetailRef.child(usuarioid)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        double totalStars = 0;
                                        int count = 0;
                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                            Rate rate = dataSnapshot.getValue(Rate.class);
                                            // Commas are turned into dots first, so values written
                                            // with a comma decimal separator still parse.
                                            totalStars += Double.parseDouble(rate.getRates().replace(",","."));
                                            count++;
                                        }
                                        // "#.##" keeps at most two decimals and drops trailing
                                        // zeros: 4.5 becomes "4.5", 4.0 becomes "4".
                                        DecimalFormat df = new DecimalFormat("#.##");
                                        double averageStars = totalStars / count;
                                        // The formatter follows the device locale, so a comma
                                        // separator is turned back into a dot before storing.
                                        String averageText= df.format(averageStars).replace(",",".");

                                        Map<String, Object> calificacion = new HashMap<>();
                                        calificacion.put("calificacion", averageText);

                                        driverInformationRef.child(recojouidpasajero)
                                                .updateChildren(calificacion)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {

                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // Only the failure of the initial push is reported; errors in the later read and
                // average update are silent.
                Toast.makeText(TripDetail.this, "Rate failed", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Writes the passenger's copy of the trip as one pushed entry, with the date, driver,
     * addresses, price and start and end coordinates. Each field is its own setValue call and so
     * its own write, not one atomic object.
     */
    private void historia_cliente() {
        // Seconds since the epoch, kept as a long here, unlike the int used in the driver's
        // history.
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        DatabaseReference historia_pasajero= FirebaseDatabase.getInstance().getReference("Usuarios").child(recojouidpasajero).child("Historial").push();

        historia_pasajero.child("fecha").setValue(MobUtils.obtenerFechaActual(zonahorario));
        historia_pasajero.child("conductor").setValue(nombre_conductor);
        historia_pasajero.child("foto").setValue(recojofotografia);
        historia_pasajero.child("inicio").setValue(recojodireccion1);
        historia_pasajero.child("fin").setValue(recojodireccion2);
        historia_pasajero.child("comision").setValue("1");
        historia_pasajero.child("precio").setValue(recojoprecio);
        historia_pasajero.child("timestamp").setValue(timestamp);
        historia_pasajero.child("pasajero").setValue(recojonombrecliente);
        // Coordinates are stored as "lat,lng" text built from the stored strings.
        historia_pasajero.child("coord_inicio").setValue(lati+","+longi);
        historia_pasajero.child("coord_fin").setValue(lati2+","+longi2);


    }

    /**
     * The map must be stored before settingInformation, which adds the destination marker and
     * moves the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;
       settingInformation();
    }

    private void instancia() {
        context= this;
    }

    /**
     * Fills the summary texts from the stored trip, starts the read of the driver's record to
     * compute commission and the new balance, and marks the destination on the map. The balance
     * texts appear only when that read returns; the rest is set right away.
     */
    private void settingInformation() {
        if (getIntent() !=null)
        {   if(tiposervicio.equals("UA")){usuti="Usuarios";}else {usuti="Usuarios_telefonicos";}
            txtDate.setText(MobUtils.obtenerFechaActual(zonahorario));
            // The regex drops a trailing ".0": "S/ 12.0" shows as "S/ 12", while "12.50" is left
            // alone.
            txtFee.setText((moneda+" "+ recojoprecio).replaceAll("\\.0$", ""));
            txtEstimatedPayout.setText((moneda+" "+ recojoprecio).replaceAll("\\.0$", ""));

            // A single read of this driver's record; nothing happens when the record is missing.
            mDatabase
                    .child("Chofer")
                    .child(uid_conductor)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                // Assumes "recarga" exists once the record does; commas become
                                // dots before parsing.
                                String getsaldo = snapshot.child("recarga").getValue().toString().replace(",",".");


                              saldoactual = Double.parseDouble(getsaldo);
                                if (snapshot.child("cupon").exists())
                                    suma_codigo = Double.parseDouble(snapshot.child("cupon").getValue().toString());

                                double antes = Double.parseDouble(recojoprecio.replace(",","."));
                                // Example: price "20" with comision 10 gives 20 * 10 / 100 = 2.0,
                                // shown as "S/ 2" once the ".0" is stripped.
                                restasaldo =antes* comision /100;
                                txtdescuento.setText((moneda+" "+ restasaldo).replaceAll("\\.0$", ""));
                                txtsaldoactual.setText((moneda+" "+ saldoactual).replaceAll("\\.0$", ""));
                                txtdescuentaso.setText("Comisión por este viaje "+comision+"%");


                                // Continuing the example, a balance of 50 becomes 48.0, which the
                                // close button later stores as "recarga".
                                saldoactual =saldoactual- restasaldo ;

                                // String.format follows the device locale and may yield "48,00",
                                // so the comma is swapped for a dot.
                                saldito_final=String.format("%.2f", saldoactual).replace(",",".");



                                txtsaldototaldescuento.setText(moneda+" "+ saldito_final);





                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

            // Duration and distance come from the launching intent's "time" and "distance" extras,
            // not from preferences.
            txtTime.setText(String.format("%s min",getIntent().getStringExtra("time")));
            txtDistance.setText(String.format("%s km",getIntent().getStringExtra("distance")));

            txtFrom.setText(recojodireccion1);
            txtTo.setText(recojodireccion2);

            // The destination coordinates must be parseable numbers; they are empty only after the
            // trip keys have been cleared.
            LatLng estadestino= new LatLng(Double.parseDouble(lati2),Double.parseDouble(longi2));

            // Only the marker icon depends on the vehicle type; both branches show the same base
            // fare.
            if (vehiculotipo.equals("Mototaxi")) {
                txtBaseFare.setText((moneda+" "+ taribase2).replaceAll("\\.0$", ""));

                markerDestination=mMap.addMarker(new MarkerOptions().position(estadestino).icon(BitmapDescriptorFactory.fromResource(R.drawable.mototaxi)).title(getString(R.string.destinofinal)));
                markerDestination.showInfoWindow();

            }else {txtBaseFare.setText((moneda+" "+ taribase2).replaceAll("\\.0$", ""));
                markerDestination=mMap.addMarker(new MarkerOptions().position(estadestino).icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).title(getString(R.string.destinofinal)));
                markerDestination.showInfoWindow();

            }


            // Zoom 16 centres the camera closely on the destination marker.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(estadestino,16));

        }


    }


    /**
     * super is not called, so back never leaves this screen; the trip can only be closed through
     * the button.
     */
    @Override
    public void onBackPressed() {

        Toast.makeText(this, getString(R.string.presionaparafinalizar), Toast.LENGTH_SHORT).show();
    }
}
