/*
 * Supplies a fixed menu of nine labels to an Android list view, building a row for each label from
 * one shared layout, with each position also used as its id.
 */
package com.fennoza.truesingle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennoza.truesingle.R;

import java.util.ArrayList;

public class List_Adapter extends BaseAdapter {
    Context context;
    ArrayList<String> text;
    ArrayList<Integer> icons;

    LayoutInflater inflater = null;

    public List_Adapter(Context context) {
        this.context = context;
        // The inflater is looked up once here so that every getView call can reuse it.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text = new ArrayList<>();
        icons = new ArrayList<>();
        text.add("Dashboard");
        text.add("NearBy");
        text.add("My Match");
        text.add("Poke List");
        text.add("Edit Profile");
        text.add("Change Password");
        text.add("Chat");
        text.add("Help");

        text.add("Logout");
    }

    @Override
    public int getCount() {
        // The row count comes from the labels alone, so it stays nine.
        return this.text.size();
    }

    @Override
    public Object getItem(int i) {
        return this.text.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position works as a stable id because the list never changes after construction.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi;
        // Each call inflates a new row from list_adapter_item and sets only its label text.
        vi = inflater.inflate(R.layout.list_adapter_item, null);
        TextView textView_tv = vi.findViewById(R.id.textView_list_item);
        textView_tv.setText(this.text.get(i));

        return vi;
    }
}
