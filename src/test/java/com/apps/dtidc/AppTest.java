package com.apps.dtidc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;

/** Starts MainActivity against the stand-in server, which runs once on this machine for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;
    protected MainActivity activity;

    @Before
    public void startApp() throws IOException {
        if (server == null) {
            server = new ApiServer(0);
            System.setProperty("dtidc.server", server.address());
        }
        server.requests.clear();
        server.submissions.clear();
        server.failing.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks run on real threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The back key, as the platform Activity takes it: Robolectric's Activity only finishes. */
    protected void back() {
        activity.getFragmentManager().popBackStackImmediate();
    }

    /** Waits until the AsyncTasks started so far have run, then runs what they posted. */
    protected void waitForTasks() throws Exception {
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content_main);
    }

    protected static String messageOf(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the newest dialog shows the message. */
    protected void waitForMessage(String message) {
        waitFor("the message \"" + message + "\"", () -> message.equals(messageOf(ShadowDialog.getLatestDialog())));
    }

    /** Opens the bus list of the destination at this position of the Buses dialog. */
    protected void openBuses(int destination) {
        click(R.id.btn_buses);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, destination, destination);
        activity.getFragmentManager().executePendingTransactions();
    }
}
