/*
 * Sends a user's activation code to the UserActivation endpoint in the background and reports the
 * outcome through local broadcasts. doInBackground takes the username, user id and activation code
 * as its first three arguments. It returns the trimmed response body, "-1" on any exception, or
 * null when Connectivity reports no service. onPostExecute turns null into an offline alert.
 * Otherwise it parses the body as JSON, broadcasts "user-activation-events" with ActivationStates
 * as resultCode, and saves a non-empty Token. A "cancel-loading-events" broadcast follows on every
 * path.
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Network.Connectivity;
import essentials.SettingsSaver.SharedPreferenceProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivation extends AsyncTask<String, Void, String> {
    private Context _ctx;
    private Connectivity _connectivity;
    private String _username;
    private String _userId;

    public UserActivation(Context ctx) {
        this._connectivity = new Connectivity();
        this._ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        _connectivity.IsConnected();
        if (_connectivity.GetGlobalAvailable() && _connectivity.GetServiceAvailable()) {
            // params must hold at least three entries. These reads sit outside the try, so a
            // shorter array throws out of doInBackground instead of producing "-1".
            this._username = params[0];
            this._userId = params[1];
            String _activationCode = params[2];
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("UserName", _username);
                jsonParam.put("UserId", _userId);
                jsonParam.put("ActivationCode", _activationCode);

                String jsonString = jsonParam.toString();
                String requestUrl = HttpParams.SERVER_ADDRESS + "/api/UserActivation";
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(HttpParams.CONNECT_TIMEOUT);
                conn.setReadTimeout(HttpParams.READ_TIMEOUT);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(jsonString);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                int HttpResult = conn.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inr = new InputStreamReader(conn.getInputStream());
                    BufferedReader br = new BufferedReader(inr);
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                }
                // A non-200 status leaves sb empty, so the result is "" rather than "-1". trim
                // also removes the newline appended after the last line.
                return sb.toString().trim();
            } catch (JSONException e) {
                return "-1";
            } catch (IOException e) {
                return "-1";
            } catch (Exception e) {
                return "-1";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        } else {
            // null, unlike "-1", marks the offline case, and onPostExecute relies on that
            // difference to choose the offline alert.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (result == null) {
                _connectivity.OfflineAlert(_ctx);
            } else {
                // "-1" and "" are not JSON objects, so parsing them throws into the catch. A
                // missing ActivationStates or Token key does the same. In those cases the
                // activation broadcast goes out without a result code, which listeners read as -1.
                JSONObject json = new JSONObject(result);
                // A missing key or a value that cannot be read as a number throws into the catch
                // before any broadcast is sent.
                long activationStateId = json.getLong("ActivationStates");
                String token = json.getString("Token");

                Intent onActivation = new Intent("user-activation-events");
                onActivation.putExtra("resultCode", activationStateId);
                LocalBroadcastManager.getInstance(_ctx).sendBroadcast(onActivation);

                // An empty Token skips the save call. The result code has already been broadcast
                // either way.
                if (token != null && !token.equals("")) {
                    SharedPreferenceProperties.SaveWebApiToken(_ctx, token);
                }

            }
        } catch (Exception ex) {
            // If the failure comes after the first broadcast, for example inside SaveWebApiToken,
            // listeners receive a second user-activation-events intent with no resultCode.
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(new Intent("user-activation-events"));
        } finally {
            // This is sent from finally so that listeners of cancel-loading-events hear it after
            // the offline, failure and success paths alike.
            Intent cancelLoading = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(cancelLoading);
        }
    }
}
