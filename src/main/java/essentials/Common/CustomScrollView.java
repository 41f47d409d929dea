/*
 * A ScrollView that never takes touches away from its children during interception, so child views
 * receive every gesture. Down and cancel events are still fed into its own scroll handling, and
 * its own touch handler consumes every event that reaches it.
 */
package essentials.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{

    public CustomScrollView(Context context)
    {
        super(context);
    }
    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // never intercepts; down and cancel events are still passed to the scroll handling
        switch( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent( ev );
                break;
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent( ev );
                break;
            case MotionEvent.ACTION_UP:
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true even when the superclass would not keeps this view as the touch target
        // for the rest of a gesture once it has received the down event.
        super.onTouchEvent(ev);
        return true; // redirect MotionEvents to ourself
    }

}
