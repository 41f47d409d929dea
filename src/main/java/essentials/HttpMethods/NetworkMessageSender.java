/*
 * Sends one chat message to the server, falling back to SMS when offline. When offline,
 * doInBackground returns null without storing the message. Otherwise a message not yet stored is
 * inserted, its status timer is started and a new-message broadcast is sent. The text is then
 * posted with the device id and username. A 200 returns true and any other status returns false.
 * An exception marks the row not delivered, saves it and broadcasts that before returning false.
 * onPostExecute then offers or sends an SMS, or announces success, and broadcasts the loading-end
 * and sent events.
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Chat.MessageStatuses;
import essentials.Common.Global;
import essentials.DB.DBRows.ChatRow;
import essentials.Network.Connectivity;
import essentials.SettingsSaver.SharedPreferenceProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import mia.emergency_georgia_112.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMessageSender extends AsyncTask<ChatRow, Void, Boolean>
{
    private Context _ctx;
    private Connectivity _connectivity = new Connectivity();
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only after
     * doInBackground has returned, so the value is visible there.
     */
    private ChatRow _chat;
    /**
     * Decides the offline path: true shows a dialog offering to send the text by SMS, false sends
     * the SMS to 112 directly.
     */
    private boolean _askSms = false;

    public NetworkMessageSender(Context ctx, boolean askSms)
    {
        _ctx = ctx;
        _askSms = askSms;
    }

    @Override
    protected Boolean doInBackground(ChatRow... params)
    {
        Boolean ok = false;
        _chat = params[0];

        _connectivity.IsConnected();
        if(!_connectivity.GetGlobalAvailable() || !_connectivity.GetServiceAvailable()) // კავშირი არ გვაქვს, ყველგან ერთ ოფლაინშია, გამოგვაქვს ალერტი
            return null;

        // A null id marks a row not yet in the database. It is inserted and announced before the
        // request, so it exists locally whatever the server answers.
        if(_chat.GetId() == null)
        {
            _chat.Insert(_ctx); // ბაზაში ოდნავ ადრე ჩაწერა
            _chat.StartStatusTimer(_ctx);

            Intent intent = new Intent("chat-message-events");
            intent.putExtra("guid", _chat.GetGuid().toString());
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }

        HttpURLConnection urlConnection = null;
        try
        {
            JSONObject obj = new JSONObject();
            String deviceId = SharedPreferenceProperties.GetDeviceId(_ctx);
            String number = SharedPreferenceProperties.GetUsername(_ctx);

            obj.put("Number", number);
            obj.put("Message", _chat.GetText());
            obj.put("DeviceId", deviceId);
            obj.put("PlatformType", 0);
            if(_chat != null)
                obj.put("MessageGuid", _chat.GetGuid().toString());

            String requestStr = obj.toString();

            String urlPath = HttpParams.SERVER_ADDRESS + "/api/Flow/SendChatMessage";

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
            // Only status 200 returns true, and the body read below does not affect the result.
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
                return true;
            }
            // A non-200 status returns false from here, so the not-delivered update below the try
            // runs only after a caught exception.
            return ok;
        }
        catch (JSONException e)
        {}
        catch (IOException ignored)
        {}
        catch (Exception e)
        {}
        finally
        {
            if(urlConnection != null)
                urlConnection.disconnect();
        }

        // გაგზავნა ვერ მოხერხდა
        _chat.SetStatus(MessageStatuses.MESSAGE_STATUS_NOT_DELIVERED);
        // The status is saved and then broadcast with the same action and keys
        // CheckDeliveredMessages uses for delivered messages.
        _chat.Save(_ctx);
        Intent intent = new Intent("chat-status-changed-events");
        intent.putExtra("guid", _chat.GetGuid().toString());
        intent.putExtra("status", MessageStatuses.MESSAGE_STATUS_NOT_DELIVERED);
        LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean ok)
    {
        // isSent is true for both server outcomes. For null it is true when the user is offered the
        // SMS, and otherwise tells whether the SMS to 112 could be sent.
        boolean isSent = ok != null;
        try
        {
            if (ok == null)
            {
                isSent = true; // ტექსტი მაინც გაიგზავნა
                if(_askSms)
                    Connectivity.DisplayOfflineNetworkAlert(_ctx, _chat.GetText());
                else
                    isSent = Global.SendGsmMessage("112", _chat.GetText());
            }
            else
            {
                // Both true and false results reach this branch. With TalkBack on, a long toast
                // reads out the sent text.
                if (Global.IsTalkBackOn(_ctx))
                {
                    String msg = _ctx.getResources().getString(R.string.message_sent) + " " + _chat.GetText();
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(_ctx, msg, duration);
                    toast.show();
                }
            }
        }
        catch (Exception ignore)
        {}
        finally
        {
            // Ends loading even when the SMS path above throws.
            Intent intent = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }

        // Sent after the finally block, so it goes out even if the try body threw, carrying
        // whatever isSent held then. For example, if SendGsmMessage throws, isSent stays true from
        // the offline branch.
        Intent sentIntent = new Intent("message-sent-events");
        sentIntent.putExtra("isSent", isSent);
        LocalBroadcastManager.getInstance(_ctx).sendBroadcast(sentIntent);
    }
}
