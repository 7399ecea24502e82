/*
 * First step of profile completion: it collects a zipcode and a city, fills in the city from a
 * zipcode lookup when the city is left empty, and then opens CompleteProfile2. The button handler
 * and hitAPI share the check flag. The first press with an empty city runs the lookup instead of
 * showing an error, and only after a lookup has answered does an empty city raise an error. Values
 * move on both as an intent extra and through the static Global.zipcode and Global.address_String
 * fields, which later profile steps read.
 */
package com.fennoza.truesingle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fennoza.truesingle.Utills.Global;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONObject;

public class CompleteProfile extends AppCompatActivity {


    RequestQueue queue;
    SharedPreferences prefs;
    Button btn_login;
    EditText edttxt_zipcode,edttxt_city;
    /**
     * Trimmed copies of the two inputs, read again on each button press.
     */
    String address_String,city_string;
    ProgressWheel progress_wheel;
    // set once the zipcode lookup has answered
    boolean check=false;

    FirebaseAuth mAuth;
    DatabaseReference mDatabase;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_profile);

        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         // One Volley queue for this activity instance; hitAPI adds its lookup request here.
         queue= Volley.newRequestQueue(this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txt=mToolbar.findViewById(R.id.toolbartext);
        txt.setText("Complete Profile");

        btn_login=findViewById(R.id.btn_login);
        edttxt_zipcode=findViewById(R.id.edttxt_zipcode);
        edttxt_city=findViewById(R.id.edttxt_city);
        progress_wheel=findViewById(R.id.progress_wheel);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address_String=edttxt_zipcode.getText().toString().trim();
                city_string=edttxt_city.getText().toString().trim();
                // Global.validatename decides what counts as filled in. The zipcode is checked
                // first, so a bad zipcode hides any problem with the city.
                if(!Global.validatename(address_String)){
                    edttxt_zipcode.setError(Html.fromHtml("<font color='red'>Enter Correct Zipcode</font>"));
                }else if(!Global.validatename(city_string)){
                    // Before any lookup has answered, a press with an empty city runs the lookup,
                    // which writes the found city into the field. check becomes true even when the
                    // answer has no city, so the next press then shows the error instead of
                    // looking up again.
                    if(check) {
                        edttxt_city.setError(Html.fromHtml("<font color='red'>Enter City</font>"));
                    }else {
                        hitAPI(address_String);
                    }
                }else {
                    // The network check guards only the move to the next screen; the lookup branch
                    // above does not check it.
                    if(Global.isOnline(CompleteProfile.this)){
                        Intent in = new Intent(CompleteProfile.this, CompleteProfile2.class);
                        // The extra and both Global fields take the untrimmed field text, not the
                        // trimmed strings that were just validated.
                        in.putExtra("zipcode",edttxt_zipcode.getText().toString());
                        Global.zipcode=edttxt_zipcode.getText().toString();
                        Global.address_String=edttxt_city.getText().toString();
                        startActivity(in);
                    }else
                    {
                        Toast.makeText(CompleteProfile.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    // looks up the city for the given zipcode and fills it in
    public void hitAPI(String code){
        JSONObject object = new JSONObject();

        progress_wheel.setVisibility(View.VISIBLE);
        String url=Global.ZIP_URL+code;
        // GET with an empty JSON body; the answer is expected to be a JSON object with a string
        // city field.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, object,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("login reponse", "" + response);
                        progress_wheel.setVisibility(View.GONE);
                        try {
                            check=true;
                            JSONObject obj = new JSONObject(response.toString());
                            // getString throws when city is missing, so the field keeps its old
                            // text even though check is already true.
                            edttxt_city.setText(obj.getString("city"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress_wheel.setVisibility(View.GONE);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                // On failure check stays false, so the next press with an empty city runs the
                // lookup again.
                Global.msgDialog(CompleteProfile.this, "Error from server");

            }
        });
        int socketTimeout = 30000;//30 seconds
        // 30 second timeout and zero retries, so each lookup is sent exactly once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        queue.add(jsonObjReq);
    }

}
