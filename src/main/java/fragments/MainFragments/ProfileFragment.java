/*
 * Shows the user's profile form (name, date of birth, mobile, gender, address, alternative phone,
 * medical info), fills it from SharedPreferenceProperties in onCreateView and writes it back
 * through SaveProfile. SaveProfile stores only non-empty values that differ from the stored ones,
 * raises a stored "profile edited" flag when any changed, and sends the data through
 * PersonInfoUpdater and UserContacts when a nonzero user id is stored. A local
 * "profile-saved-events" broadcast, listened for between onResume and onPause, sets that flag to
 * the opposite of its "isOk" extra. LateCheckAndSave resends the stored profile while the flag is
 * set, without any view. Focus listeners scroll a focused field to the top of the ScrollView.
 */
package fragments.MainFragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.HttpMethods.Emuns.ContactTypeEnum;
import essentials.HttpMethods.PersonInfoUpdater;
import essentials.HttpMethods.UserContacts;
import essentials.SettingsSaver.SharedPreferenceProperties;

import mia.emergency_georgia_112.R;

public class ProfileFragment extends Fragment {

    private View _profileView;

    private Context _context;

    private Button _btnDate;



    private EditText _txFirstname;
    private EditText _txLastname;
    private EditText _txDateOfBirth;
    private EditText _txMobile;
    private RadioGroup _rdGroup;
    private RadioButton _rdUnknown;
    private RadioButton _rdMale;
    private RadioButton _rdFemale;
    private EditText _txAddress;
    private EditText _txAlternativePhone;
    private EditText _txMedicalInfo;
    private TextView _txSave;


    private ScrollView _scrollView;


    /**
     * Date of birth held as numbers, with 0 meaning "not set"; the month is 1-based (January is
     * 1), so it must be shifted by one when passed to or read from a DatePicker.
     */
    private int _day = 0;
    private int _month = 0;
    private int _year = 0;



