package com.fennoza.truesingle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;

// The start: runs the app's launcher, MainActivity, against the API stand-in and prints its screen,
// then the nearby users its NearBy row shows. Run it with: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ApiServer server = Phone.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.await(() -> ((ListView) main.findViewById(R.id.menu_list)).getChildCount() > 0);
        System.out.println("== MainActivity");
        print(main.getWindow().getDecorView(), "");

        ListView menu = main.findViewById(R.id.menu_list);
        menu.performItemClick(null, 1, 1);
        Phone.await(() -> main.findViewById(R.id.friends_list) != null
                && ((ListView) main.findViewById(R.id.friends_list)).getChildCount() > 0);
        System.out.println("== MainActivity, after the menu's NearBy row");
        print(main.findViewById(R.id.toolbar), "");
        print(main.findViewById(R.id.container), "");
        server.stop();
    }

    // the shown text of a view tree, one text a line, each list row on a line of its own
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group instanceof ListView) System.out.println(indent + "- row " + i);
                print(group.getChildAt(i), group instanceof ListView ? indent + "    " : indent);
            }
        }
    }
}
