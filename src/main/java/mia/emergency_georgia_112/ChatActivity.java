/*
 * Runs a chat screen that lists stored ChatRow messages, sends typed text or the device's current
 * location, and updates each row's status as delivery broadcasts arrive. New-message and status
 * broadcasts are received only while the screen is resumed; location fixes are received only after
 * the user asks to send a location. The send-location path runs from CheckGpsAndSearch to a
 * location-settings check (possibly through a system dialog answered in onActivityResult) and then
 * to StartGpsWorking, which shows a loading dialog with a 30 s timeout. The first fix then sends
 * an SOS text and unregisters its receiver. On creation, messages still marked as sent are passed
 * to CheckDeliveredMessages.
 */
package mia.emergency_georgia_112;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import essentials.Chat.ChatArrayAdapter;
import essentials.Chat.MessageStatuses;
import essentials.Common.Global;
import essentials.Common.Loading;
import essentials.DB.DBRows.ChatRow;
import essentials.Fcm.MyFirebaseMessagingService;
import essentials.HttpMethods.CheckDeliveredMessages;
import essentials.LocationServices.GpsHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ChatActivity extends AppCompatActivity
{
    //region Private Properties
    private static ChatActivity _instance;

    private static final int GPS_ALERT_SUB_ACTIVITY = 1;

    /**
     * Static, so other classes can check through IsActive whether a chat screen is visible; it is
     * toggled in onStart and onStop.
     */
    private static Boolean _isActive = false;

    /**
     * Rebuilt on each LoadChatHistory call; incoming messages are appended to it and status
     * updates change its rows.
     */
    private ChatArrayAdapter _listAdapter;

    private ListView _listChat;
    private EditText _txtMessageInput;
    private Button _btnSendMessage;
    private Button _btnSendLocation;
    private Loading _loading;

    //region Properties used for loading dialog timeout

    private Timer _timerDelay;
    private final Handler _myDelayHandler = new Handler();
    /**
     * Fires 30 s after StartGpsWorking if no fix has arrived. It hides the loading dialog and ends
     * the timer's thread, but leaves _locationReceiver registered until the screen is destroyed,
     * so a later fix still sends the location.
     */
    private final Runnable DelayRunnable = new Runnable() {
        public void run() {
            // Runs on the main thread because it is posted through _myDelayHandler, so showing a
            // Toast here is allowed.
            Toast.makeText(ChatActivity._instance, "Can't get location", Toast.LENGTH_SHORT).show();
            CancelLoading();
            _timerDelay.cancel();
        }
    };

    //endregion

    //region Custom Receivers

    //New message received broadcast receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The broadcast carries only a guid. The row is read from the local database,
                // appended and scrolled into view; a missing or malformed guid makes
                // UUID.fromString throw, and the message is skipped.
                UUID guid = UUID.fromString(intent.getStringExtra("guid"));

                ChatRow row = ChatRow.GetChatByGuid(context, guid);

                _listAdapter.add(row);
                _listChat.setSelection(_listAdapter.getCount() - 1);

                // With TalkBack on, a long toast reads out the new message's text.
                if(Global.IsTalkBackOn(context))
                {
                    Toast.makeText(context, context.getResources().getString(R.string.new_message_received) + " " + row.GetText(), Toast.LENGTH_LONG).show();
                }
            }catch (Exception ex){}
        }
    };

    //GPS signal received. Then send location into chat room
    private BroadcastReceiver _locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                // Stopping the timeout and unregistering first means later fixes cannot send a
                // second location for the same request.
                _timerDelay.cancel();
                LocalBroadcastManager.getInstance(_instance).unregisterReceiver(_locationReceiver);

                String provider = intent.getStringExtra("provider");
                Double latitude = intent.getDoubleExtra("latitude", 0.0D);
                Double longtitude = intent.getDoubleExtra("longtitude", 0.0D);
                float accuracy = intent.getFloatExtra("accuracy", 0.0F);
                // Missing extras fall back to a null provider and 0.0 values; the "longtitude" key
                // is spelled as the sender uses it.
                Location location = new Location(provider);
                location.setLatitude(latitude);
                location.setLongitude(longtitude);
                location.setAccuracy(accuracy);

                // Builds the SOS text with the "Chat" tag, unlike the "VoiceCall" tag used by the
                // call screen.
                String locationText = Global.GenerateTextSos(_instance, location, "Chat");

                // Sent without SendChatMessage, which would clear a draft the user is typing.
                new ChatRow(locationText).Send(_instance, true);

                CancelLoading();
            }catch (Exception ex){}
        }
    };

    //Update message status of a chat message when it is delivered
    private BroadcastReceiver _chatStatusReceiver = new BroadcastReceiver() {
        @Override
    public void onReceive(Context context, Intent intent) {
            try {

                // The status string is stored and shown exactly as received; a missing or
                // malformed guid throws in UUID.fromString and the update is dropped.
                String guid = intent.getStringExtra("guid");
                String status = intent.getStringExtra("status");

                UUID uid = UUID.fromString(guid);

                UpdateRowInList(uid, status);

            }catch (Exception ex) {
            }
        }
    };

    //endregion

    //endregion

    //region Additional Methods

    /**
     * Whether the chat activity is currently started.
     * @return true between onStart and onStop.
     */
    public static Boolean IsActive() {return  _isActive;}

    //endregion

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_2);

        //Set custom title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set on the custom action bar's own view, because DISPLAY_SHOW_CUSTOM
        // replaces the standard title.
        TextView title = getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        title.setText(R.string.chat_text);

        _instance = this;

        // Runs before the views are bound; it reads only the database and does not touch the list.
        CheckSentMessages();

        try
        {
            _btnSendMessage = findViewById(R.id.btnSendMessage);
            _btnSendLocation = findViewById(R.id.btnSendLocation);
            _txtMessageInput = findViewById(R.id.txtMessageInput);
            _listChat = findViewById(R.id.listChat);

            // An optional prefilled message from the launching intent; null leaves the input
            // empty.
            String messageText = getIntent().getStringExtra("defaultMessage");

            _txtMessageInput.setText(messageText);
            _txtMessageInput.requestFocus();

            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(_txtMessageInput, InputMethodManager.SHOW_IMPLICIT);

            // Send starts enabled only for non-blank text; for example "  " trims to "" and leaves
            // the button disabled.
            boolean isEnabled = !(messageText == null || messageText.trim().equals(""));
            _btnSendMessage.setEnabled(isEnabled);

            // onResume loads the history again, so on first start the list is built twice.
            LoadChatHistory();

            //Send message button click
            _btnSendMessage.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    try
                    {
                        // The text is sent as typed, untrimmed; the button is disabled while the
                        // text is blank.
                        String message = _txtMessageInput.getText().toString();

                        SendChatMessage(message);
                    }catch (Exception ex){}
                }
            });

            //Send current location button click
            _btnSendLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckGpsAndSearch();
                }
            });

            //Disable send message button if input is empty
            _txtMessageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try
                    {
                        // Recomputed on each edit, so clearing the input after a send disables the
                        // button again.
                        boolean isEnabled = !s.toString().trim().equals("");
                        _btnSendMessage.setEnabled(isEnabled);
                    }
                    catch (Exception ex){}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Used by LocationSettingsRequest; it is connected in onStart and disconnected in
            // onStop, so settings checks need the screen started.
            client = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();

        }catch (Exception ex){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Status and new-message broadcasts are handled only while the screen is resumed.
            LocalBroadcastManager.getInstance(this).registerReceiver(_chatStatusReceiver, new IntentFilter("chat-status-changed-events"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("chat-message-events"));
            GpsHelper.Instance(_instance).Begin();

            // Clears the chat notification because the messages are now on screen, and reloading
            // picks up any messages stored while the screen was paused.
            Global.ClearNotification(this, MyFirebaseMessagingService.ChatTag, MyFirebaseMessagingService.ChatNotificationId);
            LoadChatHistory();
        }catch (Exception ex){}
    }

    @Override
    protected void onPause() {
        try
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_chatStatusReceiver); //to prevent receiving of the same message again
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver); //to prevent receiving of the same message again
            // GPS updates pause with the screen; a pending location request then waits until
            // resume or its 30 s timeout.
            GpsHelper.Instance(_instance).Stop();
        }catch (Exception ex){}

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try
        {
            // A location request still waiting for its fix ends with the screen.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_locationReceiver);
            // If no location was ever requested, _timerDelay is still null; the exception is
            // caught and super.onDestroy still runs.
            _timerDelay.cancel();
        }catch (Exception ex){}

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // Connect, disconnect and the IsActive flag follow onStart and onStop, not resume and
        // pause.
        _isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        client.disconnect();
        _isActive = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        // Answer to the location-settings dialog started in CheckGpsAndSearch; only RESULT_OK
        // starts the search, and a cancel does nothing.
        if (requestCode == GPS_ALERT_SUB_ACTIVITY)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    StartGpsWorking();
                }catch (Exception ex){}
            }
        }
    }

    //endregion

    //region Public Methods

    //Load all chat messages from local db and show them in ListView
    public void LoadChatHistory()
    {
        try
        {
            // A fresh adapter over every stored row replaces the old one, discarding in-memory
            // status changes in favour of the database values.
            List<ChatRow> rows = ChatRow.GetAll(_instance);

            _listAdapter = new ChatArrayAdapter(this, R.layout.activity_chat_row, rows);
            _listChat.setAdapter(_listAdapter);

            _listChat.setSelection(_listAdapter.getCount() - 1); //scroll list to the bottom
        }catch (Exception ex){}
    }

    //Send chat message
    public void SendChatMessage(String message)
    {
        try
        {
            // The input is cleared only after Send returns; if Send throws, the typed text stays.
            new ChatRow(message).Send(_instance, true);
            _txtMessageInput.setText("");
        }catch (Exception ex){}
    }

    public void UpdateRowInList(UUID uid, String status)
    {
        try{
            // Rows currently on screen are matched by a view tag equal to the guid string.
            int count = _listChat.getChildCount();
            for (int i=0; i < count; i++){
                View v = _listChat.getChildAt(i);
                if(v.getTag() != null) {
                    String tag = v.getTag().toString();
                    if (tag.equals(uid.toString())) {

                        final TextView lblMessageStatus = v.findViewById(R.id.lblMessageStatus);
                        // setText is routed through the UI thread even when this is called from a
                        // receiver.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblMessageStatus.setText(status);
                            }
                        });

                    }
                }
            }

            // Also updates the adapter's row, on screen or not, so the new status survives view
            // recycling. At most one row per guid is changed.
            for (int j = 0; j < _listAdapter.getCount(); j++) {
                ChatRow currRow = _listAdapter.getItem(j);
                // Rows with a null guid are skipped, so they cannot match.
                if (currRow.GetGuid() != null && currRow.GetGuid().equals(uid)) {
                    currRow.SetStatus(status);
                    break;
                }
            }
        }catch (Exception ex){}
    }

    private void CheckSentMessages()
    {
        try
        {
            // Only messages marked as sent are checked, and the delivery check starts only when at
            // least one exists.
            List<ChatRow> list = ChatRow.GetAllByStatus(_instance, MessageStatuses.MESSAGE_STATUS_SENT);
            if(list.size() > 0) new CheckDeliveredMessages(this).execute(list);
        }catch (Exception ex){}
    }

    //region Google Api Client and Providers

    public GoogleApiClient client;

    public void CheckGpsAndSearch(){
        // The settings check is asynchronous; its outcome arrives in onResult.
        PendingResult<LocationSettingsResult> result = LocationSettingsRequest();
        result.setResultCallback(new ResultCallback<LocationSettingsResult>()
        {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Status codes other than SUCCESS and RESOLUTION_REQUIRED are ignored, so no
                // location search starts for them.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. Start Requesting momvements
                        StartGpsWorking();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(ChatActivity.this, GPS_ALERT_SUB_ACTIVITY);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    public PendingResult<LocationSettingsResult> LocationSettingsRequest(){
        try
        {
            // Describes high-accuracy updates every 30 s, at most every 5 s; here it is used only
            // to check whether the device settings allow them, not to request updates.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true); // always show the settings dialog to the user

            // Checks the settings through the GoogleApiClient, which onStart connects.
            return LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        }
        catch (Exception ex){return null;}
    }

    private void StartGpsWorking()
    {
        try
        {
            // Registered only here, so fixes reach this receiver only after an explicit request;
            // it is removed on the first fix or in onDestroy.
            LocalBroadcastManager.getInstance(_instance).registerReceiver(_locationReceiver, new IntentFilter("location-changed-events"));
            GpsHelper.Instance(_instance).Begin();
            _loading = new Loading();
            // The loading dialog reuses the call screen's stage 1 text.
            _loading.ShowLoading(_instance, getResources().getString(R.string.call_stage_1));
            _timerDelay = new Timer();
            // The TimerTask runs on the timer's own thread and posts DelayRunnable to the
            // main-thread handler after 30000 ms; a fix arriving first cancels the timer.
            _timerDelay.schedule(new TimerTask()
                                 {
                                     @Override
                                     public void run() {
                                         _myDelayHandler.post(DelayRunnable);
                                     }
                                 },
                    30000);
        }
        catch (Exception ex){}
    }

    private void CancelLoading()
    {
        try
        {
            // _loading is null until the first location request, so this check lets timeout and
            // fix handling call it at any time.
            if(_loading != null)
            {
                _loading.CancelLoading();
            }
        }
        catch (Exception ex){}
    }

    //endregion

    //endregion
}
