/*
 * Base activity with a helper that sets the action bar title.
 */
package com.torvevia.hiwayservices.Core;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected void setupToolbar(String title) {
        getSupportActionBar().setTitle(title);
    }
}
