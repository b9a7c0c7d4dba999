/*
 * Shows a driver one passenger's trip request and lets the driver answer with a price offer and an
 * arrival time. onCreate reads the driver's profile from the "misesion" preferences and the trip
 * from intent extras, then wires the price buttons. onMapReady subscribes to the driver's own
 * position in Firebase; setMarker stores it in location, and ejecutar waits for that before
 * getDirection and getDirection2 fetch the driver-to-pickup and pickup-to-destination routes. A
 * tapped price lands in mipropuesta, antesdeenviarpropuesta asks for the minutes to arrival, and
 * mandandosolicitud notifies the passenger, writes a Propuesta under Propuestas and opens
 * ChoferHome.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.developer.kalert.KAlertDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinelin.pasajero.R;
import com.brinelin.pasajero.conductor.Common.Common;
import com.brinelin.pasajero.conductor.Constans.DirectionJSONParser;
import com.brinelin.pasajero.conductor.Model.DataMessage;
import com.brinelin.pasajero.conductor.Model.DecodeAddress;
import com.brinelin.pasajero.conductor.Model.FCMResponse;
import com.brinelin.pasajero.conductor.Model.Propuesta;
import com.brinelin.pasajero.conductor.Model.Token;
import com.brinelin.pasajero.conductor.Remote.IFCMService;
import com.brinelin.pasajero.conductor.Remote.IGoogleAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own map callback: getMapAsync in onCreate leads to onMapReady once the map
 * can be used.
 */
public class Postdetailregateo extends FragmentActivity implements OnMapReadyCallback {

    TextView txtcantpersonas;
    TextView txtcantmaletas;
    TextView horahora;

    View horita;

    /**
     * Assigned only in onMapReady. The route code reads it safely because ejecutar waits for
     * location, and only the subscription started in onMapReady can set location.
     */
    GoogleMap mMap;

    /**
     * mService returns a directions response body as a String. mFCMService posts the data message
     * built in enviapropuesta.
     */
    IGoogleAPI mService;

    IFCMService mFCMService;

    TextView  calificacion_usu;
    TextView  nombre_usu;

    FirebaseDatabase db;
    /**
     * Root reference for offers. mandandosolicitud writes one child per passenger uid and, under
     * it, one per driver id.
     */
    DatabaseReference envia_propuesta;

    /**
     * The driver's latest position from setMarker. It stays null until the first Firebase update
     * arrives, and ejecutar polls for it.
     */
    LatLng location;
    //obteniendo la ubicacion del usuario por medio de intents
    String uidusuario;
    String logo_empresa;
    String nombre;
    String direccion1;
    String direcccion2;
    String nota;
    String varios;
    String telefono;
    /**
     * Pickup coordinates parsed from the latini and lngini extras. getDirection uses them as its
     * destination and getDirection2 as its origin.
     */
    Double lati;
    Double longi;
    String latini;
    String lngini;
    /**
     * Drop-off coordinates parsed from latfin and lngfin. onMapReady parses those strings again
     * for its house pin.
     */
    Double lati2;
    Double longi2;
    String latfin;
    String lngfin;
    /**
     * The driver's own push token from preferences, copied into the Propuesta.
     */
    String tokenconductor;
    /**
     * Directions API key. It is appended after the request URL is logged, so the logged URL
     * carries no key.
     */
    String key_google;

    Context ctx;

    /**
     * The passenger's push token from the intent. enviapropuesta addresses the offer notification
     * to it.
     */
    String token;
    String tokens_despachador;
    /**
     * Currency text placed before every price label, followed by a space.
     */
    String moneda;
    String postUrl = "https://fcm.googleapis.com/fcm/send";
    String postBodyreca;

    /**
     * Custom-price dialog. A new one is built each time tari4 is tapped while it still shows the
     * prompt. Its accept and cancel handlers dismiss it through this field.
     */
    AlertDialog dialogo_precio=null;

    private double llat;
    private double llng;
    private Marker carMarker;
    /**
     * Kept so onDestroy can detach the same listener from Trabajando/Disponible/<id_conductor>.
     */
    private ValueEventListener posicionListener;
    /**
     * Map markers keyed by snapshot key. The first update for a key adds a marker; each later
     * update animates the stored marker instead.
     */
    private HashMap<String, Marker> mMarkers = new HashMap<>();


    AlertDialog dd=null;
    boolean solounita=true;

    Marker sourceMarker, destineMarker;
    /**
     * sourceAddress holds the driver-to-pickup minutes and km from getDirection, and
     * destinationAddress the pickup-to-destination text from getDirection2. Both feed the bubble
     * markers added once the map loads.
     */
    DecodeAddress sourceAddress, destinationAddress;

    private String destination;

    private Circle riderMarker;
    private Marker driverMarker;


    private Marker markerDes2,markerDes;
    boolean camara=true;

    /**
     * The pickup-to-destination line drawn by ParserTask. ejecutar removes it before fetching
     * again.
     */
    private Polyline direction;
    /**
     * The driver-to-pickup line drawn by ParserTask0.
     */
    private Polyline direction0;
    /**
     * The parser task started most recently. getDirection and getDirection2 both assign it, so it
     * holds whichever response came second. The lifecycle callbacks cancel it while it is still
     * running.
     */
    AsyncTask trazo;

    /**
     * Points decoded from the overview_polyline of the last route in getDirection's response.
     */
    private List<LatLng> polyLineList;
    /**
     * Points decoded from the overview_polyline of the last route in getDirection2's response.
     */
    private List<LatLng> polyLineList2;

    /**
     * Two-point path for the marker animation: the previous position and the newest one. setMarker
     * replaces it whenever the coordinates change.
     */
    private List<LatLng> mPathPolygonPoints;

    /**
     * Index into mPathPolygonPoints for the chain of turn and move animations. nextTurnAnimation
     * advances it, and nothing resets it.
     */
    int mIndexCurrentPoint;

    Button btnaceptare;

    TextView edtdireccioninicio;
    TextView edtdireccionfin;

    /**
     * The passenger's asked price as a number, used in the balance check in onCreate.
     */
    double precio_pedido;
    TextView tnota;

    Button tari1,tari2,tari3,tari4;

    EditText edtpreciasito;

