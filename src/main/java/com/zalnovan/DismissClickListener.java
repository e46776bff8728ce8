/*
 * Closes the contact picker when Cancel is pressed, so the checkbox toggles are dropped without
 * writing any preferences.
 */
package com.zalnovan;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
							final SettingsFragment			fragment;
	
	DismissClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
