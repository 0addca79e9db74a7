/*
 * Deletes each picture selected in the AlbumFragment's adapter through
 * PictureFileHelper.deletePicture on a worker thread. The fragment's observer is unregistered
 * before the work and registered again after it, with activity dialog 8 shown in between; then the
 * selection is cleared and the fragment reloads.
 */
package com.ei.hdrphoto.picture.album;

import android.os.AsyncTask;

import com.ei.hdrphoto.picture.entity.CollectionPicture;

import java.util.List;

final class DeletePicturesTask extends AsyncTask<Void, Void, Void> {

	final AlbumFragment owner;

	DeletePicturesTask(AlbumFragment owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AlbumFragment.showActivityDialog(owner, 8);
		// With the observer off, whatever it reacts to is not handled while files are removed; the
		// single reload in onPostExecute takes its place.
		owner.unregisterObserver();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return deletePictures();
	}

	private Void deletePictures() {
		try {
			final List<CollectionPicture> pictures = owner.adapter
					.getSelectedPictures();
			if (pictures == null || pictures.isEmpty()) {
				return null;
			}
			for (int i = 0; i < pictures.size(); i++) {
				final CollectionPicture picture = pictures.get(i);
				PictureFileHelper.deletePicture(owner.getActivity()
						.getApplicationContext(), picture);
			}
		} catch (Exception e) {
			// A failure stops the remaining deletions; those already done stay done.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			AlbumFragment.dismissActivityDialog(owner, 8);
			owner.adapter.clearSelection();

			// Registered again before reload so that changes after the reload are noticed.
			owner.registerObserver();
			owner.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
