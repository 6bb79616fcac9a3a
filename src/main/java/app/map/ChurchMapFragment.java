/*
 * Shows a map of church entries stored in Firebase near the camera and lists them as cards under
 * the map. onCreateView inflates the layout, opens the database references and asks for the map,
 * and onMapReady starts a location client when permission is held. The first fix in
 * onLocationChanged centres the camera, runs loadPlaces and stops further updates, and
 * onCameraIdle runs loadPlaces again after the camera drifts far enough. loadPlaces runs a GeoFire
 * radius query, and once it is ready it fetches each hit's details, adding a card and a marker
 * together. Because cards and markers are added in that order, a card's position is also its
 * marker's index.
 */
package app.map;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import adapter.CardAdapter;
import geo.GeoUtils;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import app.model.GeoItem;
import app.model.Place;
import app.model.PlaceCard;
import app.model.PlaceData;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the map, camera, location client and location updates, so each
 * callback below reaches the shared fields directly.
 */
public class ChurchMapFragment  extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, LocationListener {

    /**
     * Category passed to every loadPlaces call, from the button, from camera idle and from the
     * first location fix.
     */
    private String placeType = "church";
    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * Markers for the current query, appended in the same callback and order as cardList, so index
     * i of both refers to one place.
     */
    private List<Marker> markers;

    CardAdapter adapter;
    private List<String> placeIds;

    View rootView;
    /**
     * rootRef reads place details under "igrejas/<key>", and geoRef is the GeoFire index that the
     * radius query searches.
     */
    private DatabaseReference rootRef, geoRef;
    double latitude,longitude;
    GoogleApiClient apiClient;
    Marker userMarker;
    LocationRequest locationRequest;

    TextView noDataView;
    /**
     * Point that later camera moves are measured from: set by the first location fix and moved to
     * the camera centre each time onCameraIdle reloads.
     */
    LatLng lastPosition;
    ImageButton restaurantButton;
    private SharedPreferences prefs;
    /**
     * Theme mode read from preferences; 0 keeps the default theme.
     */
    Integer mode;
    /**
     * GeoFire hits collected by onKeyEntered, replaced with a new list on every loadPlaces call.
     */
    ArrayList<GeoItem> geoResults ;
    GeoQuery geoQuery;

    private List<PlaceCard> cardList;
    private List<Place> placeList;
    private RecyclerView recyclerView;



