/*
 * Drives the bus list and its filter screen end to end against the test server, checking the rows,
 * the request query and the messages shown. busCount reads the RecyclerView's adapter,
 * lastBusRequest takes the newest BusDetails path the server logged, and child and check reach
 * into the filter screen's ExpandableListView by group and child position. The filter tests follow
 * a fixed order: open the list and wait for it, open the filter screen, tick boxes, press OK or
 * Clear, then wait for the list to be fetched again.
 */
package com.apps.dtidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.apps.dtidc.Fragment.BussDetailFragment;
import com.apps.dtidc.Fragment.FilterFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BusListTest extends AppTest {

    /**
     * Reads the adapter's count, not the laid-out rows, so it works before any layout pass.
     */
    private int busCount() {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Keeps only the BusDetails requests, in arrival order, and returns the newest; with none
     * logged yet, get(-1) throws.
     */
    private String lastBusRequest() {
        List<String> busRequests = server.requests.stream().filter(r -> r.startsWith("/api/BusDetails")).collect(Collectors.toList());
        return busRequests.get(busRequests.size() - 1);
    }

    @Test
    public void listsTheBusesFromDelhiToTheChosenDestination() {
        // Position 1 of the destination dialog is expected to give the header "Delhi to Jaipur",
        // two buses and Destination=2 in the query, so a dialog position and the id sent are not
        // the same number.
        openBuses(1);
        TextView header = (TextView) activity.findViewById(R.id.source_destination_header);
        waitFor("the bus list", () -> header.getText().toString().equals("Delhi to Jaipur"));
        assertEquals(2, busCount());
        assertTrue(lastBusRequest().startsWith("/api/BusDetails?Destination=2&"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A RecyclerView creates its row views only on layout, so measuring it and laying it out
        // at a fixed size is needed before getChildAt(0) returns the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView firstRow = (TextView) list.getChildAt(0).findViewById(R.id.bus_type);
        assertEquals("Ordinary - Rajasthan Roadways", firstRow.getText().toString());
    }

    @Test
    public void aDestinationWithoutBusesShowsNoBusAvailable() throws Exception {
        // Position 3 is expected to have no buses: the "No Bus Available" message appears and the
        // list stays at zero rows.
        openBuses(3);
        waitForMessage("No Bus Available");
        assertEquals(0, busCount());

        // leaving before the list comes
        openBuses(3);
        // Back is pressed while the fetch is still running, and waitForTasks then lets it finish.
        // One back stack entry remains, the first bus list, so the late answer neither fails the
        // run nor reopens a screen.
        back();
        waitForTasks();
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    private ExpandableListAdapter filters() {
        return ((ExpandableListView) activity.findViewById(R.id.lvExp)).getExpandableListAdapter();
    }

    /** The check box of one child of the filter screen, as the list shows it. */
    private CheckBox child(int group, int child) {
        // Asks the adapter for a fresh child view with no convertView, so the check box reflects
        // the adapter's checked set rather than what is on screen.
        return (CheckBox) filters().getChildView(group, child, false, null, (ExpandableListView) activity.findViewById(R.id.lvExp));
    }

    /** Clicks the check boxes of the children of one group, by position. */
    private void check(int group, int... children) {
        for (int child : children) {
            // performClick toggles the box, so clicking a ticked child unticks it; that is how
            // check(3, 2) removes Volvo below.
            child(group, child).performClick();
        }
    }

    private void openFilter() {
        click(R.id.filter_imageview);
        assertTrue(screen() instanceof FilterFragment);
        // The filter lists load asynchronously, so the test waits until the ExpandableListView
        // exists and has an adapter before touching any child.
        waitFor("the four filter lists", () -> activity.findViewById(R.id.lvExp) != null && filters() != null);
    }

    @Test
    public void theFilterKeepsTheMatchingBusesAndClearBringsAllBack() {
        openBuses(0);
        waitFor("the bus list", () -> busCount() == 3);
        openFilter();
        ExpandableListAdapter adapter = filters();
        // Four groups, with Bus Type at position 3 and Volvo as its third child; the positions
        // passed to check depend on this order.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("Bus Type", adapter.getGroup(3));
        assertEquals("Volvo", adapter.getChild(3, 2));
        // Ordinary and Volvo of the bus types: the request carries both ids, comma-joined
        check(3, 0, 2);
        click(R.id.btn_ok);
        assertTrue(screen() instanceof BussDetailFragment);
        waitFor("the filtered list", () -> busCount() == 2);
        // The checked set has no fixed order, so the ids may arrive as 1,3 or as 3,1; the other
        // three filters stay empty.
        assertTrue(lastBusRequest(), lastBusRequest().matches(".*&BusType=(1,3|3,1)&RoadWays=&ISBTName=&TimeId=$"));

        // the filter screen shows the stored choice; unchecking Volvo and adding the morning slot
        openFilter();
        assertTrue(child(3, 0).isChecked());
        check(3, 2);
        // Group 1, child 0 is the morning slot, sent as TimeId=1. With Volvo unticked only
        // Ordinary remains, which gives BusType=1.
        check(1, 0);
        click(R.id.btn_ok);
        waitFor("the list of morning ordinary buses", () -> busCount() == 1);
        assertTrue(lastBusRequest(), lastBusRequest().endsWith("&BusType=1&RoadWays=&ISBTName=&TimeId=1"));

        // an ISBT with no bus to this destination empties the list
        openFilter();
        // The bus type and time choices stay ticked; adding ISBT child 2 narrows the query until
        // no bus matches.
        check(0, 2);
        click(R.id.btn_ok);
        waitForMessage("No Bus Available");
        assertEquals(0, busCount());

        openFilter();
        // Clear empties every filter and fetches again, so all four query values go back to empty
        // and the three buses return.
        click(R.id.btn_clear);
        waitFor("the whole list", () -> busCount() == 3);
        assertTrue(lastBusRequest().endsWith("&BusType=&RoadWays=&ISBTName=&TimeId="));
        openFilter();
        assertFalse(child(3, 0).isChecked());
    }

    /**
     * True while a ProgressDialog is still showing; the failure test uses it to prove a failed
     * load leaves no spinner behind.
     */
    private static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void aFilterListThatFailsToLoadSaysSoAndOkOrClearStillLeave() {
        openBuses(0);
        waitFor("the bus list", () -> busCount() == 3);
        openFilter();
        check(3, 2);
        click(R.id.btn_ok);
        waitFor("the Volvo buses", () -> busCount() == 1);
        // Each of the four filter lists fails in turn. For each one, the error message appears, no
        // progress dialog stays up, and OK still fetches with the stored BusType=3 from the
        // earlier Volvo choice.
        for (String list : new String[] {"/api/ISBTName", "/api/BusTime", "/api/RoadwaysName", "/api/BusType"}) {
            server.failing.add(list);
            click(R.id.filter_imageview);
            waitForMessage("Server Error..");
            assertFalse(list, progressShown());
            // OK keeps the stored filter
            click(R.id.btn_ok);
            assertTrue(screen() instanceof BussDetailFragment);
            waitFor("the Volvo buses", () -> !progressShown() && busCount() == 1);
            assertTrue(lastBusRequest().contains("&BusType=3&"));
            // Cleared at the end of each round, so only the next list fails.
            server.failing.clear();
        }
        server.failing.add("/api/BusType");
        click(R.id.filter_imageview);
        waitForMessage("Server Error..");
        // Clear still works when the bus type list failed to load. Afterwards the reloaded screen
        // shows Volvo unticked, so the stored choice was wiped and not only the view.
        click(R.id.btn_clear);
        waitFor("the whole list", () -> busCount() == 3);
        assertTrue(lastBusRequest().endsWith("&BusType=&RoadWays=&ISBTName=&TimeId="));
        server.failing.clear();
        openFilter();
        assertFalse(child(3, 2).isChecked());
    }

}
