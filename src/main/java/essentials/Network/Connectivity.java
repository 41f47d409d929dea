/*
 * Decides whether the device is online and whether the app's server answers, then warns the user
 * with a dialog. IsConnected must run first and off the main thread, since it blocks on DNS
 * lookups and an HTTP request. It stores two flags that OfflineAlert later reads. The service
 * check runs only when the internet check passes and checking the service is switched on.
 * Otherwise the service flag keeps its earlier value. The static dialog flag stops the warning
 * from being shown again until OfflineAlert sees both checks pass. DisplayOfflineNetworkAlert can
 * also be called on its own with extra text, which adds an SMS button.
 */
package essentials.Network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import essentials.Common.Global;
import essentials.Common.TelephonyInfo;
import essentials.HttpMethods.HttpParams;
import essentials.SettingsSaver.SharedPreferenceProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mia.emergency_georgia_112.R;

public class Connectivity {

    /**
     * This flag is static, so it is shared by all instances. A shown dialog sets it, and while it
     * is set OfflineAlert shows no further dialog; OfflineAlert clears it once both checks pass.
     */
    private static boolean _oneTimeNotification;
    private boolean _isServiceAvailable = false;
    /**
     * Defaults to true, so IsConnected also probes the server unless a caller turns this off.
     */
    private boolean _checkService = true;
    private String _serviceAddress = HttpParams.SERVER_ADDRESS;
    private boolean _isGlobalAvailable = false;
    /**
     * Host names that must all resolve for the device to count as online. An empty list counts as
     * online.
     */
    private List<String> _checkingPages = new ArrayList<String>();


    /**
     * Fills the default host list that IsConnected checks, resolving each name in this order.
     */
    public Connectivity() {

        _checkingPages.add("www.google.com");
        _checkingPages.add("www.youtube.com");
        _checkingPages.add("www.msdn.microsoft.com");
        _checkingPages.add("www.wikipedia.org");
    }

    public boolean GetServiceAvailable() {
        return _isServiceAvailable;
    }

    public void SetServiceAvailable(boolean isAvailable) {
        _isServiceAvailable = isAvailable;
    }

    public boolean GetGlobalAvailable() {
        return _isGlobalAvailable;
    }

    public void SetGlobalAvailable(boolean isAvailable) {
        _isGlobalAvailable = isAvailable;
    }

    public String GetServiceAddress() {
        return _serviceAddress;
    }

    public void SetServiceAddress(String serviceAddress) {
        _serviceAddress = serviceAddress;
    }

    public boolean GetCheckService() {
        return _checkService;
    }

    public void SetCheckService(boolean checkService) {
        _checkService = checkService;
    }

    /**
     * Returns the list object itself, so changes a caller makes to it change which hosts later
     * checks resolve.
     */
    public List<String> GetCheckingPages() {
        return _checkingPages;
    }

