/*
 * After each edit, reads the limit from the counter text and asks the activity to show the counter
 * again with the new length.
 */
package com.ei.hdrphoto.share;

import android.text.Editable;
import android.text.TextWatcher;

final class ShareTextWatcher implements TextWatcher
{

	ShareTextWatcher(ShareV2Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		String s = activity.countText.getText().toString();
		// countText must read like "12/140"; the part after the first slash, here 140, becomes the
		// limit, and text without a slash or with a non-numeric limit makes this throw.
		String maxCount = s.split("/")[1];
		activity.updateCountDisplay(String.valueOf(editable).length(), Integer.parseInt(maxCount));
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	final ShareV2Activity activity;
}
