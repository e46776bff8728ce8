// Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
// Robolectric lacks. It keeps contacts and their phone rows in an in-memory SQLite database.
// It is the phone's part, not the app's: what starts the app here registers it.
package com.zalnovan.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider
{
	private static final int		CONTACTS	= 1;
	private static final int		PHONES		= 2;

	private static final UriMatcher	matcher		= new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteDatabase			db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				   + " starred INTEGER NOT NULL DEFAULT 0, lookup TEXT, custom_ringtone TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL,"
				   + " data1 TEXT, data2 TEXT, data4 TEXT)");
		// A contact has a phone number while a phone row names it, as on the phone.
		db.execSQL("CREATE VIEW contacts_view AS SELECT contacts.*, EXISTS (SELECT 1 FROM phones"
				   + " WHERE phones.contact_id = contacts._id) AS has_phone_number FROM contacts");
		return true;
	}

	private static String table(Uri uri)
	{
		switch (matcher.match(uri))
		{
			case CONTACTS:
				return "contacts";
			case PHONES:
				return "phones";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String name = table(uri);

		return db.query(name.equals("contacts") ? "contacts_view" : name, projection, selection, selectionArgs,
						null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
