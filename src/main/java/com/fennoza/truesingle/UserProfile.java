/*
 * Shows another user's profile. onCreate reads the user_id extra, and getUserDetails posts a
 * userdetails action to Global.URL carrying the signed-in user's id and that profile id. A Success
 * status fills the name, address and about text and has Glide load the image URL. Any other status
 * shows the server's msg in a dialog, and a network failure shows a fixed error dialog. The
 * request queue is made in onCreate before the request is added.
 */
package com.fennoza.truesingle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.fennoza.truesingle.Utills.Global;
import com.fennoza.truesingle.Utills.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {

    /**
     * Default preferences, from which SessionManager reads the signed-in user's id sent with the
     * request.
     */
    SharedPreferences prefs;
    RequestQueue queue;
    ImageView user_image;
    TextView user_name, user_address, user_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        queue = Volley.newRequestQueue(this);
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txt = mToolbar.findViewById(R.id.toolbartext);
        txt.setText("Profile");

        user_image = findViewById(R.id.user_image);
        user_name = findViewById(R.id.user_name);
        user_address = findViewById(R.id.user_address);
        user_message = findViewById(R.id.user_message);
        // A missing extra gives null, and JSONObject.put with a null value removes the key, so
        // profile_id is then left out of the body.
        getUserDetails(getIntent().getStringExtra("user_id"));
    }

    /**
     * Builds the JSON body, queues the request and returns at once. The views are filled later, on
     * the main thread, by the response listener.
     */
    public void getUserDetails(String profile_id) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "userdetails");
            // With no stored id this is an empty string rather than null, so a user_id key is
            // still sent.
            object.put("user_id", SessionManager.get_user_id(prefs));
            object.put("profile_id", profile_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Global.URL, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The status must equal "Success" exactly, case included. Any other
                            // value, such as "success", takes the message-dialog branch.
                            if (response.getString("status").equals("Success")) {
                                JSONObject data = response.getJSONObject("data");
                                user_name.setText(data.getString("firstName"));
                                user_address.setText(data.getString("address"));
                                user_message.setText(data.getString("aboutYou"));
                                Glide.with(UserProfile.this).load(data.getString("image")).into(user_image);
                            } else {
                                Global.msgDialog(UserProfile.this, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Global.msgDialog(UserProfile.this, "Error from server");
            }
        });
        // A 30 second timeout with zero retries means a POST that times out is not resent, and the
        // error listener fires after that single attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }
}
