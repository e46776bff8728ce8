/*
 * Drives SettingsActivity under Robolectric through its screen, the contact picker dialog and the
 * ringtone picker. It checks the preferences, the started service and the contact rows that the
 * app writes. The contacts live in the in-memory provider that phone() registers before each test.
 * Loading and saving contacts end off the test thread, so Host.waitFor polls while it idles the
 * main looper. The helpers tap a preference by key, open the picker and wait for its dialog, tick
 * list rows, and press a button and wait until the dialog closes.
 */
package com.zalnovan;

import static com.zalnovan.Host.addContact;
import static com.zalnovan.Host.contactState;
import static com.zalnovan.Host.prefs;
import static com.zalnovan.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * When no VIP ringtone has been picked, saved contacts get this URI as their custom ringtone.
	 */
	static final String		DEFAULT_RINGTONE	= Settings.System.DEFAULT_RINGTONE_URI.toString();

	@Before
	public void phone()
	{
		Host.registerContacts();
	}

	static SettingsActivity open()
	{
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static void tap(SettingsActivity activity, String key)
	{
		PreferenceScreen screen = activity.settingsFragment.getPreferenceScreen();
		// Runs the preference's own click handling, as a tap would.
		screen.findPreference(key).performClick(screen);
	}

	static AlertDialog openPicker(SettingsActivity activity) throws InterruptedException
	{
		tap(activity, "pref_key_contacts_out");
		// The dialog appears only after the contacts load, so the helper waits rather than reading
		// it at once. With no contacts a toast shows instead, and the no-contacts test waits for
		// that.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void tick(AlertDialog dialog, int position)
	{
		ListView list = dialog.getListView();
		// The id comes from the adapter, so the item listener gets the same position and id as a
		// real tap; a click toggles that row's tick.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	static void press(AlertDialog dialog, int button) throws InterruptedException
	{
		dialog.getButton(button).performClick();
		// Waiting until the dialog no longer shows lets the button's work reach the main looper
		// before the caller asserts on preferences or contacts.
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void screenStartsTheServiceOnlyWhileTheRingerIsNotNormal()
	{
		for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
								   AudioManager.RINGER_MODE_NORMAL})
		{
			Host.audio().setRingerMode(mode);
			SettingsActivity activity = open();
			PreferenceScreen screen = activity.settingsFragment.getPreferenceScreen();

			// Three entries: the enable checkbox, checked by default, the VIP ringtone and the
			// contact picker.
			assertEquals(3, screen.getPreferenceCount());
			assertTrue(((CheckBoxPreference) screen.findPreference("pref_key_enable")).isChecked());
			assertTrue(screen.findPreference("pref_key_vip_ringtone") != null && screen.findPreference("pref_key_contacts_out") != null);

			Intent started = shadowOf(activity.getApplication()).getNextStartedService();
			// Silent and vibrate must start CallReceiver; normal must start nothing or some other
			// component.
			assertEquals(mode != AudioManager.RINGER_MODE_NORMAL,
						 started != null && started.getComponent().equals(new ComponentName(activity, CallReceiver.class)));
		}

		// The screen names only its own fragment, and comes back after its process was restarted.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertTrue(controller.get().isValidFragment(SettingsFragment.class.getName()));
		assertFalse(controller.get().isValidFragment(PreferenceFragment.class.getName()));
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// Clearing the static instance mimics a new process, and the activity rebuilt from the
		// saved bundle must still show its three preferences.
		SettingsActivity.instance = null;
		assertEquals(3, Robolectric.buildActivity(SettingsActivity.class).setup(saved).get().settingsFragment.getPreferenceScreen().getPreferenceCount());
	}

	@Test
	public void savingTheTickedContactsKeepsTheirNumbersAndMarksThemInContacts() throws Exception
	{
		long dave = addContact("dave", "0044 20 7946 0000");
		long bob = addContact("Bob", "+1 (555) 010-2000");
		long alice = addContact("alice", "555-0100");
		addContact("Carol");
		Host.save("pref_key_saved_names", "Bob");
		SettingsActivity activity = open();
		// Cleared so that the start checked after saving comes from the save, not from opening the
		// screen.
		shadowOf(activity.getApplication()).clearStartedServices();

		AlertDialog dialog = openPicker(activity);
		assertEquals("Available Contacts", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
		ListView list = dialog.getListView();
		// Rows are sorted without regard to case. Carol has no phone row and is left out, which
		// gives three rows. Bob starts ticked from the saved names.
		assertArrayEquals(new Object[] {"alice", "Bob", "dave"},
						  new Object[] {list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)});
		assertEquals(3, list.getCount());
		// Row 2 is dave, added to the pre-ticked Bob.
		tick(dialog, 2);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(new HashSet<>(Arrays.asList("Bob", "dave")), prefs().getStringSet("pref_key_saved_names", null));
		// Numbers are kept as digits with leading zeros dropped: "+1 (555) 010-2000" gives
		// 15550102000, and "0044 20 7946 0000" gives 00442079460000, then 442079460000.
		assertEquals(new HashSet<>(Arrays.asList("15550102000", "442079460000")), prefs().getStringSet("pref_key_saved_values", null));
		assertEquals(CallReceiver.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		// Saved contacts are starred and get the default ringtone; alice, left unticked, stays
		// unstarred with no ringtone.
		assertEquals("1|" + DEFAULT_RINGTONE, contactState(bob));
		assertEquals("1|" + DEFAULT_RINGTONE, contactState(dave));
		assertEquals("0|null", contactState(alice));
	}

	@Test
	public void pickerClosesWithoutSavingOnCancelAndNewAndSaysWhenThereIsNobody() throws Exception
	{
		SettingsActivity activity = open();
		tap(activity, "pref_key_contacts_out");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No available contacts", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		addContact("alice", "5550100");
		addContact("Bob", "5550102");
		Host.save("pref_key_saved_names", "Bob");
		// The tick on alice is dropped by both buttons: names stay {Bob} and no numbers key is
		// written.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
		{
			// Reset so that openPicker waits for the new dialog and not the one from the last
			// pass.
			ShadowDialog.reset();
			AlertDialog dialog = openPicker(activity);
			tick(dialog, 0);
			press(dialog, button);

			assertEquals(new HashSet<>(Arrays.asList("Bob")), prefs().getStringSet("pref_key_saved_names", null));
			assertFalse(prefs().contains("pref_key_saved_values"));
		}
	}

	@Test
	public void contactsLoadReadsTheFirstNumberOfEachContactInTheOrderSaveIndexes() throws Exception
	{
		// Only the first phone row with digits counts, so b saves 5550001 and C skips "n/a" for
		// 5550004.
		addContact("b", "555 0001", "555 0002");
		addContact("A", "(555) 0003");
		// A first entry with no digits is passed over for the next.
		addContact("C", "n/a", "555 0004");
		SettingsActivity activity = open();

		AlertDialog dialog = openPicker(activity);
		// Sorted rows are A, b, C, so positions 1 and 2 pick b and C.
		tick(dialog, 1);
		tick(dialog, 2);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals(new HashSet<>(Arrays.asList("b", "C")), prefs().getStringSet("pref_key_saved_names", null));
		assertEquals(new HashSet<>(Arrays.asList("5550001", "5550004")), prefs().getStringSet("pref_key_saved_values", null));
	}

	@Test
	public void ringtoneIsWrittenOnlyWhereTheStarOrRingtoneDiffers() throws Exception
	{
		ContentValues vip = new ContentValues();
		vip.put(Contacts.STARRED, 1);
		vip.put(Contacts.CUSTOM_RINGTONE, DEFAULT_RINGTONE);
		long same = addContact("same", "5550001");
		Host.setContact(same, vip);
		// "same" already matches the target state, starred with the default ringtone, while
		// "other" is starred but has a different ringtone.
		vip.put(Contacts.CUSTOM_RINGTONE, "content://media/internal/audio/media/1");
		long other = addContact("other", "5550002");
		Host.setContact(other, vip);
		SettingsActivity activity = open();

		AlertDialog dialog = openPicker(activity);
		// The owner changes both while the picker is open: a write of what did not differ would show.
		ContentValues changed = new ContentValues();
		changed.put(Contacts.STARRED, 0);
		changed.put(Contacts.CUSTOM_RINGTONE, "content://media/internal/audio/media/2");
		// Each column is compared with what was read when the picker loaded. same's unchanged star
		// and ringtone are not written, so the owner's later change stays. For other only the
		// ringtone differed, so only it is written, and the owner's unstarring stays.
		Host.setContact(same, changed);
		Host.setContact(other, changed);
		tick(dialog, 0);
		tick(dialog, 1);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("0|content://media/internal/audio/media/2", contactState(same));
		assertEquals("0|" + DEFAULT_RINGTONE, contactState(other));
	}

	@Test
	public void pickedRingtoneIsStoredShownAndGivenToTheSavedContacts() throws Exception
	{
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// Robolectric's MediaPlayer shadow needs media info registered for a URI before it can
		// open it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.context(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		long bob = addContact("Bob", "5550102");
		Host.save("pref_key_saved_names", "Bob");
		SettingsActivity activity = open();

		// A result without a picked URI changes nothing.
		pickRingtone(activity, new Intent());
		// A result with no picked URI stores nothing and leaves the summary empty.
		assertFalse(prefs().contains("pref_key_vip_ringtone"));
		assertNull(activity.settingsFragment.findPreference("pref_key_vip_ringtone").getSummary());

		Intent picker = pickRingtone(activity, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		assertEquals(tone.toString(), prefs().getString("pref_key_vip_ringtone", null));
		assertEquals("7", activity.settingsFragment.findPreference("pref_key_vip_ringtone").getSummary());
		// Bob is a saved name, so he gets the picked URI. That write ends later, hence the wait.
		waitFor(() -> contactState(bob).equals("1|" + tone));
	}

	// Taps the ringtone preference and answers the picker it starts, which must ask with code 100.
	static Intent pickRingtone(SettingsActivity activity, Intent result)
	{
		tap(activity, "pref_key_vip_ringtone");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The fragment handles only a result for request code 100, and receiveResult delivers the
		// answer to the request that was started.
		assertEquals(100, started.requestCode);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		return started.intent;
	}
}
