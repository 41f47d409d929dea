package essentials.Common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Answers SIM questions from the device's TelephonyManager.
 */
public class TelephonyInfo
{
    private TelephonyManager _telephonyManager;

    public static TelephonyInfo getInstance(Context context)
    {
        return new TelephonyInfo(context);
    }

    private TelephonyInfo(Context context)
    {
        _telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True when the device has more than one SIM slot. Slot counts exist only from API 23, so
     * older devices count as single SIM.
     */
    public boolean isDualSIM()
    {
        return _telephonyManager != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && _telephonyManager.getPhoneCount() > 1;
    }
}
