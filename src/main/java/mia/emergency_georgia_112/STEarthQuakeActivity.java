/*
 * Shows a static earthquake information screen from its layout, under a custom action bar with its
 * title and an up arrow. Leaving through the action bar always reports RESULT_OK to the caller.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class STEarthQuakeActivity extends AppCompatActivity {

    private STEarthQuakeActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_st_earthquake);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle =  getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.st_earthquake);
        _instance = this;
    }

    /**
     * Every options item, including the up arrow, sets RESULT_OK with an empty intent and finishes
     * before the superclass sees the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
