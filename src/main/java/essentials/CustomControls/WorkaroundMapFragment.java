/*
 * A map fragment that lays a transparent, full-size TouchableWrapper over the view created by
 * SupportMapFragment. The registered listener is notified on every touch down and up, while the
 * events still reach the map. setListener must be called before the user touches the map, because
 * the wrapper calls the listener without a null check.
 */
package essentials.CustomControls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment
{
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);

        // The wrapper is added last to the map's root view, which is cast to ViewGroup, so it sits
        // on top and sees touch events before the map does.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    public void setListener(OnTouchListener listener)
    {
        mListener = listener;
    }

    public interface OnTouchListener
    {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout
    {

        public TouchableWrapper(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // The wrapper calls super and does not consume the event itself, so the event goes on
            // to the map beneath; the wrapper only observes.
            return super.dispatchTouchEvent(event);
        }

    }
}