    TextView tvacepta,tvcancela;

    /**
     * tarifa1 to tarifa3 are the asked price plus 1, 2 and 3. tarifa4 is the typed price.
     * mipropuesta is whichever price the driver tapped; the confirm dialog, the Propuesta and the
     * ChoferHome extras read it.
     */
    double tarifa1,tarifa2,tarifa3,tarifa4,mipropuesta;

    /**
     * The last position seen by setMarker, 0.0 before the first update. Each new reading is
     * compared with it to detect movement.
     */
    double latB=0.0,lngB=0.0;

    /**
     * The driver_ fields come from preferences. foto, precio and calificacion describe the
     * passenger and come from the intent.
     */
    String nombre_conductor, foto_conductor, id_conductor, modelo_conductor,marca_conductor,calificacion_conductor,viaje_conductor,
            comision_conductor, foto, precio,calificacion;
    int viajes;
    /**
     * Commission percentage from preferences, 0 when the key is missing.
     */
    int comision;

    SharedPreferences pref;

    AlertDialog aaq=null;

    CircleImageView image_usu;

    /**
     * Unrotated icon bitmap for the moving marker. animateCarMove picks it by tipo, and
     * animateCarTurn reuses it.
     */
    Bitmap mMarkerIcon;

    /**
     * The newest coordinates read by setMarker.
     */
    double lnglng, latilati;

    TextView cancel;

    Button btncancelar;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The driver's position as "lat,lng" text, filled by getDirection's response and sent as the
     * Propuesta distance. It stays empty until that response is parsed.
     */
    String distancia_final = "";

    final Handler handler = new Handler();

    Runnable r;

    /**
     * Durations in milliseconds of one turn and one move. At the 16 ms frame delay, a 5000 ms move
     * takes about 312 frames.
     */
    long TURN_ANIMATION_DURATION = 5000L;
    long MOVE_ANIMATION_DURATION = 5000L;

    @Override
    protected void onDestroy() {
        // Detaches the position listener so setMarker is not called for this map after the
        // activity is gone, then stops a parser task that is still running.
        handler.removeCallbacks(r);
        if (posicionListener != null)
            FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible")
                    .child(id_conductor).removeEventListener(posicionListener);
        if ( trazo!=null && trazo.getStatus()!=AsyncTask.Status.FINISHED )
            trazo.cancel(true);

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(r);
        // Cancelling a pending AsyncTask stops its onPostExecute, so no route is added to the map
        // after the activity leaves the foreground; its onCancelled closes the progress dialog.
        if ( trazo!=null && trazo.getStatus()!=AsyncTask.Status.FINISHED )
            trazo.cancel(true);

        super.onPause();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(r);
        if ( trazo!=null && trazo.getStatus()!=AsyncTask.Status.FINISHED )
            trazo.cancel(true);

        super.onStop();
    }

