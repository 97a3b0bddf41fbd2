package com.telbedor.blue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test-compile exec:exec@start`. Starts the backend stand-in, then, under
 * Robolectric, creates the manifest's Application, launches the launcher activity as the system
 * would, follows the app to the screen that it reaches and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.startBackend(Host.SETTINGS);
        try {
            Activity splash = Host.launch();
            System.out.println("Launched " + splash.getLocalClassName());
            Activity screen = Host.next();
            System.out.println("Reached " + screen.getLocalClassName());
            System.out.println("Status: " + ((TextView) screen.findViewById(R.id.txtStatus)).getText());
            Spinner locations = screen.findViewById(R.id.dropLocatopn);
            SpinnerAdapter rows = locations.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                TextView row = rows.getView(i, null, locations).findViewById(R.id.lblLocation);
                System.out.println((i == locations.getSelectedItemPosition() ? "* " : "  ") + row.getText());
            }
            Host.close();
        } finally {
            Host.stopBackend();
        }
    }
}