    /**
     * Everything after inflation runs in one try with an empty catch, so a failure part way (for
     * example a bad stored date) leaves the rest of the form unbound or unfilled, but a view is
     * still returned.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _profileView = inflater.inflate(R.layout.fragment_profile, container, false);
        _context = getContext();
        try {
            _scrollView = _profileView.findViewById(R.id.scrScrollView);
            _txFirstname= _profileView.findViewById(R.id.txFirstname);
            _txLastname= _profileView.findViewById(R.id.txLastname);
            _txDateOfBirth = _profileView.findViewById(R.id.txDateOfBirth);
            _txMobile = _profileView.findViewById(R.id.txMobile);
            _rdGroup = _profileView.findViewById(R.id.rdGroup);
            _rdUnknown = _profileView.findViewById(R.id.rdUnknown);
            _rdMale = _profileView.findViewById(R.id.rdMale);
            _rdFemale = _profileView.findViewById(R.id.rdFemale);
            _txAddress = _profileView.findViewById(R.id.txAddress);
            _txAlternativePhone = _profileView.findViewById(R.id.txAlternativePhone);
            _txMedicalInfo = _profileView.findViewById(R.id.txMedicalInfo);
            _txSave = _profileView.findViewById(R.id.txSave);

            _btnDate = _profileView.findViewById(R.id.btnDate);
            _btnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context, R.style.MyDialogTheme);
                    builder.setTitle(getResources().getString(R.string.date_of_birth));
                    final View dialogView = inflater.inflate(R.layout.layout_datepicker, null);
                    final DatePicker datePicker = dialogView.findViewById(R.id.datepicker);
                    // The picker is preset only when all three parts are set; otherwise it opens
                    // on its own default date.
                    if (_year != 0 && _month != 0 && _day != 0) {
                        // DatePicker months are zero-based
                        datePicker.updateDate(_year, _month - 1, _day);
                    }
                    builder.setView(dialogView);
                    builder.create();

                    builder.setPositiveButton(getResources().getString(R.string.set_date),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(datePicker != null){
                                        _day = datePicker.getDayOfMonth();
                                        _month = datePicker.getMonth()+1;
                                        _year = datePicker.getYear();
                                    }
                                    // Builds an unpadded day/month/year text, e.g. 5 March 1990
                                    // shows as "5/3/1990". SaveProfile reads the _day/_month/_year
                                    // fields, not this text.
                                    _txDateOfBirth.setText(String.valueOf(_day) +"/"+ String.valueOf(_month) +"/"+ String.valueOf(_year));
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            });


            // Each field is both the focus source and the scroll target, so focusing a field
            // brings that same field to the top of the ScrollView.
            SetOnFocusChangedListener(_txFirstname,_txFirstname);
            SetOnFocusChangedListener(_txLastname,_txLastname);
            SetOnFocusChangedListener(_txDateOfBirth,_txDateOfBirth);
            SetOnFocusChangedListener(_rdUnknown,_rdUnknown);
            SetOnFocusChangedListener(_rdMale,_rdMale);
            SetOnFocusChangedListener(_rdFemale,_rdFemale);
            SetOnFocusChangedListener(_txAddress,_txAddress);
            SetOnFocusChangedListener(_txAlternativePhone,_txAlternativePhone);
            SetOnFocusChangedListener(_txMedicalInfo,_txMedicalInfo);


            _txSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast appears after every tap, because SaveProfile swallows its own
                    // exceptions and reports no result.
                    SaveProfile();
                    Toast.makeText(_context, _context.getResources().getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
                }
            });


            String firstname = SharedPreferenceProperties.GetFirstname(_context);
            String lastname = SharedPreferenceProperties.GetLastname(_context);
            String ageDays = SharedPreferenceProperties.GetAgeDays(_context);
            String ageMonth = SharedPreferenceProperties.GetAgeMonth(_context);
            String ageYear = SharedPreferenceProperties.GetAgeYear(_context);
            String phone = SharedPreferenceProperties.GetUsername(_context);
            String gender = SharedPreferenceProperties.GetGender(_context);
            SharedPreferenceProperties.GetPersonalNumber(_context);
            String address = SharedPreferenceProperties.GetAddress(_context);
            String alternativePhoneNumber = SharedPreferenceProperties.GetAlternativePhoneNumber(_context);
            String medicalInformation = SharedPreferenceProperties.GetMedicalInformation(_context);


            // A field is filled from storage only when it is blank, so text already in the view is
            // kept.
            if(_txFirstname.getText().toString().trim().equals("")) {
                _txFirstname.setText(firstname);
            }
            if(_txLastname.getText().toString().trim().equals("")) {
                _txLastname.setText(lastname);
            }
            // Integer.valueOf throws on a non-numeric part such as an empty string; that jumps to
            // the catch and skips all the filling below, including mobile, gender and address.
            if(ageMonth != null && ageDays != null && ageYear != null){
                _day = Integer.valueOf(ageDays);
                _month = Integer.valueOf(ageMonth);
                _year = Integer.valueOf(ageYear);

                _txDateOfBirth.setText(String.valueOf(_day) +"/"+ String.valueOf(_month) +"/"+ String.valueOf(_year));
            }

            // The mobile field always shows the stored username, replacing whatever text it had.
            _txMobile.setText(phone);


            // Stored gender codes are "-1" unknown, "1" male and "0" female; any other value
            // leaves no radio button checked.
            if(!_rdUnknown.isSelected() && !_rdMale.isSelected() && !_rdFemale.isSelected() && gender != null){
                if(gender.equals("-1"))
                    _rdGroup.check(R.id.rdUnknown);
                else if(gender.equals("1"))
                    _rdGroup.check(R.id.rdMale);
                else if(gender.equals("0"))
                    _rdGroup.check(R.id.rdFemale);
            }


            if(_txAddress.getText().toString().trim().equals("")) {
                _txAddress.setText(address);
            }
            if(_txAlternativePhone.getText().toString().trim().equals("")) {
                _txAlternativePhone.setText(alternativePhoneNumber);
            }
            if(_txMedicalInfo.getText().toString().trim().equals("")) {
                _txMedicalInfo.setText(medicalInformation);
            }


        }catch (Exception ex){
        }

        // Falls back to an empty View if inflation gave nothing, so the fragment never returns
        // null.
        if(_profileView == null)
            _profileView = new View(getContext());
        return _profileView;
    }




    @Override
    public void onResume() {
        super.onResume();



        try {
            // Uses the context captured in onCreateView; a registration failure is ignored, and
            // saves then get no result updates while the fragment is shown.
            LocalBroadcastManager.getInstance(_context).registerReceiver(_profileSavedReceiver, new IntentFilter("profile-saved-events"));
        }catch (Exception ex){}
    }


    @Override
    public void onPause() {
        try {
            LocalBroadcastManager.getInstance(_context).unregisterReceiver(_profileSavedReceiver);
        } catch (Exception e){}
        super.onPause();
    }

    /**
     * A result with isOk true clears the edited flag; false or a missing extra sets it, so
     * LateCheckAndSave will resend later.
     */
    private BroadcastReceiver _profileSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean isOk = intent.getBooleanExtra("isOk",false);
                SharedPreferenceProperties.SaveIsProfileEdited(_context,!isOk);
            }catch (Exception ex){}
        }
    };


    /**
     * Local storage is updated first, field by field, then the server calls start. An emptied
     * field never erases a stored value: it is neither saved nor sent.
     */
    private void SaveProfile(){
        try {
            String firstname = _txFirstname.getText().toString().trim();
            String lastname = _txLastname.getText().toString().trim();
            // An unset part (0) becomes "", which the checks below skip and the send step turns
            // into "-1".
            String ageDays = _day != 0 ? String.valueOf(_day) : "";
            String ageMonth = _month != 0 ? String.valueOf(_month) : "";
            String ageYear = _year != 0 ? String.valueOf(_year) : "";
            // Gives "1" for male, "0" for female, and "-1" when unknown is checked or nothing is
            // checked.
            String gender = !_rdUnknown.isChecked() ? (_rdMale.isChecked() ? "1" : (_rdFemale.isChecked() ?  "0" : "-1")) : "-1";
            String personalNumber = "-1";
            String address = _txAddress.getText().toString().trim();
            String alternativePhoneNumber = _txAlternativePhone.getText().toString().trim();
            String medicalInformation = _txMedicalInfo.getText().toString().trim();


            String savedFirstname = SharedPreferenceProperties.GetFirstname(_context);
            String savedLastname = SharedPreferenceProperties.GetLastname(_context);
            String savedAgeDays = SharedPreferenceProperties.GetAgeDays(_context);
            String savedAgeMonth = SharedPreferenceProperties.GetAgeMonth(_context);
            String savedAgeYear = SharedPreferenceProperties.GetAgeYear(_context);
            String savedGender = SharedPreferenceProperties.GetGender(_context);
            String savedPersonalNumber = SharedPreferenceProperties.GetPersonalNumber(_context);
            String savedAddress = SharedPreferenceProperties.GetAddress(_context);
            String savedAlternativePhoneNumber = SharedPreferenceProperties.GetAlternativePhoneNumber(_context);
            String savedMedicalInformation = SharedPreferenceProperties.GetMedicalInformation(_context);

            boolean dataEdited = false;


            // Each field is saved only when it is non-empty and differs from the stored value (or
            // none is stored). For example, stored "Ana" and typed "Ana" writes nothing and leaves
            // dataEdited false.
            if(firstname != null && !firstname.equals("") && (savedFirstname == null || !savedFirstname.equals(firstname))) {
                SharedPreferenceProperties.SaveFirstname(_context,firstname);
                dataEdited = true;
            }
            if(lastname != null && !lastname.equals("") && (savedLastname == null || !savedLastname.equals(lastname))) {
                SharedPreferenceProperties.SaveLastname(_context,lastname);
                dataEdited = true;
            }
            if(ageDays != null && !ageDays.equals("")&& (savedAgeDays == null || !savedAgeDays.equals(ageDays))) {
                SharedPreferenceProperties.SaveAgeDays(_context,ageDays);
                dataEdited = true;
            }
            if(ageMonth != null && !ageMonth.equals("") && (savedAgeMonth == null || !savedAgeMonth.equals(ageMonth))) {
                SharedPreferenceProperties.SaveAgeMonth(_context,ageMonth);
                dataEdited = true;
            }
            if(ageYear != null && !ageYear.equals("") && (savedAgeYear == null || !savedAgeYear.equals(ageYear))) {
                SharedPreferenceProperties.SaveAgeYear(_context,ageYear);
                dataEdited = true;
            }
            if(!gender.equals("") && (savedGender == null || !savedGender.equals(gender))) {
                SharedPreferenceProperties.SaveGender(_context,gender);
                dataEdited = true;
            }
            // The personal number is forced to "-1": it is written, and the profile marked edited,
            // whenever the stored value is missing or anything other than "-1".
            if(!personalNumber.equals("") && (savedPersonalNumber == null || !savedPersonalNumber.equals("-1"))) {
                SharedPreferenceProperties.SavePersonalNumber(_context,"-1");
                dataEdited = true;
            }
            if(address != null && !address.equals("") && (savedAddress == null || !savedAddress.equals(address))) {
                SharedPreferenceProperties.SaveAddress(_context,address);
                dataEdited = true;
            }
            if(alternativePhoneNumber != null && !alternativePhoneNumber.equals("") && (savedAlternativePhoneNumber == null
                    || !savedAlternativePhoneNumber.equals(alternativePhoneNumber))) {
                SharedPreferenceProperties.SaveAlternativePhoneNumber(_context,alternativePhoneNumber);
                dataEdited = true;
            }
            if(medicalInformation != null && !medicalInformation.equals("") && (savedMedicalInformation == null || !savedMedicalInformation.equals(medicalInformation))) {
                SharedPreferenceProperties.SaveMedicalInformation(_context,medicalInformation);
                dataEdited = true;
            }



            // Sets the flag when this save changed a value. A save with no changes keeps a flag
            // left by an earlier one; only a successful send clears it.
            if(dataEdited)
                SharedPreferenceProperties.SaveIsProfileEdited(_context,true);

            // if user active
            Long userId = SharedPreferenceProperties.GetUserId(_context);
            // A stored user id of 0 means no account is linked, so nothing is sent and only the
            // local copy changes.
            if(!userId.equals(0L)){
                // Empty values go to the server as "-1" so every argument of PersonInfoUpdater is
                // present.
                firstname = firstname.equals("") ? "-1" : firstname;
                lastname = lastname.equals("") ? "-1" : lastname;
                ageDays = ageDays.equals("") ? "-1" : ageDays;
                ageMonth = ageMonth.equals("") ? "-1" : ageMonth;
                ageYear = ageYear.equals("") ? "-1" : ageYear;
                medicalInformation = medicalInformation.equals("") ? "-1" : medicalInformation;

                // Argument order is user id, first name, last name, day, month, year, gender,
                // personal number, medical info; the same order is used in LateCheckAndSave.
                new PersonInfoUpdater(getContext()).execute(userId.toString(),firstname,lastname,ageDays,ageMonth,
                        ageYear,gender,"-1",medicalInformation );

                // Address and alternative phone are sent as separate contact entries, and only
                // when non-empty.
                if(!address.equals("")){
                    new UserContacts(_context, ContactTypeEnum.Address1).execute(address,userId.toString());
                }
                if(!alternativePhoneNumber.equals("")){
                    new UserContacts(_context, ContactTypeEnum.CareTakerMobile).execute(alternativePhoneNumber,userId.toString());
                }
            }


        }catch (Exception ex){}
    }

    /**
     * Static so it can run without this fragment's views, using only stored values; it does
     * nothing unless the edited flag is set and a nonzero user id exists. It does not clear the
     * flag itself.
     */
    public static void LateCheckAndSave(Context ctx){
        try {
            boolean isProfileEdited = SharedPreferenceProperties.GetIsProfileEdited(ctx);
            if(isProfileEdited){
                String firstname = SharedPreferenceProperties.GetFirstname(ctx);
                String lastname = SharedPreferenceProperties.GetLastname(ctx);
                String ageDays = SharedPreferenceProperties.GetAgeDays(ctx);
                String ageMonth = SharedPreferenceProperties.GetAgeMonth(ctx);
                String ageYear = SharedPreferenceProperties.GetAgeYear(ctx);
                String gender = SharedPreferenceProperties.GetGender(ctx);
                String personalNumber = SharedPreferenceProperties.GetPersonalNumber(ctx);
                String address = SharedPreferenceProperties.GetAddress(ctx);
                String alternativePhoneNumber = SharedPreferenceProperties.GetAlternativePhoneNumber(ctx);
                String medicalInformation = SharedPreferenceProperties.GetMedicalInformation(ctx);

                Long userId = SharedPreferenceProperties.GetUserId(ctx);
                if(!userId.equals(0L)){

                    // Null or empty stored values become "-1", matching what SaveProfile sends.
                    firstname = firstname == null || firstname.equals("") ? "-1" : firstname;
                    lastname = lastname == null || lastname.equals("") ? "-1" : lastname;
                    ageDays = ageDays == null || ageDays.equals("") ? "-1" : ageDays;
                    ageMonth = ageMonth == null || ageMonth.equals("") ? "-1" : ageMonth;
                    ageYear = ageYear == null || ageYear.equals("") ? "-1" : ageYear;

                    // Gender texts equal to the localized male or female string are turned into
                    // "1" or "0"; codes already stored, such as "1", pass through unchanged, and a
                    // missing gender becomes "-1".
                    if(gender != null && !gender.equals("")){
                        if(gender.equals(ctx.getResources().getString(R.string.male))){
                            gender = "1";
                        } else if(gender.equals(ctx.getResources().getString(R.string.female))){
                            gender = "0";
                        }
                    } else gender = "-1";

                    personalNumber = personalNumber == null || personalNumber.equals("") ? "-1" : personalNumber;
                    medicalInformation = medicalInformation == null || medicalInformation.equals("") ? "-1" : medicalInformation;

                    new PersonInfoUpdater(ctx).execute(userId.toString(),firstname,lastname,ageDays,ageMonth,
                            ageYear,gender,personalNumber,medicalInformation );

                    if(!address.equals("")){
                        new UserContacts(ctx, ContactTypeEnum.Address1).execute(address,userId.toString());
                    }
                    if(!alternativePhoneNumber.equals("")){
                        new UserContacts(ctx, ContactTypeEnum.CareTakerMobile).execute(alternativePhoneNumber,userId.toString());
                    }
                }
            }
        }catch (Exception ex){}
    }

    /**
     * Installs the listener only when both views and _scrollView exist; with a null argument the
     * view gets no scrolling.
     */
    private void SetOnFocusChangedListener(View v, final View vToScroll){
        try {
            if ( v != null && _scrollView != null && vToScroll != null){
                v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focus) {
                        if(focus){
                            scrollToView(_scrollView, vToScroll);
                        }
                    }
                });
            }
        }catch (Exception ex){}
    }

    /**
     * Scrolls vertically so the view's top meets the top of the scroll area; the horizontal offset
     * is summed but not used.
     */
    private void scrollToView( ScrollView scrollViewParent, View view) {
        // Get deepChild Offset
        Point childOffset = new Point();
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        // -- SCROLL
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    // --- GET SCROLLVIEW OFFSET
    private void getDeepChildOffset(ViewGroup mainParent, ViewParent parent, View child, Point accumulatedOffset) {
        // Adds each view's position within its parent while walking up to the ScrollView. For
        // example, a field at top 40 inside a layout at top 300 gives y = 340. The view must be
        // inside the ScrollView: otherwise the walk reaches a parent that is not a ViewGroup and
        // the cast throws.
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }



}
