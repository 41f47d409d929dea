/*
 * Asks the server which of the given chat messages have been delivered, and marks those rows
 * locally. doInBackground checks connectivity, posts the GUIDs of the rows as a JSON array, and
 * parses the reply into a list of GUID strings. onPostExecute looks up each GUID, sets the row to
 * delivered, saves it and broadcasts the change. A null result stands for offline or a failed
 * request and triggers the offline alert. A list, even an empty one, is treated as an answer from
 * the server.
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Chat.MessageStatuses;
import essentials.Common.Global;
import essentials.DB.DBRows.ChatRow;
import essentials.Network.Connectivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class CheckDeliveredMessages extends AsyncTask<List<ChatRow>, Void, List<String>>
{
    private Context _ctx;
    /**
     * Used twice: for the reachability check on the worker thread and for the offline alert on the
     * UI thread.
     */
    private Connectivity _connectivity = new Connectivity();

    public CheckDeliveredMessages(Context ctx)
    {
        _ctx = ctx;
    }

    @Override
    protected List<String> doInBackground(List<ChatRow>... params)
    {
        _connectivity.IsConnected();
        // Returning null here is the signal that onPostExecute turns into the offline alert.
        if(!_connectivity.GetGlobalAvailable() || !_connectivity.GetServiceAvailable()) // კავშირი არ გვაქვს, ყველგან ერთ ოფლაინშია, გამოგვაქვს ალერტი
            return null;

        HttpURLConnection urlConnection = null;
        try
        {
            JSONArray array = new JSONArray();
            List<ChatRow> chatRows = params[0];
            // A null list skips the request and returns an empty list, so no alert is shown.
            if(chatRows == null)
                return new ArrayList<>();

            for(ChatRow chatRow : chatRows)
            {
                array.put(chatRow.GetGuid());
            }

            String requestStr = array.toString();

            // SERVER_ADDRESS must be set beforehand. If it is null the path becomes
            // "null/api/...", and new URL throws MalformedURLException, which the IOException
            // catch turns into null.
            String urlPath = HttpParams.SERVER_ADDRESS + "/api/Flow/CheckDeliveredMessages";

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
            // Any status other than 200 leaves sb empty. ParseJson then returns an empty list,
            // which the caller cannot tell apart from "none delivered".
            int HttpResult = urlConnection.getResponseCode();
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
            return ParseJson(sb);
        }
        catch (UnsupportedEncodingException ignored)
        {
            // Every exception returns null, the same value as offline, so onPostExecute shows the
            // offline alert for these failures too.
            return null;
        }
        catch (IOException ignored)
        {
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            // Runs on every path once a connection was opened, including the early returns inside
            // try.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(List<String> guids)
    {
        try
        {
            // A null result means either no connectivity or an exception in doInBackground.
            if(guids == null)
            {
                _connectivity.OfflineAlert(_ctx);
            }
            else
            {
                for (String guid : guids)
                {
                    // A GUID with no local row is skipped. One that fails to parse ends the loop in
                    // the catch below; rows already saved keep their "Delivered" status.
                    ChatRow chatRow = ChatRow.GetChatByGuid(_ctx, UUID.fromString(guid));
                    if (chatRow == null) continue;
                    chatRow.SetStatus(MessageStatuses.MESSAGE_STATUS_DELIVERED);
                    chatRow.Save(_ctx);

                    Intent intent = new Intent("chat-status-changed-events");
                    intent.putExtra("guid", guid);
                    intent.putExtra("status", MessageStatuses.MESSAGE_STATUS_DELIVERED);
                    LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);

                    // Two broadcasts go out for the same change, with different actions and
                    // different key names ("guid" here, "uuid" there). Receivers depend on these
                    // exact keys.
                    Intent deliveryIntent = new Intent("messages-delivery-events");
                    deliveryIntent.putExtra("uuid", guid);
                    deliveryIntent.putExtra("status", MessageStatuses.MESSAGE_STATUS_DELIVERED);
                    LocalBroadcastManager.getInstance(_ctx).sendBroadcast(deliveryIntent);
                }
            }
        }
        catch (Exception ignored)
        {}
        finally
        {
            // Sent in finally, so loading ends even if the loop stopped on a bad GUID.
            Intent intent = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }
    }

    /**
     * Parse errors are swallowed and the GUIDs collected so far are returned. An empty or
     * malformed body fails in the JSONArray constructor and gives an empty list.
     */
    private List<String> ParseJson(StringBuilder jsonArray)
    {
        List<String> guids = new ArrayList<>();
        try
        {
            JSONArray array = new JSONArray(jsonArray.toString());
            for(int i=0; i<array.length(); i++)
            {
                String guid = array.getString(i);
                guids.add(guid);
            }
        }
        catch (Exception e)
        {}
        return guids;
    }
}
