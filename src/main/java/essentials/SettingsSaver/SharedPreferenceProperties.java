/*
 * Gives each stored setting a named static getter and saver pair over SettingsManager, so callers
 * never handle key strings. Every accessor fetches the shared manager with the passed context.
 * Until a manager exists, a null context makes Instance return null, and the chained call then
 * throws NullPointerException. Most values, including the age parts, are kept as strings; the user
 * id is a long and the profile-edited flag a boolean. Defaults and failure fallbacks are those of
 * the matching SettingsManager getter.
 */
package essentials.SettingsSaver;

import android.content.Context;

public class SharedPreferenceProperties
{
    /**
     * Name of the preferences file that SettingsManager opens for every read and write.
     */
    public static final String MYPREFS = "112georgiaAppPreferences";
    /**
     * Public, unlike the other keys, so code outside this class can name the token entry directly.
     */
    public static final String FCM_DEVICE_TOKEN = "fcmDeviceToken";

    /**
     * The keys below are private, so these entries are reached only through the accessors in this
     * class.
     */
    private static final String APPLICATION_LANGUAGE = "applicationLanguage";    //Language
    private static final String APPLICATION_MAP_TYPE = "applicationMapType";     //Type of map
    private static final String SERVICE_ADDRESS = "applicationServiceAddress";   //Server address
    private static final String REGISTERED_USERNAME = "applicationRegisteredUsername";   //Username
    private static final String REGISTERED_USER_ID  = "applicationRegisteredUserId";
    private static final String GCM_DEVICE_ID = "gcmDeviceId";                   //Service Id
    private static final String WEB_API_TOKEN = "webApiToken";                   //WebApi Token

    /**
     * Profile fields follow. The age is split into day, month and year keys, each saved as text
     * rather than as a number.
     */
    private static final String PROF_FIRSTNAME = "profFirstname";               //User Firstname
    private static final String PROF_LASTNAME = "profLastname";                 //User Lastname
    private static final String PROF_AGE_DAYS = "profAgeDays";                  //User Age Days
    private static final String PROF_AGE_MONTH = "profAgeMonth";                //User Age Month
    private static final String PROF_AGE_YEAR = "profAgeYear";                  //User Age Year
    private static final String PROF_GENDER = "profGender";                     //User Gender
    private static final String PROF_PERSONAL_NUMBER = "profPersonalNumber";    //User Personal Number
    private static final String PROF_ADDRESS = "progAddress";                   //User Address
    private static final String PROF_ALTERNATIVE_PHONE_NUMBER = "profAlternativePhone"; //User Alternative Phone Number
    private static final String PROF_MEDICAL_INFORMATION = "profMedicalInfo";   //User Medical Information
    private static final String PROF_IS_EDITED = "profIsEdited";                //Is Profile Edited

    public static String GetFcmToken(Context context)
    {
        // Returns null when no token was saved, and an empty string if the read threw.
        return SettingsManager.Instance(context).GetString(FCM_DEVICE_TOKEN);
    }

    public static void SaveFcmToken(Context context, String token)
    {
        // Passing a String picks the String overload, so the token is written with putString and
        // committed at once.
        SettingsManager.Instance(context).SavePreferences(FCM_DEVICE_TOKEN, token);
    }

    public static String GetApplicationLanguage(Context context)
    {
        return SettingsManager.Instance(context).GetString(APPLICATION_LANGUAGE);
    }

    /**
     * The language string is stored as given; nothing in this class applies it.
     */
    public static void SaveApplicationLanguage(Context context, String language)
    {
        SettingsManager.Instance(context).SavePreferences(APPLICATION_LANGUAGE, language);
    }

    /**
     * The map type is free text here; no set of allowed values is enforced.
     */
    public static String GetMapType(Context context)
    {
        return SettingsManager.Instance(context).GetString(APPLICATION_MAP_TYPE);
    }

    public static void SaveMapType(Context context, String value)
    {
        SettingsManager.Instance(context).SavePreferences(APPLICATION_MAP_TYPE, value);
    }

    /**
     * The address string is returned as saved; nothing here checks its form.
     */
    public static String GetServerAddress(Context context)
    {
        return SettingsManager.Instance(context).GetString(SERVICE_ADDRESS);
    }

    public static void SaveServerAddress(Context context, String address)
    {
        SettingsManager.Instance(context).SavePreferences(SERVICE_ADDRESS, address);
    }

    /**
     * Username and user id are saved under separate keys and never written together here, so one
     * may be set without the other.
     */
    public static String GetUsername(Context context)
    {
        return SettingsManager.Instance(context).GetString(REGISTERED_USERNAME);
    }

