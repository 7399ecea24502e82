/*
 * Shows the current user's profile in a form, lets the user change it and attach a short video,
 * and posts the changes to the server. onCreateView finds the views, wires the listeners and
 * starts getUsersDetails. A successful load fills the form, saves the gender to preferences and
 * then calls getBodyType, which loads body-type choices for that gender. The save button validates
 * the fields in order, copies them into String fields and calls completeProfile, which sends a
 * multipart request with the optional video chosen through onActivityResult. The Volley requests
 * share one queue and the Global.URL endpoint, and each sends an "action" value.
 */
package com.fennoza.truesingle.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fennoza.truesingle.R;
import com.fennoza.truesingle.Utills.Global;
import com.fennoza.truesingle.Utills.MultipartRequest;
import com.fennoza.truesingle.Utills.SessionManager;
import com.fennoza.truesingle.models.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views, the strings captured at save time and the chosen video path as fields, so the
 * listeners, network callbacks and onActivityResult all read and write the same state.
 */
public class EditProfile extends Fragment {
    View rootView;


    /**
     * Request code for the recording started in openCamera; onActivityResult takes the recorded
     * path under this code without checking its length, because the capture intent already limits
     * it.
     */
    private static final int CAPTURE_VIDEO = 2015;
    DatabaseReference mDatabase;
    FirebaseAuth mAuth;
    EditText edttxt_email, edttxt_fname, edttxt_height, edttxt_prefrence, edttxt_aboutyou, edttxt_lookingfor, edttxt_video;
    TextView tv_birthday;
    Spinner spn_gender, spn_interest, spn_bodytype;
    /**
     * These fields hold the form values captured when the save button is pressed, and
     * completeProfile reads them, so it has to run after that capture. dob_String instead holds
     * the birth date as Unix seconds, set by the profile load or by the date picker.
     */
    String email_String, fname_String, gender_String, height_String,
            prefrence_String, aboutyou_String, lookingfor_String, zonaldistance_String,
            interest_String, dob_String;
    Button btn_login;


    private static final int PICK_IMAGEid = 100;

    ImageView profile_image;


    private static final int CAMERA_REQUESTid = 2015;


    Uri selectedImageid, mCapturedImageURIid;

    Uri URIid = null;

    String file_pathid = "", image_pathid = "";

    SharedPreferences prefs;
    /**
     * Request code for the gallery chooser in openGallery; onActivityResult tests this code first
     * and CAPTURE_VIDEO second.
     */
    private static final int PICK_VIDEO = 100;

    String VideoPath;
    Cursor cursor;
    int columnindex;
    /**
     * One Volley queue, created in onCreateView and used by every request in this fragment.
     */
    RequestQueue queue;
    /**
     * Blocking, non-cancelable dialog shown while the profile loads and while it is saved;
     * progress_wheel is the inline indicator shown while body types load.
     */
    ProgressDialog progress;
    ProgressWheel progress_wheel;
    /**
     * Profile parsed by getUsersDetails; getBodyType dereferences it to reselect the body type, so
     * it must be set before that call.
     */
    UserModel user;

    int i;
    Dialog dialog_camera;

    ProgressDialog progress_dialog;
    BitmapFactory.Options options;
    /**
     * Path of the chosen video. The initial single space trims to empty, so completeProfile
     * attaches no video part until onActivityResult stores a real path.
     */
    String videoFilePath = " ";


    /**
     * PNG bytes of the chosen video's thumbnail; empty when no thumbnail bitmap could be made.
     */
    byte[] byteArray;



