/*
 * Runs two Robolectric checks on the main activity. The first opens the bus list, the trip planner
 * and the feedback form in turn, and checks that each one's fragment comes on top and that three
 * entries end up on the fragment back stack. The second removes the active network and checks that
 * each screen shows the connectivity string while the test server receives no request.
 */
package com.apps.dtidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.apps.dtidc.Fragment.BussDetailFragment;
import com.apps.dtidc.Fragment.MyFeedBackForm;
import com.apps.dtidc.Fragment.SeatAvailibiltyFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreenOnTheBackStack() {
        openBuses(0);
        assertTrue(screen() instanceof BussDetailFragment);
        click(R.id.btn_plan_trip);
        assertTrue(screen() instanceof SeatAvailibiltyFragment);
        click(R.id.btn_feedback);
        assertTrue(screen() instanceof MyFeedBackForm);
        // One entry for each of the three screens opened, so each was added to the back stack
        // rather than replacing the one before.
        assertEquals(3, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void withoutConnectionTheScreensShowTheConnectivityMessage() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection; it is
        // set before the first screen opens, so that screen already sees it.
        shadowOf(manager).setActiveNetworkInfo(null);
        String message = activity.getString(R.string.internet_connectivity);
        openBuses(0);
        waitForMessage(message);
        click(R.id.filter_imageview);
        waitForMessage(message);
        click(R.id.btn_feedback);
        waitForMessage(message);
        assertTrue("nothing is requested", server.requests.isEmpty());
    }
}