    // every page has to resolve; any lookup failure means offline
    private boolean IsGlobalAvailable(List<String> _checkingPages) {

        try {
            // InetAddress.getByName throws when a name cannot be resolved. The catch below turns
            // that into false, so the result depends on every lookup succeeding.
            for (String pages : _checkingPages) {
                InetAddress ipAddr = InetAddress.getByName(pages);

                if (ipAddr.equals("")) {
                    return false;
                }
            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    private boolean IsServiceAvailable(String serviceAddress) {

        // A null address falls back to the shared default before the API path is appended.
        String address  = serviceAddress == null ?  Global.DEFAULT_SERVICE_ADDRESS : serviceAddress;

        address += "/api/values";

        URL url;
        HttpURLConnection urlConnection = null;
        BufferedReader stream = null;

        try {

            url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(HttpParams.CONNECT_TIMEOUT);
            // Both timeouts bound the check, so a server that does not respond ends it with an
            // exception and a false result instead of hanging.
            urlConnection.setReadTimeout(HttpParams.READ_TIMEOUT);

            urlConnection.connect();

            // For a 4xx or 5xx response, getContent and getInputStream throw an IOException, which
            // the catch turns into false.
            Object content = urlConnection.getContent();

            if (content != null) {

                InputStream stm = urlConnection.getInputStream();

                if (stm != null) {
                    stream = new BufferedReader(new InputStreamReader(stm));
                } else {
                    return false;
                }
            } else {
                return false;
            }

            StringBuilder buffer = new StringBuilder();
            String line = "";
            while ((line = stream.readLine()) != null) {
                buffer.append(line + '\n');
            }

            // The server counts as up only when the whole body, with its outer whitespace removed,
            // equals this exact marker text. Trimming drops the newline added after the last line.
            return buffer.toString().trim().equals("qwerty");

        } catch (Exception e) {
            Log.e("Errore", String.valueOf(e.getMessage()));

        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                }
            }
        }

        return false;
    }

    public  void IsConnected() {

        try {

            // If the lookups fail, the service flag is left at its old value, but OfflineAlert
            // then reads only the global flag.
            _isGlobalAvailable = IsGlobalAvailable(_checkingPages);

            if (_isGlobalAvailable)
            {
                if (_checkService) {
                    _isServiceAvailable = IsServiceAvailable(_serviceAddress);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reads the flags from the last IsConnected call without checking again. Both offline cases
     * show the same dialog without the SMS button. Only when both checks pass does it clear the
     * static flag, so a later outage can warn the user again.
     */
    public void OfflineAlert(Context context) {

        if (!_isGlobalAvailable) {
            ShowOfflineMessage(context);

        } else {
            if (_checkService && !_isServiceAvailable) {
                ShowServiceOfflineMessage(context);
            } else {
                _oneTimeNotification = false;
            }
        }
    }

    private void ShowOfflineMessage(Context context) {
        if (!_oneTimeNotification)
            DisplayOfflineNetworkAlert(context, null);
    }

    private void ShowServiceOfflineMessage(Context context) {
        if (!_oneTimeNotification)
            DisplayOfflineNetworkAlert(context, null);
    }

    /**
     * Builds a dialog that cannot be cancelled, using the app's dialog theme and string resources;
     * any exception while building or showing it is swallowed.
     */
    public static void DisplayOfflineNetworkAlert(final Context context, final String additionalMessage) {

        try {
            AlertDialog.Builder alertDialog;

            final AlertDialog networkDialog;

            alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);

            alertDialog.setTitle(context.getResources().getString(R.string.network_warning_title));
            alertDialog.setCancelable(false);

            String text = context.getResources().getString(R.string.network_warning_text);

            alertDialog.setMessage(text);
            networkDialog = alertDialog.create();

            alertDialog.setPositiveButton(context.getResources().getString(R.string.network_warning_button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    networkDialog.dismiss();
                }
            });

            // A non-null message adds an SMS button that opens the messaging app, addressed to
            // 112, with the message as its body.
            if (additionalMessage != null) {

                alertDialog.setNegativeButton("SMS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String smsText;

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.putExtra("address", "112");

                        smsText = additionalMessage;

                        if (smsText != null) {
                            sendIntent.putExtra("sms_body", smsText);
                        }

                        context.startActivity(sendIntent);

                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

                        // On dual-SIM devices a toast shows the stored username, minus its first
                        // three characters, in place of the "XXXXXX" mark in the notification
                        // text.
                        if (telephonyInfo.isDualSIM()) {

                            String number = SharedPreferenceProperties.GetUsername(context);

                            number = number.substring(3);

                            String notificationText = context.getResources().getString(R.string.go_to_sms_notification);

                            notificationText = notificationText.replace("XXXXXX", number);

                            Toast.makeText(context, notificationText, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            alertDialog.show();
            _oneTimeNotification = true;

        } catch (Exception e) {
        }
    }
}
