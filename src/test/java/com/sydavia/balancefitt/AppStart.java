/*
 * Prints the home screen for three launches in one test with no assertions; the launches share
 * preferences within the test, so the second and third start from what the first kept.
 */
package com.sydavia.balancefitt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.WebServiceStub;

/**
 * Starts the app in Robolectric against the web service stub on stubs/data (README: the start
 * command): a first launch, a second with nothing newer, and one with the stub stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        WebServiceStub stub = new WebServiceStub(AppHost.PORT, new File("stubs/data"));
        show("First launch");
        show("Second launch");
        stub.stop();
        show("Launch with the web service stub stopped");
    }

    private static void show(String launch) {
        System.out.println("== " + launch + "\n" + AppHost.describe(AppHost.launch(null).get()));
    }
}
