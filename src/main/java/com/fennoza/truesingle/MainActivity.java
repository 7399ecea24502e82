/*
 * Home screen with a navigation drawer whose rows swap fragments into the container. The nearby
 * row first checks the fine location permission and reads the last known GPS fix into the static
 * mylocation, and only then shows NearBy. The edit row shows EditProfile, and the logout row wipes
 * all default preferences and finishes. Every fragment swap goes through show(), which also closes
 * the drawer, and the drawer opens by itself on a fresh start.
 */
package com.fennoza.truesingle;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoza.truesingle.adapters.List_Adapter;
import com.fennoza.truesingle.fragments.EditProfile;
import com.fennoza.truesingle.fragments.NearBy;

public class MainActivity extends AppCompatActivity {

    // the phone's last known location, read by NearBy
    public static Location mylocation;

    /**
     * Default shared preferences, the store that SessionManager is handed elsewhere, so clearing
     * it on logout drops the saved session.
     */
    SharedPreferences prefs;
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView txt = mToolbar.findViewById(R.id.toolbartext);
        txt.setText("Home");

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu button to the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ListView menu_list = findViewById(R.id.menu_list);
        menu_list.setAdapter(new List_Adapter(this));
        // rows follow List_Adapter's order; the others have no screen in this app
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 1) {
                    showNearBy();
                } else if (i == 4) {
                    show(new EditProfile());
                } else if (i == 8) {
                    // clear() removes every key, not only the user id, and finish then closes the
                    // home screen.
                    prefs.edit().clear().apply();
                    finish();
                }
            }
        });
        // The drawer opens only when there is no saved state, so a rotation or a restore does not
        // reopen it over the content.
        if (savedInstanceState == null) {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    void showNearBy() {
        // Without the permission, the request is started and the method returns at once. This
        // class has no permission-result handler, so the user must pick the row again after
        // granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getLastKnownLocation gives null when the GPS provider has no cached fix. In that case a
        // toast is shown and NearBy is not opened, so NearBy is only shown once mylocation holds a
        // fix.
        mylocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (mylocation == null) {
            Toast.makeText(this, "Location not available", Toast.LENGTH_LONG).show();
            return;
        }
        show(new NearBy());
    }

    void show(Fragment fragment) {
        // replace drops whatever fragment the container held, and no back stack entry is added, so
        // Back leaves the activity instead of returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        drawer.closeDrawers();
    }
}
