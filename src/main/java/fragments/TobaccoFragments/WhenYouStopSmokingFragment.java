/*
 * Inflates the static quit-smoking information page shown at position 1 of the tobacco pager. The
 * layout resource holds all of the content, and no listeners or data are attached here.
 */
package fragments.TobaccoFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mia.emergency_georgia_112.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class WhenYouStopSmokingFragment extends Fragment
{
    private View _whenYouStopSmokingView;
    private Context _ctx;

    /**
     *  Default constructor
     */
    public WhenYouStopSmokingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        _ctx = this.getContext();
        _whenYouStopSmokingView = inflater.inflate(R.layout.fragment_tobacco_when_you_stop_smoking,
                container, false);

        // inflate with attachToRoot false returns the new view; the empty View fallback keeps the
        // return non-null.
        if (_whenYouStopSmokingView == null){
            _whenYouStopSmokingView = new View(getContext());
        }

        return _whenYouStopSmokingView;
    }

}
