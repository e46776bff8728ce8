/*
 * Handles the picker's New button by dismissing the dialog only; no contact is created and no
 * preference changes.
 */
package com.zalnovan;

import android.content.DialogInterface;

class NewContactClickListener implements DialogInterface.OnClickListener
{
							final SettingsFragment		fragment;
	
	NewContactClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
