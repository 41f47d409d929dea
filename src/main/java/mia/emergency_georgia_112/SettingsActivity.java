/*
 * Shows two settings buttons, language and map type, and captions each with the value saved in
 * SharedPreferenceProperties when one exists. The language button hands off to
 * Global.ShowLanguageChooserDialog. The map button builds a single-choice list dialog from
 * map_types_array, checks the row matching the saved value, and on a tap saves that entry, updates
 * the caption and calls HomeFragment's UpdateMapType. Any action-bar item closes with RESULT_OK.
 */
package mia.emergency_georgia_112;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import essentials.Common.Global;
import essentials.CustomControls.DescriptiveButton;
import essentials.SettingsSaver.SharedPreferenceProperties;

import fragments.MainFragments.HomeFragment;

/***
 * This class represents the Settings screen. With the help of an Android ListView items can be
 * chosen and set the desired properties of the application.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Static and reassigned in each onCreate, so it refers to the most recently created
     * SettingsActivity; the listeners and dialogs below use it as their Context.
     */
    private static SettingsActivity _instance;

    private DescriptiveButton _btnLanguage;
    private DescriptiveButton _btnMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)this.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).setText(R.string.settings);

        _instance = this;

        _btnLanguage = this.findViewById(R.id.btnLanguage);
        _btnMapView = this.findViewById(R.id.btnMapView);

        // If reading a saved value throws, control jumps to the empty catch at the end and neither
        // click listener is attached.
        try {

            String language = SharedPreferenceProperties.GetApplicationLanguage(_instance);

            // Null means no language has been saved yet, so the description keeps whatever
            // visibility the layout gives it.
            if (language != null) {
                _btnLanguage.SetDescriptionVisibility(View.VISIBLE);
                _btnLanguage.SetDescription("" + language);
            }

            String mapView = SharedPreferenceProperties.GetMapType(_instance);

            if (mapView != null){
                _btnMapView.SetDescriptionVisibility(View.VISIBLE);
                _btnMapView.SetDescription(""+ mapView);
            }


            _btnLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Global.ShowLanguageChooserDialog(_instance, false);
                    } catch (Exception e) {

                    }
                }
            });

            _btnMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(_instance,  R.style.MyDialogTheme);
                        LayoutInflater inflater = (LayoutInflater) SettingsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with a null parent because the AlertDialog hosts this view once
                        // setView is called below.
                        View customView = inflater.inflate(R.layout.layout_list_single_item_chooser, null);
                        TextView tvHeader = customView.findViewById(R.id.txtSingleChoiceHeader);
                        tvHeader.setText(SettingsActivity.this.getResources().getString(R.string.map_view));

                        tvHeader.setTextColor(SettingsActivity.this.getResources().getColor(R.color.md_grey_800));


                        final ListView lst = customView.findViewById(R.id.lstItems);
                        // Single-choice mode lets setItemChecked below mark exactly one row, shown
                        // with the radio button of simple_list_item_single_choice.
                        lst.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                        final String[] mapTypesArray = SettingsActivity.this.getResources().getStringArray(R.array.map_types_array);

                        // The anonymous subclass only recolours each row's text; the cast needs
                        // simple_list_item_single_choice to have a TextView as its root.
                        ArrayAdapter adapter = new ArrayAdapter<String>(_instance, android.R.layout.simple_list_item_single_choice, mapTypesArray) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                tv.setTextColor(SettingsActivity.this.getResources().getColor(R.color.md_blue_grey_800));

                                return tv;

                            }
                        };

                        lst.setAdapter(adapter);
                        dialog.setView(customView);
                        final AlertDialog alertDialog = dialog.create();
                        alertDialog.show();

                        // The hard-coded indices assume map_types_array lists Hybrid, None,
                        // Normal, Satellite, Terrain in that order; for example, a saved
                        // "Satellite" checks row 3, and a saved value matching none of these names
                        // leaves no row checked.
                        String prevSetting = SharedPreferenceProperties.GetMapType(_instance);

                        // With no saved map type the "Normal" entry is preselected
                        if(prevSetting == null) {
                            lst.setItemChecked(2,true);
                        }
                        else if (prevSetting.equals("Hybrid"))
                            lst.setItemChecked(0,true);
                        else if (prevSetting.equals("None"))
                            lst.setItemChecked(1,true);
                        else if (prevSetting.equals("Normal"))
                            lst.setItemChecked(2,true);
                        else if (prevSetting.equals("Satellite"))
                            lst.setItemChecked(3,true);
                        else if (prevSetting.equals("Terrain"))
                            lst.setItemChecked(4,true);

                        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                                // position indexes mapTypesArray directly, so the string saved is
                                // exactly the array entry, which the name matching above compares
                                // against when the dialog is next opened.
                                String mapType = mapTypesArray[position];
                                SharedPreferenceProperties.SaveMapType(_instance, mapType);

                                alertDialog.dismiss();
                                _btnMapView.SetDescriptionVisibility(View.VISIBLE);
                                _btnMapView.SetDescription(mapType);

                                // The home fragment is told to apply the new type right away; if
                                // this call throws, the value is already saved and the caption
                                // updated, and the exception ends in the onClick's empty catch.
                                HomeFragment.Instance().UpdateMapType();

                            }
                        });


                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting any item, the up arrow included, finishes with RESULT_OK and an empty Intent
        // before the default handling.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
