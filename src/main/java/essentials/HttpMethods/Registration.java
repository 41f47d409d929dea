/*
 * Registers a username with the server and broadcasts the user id it returns. doInBackground posts
 * the username together with fixed literal values for the other fields. It returns the raw body on
 * a 200, "-1" on any other status or exception, and null when offline. onPostExecute shows the
 * offline alert for null. Otherwise it parses the trimmed text as a long and sends it on
 * "registration-events", so "-1" reaches receivers as user id -1.
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Network.Connectivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AsyncTask<String, Void, String>
{
    private Context _ctx;
    private String _username;
    private Connectivity _connectivity = new Connectivity();

    public Registration(Context ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params)
    {
        _connectivity.IsConnected();
        // The null returned here is the only result that makes onPostExecute show the offline
        // alert.
        if(!_connectivity.GetGlobalAvailable() || !_connectivity.GetServiceAvailable()) // კავშირი არ გვაქვს, ყველგან ერთ ოფლაინშია, გამოგვაქვს ალერტი
            return null;

        // Only the first argument is read, and it becomes the username.
        _username = params[0];

        HttpURLConnection urlConnection = null;
        try
        {
            JSONObject obj = new JSONObject();

            obj.put("USERNAME", _username);
            obj.put("FIRSTNAME", "firstname");
            obj.put("LASTNAME", "lastname");
            obj.put("PASSWORD_HASH", "123");
            obj.put("APP_TYPE", 2);

            String requestStr = obj.toString();

            String urlPath = HttpParams.SERVER_ADDRESS + "/api/Registration";

            // Unlike the other requests in this package, no Authorization header is added here.
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HttpParams.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(HttpParams.READ_TIMEOUT);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(requestStr);
            wr.flush();

            StringBuilder sb = new StringBuilder();
            int HttpResult = urlConnection.getResponseCode();
            // A non-200 reply returns "-1", like every failure below.
            if (HttpResult == HttpURLConnection.HTTP_OK)
            {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                while ((line = br.readLine()) != null)
                {
                    sb.append(line).append("\n");
                }
                br.close();
            }
            return HttpResult == HttpURLConnection.HTTP_OK ? sb.toString() : "-1";
        }
        catch (UnsupportedEncodingException e)
        {
            return "-1";
        }
        catch (JSONException e)
        {
            return "-1";
        }
        catch (IOException e)
        {
            return "-1";
        }
        catch (Exception e)
        {
            return "-1";
        }
        finally
        {
            // Closes the connection whichever return value was chosen above.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String json)
    {
        try
        {
            if(json == null)
            {
                _connectivity.OfflineAlert(_ctx);
            }
            else
            {
                // A body of "42\n" trims and parses to 42. A non-numeric body throws
                // NumberFormatException, which is swallowed, so only the loading-end broadcast
                // goes out.
                Long userId = Long.parseLong(json.trim());

                Intent intent = new Intent("registration-events");
                intent.putExtra("userId", userId);
                LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
            }
        }
        catch (Exception ignore)
        {}
        finally
        {
            // Always ends loading, whether the alert, the registration broadcast or a parse
            // failure happened above.
            Intent intent = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }
    }
}
