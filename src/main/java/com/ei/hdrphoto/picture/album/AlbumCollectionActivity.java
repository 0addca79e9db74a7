/*
 * Hosts a single AlbumFragment in the album layout, started with action 3 and the caller's "mode"
 * extra, and hands every back press to that fragment. Also builds non-cancelable loading dialogs
 * for ids 8, 9 and 10, showing deleting, importing and exporting messages, and leaves any other id
 * to the base class.
 */
package com.ei.hdrphoto.picture.album;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import com.ei.hdrphoto.en.R;
import com.ei.hdrphoto.widget.LoadingDialog;

public class AlbumCollectionActivity extends FragmentActivity implements View.OnClickListener {

	private AlbumFragment collectionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album);

		collectionFragment = new AlbumFragment();
		Bundle params = new Bundle();
		params.putInt("action", 3);
		// An intent without a "mode" extra passes 0 on to the fragment.
		params.putInt("mode", getIntent().getIntExtra("mode", 0));
		collectionFragment.setArguments(params);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content, collectionFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			// Each of the three loading dialogs is made non-cancelable, so the back key cannot
			// dismiss it; only its message differs.
			case 8:
				dialog = new LoadingDialog(this);
				((LoadingDialog) dialog).setCancelable(false);
				((LoadingDialog) dialog).setMessageRes(R.string.deleting);
				break;
			case 9:
				dialog = new LoadingDialog(this);
				((LoadingDialog) dialog).setCancelable(false);
				((LoadingDialog) dialog).setMessageRes(R.string.importing);
				break;
			case 10:
				dialog = new LoadingDialog(this);
				((LoadingDialog) dialog).setCancelable(false);
				((LoadingDialog) dialog).setMessageRes(R.string.exporting);
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity does not finish here and closing is
		// left to the fragment.
		collectionFragment.onBackPressed();
	}

}
