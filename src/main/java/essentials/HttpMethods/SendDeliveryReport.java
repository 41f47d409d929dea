/*
 * Posts a delivery receipt for a chat message to the server's SendChatMessageDelivery endpoint on
 * a background thread. The caller passes the message id as the first argument to execute. The
 * saved username goes into the JSON body, and the value from Global.GetRequestHeader goes into the
 * Authorization header. The request is sent only when Connectivity reports both global and service
 * availability after IsConnected has run. The task returns nothing and has no onPostExecute, so
 * neither success nor any failure reaches the caller.
 */
package essentials.HttpMethods;

import android.content.Context;
import android.os.AsyncTask;

import essentials.Common.Global;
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

public class SendDeliveryReport extends AsyncTask<String, Void, Void> {
    private Context _ctx;
    private Connectivity _connectivity;

    public SendDeliveryReport(Context ctx) {
        this._connectivity = new Connectivity();
        this._ctx = ctx;
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection conn = null;
        // The return value is ignored; only the two availability getters below decide whether the
        // request is sent.
        _connectivity.IsConnected();
        if (_connectivity.GetGlobalAvailable() && _connectivity.GetServiceAvailable()) {
            try {

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("Number", SharedPreferenceProperties.GetUsername(_ctx));
                // This read is inside the try, so calling execute with no arguments throws here
                // and the generic catch swallows it silently.
                jsonParam.put("Guid", params[0]);
                jsonParam.put("Direction", 0);
                jsonParam.put("Source", 4);

                String jsonString = jsonParam.toString();
                String requestUrl = HttpParams.SERVER_ADDRESS + "/api/Flow/SendChatMessageDelivery";
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(HttpParams.CONNECT_TIMEOUT);
                conn.setReadTimeout(HttpParams.READ_TIMEOUT);
                conn.addRequestProperty("Authorization", Global.GetRequestHeader(_ctx));
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(jsonString);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                // getResponseCode sends the request and waits for the reply. The body is read only
                // on HTTP 200, and any other status ends the task without an error.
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

            } catch (JSONException e) {

            } catch (IOException e) {

            } catch (Exception e) {

            } finally {
                // This runs on success and on failure alike; conn is still null if the failure
                // came before openConnection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

}
