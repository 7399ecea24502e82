/*
 * Shows users near the device, loaded page by page from Global.URL, with a search box that swaps
 * in server search results and a poke button on matched rows. onCreateView wires the views, a
 * TextWatcher and a scroll listener. The watcher calls RefreshList when the text is empty and
 * searchFriends otherwise. RefreshList resets paging and gives getFriends a fresh list to append
 * each page to, and the scroll listener asks for the next page near the list's end. All requests
 * share one ProgressDialog and one Volley queue, and each row's poke button calls pokeUser.
 */
package com.fennoza.truesingle.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.fennoza.truesingle.MainActivity;
import com.fennoza.truesingle.R;
import com.fennoza.truesingle.UserProfile;
import com.fennoza.truesingle.Utills.Global;
import com.fennoza.truesingle.Utills.SessionManager;
import com.fennoza.truesingle.models.UserModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearBy extends Fragment {

    View rootView;

    ListView friends_list;
    /**
     * Replaced by RefreshList with one over modelArrayList, and by a search response with one over
     * arrayList_new; the item click listener reads whichever is current.
     */
    Friends_Adapter adapter;
    /**
     * modelArrayList collects every nearby page appended by getFriends; arrayList_new holds only
     * the latest search response.
     */
    ArrayList<UserModel> modelArrayList, arrayList_new;
    RequestQueue queue;
    private FusedLocationProviderClient mFusedLocationClient;

    SharedPreferences prefs;
    ProgressDialog progress;

    /**
     * Paging state read by the scroll listener: a new page is requested once no more than
     * visibleThreshold rows remain below the visible ones, and loading blocks another request
     * until the row count grows past previousTotal.
     */
    private int visibleThreshold = 10;
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * Page number sent to the server; RefreshList and onResume set it back to 1, and the scroll
     * listener raises it after each page grows the list.
     */
    int page = 1;

    EditText etxt_search;
    RelativeLayout reli;
    TextView notfound;
    Location mylocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.nearby, container, false);
        setHasOptionsMenu(true);

        // Needs the hosting activity's layout to contain a toolbar with a toolbartext view,
        // otherwise these lookups return null and setText fails.
        Toolbar toolBar = getActivity().findViewById(R.id.toolbar);
        TextView tv = toolBar.findViewById(R.id.toolbartext);
        tv.setText("NearBy");

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        queue = Volley.newRequestQueue(getActivity());
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading");
        // Not cancelable, so the dialog stays up until a response or error listener dismisses it.
        progress.setCancelable(false);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        friends_list = rootView.findViewById(R.id.friends_list);
        etxt_search = rootView.findViewById(R.id.etxt_search);
        reli = rootView.findViewById(R.id.reli);
        notfound = rootView.findViewById(R.id.notfound);

        etxt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every edit, so each keystroke sends its own search request.
                Log.e("    value   ", "" + s);

                if (s.length() > 0) {
                    // Any non-empty text goes to the server search and replaces the list's adapter
                    // with the results.
                    searchFriends(s.toString());
                } else {
                    // Clearing the box brings back the nearby list from page 1.
                    RefreshList();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        friends_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // While a load is pending, a larger row count means the page arrived. Example:
                // after RefreshList the first page brings 10 rows, 10 > 0, so loading turns false,
                // previousTotal becomes 10 and page becomes 2.
                if (loading) {
                    // An empty or unchanged response never raises totalItemCount above
                    // previousTotal, so loading stays true and no further page is asked for.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        page++;
                    }
                }
                // Example: 10 rows with 6 visible from row 0 gives 10 - 6 = 4 <= 0 + 10, so page 2
                // is requested right away; loading is set back to true to stop repeat requests
                // while it is in flight.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    getFriends();
                    loading = true;
                }
            }
        });

        friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's own list, which matches the rows on screen.
                Intent intent = new Intent(getActivity(), UserProfile.class);
                // the shown list is either the nearby list or the search results
                intent.putExtra("user_id", adapter.arrayList_users.get(i).getId());
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search icon only shows or hides the search bar; hiding it leaves the typed text and
        // current results as they are.
        if (id == R.id.action_search){

            if (reli.getVisibility()==View.VISIBLE) {
                reli.setVisibility(View.GONE);
            } else {
                reli.setVisibility(View.VISIBLE);
             }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the text notifies the TextWatcher, and with empty text it calls RefreshList,
        // which makes the first page load on every resume.
        etxt_search.setText("");
        // Resets paging so the scroll listener starts counting again from an empty list.
        page = 1;
        visibleThreshold = 10;
        previousTotal = 0;
        loading = true;
    }

    public void RefreshList() {

        page = 1;
        visibleThreshold = 10;
        previousTotal = 0;
        loading = true;

        // A new list and adapter drop any previous nearby rows or search results before page 1 is
        // fetched.
        modelArrayList = new ArrayList<>();
        adapter = new Friends_Adapter(getActivity(), modelArrayList);
        friends_list.setAdapter(adapter);

        // When offline, no request is sent and the list stays empty apart from the dialog
        // Global.showDialog shows.
        if (Global.isOnline(getActivity())) {
            getFriends();
            System.out.println("xxxxxxxxxxxxxxxx Search xxxxxxxxxxxxxxx");
        } else {
            Global.showDialog(getActivity());
        }
    }

    /**
     * Posts a userList request for the current page and appends the returned users to
     * modelArrayList, so each call adds rows below those already loaded.
     */
    public void getFriends() {

        JSONObject paramObject = new JSONObject();

        try {
            paramObject.put("action", "userList");
            paramObject.put("user_id", SessionManager.get_user_id(prefs));
            // Reads the static location kept by MainActivity; it must be set before this runs or
            // getLatitude fails on null.
            paramObject.put("lats", String.valueOf(MainActivity.mylocation.getLatitude()));
            paramObject.put("longs", String.valueOf(MainActivity.mylocation.getLongitude()));
            // Page is read when the request is built, so the value the scroll listener set just
            // before this call is the one sent.
            paramObject.put("page", page);
            Log.e("getFeed Data :: ", " data = " + paramObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown for every page, including pages loaded while scrolling.
        progress.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Global.URL, paramObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {

                        Log.v("login reponse", "" + resp);
                        progress.dismiss();
                        try {

                            // Only a "Success" status adds rows; "Fail" shows the server's msg and
                            // any other status shows a generic error dialog.
                            if (resp.getString("status").equals("Success")) {

                                JSONArray jarray = resp.getJSONArray("userList");

                                for (int i = 0; i < jarray.length(); i++) {

                                    UserModel model = new UserModel();
                                    JSONObject usr = jarray.getJSONObject(i);
                                    // A missing key throws JSONException, which the catch below
                                    // only logs, so users parsed before the bad entry stay in the
                                    // list.
                                    model.setId(usr.getString("id"));
                                    model.setImage(usr.getString("image"));
                                    model.setFirstName(usr.getString("firstName"));
                                    model.setAge(usr.getString("age"));
                                    model.setDistance(usr.getString("distance"));
                                    model.setAboutYou(usr.getString("aboutYou"));
                                    model.setMatch(usr.getString("match"));
                                    model.setAddress(usr.getString("address"));
                                    modelArrayList.add(model);

                                }

                                // Rows are appended to the list the adapter already holds, so
                                // notifying it is enough to show them.
                                adapter.notifyDataSetChanged();

                                // The not-found label is updated only on the first page, so a
                                // later empty page keeps the rows already shown.
                                if (page == 1) {
                                    if (modelArrayList.size() == 0) {
                                        notfound.setVisibility(View.VISIBLE);
                                    } else {
                                        notfound.setVisibility(View.GONE);
                                    }
                                }

                            } else if (resp.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), resp.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress.dismiss();
                Global.msgDialog(getActivity(), "Internet connection is slow");
            }
        });

        // Waits 30 seconds with no retries, so a timeout goes straight to the error listener and
        // its slow-connection message.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts a friend search for value and, on success, shows only its results by giving the list a
     * new adapter over arrayList_new.
     */
    public void searchFriends(String value) {

        JSONObject paramObject = new JSONObject();

        try {
            paramObject.put("action", "friend");
            paramObject.put("user_id", SessionManager.get_user_id(prefs));
            // The current user's id is sent twice, as user_id and as loginId.
            paramObject.put("loginId", SessionManager.get_user_id(prefs));
            paramObject.put("searchkey", value);

            Log.e("searchFriends : ", " data : " + paramObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Global.URL, paramObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {

                        Log.e("searchFriends res :", "  " + resp);
                        progress.dismiss();

                        try {

                            if (resp.getString("status").equals("Success")) {

                                JSONArray jarray = resp.getJSONArray("userList");
                                // A fresh list per response, so results from an earlier keystroke
                                // are not merged in.
                                arrayList_new = new ArrayList<>();
                                for (int i = 0; i < jarray.length(); i++) {

                                    UserModel model = new UserModel();
                                    JSONObject usr = jarray.getJSONObject(i);
                                    model.setId(usr.getString("id"));
                                    model.setImage(usr.getString("image"));
                                    model.setFirstName(usr.getString("firstName"));
                                    model.setAge(usr.getString("age"));
                                    model.setDistance(usr.getString("distance"));
                                    model.setAboutYou(usr.getString("aboutYou"));
                                    model.setMatch(usr.getString("match"));
                                    model.setAddress(usr.getString("address"));
                                    arrayList_new.add(model);

                                }

                                // The new adapter replaces the nearby one; the item click listener
                                // and poke buttons now read arrayList_new, while modelArrayList
                                // keeps the nearby pages.
                                adapter = new Friends_Adapter(getActivity(), arrayList_new);
                                friends_list.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // Unlike getFriends, the not-found label follows every search
                                // response.
                                if (arrayList_new.size() == 0) {
                                    notfound.setVisibility(View.VISIBLE);
                                } else {
                                    notfound.setVisibility(View.GONE);
                                }

                            } else if (resp.getString("status").equals("Fail")) {

                                Global.msgDialog(getActivity(), resp.getString("msg"));

                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress.dismiss();
                Global.msgDialog(getActivity(), "Internet connection is slow");
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts a poke from the current user to send_id; only the status is read from the response,
     * and on success a short toast confirms it.
     */
    public void pokeUser(String send_id) {

        JSONObject paramObject = new JSONObject();

        try {
            paramObject.put("action", "poke");
            paramObject.put("user_id", SessionManager.get_user_id(prefs));
            paramObject.put("profile_id", send_id);
            Log.e(" data  : ", "" + paramObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Global.URL, paramObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {

                        Log.v("login reponse", "" + resp);
                        progress.dismiss();
                        try {

                            // The response is parsed again into a new JSONObject, and status and
                            // msg are read from that copy.
                            JSONObject jsonObject = new JSONObject(resp.toString());

                            if (jsonObject.getString("status").equals("Success")) {

                                Toast.makeText(getActivity(), "Poke Successful", Toast.LENGTH_SHORT).show();

                            } else if (jsonObject.getString("status").equals("Fail")) {
                                Global.msgDialog(getActivity(), jsonObject.getString("msg"));
                            } else {
                                Global.msgDialog(getActivity(), "Error in server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progress.dismiss();
                Global.msgDialog(getActivity(), "Internet connection is slow");
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Binds UserModel rows. Callers read users straight from arrayList_users, which is shared with
     * the list that was passed in.
     */
    public class Friends_Adapter extends BaseAdapter {

        /**
         * Built from the activity's inflater service and used to create each row from
         * nearby_adapter_item.
         */
        LayoutInflater inflater;
        Activity context;
        /**
         * One holder field shared by every row; getView sets it before each use, so it only ever
         * points at the row being bound.
         */
        ViewHolder holder = null;
        /**
         * The same list object passed to the constructor, so rows added to it by the fragment show
         * up after notifyDataSetChanged.
         */
        ArrayList<UserModel> arrayList_users;

        Friends_Adapter(Activity context, ArrayList<UserModel> arrayList_users) {
            this.context = context;
            this.arrayList_users = arrayList_users;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList_users.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the UserModel; users are read from arrayList_users
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated and its views looked up once, then kept in the tag for reuse.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.nearby_adapter_item, null);

                holder = new ViewHolder();

                holder.relative_dash = convertView.findViewById(R.id.relative_dash);
                holder.user_image = convertView.findViewById(R.id.user_image);
                holder.user_status = convertView.findViewById(R.id.user_status);
                holder.user_name = convertView.findViewById(R.id.user_name);
                holder.user_address = convertView.findViewById(R.id.user_address);
                holder.user_age = convertView.findViewById(R.id.user_age);
                holder.user_message = convertView.findViewById(R.id.user_message);
                holder.user_distance = convertView.findViewById(R.id.user_distance);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
                // The side animation plays only when a recycled row is rebound, not when a row is
                // first inflated.
                Animation firstAnimation = AnimationUtils.loadAnimation(context, R.anim.list_anim_side);
                holder.relative_dash.startAnimation(firstAnimation);
            }

            holder.user_name.setText(arrayList_users.get(position).getFirstName());

            // Rows with an empty address hide that field; visibility is set both ways because a
            // recycled row may carry the previous state.
            if (arrayList_users.get(position).getAddress().equals("")) {
               holder.user_address.setVisibility(View.GONE);
            } else {
               holder.user_address.setVisibility(View.VISIBLE);
            }

            holder.user_address.setText(arrayList_users.get(position).getAddress());
            holder.user_age.setText(arrayList_users.get(position).getAge());
            holder.user_message.setText(arrayList_users.get(position).getAboutYou());
            // The distance string is shown as sent, with " miles" added.
            holder.user_distance.setText(arrayList_users.get(position).getDistance() + " miles");
            Glide.with(context).load(arrayList_users.get(position).getImage()).into(holder.user_image);

            // The poke button shows only when match is "yes", with any letter case.
            if (arrayList_users.get(position).getMatch().equalsIgnoreCase("yes"))
            {
                holder.user_status.setVisibility(View.VISIBLE);
            } else {
                holder.user_status.setVisibility(View.GONE);
            }

            // A new listener on every bind captures this position, so a recycled row never pokes
            // the user it showed before.
            holder.user_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pokeUser(arrayList_users.get(position).getId());
                }
            });

            return convertView;
        }

        /**
         * Holds a row's views so recycled rows skip the findViewById calls.
         */
        private class ViewHolder {

            RelativeLayout relative_dash;
            ImageView user_image, user_status;
            TextView user_name,  user_address,user_age, user_message,user_distance;
        }
    }

}
