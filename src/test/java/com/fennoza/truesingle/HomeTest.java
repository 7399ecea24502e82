package com.fennoza.truesingle;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    ApiServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Phone.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void menuShowsTheNineRows() throws Exception {
        ListView menu = main.findViewById(R.id.menu_list);
        Phone.await(() -> menu.getChildCount() == 9);
        assertEquals("Dashboard", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("Edit Profile", ((TextView) menu.getChildAt(4)).getText().toString());
        assertEquals("Logout", ((TextView) menu.getChildAt(8)).getText().toString());
    }
}
