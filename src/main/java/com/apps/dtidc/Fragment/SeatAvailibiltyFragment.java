/*
 * A trip-search screen lets the user give a source and a destination, then searches bus routes
 * between them. Each end can be typed, with server suggestions, or filled from the device location
 * by ticking its box. Typing three or more characters into a field whose box is unticked builds a
 * request URL and starts a SearchTask. Its answer becomes that field's suggestion list, and a
 * picked suggestion sets that end's coordinates. Ticking a box starts location updates into one
 * shared listener, which reverse-geocodes each fix into every ticked end. The search button sends
 * both texts and the stored coordinates, and a non-empty route list is handed to BusSearchFragment
 * as a raw JSON string.
 */
package com.apps.dtidc.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.apps.dtidc.Model.PredictionModel;
import com.apps.dtidc.R;
import com.apps.dtidc.Utility.UrlAPI;
import com.apps.dtidc.Utility.UtilityDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four coordinate fields start at zero, so a search before any pick or location fix sends 0.0
 * for that end.
 */
public class SeatAvailibiltyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Context context;
    String m_androidId;
    UtilityDialog utilityDialog;
    /**
     * Shared by the text watchers and the search button: each sets it just before starting a
     * SearchTask, and the task copies it when it is constructed.
     */
    String url = "";
    ArrayAdapter toLocationAdapter;
    /**
     * The two lists are parallel: index i in each refers to the same suggestion, and each
     * suggestion answer replaces both with fresh lists.
     */
    ArrayList<String> name_array = new ArrayList<>();
    ArrayList<PredictionModel> predictionModeList = new ArrayList<>();

    /**
     * Only the first address is ever shown, so the geocoder is asked for one result.
     */
    int geocoderMaxResults = 1;
    private String mainUrl = UrlAPI.SERVER + "/PlanMyTrip/UserInterface/";
    private Unbinder unbinder;

    private LocationManager mLocationManager;
    /**
     * Both are set by gpsEnabled(), and the click handler reads isNetworkEnabled right after
     * calling it, so that call must come first.
     */
    private boolean isGpsEnabled;
    private boolean isNetworkEnabled;

    private double currentLat;
    private double currentLong;

    private double destinationLat;
    private double destinationLong;

    /**
     * These mirror the checkbox states after each click. They decide whether typing asks for
     * suggestions and which fields the location listener fills.
     */
    private boolean ischeckCurrentLocation;
    private boolean ischeckDestinationLocation;


    @BindView(R.id.search) Button search;
    @BindView(R.id.current_location_check) CheckBox currentLocationCheck;
    @BindView(R.id.destination_location_check) CheckBox destinationLocationCheck;
    @BindView(R.id.autoCompleteTextView) AutoCompleteTextView currentLocationTextView;
    @BindView(R.id.destination_text_view) AutoCompleteTextView destinationLocationTextView;

    public SeatAvailibiltyFragment() { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.seat_availibility_fragment, container, false);
        // Later asynchronous callbacks use this saved context for the suggestion adapter, the
        // geocoder, toasts and the error dialog.
        context = container.getContext();
        unbinder = ButterKnife.bind(this, rootView);
        utilityDialog = new UtilityDialog(getActivity());

        // Three characters matches the watcher, which sends a request only once the trimmed text
        // is longer than two characters.
        currentLocationTextView.setThreshold(3);
        destinationLocationTextView.setThreshold(3);


         // The device id becomes the first path segment after mainUrl in every request this screen
         // sends.
         m_androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The flag is true for the source field and false for the destination field, and the same
        // flag is passed on into SearchTask.
        currentLocationTextView.addTextChangedListener(new GenericTextWatcher(true));
        destinationLocationTextView.addTextChangedListener(new GenericTextWatcher(false));

        // This is created only once the view exists, which is why onDestroy checks it for null.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return rootView;
    }

    /**
     * Ticking a box only starts updates, and the field is filled later, when a fix has been
     * geocoded. The flags are set after each branch, so a box unticked here for lack of permission
     * or provider is recorded as unticked.
     */
    @OnClick({R.id.current_location_check,R.id.destination_location_check,R.id.search})
    public void onClick(View view){
        switch (view.getId()){

            case R.id.current_location_check:
                // Permission is checked first, then the providers. The network provider is used
                // when enabled, otherwise GPS, with no minimum time and a 10 metre minimum
                // distance.
                if(((CheckBox) view).isChecked()){
                    if(checkPermission()) {
                        if (gpsEnabled()) {
                            if (isNetworkEnabled) {
                                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, mLocationListener);
                            } else {
                                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, mLocationListener);
                            }
                        } else {
                            // setChecked does not fire this handler again. The later isChecked
                            // read therefore sees false and clears the flag.
                            currentLocationCheck.setChecked(false);
                        }
                    }else{
                        // checkPermission also returns false when it has just asked for
                        // permission, so after granting it the user must tick the box again.
                        currentLocationCheck.setChecked(false);
                    }
                }else{
                    // The empty text is below the watcher's length limit, so clearing the field
                    // sends no request.
                    currentLocationTextView.setText(null);
                    // Both boxes share the listener, so updates stop only when neither is ticked.
                    if (!ischeckDestinationLocation) {
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                }
                ischeckCurrentLocation=((CheckBox) view).isChecked();
                break;
            case R.id.destination_location_check:
                if(((CheckBox) view).isChecked()){
                    if(checkPermission()) {
                        if (gpsEnabled()) {
                            if (isNetworkEnabled) {
                                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, mLocationListener);
                            } else {
                                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, mLocationListener);
                            }
                        }else{
                            destinationLocationCheck.setChecked(false);
                        }
                    }else{
                        destinationLocationCheck.setChecked(false);
                    }
                }else{
                    destinationLocationTextView.setText(null);
                    if (!ischeckCurrentLocation) {
                        mLocationManager.removeUpdates(mLocationListener);
                    }
                }

                ischeckDestinationLocation=((CheckBox) view).isChecked();
                break;
            case R.id.search:
                if(currentLocationTextView.getText().toString().length()>0){
                    if(destinationLocationTextView.getText().toString().length()>0){
                        // Only the texts' lengths are checked, and the coordinates are whatever
                        // the last pick or fix stored. For example, "Bus Stand" to "Main Gate"
                        // with no fixes gives mainUrl + id +
                        // "/Bus%20Stand/0.0/0.0/Main%20Gate/0.0/0.0".
                        url=mainUrl+m_androidId+"/"+Uri.encode(currentLocationTextView.getText().toString().trim())+"/"+currentLat+"/"+currentLong+
                                "/"+Uri.encode(destinationLocationTextView.getText().toString().trim())+"/"+destinationLat+"/"+destinationLong;
                        Log.d("busRespo","url="+url);
                        // A non-null searchClick puts the task in route mode, which shows the
                        // progress dialog and takes the route branch of onPostExecute.
                        new SearchTask("search").execute();

                    }else{
                        // The destination is checked only after the source passes, so if both are
                        // empty the user sees only the source message.
                        utilityDialog.getAlertDialogSingleButton(getResources().getString(R.string.enter_destination_value));
                    }
                }else{
                    utilityDialog.getAlertDialogSingleButton(getResources().getString(R.string.enter_source_value));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment kept on the back stack without a view never made the location manager.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    public static SeatAvailibiltyFragment newInstance(String param1, String param2) {
        SeatAvailibiltyFragment fragment = new SeatAvailibiltyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The constructor chooses the mode. The string constructor means a route search, while the
     * boolean constructor leaves searchClick null and asks for suggestions for the field that the
     * flag names.
     */
    class SearchTask extends AsyncTask<String, String, String> {

        /**
         * The dialog is built from the activity when the task is created, but it is shown only in
         * route mode.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private boolean viewDetector;
        private String searchClick;
        // The url at the time the task is made: a later keystroke sets the fragment's url anew.
        private final String url = SeatAvailibiltyFragment.this.url;

        public SearchTask(String searchClick) {
            this.searchClick=searchClick;
        }
        public SearchTask(boolean viewDetector) {
            this.viewDetector=viewDetector;
        }

        @Override
        protected void onPreExecute() {
            if(searchClick!=null){
                if(searchClick.equalsIgnoreCase("search")){
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setTitle("Searching ...");
                    progressDialog.show();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // GET returns null on any failure, and onPostExecute treats null as no answer.
            return GET(url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the isAdded check, so it is closed even when the
            // screen has already been left.
            if(searchClick!=null){
                if(searchClick.equalsIgnoreCase("search")){
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
            // The user may have left the screen while the request ran.
            if (!isAdded()) {
                return;
            }

            try {
                // Suggestion mode expects
                // {"predictions":[{"description","latitude","longitude"}]}. A missing key throws a
                // JSONException, which is caught at the end, and the field then keeps its previous
                // adapter.
                if(searchClick==null){
                    // New lists each time, so the other field's adapter keeps its own.
                    final ArrayList<String> names = name_array = new ArrayList<>();
                    final ArrayList<PredictionModel> predictions = predictionModeList = new ArrayList<>();
                    if(s!=null){
                        JSONArray jsonArray=new JSONObject(s).getJSONArray("predictions");

                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            PredictionModel predictionModel=new PredictionModel(json.getString("description"),
                                    json.getDouble("latitude"), json.getDouble("longitude"));
                            predictionModeList.add(predictionModel);
                            name_array.add(json.getString("description"));
                        }

                        // The shared toLocationAdapter field is overwritten each time, but each
                        // text view keeps the adapter it was given.
                        toLocationAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item, name_array);
                        if (viewDetector) {
                            currentLocationTextView.setAdapter(toLocationAdapter);
                            // Example: suggestions A, B and C are filtered down to show only C.
                            // Position 0 then maps through indexOf to index 2, and that entry's
                            // coordinates are stored. If two descriptions are equal, indexOf finds
                            // the first of them.
                            currentLocationTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The position is in the list as filtered by the text typed.
                                    PredictionModel picked = predictions.get(names.indexOf(parent.getItemAtPosition(position)));
                                    currentLat = picked.getLatitude();
                                    currentLong = picked.getLongitude();
                                }
                            });
                        } else {
                            destinationLocationTextView.setAdapter(toLocationAdapter);
                            destinationLocationTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Log.d("OnItemClick", "destinationLocationTextView");
                                    PredictionModel picked = predictions.get(names.indexOf(parent.getItemAtPosition(position)));
                                    destinationLat = picked.getLatitude();
                                    destinationLong = picked.getLongitude();
                                }
                            });
                        }
                    }

                } else if(searchClick!=null) {
                    Log.d("busRespo", "response=" + s);
                    if (s != null) {
                     // Route mode expects an object with an "allRoutes" array, and the whole raw
                     // string, not the parsed array, is passed on.
                     JSONArray jsonArray=new JSONObject(s).getJSONArray("allRoutes");

                        if(jsonArray!=null && jsonArray.length()>0) {
                            Log.d("busRespo", "response length=" + jsonArray.length());
                            Bundle bundle = new Bundle();
                            bundle.putString("search_result_busList", s);
                            Fragment fragment;
                            fragment = BusSearchFragment.newInstance("", "");
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragment.setArguments(bundle);
                            // Replacing the content area and adding the change to the back stack
                            // lets Back return to this screen, whose view is destroyed meanwhile
                            // but not the fragment itself.
                            fragmentTransaction.replace(R.id.content_main, fragment);
                            fragmentTransaction.addToBackStack("BusSearchFragment");
                            fragmentTransaction.commit();
                        }else{
                            errorMsg("No Record Found for this Source and Destination.");
                        }
                    }else{
                        // A null answer means GET failed, for example on a network error or an
                        // error status.
                        errorMsg("Please Enter Correct Source and Destination");
                    }
                 }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface.
     */
    private class GenericTextWatcher implements  TextWatcher{
        private boolean viewDetector;

        public GenericTextWatcher(boolean viewDetector){
            this.viewDetector=viewDetector;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A field whose box is ticked sends no suggestion request, so text set from a location
            // fix does not trigger one. For example, with the source box ticked and the flag true,
            // the condition is false.
            if((!ischeckCurrentLocation && viewDetector) || (!ischeckDestinationLocation && !viewDetector)) {
                String text = editable.toString();
                // Trimmed length must exceed two: "ab " sends nothing, "abc" sends a request.
                if (text.trim().length() > 2) {
                    if (viewDetector) {
                        url = mainUrl + m_androidId + "/" + Uri.encode(currentLocationTextView.getText().toString().trim());
                    } else {
                        url = mainUrl + m_androidId + "/" + Uri.encode(destinationLocationTextView.getText().toString().trim());
                    }

                    // Each change past the limit starts its own request, and each answer replaces
                    // that field's suggestions when it arrives.
                    new SearchTask(viewDetector).execute();
                }
            }
        }
    }



        /**
         * This call blocks on the network, so it must run off the main thread; Android rejects
         * network calls on the main thread. It returns the body with its line breaks dropped, or
         * null on any exception. That includes error statuses, for which
         * HttpURLConnection.getInputStream throws an IOException.
         */
        public static String GET(String urlstr) {
        StringBuilder responseOutput = null;
        try {
            BufferedReader br = null;
            URL url = new URL(urlstr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getResponseCode();

            br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            responseOutput = new StringBuilder();
            String line;
            System.out.println("output===============" + br);
            while ((line = br.readLine()) != null) {
                responseOutput.append(line);
            }
            br.close();
        } catch (Exception e) {
            Log.d("EXCE", " " + e);
        }
        return responseOutput != null ? responseOutput.toString() : null;
    }



      /**
       * This shows a modal information dialog whose only button just closes it. Callers reach it
       * only after the isAdded check, so the saved context still belongs to a live screen.
       */
      private void errorMsg(String msg) {
        new AlertDialog.Builder(context)
                .setTitle("Information")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(R.drawable.information)
                .show();
    }


      /**
       * Both checkboxes share this one listener. Which fields a fix fills is decided by the flags
       * at the time its geocoding finishes, not when the fix arrived.
       */
      private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if(location !=null){
                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();

                // Geocoder lookups can throw IOException when the service or network is
                // unavailable. The background step then returns null and nothing is filled.
                final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // The geocoder may wait on the network, so it runs off the main thread.
                new AsyncTask<Void, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Void... voids) {
                        try {
                            return geocoder.getFromLocation(latitude, longitude,
                                    geocoderMaxResults);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<Address> addresses) {
                        // the geocoder may find no address for this location
                        if (addresses != null && !addresses.isEmpty()) {
                            if(ischeckCurrentLocation) {
                                // The stored coordinates are the fix's own, not those of the
                                // geocoded address, while the text shows the first address line.
                                currentLat = location.getLatitude();
                                currentLong = location.getLongitude();
                                currentLocationTextView.setText(addresses.get(0).getAddressLine(0));
                            }

                            if(ischeckDestinationLocation) {
                                destinationLat = location.getLatitude();
                                destinationLong = location.getLongitude();
                                destinationLocationTextView.setText(addresses.get(0).getAddressLine(0));
                            }

                            Log.d("ADD","addresses="+addresses.get(0));
                        }
                    }
                }.execute();
            }else{
                // The toast uses the saved context because this callback can arrive after the view
                // was built.
                Toast.makeText(context,"Location is not available now",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}

    };


    /**
     * Both fine and coarse permissions must be granted. Otherwise it requests them with request
     * code 1 and returns false at once, without waiting for the user's answer.
     */
    private boolean checkPermission() {
        boolean result = false;
        int locationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int apxLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isLocationPermission = locationPermission == PackageManager.PERMISSION_GRANTED && apxLocationPermission == PackageManager.PERMISSION_GRANTED;

        if(!isLocationPermission){
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    }
                    , 1);
        }else{
            result=true;
        }
        return result;
    }


    /**
     * Despite its name, this returns true when either provider is enabled. For example, with GPS
     * off and network on it returns true, and the click handler then uses the network provider.
     */
    private boolean gpsEnabled(){
        boolean result=true;
        isGpsEnabled=mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled=mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(isGpsEnabled || isNetworkEnabled){}else{
            result=false;
            Toast.makeText(context,"GPS is not enabled",Toast.LENGTH_LONG).show();
        }

        return result;
    }

    private synchronized void setUpGClient() {
        Log.d("setUpGClient","setUpGClient");
    }


}
