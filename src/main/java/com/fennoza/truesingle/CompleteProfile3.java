/*
 * Final registration step: gathers height, body type, interest, an optional zodiac sign, about-you
 * and looking-for text, and sends them in one multipart request together with the zipcode, address
 * and optional image path held in Global. On creation it fetches the zodiac and body-type option
 * lists from Global.URL to fill their spinners, and asks the user to turn on GPS if it is off. On
 * success the returned user record is written to the session preferences and the user moves on to
 * Upgrade_Account. A JSON variant, completeProfile(), posts a smaller set of fields and opens
 * MainActivity instead.
 */
package com.fennoza.truesingle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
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
import com.fennoza.truesingle.Utills.MultipartRequest;
import com.fennoza.truesingle.Utills.SessionManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteProfile3 extends AppCompatActivity {

    RequestQueue queue;
    SharedPreferences prefs;
    Button btn_login;
    EditText edttxt_height, edttxt_aboutyou, edttxt_address, edttxt_preference, edttxt_lookingfor, edttxt_zonaldistance, edttxt_bodytype;
    /**
     * height_String, aboutyou_String and lookingfor_string are filled on each press of the button
     * before any request is built.
     */
    String height_String, address_String, preference_String, zonaldistance_String, bodytype_String, aboutyou_String, lookingfor_string;
    /**
     * spn_interest is filled from a resource array. spn_bodytype and spn_zodiac get adapters only
     * when their server lists arrive.
     */
    Spinner spn_bodytype, spn_interest, spn_zodiac;
    ProgressWheel progress_wheel;

    FirebaseAuth mAuth;
    DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_profile3);
        // Default preferences hold the session that SessionManager reads: the user id for the
        // submit and the gender for the body-type list.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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

        TextView txt = mToolbar.findViewById(R.id.toolbartext);
        txt.setText("Register");


        btn_login = findViewById(R.id.btn_login);
        progress_wheel = findViewById(R.id.progress_wheel);
        // The queue is created before getZodiacs and getBodyType run at the end of onCreate, since
        // both add requests to it.
        queue = Volley.newRequestQueue(this);

        edttxt_height = findViewById(R.id.edttxt_height);
        edttxt_aboutyou = findViewById(R.id.edttxt_aboutyou);
        edttxt_lookingfor = findViewById(R.id.edttxt_lookingfor);
        spn_interest = findViewById(R.id.spn_interest);
        spn_bodytype = findViewById(R.id.spn_bodytype);
        spn_zodiac = findViewById(R.id.spn_zodiac);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.interest,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spn_interest.setAdapter(adapter);
        // Height is picked in the dialog from show(), which writes the formatted value into this
        // field.
        edttxt_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                show();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                height_String = edttxt_height.getText().toString().trim();
                aboutyou_String = edttxt_aboutyou.getText().toString().trim();
                lookingfor_string = edttxt_lookingfor.getText().toString().trim();
                // Checks run in form order and stop at the first failure, so only one error shows
                // per press.
                if (!Global.validatename(height_String)) {
                    edttxt_height.setError(Html.fromHtml("<font color='red'>Enter Height</font>"));
                } else if (spn_bodytype.getSelectedItemPosition() <= 0) {
                    Toast.makeText(CompleteProfile3.this, "Select Body Type", Toast.LENGTH_SHORT).show();
                } else if (!Global.validatename(aboutyou_String)) {
                    edttxt_aboutyou.setError(Html.fromHtml("<font color='red'>Enter About You</font>"));
                } else if (!Global.validatename(lookingfor_string)) {
                    edttxt_lookingfor.setError(Html.fromHtml("<font color='red'>Enter Looking for</font>"));
                } else if (spn_interest.getSelectedItemPosition() == 0) {
                    Toast.makeText(CompleteProfile3.this, "Select Interest", Toast.LENGTH_SHORT).show();
                } else {
                    if (Global.isOnline(CompleteProfile3.this)) {
                        // The submit button uses the multipart overload, with Global.URL as the
                        // target.
                        completeProfile(Global.URL);
                    } else {
                        Toast.makeText(CompleteProfile3.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Both lookups run at the same time and share progress_wheel, so the wheel hides as soon
        // as the first of them answers.
        getZodiacs();
        getBodyType();
        // If GPS is off, a dialog blocks the form until the user opens settings or leaves.
        if (!((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gps_on();
        }
    }

    /**
     * JSON variant of the submit. It posts action editprofile with the spinner texts and about-you
     * text, and on Success it also sets the logged-in flag and opens MainActivity. A JSONException
     * while filling the object is only logged, and the request still goes out with whatever keys
     * were set.
     */
    public void completeProfile() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "editprofile");
            object.put("bodyType", spn_bodytype.getSelectedItem().toString());
            object.put("intrest", spn_interest.getSelectedItem().toString());
            object.put("zodiac_sign", spn_zodiac.getSelectedItem().toString());
            object.put("prefrances", preference_String);
            object.put("zonal", zonaldistance_String);
            object.put("aboutYou", aboutyou_String);
            object.put("user_id", SessionManager.get_user_id(prefs));
            Log.e("", "login data   " + object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress_wheel.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Global.URL, object,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress_wheel.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // status must equal Success exactly, while Fail is matched without
                            // regard to case; any other status shows a generic error.
                            if (obj.getString("status").equals("Success")) {
                                JSONObject data = obj.getJSONObject("data");
                                // Each getString throws when its key is missing. The catch below
                                // then skips the remaining saves and the navigation, and the saves
                                // already made stay in place.
                                SessionManager.save_user_id(prefs, data.getString("id"));
                                SessionManager.save_name(prefs, data.getString("firstName"));
                                SessionManager.save_emailid(prefs, data.getString("emailId"));
                                SessionManager.save_sex(prefs, data.getString("gender"));
                                SessionManager.save_password(prefs, data.getString("password2"));
                                SessionManager.save_address(prefs, data.getString("address"));
                                SessionManager.save_check_login(prefs, true);
                                Intent in = new Intent(CompleteProfile3.this, MainActivity.class);
                                startActivity(in);
                                finish();
                            } else if (obj.getString("status").equalsIgnoreCase("Fail")) {
                                Global.msgDialog(CompleteProfile3.this, obj.getString("msg"));
                            } else {
                                Global.msgDialog(CompleteProfile3.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(CompleteProfile3.this, "Internet connection is slow");

            }
        });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        queue.add(jsonObjReq);
    }

    /**
     * Builds the multipart body field by field. Any exception while building lands in the outer
     * catch, which hides the wheel and sends nothing. An empty interest text failing substring is
     * one such case.
     */
    public void completeProfile(String url) {
        progress_wheel.setVisibility(View.VISIBLE);
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("action", new StringBody("editprofile"));
            entity.addPart("user_id", new StringBody(SessionManager.get_user_id(prefs)));
            entity.addPart("height", new StringBody(height_String));
            entity.addPart("bodyType", new StringBody(spn_bodytype.getSelectedItem().toString()));
            // only the first character of the chosen interest is sent
            entity.addPart("intrest", new StringBody(spn_interest.getSelectedItem().toString().substring(0, 1)));
            // Position 0 is the Zodiac placeholder from getZodiacs, so zodiac_sign is sent only
            // for a real choice. For example, server data [Aries, Taurus] gives the list [Zodiac,
            // Aries, Taurus], and position 1 sends Aries.
            if (spn_zodiac.getSelectedItemPosition() > 0) {
                entity.addPart("zodiac_sign", new StringBody(spn_zodiac.getSelectedItem().toString()));
            }
            entity.addPart("aboutYou", new StringBody(aboutyou_String));
            entity.addPart("lookingFor", new StringBody(lookingfor_string));
            // Zipcode and address come from the static fields that CompleteProfile set before
            // moving on, not from this screen.
            entity.addPart("zip", new StringBody(Global.zipcode));
            entity.addPart("address", new StringBody(Global.address_String));
            // The profile part is added only when Global.image holds a non-empty path.
            if (Global.image != null && !Global.image.equals("")) {
                File myFile = new File(Global.image);
                entity.addPart("profile", new FileBody(myFile));
            }

            MultipartRequest reg = new MultipartRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {

                    try {
                        // The wheel is hidden before parsing, so a malformed response cannot leave
                        // it showing.
                        progress_wheel.setVisibility(View.GONE);
                        JSONObject obj = new JSONObject(responseString);
                        if (obj.getString("status").equals("Success")) {
                            JSONObject data = obj.getJSONObject("data");
                            SessionManager.save_user_id(prefs, data.getString("id"));
                            SessionManager.save_name(prefs, data.getString("firstName"));
                            SessionManager.save_emailid(prefs, data.getString("emailId"));
                            SessionManager.save_sex(prefs, data.getString("gender"));
                            SessionManager.save_password(prefs, data.getString("password2"));
                            SessionManager.save_address(prefs, data.getString("address"));
                            // Unlike the JSON variant, this saves the image, does not set the
                            // logged-in flag, and moves on to Upgrade_Account.
                            SessionManager.save_image(prefs, data.getString("image"));
                            Intent in = new Intent(CompleteProfile3.this, Upgrade_Account.class);
                            startActivity(in);
                            finish();
                        } else if (obj.getString("status").equalsIgnoreCase("Fail")) {
                            Global.msgDialog(CompleteProfile3.this, obj.getString("msg"));
                        } else {
                            Global.msgDialog(CompleteProfile3.this, "Error in server");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progress_wheel.setVisibility(View.GONE);
                    volleyError.printStackTrace();
                    // Any transport failure, a timeout included, shows the same slow-connection
                    // message, and nothing is saved to the session.
                    Global.msgDialog(CompleteProfile3.this, "Internet connection is slow");

                }
            }, entity);

            int socketTimeout = 30000;//30 seconds
            // 30 second timeout with zero retries, so a slow upload fails once and shows the
            // message instead of being sent again.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            reg.setRetryPolicy(policy);
            queue.add(reg);
        } catch (Exception e) {
            e.printStackTrace();
            progress_wheel.setVisibility(View.GONE);
        }
    }

    private static final int PICK_IMAGEid = 100;
    private static final int CAMERA_REQUESTid = 2015;
    String imagepath = "";
    int i;
    Cursor cursor;
    int columnindex;
    Uri selectedImageid;
    Uri URIid = null;
    String file_pathid = "";
    Uri mCapturedImageURIid;
    String image_pathid = "";
    ProgressDialog progress_dialog;
    ImageView profile_image;

    /**
     * The dialog cannot be cancelled, so back does not dismiss it. The user either opens location
     * settings with request code 14 or chooses Not Now, which also closes this screen.
     */
    public void gps_on() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("SETTINGS");
        builder.setMessage("Turn On Location Services ");
        builder.setCancelable(false);
        builder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent in = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(in, 14);

                    }
                });
        builder.setNegativeButton("Not Now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the zodiac list by posting action zodiac. The spinner gets a Zodiac placeholder at
     * position 0, followed by the server strings in order.
     */
    public void getZodiacs() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "zodiac");
            Log.e("", "login data   " + object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress_wheel.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Global.URL, object,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress_wheel.setVisibility(View.GONE);
                        Log.v("login reponse", "" + response);
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (obj.getString("status").equals("Success")) {
                                JSONArray jarr = obj.getJSONArray("data");
                                List<String> labels = new ArrayList<String>();
                                // The placeholder puts server item k at spinner position k+1,
                                // which the zodiac check in completeProfile relies on.
                                labels.add("Zodiac");

                                for (int i = 0; i < jarr.length(); i++) {
                                    labels.add(jarr.getString(i));
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CompleteProfile3.this, android.R.layout.simple_spinner_item, labels);
                                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                spn_zodiac.setAdapter(dataAdapter);
                            } else if (obj.getString("status").equalsIgnoreCase("Fail")) {
                                Global.msgDialog(CompleteProfile3.this, obj.getString("msg"));
                            } else {
                                Global.msgDialog(CompleteProfile3.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(CompleteProfile3.this, "Internet connection is slow");

            }
        });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        queue.add(jsonObjReq);
    }

    /**
     * Same pattern as getZodiacs with a Body Type placeholder, but the request also sends the
     * saved gender as userType, so the list offered depends on the session.
     */
    public void getBodyType() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "bodytype");
            object.put("userType", SessionManager.get_sex(prefs));
            Log.e("", "login data   " + object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress_wheel.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Global.URL, object,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress_wheel.setVisibility(View.GONE);
                        Log.v("login reponse", "" + response);
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (obj.getString("status").equals("Success")) {
                                JSONArray jarr = obj.getJSONArray("data");
                                List<String> labels = new ArrayList<String>();
                                labels.add("Body Type");

                                for (int i = 0; i < jarr.length(); i++) {
                                    labels.add(jarr.getString(i));
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CompleteProfile3.this, android.R.layout.simple_spinner_item, labels);
                                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                spn_bodytype.setAdapter(dataAdapter);
                            } else if (obj.getString("status").equalsIgnoreCase("Fail")) {
                                Global.msgDialog(CompleteProfile3.this, obj.getString("msg"));
                            } else {
                                Global.msgDialog(CompleteProfile3.this, "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                Global.msgDialog(CompleteProfile3.this, "Internet connection is slow");

            }
        });
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        queue.add(jsonObjReq);
    }

    // height picker: feet (0-9) and inches (0-11)
    public void show() {
        // Two pickers, feet and inches, both stopping at their ends instead of wrapping around.
        final Dialog d = new Dialog(CompleteProfile3.this);
        d.setTitle("NumberPicker");
        d.setContentView(R.layout.npdialog);
        Button b1 = d.findViewById(R.id.button1);
        Button b2 = d.findViewById(R.id.button2);
        final NumberPicker np = d.findViewById(R.id.numberPicker1);
        final NumberPicker np2 = d.findViewById(R.id.numberPicker2);
        np.setMaxValue(9);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);

        np2.setMaxValue(11);
        np2.setMinValue(0);
        np2.setWrapSelectorWheel(false);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes feet followed by one apostrophe and inches followed by two. Picking 5 and
                // 7 gives 5' 7'', and that text is sent as the height.
                edttxt_height.setText(String.valueOf(np.getValue()) + "' " + String.valueOf(np2.getValue()) + "''");
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves the height field unchanged.
                d.dismiss();
            }
        });
        d.show();

    }
}
