// Stand-in for the support library's alert dialog builder, under the short name of a shrunk
// build. It holds only the members that SettingsFragment calls, and hands each on to the
// platform's android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class p
{
					final AlertDialog.Builder		builder;

	public p(Context context)
	{
		builder = new AlertDialog.Builder(context);
	}

	// Title
	public p a(CharSequence title)
	{
		builder.setTitle(title);
		return this;
	}

	// Positive button
	public p a(CharSequence text, DialogInterface.OnClickListener listener)
	{
		builder.setPositiveButton(text, listener);
		return this;
	}

	// Negative button
	public p b(CharSequence text, DialogInterface.OnClickListener listener)
	{
		builder.setNegativeButton(text, listener);
		return this;
	}

	// Neutral button
	public p c(CharSequence text, DialogInterface.OnClickListener listener)
	{
		builder.setNeutralButton(text, listener);
		return this;
	}

	// List with a check box on each item
	public p a(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener)
	{
		builder.setMultiChoiceItems(items, checkedItems, listener);
		return this;
	}

	// The dialog
	public AlertDialog b()
	{
		return builder.create();
	}
}
