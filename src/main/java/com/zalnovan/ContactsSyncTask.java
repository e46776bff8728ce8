/*
 * Loads all contacts on AsyncTask's worker thread through loadInBackground, then opens the picker
 * on the UI thread through onPostExecute. As a result, the dialog is built only after loadContacts
 * has filled the fragment's contact list and adapter.
 */
package com.zalnovan;

import android.os.AsyncTask;

class ContactsSyncTask extends AsyncTask<Void, Void, Void>
{
					final ContactsClickListener		clickListener;
	
	ContactsSyncTask(ContactsClickListener listener)
	{
		clickListener = listener;
	}
	
	protected Void loadInBackground(Void ...params)
	{
		clickListener.fragment.loadContacts();
    		
		return null;
	}
        
	protected void showPicker(Void param)
	{
		clickListener.fragment.showContactPicker();
	}

	@Override
	protected Void doInBackground(Void ...params)
	{
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		showPicker(result);
	}
}