    public static void SaveUsername(Context context, String username)
    {
        SettingsManager.Instance(context).SavePreferences(REGISTERED_USERNAME, username);
    }

    /**
     * Autoboxes the result of SettingsManager.GetLong, so it is never null: 0 when no id was
     * saved, -1 when the read failed.
     */
    public static Long GetUserId(Context context)
    {
        return SettingsManager.Instance(context).GetLong(REGISTERED_USER_ID);
    }

    public static void SaveUserId(Context context, Long userId)
    {
        // The Long is unboxed at this call to pick the long overload, so a null userId throws
        // NullPointerException here, outside SettingsManager's catch.
        SettingsManager.Instance(context).SavePreferences(REGISTERED_USER_ID, userId);
    }

    public static String GetDeviceId(Context context)
    {
        return SettingsManager.Instance(context).GetString(GCM_DEVICE_ID);
    }

    public static void SaveDeviceId(Context context, String deviceId)
    {
        SettingsManager.Instance(context).SavePreferences(GCM_DEVICE_ID, deviceId);
    }

    public static String GetWebApiToken(Context context) {
        return SettingsManager.Instance(context).GetString(WEB_API_TOKEN);
    }

    public static void SaveWebApiToken(Context context, String webApiToken) {
        SettingsManager.Instance(context).SavePreferences(WEB_API_TOKEN, webApiToken);
    }

    public static String GetFirstname(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_FIRSTNAME);
    }

    public static void SaveFirstname(Context context, String firstname) {
        SettingsManager.Instance(context).SavePreferences(PROF_FIRSTNAME, firstname);
    }

    public static String GetLastname(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_LASTNAME);
    }

    public static void SaveLastname(Context context, String lastname) {
        SettingsManager.Instance(context).SavePreferences(PROF_LASTNAME, lastname);
    }

    /**
     * Age parts come back as strings; a caller wanting a number must parse them and handle null
     * when unset.
     */
    public static String GetAgeDays(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_AGE_DAYS);
    }

    public static void SaveAgeDays(Context context, String days) {
        SettingsManager.Instance(context).SavePreferences(PROF_AGE_DAYS, days);
    }

    public static String GetAgeMonth(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_AGE_MONTH);
    }

    public static void SaveAgeMonth(Context context, String month) {
        SettingsManager.Instance(context).SavePreferences(PROF_AGE_MONTH, month);
    }

    public static String GetAgeYear(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_AGE_YEAR);
    }

    public static void SaveAgeYear(Context context, String year) {
        SettingsManager.Instance(context).SavePreferences(PROF_AGE_YEAR, year);
    }

    public static String GetGender(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_GENDER);
    }

    public static void SaveGender(Context context, String gender) {
        SettingsManager.Instance(context).SavePreferences(PROF_GENDER, gender);
    }

    public static String GetPersonalNumber(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_PERSONAL_NUMBER);
    }

    public static void SavePersonalNumber(Context context, String personalNumber) {
        SettingsManager.Instance(context).SavePreferences(PROF_PERSONAL_NUMBER, personalNumber);
    }

    public static String GetAddress(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_ADDRESS);
    }

    public static void SaveAddress(Context context, String address) {
        SettingsManager.Instance(context).SavePreferences(PROF_ADDRESS, address);
    }

    public static String GetAlternativePhoneNumber(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_ALTERNATIVE_PHONE_NUMBER);
    }

    public static void SaveAlternativePhoneNumber(Context context, String phoneNumber) {
        SettingsManager.Instance(context).SavePreferences(PROF_ALTERNATIVE_PHONE_NUMBER, phoneNumber);
    }

    public static String GetMedicalInformation(Context context) {
        return SettingsManager.Instance(context).GetString(PROF_MEDICAL_INFORMATION);
    }

    public static void SaveMedicalInformation(Context context, String medicalInformation) {
        SettingsManager.Instance(context).SavePreferences(PROF_MEDICAL_INFORMATION, medicalInformation);
    }

    /**
     * Autoboxes the result of GetBoolean, so it is never null; false means unset, saved as false,
     * or a failed read.
     */
    public static Boolean GetIsProfileEdited(Context context) {
        return SettingsManager.Instance(context).GetBoolean(PROF_IS_EDITED);
    }

    public static void SaveIsProfileEdited(Context context, Boolean isProfileEdited) {
        // Resolves to the Boolean overload without unboxing, so a null flag reaches
        // SettingsManager. There the failed putBoolean is caught and the stored value stays as it
        // was.
        SettingsManager.Instance(context).SavePreferences(PROF_IS_EDITED, isProfileEdited);
    }
}
