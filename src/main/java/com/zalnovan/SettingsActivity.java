package com.zalnovan;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity
{
					SettingsFragment		settingsFragment;
	/**
	 * Static handle read by the fragment, loaders and listeners. It is set in onCreate, so those
	 * callers need the activity created first.
	 */
	static			SettingsActivity		instance;
	
	private static String packageName = "com.zalnovan";
	
	public static Context getActivityContext()
	{
		return instance;
	}

    @Override
	@SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
		// Set before super.onCreate, which recreates a saved fragment whose fields read instance.
		instance = this;
		settingsFragment = new SettingsFragment();
    	super.onCreate(savedInstanceState);
    	
    	try
    	{
			getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
		    
		} catch (Exception e)
		{
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the enable and ringtone keys are primed with their stored values; any other key just
     * gets the listener.
     */
    static void bindPreferenceSummary(final Preference preference)
    {
    	try
    	{
			// Set the listener to watch for value changes.
			preference.setOnPreferenceChangeListener(ringtoneChangeListener);
			
			// Trigger the listener immediately with the preference's
			// current value.
			if (preference.getKey().compareTo("pref_key_enable") == 0)
			{
				// Calls the listener once with the stored value so the summary is filled in on
				// start. For the ringtone key this also starts a contact reload.
				ringtoneChangeListener.onPreferenceChange(preference,
														  PreferenceManager.getDefaultSharedPreferences(preference.getContext())
														  .getBoolean(preference.getKey(), false));
			} else if (preference.getKey().compareTo("pref_key_vip_ringtone") == 0)
			{
				ringtoneChangeListener.onPreferenceChange(preference,
														  PreferenceManager.getDefaultSharedPreferences(preference.getContext())
														  .getString(preference.getKey(), "Default"));
			}
		} catch (Exception e)
		{
		}
    }

    /**
     * A preference value change listener that updates the ringtone preference's
     * summary and applies the ringtone to the saved contacts.
     */
    private static Preference.OnPreferenceChangeListener ringtoneChangeListener = new RingtoneChangeListener();

	@Override
	public boolean isValidFragment(String fragmentName)
	{
		return SettingsFragment.class.getName().equals(fragmentName);
	}
}