    /**
     * Returns true only when Play services report SUCCESS; when the error can be resolved by the
     * user it also shows the platform's resolution dialog, but it still returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(result)) {
                api.getErrorDialog(getActivity(), result, 0).show();
            }
            return false;
        }
        return true;
    }

    public ChurchMapFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments bundle under "param1" and "param2", so they survive the
     * fragment being recreated.
     */
    public static ChurchMapFragment newInstance(String param1, String param2) {
        ChurchMapFragment fragment = new ChurchMapFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // From API 23 location access is granted at run time, so the location client and camera
        // listeners are set up only when permission is already held; otherwise the request is made
        // and the map stays without them.
        if(Build.VERSION.SDK_INT>=23)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildApiClient();
                mMap.setOnCameraIdleListener(this);
                mMap.setOnCameraMoveStartedListener(this);
                mMap.setOnCameraMoveListener(this);
                mMap.setOnCameraMoveCanceledListener(this);

                mMap.setMyLocationEnabled(true);
            } else
                requestLocationPermission();
        }
        else {
            buildApiClient();
            mMap.setOnCameraIdleListener(this);
            mMap.setOnCameraMoveStartedListener(this);
            mMap.setOnCameraMoveListener(this);
            mMap.setOnCameraMoveCanceledListener(this);
            mMap.setMyLocationEnabled(true);

        }


        // The card list and the button are wired whether or not permission was granted.
        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager llm=new LinearLayoutManager(getActivity() );
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);



        restaurantButton = rootView.findViewById(R.id.btnRestaurant);
        // Manual refresh: reloads places around the current camera centre.
        restaurantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadPlaces(placeType);
            }
        });
    }



    /**
     * Reloads only when the camera centre has moved at least a quarter of the viewport diagonal
     * from lastPosition. For example, with a diagonal of 20000 the threshold is 5000, so a move of
     * 6000 reloads and a move of 3000 does not. Any exception in this body is caught and dropped,
     * so a failed check just skips the reload.
     */
    @Override
    public void onCameraIdle() {
        try
        {


            LatLng center = mMap.getCameraPosition().target;

            // Get LatLngBounds of the current viewport
             LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
              double distanceFit = GeoUtils.distance(bounds.northeast, bounds.southwest) / 4;
            double ratio = GeoUtils.distance(center, lastPosition);
                    if (ratio >= distanceFit) {
                    loadPlaces(placeType);
                        lastPosition = center;
                    // The adapter checked here is the one set by the last query that finished,
                    // because loadPlaces replaces it only when its own query reports ready.
                    if(adapter!=null)
                    {
                        if (adapter.getItemCount() <= 0 ) {
                            noDataView.setVisibility(View.VISIBLE);

                        } else {
                            noDataView.setVisibility(View.INVISIBLE);

                        }
                    }
                }


            Log.d("onLocationChanged", "Parei o movimento: " + center.latitude);
        }catch(Exception ex){

        }





    }

    /**
     * Builds a client for the fused location API and connects at once; onConnected or
     * onConnectionFailed is called back on this fragment.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
        apiClient.connect();
    }

    /**
     * Both branches make the same request with code 99. Returns false while permission is missing,
     * so the grant arrives later through the activity's permission callback, and true when it is
     * already held.
     */
    public boolean requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);

            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);

            }

            return false;

        } else {
            return true;
        }
    }



    /**
     * True when there is an active network that is connected or connecting. If the lookup throws,
     * for instance with no activity attached, it reports no network.
     */
    public boolean isNetworkAvailable() {
        try {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }catch (Exception e)
        {
            return false;
        }
    }





    /**
     * Starts a fresh search around the camera centre. It clears every map marker, including the
     * user marker, and replaces the result, card, place and id lists, so results from an earlier
     * query are not mixed into the new ones.
     */
    protected void loadPlaces(String type) {


        Log.d("onLocationChanged", "loadPlaces called");

        mMap.clear();

        geoResults = new ArrayList<>();
        cardList = new ArrayList<>();
        placeList= new ArrayList<>();
        placeIds = new ArrayList<>();

        if (isNetworkAvailable()) {

            // get center position of current viewport
            LatLng center = mMap.getCameraPosition().target;


            GeoFire geoFire = new GeoFire(geoRef);

            markers = new ArrayList<>();

            // Get LatLngBounds of the current viewport
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            // Radius is the viewport diagonal divided by 2000 and GeoFire takes it in kilometres.
            // For example, a diagonal of 8000 gives a radius of 4, and one of 30000 gives 15,
            // which is then capped to 10.
            double distanceFit = GeoUtils.distance(bounds.northeast, bounds.southwest) / 2000;

            // search radius is capped at 10
            if (distanceFit>=10||distanceFit<0) {
                distanceFit = 10;

            }

            // The query is anchored at the camera centre captured above, not at the device
            // location.
            geoQuery = geoFire.queryAtLocation(new GeoLocation(center.latitude, center.longitude), distanceFit);

            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {

                @Override
                public void onKeyEntered(String key, final GeoLocation location) {

                    // Results are only collected here; the detail lookups start from onGeoQueryReady() once the
                    // collected keys are available.
                    GeoItem  item = new GeoItem();
                    item.key=key;
                    item.lat=location.latitude;
                    item.lon=location.longitude;

                    geoResults.add(item);




                }

                @Override
                public void onKeyExited(String key) {

                }

                @Override
                public void onKeyMoved(String key, GeoLocation location) {

                }

                @Override
                public void onGeoQueryReady() {

                    adapter= new CardAdapter(cardList, getActivity(), new CardAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos) {

                            Log.v("Evento",""+pos);
                            try {
                                    Marker m1 = markers.get(pos);
                                    mMap.moveCamera(CameraUpdateFactory.newLatLng(m1.getPosition()));
                                        m1.showInfoWindow();
                            }catch(Exception ex){
                                Log.v("Evento: ",ex.getMessage());
                            }

                        }
                    });

                    recyclerView.setAdapter(adapter);





                    // The loop passes the index, key and coordinates of each hit. The coordinates
                    // come from the GeoFire index, not from the detail record.
                    for(int i = 0; i < geoResults.size(); i++) {



                        loadPlaceDetails(i,geoResults.get(i).key,geoResults.get(i).lat,geoResults.get(i).lon,adapter);
                    }


                    // Emptiness is judged by the number of GeoFire hits, before any detail lookup
                    // has returned.
                    if(geoResults.size()<=0){
                        noDataView.setVisibility(View.VISIBLE);

                    }else{
                      noDataView.setVisibility(View.INVISIBLE);

                    }
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {

                }



                // Reads the detail record for one key. Because this is a value listener, it runs
                // once with the current data and again whenever that entry changes.
                protected void loadPlaceDetails(final int pos,String key,double lat,double lon,CardAdapter cardAdapter) {

                    rootRef.child("igrejas").child(key).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // A missing entry gives null here, so the toString call below throws
                            // and is logged, and no card or marker is added for that key.
                            PlaceData placeData = snapshot.getValue(PlaceData.class);
                            try {

                                Log.v("Evento",placeData.toString());

                            // The card is added before its marker, and both are added in the same
                            // try, so an exception in between can leave cardList one entry longer
                            // than markers.
                            cardList.add(new PlaceCard(placeData.place_name,"",R.drawable.ic_event_black_24dp,"",placeData.place_adress));




                                Place place = new Place(placeData.place_name, placeData.place_locale,placeData.place_id,placeData.place_adress,0,0,placeData.place_name,placeData.place_web,placeData.place_id,1);
                                placeList.add(place);
                                placeIds.add(key);

                                MarkerOptions marker = new MarkerOptions();

                                marker.position(new LatLng(lat, lon));
                                marker.title(placeData.place_name);
                                marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                Marker m = mMap.addMarker(marker);

                                markers.add(m);

                                // Each returning lookup refreshes the whole list, so the new card
                                // shows at once.
                                cardAdapter.notifyDataSetChanged();

                            } catch (Exception e) {

                                Log.v("Evento",e.getLocalizedMessage());

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }

                    });
                }


            });




        }else {

            // Without a network no query runs and only a snackbar is shown. getView may be null
            // once the view is gone, and that exception is dropped.
            try {
                Snackbar.make(getView(), getString(R.string.cannot_buy), Snackbar.LENGTH_LONG).show();
            }catch (Exception e){}}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Applies the stored theme before inflating, so the inflated views pick up its attributes.
        new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", 0);
        prefs.edit();
        mode= prefs.getInt("modo", 0);

        if (mode>=1)  getActivity().setTheme(AppUtils.themeForMode(mode,false));




        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated. If inflation throws InflateException, the old view is returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_geo_church, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }


        Log.v("Mapa","Eventos");

        try {

            // Asks for location permission early, so it may already be granted by the time
            // onMapReady checks for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestLocationPermission();

            // The Play services result is only logged; setup carries on either way.
            if (checkPlayServices()) {

                Log.d("onCreate", "Google Play Services available.");
            } else {
                Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            }

            geoResults = new ArrayList<>();
            cardList = new ArrayList<>();
            placeList= new ArrayList<>();
            placeIds = new ArrayList<>();

            noDataView = rootView.findViewById(R.id.nodata);
            rootRef = FirebaseDatabase.getInstance().getReference();
            geoRef = FirebaseDatabase.getInstance().getReference("/igrejas/geofire");
            FirebaseDatabase.getInstance().getReference("/igrejas/geofire");




            // The map is a child fragment in the inflated layout. Its lifecycle calls are
            // forwarded by hand here and in onResume, onPause, onLowMemory and onDestroy.
            mapFragment =(SupportMapFragment)getChildFragmentManager()
                    .findFragmentById(R.id.map);

            try {
                 mapFragment.onCreate(savedInstanceState);
            } catch (Exception e) {

                Toast.makeText(getActivity(), "Google Maps problem",
                        Toast.LENGTH_SHORT).show();


            }

            mapFragment.onResume();

            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onMapReady on this fragment receives the map when it is ready, and the rest of the
            // setup happens there.
            mapFragment.getMapAsync(this);
        }catch(Exception ex){

        }


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCameraMove() {
        Log.d("onLocationChanged",  "The camera is moving.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mapFragment != null) mapFragment.onDestroy();
        }catch (Exception e){}

    }




    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == REASON_GESTURE) {
            Log.d("onLocationChanged", "The user gestured on the map.");
        } else if (reason == REASON_API_ANIMATION) {
            Log.d("onLocationChanged", "The user tapped something on the map.");
        } else if (reason == REASON_DEVELOPER_ANIMATION) {
            Log.d("onLocationChanged", "The app moved the camera.");
        }
    }

    /**
     * Asks for updates every 10 seconds, and no more often than every 5. Permission is checked
     * again because it may have been revoked since onMapReady.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("onLocationChanged", "Connectei");
        try {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(10000); //10 seconds
            locationRequest.setFastestInterval(5000); //5 seconds
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

                Log.d("onLocationChanged", "Connectei 2");


            }
        }catch(Exception e){

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Handles only the first fix: it removes any earlier user marker, records the position as
     * lastPosition, centres the camera at zoom 12, loads places, and then removes updates, so
     * later fixes do not move the camera.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.d("onLocationChanged", "entered");

        if (userMarker != null)
            userMarker.remove();

        latitude = location.getLatitude();
        longitude = location.getLongitude();


        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        lastPosition = latLng;



        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

        // Moving the camera first and then animating the zoom keeps the zoom change centred on the
        // fix.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(12));

        loadPlaces(placeType);

        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f",latitude,longitude));

        //stop location updates
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapFragment != null) mapFragment.onLowMemory();
        }catch (Exception e){}
    }

    /**
     * Location updates stop while paused. onResume does not restart them, so only a reconnect of
     * the client or a new client requests them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapFragment != null) mapFragment.onPause();
        }catch (Exception e){}
        try {
            if (apiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapFragment != null) mapFragment.onResume();
        }catch (Exception e){}
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("onLocationChanged", "Camera movement canceled.");
    }
}
