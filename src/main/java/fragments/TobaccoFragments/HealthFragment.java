/*
 * Shows the tobacco health page and sets up its website button. The button opens a
 * health-information page in the browser. The page's language parameter is picked from the app
 * language saved in shared preferences, and it is read at the moment of each click, so a language
 * change takes effect without rebuilding the view.
 */
package fragments.TobaccoFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import essentials.Common.Global;
import essentials.SettingsSaver.SharedPreferenceProperties;

import mia.emergency_georgia_112.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class HealthFragment extends Fragment {

    private View _healthView;
    private TextView _btnWebSite;
    private Context _ctx;

    /**
     *  Default constructor
     */
    public HealthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The context is kept in a field because the click listener below uses it later, after
        // this method has returned.
        _ctx = this.getContext();
        _healthView = inflater.inflate(R.layout.fragment_tobacco_health,
                container, false);

        _btnWebSite = _healthView.findViewById(R.id.btnWebSite);

        // This try only covers registering the listener; code inside onClick runs later, outside
        // it.
        try
        {
            _btnWebSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String lang = SharedPreferenceProperties.GetApplicationLanguage(_ctx);
                    String healthPageLink = "http://www.ncdc.ge/Pages/User/Documents.aspx?ID=45e67ffd-00c4-4e51-bfc5-99eb702e6962";

                    // Any language value other than the three cases leaves the link with no
                    // language parameter, so the site falls back to its own default.
                    switch (lang)
                    {
                        case "ge":
                            healthPageLink += "&language=ka-GE";
                            break;
                        case "ru":
                            healthPageLink += "&language=ka-GE";
                            break;
                        case "en":
                            healthPageLink += "&language=en-US";
                            break;
                    }

                    Global.OpenUrlInBrowser(_ctx, healthPageLink);
                }
            });
        }
        catch (Exception ex)
        {

        }

        // With attachToRoot false, inflate returns the inflated view itself; an empty View stands
        // in so the method never returns null.
        if (_healthView == null){
            _healthView = new View(getContext());
        }

        return _healthView;
    }
}
