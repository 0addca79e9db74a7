/*
 * Exports each picture selected in the AlbumFragment's adapter through
 * PictureFileHelper.exportPictures on a worker thread, with activity dialog 10 shown meanwhile.
 * Afterwards it clears the selection, refreshes the list and shows a toast naming the export
 * directory from SettingPrefs.
 */
package com.ei.hdrphoto.picture.album;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.util.List;

final class DeleteAllPicturesTask extends AsyncTask<Object, Object, Object> {

	final AlbumFragment owner;

	DeleteAllPicturesTask(AlbumFragment owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AlbumFragment.showActivityDialog(owner, 10);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return deleteAllPictures();
	}

	private Object deleteAllPictures() {
		try {
			final List<CollectionPicture> pictures = owner.adapter
					.getSelectedPictures();
			// A null or empty selection skips the loop, but onPostExecute still runs and shows the
			// saved toast.
			if (pictures == null || pictures.isEmpty()) {
				return null;
			}
			for (int i = 0; i < pictures.size(); i++) {
				final CollectionPicture picture = pictures.get(i);
				PictureFileHelper.exportPictures(owner.getActivity()
						.getApplicationContext(), picture);
			}
		} catch (Exception e) {
			// A failure stops the remaining exports and is only logged; the post step still runs.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Guarded because the fragment may no longer be attached by now, and getString then
		// throws.
		try {
			AlbumFragment.dismissActivityDialog(owner, 10);
			owner.adapter.clearSelection();

			owner.adapter.notifyDataSetChanged();
			Toast.makeText(
					owner.getActivity(),
					owner.getString(R.string.pictures_saved,
							SettingPrefs.getExportDir()), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