    /**
     * Runs in a fixed order: preferences, map request, views, intent data, button handlers, route
     * polling, then the balance check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);

        // Keeps the screen on, and turns it on, while the request is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        ctx=this;

        // Missing keys read as "" or 0.
        pref = getApplicationContext().getSharedPreferences("misesion", Context.MODE_PRIVATE);
        key_google=pref.getString(getString(R.string.key),"");
        tokenconductor=pref.getString(getString(R.string.tokenmio),"");

        moneda=pref.getString(getString(R.string.moneda),"");

        nombre_conductor=pref.getString(getString(R.string.nombre_conductor),"");
        foto_conductor=pref.getString(getString(R.string.fotografia_conductor),"");
        id_conductor=pref.getString(getString(R.string.id_conductor),"");
        modelo_conductor=pref.getString(getString(R.string.modelo_conductor),"");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mylocMap);
        // Map work waits for onMapReady, which getMapAsync calls later once the map is ready.
        mapFragment.getMapAsync(this);

        mService= Common.getGoogleAPI();
        mFCMService=Common.getFCMService();

        logo_empresa=pref.getString(getString(R.string.logo_empresa),"");

        marca_conductor=pref.getString(getString(R.string.marca_conductor),"");

        comision_conductor=pref.getString(getString(R.string.comision_conductor),"");
        comision=pref.getInt(getString(R.string.comision),0);
        calificacion_conductor=pref.getString(getString(R.string.calificacion_conductor),"");
        viaje_conductor=pref.getString(getString(R.string.viaje_conductor),"");

        txtcantmaletas= findViewById(R.id.txtcantmaleta);
        txtcantpersonas= findViewById(R.id.txtcantpersona);

        horahora= findViewById(R.id.horahora);
        horita= findViewById(R.id.horita);

        image_usu=findViewById(R.id.image_usu);

        // The omitir field is declared near the end of the class.
        omitir=findViewById(R.id.txtomitir);

        nombre_usu=findViewById(R.id.nombre_usu);

        tnota=findViewById(R.id.notinoti);


        calificacion_usu=findViewById(R.id.calificacion_usu);
        edtdireccioninicio=findViewById(R.id.edtdireccioninicio);
        edtdireccionfin=findViewById(R.id.edtdireccionfin);
        precio_usu=findViewById(R.id.precio_usu);
        btnaceptare=findViewById(R.id.btnaceptare);
        tari1=findViewById(R.id.tari1);
        tari2=findViewById(R.id.tari2);
        tari3=findViewById(R.id.tari3);
        tari4=findViewById(R.id.tari4);

        db= FirebaseDatabase.getInstance();
        envia_propuesta=db.getReference("Propuestas");

        // getStringExtra returns null for any key that is absent, so each missing text extra
        // leaves its field null.
        if(getIntent()!=null){
            nombre=getIntent().getStringExtra("nombre");
            direccion1=getIntent().getStringExtra("direccion1");
            direcccion2=getIntent().getStringExtra("direccion2");
            calificacion=getIntent().getStringExtra("calificacion");
            viajes=getIntent().getIntExtra("viajes",0);
            precio=getIntent().getStringExtra("precio");
            foto=getIntent().getStringExtra("foto");
            latini=getIntent().getStringExtra("latini");
            lngini=getIntent().getStringExtra("lngini");
            latfin=getIntent().getStringExtra("latfin");
            lngfin=getIntent().getStringExtra("lngfin");
            token=getIntent().getStringExtra("token");
            uidusuario=getIntent().getStringExtra("uidusuario");
            telefono=getIntent().getStringExtra("telefono");
            nota= getIntent().getStringExtra("nota");
            varios= getIntent().getStringExtra("varios");




            // The four coordinate extras must hold numeric text. Double.parseDouble throws on null
            // or non-numbers, and nothing here catches that. The parsed values are reused by both
            // route requests.
            lati= Double.parseDouble(latini);
            longi= Double.parseDouble(lngini);
            lati2= Double.parseDouble(latfin);
            longi2=Double.parseDouble(lngfin);


            // The passenger photo loads only for a non-empty URL. Otherwise the view keeps its
            // layout image.
            if(foto !=null && !TextUtils.isEmpty(foto)){
                Picasso.get().load(foto).into(image_usu);
            }

            nombre_usu.setText(nombre);

            // Shows the rating followed by the trip count, for example 4.8(12).
            calificacion_usu.setText(calificacion+"("+viajes+")");
            edtdireccioninicio.setText(direccion1);
            edtdireccionfin.setText(direcccion2);
            tnota.setText(nota);
            // Strips a trailing ".0", so "$ 12.0" shows as "$ 12" and "$ 12.05" stays.
            precio_usu.setText((moneda+" "+precio).replaceAll("\\.0$",""));

            // Uses the same ".0" stripping as the price label: precio "12.0" with moneda "$" gives
            // "ACEPTAR POR $ 12".
            btnaceptare.setText(("ACEPTAR POR "+moneda+" "+precio).replaceAll("\\.0$",""));

            // Counter-offers are the asked price plus 1, 2 and 3. Each button shows the price it
            // sends: precio "12.5" gives 13.5, shown as 13.5.
            tarifa1 =Double.parseDouble(precio)+1;

            tari1.setText((moneda+" "+tarifa1).replaceAll("\\.0$",""));

            tarifa2 =Double.parseDouble(precio)+2;

            tari2.setText((moneda+" "+tarifa2).replaceAll("\\.0$",""));

            tarifa3 =Double.parseDouble(precio)+3;

            tari3.setText((moneda+" "+tarifa3).replaceAll("\\.0$",""));

        }
        // Stores the passenger's rating under the calificacion_u key. commit writes it before the
        // method continues. A missing extra stores null.
        SharedPreferences.Editor editor2=pref.edit();

        editor2.putString(getString(R.string.calificacion_u),calificacion);
        editor2.commit();

        // Accepting the asked price sets mipropuesta to the parsed precio and opens the
        // arrival-time dialog. Nothing is sent until a minutes option is picked.
        btnaceptare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mipropuesta=Double.parseDouble(precio);
                antesdeenviarpropuesta();

            }
        });

        // The three counter-offer buttons only set mipropuesta and open the same dialog.
        tari1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mipropuesta=tarifa1;
                antesdeenviarpropuesta();

            }
        });

        tari2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mipropuesta=tarifa2;
                antesdeenviarpropuesta();

            }
        });
        tari3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mipropuesta=tarifa3;
                antesdeenviarpropuesta();

            }
        });

        // A dual-role button. While its text equals "Pon tu precio" exactly, a tap opens the price
        // dialog. Once a price is accepted the text changes, and later taps send tarifa4.
        tari4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tari4.getText().toString().equals("Pon tu precio") ) {
                    LayoutInflater inflater = getLayoutInflater();
                    AlertDialog.Builder alert = new AlertDialog.Builder(Postdetailregateo.this);

                    View dialogoPreguntar = inflater.inflate(R.layout.preciodetarifac, null);
                    tvacepta=dialogoPreguntar.findViewById(R.id.tvacepta);
                    tvcancela=dialogoPreguntar.findViewById(R.id.tvCancela);
                    edtpreciasito=dialogoPreguntar.findViewById(R.id.preciasito);

                    // Focus, a click after 500 ms and SOFT_INPUT_STATE_VISIBLE below together
                    // bring up the keyboard for the price field.
                    edtpreciasito.requestFocus();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            edtpreciasito.performClick();
                        }
                    };

                    new Handler().postDelayed(runnable, 500);


                    edtpreciasito.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The accept button shows only while the field holds text.
                            tvacepta.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Accept copies the typed text onto tari4, so the next tap sends it, and
                    // parses that text into tarifa4. The label is written without ".0" stripping.
                    tvacepta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            tari4.setText(moneda+" "+edtpreciasito.getText().toString());

                            tarifa4=Double.parseDouble(edtpreciasito.getText().toString());

                            dialogo_precio.dismiss();
                        }
                    });

                    // Cancel leaves tari4 unchanged, so the next tap prompts again.
                    tvcancela.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogo_precio.dismiss();
                        }
                    });

                    alert.setView(dialogoPreguntar);

                    dialogo_precio=alert.create();
                    dialogo_precio.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE

                    );


                    dialogo_precio.show();
                } else {

                    mipropuesta=tarifa4;
                    antesdeenviarpropuesta();

                }

            }
        });

        // Skipping closes this screen without sending anything.
        omitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

        // Empty lists until a route response replaces them.
        polyLineList=new ArrayList<>();
        polyLineList2=new ArrayList<>();


        // Starts the 1300 ms route polling. It runs alongside the balance check below.
        ejecutar();

        precio_pedido= Double.parseDouble(precio);



        // The driver may bid only when the balance in comision_conductor is strictly greater than
        // the commission on the asked price. With precio 20 and comision 10 the bar is 20 * 10 /
        // 100 = 2.0, so a balance of 2 gets the warning.
        if(Double.parseDouble(comision_conductor)>precio_pedido * comision/ 100) {



        } else{


            // Both choices close the warning. "No" also closes this screen; "Si" opens Pagos, and
            // this screen stays open under it.
            new KAlertDialog(this, KAlertDialog.WARNING_TYPE)
                    .setTitleText("Saldo Insuficiente")
                    .setContentText("No cuentas con saldo suficiente para tomar este servicio, deseas recargar?")
                    .setCancelText("No")
                    .setConfirmText("Si")
                    .showCancelButton(true)
                    .setCancelClickListener(new KAlertDialog.KAlertClickListener() {
                        @Override
                        public void onClick(KAlertDialog sDialog) {


                            sDialog.cancel();
                            finish();

                        }
                    })
                    .setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                        @Override
                        public void onClick(KAlertDialog sDialog) {
                            sDialog.cancel();

                            Intent intent = new Intent(Postdetailregateo.this, Pagos.class);
                            startActivity(intent);

                        }
                    })
                    .show();



        }

    }

    /**
     * Sets up the map, starts the position subscription and adds the drop-off pin.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.setTrafficEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setBuildingsEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);



        // Caps zoom at 16, so framing points that lie close together cannot zoom in further.
        mMap.setMaxZoomPreference(16.0f);

        subscribeToUpdates();



                // The drop-off pin sits at the raw latfin and lngfin values. The pins in
                // getDirection2 sit at the decoded route ends.
                markerDes2=mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(latfin
                        ), Double.parseDouble(lngfin)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.markercasa)));
                markerDes2.showInfoWindow();

    }
    /**
     * Turns one Firebase snapshot into a marker update. The value must be a map with "l" as a
     * [lat, lng] list of numbers, plus "conductor" and "tipo". A missing field or a wrong type
     * throws and lands in the catch at the end.
     */
    private void setMarker(DataSnapshot dataSnapshot, Marker marker) {
        try {
            String key = dataSnapshot.getKey();
            HashMap<String,Object> value = (HashMap<String,Object>) dataSnapshot.getValue();
            List<Number> latlng =  (List<Number>) value.get("l");
            Number lat = latlng.get(0);
            Number lng = latlng.get(1);
            latilati = lat.doubleValue();
            lnglng=lng.doubleValue();


                // The path pair is rebuilt when either coordinate changes. The first pair begins at
                // the driver's own position.
                if (latB != latilati || lngB != lnglng) {
                    mPathPolygonPoints = new ArrayList<>();

                    // Example: after a reading of (1.0, 2.0), a new reading of (1.0, 2.001) yields
                    // the pair (1.0, 2.0) to (1.0, 2.001), which the marker slides along over 5000
                    // ms.
                    LatLng startPosition = location == null ? new LatLng(latilati, lnglng) : new LatLng(latB, lngB);
                    location = new LatLng(latilati,lnglng);

                    mPathPolygonPoints.add(startPosition);
                    mPathPolygonPoints.add(location);


                    latB = latilati;
                    lngB = lnglng;
                }



            String chofer = value.get("conductor").toString();
            // tipo chooses the icon. It is compared, case-sensitively, with five names below.
            String tipo = value.get("tipo").toString();

                llat = latilati;
                llng = lnglng;

            // Removes the static car that getDirection placed, so from then on only the animated
            // marker shows the driver.
            if(markerclone != null)markerclone.remove();


            // The first update for a key adds a marker. A tipo outside the five names adds no
            // marker and stores nothing in mMarkers, so the next update tries again.
            if(!mMarkers.containsKey(key))
            {
                if(tipo.equals("Viaje")){
                    Marker mMarker = mMap.addMarker(new MarkerOptions().title("Disponible").position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).anchor(0.5f, 0.5f));
                    animateCarMove(tipo, mMarker,mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
                    mMarkers.put(key, mMarker);

                }
                if(tipo.equals("Mototaxi")){
                    Marker mMarker = mMap.addMarker(new MarkerOptions().title("Disponible").position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.mototaxi)).anchor(0.5f, 0.5f));
                    animateCarMove(tipo, mMarker,mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
                    mMarkers.put(key, mMarker);

                }
                if(tipo.equals("Entregas")){
                    Marker mMarker = mMap.addMarker(new MarkerOptions().title("Disponible").position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).anchor(0.5f, 0.5f));
                    animateCarMove(tipo, mMarker,mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
                    mMarkers.put(key, mMarker);
                }
                if(tipo.equals("Van")){
                    Marker mMarker = mMap.addMarker(new MarkerOptions().title("Disponible").position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).anchor(0.5f, 0.5f));
                    animateCarMove(tipo, mMarker,mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
                    mMarkers.put(key, mMarker);
                }
                if(tipo.equals("Flete")){
                    // "Mototaxi" is the only type drawn with the mototaxi drawable; every other type
                    // uses particular.
                    Marker mMarker = mMap.addMarker(new MarkerOptions().title("Disponible").position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).anchor(0.5f, 0.5f));
                    animateCarMove(tipo, mMarker,mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
                    mMarkers.put(key, mMarker);
                }
            }
            else {
                // For a known key, the stored marker animates from the previous position to the
                // new one. If the coordinates did not change, mPathPolygonPoints still holds the
                // last pair, and that move plays again.
                animateCarMove(tipo, mMarkers.get(key), mPathPolygonPoints.get(0),mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
            }
            LatLngBounds.Builder bu = new LatLngBounds.Builder();

            for(Marker allMarkers: mMarkers.values()){
                bu.include(allMarkers.getPosition());
            }
            LatLngBounds bounds = bu.build();

        }
        catch (Exception e){
            // Any failure above, such as a missing field, is caught here and shows a blank toast.
            // Assignments made before the failure, such as location, stay in place.
            Toast.makeText(Postdetailregateo.this,"",Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Listens on Trabajando/Disponible/<id_conductor>, so each change there moves this driver's
     * own marker. onDestroy removes the listener.
     */
    private void subscribeToUpdates() {
        posicionListener = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible")
                .child(id_conductor).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Firebase delivers this callback on the main thread, which the map and marker
                // calls in setMarker need.
                setMarker(dataSnapshot, carMarker);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
    /**
     * Slides a marker from beginLatLng to endLatLng over duration ms, re-posting itself every 16
     * ms. The icon is rotated to the bearing once before the slide starts. When t reaches 1,
     * control passes to nextTurnAnimation.
     */
    private void animateCarMove(String tipo,  final Marker marker, final LatLng beginLatLng, final LatLng endLatLng, final long duration) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();


        // tipo picks the bitmap. An empty or unknown tipo, such as the empty one nextMoveAnimation
        // passes, keeps the bitmap from the previous call.
        if(tipo.equals("Viaje")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
        }
        if(tipo.equals("Mototaxi")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mototaxi);
        }
        if(tipo.equals("Entregas")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
        }
        if(tipo.equals("Van")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
        }
        if(tipo.equals("Flete")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
        }


        // getAngle returns radians from -π to π, clockwise from north. Multiplying by 180/π gives
        // degrees for Matrix.postRotate, so a due-east move gives 90.
        float rotation = (float) (getAngle(beginLatLng, endLatLng) * 180 / Math.PI);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        Bitmap rotatedIcon = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(),
                mMarkerIcon.getHeight(), matrix, true);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(rotatedIcon));
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // LinearInterpolator returns its input unchanged, so t equals elapsed/duration.
                // After 2500 of 5000 ms, t is 0.5 and the marker sits halfway.
                float t = interpolator.getInterpolation((float) elapsed / duration);

                double lat = t * (endLatLng.latitude - beginLatLng.latitude) + beginLatLng.latitude;
                double lngDelta = endLatLng.longitude - beginLatLng.longitude;
                // Take the short way across the antimeridian
                if (Math.abs(lngDelta) > 180.0) {
                    // Example: going from longitude 179 to -179 gives a raw delta of -358. Adding
                    // 360 gives 2, so the marker takes a 2-degree step east.
                    lngDelta = lngDelta - Math.signum(lngDelta) * 360.0;
                }
                double lng2 = lngDelta * t + beginLatLng.longitude;
                marker.setPosition(new LatLng(lat, lng2));
                // Frames repeat every 16 ms until t reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    nextTurnAnimation(marker);
                }
            }
        });
    }
    /**
     * Advances to the next corner of mPathPolygonPoints and turns the icon from the bearing of the
     * segment just travelled to the bearing of the next one. The turn runs only if a point follows
     * the new index: with a two-point path the index becomes 1, and 1 < 2 - 1 fails.
     */
    private void nextTurnAnimation(Marker marker) {

        mIndexCurrentPoint++;
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            LatLng prevLatLng = mPathPolygonPoints.get(mIndexCurrentPoint - 1);
            LatLng currentLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
            LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);

            // Bearings of the incoming and outgoing segments, in degrees
            float beginRotation = (float) (getAngle(prevLatLng, currentLatLng) * 180 / Math.PI);
            float endRotation = (float) (getAngle(currentLatLng, nextLatLng) * 180 / Math.PI);

            animateCarTurn(marker, beginRotation, endRotation, TURN_ANIMATION_DURATION);
        }

    }
    /**
     * Rotates the icon linearly from startRotation to endRotation over duration ms, rebuilding the
     * rotated bitmap every 16 ms, then chains to nextMoveAnimation. deltaRotation is the plain
     * difference, so a turn from 350 to 10 goes through -340 degrees rather than +20.
     */
    private void animateCarTurn(final Marker marker, final float startRotation, final float endRotation,
                                final long duration) {

        //Rotate mMarker as direction
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();

        final float deltaRotation = (endRotation - startRotation);

        Matrix matrix = new Matrix();
        matrix.postRotate(startRotation);

        Bitmap rotatedIcon = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(),
                mMarkerIcon.getHeight(), matrix, true);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(rotatedIcon));

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);

                // Rotation
                Matrix matrix = new Matrix();
                matrix.postRotate(startRotation + (t * deltaRotation));

                Bitmap rotatedIcon = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(),
                        mMarkerIcon.getHeight(), matrix, true);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(rotatedIcon));

                // Request for next turn animation
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    nextMoveAnimation(marker);
                }

            }
        });
    }

    /**
     * Moves from the current path point to the one after it, using the same bounds check as
     * nextTurnAnimation. It passes an empty tipo, so animateCarMove keeps the previous icon.
     */
    private void nextMoveAnimation(Marker marker) {
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
            LatLng currentLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);

            animateCarMove("",marker, nextLatLng, currentLatLng, MOVE_ANIMATION_DURATION);
        }
    }
    /**
     * Initial great-circle bearing from beginPoint to endPoint in radians: atan2 of sin Δλ·cos φ2
     * against cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ. North gives 0, east gives π/2, and two equal
     * points give atan2(0, 0) = 0.
     */
    private double getAngle(LatLng beginPoint, LatLng endPoint) {
        double f1 = Math.PI * beginPoint.latitude / 180.0;
        double f2 = Math.PI * endPoint.latitude / 180.0;
        double dl = Math.PI * (endPoint.longitude - beginPoint.longitude) / 180.0;
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return Math.atan2(y, x);

    }

    /**
     * getDirection reads location, which only setMarker assigns. The 1300 ms delay lets a first
     * position update arrive. If none has, the routes wait another 1300 ms, until one arrives or
     * the screen is destroyed.
     */
    private void ejecutar(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (location == null && !isDestroyed()) {
                    new Handler().postDelayed(this, 1300);
                    return;
                }
                // direction is null unless a pickup-to-destination line has been drawn before.
                if (direction != null) {
                    direction.remove();
                }

                // Both requests go out together, and their responses may arrive in either order.
                getDirection();
                getDirection2();

            }
        }, 1300);

    }
    /**
     * Requests the driving route from the driver's location to the pickup point. The response
     * starts ParserTask0 to draw the line, decodes the overview polyline, fills sourceAddress with
     * minutes and km, places a static car at location and records distancia_final. On a failed
     * call, nothing happens.
     */
    private void getDirection(){

        try
        {
            String requestApi = Common.baseURL+"maps/api/directions/json?mode=driving&"
                    +"transit_routing_preference=less_driving&"
                    +"origin="+location.latitude+","+location.longitude+"&"
                    +"destination="+lati+","+longi;
            Log.d("Drivertracking",requestApi);
            requestApi += "&key="+key_google;


            mService.getPath(requestApi)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {


                            try {


                            // ParserTask0 parses the same body off the main thread to draw the
                            // driver-to-pickup line. The decoding below runs at the same time on
                            // the main thread.
                            trazo=new ParserTask0().execute(response.body().toString());

                            JSONObject directionsJson=new JSONObject(response.body());
                            JSONArray routesJson=directionsJson.getJSONArray("routes");

                            // Each route overwrites polyLineList, so the list ends up holding the
                            // points of the last route.
                            for(int i=0;i<routesJson.length();i++)
                            {
                                JSONObject route=routesJson.getJSONObject(i);
                                JSONObject poly=route.getJSONObject("overview_polyline");
                                String polyline=poly.getString("points");
                                polyLineList=decodePolyPoints(polyline);

                            }



                            LatLngBounds.Builder routeBuilder = new LatLngBounds.Builder();
                            for(LatLng latLng:polyLineList)
                                routeBuilder.include(latLng);
                            LatLngBounds routeBounds=routeBuilder.build();


                            LatLng routeOrigin=polyLineList.get(0);
                            LatLng routeDestination=polyLineList.get(polyLineList.size()-1);


                                // Minutes and km come from the first leg of route 0. A response
                                // with no routes throws and ends in the catch below.
                                JSONObject jsonObject = routesJson.getJSONObject(0);
                                JSONArray legs = jsonObject.getJSONArray("legs");
                                JSONObject legsobject = legs.getJSONObject(0);
                                JSONObject distance = legsobject.getJSONObject("distance");
                                String distance_text = distance.getString("text");

                                // Keeps only digits, dots and backslashes: "5.3 km" becomes 5.3
                                // and "1,200 km" becomes 1200. Metres are turned into km: "850 m"
                                // becomes 0.85.
                                distance_v = Double.parseDouble(distance_text.replaceAll("[^0-9\\\\.]+", ""));
                                if (!distance_text.endsWith("km")) distance_v = distance_v / 1000;

                                JSONObject time = legsobject.getJSONObject("duration");

                                // The duration's value is in seconds, counted in whole minutes of
                                // at least 1: 3900 ("1 hour 5 mins") becomes 65.
                                time_v = (int) Math.max(1, Math.round(time.getInt("value") / 60.0));

                                // The bubble text is minutes and km on two lines, for example "65
                                // min\n5.3 km".
                                setSourceAddress(new DecodeAddress(time_v + " min" + "\n" + distance_v + " km" ));

                            if(markerclone != null) markerclone.remove();

                            // A static car icon at the driver's position. The next setMarker call
                            // removes it.
                            markerclone=mMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).position(location));

                            // Stores the driver's position as "lat,lng" text, for example
                            // "-12.05,-77.04", for the Propuesta distance field.
                            distancia_final = String.valueOf(location.latitude).replace(",", ".")+","+String.valueOf(location.longitude).replace(",", ".");

                        }catch (Exception e){
                            // Any parse or map error ends here. The route line, bubble text and
                            // distancia_final may then be only partly set.
                            e.printStackTrace();
                        }

                        }



                        @Override
                        public void onFailure(Call<String> call, Throwable t) {



                        }

                    });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Requests the route from pickup to drop-off and starts ParserTask to draw it. It frames the
     * camera on the driver, pickup and drop-off, fills destinationAddress, and registers a
     * map-loaded callback that adds the bubbles and pins at the route ends.
     */
    private void getDirection2(){

        try
        {
            String requestApi = Common.baseURL+"maps/api/directions/json?mode=driving&"
                    +"transit_routing_preference=less_driving&"
                    +"origin="+lati+","+longi+"&"
                    +"destination="+lati2+","+longi2;
            Log.d("Drivertracking",requestApi);
            requestApi += "&key="+key_google;


            mService.getPath(requestApi)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {


                            try {


                            // ParserTask draws this route's line off the main thread; the camera
                            // and label work below continue on the main thread.
                            trazo=new ParserTask().execute(response.body().toString());

                            JSONObject directionsJson=new JSONObject(response.body());
                            JSONArray routesJson=directionsJson.getJSONArray("routes");

                            for(int i=0;i<routesJson.length();i++)
                            {
                                JSONObject route=routesJson.getJSONObject(i);
                                JSONObject poly=route.getJSONObject("overview_polyline");
                                String polyline=poly.getString("points");
                                polyLineList2 =decodePolyPoints(polyline);

                            }



                            LatLngBounds.Builder routeBuilder = new LatLngBounds.Builder();
                            for(LatLng latLng:polyLineList2 )
                                routeBuilder.include(latLng);
                            LatLngBounds routeBounds=routeBuilder.build();


                            LatLng routeOrigin=polyLineList2.get(0);
                            LatLng routeDestination=polyLineList2.get(polyLineList2.size()-1);

                                //Foming Bounds to zoom camera





                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // The bounds include all three points, so location must already be
                                // set, which ejecutar ensures before calling this method.
                                builder.include(new LatLng(location.latitude, location.longitude));
                                builder.include(new LatLng(lati, longi));
                                builder.include(new LatLng(lati2, longi2));
                                LatLngBounds bounds = builder.build();


                                //Change this depending on the size of the device
                                int width = getResources().getDisplayMetrics().widthPixels;
                                int height = getResources().getDisplayMetrics().heightPixels;
                                // Padding is 38% of the screen width on each side. On a
                                // 1080-pixel-wide screen that is 410 pixels, which leaves the
                                // points in the middle 260 pixels.
                                int padding = (int) (width * 0.38);
                                // moveCamera jumps straight to the framing, with no animation. The
                                // zoom cap from onMapReady still applies.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));



                                JSONObject jsonObject = routesJson.getJSONObject(0);
                                JSONArray legs = jsonObject.getJSONArray("legs");
                                JSONObject legsobject = legs.getJSONObject(0);
                                JSONObject distance = legsobject.getJSONObject("distance");
                                String distance_text = distance.getString("text");

                                // Parsed the same way as distance_v in getDirection, so "850 m"
                                // becomes 0.85.
                                Double destinationDistance = Double.parseDouble(distance_text.replaceAll("[^0-9\\\\.]+", ""));
                                if (!distance_text.endsWith("km")) destinationDistance = destinationDistance / 1000;

                                JSONObject time = legsobject.getJSONObject("duration");

                                // Whole minutes, at least 1, as in getDirection.
                                Integer destinationTime = (int) Math.max(1, Math.round(time.getInt("value") / 60.0));

                                setDestinationAddress(new DecodeAddress(destinationTime + " min" + "\n" + destinationDistance + " km" ));

                            // Bubbles and pins are added once map tiles finish loading.
                            // sourceAddress comes from getDirection's response; if that has not
                            // arrived yet, the pickup bubble is skipped, but the pins are always
                            // added. routeOrigin and routeDestination are the first and last decoded
                            // route points, not the intent coordinates.
                            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {

                                    // The pickup bubble has anchor (0.45, 1.8). A vertical anchor
                                    // past 1 puts the bitmap's bottom edge 0.8 of its height above
                                    // the point, so the bubble floats over the pin.
                                    if (sourceAddress != null) {
                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View v = inflater.inflate(R.layout.custom_markerc, null);

                                        TextView addressTxt = v.findViewById(R.id.addressTxt);
                                        addressTxt.setText(sourceAddress.getAddress());

                                        MarkerOptions markerOption = new MarkerOptions().position(routeOrigin).title("Pasajero");
                                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                                                createDrawableFromView(getApplicationContext(), v))).anchor(0.45f, 1.8f);
                                        sourceMarker = mMap.addMarker(markerOption);
                                    }

                                    if (destinationAddress != null) {
                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View v = inflater.inflate(R.layout.custom_marker2c, null);

                                        TextView addressTxt = v.findViewById(R.id.addressTxt);
                                        addressTxt.setText(destinationAddress.getAddress());

                                        MarkerOptions markerOption = new MarkerOptions().position(routeDestination).title("Destino");
                                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                                                createDrawableFromView(getApplicationContext(), v))).anchor(0.45f, 1.8f);
                                        destineMarker = mMap.addMarker(markerOption);
                                    }
                                    // Plain pins at both route ends. They are added even when a
                                    // bubble is not.
                                    mMap.addMarker(new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerusuario)).position(routeOrigin).title("Pasajero"));

                                    mMap.addMarker(new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.markercasa)).position(routeDestination).title("Destino"));

                                }
                            });


                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        }



                        @Override
                        public void onFailure(Call<String> call, Throwable t) {



                        }

                    });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Decodes an encoded polyline into points, two variable-length values per point, each a run of
     * 5-bit chunks, one per character. Subtracting 64 instead of 63 and starting result at 1
     * cancel out: each continuation chunk adds an extra 31<<shift, the last chunk removes
     * 1<<shift, and the total is the standard value.
     */
    private ArrayList<LatLng> decodePolyPoints(String encodedPoints) {
        int len = encodedPoints.length();
        final ArrayList<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        // The input must be well formed. A string that ends in the middle of a value makes charAt
        // throw.
        while (index < len) {
            int result = 1;
            int shift = 0;
            int b;
            do {
                b = encodedPoints.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The lowest bit is the sign: an odd v decodes to ~(v >> 1) and an even v to v >> 1,
            // so 7 gives -4 and 8 gives 4. The result is a delta added to the running latitude.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;
            do {
                b = encodedPoints.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // The running totals are in units of 1e-5 degrees, so a total of 3839 becomes 0.03839.
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    public void setSourceAddress(DecodeAddress sourceAddress) {
        this.sourceAddress = sourceAddress;
    }
    public void setDestinationAddress(DecodeAddress destinationAddress) {
        this.destinationAddress = destinationAddress;
    }
    /**
     * Renders an inflated layout into a bitmap for use as a marker icon. Raw pixel counts passed
     * to measure carry mode bits of 0, meaning UNSPECIFIED, so the view takes its natural size.
     * That size sets the ARGB_8888 bitmap the view is drawn onto.
     */
    final Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from any activity started for a result sets "disponible" to true in
        // preferences and closes this screen. Other result codes are ignored.
        if (resultCode == RESULT_OK) {

            SharedPreferences.Editor editor2=pref.edit();
            editor2.putBoolean("disponible",true);
            editor2.commit();

            finish();
        }


    }

    TextView precio_usu;
    TextView txt3min,txt5min,txt10min,txt15min;
    TextView omitir;

    /**
     * The driver-to-pickup distance in km and time in whole minutes from getDirection. Both stay
     * null until its response is parsed.
     */
    Double distance_v;
    /**
     * The static car marker from getDirection. setMarker and the next getDirection response remove
     * it.
     */
    Marker markerclone;
    Integer time_v;
    /**
     * Minutes chosen in the arrival dialog, as the text "3", "5", "10" or "15".
     */
    String tiempo_llegada;

    /**
     * Opens the arrival-time dialog for the price in mipropuesta. It re-binds edtdireccioninicio,
     * edtdireccionfin, image_usu, nombre_usu, calificacion_usu and precio_usu to the dialog's
     * views. After it runs, those fields no longer point at the activity layout.
     */
    private void antesdeenviarpropuesta() {
        final Dialog dialog = new Dialog(Postdetailregateo.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_horaprevista);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));


        edtdireccioninicio =  dialog.findViewById(R.id.edtdireccioninicio);
        edtdireccionfin =  dialog.findViewById(R.id.edtdireccionfin);
        image_usu =  dialog.findViewById(R.id.image_usu);
        nombre_usu=dialog.findViewById(R.id.nombre_usu);

        calificacion_usu=dialog.findViewById(R.id.calificacion_usu);
        precio_usu=dialog.findViewById(R.id.precio_usu);

        cancel=dialog.findViewById(R.id.cancel);

        txt3min=dialog.findViewById(R.id.txt3min);
        txt5min=dialog.findViewById(R.id.txt5min);
        txt10min=dialog.findViewById(R.id.txt10min);
        txt15min=dialog.findViewById(R.id.txt15min);

        // Each option sets tiempo_llegada and calls mandandosolicitud, which starts ChoferHome and
        // finishes this activity. The dismiss runs after that.
        txt3min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //envia propuesta
                tiempo_llegada="3";

                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();

            }
        });
        txt5min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //envia propuesta
                tiempo_llegada="5";

                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();

            }
        });
        txt10min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //envia propuesta
                tiempo_llegada="10";

                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();

            }
        });
        txt15min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //envia propuesta
                tiempo_llegada="15";

                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();

            }
        });

        edtdireccioninicio.setText(direccion1);
        edtdireccionfin.setText(direcccion2);

        if(foto !=null && !TextUtils.isEmpty(foto)){
            Picasso.get().load(foto).into(image_usu);
        }

        nombre_usu.setText(nombre);
        // Shows the offered price with the same ".0" stripping as the main screen, so 13.0 becomes
        // "$ 13".
        precio_usu.setText((moneda+" "+mipropuesta).replaceAll("\\.0$",""));
        calificacion_usu.setText(calificacion+"("+viajes+")");

        // Cancel only closes the dialog. mipropuesta keeps its value until the next price tap.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();


            }
        });

        dialog.show();
    }

    /**
     * Sends the offer in three steps, in this order: an FCM data message to the passenger, a
     * Propuesta written under Propuestas/<uidusuario>/<id_conductor>, and a switch to ChoferHome.
     * Because the key is the driver id, a later offer from the same driver replaces the earlier
     * one. The screen closes without waiting for the push or the write.
     */
    private void mandandosolicitud(String tiempo_llegada){


        enviapropuesta(token);



        // Whole seconds since the Unix epoch, narrowed to int for the Propuesta.
        long unixTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());



        //aqui se envia la info al usuario
        final Propuesta propuesta = new Propuesta();
        propuesta.setNombre(nombre_conductor);
        propuesta.setEmpresa(logo_empresa);

        propuesta.setTimestamp((int) unixTime);
        propuesta.setModelo(marca_conductor+" "+modelo_conductor);
        propuesta.setCalificacion(calificacion_conductor+"("+viaje_conductor+")");
        // mipropuesta+"" gives Java's double text, such as "13.0". Unlike the labels, it keeps the
        // ".0".
        propuesta.setPreciopropuesta(mipropuesta+"");
        propuesta.setTiempo(tiempo_llegada);
        // Empty if getDirection's response has not been parsed yet.
        propuesta.setDistancia(distancia_final);
        propuesta.setFoto(foto_conductor);
        propuesta.setUid(id_conductor);
        propuesta.setToken(tokenconductor);


        //envia la petcion disponible
        envia_propuesta.child(uidusuario).child(id_conductor).setValue(propuesta)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only a failed write shows feedback. A successful one is silent.
                        Toast.makeText(Postdetailregateo.this, "Autenticacion Fallida", Toast.LENGTH_SHORT).show();
                    }
                });



        // NEW_TASK together with CLEAR_TASK clears the current task, so ChoferHome becomes its
        // only activity.
        Intent intent=new Intent(Postdetailregateo.this,ChoferHome.class).
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

        intent.putExtra("llegare",tiempo_llegada);
        intent.putExtra("image_usu",foto);
        // precio_usu carries the passenger's asked price and ofreci carries the driver's offer.
        // For example, "12.5" and "13.5" after tapping tari1.
        intent.putExtra("precio_usu",precio);
        intent.putExtra("edtdireccionfin",direcccion2);
        intent.putExtra("edtdireccioninicio",direccion1);
        intent.putExtra("calificacion_usu",calificacion+"("+viajes+")");
        intent.putExtra("nombre_usu",nombre);
        intent.putExtra("ofreci",mipropuesta+"");
        intent.putExtra("uidusuario",uidusuario);

        startActivity(intent);
        finish();
    }


    /**
     * Builds a data message for token_adonde with the title "Propuesta", the driver's name as the
     * body and the asked price precio, not mipropuesta. It posts the message through mFCMService
     * and does nothing with the reply.
     */
    private void enviapropuesta(String token_adonde){




        Token token = new Token(token_adonde);

        Map<String,String> content = new HashMap<>();
        content.put("title","Propuesta");
        content.put("body",nombre_conductor);
        content.put("precio",precio);
        DataMessage dataMessage = new DataMessage(token.getToken(),content);

        mFCMService.sendMessage(dataMessage)
                .enqueue(new Callback<FCMResponse>() {
                    @Override
                    public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {


                        if (response.body() != null && response.body().success == 1)
                        {

                        }

                    }

                    @Override
                    public void onFailure(Call<FCMResponse> call, Throwable t) {


                    }
                });





    }

    /**
     * Back is ignored. The screen closes only through omitir, a sent offer, the balance warning's
     * "No" or a RESULT_OK activity result.
     */
    @Override
    public void onBackPressed() {


    }

    /**
     * Parses a directions body with DirectionJSONParser off the main thread and draws the last
     * route as a polyline in lineados, stored in direction. A progress dialog shows while it
     * works. A JSONException leaves the parsed routes null.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
    {

        /**
         * Created along with the task. onPreExecute shows it, and onPostExecute or onCancelled
         * dismisses it.
         */
        ProgressDialog mDialog = new ProgressDialog(Postdetailregateo.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.setMessage("Por favor espera..");

            mDialog.show();
        }

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionJSONParser parser = new DirectionJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onCancelled() {
            mDialog.dismiss();
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            mDialog.dismiss();
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point is a map with "lat" and "lng" as decimal text.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // The line is 9 pixels wide and drawn geodesic, so long segments follow the
                // earth's curve.
                lineOptions.width(9);
                lineOptions.color(getResources().getColor(R.color.lineados));
                lineOptions.geodesic(true);

            }

                // Drawing the polyline of the last route in the Google Map
                if(lineOptions != null) {

                    // Stored so ejecutar can remove the line before drawing the routes again.
                    direction = mMap.addPolyline(lineOptions);

                }


        }
    }

    /**
     * Parses the same way as ParserTask but draws the driver-to-pickup route from getDirection, in
     * lineauno, into direction0.
     */
    private class ParserTask0 extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
    {

        ProgressDialog mDialog = new ProgressDialog(Postdetailregateo.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.setMessage("Por favor espera..");

            mDialog.show();
        }

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionJSONParser parser = new DirectionJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onCancelled() {
            mDialog.dismiss();
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Dismissed before drawing, so the dialog closes even if drawing fails.
            mDialog.dismiss();
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(9);
                // The color differs from ParserTask's, so the two routes can be told apart on the
                // map.
                lineOptions.color(getResources().getColor(R.color.lineauno));
                lineOptions.geodesic(true);

            }



            // Drawing the polyline of the last route in the Google Map
            if(lineOptions != null) {


                // direction0 keeps the driver-to-pickup line apart from direction, so removing one
                // line leaves the other.
                direction0 = mMap.addPolyline(lineOptions);

            }


        }
    }

}
