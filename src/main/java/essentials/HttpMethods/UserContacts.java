/*
 * Adds one contact value to a user's record by posting it to the UserContacts endpoint, either as
 * an AsyncTask or through a direct call to AddContactsToUser. The request body holds the numeric
 * user id, a one-element Contacts array and, when a type was given, its ContactType code.
 * AddContactsToUser returns true only when the server answers HTTP 200 with the body "true". It
 * returns false on any other answer or exception, and null when Connectivity reports no service.
 * As a task, onPostExecute broadcasts "profile-saved-events", shows the offline alert only for the
 * untyped constructor, and ends with "cancel-loading-events".
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.HttpMethods.Emuns.ContactTypeEnum;
import essentials.Network.Connectivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserContacts extends AsyncTask<String, Void, Boolean> {
    private Context _ctx;
    private Connectivity _connectivity;
    private String _userContact;
    private String _userId;
    private boolean _showOfflineAlert;
    private ContactTypeEnum _contactType;

    public UserContacts(Context ctx) {
        this._connectivity = new Connectivity();
        this._ctx = ctx;
        this._showOfflineAlert = true;
    }

    /**
     * Only this constructor sets the contact type, and it turns the offline alert off. Without a
     * type the contact is sent with no ContactType.
     */
    public UserContacts(Context ctx, ContactTypeEnum contactType) {
        this._connectivity = new Connectivity();
        this._ctx = ctx;
        this._showOfflineAlert = false;
        this._contactType = contactType;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return AddContactsToUser(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only a true result is reported as ok; false and a missing result (offline) are not
        boolean isOk = result != null && result;
        try {
            if (result == null) {
                // The profile-saved event still goes out after the alert, carrying isOk false.
                if (_showOfflineAlert)
                    _connectivity.OfflineAlert(_ctx);
            }
            Intent onProfileSaved = new Intent("profile-saved-events");
            onProfileSaved.putExtra("isOk", isOk);
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(onProfileSaved);
        } catch (Exception ex) {

        } finally {
            // This is in finally, so cancel-loading-events is sent even if building or sending the
            // profile-saved broadcast throws.
            Intent cancelLoading = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(cancelLoading);
        }
    }

    /**
     * This method is public and can be called without execute, in which case it runs on the
     * caller's thread and no broadcasts are sent.
     */
    public Boolean AddContactsToUser(String... params) {
        HttpURLConnection conn = null;
        _connectivity.IsConnected();
        if (_connectivity.GetGlobalAvailable() && _connectivity.GetServiceAvailable()) {
            // params needs the contact value first and the user id second. These reads sit outside
            // the try, so a short array throws out of the method instead of returning false.
            this._userContact = params[0];
            this._userId = params[1];
            try {
                JSONObject jsonParam = new JSONObject();
                List<String> contactList = new ArrayList<String>();
                contactList.add(_userContact);
                // The user id must parse as a long, so "42" becomes 42. A non-numeric id throws
                // NumberFormatException, which the generic catch turns into false.
                jsonParam.put("UserId", Long.valueOf(_userId).longValue());
                // Contacts is always a one-element array holding the single contact passed in.
                jsonParam.put("Contacts", new JSONArray(contactList));
                if (_contactType != null)
                    jsonParam.put("ContactType", _contactType.getNumber());
                String jsonString = jsonParam.toString();
                String requestUrl = HttpParams.SERVER_ADDRESS + "/api/UserContacts";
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
                    // The whole trimmed body must equal "true" exactly, so "True" or a JSON object
                    // counts as failure.
                    return sb.toString().trim().equals("true");
                }
                // Any non-200 status counts as a plain failure, not as the offline case.
                return false;
            } catch (JSONException e) {
                return false;
            } catch (IOException e) {
                return false;
            } catch (Exception e) {
                return false;
            } finally {
                // The connection is closed on success, on a false result and after any exception.
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
        // null marks the offline case. onPostExecute uses it to decide on the alert and reports
        // isOk false.
        return null;
    }
}
