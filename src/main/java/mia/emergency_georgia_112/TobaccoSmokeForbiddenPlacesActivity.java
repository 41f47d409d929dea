/*
 * Shows the smoke-forbidden-places information and a website button. The button builds the page
 * address from the saved application language and opens it in a browser through Global. Up or any
 * options item closes the screen with RESULT_OK.
 */
package mia.emergency_georgia_112;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import essentials.Common.Global;
import essentials.SettingsSaver.SharedPreferenceProperties;

public class TobaccoSmokeForbiddenPlacesActivity extends AppCompatActivity {

    private TobaccoSmokeForbiddenPlacesActivity _instance;
    private TextView _btnWebSite;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tobacco_smoke_forbidden_places);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCustomView = getSupportActionBar().getCustomView();

        final TextView  mTitleTextView = mCustomView.findViewById(R.id.tvTitle);

        mTitleTextView.setText(R.string.button_text_smoke_forbidden_places);

        _instance = this;

        _btnWebSite = findViewById(R.id.btnWebSite);

        _btnWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The saved language code selects the language parameter appended to the address.
                String appLang = SharedPreferenceProperties.GetApplicationLanguage(_instance);

                String url = "http://www.ncdc.ge/Pages/User/Content.aspx?ID=007b9706-1a3d-45c7-9428-5bb9969bf501";

                // "en" appends en-US, while "ge" and "ru" both append ka-GE. Any other code
                // appends nothing, so the page opens with its default language.
                switch (appLang)
                {
                    case "en":
                        url += "&language=en-US";
                        break;
                    case "ge":
                        url += "&language=ka-GE";
                        break;
                    case "ru":
                        url += "&language=ka-GE";
                        break;
                    default:
                        break;
                }

                Global.OpenUrlInBrowser(_instance, url);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes with RESULT_OK and an empty intent.
        Intent resultIntent = new Intent();
        setResult(android.app.Activity.RESULT_OK, resultIntent);
        this.finish();

        return super.onOptionsItemSelected(item);
    }
}
