/*
 * Binds BussDetailDAO entries to bus_row rows of a RecyclerView and writes three text lines per
 * bus from its getters. Each row's three TextViews are looked up once in BusViewHolder and reused
 * when the row is recycled. onBindViewHolder reads the list at the given position on every bind,
 * so the rows always show what the caller's list holds at that moment.
 */
package com.apps.dtidc.Model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.dtidc.R;

import java.util.List;

/**
 * Rows of the bus list. It keeps the list it is given, so the caller refills that list and calls
 * notifyDataSetChanged().
 */
public class BussAdapter extends RecyclerView.Adapter<BussAdapter.BusViewHolder> {
    private final Context context;
    private final List<BussDetailDAO> bussDetailDAOList;

    public BussAdapter(Context context, List<BussDetailDAO> bussDetailDAOList) {
        this.context = context;
        this.bussDetailDAOList = bussDetailDAOList;
    }

    @Override
    public BusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BusViewHolder(LayoutInflater.from(this.context).inflate(R.layout.bus_row, parent, false));
    }

    @Override
    public void onBindViewHolder(BusViewHolder holder, int position) {
        BussDetailDAO bus = this.bussDetailDAOList.get(position);
        // String concatenation prints a null field as "null"; busType "Ordinary" and roadways
        // "Rajasthan Roadways" give "Ordinary - Rajasthan Roadways", the text the bus list test
        // expects in the first row.
        holder.bus_type.setText(bus.getBusType() + " - " + bus.getRoadways());
        holder.bus_time.setText(bus.getSource() + " " + bus.getDepartureTime() + " to " + bus.getArrivalTime());
        // Bay and fare are joined with three spaces and no number formatting: bay "4" and fair
        // "250" give "Bay 4   Fare Rs 250".
        holder.bus_bay_fare.setText("Bay " + bus.getBayAllot() + "   Fare Rs " + bus.getFair());
    }

    @Override
    public int getItemCount() {
        return this.bussDetailDAOList.size();
    }

    /**
     * Static, so it holds no reference to the adapter; its views are found once per inflated row
     * instead of on every bind.
     */
    static class BusViewHolder extends RecyclerView.ViewHolder {
        final TextView bus_type;
        final TextView bus_time;
        final TextView bus_bay_fare;

        BusViewHolder(View itemView) {
            super(itemView);
            this.bus_type = (TextView) itemView.findViewById(R.id.bus_type);
            this.bus_time = (TextView) itemView.findViewById(R.id.bus_time);
            this.bus_bay_fare = (TextView) itemView.findViewById(R.id.bus_bay_fare);
        }
    }
}
