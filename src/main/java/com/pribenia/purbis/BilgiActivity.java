/*
 * Shows the activity_bilgi layout as a plain screen; MainActivity opens it when the WebView
 * reports a page load error.
 */
package com.pribenia.purbis;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BilgiActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bilgi);
    }
}
