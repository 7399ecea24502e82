/*
 * Second step of profile completion. The photo button opens the gallery picker. onActivityResult
 * turns the chosen image's content URI into a file path with a MediaStore query, keeps that path
 * in Global.image for later steps and previews the decoded bitmap. The next button moves on to
 * CompleteProfile3 whether or not a photo was picked, so Global.image can still hold an earlier
 * value or null.
 */
package com.fennoza.truesingle;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoza.truesingle.Utills.Global;

public class CompleteProfile2 extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so results of
     * any other request are ignored here.
     */
    private static final int PICK_IMAGE = 100;
    ImageView profile_image;
    Button btn_photo, btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_profile2);
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow just finishes this step, which returns to the screen that
                // launched it.
                finish();
            }
        });
        TextView txt = mToolbar.findViewById(R.id.toolbartext);
        txt.setText("Profile Photo");

        profile_image = findViewById(R.id.profile_image);
        btn_photo = findViewById(R.id.btn_photo);
        btn_login = findViewById(R.id.btn_login);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection lets the user choose one gallery
                // image, and the result comes back as a content URI rather than a file path.
                Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(in, PICK_IMAGE);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CompleteProfile2.this, CompleteProfile3.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does not return RESULT_OK, so it is ignored and any photo already shown
        // stays in place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            // Only the DATA column is requested, because it holds the file path that
            // BitmapFactory.decodeFile reads below.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
            // The first row is read because the returned URI names a single image.
            cursor.moveToFirst();
            Global.image = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
            profile_image.setImageBitmap(BitmapFactory.decodeFile(Global.image));
        }
    }
}
