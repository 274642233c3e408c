/*
 * Runs Robolectric checks on the trip planner against the test's server. Typed text brings place
 * suggestions, and picked places open the list of routes found. Empty, unjoined or unknown places
 * give their messages. The current-location box fills the source field only once permission and an
 * enabled provider are both present, with a shadowed Geocoder supplying the address. The helpers
 * type, pick and search drive the two AutoCompleteTextView fields by their view ids.
 */
package com.apps.dtidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.apps.dtidc.Fragment.BusSearchFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class TripPlanTest extends AppTest {

    /** The geocoder's answer for any location: the fragment makes its own Geocoder, out of a test's reach. */
    @Implements(Geocoder.class)
    public static class KashmereGateGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every coordinate and result count, returning one
         * Address whose first line is Kashmere Gate. The assertion fails the test if the fragment
         * geocodes on the main looper's thread.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            assertNotSame("the geocoder waits on the network, so not on the main thread", Looper.getMainLooper(), Looper.myLooper());
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Kashmere Gate");
            return Collections.singletonList(address);
        }
    }

    private AutoCompleteTextView field(int id) {
        return (AutoCompleteTextView) activity.findViewById(id);
    }

    /** Types into a field and waits for the server's suggestions. */
    private void type(int id, String text, int suggestions) {
        AutoCompleteTextView field = field(id);
        field.setText(text);
        // The wait is on the adapter's exact count, so the number given must be what the server's
        // matching yields for the text. For example, with kash only Kashmere Gate contains it,
        // giving 1.
        waitFor("suggestions for " + text, () -> field.getAdapter() != null && field.getAdapter().getCount() == suggestions);
    }

    /** Picks a suggestion from the field's dropdown, as a person would. */
    private void pick(int id, int position) {
        // AutoCompleteTextView acts on onCommitCompletion only while its popup is showing, so the
        // dropdown is opened and the looper idled first. The idle after the commit lets the
        // selection's listener run.
        field(id).showDropDown();
        idle();
        field(id).onCommitCompletion(new CompletionInfo(0, position, null));
        idle();
    }

    private void search(String from, String to) {
        // Sets both texts without picking a suggestion, so the fragment gets only typed names with
        // no chosen place behind them.
        field(R.id.autoCompleteTextView).setText(from);
        field(R.id.destination_text_view).setText(to);
        click(R.id.search);
    }

    @Test
    public void suggestedPlacesAndSearchOpenTheRoutesFound() {
        click(R.id.btn_plan_trip);
        type(R.id.autoCompleteTextView, "kash", 1);
        // pla is contained in two place names, Connaught Place and Nehru Place, hence 2.
        type(R.id.destination_text_view, "pla", 2);
        // typing on narrows Connaught Place and Nehru Place to Nehru Place
        ((ArrayAdapter<?>) field(R.id.destination_text_view).getAdapter()).getFilter().filter("nehru");
        // ArrayAdapter filtering finishes off the main thread, so the narrowed count is awaited
        // rather than read at once.
        waitFor("the narrowed list", () -> field(R.id.destination_text_view).getAdapter().getCount() == 1);
        pick(R.id.autoCompleteTextView, 0);
        pick(R.id.destination_text_view, 0);
        click(R.id.search);
        waitFor("the routes", () -> screen() instanceof BusSearchFragment);
        ListView routes = (ListView) activity.findViewById(R.id.route_list);
        assertEquals(1, routes.getCount());
        assertEquals("Route 544: Kashmere Gate to Nehru Place", routes.getItemAtPosition(0));
        // The route request carries each picked name percent-encoded, followed by its latitude and
        // longitude as path segments: 28.6675/77.2282 for Kashmere Gate and 28.5491/77.2519 for
        // Nehru Place.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.endsWith("/Kashmere%20Gate/28.6675/77.2282/Nehru%20Place/28.5491/77.2519")));
    }

    @Test
    public void aSearchWithoutAnswerGivesTheCodesMessage() throws Exception {
        click(R.id.btn_plan_trip);
        search("", "Nehru Place");
        waitForMessage(activity.getString(R.string.enter_source_value));
        search("Kashmere Gate", "");
        waitForMessage(activity.getString(R.string.enter_destination_value));
        // Dwarka Sector 21 and Nehru Place are both known places that no route joins, while
        // Atlantis is no place at all; the two cases expect different messages.
        search("Dwarka Sector 21", "Nehru Place");
        waitForMessage("No Record Found for this Source and Destination.");
        search("Atlantis", "Nehru Place");
        waitForMessage("Please Enter Correct Source and Destination");

        // leaving while the search runs
        field(R.id.autoCompleteTextView).setText("Kashmere Gate");
        // performClick starts the search and back follows immediately, so the screen is left while
        // the search is still running.
        activity.findViewById(R.id.search).performClick();
        back();
        waitForTasks();
        // No fragment remains on screen even after the search's background work has been drained.
        assertNull(screen());
    }

    @Test
    @Config(shadows = KashmereGateGeocoder.class)
    public void theLocationBoxFillsTheFieldOnlyWithPermissionAndAProvider() {
        click(R.id.btn_plan_trip);
        CheckBox box = (CheckBox) activity.findViewById(R.id.current_location_check);
        click(R.id.current_location_check);
        assertFalse("without permission the box stays unticked", box.isChecked());

        // Both location permissions are granted and then both providers are switched off, so this
        // click can fail only for lack of a provider.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.current_location_check);
        assertFalse("with no provider the box stays unticked", box.isChecked());
        assertEquals("GPS is not enabled", ShadowToast.getTextOfLatestToast());

        // Enabling GPS alone is enough for the box to stay ticked.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(R.id.current_location_check);
        assertTrue(box.isChecked());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.6675);
        location.setLongitude(77.2282);
        // The simulated fix at Kashmere Gate's coordinates reaches the fragment's listener, and
        // the shadow geocoder above answers it.
        shadowOf(manager).simulateLocation(location);
        waitFor("the address", () -> field(R.id.autoCompleteTextView).getText().toString().equals("Kashmere Gate"));

        // unticking the box, or leaving with it ticked, stops the updates
        click(R.id.current_location_check);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        click(R.id.current_location_check);
        // Ticking again registers a fresh listener, so leaving the screen is tested with updates
        // still live.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        back();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
