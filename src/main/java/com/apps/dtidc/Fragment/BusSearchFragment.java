/*
 * Turns a trip-search answer into one text line per route and shows the lines in a plain ListView.
 * onCreateView reads the JSON string stored under "search_result_busList" in the fragment's
 * arguments, walks its "allRoutes" array and formats each entry as "Route <routeNo>: <source> to
 * <destination>". The two strings newInstance stores go under other keys, which onCreateView never
 * reads.
 */
package com.apps.dtidc.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.apps.dtidc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the routes of a trip search. SeatAvailibiltyFragment replaces the arguments with a Bundle
 * whose "search_result_busList" is the whole search answer.
 */
public class BusSearchFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stores param1 and param2 under ARG_PARAM1 and ARG_PARAM2; onCreateView reads neither key,
     * only "search_result_busList".
     */
    public static BusSearchFragment newInstance(String param1, String param2) {
        BusSearchFragment fragment = new BusSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_search_fragment, container, false);
        List<String> routes = new ArrayList<>();
        // A malformed answer, or an entry missing one of the three keys, ends the loop where it
        // fails, and the lines already added stay: if the third route lacks "source", two lines
        // are shown; if the top-level parse fails, none are.
        try {
            JSONArray allRoutes = new JSONObject(getArguments().getString("search_result_busList")).getJSONArray("allRoutes");
            for (int i = 0; i < allRoutes.length(); i++) {
                JSONObject route = allRoutes.getJSONObject(i);
                routes.add("Route " + route.getString("routeNo") + ": " + route.getString("source") + " to " + route.getString("destination"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView routeList = (ListView) rootView.findViewById(R.id.route_list);
        // The adapter shows the routes list built above, so an empty list gives a ListView with no
        // rows rather than an error.
        routeList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, routes));
        return rootView;
    }
}
