/*
 * Starts the app on activity_main and sends each of its three buttons to a fragment shown in the
 * content_main container. The buses button first shows a dialog of destination names. The picked
 * position indexes both the names and the ids arrays, and that pair goes to
 * BussDetailFragment.newInstance. Every fragment goes through open, which replaces whatever
 * content_main holds and records the change on the back stack, so back returns to the previous
 * screen.
 */
package com.apps.dtidc;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.apps.dtidc.Fragment.BussDetailFragment;
import com.apps.dtidc.Fragment.MyFeedBackForm;
import com.apps.dtidc.Fragment.SeatAvailibiltyFragment;

/**
 * The launcher. Its three buttons open the bus list (after asking for a destination), the trip
 * planner and the feedback form in content_main, each on the back stack.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_buses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDestination();
            }
        });
        findViewById(R.id.btn_plan_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new SeatAvailibiltyFragment());
            }
        });
        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new MyFeedBackForm());
            }
        });
    }

    /**
     * names and ids are parallel resource arrays read by the same index, so they must have the
     * same order and at least the same length; picking position 1 passes ids[1] together with
     * names[1].
     */
    private void chooseDestination() {
        final String[] names = getResources().getStringArray(R.array.destination_names);
        final String[] ids = getResources().getStringArray(R.array.destination_ids);
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_destination)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(BussDetailFragment.newInstance(ids[which], names[which]));
                    }
                })
                .show();
    }

    /**
     * replace drops the current fragment of content_main, and addToBackStack(null) keeps the
     * transaction so back undoes it. commit runs the transaction later rather than at once, which
     * is why the tests call executePendingTransactions after choosing a destination.
     */
    private void open(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_main, fragment)
                .addToBackStack(null)
                .commit();
    }
}
