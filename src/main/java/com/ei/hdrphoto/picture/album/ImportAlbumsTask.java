/*
 * Copies each album image into App.albumPath under a generated name and inserts a
 * CollectionPicture row for the copy through PictureQuery. GPS coordinates and camera model come
 * from the source file's EXIF data. The work runs on a worker thread with activity dialog 9 shown
 * and the fragment's observer unregistered; afterwards the observer is registered again, the
 * fragment reloads and the list jumps to the top.
 */
package com.ei.hdrphoto.picture.album;

import android.media.ExifInterface;
import android.os.AsyncTask;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.cache.ExifGpsReader;
import com.ei.hdrphoto.picture.entity.Album;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

import java.io.File;
import java.util.ArrayList;

final class ImportAlbumsTask extends AsyncTask<Void, Album, Void> {

	final AlbumFragment owner;

	private ArrayList<Album> albums;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AlbumFragment.showActivityDialog(owner, 9);
		owner.unregisterObserver();
	}

	public ImportAlbumsTask(AlbumFragment owner, ArrayList<Album> albums) {
		this.owner = owner;
		this.albums = albums;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return importAlbums();
	}

	private Void importAlbums() {
		try {

			if (albums == null || albums.isEmpty()) {
				return null;
			}

			for (int i = 0; i < albums.size(); i++) {
				Album album = albums.get(i);
				CollectionPicture picture = new CollectionPicture();

				String srcPath = album.getImagePath();
				// Entries that aren't image files get neither a copy nor a row.
				if (!PictureFileHelper.isImageFile(srcPath)) {
					continue;
				}

				// The extension is everything after the last dot, e.g. "/x/a.b.jpg" gives "jpg";
				// with no dot, lastIndexOf is -1 and the whole path becomes the extension.
				int dotIndex = srcPath.lastIndexOf(".");
				String ext = srcPath.substring(dotIndex + 1);

				String destFileName = PictureFileHelper.generateFileName(ext);

				String desPath = App.albumPath + File.separator + destFileName;
				Utils.copyFile(srcPath, desPath);

				picture.setPath(desPath);
				picture.setAddTimestamp(System.currentTimeMillis());

				// Defaults if EXIF can't be read: both coordinates 0 and an empty model.
				// getAttribute returns null when the tag is absent, so device can still end up
				// null.
				double latitude = 0;
				double longitude = 0;
				String device = "";
				try {
					// EXIF is read from the source file, not the copy.
					ExifInterface exif = new ExifInterface(srcPath);

					double[] gps = new double[2];
					ExifGpsReader.readGpsCoordinates(exif, gps);

					latitude = gps[0];
					longitude = gps[1];

					device = exif.getAttribute(ExifInterface.TAG_MODEL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				picture.setDevice(device);
				picture.setLatitude(latitude);
				picture.setLogitude(longitude);

				// A failure in this loop outside the EXIF block ends the whole import through the
				// outer catch; copies and rows made so far remain.
				PictureQuery.insert(owner.getActivity()
						.getApplicationContext(), picture);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {

			AlbumFragment.dismissActivityDialog(owner, 9);
			owner.registerObserver();

			owner.reload();
			// Jumps to the first row once the list has been reloaded.
			owner.listView.setSelection(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
