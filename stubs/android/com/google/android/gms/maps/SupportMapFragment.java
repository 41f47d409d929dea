// Stand-in for the Maps SDK's SupportMapFragment. Play services (and so the Maps SDK) are not
// available here. Its view is a plain, empty FrameLayout (subclasses may add to it). Each fragment
// has one GoogleMap, handed to getMapAsync callbacks on the main looper once the view exists;
// callbacks asked for earlier are handed the map when the view is created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(requireContext());
        }
        viewCreated = true;
        for (OnMapReadyCallback callback : waitingCallbacks) {
            postMap(callback);
        }
        waitingCallbacks.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) throw new NullPointerException("callback");
        if (viewCreated) {
            postMap(callback);
        } else {
            waitingCallbacks.add(callback);
        }
    }

    private void postMap(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
