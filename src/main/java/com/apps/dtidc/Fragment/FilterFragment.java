/*
 * Lets the user choose filter values in four groups and stores them through UtilityDialog setters
 * as comma-joined id strings, which BussDetailFragment puts in its query. On creation four
 * AsyncTasks run in a chain, each filling one DAO list, and the last calls prepareListData to show
 * them as children in an ExpandableListView. The adapter keeps checked rows as pairs of group and
 * child position in the static mCheckedItems, so earlier choices reappear on the next visit. OK
 * maps each pair back to a DAO id, Clear empties everything, and both return to the bus list.
 */
package com.apps.dtidc.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.apps.dtidc.Model.BusTimeDAO;
import com.apps.dtidc.Model.BusTypeDAO;
import com.apps.dtidc.Model.ExpandableListAdapter;
import com.apps.dtidc.Model.ISBTNameDAO;
import com.apps.dtidc.Model.RoadwaysDAO;
import com.apps.dtidc.R;
import com.apps.dtidc.Utility.UrlAPI;
import com.apps.dtidc.Utility.UtilityDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterFragment extends Fragment {
    Button btn_clear;
    Button btn_ok;
    ProgressDialog dialog;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    UtilityDialog utilityDialog;
    /**
     * Static, so it outlives each FilterFragment and is handed to the adapter in prepareListData
     * to recheck earlier picks. It is created on first view, and OK and Clear replace it with the
     * set the adapter returns.
     */
    public static Set<Pair<Long, Long>> mCheckedItems = null;
    /**
     * Each list is filled by the fetch chain in the same order as the child rows prepareListData
     * builds, so a child position is also an index into the matching list.
     */
    List<BusTypeDAO> busTypeDaoList = new ArrayList<>();
    List<BusTimeDAO> busTimeDaoList = new ArrayList<>();
    List<RoadwaysDAO> roadwaysDAOList = new ArrayList<>();
    List<ISBTNameDAO> isbtNameDAOList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        if (mCheckedItems == null) {
            mCheckedItems = new HashSet<>();
        }
        this.expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
        this.utilityDialog = new UtilityDialog(getActivity());
        // A single progress dialog serves the whole chain: the first task shows it, and it stays
        // up until the last task or a failed step dismisses it.
        this.dialog = new ProgressDialog(getActivity());
        if (this.utilityDialog.checkConnection()) {
            // Starts a strict chain: ISBT, then bus time, then roadways, then bus type. Each step
            // launches the next from its onPostExecute. A failed step ends the chain, closes the
            // progress dialog and says so; otherwise the last step closes it.
            new FetchISBTNameData().execute();
        } else {
            this.utilityDialog.getAlertDialogSingleButton(getResources().getString(R.string.internet_connectivity));
        }
        this.btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
        this.btn_clear = (Button) rootView.findViewById(R.id.btn_clear);
        // Clear drops the checked set and all four stored filter strings, then returns to the bus
        // list, whose next fetch sends empty filter values.
        this.btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listAdapter exists only after all four fetches have finished and prepareListData
                // has run. Before that the stored choices are dropped without it.
                FilterFragment.mCheckedItems = FilterFragment.this.listAdapter != null ? FilterFragment.this.listAdapter.setClearALLItems() : new HashSet<>();
                Log.d("checkitem", "" + FilterFragment.mCheckedItems);
                FilterFragment.this.utilityDialog.setFilterBusTime("");
                FilterFragment.this.utilityDialog.setFilterISBT("");
                FilterFragment.this.utilityDialog.setFilterRoadways("");
                FilterFragment.this.utilityDialog.setFilterBusType("");
                FilterFragment.this.getFragmentManager().popBackStack();
            }
        });
        this.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the list (still loading, or a fetch failed) nothing was chosen here, so
                // the stored filters stay as they are.
                if (FilterFragment.this.listAdapter == null) {
                    FilterFragment.this.getFragmentManager().popBackStack();
                    return;
                }
                // Takes the adapter's current checks and stores them as the set for the next
                // visit.
                FilterFragment.mCheckedItems = FilterFragment.this.listAdapter.getCheckedItems();
                Log.d("checkitem", "" + FilterFragment.mCheckedItems);
                // All four filters are emptied first and rebuilt only from checked rows, so a
                // group with nothing checked ends as an empty string.
                FilterFragment.this.utilityDialog.setFilterBusTime("");
                FilterFragment.this.utilityDialog.setFilterISBT("");
                FilterFragment.this.utilityDialog.setFilterRoadways("");
                FilterFragment.this.utilityDialog.setFilterBusType("");
                // The set's iteration order decides the order of ids within a group; for a HashSet
                // it is unspecified, so checks on rows holding ids 5 and 7 may give 5,7 or 7,5.
                for (Pair<Long, Long> mitems : FilterFragment.mCheckedItems) {
                    Log.d("check", "first: " + mitems.first);
                    Log.d("check", "second: " + mitems.second);
                    // The second value is the child position, used as an index into that group's
                    // DAO list, which must still hold the rows the adapter was built from.
                    int index = mitems.second.intValue();
                    // Group numbers follow the header order from prepareListData: 0 ISBT, 1 Bus
                    // Time, 2 Roadways, 3 Bus Type. A pair with any other group number is skipped.
                    if (mitems.first == 0) {
                        // The first id is stored alone and each later one is appended after a
                        // comma, so ids 5 then 7 give 5 and then 5,7.
                        if (FilterFragment.this.utilityDialog.getFilterISBT().equals("")) {
                            FilterFragment.this.utilityDialog.setFilterISBT(FilterFragment.this.isbtNameDAOList.get(index).getId());
                        } else {
                            FilterFragment.this.utilityDialog.setFilterISBT(FilterFragment.this.utilityDialog.getFilterISBT() + "," + FilterFragment.this.isbtNameDAOList.get(index).getId());
                        }
                    } else if (mitems.first == 1) {
                        if (FilterFragment.this.utilityDialog.getFilterBusTime().equals("")) {
                            FilterFragment.this.utilityDialog.setFilterBusTime(FilterFragment.this.busTimeDaoList.get(index).getId());
                        } else {
                            FilterFragment.this.utilityDialog.setFilterBusTime(FilterFragment.this.utilityDialog.getFilterBusTime() + "," + FilterFragment.this.busTimeDaoList.get(index).getId());
                        }
                    } else if (mitems.first == 2) {
                        if (FilterFragment.this.utilityDialog.getFilterRoadways().equals("")) {
                            FilterFragment.this.utilityDialog.setFilterRoadways(FilterFragment.this.roadwaysDAOList.get(index).getId());
                        } else {
                            FilterFragment.this.utilityDialog.setFilterRoadways(FilterFragment.this.utilityDialog.getFilterRoadways() + "," + FilterFragment.this.roadwaysDAOList.get(index).getId());
                        }
                    } else if (mitems.first == 3) {
                        if (FilterFragment.this.utilityDialog.getFilterBusType().equals("")) {
                            FilterFragment.this.utilityDialog.setFilterBusType(FilterFragment.this.busTypeDaoList.get(index).getId());
                        } else {
                            FilterFragment.this.utilityDialog.setFilterBusType(FilterFragment.this.utilityDialog.getFilterBusType() + "," + FilterFragment.this.busTypeDaoList.get(index).getId());
                        }
                    }
                }
                FilterFragment.this.getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * First step of the chain and the only one of the four with onPreExecute, so only this step
     * shows the progress dialog. On success it fills isbtNameDAOList and starts FetchBusTimeData.
     */
    private class FetchISBTNameData extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            FilterFragment.this.dialog.setCanceledOnTouchOutside(false);
            FilterFragment.this.dialog.setTitle("Please wait...");
            FilterFragment.this.dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchData();
        }

        /**
         * As in each step, a body that parses as a JSON array lets the chain go on; null from a
         * non-200 status or exception text stops it in onPostExecute.
         */
        private String fetchData() {
            String responseString = null;
            try {
                HttpGet httpGet = new HttpGet(UrlAPI.GET_ISBT_NAME);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity responseEntity = response.getEntity();
                    responseString = EntityUtils.toString(responseEntity);
                    Log.d("bus name=", responseString + "");
                }
            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Response", "Response from server: " + result);
            try {
                // A null or non-JSON result throws here. The catch ends the chain there: the next
                // fetch is never started.
                JSONArray destinationList = new JSONArray(result.replace("\r", "").replace("\n", ""));
                if (result != null) {
                    if (FilterFragment.this.isbtNameDAOList != null) {
                        // Cleared before refilling, so a repeated run does not double the rows.
                        FilterFragment.this.isbtNameDAOList.clear();
                    }
                    for (int i = 0; i < destinationList.length(); i++) {
                        JSONObject data = destinationList.getJSONObject(i);
                        // The numeric id is kept as a string so it can be joined straight into the
                        // filter text.
                        FilterFragment.this.isbtNameDAOList.add(new ISBTNameDAO(String.valueOf(data.getInt("id")), data.getString("isbtFullName"), data.getString("isbtShortName")));
                    }
                    // Starting the next task only from here keeps the steps strictly one after
                    // another.
                    new FetchBusTimeData().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FilterFragment.this.dialog.dismiss();
                FilterFragment.this.utilityDialog.getAlertDialogSingleButton("Server Error..");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Second step: fills busTimeDaoList and then starts FetchRoadWaysNameData, keeping the dialog
     * the first step showed.
     */
    private class FetchBusTimeData extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchData();
        }

        private String fetchData() {
            String responseString = null;
            try {
                HttpGet httpGet = new HttpGet(UrlAPI.GET_BUS_TIME);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity responseEntity = response.getEntity();
                    responseString = EntityUtils.toString(responseEntity);
                    Log.d("bus time=", responseString + "");
                }
            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Response", "Response from server: " + result);
            try {
                JSONArray dataList = new JSONArray(result.replace("\r", "").replace("\n", ""));
                if (result != null) {
                    if (FilterFragment.this.busTimeDaoList != null) {
                        FilterFragment.this.busTimeDaoList.clear();
                    }
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject data = dataList.getJSONObject(i);
                        FilterFragment.this.busTimeDaoList.add(new BusTimeDAO(String.valueOf(data.getInt("timeId")), data.getString("timeFirst"), data.getString("timeSecond")));
                    }
                    new FetchRoadWaysNameData().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed step closes the shared dialog itself, since no later step will run to
                // do it.
                FilterFragment.this.dialog.dismiss();
                FilterFragment.this.utilityDialog.getAlertDialogSingleButton("Server Error..");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Third step: fills roadwaysDAOList and then starts FetchBusTypeData.
     */
    private class FetchRoadWaysNameData extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchData();
        }

        private String fetchData() {
            String responseString = null;
            try {
                HttpGet httpGet = new HttpGet(UrlAPI.GET_ROADWAYS_NAME);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity responseEntity = response.getEntity();
                    responseString = EntityUtils.toString(responseEntity);
                    Log.d("bus name=", responseString + "");
                }
            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray dataList = new JSONArray(result.replace("\r", "").replace("\n", ""));
                if (result != null) {
                    if (FilterFragment.this.roadwaysDAOList != null) {
                        FilterFragment.this.roadwaysDAOList.clear();
                    }
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject data = dataList.getJSONObject(i);
                        FilterFragment.this.roadwaysDAOList.add(new RoadwaysDAO(String.valueOf(data.getInt("id")), data.getString("roadWaysFullName"), data.getString("roadWaysShotName"), data.getString("roadWaysUrl"), data.getString("status")));
                    }
                    new FetchBusTypeData().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FilterFragment.this.dialog.dismiss();
                FilterFragment.this.utilityDialog.getAlertDialogSingleButton("Server Error..");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Last step: fills busTypeDaoList and builds the expandable list.
     */
    private class FetchBusTypeData extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchData();
        }

        private String fetchData() {
            String responseString = null;
            try {
                HttpGet httpGet = new HttpGet(UrlAPI.GET_BUS_TYPE);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity responseEntity = response.getEntity();
                    responseString = EntityUtils.toString(responseEntity);
                    Log.d("bus name=", responseString + "");
                }
            } catch (Exception e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Response", "Response from server: " + result);
            // On success only this step dismisses the dialog, so it closes when the chain reaches
            // the end.
            if (FilterFragment.this.dialog.isShowing()) {
                FilterFragment.this.dialog.dismiss();
            }
            try {
                JSONArray destinationList = new JSONArray(result.replace("\r", "").replace("\n", ""));
                if (result != null) {
                    if (FilterFragment.this.busTypeDaoList != null) {
                        FilterFragment.this.busTypeDaoList.clear();
                    }
                    for (int i = 0; i < destinationList.length(); i++) {
                        JSONObject data = destinationList.getJSONObject(i);
                        FilterFragment.this.busTypeDaoList.add(new BusTypeDAO(String.valueOf(data.getInt("id")), data.getString("busTypeName"), data.getString("busTypeShortName")));
                    }
                    // Reached only when all four lists have loaded, so listAdapter is set only
                    // after the whole chain succeeds.
                    FilterFragment.this.prepareListData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The dialog was dismissed above whatever the outcome, so a failure here only
                // shows the alert.
                FilterFragment.this.utilityDialog.getAlertDialogSingleButton("Server Error..");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the four group headers and, for each, child labels taken from the DAO lists in list
     * order, then attaches a new adapter that starts from the checks in mCheckedItems.
     */
    private void prepareListData() {
        this.listDataHeader = new ArrayList<>();
        this.listDataChild = new HashMap<>();
        this.listDataHeader.add("ISBT");
        this.listDataHeader.add("Bus Time");
        this.listDataHeader.add("Roadways");
        this.listDataHeader.add("Bus Type");
        // Only labels go to the view: ISBT short name, the second time field, roadway full name
        // and bus type name. The ids stay in the DAO lists and are looked up by position when OK
        // is pressed.
        List<String> isbt = new ArrayList<>();
        for (int i = 0; i < this.isbtNameDAOList.size(); i++) {
            isbt.add(this.isbtNameDAOList.get(i).getIsbtShortName());
        }
        List<String> time_slot = new ArrayList<>();
        for (int i = 0; i < this.busTimeDaoList.size(); i++) {
            time_slot.add(this.busTimeDaoList.get(i).getTimeSecond());
        }
        List<String> busType = new ArrayList<>();
        for (int i = 0; i < this.busTypeDaoList.size(); i++) {
            busType.add(this.busTypeDaoList.get(i).getBusTypeName());
        }
        List<String> roadways = new ArrayList<>();
        for (int i = 0; i < this.roadwaysDAOList.size(); i++) {
            roadways.add(this.roadwaysDAOList.get(i).getRoadWaysFullName());
        }
        // Children are keyed by the header text, so the four headers must stay distinct.
        this.listDataChild.put(this.listDataHeader.get(0), isbt);
        this.listDataChild.put(this.listDataHeader.get(1), time_slot);
        this.listDataChild.put(this.listDataHeader.get(2), roadways);
        this.listDataChild.put(this.listDataHeader.get(3), busType);
        this.listAdapter = new ExpandableListAdapter(getActivity(), this.listDataHeader, this.listDataChild, mCheckedItems);
        this.expListView.setAdapter(this.listAdapter);
    }
}
