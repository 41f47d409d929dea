/*
 * Shows three buttons that open separate tip screens: domestic violence, disaster safety and
 * tobacco control. Each button starts its activity with an explicit Intent from this fragment's
 * context; there is no other state or logic.
 */
package fragments.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import essentials.CustomControls.DescriptiveButton;

import mia.emergency_georgia_112.DomesticViolenceActivity;
import mia.emergency_georgia_112.R;
import mia.emergency_georgia_112.SafetyTipsActivity;
import mia.emergency_georgia_112.TobaccoControlActivity;

public class TipsFragment extends Fragment {

    private View _tipsView;
    private Context _ctx;

    private DescriptiveButton _btnFamilyViolance;
    private DescriptiveButton _btnDisasters;
    private DescriptiveButton _btnTobaccoControl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _ctx = getContext();
        _tipsView = inflater.inflate(R.layout.fragment_tips, container, false);

        // Buttons are looked up and wired inside a try with an empty catch, so a missing button
        // leaves the ones after it without listeners instead of crashing.
        try {
            _btnFamilyViolance = _tipsView.findViewById(R.id.btnFamilyViolance);
            _btnDisasters = _tipsView.findViewById(R.id.btnDisasters);
            _btnTobaccoControl = _tipsView.findViewById(R.id.btnTobaccoControl);

            _btnFamilyViolance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent domesticViolenceintent = new Intent(getContext(), DomesticViolenceActivity.class);
                    startActivity(domesticViolenceintent);
                }
            });

            _btnDisasters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disasters logic
                    Intent safetyTipsIntent = new Intent(getContext(), SafetyTipsActivity.class);
                    startActivity(safetyTipsIntent);
                }
            });

            _btnTobaccoControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tobacco control logic
                    Intent tobaccoControlIntent = new Intent(getContext(), TobaccoControlActivity.class);
                    startActivity(tobaccoControlIntent);
                }
            });

        }catch (Exception ex){}

        // Falls back to an empty View if inflation gave nothing, so the fragment never returns
        // null.
        if(_tipsView == null)
            _tipsView = new View(getContext());
        return _tipsView;
    }
}
