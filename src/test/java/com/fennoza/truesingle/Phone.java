package com.fennoza.truesingle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.fennoza.truesingle.Utills.Global;
import com.fennoza.truesingle.Utills.SessionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

// the phone's part, for the start and the tests: the API stand-in started and Global pointed at it,
// a signed-in seeded user (Adam, id 1, sex M), location permission and a last known location near him
final class Phone {

    static ApiServer setUp() throws Exception {
        ApiServer server = new ApiServer();
        Global.URL = server.url("/api");
        Global.ZIP_URL = server.url("/zip/");
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.save_user_id(PreferenceManager.getDefaultSharedPreferences(app), "1");
        SessionManager.save_sex(PreferenceManager.getDefaultSharedPreferences(app), "M");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return server;
    }

    // what the phone's media store answers for a picked item: its file path
    static RoboCursor pathCursor(String path) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        cursor.setResults(new Object[][]{{path}});
        return cursor;
    }

    // the message of the dialog shown last
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    // answers come back on other threads and are posted to the main looper: idle it until they are in
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
