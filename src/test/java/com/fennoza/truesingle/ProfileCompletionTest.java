/*
 * Drives the three profile completion activities, the location prompt and the upgrade screen under
 * Robolectric against the in-process ApiServer, checking both what each screen shows and what
 * reaches the server. Each test starts from Phone.setUp, which points Global at a fresh server and
 * signs in user 1 as M. The @Before then resets the Global zip, address and image that the steps
 * share, so values from one test do not carry into the next. Server answers arrive off the main
 * thread, so every check that depends on one goes through Phone.await, and the server is stopped
 * after each test.
 */
package com.fennoza.truesingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.fennoza.truesingle.Utills.Global;
import com.fennoza.truesingle.Utills.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.ApiServer;

// The three profile completion steps, the location prompt and the upgrade screen
@RunWith(RobolectricTestRunner.class)
public class ProfileCompletionTest {

    /**
     * Holds the PNG files that photo() writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ApiServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Phone.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Step three sends these Global values as zip and address, so the assertions at the end of
        // the photo test expect 10001 and New York unless step one has overwritten them.
        Global.zipcode = "10001";
        Global.address_String = "New York";
        // Cleared so that a photo picked or set in an earlier test is not carried into step three.
        Global.image = null;
    }

    @After
    public void tearDown() {
        // Stops the HttpServer at once, with no grace period, so each test gets its own server and
        // port.
        server.stop();
    }

    @Test
    public void stepOneLooksUpTheCityThenOpensStepTwo() throws Exception {
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist before the test clicks them.
        CompleteProfile activity = Robolectric.buildActivity(CompleteProfile.class).setup().get();
        EditText city = activity.findViewById(R.id.edttxt_city);
        ((EditText) activity.findViewById(R.id.edttxt_zipcode)).setText("07102");
        // With only a zip filled in, the first click just looks up the city, so the test waits
        // until the server's answer for 07102 fills the city field.
        activity.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> city.getText().length() > 0);
        assertEquals("Newark", city.getText().toString());

        // The second click, with both zip and city filled, moves on to step two and passes the zip
        // both as an extra and through Global.
        activity.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteProfile2.class.getName(), next.getComponent().getClassName());
        assertEquals("07102", next.getStringExtra("zipcode"));
        assertEquals("07102", Global.zipcode);
        assertEquals("Newark", Global.address_String);
    }

    @Test
    public void stepOneRefusesAnEmptyZipAsksForTheCityNeedsTheNetworkAndReportsALookupFailure() throws Exception {
        CompleteProfile activity = Robolectric.buildActivity(CompleteProfile.class).setup().get();
        EditText zip = activity.findViewById(R.id.edttxt_zipcode);
        EditText city = activity.findViewById(R.id.edttxt_city);
        // An empty zip is rejected at once with a field error, before any request is made.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter Correct Zipcode", zip.getError().toString());

        zip.setText("99999");
        // 99999 gets the server's not-found answer, and the test waits for activity.check to turn
        // true before the next click, which must then complain about the still-empty city.
        activity.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> activity.check);
        assertNull(city.getError());
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter City", city.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        city.setText("Somewhere");
        // A null active network makes the connectivity check fail, so the click only toasts and
        // starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Nothing answers on loopback port 1, so the lookup fails and the error dialog shows. A
        // fresh activity is built because the first one already has its city filled.
        Global.ZIP_URL = "http://127.0.0.1:1/zip/";
        CompleteProfile offline = Robolectric.buildActivity(CompleteProfile.class).setup().get();
        ((EditText) offline.findViewById(R.id.edttxt_zipcode)).setText("10001");
        offline.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> "Error from server".equals(Phone.dialogMessage()));
    }

    @Test
    public void stepTwoShowsAndKeepsThePickedPhoto() throws Exception {
        CompleteProfile2 activity = Robolectric.buildActivity(CompleteProfile2.class).setup().get();
        activity.findViewById(R.id.btn_photo).performClick();
        // The pick intent is captured so the same request can be answered through receiveResult
        // below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = photo();
        Uri uri = Uri.parse("content://gallery/photos/7");
        // The picked content URI resolves through this cursor to the file path in its DATA column.
        // That path is what ends up in Global.image and is decoded into the profile image.
        shadowOf(activity.getContentResolver()).setCursor(uri, Phone.pathCursor(photo.getPath()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(photo.getPath(), Global.image);
        // The 4x4 PNG from photo() decodes to a bitmap, so the image view holds a BitmapDrawable
        // rather than its placeholder.
        assertTrue(((ImageView) activity.findViewById(R.id.profile_image)).getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(CompleteProfile3.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepThreeSendsTheProfileWithThePhotoAndOpensUpgrade() throws Exception {
        // With an image set, step three's submit carries the file. The server stores it and
        // answers with a /files/ URL, which the asserts below expect both on the user and in the
        // saved preferences.
        Global.image = photo().getPath();
        CompleteProfile3 activity = stepThree();
        Spinner bodytype = activity.findViewById(R.id.spn_bodytype);
        // Position 4 must already hold Muscular, which the server's body type list supplies, so
        // selecting position 4 later sends that value.
        assertEquals("Muscular", bodytype.getItemAtPosition(4));

        // The height field opens a dialog with two NumberPickers, feet and inches, so 5 and 10
        // confirmed with button1 give the text 5' 10''.
        activity.findViewById(R.id.edttxt_height).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(10);
        picker.findViewById(R.id.button1).performClick();
        assertEquals("5' 10''", ((EditText) activity.findViewById(R.id.edttxt_height)).getText().toString());

        bodytype.setSelection(4);
        ((Spinner) activity.findViewById(R.id.spn_zodiac)).setSelection(5);
        ((Spinner) activity.findViewById(R.id.spn_interest)).setSelection(2);
        ((EditText) activity.findViewById(R.id.edttxt_aboutyou)).setText("Likes hiking");
        ((EditText) activity.findViewById(R.id.edttxt_lookingfor)).setText("A partner");
        activity.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent in place, so the getNextStartedActivity on the next line still
        // returns it.
        Phone.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Upgrade_Account.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // server.users holds the live objects that editprofile updates, so the test reads exactly
        // what the server saved.
        JSONObject user = server.users.get("1");
        assertEquals("5' 10''", user.getString("height"));
        assertEquals("Muscular", user.getString("bodyType"));
        assertEquals("Leo", user.getString("zodiac_sign"));
        assertEquals("F", user.getString("intrest"));
        assertEquals("Likes hiking", user.getString("aboutYou"));
        assertEquals("A partner", user.getString("lookingFor"));
        assertEquals("10001", user.getString("zip"));
        assertEquals("New York", user.getString("address"));
        assertTrue(user.getString("image").startsWith(server.url("/files/")));
        assertEquals(user.getString("image"), prefs.getString("image", null));
    }

    @Test
    public void stepThreeChecksInOrderAndShowsTheServersFailure() throws Exception {
        CompleteProfile3 activity = stepThree();
        EditText height = activity.findViewById(R.id.edttxt_height);
        EditText about = activity.findViewById(R.id.edttxt_aboutyou);
        // Each click fixes one field and leaves the next check failing, which proves the order:
        // height, body type, about you, then interest.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter Height", height.getError().toString());

        height.setText("6' 0''");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Select Body Type", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.spn_bodytype)).setSelection(1);
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter About You", about.getError().toString());

        about.setText("Hi");
        ((EditText) activity.findViewById(R.id.edttxt_lookingfor)).setText("Someone");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Select Interest", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.spn_interest)).setSelection(2);
        // No user 99 exists on the server, so the otherwise valid submit gets Fail with User not
        // found, shown in a dialog, and no screen opens.
        SessionManager.save_user_id(prefs, "99");
        activity.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> "User not found".equals(Phone.dialogMessage()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // without a body type list there is none to pick
        ShadowToast.reset();
        // An empty sex sends an unknown userType for the body type list. The server fails it, the
        // spinner stays without choices, and a filled height still stops at Select Body Type.
        SessionManager.save_sex(prefs, "");
        CompleteProfile3 noTypes = Robolectric.buildActivity(CompleteProfile3.class).setup().get();
        Phone.await(() -> "Unknown user type".equals(Phone.dialogMessage()));
        ((EditText) noTypes.findViewById(R.id.edttxt_height)).setText("6' 0''");
        noTypes.findViewById(R.id.btn_login).performClick();
        assertEquals("Select Body Type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepThreeJsonSubmitSavesTheLoginAndOpensHome() throws Exception {
        CompleteProfile3 activity = stepThree();
        ((Spinner) activity.findViewById(R.id.spn_bodytype)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spn_interest)).setSelection(2);
        // Called directly rather than through the button and with no image set. This path ends at
        // MainActivity with check_login saved, and position 3 is stored as Average.
        activity.completeProfile();
        Phone.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("check_login", false));
        assertEquals("Average", server.users.get("1").getString("bodyType"));
    }

    @Test
    public void locationPromptOpensSettingsOnceOrCloses() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS reported off, CompleteProfile3 shows the location prompt as it starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CompleteProfile3 activity = Robolectric.buildActivity(CompleteProfile3.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn On Location Services ", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The positive button opens the location settings, and the null on the next line proves
        // only one such intent was started.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        CompleteProfile3 other = Robolectric.buildActivity(CompleteProfile3.class).setup().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        // On CompleteProfile3 the negative button closes the prompt and finishes the activity.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(other.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, 4, 4);
        shadowOf(main.getMainLooper()).idle();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn On Location Services ", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void upgradeGoesOnToHome() {
        Upgrade_Account activity = Robolectric.buildActivity(Upgrade_Account.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits until both spinners hold their loaded counts, 13 and 6. That way, selections by
     * position land on the server's items and not on a list that is still empty.
     */
    CompleteProfile3 stepThree() throws Exception {
        CompleteProfile3 activity = Robolectric.buildActivity(CompleteProfile3.class).setup().get();
        Phone.await(() -> ((Spinner) activity.findViewById(R.id.spn_zodiac)).getCount() == 13
                && ((Spinner) activity.findViewById(R.id.spn_bodytype)).getCount() == 6);
        return activity;
    }

    /**
     * Writes a real 4x4 ARGB PNG, so anything that decodes the path gets an actual bitmap.
     */
    File photo() throws Exception {
        File photo = tmp.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}
