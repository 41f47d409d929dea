/*
 * Fetches conversation history from the server and replaces the list contents with it.
 * doInBackground first checks for a connected active network, then sends a GET to SERVER_ADDRESS +
 * "/api/Flow/" + the first parameter. It reads the whole body and passes it to ParseChatJson.
 * onPostExecute clears the adapter, reattaches it and scrolls to the last row. Each caught failure
 * yields an empty or partial list instead of an exception, so a failed fetch clears the displayed
 * chat.
 */
package essentials.Chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import essentials.DB.DBRows.ChatRow;
import essentials.HttpMethods.HttpParams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatLoadHistory extends AsyncTask<String, Void, List<ChatRow>> {

    private ListView _listChat;
    private ChatArrayAdapter _listAdapter;
    private Context _ctx;

    public ChatLoadHistory(Context context, ListView listChat, ChatArrayAdapter listAdapter) {

        _ctx = context;
        _listChat = listChat;
        _listAdapter = listAdapter;
    }

    @Override
    protected List<ChatRow> doInBackground(String... params) {

        List<ChatRow> messageList = new ArrayList<ChatRow>();

        try {

            // A null context ends the task before any network access.
            if (_ctx == null)
                return messageList;

            ConnectivityManager connectivityManager = (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo == null)
                return messageList;

            if (!networkInfo.isConnected())
                return messageList;

        }
        catch (Exception ex) { return messageList; }

        HttpURLConnection urlConnection = null;

        try {

            URL url = null;

            // The first parameter is appended to the path unencoded. Calling with no parameters
            // throws inside the try and gives an empty result.
            String urlStr = HttpParams.SERVER_ADDRESS + "/api/Flow/" + params[0];

            url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();

            // HttpURLConnection throws here for error statuses of 400 and above, which ends in the
            // catch with an empty list.
            InputStream in = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(isw);
            String line;

            while ((line = reader.readLine()) != null) {
                // Newlines are restored between lines; JSON parsing ignores them.
                sb.append(line).append('\n');
            }

            messageList = ParseChatJson(sb);
        }
        catch (Exception ex) {

            try {
                // The inner try keeps a logging failure, such as a null message, from escaping the
                // task.
                Log.d("readJSONFeed", ex.getLocalizedMessage());
            }
            catch (Exception logEx) {
            }

        } finally {

            try {
                if(urlConnection != null)
                    urlConnection.disconnect();
            }
            catch (Exception ex) {
                // If disconnecting throws, any parsed messages are discarded.
                messageList = new ArrayList<ChatRow>();
            }
        }



        return messageList;
    }

    @Override
    protected void onPostExecute(List<ChatRow> result) {

        try {

            if (_listChat != null) {

                _listAdapter.clear();

                _listChat.setAdapter(_listAdapter);

                for(ChatRow chat : result) {
                    _listAdapter.add(chat);
                }

                // With no rows the selection index is -1.
                _listChat.setSelection(_listAdapter.getCount() - 1);
            }

        }
        catch (Exception ex) {

        }
    }

    /**
     * Expects a JSON object whose GetConversationResult array holds elements with IsInitiator,
     * Text and DateCreated. The first missing field or bad date stops parsing. The rows parsed so
     * far are still returned.
     */
    private List<ChatRow> ParseChatJson(StringBuilder sb) {

        List<ChatRow> ret = new ArrayList<ChatRow>();

        String json = sb.toString();

        try
        {
            JSONObject responseJSON = new JSONObject(json);

            JSONArray jsonResponseList = responseJSON.getJSONArray("GetConversationResult");

            for (int i = 0; i < jsonResponseList.length(); i++) {

                JSONObject currentResponseJSON = jsonResponseList.getJSONObject(i);

                // Android's getString also accepts a JSON boolean and turns it into "true" or
                // "false". The comparison below is case-sensitive.
                String isInitiator = currentResponseJSON.getString("IsInitiator");
                String message = currentResponseJSON.getString("Text");
                String date = currentResponseJSON.getString("DateCreated");

                boolean mine = (isInitiator.equals("true") ? true : false);

                // Day comes before month, with a 24-hour time. A string that does not match the
                // pattern throws and stops the loop.
                DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");
                DateTime messageDate = fmt.parseDateTime(date);

                ChatRow chatRow = new ChatRow();

                chatRow.SetText(message);
                chatRow.SetIsMine(mine);
                chatRow.SetDateCreated(messageDate);
                // The empty status is not Sent, so for own messages the adapter shows a visible
                // but blank status label.
                chatRow.SetStatus("");

                ret.add(chatRow);
            }

        }
        catch (Exception e) {}

        return ret;
    }

}
