/*
 * Implements the phone-number registration screen. The user types a number, and tapping the terms
 * row runs a Registration task with the trimmed number while a loading indicator shows. Results
 * come back as local broadcasts. On "registration-events", any user id other than -1 opens
 * AccessCodeActivity with the number and id, and -1 shows a retry toast. On
 * "cancel-loading-events", the loader is dismissed and the row is enabled again. Both receivers
 * are registered only between onResume and onPause. The action bar holds a language chooser, and
 * under TalkBack some labels get spoken-friendly text.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Common.Global;
import essentials.Common.Loading;
import essentials.HttpMethods.Registration;
import essentials.Interfaces.IBlind;

/**
 * Implements IBlind through TalkDynamicContent, which adjusts labels when TalkBack is on.
 */
public class RegistrationActivity extends AppCompatActivity implements IBlind {

    private TextView _textTermsAndConditions;
    private static RegistrationActivity _instance;
    private EditText _txtPhoneNumber;
    private Loading _loading;
    private LinearLayout _linearAcceptTerms;
    private ImageView _imgLanguage;

    /**
     * Only -1 counts as failure. Any other value, including the default 0 when the extra is
     * missing, opens the access-code screen.
     */
    private BroadcastReceiver _registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long user_id = intent.getLongExtra("userId", 0);
            if (user_id != -1)
                StartAccessCodeActivity(user_id);
            else
                Toast.makeText(_instance, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
    };

    private BroadcastReceiver _cancelLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CancelLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_register);
        // Read from the custom action bar view, so it depends on setCustomView having run first.
        _imgLanguage = getSupportActionBar().getCustomView().findViewById(R.id.imgLanguage);
        _instance = this;
        try {
            _txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
            _textTermsAndConditions = findViewById(R.id.textTermsAndConditions);
            _linearAcceptTerms = findViewById(R.id.linearAcceptTerms);
            // Masking with IME_MASK_ACTION isolates the action bits before comparing with DONE.
            // Returning false lets the default editor handling continue after the keyboard is
            // hidden.
            _txtPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return false;
                }
            });
            _imgLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.ShowLanguageChooserDialog(_instance, false);
                }
            });
            _textTermsAndConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent termsAndConditions = new Intent(_instance, TermsAndConditionsActivity.class);
                    _instance.startActivity(termsAndConditions);
                }
            });
            _linearAcceptTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run on the trimmed text. For example, " 555123456 " passes the
                    // 9-character check and is sent as "555123456", while an 8-character entry
                    // shows the correct_phone_number toast.
                    String numberTrimmed = _txtPhoneNumber.getText().toString();
                    if (numberTrimmed.trim().equals("") == true) {
                        Toast.makeText(_instance, getResources().getString(R.string.fill_phone_number), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (numberTrimmed.trim().length() != 9) {
                        Toast.makeText(_instance, getResources().getString(R.string.correct_phone_number), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Disabled to block double submission. CancelLoading and
                    // StartAccessCodeActivity re-enable it.
                    _linearAcceptTerms.setEnabled(false);
                    _loading = new Loading();
                    _loading.ShowLoading(_instance, getResources().getString(R.string.please_wait));
                    Registration registration = new Registration(_instance);
                    registration.execute(numberTrimmed.trim());
                }
            });
            // Shown once on create with true; the action-bar icon opens it with false.
            Global.ShowLanguageChooserDialog(_instance, true);
            TalkDynamicContent();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(_registrationReceiver, new IntentFilter("registration-events"));
            LocalBroadcastManager.getInstance(this).registerReceiver(_cancelLoadingReceiver, new IntentFilter("cancel-loading-events"));
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onPause() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_registrationReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_cancelLoadingReceiver);
        } catch (Exception ex) {

        }
        super.onPause();
    }

    /**
     * Reads the number from the field at call time rather than at submission, and passes it
     * trimmed with the id. Re-enables the terms row but does not dismiss the loading indicator.
     */
    public void StartAccessCodeActivity(Long userId) {
        try {
            if (_linearAcceptTerms != null)
                _linearAcceptTerms.setEnabled(true);
            String numberTrimmed = _txtPhoneNumber.getText().toString();
            Intent accessCodeIntent = new Intent(_instance, AccessCodeActivity.class);
            accessCodeIntent.putExtra("username", numberTrimmed.trim());
            accessCodeIntent.putExtra("userId", userId);
            startActivity(accessCodeIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * The combined flags clear the task, so MainActivity becomes its only activity and back does
     * not return to registration.
     */
    public void StartMainActivity() {
        try {
            Intent mainActivityIntent = new Intent(_instance, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _instance.startActivity(mainActivityIntent);
        } catch (Exception ex) {

        }
    }

    private void CancelLoading() {
        try {
            if (_loading != null) {
                _loading.CancelLoading();
            }
            if (_linearAcceptTerms != null)
                _linearAcceptTerms.setEnabled(true);
        } catch (Exception e) {

        }
    }

    /**
     * Takes effect only when TalkBack is on. It sets hints for the two phone fields and changes
     * "SMS" to "S M S" in the activation label so the screen reader says the letters one by one.
     */
    @Override
    public void TalkDynamicContent() {
        try {
            if (Global.IsTalkBackOn(_instance) == true) {
                EditText lblRegionCode = findViewById(R.id.lblRegionCode);
                TextView lblActivationText = findViewById(R.id.lblActivationSms);
                lblRegionCode.setHint(getResources().getString(R.string.region_code));
                _txtPhoneNumber.setHint(getResources().getString(R.string.phone_number));
                String activationSms = lblActivationText.getText().toString();
                activationSms = activationSms.replace("SMS", "S M S");
                lblActivationText.setText(activationSms);
            }
        } catch (Exception ex) {

        }
    }
}
