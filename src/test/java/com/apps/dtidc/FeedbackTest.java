/*
 * Drives the feedback form end to end: choosing with the spinners, typing into the fields,
 * submitting, then reading what the test server received or which message the form showed.
 * openForm waits until the option spinner holds three entries, the sign that the option list has
 * arrived. submitAndLeave submits, waits for the success text, presses OK, expects the form to be
 * gone and returns the newest submission. The scenarios depend on this order, since a submit made
 * before the options load or after leaving the form behaves differently, as the second test shows.
 */
package com.apps.dtidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackTest extends AppTest {

    private void openForm() {
        click(R.id.btn_feedback);
        waitFor("the options", () -> ((Spinner) activity.findViewById(R.id.select_your_option_spinner)).getCount() == 3);
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling the looper lets the form react to the new selection, for example by showing the
        // shop number field, before the test goes on.
        idle();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Submits, expects the success message, and leaves the form with its OK; returns what the server took. */
    private Map<String, String> submitAndLeave() {
        click(R.id.btn_submit);
        waitForMessage("Data successfully submit.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A null screen() means content_main holds no fragment, so pressing OK removed the form.
        assertNull("OK leaves the form", screen());
        return server.submissions.get(server.submissions.size() - 1);
    }

    @Test
    public void aShopComplaintAServiceComplaintAndASuggestionReachTheServer() {
        openForm();
        // The shop number field starts hidden and appears only once option 1 and complaint-for 1
        // are picked.
        assertEquals(View.GONE, activity.findViewById(R.id.shop_no_container).getVisibility());
        select(R.id.select_your_option_spinner, 1);
        select(R.id.complaint_for_spinenr, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_no_container).getVisibility());
        type(R.id.shop_no_edittext, "S-12");
        type(R.id.edtxt_mobileno, "9876543210");
        type(R.id.edtxt_feedback, "Overcharged for water & tea");
        Map<String, String> shop = submitAndLeave();
        // The server receives the chosen position as ComplaintFor, here 1, and the typed text
        // whole, ampersand included.
        assertEquals("1", shop.get("ComplaintFor"));
        assertEquals("S-12", shop.get("ShopNumber"));
        assertEquals("Overcharged for water & tea", shop.get("Suggestion"));

        openForm();
        select(R.id.select_your_option_spinner, 1);
        select(R.id.complaint_for_spinenr, 2);
        select(R.id.select_service_spinner, 2);
        type(R.id.edtxt_mobileno, "9876543210");
        type(R.id.edtxt_feedback, "Rude conductor");
        Map<String, String> service = submitAndLeave();
        assertEquals("2", service.get("ComplaintFor"));
        assertEquals("2", service.get("ServiceType"));

        openForm();
        select(R.id.select_your_option_spinner, 2);
        type(R.id.edtxt_mobileno, "9876543210");
        type(R.id.edtxt_feedback, "More night buses");
        Map<String, String> suggestion = submitAndLeave();
        assertEquals("2", suggestion.get("UserSelection"));
        // A suggestion sends ComplaintFor 0 because no complaint target was chosen; three
        // submissions in all show that each scenario was sent exactly once.
        assertEquals("0", suggestion.get("ComplaintFor"));
        assertEquals(3, server.submissions.size());
    }

    @Test
    public void aMissingFieldShowsItsMessageAndSendsNothing() throws Exception {
        openForm();
        // Each missing field is caught in turn, so fixing one at a time walks through the messages
        // in the form's checking order: option, complaint target, shop number, mobile number,
        // service, then the suggestion text.
        click(R.id.btn_submit);
        waitForMessage(activity.getString(R.string.select_your_option_val));
        select(R.id.select_your_option_spinner, 1);
        click(R.id.btn_submit);
        waitForMessage(activity.getString(R.string.select_complaint_for));
        select(R.id.complaint_for_spinenr, 1);
        type(R.id.edtxt_mobileno, "9876543210");
        click(R.id.btn_submit);
        waitForMessage("Please enter shop number");
        type(R.id.shop_no_edittext, "S-12");
        // Five digits fail the mobile number check, while the ten-digit number typed earlier
        // passed it.
        type(R.id.edtxt_mobileno, "98765");
        click(R.id.btn_submit);
        waitForMessage("Please enter valid mobile number");
        select(R.id.complaint_for_spinenr, 2);
        click(R.id.btn_submit);
        waitForMessage("Please select your service");
        select(R.id.select_your_option_spinner, 2);
        type(R.id.edtxt_mobileno, "9876543210");
        click(R.id.btn_submit);
        waitForMessage("Please enter your suggestion");
        // Only the options load reached the server, so none of the failed checks sent anything.
        assertEquals("only the options were requested", 1, server.requests.size());

        // a submission the server refuses
        type(R.id.edtxt_mobileno, "98765abcde");
        // The server refuses this submission, which leads to "Server Error.." and no stored
        // submission.
        type(R.id.edtxt_feedback, "More night buses");
        click(R.id.btn_submit);
        waitForMessage("Server Error..");
        assertEquals(0, server.submissions.size());

        // leaving before the server's answer
        type(R.id.edtxt_mobileno, "9876543210");
        // performClick without idling starts the submit, and back leaves before its answer
        // arrives; the submission still reaches the server exactly once after the form is gone.
        activity.findViewById(R.id.btn_submit).performClick();
        back();
        waitForTasks();
        assertEquals(1, server.submissions.size());

        // options that fail to load: submit asks for one
        server.failing.add("/api/ComplaintSuggestion");
        click(R.id.btn_feedback);
        waitForMessage("Server Error..");
        click(R.id.btn_submit);
        waitForMessage(activity.getString(R.string.select_your_option_val));

        // leaving before the options come
        server.failing.clear();
        // Opens the form and leaves at once while its options request is still running;
        // waitForTasks lets that request finish after the form is gone.
        activity.findViewById(R.id.btn_feedback).performClick();
        activity.getFragmentManager().executePendingTransactions();
        back();
        waitForTasks();
    }
}