    String imagepath = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_profile, container, false);

        // The toolbar belongs to the host activity, not to this layout, so it is looked up through
        // getActivity().
        Toolbar topbar = getActivity().findViewById(R.id.toolbar);
        TextView tvtoolbartext = topbar.findViewById(R.id.toolbartext);
        tvtoolbartext.setText("Edit Profile");
        // Default preferences hold the session values that SessionManager reads and writes, such
        // as the user id sent with every request.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading");
        progress.setCancelable(false);
        btn_login = rootView.findViewById(R.id.btn_login);
        queue = Volley.newRequestQueue(getActivity());
        progress_wheel = rootView.findViewById(R.id.progress_wheel);
        edttxt_fname = rootView.findViewById(R.id.edttxt_fname);
        edttxt_email = rootView.findViewById(R.id.edttxt_email);
        edttxt_height = rootView.findViewById(R.id.edttxt_height);
        edttxt_prefrence = rootView.findViewById(R.id.edttxt_prefrence);
        edttxt_aboutyou = rootView.findViewById(R.id.edttxt_aboutyou);
        edttxt_lookingfor = rootView.findViewById(R.id.edttxt_lookingfor);
        edttxt_video = rootView.findViewById(R.id.edttxt_video);
        tv_birthday = rootView.findViewById(R.id.tv_birthday);
        spn_gender = rootView.findViewById(R.id.spn_gender);
        spn_interest = rootView.findViewById(R.id.spn_interest);
        spn_bodytype = rootView.findViewById(R.id.spn_bodytype);

        // The gender and interest spinners use resource arrays; the body-type spinner is filled
        // later from the server by getBodyType.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.genders, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spn_gender.setAdapter(adapter);


        ArrayAdapter<CharSequence> adapterinterest = ArrayAdapter.createFromResource(getActivity(),
                R.array.interest, R.layout.spinner_item);
        adapterinterest.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spn_interest.setAdapter(adapterinterest);


        tv_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePic();
            }
        });

        // Height is chosen through the feet and inches picker dialog in show() rather than typed.
        edttxt_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });




        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are captured here, at click time, into the fields that completeProfile
                // reads.
                email_String = edttxt_email.getText().toString().trim();
                fname_String = edttxt_fname.getText().toString().trim();
                height_String= edttxt_height.getText().toString().trim();
                prefrence_String= edttxt_prefrence.getText().toString().trim();
                aboutyou_String= edttxt_aboutyou.getText().toString().trim();
                lookingfor_String= edttxt_lookingfor.getText().toString().trim();

                // Checks run in order and only the first failure is reported, so each press flags
                // one field. Position 0 of each spinner counts as unselected. Body type uses <= 0
                // so that an empty spinner, which reports -1, also fails.
                if (!Global.validatename(fname_String)) {
                    edttxt_fname.setError(Html.fromHtml("<font color='red'>Enter correct Name</font>"));
                } else if (!Global.ValidEmail(email_String)) {
                    edttxt_email.setError(Html.fromHtml("<font color='red'>Enter correct Email</font>"));
                } else if (spn_gender.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Select Gender", Toast.LENGTH_SHORT).show();

                } else if (!Global.validatename(height_String)) {
                    edttxt_height.setError(Html.fromHtml("<font color='red'>Enter Height</font>"));
                } else if (spn_bodytype.getSelectedItemPosition() <= 0) {
                    Toast.makeText(getActivity(), "Select Body Type", Toast.LENGTH_SHORT).show();
                } else if (!Global.validatename(prefrence_String)) {
                    edttxt_prefrence.setError(Html.fromHtml("<font color='red'>Enter Preference</font>"));
                } else if (!Global.validatename(aboutyou_String)) {
                    edttxt_aboutyou.setError(Html.fromHtml("<font color='red'>Enter About You</font>"));
                }
                else if (!Global.validatename(lookingfor_String)) {
                    edttxt_lookingfor.setError(Html.fromHtml("<font color='red'>Enter Looking for</font>"));
                }
                else if (spn_interest.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Select Interest", Toast.LENGTH_SHORT).show();
                } else {
                    // The request goes out only when a connection is present; otherwise the form
                    // is left as it is and a toast explains why.
                    if (Global.isOnline(getActivity())) {
                        completeProfile(Global.URL);

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        edttxt_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is matched by its label text, so these three labels and the checks
                // below must stay identical.
                final CharSequence[] items = {"Camera", "Gallery",
                        "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Upload Video!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Camera")) {
                            openCamera();

                        } else if (items[item].equals("Gallery")) {

                            openGallery();


                        } else if (items[item].equals("Cancel")) {

                            dialog.dismiss();

                        }
                    }
                });
                builder.show();

            }
        });
        // Loading starts only after all views are found, because its success handler writes into
        // them.
        getUsersDetails();
        // The settings prompt appears only when the GPS provider is off; the form is built either
        // way.
        if (!((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gps_on();
        }



        return rootView;
    }



    /**
     * Fetches the profile with action userdetails, sending the session user id as both user_id and
     * profile_id. On success it fills a UserModel, saves the gender, fills the form and then
     * starts getBodyType. A missing key throws JSONException, which is only printed, so the form
     * can end up partly filled.
     */
    public void getUsersDetails()
    {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("action", "userdetails");
            paramObject.put("user_id", SessionManager.get_user_id(prefs));
            paramObject.put("profile_id", SessionManager.get_user_id(prefs));

            Log.e("getUsersDetails", " data : " + paramObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is dismissed in both the success listener and the error listener.
        progress.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Global.URL, paramObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("login reponse", "" + response);
                        progress.dismiss();
                        try {
                            JSONObject json_obj = new JSONObject(response.toString());
                            if (json_obj.getString("status").equals("Success")) {
                                JSONObject json_object = json_obj.getJSONObject("data");
                                user = new UserModel();
                                user.setId(json_object.getString("id"));
                                user.setFirstName(json_object.getString("firstName"));
                                user.setEmailId(json_object.getString("emailId"));
                                user.setAddress(json_object.getString("address"));
                                user.setGender(json_object.getString("gender"));
                                user.setFirebaseId(json_object.getString("firebaseId"));
                                user.setImage(json_object.getString("image"));
                                user.setHeight(json_object.getString("height"));
                                user.setBodyType(json_object.getString("bodyType"));
                                user.setIntrest(json_object.getString("intrest"));
                                user.setPrefrances(json_object.getString("prefrances"));
                                user.setAboutYou(json_object.getString("aboutYou"));
                                user.setFirebaseId(json_object.getString("firebaseId"));
                                user.setDeviceToken(json_object.getString("deviceToken"));
                                user.setLookingFor(json_object.getString("lookingFor"));
                                user.setZonal(json_object.getString("zonal"));
                                user.setDob(json_object.getString("dob"));
                                user.setVideo(json_object.getString("video"));
                                // Gender is saved before getBodyType runs at the end of this
                                // block, because that request sends the saved sex as userType.
                                SessionManager.save_sex(prefs, user.getGender());

                                edttxt_fname.setText(user.getFirstName());
                                edttxt_email.setText(user.getEmailId());
                                edttxt_height.setText(user.getHeight());
                                // This applies to the spinner's current adapter; getBodyType
                                // repeats the selection after it replaces the adapter with the
                                // server's values.
                                spn_bodytype.setSelection(getIndex(spn_bodytype,user.getBodyType()));
                                // The preference field is filled from address; completeProfile
                                // sends this field's text as both prefrances and address.
                                edttxt_prefrence.setText(user.getAddress());
                                edttxt_aboutyou.setText(user.getAboutYou());
                                edttxt_lookingfor.setText(user.getLookingFor());
                                edttxt_video.setText(user.getVideo());
                                // dob arrives in seconds, and is sent back so; getDate expects milliseconds
                                dob_String = user.getDob();
                                // For example, 631152000 seconds becomes 631152000000 ms before
                                // formatting. A non-numeric dob throws NumberFormatException,
                                // which is caught below, so the gender and interest selections and
                                // getBodyType are skipped.
                                long unixSeconds = Long.parseLong(user.getDob());
                                tv_birthday.setText(getDate(unixSeconds * 1000L));

                                // The server uses single-letter codes: M selects position 1, F
                                // selects position 2, and anything else selects the unselected
                                // position 0, which save validation then rejects.
                                if (user.getGender().equalsIgnoreCase("M")) {
                                    spn_gender.setSelection(1);
                                } else if (user.getGender().equalsIgnoreCase("F")) {
                                    spn_gender.setSelection(2);
                                } else {
                                    spn_gender.setSelection(0);
                                }


                                if (user.getIntrest().equalsIgnoreCase("M")) {
                                    spn_interest.setSelection(1);
                                } else if (user.getIntrest().equalsIgnoreCase("F")) {
                                    spn_interest.setSelection(2);
                                } else {
                                    spn_interest.setSelection(0);
                                }


                                // Called last so that user and the saved sex are both ready when
                                // its response arrives.
                                getBodyType();

                            }
                            else if (json_obj.getString("status").equals("Fail")) {
                                // A Fail status carries the server's own message; any other status
                                // gets a generic one.
                                Global.msgDialog(getActivity(), json_obj.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress.dismiss();
                Global.msgDialog(getActivity(), "Error from server");

            }
        });
        // 30-second timeout with zero retries, so a slow server produces a single error callback
        // instead of a repeated POST.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }




    /**
     * Shows a feet and inches picker and writes, for example, feet 5 and inches 7 as "5' 7''" into
     * the height field. Wrapping is off, so each wheel stops at its ends. The second button closes
     * the dialog and leaves the field unchanged.
     */
    public void show() {
        final Dialog d = new Dialog(getActivity());
        d.setTitle("NumberPicker");
        d.setContentView(R.layout.npdialog);
        Button b1 = d.findViewById(R.id.button1);
        Button b2 = d.findViewById(R.id.button2);
        final NumberPicker np = d.findViewById(R.id.numberPicker1);
        final NumberPicker np1 = d.findViewById(R.id.numberPicker2);
        np.setMaxValue(9); // max value 9
        np.setMinValue(0);   // min value 0
        np.setWrapSelectorWheel(false);
        np1.setMaxValue(11); // max value 11
        np1.setMinValue(0);   // min value 0
        np1.setWrapSelectorWheel(false);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edttxt_height.setText(String.valueOf(np.getValue()) + "' " + String.valueOf(np1.getValue()) + "''");
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }


    /**
     * Returns the first position whose item text equals myString ignoring case, so "abc" matches
     * "ABC". With no match, or with a null myString, it returns 0, the placeholder or unselected
     * slot.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sends the captured form to Url as a multipart editprofile request. Gender and interest send
     * only the first character of the selected label, which matches the single-letter codes read
     * back in getUsersDetails. dob_String is the seconds value from the load or from the date
     * picker. On success, the returned record updates the session values in prefs.
     */
    public void completeProfile(String Url) {
        progress.show();
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("action", new StringBody("editprofile"));
            entity.addPart("user_id", new StringBody(SessionManager.get_user_id(prefs)));
            entity.addPart("firstName", new StringBody(fname_String));
            entity.addPart("gender", new StringBody(spn_gender.getSelectedItem().toString().substring(0, 1)));
            entity.addPart("dob", new StringBody(dob_String));
            entity.addPart("bodyType", new StringBody(spn_bodytype.getSelectedItem().toString()));
            entity.addPart("intrest", new StringBody(spn_interest.getSelectedItem().toString().substring(0, 1)));
            entity.addPart("prefrances", new StringBody(prefrence_String));
            entity.addPart("aboutYou", new StringBody(aboutyou_String));
            entity.addPart("lookingFor", new StringBody(lookingfor_String));
            entity.addPart("height", new StringBody(height_String));
            entity.addPart("address", new StringBody(prefrence_String));
            // The video is optional: a null or blank path, including the initial single space,
            // adds no video part.
            if (videoFilePath == null || videoFilePath.trim().equals("")) {

            } else {
                File sourceFile = new File(videoFilePath);
                FileBody fileimage = new FileBody(sourceFile);
                entity.addPart("video", fileimage);
            }


            MultipartRequest multipartRequest = new MultipartRequest(Url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        progress.dismiss();
                        System.out.println(response);
                        JSONObject json_obj = new JSONObject(response);
                        if (json_obj.getString("status").equals("Success")) {
                            JSONObject json_object = json_obj.getJSONObject("data");
                            SessionManager.save_user_id(prefs, json_object.getString("id"));
                            SessionManager.save_name(prefs, json_object.getString("firstName"));
                            SessionManager.save_emailid(prefs, json_object.getString("emailId"));
                            SessionManager.save_sex(prefs, json_object.getString("gender"));
                            // Each key read here must be present in data; a missing one throws,
                            // which skips the remaining session values and the success dialog.
                            SessionManager.save_password(prefs, json_object.getString("password2"));
                            SessionManager.save_address(prefs, json_object.getString("address"));
                            SessionManager.save_image(prefs, json_object.getString("image"));

                            Global.msgDialog(getActivity(), "Profile Updated Successfully");


                        } else if (json_obj.getString("status").equalsIgnoreCase("Fail")) {
                            Global.msgDialog(getActivity(), json_obj.getString("msg"));
                        } else {
                            Global.msgDialog(getActivity(), "Error in server");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                // A failure only clears the indicators and logs the error; unlike the success
                // path, it shows no message.
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress_wheel.setVisibility(View.GONE);
                    progress.dismiss();
                    error.printStackTrace();
                }
            }, entity);
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(multipartRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats a millisecond timestamp as MM/dd/yyyy in the device's default time zone; on any
     * failure it returns the marker "xx".
     */
    private String getDate(long milliSeconds) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return (formatter.format(calendar.getTime()));
        } catch (Exception e) {
        }
        return "xx";
    }


    /**
     * Opens a date picker that starts at today's date. The picked date is stored in dob_String as
     * Unix seconds, the unit the server sends, while the label shows day-month-year.
     */
    private void DatePic() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {

                // Picker months are zero-based; this adds one for the label and subtracts it again
                // for Calendar. Picking 5 March 1990 gives selectedmonth 2, which is shown as
                // "5-3-1990".
                selectedmonth += 1;
                // Only the date is set, so the current time of day stays in the stored value;
                // dividing by 1000 drops the milliseconds.
                Calendar mcurrentDate = Calendar.getInstance();
                mcurrentDate.set(selectedyear, selectedmonth - 1, selectedday);
                dob_String = String.valueOf(mcurrentDate.getTimeInMillis() / 1000L);
                String mDate = selectedday + "-" + selectedmonth + "-" + selectedyear;
                tv_birthday.setText(mDate);

            }
        }, mYear, mMonth, mDay);
        mDatePicker.setTitle("Select date");
        // A maximum date of now blocks future birth dates.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }


    /**
     * Non-cancelable prompt that opens the system location settings. Request code 14 matches
     * neither branch in onActivityResult, so returning from settings changes nothing in this
     * fragment.
     */
    public void gps_on() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("SETTINGS");
        builder.setMessage("Turn On Location Services ");
        builder.setCancelable(false);
        builder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 14);

                    }
                });
        builder.setNegativeButton("Not Now",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * Starts the system video recorder with EXTRA_DURATION_LIMIT set to 20 seconds, the same limit
     * onActivityResult enforces for gallery picks. A failed directory creation is only logged. If
     * no app can handle the intent, nothing happens.
     */
    private void openCamera() {
        File file = new File(Environment.getExternalStorageDirectory(),
                "FDSsadplug");
        try {
            if (!file.mkdirs()) {
                Log.e("vallll", "errooorr");
            }

            int value = 20;
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, value);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, CAPTURE_VIDEO);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the user pick a video from external media through a chooser; the result arrives in
     * onActivityResult under PICK_VIDEO.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Video"), PICK_VIDEO);
    }

    /**
     * Handles only RESULT_OK, so a cancelled pick or recording leaves videoFilePath unchanged.
     * Both branches resolve the returned content URI to a file path through the DATA column and
     * build a thumbnail into byteArray.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == PICK_VIDEO) {

                Uri selectedVideoUri = data.getData();
                String[] projection = {MediaStore.Video.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedVideoUri, projection, null, null, null);
                cursor.moveToFirst();
                // The previous path is kept so that a rejected video restores it and the last
                // accepted choice stays in effect.
                String acceptedVideoPath = videoFilePath;
                String selectedVideoPath = videoFilePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();


                System.out.println("selectedVideoPath y " + videoFilePath);
                if (videoFilePath != null) {


                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(selectedVideoPath,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
                    }
                    byteArray = baos.toByteArray();
                    try {
                        if (videoFilePath != null) {
                            // MediaPlayer is used only to read the length in milliseconds and is
                            // released right after.
                            MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(videoFilePath));
                            int duration = mp.getDuration();
                            mp.release();
                            // Integer division truncates: 20999 ms gives 20 and is accepted, while
                            // 21000 ms gives 21 and is rejected.
                            if ((duration / 1000) > 20) {
                                videoFilePath = acceptedVideoPath;
                                progress_wheel.setVisibility(View.GONE);
                                Global.msgDialog(getActivity(), "Video must be smaller than " + 20 + " sec");
                            }else {
                                edttxt_video.setText(videoFilePath);
                            }
                        }
                    } catch (Exception ex) {
                        progress_wheel.setVisibility(View.GONE);
                        ex.printStackTrace();
                    }
                }
            } else if (requestCode == CAPTURE_VIDEO) {

                // There is no length check here; the capture intent's 20-second limit bounds the
                // recording.
                Uri selectedVideoUri = data.getData();


                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                videoFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                System.out.println("videoFilePath x  " + videoFilePath);

                if (videoFilePath != null) {


                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    }
                    byteArray = baos.toByteArray();


                    edttxt_video.setText(videoFilePath);


                    byteArray = baos.toByteArray();
                }

            }
        }
    }


    /**
     * Loads the body-type choices for the saved sex with action bodytype. It rebuilds the spinner
     * with a placeholder at index 0 followed by the server's strings, so position 0 fails save
     * validation. It then reselects the loaded user's body type, so user must already be set.
     */
    public void getBodyType()
    {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("action", "bodytype");
            paramObject.put("userType", SessionManager.get_sex(prefs));
            Log.e("", "login data   " + paramObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress_wheel.setVisibility(View.VISIBLE);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Global.URL, paramObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progress_wheel.setVisibility(View.GONE);
                        Log.v("login reponse", "" + response);
                        try {
                            JSONObject json_obj = new JSONObject(response.toString());
                            if (json_obj.getString("status").equals("Success")) {
                                JSONArray json_array = json_obj.getJSONArray("data");
                                List<String> labels = new ArrayList<String>();
                                // The placeholder sits at index 0, so a data array of three
                                // strings gives four items, and getIndex falls back to this slot
                                // when nothing matches.
                                labels.add("Body Type");
                                for (int i = 0; i < json_array.length(); i++) {
                                    labels.add(json_array.getString(i));
                                }
                                ArrayAdapter<String> adapterBodyType = new ArrayAdapter<String>(
                                        getActivity(), android.R.layout.simple_spinner_item, labels);
                                adapterBodyType.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                spn_bodytype.setAdapter(adapterBodyType);
                                spn_bodytype.setSelection(getIndex(spn_bodytype,user.getBodyType()));
                            }else if (json_obj.getString("status").equalsIgnoreCase("Fail")) {
                                Global.msgDialog(getActivity(), json_obj.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress_wheel.setVisibility(View.GONE);
                // Every Volley error, not only a timeout, shows this message.
                Global.msgDialog(getActivity(), "Internet connection is slow");


            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }
}
