package com.ei.hdrphoto.picture.album;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ei.hdrphoto.picture.entity.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the system albums (media store buckets) for the picker: one Album per bucket, standing for
 * it with its newest image and counting its images. The list adapter is attached on the first load.
 */
final class AlbumLoadTask extends AsyncTask<Void, Void, List<Album>> {

	final AlbumPickerFragment fragment;

	AlbumLoadTask(AlbumPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected List<Album> doInBackground(Void... params) {
		String[] projection = new String[] {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};
		// The images come newest first, so each bucket's first row is its newest image.
		Cursor cursor = fragment.getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		List<Album> images = new ArrayList<Album>();
		// A failed query gives an empty album list, not an error.
		if (cursor != null) {
			AlbumPickerFragment.readAlbums(cursor, images);
			// readAlbums must be done with the cursor before it is closed.
			cursor.close();
		}

		// Newest first, so the first image met in a bucket stands for it.
		List<Album> buckets = new ArrayList<Album>();
		Map<String, Album> bucketById = new HashMap<String, Album>();
		for (Album image : images) {
			// The bucket ID is the key. Two buckets with the same display name stay apart.
			Album bucket = bucketById.get(image.getAlbumId());
			if (bucket == null) {
				bucket = image;
				bucketById.put(image.getAlbumId(), bucket);
				buckets.add(bucket);
			}
			// The image that stands for a bucket also counts itself. For example, three images in
			// one bucket give a count of 3.
			bucket.setCount(bucket.getCount() + 1);
		}
		return buckets;
	}

	@Override
	protected void onPostExecute(List<Album> result) {
		super.onPostExecute(result);
		// The list is refilled in place, so an adapter already attached sees the new list.
		fragment.albums.clear();
		fragment.albums.addAll(result);
		// The adapter is created only on the first load. Later loads just notify it.
		if (fragment.loader == null) {
			fragment.loader = new AlbumListAdapter(fragment);
			fragment.albumList.setAdapter(fragment.loader);
		} else {
			fragment.loader.notifyDataSetChanged();
		}
	}
}
