/*
 * Builds the More tab: five buttons that each open a screen when clicked. Four of them open fixed
 * activities with no extras, and the survey button builds an address from the stored language and
 * username and opens it in WebViewActivity with a title.
 */
package fragments.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import essentials.CustomControls.DescriptiveButton;
import essentials.SettingsSaver.SharedPreferenceProperties;

import mia.emergency_georgia_112.AboutUsActivity;
import mia.emergency_georgia_112.ContactUsActivity;
import mia.emergency_georgia_112.InstructionsActivity;
import mia.emergency_georgia_112.R;
import mia.emergency_georgia_112.SettingsActivity;
import mia.emergency_georgia_112.WebViewActivity;

public class MoreFragment extends Fragment {

    private Context _context;

    private View _moreView;
    private DescriptiveButton _btnInstruction;
    private DescriptiveButton _btnAboutUs;
    private DescriptiveButton _btnSettings;
    private DescriptiveButton _btnContactUs;
    private DescriptiveButton _btnSurvey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        _moreView = inflater.inflate(R.layout.fragment_more, container, false);
        // Kept for the survey click, which reads the stored username and language through it.
        _context = getContext();

        // A failure while finding or wiring the buttons leaves the rest unwired, but the inflated
        // view is still returned.
        try {
            _btnInstruction = _moreView.findViewById(R.id.btnInstruction);
            _btnAboutUs = _moreView.findViewById(R.id.btnAboutUs);
            _btnSettings = _moreView.findViewById(R.id.btnSettings);
            _btnContactUs = _moreView.findViewById(R.id.btnContactUs);
            _btnSurvey = _moreView.findViewById(R.id.btnSurvey);

            _btnInstruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show content page
                    Intent intent = new Intent(getContext(), InstructionsActivity.class);
                    startActivity(intent);
                }
            });

            _btnAboutUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show content page
                    Intent intent = new Intent(getContext(), AboutUsActivity.class);
                    startActivity(intent);
                }
            });

            _btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show content page
                    Intent intent = new Intent(getContext(), SettingsActivity.class);
                    startActivity(intent);
                }
            });

            _btnContactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show content page
                    Intent intent = new Intent(getContext(), ContactUsActivity.class);
                    startActivity(intent);
                }
            });

            _btnSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The stored language picks the path: en and ru have their own, while ge and
                    // any other value share the default one.
                    String url = "";
                    String username = SharedPreferenceProperties.GetUsername(_context);
                    String lang = SharedPreferenceProperties.GetApplicationLanguage(_context);
                    switch (lang) {
                        case "en":
                            url = "https://survey.example:9696/questionary/en/";
                            break;
                        case "ge":
                            url = "https://survey.example:9696/questionary/";
                            break;
                        case "ru":
                            url = "https://survey.example:9696/questionary/ru/";
                            break;
                        default:
                            url = "https://survey.example:9696/questionary/";
                            break;
                    }

                    // open website
                    url = url + Uri.encode(username) + "?fbclid=IwAR20znjBHb5QWrKGKIfoYJOxbvNbhWnvikL1tOvwr6oVXIMtcvMMFjUWGAw";
                    // WebViewActivity receives the page through the "title" and "url" extras.
                    Intent intent = new Intent(_context, WebViewActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.survey));
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

        } catch (Exception ex) {}

        // Blank fallback so that a null view is not returned to the pager.
        if(_moreView == null){
            _moreView = new View(getContext());
        }
        return _moreView;
    }
}
