/*
 * Uploads a user's profile to the server and reports whether it was saved. Nine string arguments
 * in a fixed order become a JSON object: user id, first and last name, age day, month and year,
 * gender, personal number and medical info. The id and the three age parts must parse as numbers.
 * The reply body is compared with "true". onPostExecute broadcasts "profile-saved-events" with the
 * outcome and then "cancel-loading-events".
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Common.Global;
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

public class PersonInfoUpdater extends AsyncTask<String, Void, Boolean>
{
    private Context _ctx;
    private Connectivity _connectivity = new Connectivity();

    public PersonInfoUpdater(Context ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        _connectivity.IsConnected();
        // The offline check runs before the arguments are read, so a short argument list goes
        // unnoticed when offline.
        if(!_connectivity.GetGlobalAvailable() || !_connectivity.GetServiceAvailable())
            return null;

        // At least nine arguments are required. Fewer throw ArrayIndexOutOfBoundsException here,
        // outside the try below, so the exception escapes the task instead of returning false.
        String userId = params[0];
        String firstName = params[1];
        String lastName = params[2];
        String ageDays = params[3];
        String ageMonth = params[4];
        String ageYear = params[5];
        String gender = params[6];
        String personalNumber = params[7];
        String medicalInfo = params[8];

        HttpURLConnection urlConnection = null;
        try
        {
            JSONObject obj = new JSONObject();

            // Non-numeric or null text, such as "12a", throws NumberFormatException. The generic
            // catch turns it into false.
            obj.put("UserId", Long.valueOf(userId).longValue());
            obj.put("Firstname", firstName);
            obj.put("Lastname", lastName);
            // The age parts are sent as JSON numbers, so "07" goes out as 7.
            obj.put("AgeDays", Integer.valueOf(ageDays).intValue());
            obj.put("AgeMonth", Integer.valueOf(ageMonth).intValue());
            obj.put("AgeYear", Integer.valueOf(ageYear).intValue());
            obj.put("Gender", gender);
            obj.put("PersonalNumber", personalNumber);
            obj.put("MedicalInfo", medicalInfo);

            String requestStr = obj.toString();

            String urlPath = HttpParams.SERVER_ADDRESS + "/api/PersonInfoUpdate";

            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HttpParams.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(HttpParams.READ_TIMEOUT);

            String token_header = Global.GetRequestHeader(_ctx);
            urlConnection.addRequestProperty("Authorization", token_header);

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
            // Any other status leaves the body empty, and the comparison below then gives false.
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
            String responseStr = sb.toString();
            // trim removes the newline appended while reading. The text must be exactly lowercase
            // true: "true\n" passes, while "True" or "\"true\"" gives false.
            return responseStr.trim().equals("true");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every failure returns false, never null. Only the connectivity check produces null;
            // both are reported as not saved.
            return false;
        }
        catch (JSONException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            // Closes the connection on the success path and on every caught failure.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean ok)
    {
        try
        {
            // Only a server answer of "true" counts as saved; false and null (offline) do not.
            boolean isOk = ok != null && ok;
            Intent savedIntent = new Intent("profile-saved-events");
            savedIntent.putExtra("isOk", isOk);
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(savedIntent);
        }
        catch (Exception ignore)
        {}
        finally
        {
            // Sent in finally, so loading ends even if the saved broadcast throws.
            Intent intent = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }
    }
}
