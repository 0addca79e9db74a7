package com.ei.hdrphoto.picture.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.Album;

import java.util.ArrayList;

/**
 * Picks several images from the system albums for import into the collection. The picked images go
 * back to the caller in "output".
 */
public class AlbumSystemActivity extends FragmentActivity {

	private AlbumPickerFragment pickerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);

		pickerFragment = new AlbumPickerFragment();
		Bundle params = new Bundle();
		// Action 3: taps toggle a multi-selection that back returns.
		params.putInt("action", 3);
		// The picker reads the action from its arguments.
		pickerFragment.setArguments(params);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, pickerFragment);
		transaction.commit();
	}

	void returnAlbums(ArrayList<Album> albums) {
		Intent result = new Intent();
		// The extra requires Album to be Parcelable.
		result.putParcelableArrayListExtra("output", albums);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onBackPressed() {
		// super is not called. The picker decides whether back leaves an album or ends the pick.
		pickerFragment.goBack();
	}
}
