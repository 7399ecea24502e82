/*
 * Upgrade screen with a titled toolbar whose one button goes to the home screen. It finishes
 * itself so that Back from home does not return here.
 */
package com.fennoza.truesingle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class Upgrade_Account extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_account);
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView txt = mToolbar.findViewById(R.id.toolbartext);
        txt.setText("Upgrade Account");

        // The button uses the btn_login id from this layout even though it leads to MainActivity.
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Upgrade_Account.this, MainActivity.class));
                finish();
            }
        });
    }
}
