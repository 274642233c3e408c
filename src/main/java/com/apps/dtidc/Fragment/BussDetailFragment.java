/*
 * Shows the buses from Delhi to one destination, loaded from a server and narrowed by the choices
 * made in FilterFragment. newInstance puts the destination id and name in the arguments, and
 * onCreateView copies them into static fields and wires a RecyclerView to BussAdapter over
 * bussDetailDAOList. Every onResume starts FetchBusDetailsData, which builds a GET query from the
 * destination id and the four filter strings read through UtilityDialog, parses the JSON array
 * into that same list and has the adapter redraw. The filter icon opens FilterFragment on the back
 * stack, and popping back resumes this fragment, which fetches again.
 */
package com.apps.dtidc.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.dtidc.Model.BussAdapter;
import com.apps.dtidc.Model.BussDetailDAO;
import com.apps.dtidc.R;
import com.apps.dtidc.Utility.UrlAPI;
import com.apps.dtidc.Utility.UtilityDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BussDetailFragment extends Fragment {
    BussAdapter bussAdapter;
    ImageView filter_imageview;
    RecyclerView recyclerView;
    TextView source_destination_header;
    UtilityDialog utilityDialog;
    /**
     * The list handed to BussAdapter; the fetch clears and refills it in place and never reassigns
     * it, so the adapter's list and this field stay the same object.
     */
    List<BussDetailDAO> bussDetailDAOList = new ArrayList<>();
    /**
     * Holds the most recent dialog built by showAlert, so that dialog's OK button can dismiss it.
     */
    AlertDialog alert = null;
    /**
     * Static, so every instance shares them: each onCreateView overwrites them, the background
     * fetch reads the id for its query, and the header shows the name.
     */
    static String selectedDestinationID = null;
    static String selectedDestinationName = null;
    /**
     * Argument keys: param1 carries the destination id used in the query, and param2 the
     * destination name shown in the header.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Expects the Bundle set by newInstance; with no arguments getArguments() returns null and the
     * first read below throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.buslist, container, false);
        selectedDestinationID = getArguments().getString(ARG_PARAM1);
        selectedDestinationName = getArguments().getString(ARG_PARAM2);
        this.utilityDialog = new UtilityDialog(getActivity());
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        this.source_destination_header = (TextView) rootView.findViewById(R.id.source_destination_header);
        this.filter_imageview = (ImageView) rootView.findViewById(R.id.filter_imageview);
        this.bussAdapter = new BussAdapter(getActivity(), this.bussDetailDAOList);
        // A span count of 1 makes the grid a single-column list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A vertical list gets a divider drawn between rows.
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider);
        horizontalDecoration.setDrawable(horizontalDivider);
        this.recyclerView.addItemDecoration(horizontalDecoration);
        this.recyclerView.setAdapter(this.bussAdapter);
        // The filter screen replaces this fragment in content_main and the step is recorded on the
        // back stack as busdetail, so popBackStack in FilterFragment brings this list back.
        this.filter_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FilterFragment();
                FragmentManager manager = BussDetailFragment.this.getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.replace(R.id.content_main, fragment);
                manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
                fragmentTransaction.addToBackStack("busdetail");
                fragmentTransaction.commit();
            }
        });
        return rootView;
    }

    /**
     * Puts the destination in the arguments Bundle, which Android restores when it recreates the
     * fragment, unlike constructor parameters.
     */
    public static BussDetailFragment newInstance(String destinationPoint, String destinationName) {
        BussDetailFragment fragment = new BussDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, destinationPoint);
        args.putString(ARG_PARAM2, destinationName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every resume, including the return from FilterFragment, so new filters apply without
     * extra wiring. With no connection only a single-button alert appears and the list keeps what
     * it held.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.utilityDialog.checkConnection()) {
            new FetchBusDetailsData().execute();
        } else {
            this.utilityDialog.getAlertDialogSingleButton(getResources().getString(R.string.internet_connectivity));
        }
    }

    /**
     * Runs the request off the main thread and applies the result on the main thread.
     */
    private class FetchBusDetailsData extends AsyncTask<Void, Integer, String> {
        private final ProgressDialog dialog;

        /**
         * Created from onResume on the main thread; the progress dialog is tied to the hosting
         * activity.
         */
        private FetchBusDetailsData() {
            this.dialog = new ProgressDialog(BussDetailFragment.this.getActivity());
        }

        @Override
        protected void onPreExecute() {
            // A touch outside the dialog does not close it; onPostExecute dismisses it.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setTitle("Please wait...");
            this.dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchData();
        }

        /**
         * Returns the body on HTTP 200, null on any other status, and the exception text if the
         * request throws. onPostExecute tells these apart only by whether the text parses as a
         * JSON array.
         */
        private String fetchData() {
            String responseString = null;
            try {
                String bustype = BussDetailFragment.this.utilityDialog.getFilterBusType();
                String roadways = BussDetailFragment.this.utilityDialog.getFilterRoadways();
                String isbt = BussDetailFragment.this.utilityDialog.getFilterISBT();
                String bustime = BussDetailFragment.this.utilityDialog.getFilterBusTime();
                // FilterFragment stores each filter as ids joined by commas, or as an empty
                // string, so ISBT ids 5 and 7 give ISBTName=5,7 and a cleared filter gives
                // ISBTName= with no value.
                HttpGet httpGet = new HttpGet(UrlAPI.GET_BUS_DETAILS + "?Destination=" + BussDetailFragment.selectedDestinationID + "&BusType=" + bustype + "&RoadWays=" + roadways + "&ISBTName=" + isbt + "&TimeId=" + bustime);
                Log.d("GET_BUS_DETAILS", UrlAPI.GET_BUS_DETAILS + "?Destination=" + BussDetailFragment.selectedDestinationID + "&BusType=" + bustype + "&RoadWays=" + roadways + "&ISBTName=" + isbt + "&TimeId=" + bustime);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity responseEntity = response.getEntity();
                    responseString = EntityUtils.toString(responseEntity);
                    Log.d("bus name=", responseString + "");
                }
            } catch (Exception e) {
                // A failure such as no network becomes the exception text, which then fails to
                // parse and leads to the Server Error alert.
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Response", "Response from server: " + result);
            // Dismissed before the isAdded check, so the dialog closes even when the fragment is
            // gone.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // The user may have left the list while the request ran.
            if (!BussDetailFragment.this.isAdded()) {
                return;
            }
            try {
                // A null or non-JSON result throws here and lands in the catch below, leaving the
                // previously shown list unchanged and telling the user.
                JSONArray dataList = new JSONArray(result.replace("\r", "").replace("\n", ""));
                if (result != null) {
                    if (BussDetailFragment.this.bussDetailDAOList != null) {
                        BussDetailFragment.this.bussDetailDAOList.clear();
                    }
                    // Every key must be present. A missing one aborts the loop, keeping the rows
                    // already added, which the catch then shows.
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject data = dataList.getJSONObject(i);
                        BussDetailFragment.this.bussDetailDAOList.add(new BussDetailDAO(data.getInt("id"), data.getString("source"), data.getString("destination"), data.getString("busType"), data.getString("arrivalTime"), data.getString("roadways"), data.getString("bayAllot"), data.getString("currentDate"), data.getString("departureTime"), data.getString("arrivalDate"), data.getString("departureDate"), data.getString("timeSecond"), data.getString("fair"), data.getString("sourceId"), data.getString("destinationId"), data.getString("busTypeId"), data.getString("roardWaysId"), data.getString("lastPoint"), data.getString("roadWayURL")));
                    }
                    Log.d("bus List=", BussDetailFragment.this.bussDetailDAOList + "");
                    // The header changes only after a successful parse, so after a failure it
                    // keeps its previous text.
                    BussDetailFragment.this.source_destination_header.setText("Delhi to " + BussDetailFragment.selectedDestinationName);
                    BussDetailFragment.this.bussAdapter.notifyDataSetChanged();
                    // An empty array still clears the list and redraws it empty; an information
                    // dialog then says no bus is available.
                    if (BussDetailFragment.this.bussDetailDAOList.size() <= 0) {
                        BussDetailFragment.this.showAlert("No Bus Available");
                    }
                } else if (dataList.length() <= 0) {
                    BussDetailFragment.this.utilityDialog.getAlertDialogSingleButton("No Bus Available");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Redraws whatever the list now holds: the old rows if parsing failed at the
                // start, or the partial new rows.
                BussDetailFragment.this.bussAdapter.notifyDataSetChanged();
                BussDetailFragment.this.utilityDialog.getAlertDialogSingleButton("Server Error..");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a non-cancelable information dialog, so the user must press OK, which dismisses the
     * dialog held in alert.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle("Information").setCancelable(false).setIcon(R.drawable.information).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                BussDetailFragment.this.alert.dismiss();
            }
        });
        this.alert = builder.create();
        this.alert.show();
    }
}
