/*
 * Reads and writes typed values in one private SharedPreferences file through a process-wide
 * shared instance. Each save overload opens the file, writes one key and commits it synchronously.
 * Each getter opens the file and reads one key with a default. Every exception is caught: a save
 * then does nothing, and a read returns a fallback that differs from the absent-key default for
 * int, long, float and string.
 */
package essentials.SettingsSaver;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager
{
    /**
     * Shared instance, set by the first Instance call with a non-null context and replaced by
     * every constructor call.
     */
    private static SettingsManager _instance;
    private Context _act;

    /**
     * Once an instance exists, the given context is ignored; if none exists and act is null, this
     * returns null.
     */
    public static SettingsManager Instance(Context act)
    {
        if (_instance == null && act != null)
            _instance = new SettingsManager(act);
        return _instance;
    }

    public SettingsManager(Context act)
    {
        this._act = act;
        // Assigning here makes a directly constructed manager the one that later Instance calls
        // return.
        _instance = this;
    }

    public void SavePreferences(String key, int value)
    {
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Stored as an int, so this key reads back through GetInt.
            editor.putInt(key, value);
            // commit writes synchronously and returns whether it succeeded; that result is ignored
            // here.
            editor.commit();
        }
        catch (Exception uiex)
        {

        }
    }

    public void SavePreferences(String key, long value)
    {
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.commit();
        }
        catch (Exception uiex)
        {

        }
    }

    /**
     * A null Float fails when unboxed for putFloat; the exception is caught and nothing is saved.
     */
    public void SavePreferences(String key, Float value)
    {
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(key, value);
            editor.commit();
        } catch (Exception uiex)
        {

        }
    }

    public void SavePreferences(String key, String value)
    {
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }
        catch (Exception uiex)
        {

        }
    }

    /**
     * As with the Float overload, a null Boolean leaves the stored key unchanged.
     */
    public void SavePreferences(String key, Boolean value)
    {
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
        catch (Exception uiex)
        {

        }
    }

    public Integer GetInt(String key)
    {
        Integer value;
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            // An absent key gives 0, while -1 comes only from a caught exception, for example when
            // the key was stored as another type, which SharedPreferences reports as
            // ClassCastException.
            value = settings.getInt(key, 0);
        }
        catch (Exception uiex)
        {
            value = -1;
        }
        return value;
    }

    public long GetLong(String key)
    {
        long value;
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            value = settings.getLong(key, 0L);
        }
        catch (Exception uiex)
        {
            value = -1L;
        }
        return value;
    }

    public float GetFloat(String key)
    {
        float value;
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            value = settings.getFloat(key, 0F);
        }
        catch (Exception uiex)
        {
            value = -1F;
        }
        return value;
    }

    public String GetString(String key)
    {
        String value;
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            // An absent key gives null, while a caught exception gives an empty string instead, so
            // callers must handle both.
            value = settings.getString(key, null);
        }
        catch (Exception uiex)
        {
            value = "";
        }
        return value;
    }

    public boolean GetBoolean(String key)
    {
        boolean value;
        try
        {
            SharedPreferences settings = _act.getSharedPreferences(SharedPreferenceProperties.MYPREFS, Context.MODE_PRIVATE);
            // Both an absent key and a failed read give false, so the two cannot be told apart.
            value = settings.getBoolean(key, false);
        }
        catch (Exception uiex)
        {
            value = false;
        }
        return value;
    }
}
