/*
 * Wraps a Context for three jobs: checking for an active network, showing an "Information" dialog
 * with one OK button, and reading or writing four filter strings. Each filter accessor opens the
 * private "filters" preferences by name on every call, so instances built from different contexts
 * of the app share the values. The setters use apply, which writes to disk in the background but
 * updates the in-memory values at once, so a later get sees the new value.
 */
package com.apps.dtidc.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.apps.dtidc.R;

/**
 * The connection check, the one-button message dialog, and the bus list's four filters. The
 * filters are kept in SharedPreferences, so a value set through one instance is read through
 * another; each is "" when unset.
 */
public class UtilityDialog {
    private final Context context;

    public UtilityDialog(Context context) {
        this.context = context;
    }

    /**
     * With no active network, getActiveNetworkInfo returns null, which is checked first so
     * isConnected is never called on null; a network that exists but is not yet connected gives
     * false.
     */
    public boolean checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The OK button has a null listener, so a click only dismisses the dialog. The context must be
     * able to host a dialog, as an activity can.
     */
    public void getAlertDialogSingleButton(String message) {
        new AlertDialog.Builder(this.context)
                .setTitle("Information")
                .setMessage(message)
                .setIcon(R.drawable.information)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * An unset filter reads as the empty string, never null, which is why the bus requests end in
     * empty values such as "&BusType=" when nothing is chosen.
     */
    public String getFilterBusType() {
        return filters().getString("FilterBusType", "");
    }

    public void setFilterBusType(String value) {
        filters().edit().putString("FilterBusType", value).apply();
    }

    public String getFilterRoadways() {
        return filters().getString("FilterRoadways", "");
    }

    public void setFilterRoadways(String value) {
        filters().edit().putString("FilterRoadways", value).apply();
    }

    public String getFilterISBT() {
        return filters().getString("FilterISBT", "");
    }

    public void setFilterISBT(String value) {
        filters().edit().putString("FilterISBT", value).apply();
    }

    public String getFilterBusTime() {
        return filters().getString("FilterBusTime", "");
    }

    public void setFilterBusTime(String value) {
        filters().edit().putString("FilterBusTime", value).apply();
    }

    /**
     * getSharedPreferences returns the same store for the same name, so all eight accessors work
     * on one shared set of values.
     */
    private SharedPreferences filters() {
        return this.context.getSharedPreferences("filters", Context.MODE_PRIVATE);
    }
}
