/*
 * Copies each checkbox toggle in the contact picker into the shared checked array, which
 * SaveClickListener later reads by the same index to decide which contacts are saved.
 */
package com.zalnovan;

import android.content.DialogInterface;

class ContactChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
							final SettingsFragment		fragment;
							final boolean				checkedItems[];
	
	ContactChoiceListener(SettingsFragment fragment, boolean checkedItems[])
	{
		this.fragment = fragment;
		this.checkedItems = checkedItems;
	}
	
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		checkedItems[which] = isChecked;
	}
}
