package com.zalnovan;

import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, where Robolectric stands in for the phone, and prints the settings
 * screen as a person sees it. It is no test: run it alone with mvn -q test -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void start()
	{
		// The phone's part: its contacts.
		Host.registerContacts();

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceScreen screen = activity.settingsFragment.getPreferenceScreen();

		System.out.println("Settings");
		for (int c = 0; c < screen.getPreferenceCount(); ++c)
		{
			Preference preference = screen.getPreference(c);
			String box = preference instanceof CheckBoxPreference
						 ? (((CheckBoxPreference) preference).isChecked() ? "[x] " : "[ ] ") : "    ";
			CharSequence summary = preference.getSummary();

			System.out.println("  " + box + preference.getTitle() + (summary == null ? "" : ": " + summary));
		}
		System.out.println("Call-listener service started: "
						   + (shadowOf(activity.getApplication()).getNextStartedService() != null ? "yes" : "no"));
	}
}
