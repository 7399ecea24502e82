/*
 * Robolectric tests that drive MainActivity's drawer, and the screens it opens, against a stub API
 * server. Phone.setUp starts the server and tearDown stops it after each test. Each test builds a
 * fresh MainActivity and picks drawer rows through pick(), which idles the main looper so fragment
 * transactions run. Phone.await then waits for asynchronous network results before the test
 * asserts on views, server records, preferences, toasts or dialogs. Helpers build list rows
 * straight from an adapter, read text from them, and fake a gallery video pick with registered
 * media metadata, so the edit form's duration and thumbnail handling can be checked.
 */
package com.fennoza.truesingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoza.truesingle.fragments.EditProfile;
import com.fennoza.truesingle.fragments.NearBy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import stub.ApiServer;

// The home menu, nearby users, a user's profile and profile editing, signed in as Adam (id 1)
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Gives each test real files for picked videos and deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ApiServer server;
    MainActivity main;
    ListView menu;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The returned stub server exposes a users map, which tests read and change directly to
        // set up or check server-side records.
        server = Phone.setUp();
        // setup() takes the activity through create, start and resume, so onCreate has opened the
        // drawer and set the menu adapter before any test step.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = main.findViewById(R.id.menu_list);
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, so the next test starts with a fresh one from
        // setUp.
        server.stop();
    }

    @Test
    public void menuShowsTheNineRows() throws Exception {
        // Nine rows are expected, in the order MainActivity's click handler depends on: row 1 for
        // NearBy, row 4 for editing and row 8 for logout.
        Phone.await(() -> menu.getChildCount() == 9);
        assertEquals("Dashboard", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("Edit Profile", ((TextView) menu.getChildAt(4)).getText().toString());
        assertEquals("Logout", ((TextView) menu.getChildAt(8)).getText().toString());
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogoutEndsTheSession() throws Exception {
        pick(1);
        assertTrue(shown() instanceof NearBy);
        assertEquals(40.7128, MainActivity.mylocation.getLatitude(), 1e-9);
        pick(4);
        assertTrue(shown() instanceof EditProfile);
        // Row 2 has no branch in MainActivity's handler, so the EditProfile that row 4 put in the
        // container is still there.
        pick(2);
        assertTrue(shown() instanceof EditProfile);
        pick(8);
        // After logout, the user id reads back as the empty default because every preference was
        // cleared.
        assertEquals("", prefs.getString("user_id", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void nearByAsksForTheLocationPermissionFirst() throws Exception {
        // With the permission denied, picking row 1 only requests it and places no fragment, so
        // shown() returns null.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pick(1);
        assertNull(shown());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void nearByListsTheNearestFirstPageByPage() throws Exception {
        ListView list = nearBy();
        // Waits until eleven rows are loaded, so every loaded row takes part in the order and
        // visibility checks below.
        Phone.await(() -> list.getAdapter().getCount() == 11);
        double last = 0;
        for (int i = 0; i < 11; i++) {
            View row = row(list, i);
            // A distance label reads like "1.6 miles". Stripping the suffix leaves the number, and
            // each must be at least the previous one, so the list must be sorted nearest first.
            double miles = Double.parseDouble(text(row, R.id.user_distance).replace(" miles", ""));
            assertTrue(miles >= last);
            last = miles;
            String name = text(row, R.id.user_name);
            // a match is a user whose interest is Adam's sex and whose sex is Adam's interest
            boolean match = name.equals("Bella") || name.equals("Chloe") || name.equals("Fiona")
                    || name.equals("Hannah") || name.equals("Isla") || name.equals("Kate");
            // The status control, which is used for poking, must be visible only on matching
            // users. The user's name is passed as the assertion message so a failure names the
            // row.
            assertEquals(name, match ? View.VISIBLE : View.GONE, row.findViewById(R.id.user_status).getVisibility());
            // Exactly one listed user is expected to have the address view hidden, and every other
            // row shows it.
            assertEquals(name, name.equals("Fiona") ? View.GONE : View.VISIBLE, row.findViewById(R.id.user_address).getVisibility());
        }
        assertEquals("Bella", text(row(list, 0), R.id.user_name));
        assertEquals("1.6 miles", text(row(list, 0), R.id.user_distance));
        assertEquals("Bellamy", text(row(list, 10), R.id.user_name));
    }

    @Test
    public void nearBySearchesPokesAndOpensAProfile() throws Exception {
        ListView list = nearBy();
        View bar = main.findViewById(R.id.reli);
        // The search menu item toggles the search bar, and the second click near the end hides it
        // again.
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, bar.getVisibility());

        EditText search = main.findViewById(R.id.etxt_search);
        search.setText("bell");
        // Typing filters the list. "bell" is expected to match two users, the second of which is
        // opened next.
        Phone.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bellamy", text(row(list, 1), R.id.user_name));
        // Clicking position 1 must start an activity whose user_id extra is that user's id, "12".
        list.performItemClick(null, 1, 1);
        assertEquals("12", shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));

        search.setText("nobody");
        // A query with no match empties the list and shows the notfound view. Clearing the text
        // brings back at least ten rows and hides notfound again.
        Phone.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notfound).getVisibility());
        search.setText("");
        Phone.await(() -> list.getAdapter().getCount() >= 10);
        assertEquals(View.GONE, main.findViewById(R.id.notfound).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(View.GONE, bar.getVisibility());

        // The first poke on the top row succeeds with a toast, and poking the same user again gets
        // the server's refusal in a dialog.
        row(list, 0).findViewById(R.id.user_status).performClick();
        Phone.await(() -> "Poke Successful".equals(ShadowToast.getTextOfLatestToast()));
        row(list, 0).findViewById(R.id.user_status).performClick();
        Phone.await(() -> "You have already poked Bella".equals(Phone.dialogMessage()));
    }

    @Test
    public void nearByShowsNotFoundOnAnEmptyFirstPageAndTheOfflineDialog() throws Exception {
        // Keeping only the signed-in user, id 1, leaves no one else to list, so the first page
        // comes back empty.
        server.users.keySet().retainAll(java.util.Collections.singleton("1"));
        nearBy();
        Phone.await(() -> main.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);

        // Setting the active network to null makes Global.isOnline return false. The search
        // started by the text change then shows the No Internet Connection dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) main.findViewById(R.id.etxt_search)).setText("");
        assertEquals("No Internet Connection", Phone.dialogMessage());
    }

    @Test
    public void userProfileShowsThatUser() throws Exception {
        // UserProfile is built directly with a user_id extra, the same extra a NearBy row click
        // starts it with.
        UserProfile profile = Robolectric.buildActivity(UserProfile.class,
                new Intent(main, UserProfile.class).putExtra("user_id", "3")).setup().get();
        TextView name = profile.findViewById(R.id.user_name);
        // The name view stays empty until the asynchronous userdetails response fills it, so the
        // test waits for any text.
        Phone.await(() -> name.getText().length() > 0);
        assertEquals("Chloe", name.getText().toString());
        assertEquals("Brooklyn", ((TextView) profile.findViewById(R.id.user_address)).getText().toString());
        assertEquals("Hi, I am Chloe.", ((TextView) profile.findViewById(R.id.user_message)).getText().toString());
    }

    @Test
    public void editProfileFillsTheFormAndSavesTheChanges() throws Exception {
        editProfile();
        assertEquals("adam@example.com", ((EditText) main.findViewById(R.id.edttxt_email)).getText().toString());
        assertEquals("04/12/1990", ((TextView) main.findViewById(R.id.tv_birthday)).getText().toString());
        // Spinner positions follow the stored gender and interest. Positions 1 and 2 depend on the
        // order of each spinner's entries.
        assertEquals(1, ((Spinner) main.findViewById(R.id.spn_gender)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) main.findViewById(R.id.spn_interest)).getSelectedItemPosition());
        // Saving without touching the birthday must send the stored dob back unchanged.
        String dob = server.users.get("1").getString("dob");
        main.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> "Profile Updated Successfully".equals(Phone.dialogMessage()));
        assertEquals(dob, server.users.get("1").getString("dob"));

        main.findViewById(R.id.edttxt_height).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(6);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(1);
        picker.findViewById(R.id.button1).performClick();
        main.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January. The label then reads 5-1-1991,
        // day-month-year with no zero padding.
        birthday.updateDate(1991, 0, 5);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("5-1-1991", ((TextView) main.findViewById(R.id.tv_birthday)).getText().toString());

        ((EditText) main.findViewById(R.id.edttxt_fname)).setText("Adrian");
        main.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> "Adrian".equals(prefs.getString("name", null)));
        JSONObject user = server.users.get("1");
        assertEquals("Adrian", user.getString("firstName"));
        assertEquals("6' 1''", user.getString("height"));
        // dob is stored as epoch seconds. Converting it in the system zone must give back 5
        // January 1991.
        assertEquals(LocalDate.of(1991, 1, 5), Instant.ofEpochSecond(Long.parseLong(user.getString("dob")))
                .atZone(ZoneId.systemDefault()).toLocalDate());
    }

    @Test
    public void editProfileRefusesABadNameOrEmailAndALongVideo() throws Exception {
        editProfile();
        EditText name = main.findViewById(R.id.edttxt_fname);
        EditText email = main.findViewById(R.id.edttxt_email);
        name.setText("");
        main.findViewById(R.id.btn_login).performClick();
        // An empty name is refused with an error set on the name field.
        assertEquals("Enter correct Name", name.getError().toString());
        name.setText("Adam");
        email.setText("adam@");
        main.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter correct Email", email.getError().toString());
        email.setText("adam@example.com");

        EditText video = main.findViewById(R.id.edttxt_video);
        // A 25 second clip is over the 20 second limit. It is refused with a dialog, the field
        // stays empty, and the save that follows stores an empty video.
        pickVideo(25000, true);
        assertEquals("Video must be smaller than 20 sec", Phone.dialogMessage());
        assertEquals("", video.getText().toString());
        main.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> "Profile Updated Successfully".equals(Phone.dialogMessage()));
        assertEquals("", server.users.get("1").getString("video"));

        // a video that no thumbnail can be made of is still taken
        String path = pickVideo(10000, false);
        // The 10 second clip has no registered frame, so no thumbnail can be made, yet its path
        // fills the field and saving uploads it to the server's /files/ path.
        assertEquals(path, video.getText().toString());
        main.findViewById(R.id.btn_login).performClick();
        Phone.await(() -> server.users.get("1").optString("video").startsWith(server.url("/files/")));
    }

    @Test
    public void editProfileAsksForABodyTypeWhenTheirListFails() throws Exception {
        // With an empty gender, loading the body type list fails with "Unknown user type". Saving
        // is then stopped by the Select Body Type toast even after a gender is chosen.
        server.users.get("1").put("gender", "");
        pick(4);
        Phone.await(() -> "Unknown user type".equals(Phone.dialogMessage()));
        ((Spinner) main.findViewById(R.id.spn_gender)).setSelection(1);
        main.findViewById(R.id.btn_login).performClick();
        assertEquals("Select Body Type", ShadowToast.getTextOfLatestToast());
    }

    // a gallery video of the given length, picked through the form's chooser
    String pickVideo(int millis, boolean thumbnail) throws Exception {
        // Naming the file after its length keeps each call's path, and the gallery URI built from
        // it, distinct.
        File file = tmp.newFile(millis + ".mp4");
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        if (thumbnail) {
            // The frame is registered at the clip's midpoint in microseconds: 25000 ms gives
            // 12500000.
            ShadowMediaMetadataRetriever.addFrame(path, millis * 1000L / 2, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        // The same duration is registered for MediaPlayer, so it reports the same length as the
        // metadata retriever.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(millis, 0));

        main.findViewById(R.id.edttxt_video).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(main.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery/videos/" + millis);
        // The shadow content resolver answers a query on the fake URI with a cursor holding the
        // file path, as a gallery provider would.
        shadowOf(main.getContentResolver()).setCursor(uri, Phone.pathCursor(path));
        // Delivers RESULT_OK with the fake URI to the activity's onActivityResult, as if the
        // gallery had returned it.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return path;
    }

    void pick(int row) {
        menu.performItemClick(null, row, row);
        // Idling the main looper runs the fragment commit and pending posts, so the new screen's
        // views exist when the test looks them up.
        shadowOf(main.getMainLooper()).idle();
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    ListView nearBy() {
        pick(1);
        return main.findViewById(R.id.friends_list);
    }

    void editProfile() throws Exception {
        pick(4);
        Spinner bodytype = main.findViewById(R.id.spn_bodytype);
        // The form counts as loaded once the body type spinner has six entries and shows the
        // stored type. Only then are the filled fields checked.
        Phone.await(() -> bodytype.getCount() == 6 && "Athletic".equals(bodytype.getSelectedItem()));
        assertEquals("Adam", ((EditText) main.findViewById(R.id.edttxt_fname)).getText().toString());
    }

    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter inflate a fresh row, so any position can be checked
        // without scrolling the list.
        return adapter.getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
