/*
 * Handles the SMS access-code step of registration. The user types a four-character code, or it is
 * filled in from an incoming SMS. The code is submitted together with the user id and username
 * passed in the launching intent. When activation succeeds, the mobile number is saved as a
 * contact; after that, the username and id are stored and MainActivity starts on a fresh task. The
 * background tasks report back through local broadcasts, whose receivers are registered in
 * onResume and removed in onPause. A static _instance lets the receivers and tasks reach the
 * activity.
 */
package mia.emergency_georgia_112;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import essentials.Common.Global;
import essentials.Common.Loading;
import essentials.HttpMethods.Emuns.ContactTypeEnum;
import essentials.HttpMethods.Registration;
import essentials.HttpMethods.UserActivation;
import essentials.HttpMethods.UserContacts;
import essentials.Interfaces.IBlind;
import essentials.SettingsSaver.SharedPreferenceProperties;

public class AccessCodeActivity extends AppCompatActivity implements IBlind {

    /**
     * Read from the launching intent's "userId" extra; it is 0 when the extra is absent.
     */
    private Long _userId;
    private String _username;
    /**
     * Assigned in onCreate. It serves as the Context for toasts, tasks and the start of
     * MainActivity, and each newly created instance replaces it.
     */
    private static AccessCodeActivity _instance;
    private Loading _loading;
    private EditText _txtAccessCode;
    private Button _btnAccessDone;
    private TextView _btnResend;

    /**
     * User activated
     */
    private BroadcastReceiver _userActivatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra is read as a long and then cast to int. A missing extra gives -1, which
            // falls through to the retry toast.
            int resultCode = (int) intent.getLongExtra("resultCode", -1);
            switch (resultCode){
                // 0 means activation succeeded. The number is saved as "995" plus the username,
                // and return skips the retry toast below.
                case 0:
                    UserContacts userContacts = new UserContacts(_instance, ContactTypeEnum.MobileNumber);
                    userContacts.execute("995" + _username, _userId.toString());
                    return;
                // With no break, code 2 shows the code-mismatch toast and then also the retry
                // toast after the switch. Any other code shows only the retry toast.
                case 2:
                    Toast.makeText(_instance, getResources().getString(R.string.access_code_diff), Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(_instance, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Otp receiver
     */
    private final BroadcastReceiver _otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This receiver is registered with the activity context, not LocalBroadcastManager,
            // because the SMS broadcast comes from outside the app.
            if(SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Only SUCCESS is handled; a timeout or any other status is ignored.
                switch(status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // get sms message
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Characters 14 to 17 of the SMS are used as the access code. Messages of
                        // fewer than 18 characters are ignored.
                        if (message.length() >= 18) {
                            // substring(14, 18) takes indices 14 through 17, which is exactly the
                            // four characters the done button requires. Filling the field does not
                            // submit it; the user still taps done.
                            _txtAccessCode.setText(message.substring(14, 18));
                        }
                        break;
                }
            }
        }
    };

    /**
     * User contacts saved
     */
    private BroadcastReceiver _userContactsSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra counts as failure. On failure nothing happens here, and the loading
            // indicator stays until a cancel-loading broadcast arrives.
            boolean isOk = intent.getBooleanExtra("isOk", false);
            if(isOk)
            {
                // The username is stored with the same "995" prefix that was sent to UserContacts.
                SharedPreferenceProperties.SaveUsername(_instance, "995" + _username);
                SharedPreferenceProperties.SaveUserId(_instance, _userId);
                StartMainActivity();
            }
        }
    };

    /**
     * Cancel loading
     */
    private BroadcastReceiver _cancelLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CancelLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_code);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        // Set before the try block so that the listeners and receivers always have a context, even
        // if a later lookup throws.
        _instance = this;

        // Exceptions are swallowed, so a failure part way through leaves the later listeners
        // unset.
        try
        {
            _userId = getIntent().getLongExtra("userId", 0);
            _username = getIntent().getStringExtra("username");
            _txtAccessCode = findViewById(R.id.txtAccessCode);
            _btnAccessDone = findViewById(R.id.btnAccessDone);
            _btnResend = findViewById(R.id.btnResend);

            _btnAccessDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The length is checked after trimming; for example, " 1234 " passes while
                    // "123" shows the correct-code toast.
                    if (_txtAccessCode.getText().toString().trim().length() != 4) {
                        Toast.makeText(_instance, getResources().getString(R.string.correct_access_code), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The button is disabled so a second tap cannot start another request;
                    // CancelLoading enables it again.
                    _btnAccessDone.setEnabled(false);
                    _loading = new Loading();
                    _loading.ShowLoading(_instance, getResources().getString(R.string.please_wait));

                    // Its result arrives as a "user-activation-events" broadcast, which
                    // _userActivatedReceiver handles.
                    UserActivation user = new UserActivation(_instance);
                    user.execute(_username, _userId.toString(), _txtAccessCode.getText().toString());
                }
            });

            _txtAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The mask strips the flag bits from actionId, so Done is recognised even when
                    // extra IME flags are set. Returning false afterwards still lets the default
                    // handling run.
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Return true if you have consumed the action, else false.
                    return false;
                }
            });

            _btnResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resending reuses the Registration task with only the username, asking for a
                    // new code.
                    Registration accessRenew = new Registration(_instance);
                    accessRenew.execute(_username);
                }
            });

            // This runs after the field has been found, because it sets a hint on it.
            TalkDynamicContent();
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        try
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            // Registered on every resume and unregistered on every pause, so an SMS that arrives
            // while the screen is in the background is not caught.
            registerReceiver(_otpReceiver, intentFilter);

            // These action names must match the ones the background tasks broadcast.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    _userActivatedReceiver, new IntentFilter("user-activation-events"));

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    _userContactsSavedReceiver, new IntentFilter("profile-saved-events"));

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    _cancelLoadingReceiver, new IntentFilter("cancel-loading-events"));
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onPause() {

        try
        {
            // All four unregister calls share one try block, so if one throws, the ones after it
            // are skipped.
            unregisterReceiver(_otpReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    _userActivatedReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    _userContactsSavedReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    _cancelLoadingReceiver);
        }
        catch (Exception ex)
        {

        }
        // The receivers are removed before the superclass pause runs, so no broadcast is handled
        // once the activity is pausing.
        super.onPause();
    }


    /**
     * Start main activity
     */
    public void StartMainActivity() {

        try
        {
            Intent myintent = new Intent(_instance, MainActivity.class);
            // NEW_TASK combined with CLEAR_TASK clears the existing task, so pressing back from
            // MainActivity cannot return to this screen.
            myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _instance.startActivity(myintent);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Cancel loading
     */
    private void CancelLoading()
    {
        try
        {
            // The cancel broadcast can arrive before any submit has created _loading, hence the
            // null check.
            if (_loading != null) {
                _loading.CancelLoading();
            }

            if (_btnAccessDone != null) {
                _btnAccessDone.setEnabled(true);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Add dynamic content description for blind
     * if talk back service is enabled
     */
    @Override
    public void TalkDynamicContent() {

        // The hint is added only while TalkBack is on, so the screen reader can announce what the
        // field is for.
        if(Global.IsTalkBackOn(_instance)) {
            _txtAccessCode.setHint(getResources().getString(R.string.access_code));
        }
    }
}
