/*
 * Wraps one non-cancelable ProgressDialog. Each ShowLoading call creates and shows a new dialog
 * and replaces the reference, CancelLoading dismisses only the latest one, and any failure while
 * showing is ignored.
 */
package essentials.Common;

import android.app.ProgressDialog;
import android.content.Context;

public class Loading
{
    private ProgressDialog mProgress;

    public void ShowLoading(Context pContext, String pLoadingMessage)
    {
        try
        {
            mProgress = new ProgressDialog(pContext);
            mProgress.setMessage(pLoadingMessage);
            mProgress.show();
            mProgress.setCancelable(false);
        }
        catch (Exception e) { }
    }

    public void CancelLoading()
    {
        if (mProgress != null)
            mProgress.dismiss();
    }
}
