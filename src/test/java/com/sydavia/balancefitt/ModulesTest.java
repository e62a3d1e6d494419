/*
 * Checks the modules that tiles open: the map, the note, the alert targets and the two ways a
 * location can fail. openTile builds a stub with configuration edits, launches MainActivity and
 * clicks the tile whose view id is its slot index. Several tests launch a second time within one
 * test to prove that a save survives into a new activity. The After hook restores the static
 * availability status that one test changes, then stops the stub.
 */
package com.sydavia.balancefitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydavia.balancefitt.fragments.MapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private WebServiceStub stub;
    private MainActivity activity;

    /**
     * The edits go unchanged to AppHost.stub. The position is the tile's view id: 3 is Notes, 4 is
     * Map, 6 is Alerts.
     */
    private void openTile(int position, String... edits) throws Exception {
        stub = AppHost.stub(edits);
        activity = AppHost.launch(null).get();
        activity.findViewById(position).performClick();
        AppHost.waitFor(() -> true);
    }

    @After
    public void stopStub() {
        // status is static on the stub GoogleApiAvailability, so it outlives the test. Resetting
        // it here keeps the SERVICE_MISSING value from leaking into later tests.
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        stub.stop();
    }

    @Test
    public void mapMarksTheConfiguredCoordinatesAndCentresOnThem() throws Exception {
        openTile(4);
        assertEquals("Directions", activity.getTitle());
        // The test reads map[0] straight after getMapAsync, so it relies on the callback having
        // run before that call returns.
        final GoogleMap[] map = {null};
        ((MapFragment) AppHost.current(activity)).getMapAsync((OnMapReadyCallback) m -> map[0] = m);
        MarkerOptions marker = map[0].markers.get(0);
        // A delta of 0 demands exactly the configured coordinates, 52.3702 and 4.8952, and the
        // camera target must equal the marker's position.
        assertEquals(52.3702, marker.getPosition().latitude, 0);
        assertEquals(4.8952, marker.getPosition().longitude, 0);
        assertEquals(marker.getPosition(), map[0].getCameraPosition().target);
    }

    @Test
    public void addressThatCannotBeFoundHidesTheSpinnerAndShowsTheError() throws Exception {
        stub = AppHost.stub();
        activity = AppHost.launch(null).get();
        // The spinner is shown first, so finding it GONE later proves the failed lookup of
        // "Nowhere" hid it, rather than it never having been shown.
        activity.showLoading();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MapFragment.newInstance("Nowhere")).commitNow();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_spinner).getVisibility());
        assertEquals(activity.getString(R.string.error_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLocationConnectionShowsTheError() throws Exception {
        stub = AppHost.stub();
        activity = AppHost.launch(null).get();
        // The status is set after launch, so only the Map tile sees it. The stub's
        // isUserResolvableError does not count SERVICE_MISSING as resolvable, and the user gets
        // the error toast.
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        activity.findViewById(4).performClick();
        AppHost.waitFor(() -> true);
        assertEquals(activity.getString(R.string.error_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteIsSavedByTheToolbarActionAndKeptBetweenLaunches() throws Exception {
        openTile(3);
        ((EditText) AppHost.current(activity).getView()).setText("Buy water");
        ((Toolbar) activity.findViewById(R.id.toolbar_top)).getMenu().performIdentifierAction(R.id.action_save_note, 0);
        // The note view is the EditText itself, and only the toolbar's save action stores it; the
        // "Note saved" toast confirms the save.
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());

        activity = AppHost.launch(null).get();
        activity.findViewById(3).performClick();
        AppHost.waitFor(() -> true);
        EditText note = (EditText) AppHost.current(activity).getView();
        assertEquals("Buy water", note.getText().toString());
        // Saving an empty note must overwrite the kept text, so the next launch shows "" and not
        // "Buy water".
        note.setText("");
        ((Toolbar) activity.findViewById(R.id.toolbar_top)).getMenu().performIdentifierAction(R.id.action_save_note, 0);
        activity = AppHost.launch(null).get();
        activity.findViewById(3).performClick();
        AppHost.waitFor(() -> true);
        assertEquals("", ((EditText) AppHost.current(activity).getView()).getText().toString());
    }

    @Test
    public void chosenAlertTargetsAreKeptAndSentToTheWebService() throws Exception {
        openTile(6);
        ListView targets = (ListView) AppHost.current(activity).getView();
        assertEquals("Events", targets.getItemAtPosition(1));
        targets.performItemClick(null, 1, 1);
        // waitFor polls until this exact request is logged. The deviceId is empty because no
        // registration runs in this test.
        AppHost.waitFor(() -> stub.requests.contains("updateAlertSettings {applicationId=demo, deviceId=, targets=Events}"));

        activity = AppHost.launch(null).get();
        activity.findViewById(6).performClick();
        AppHost.waitFor(() -> true);
        targets = (ListView) AppHost.current(activity).getView();
        // After relaunch, only the chosen Events row at position 1 is checked, so the saved choice
        // rebuilt the list's state.
        assertTrue(targets.isItemChecked(1));
        assertFalse(targets.isItemChecked(0));
    }
}
