/*
 * Loads the images of one media bucket off the main thread and hands them to the picker fragment's
 * image adapter. doInBackground queries external image storage for rows whose bucket id equals the
 * first parameter, newest first, and lets the fragment's readAlbums turn the cursor rows into
 * Album objects. On the main thread, onPostExecute passes a non-empty result to the adapter and,
 * if the view switcher still shows its first child, slides to the second.
 */
package com.ei.hdrphoto.picture.album;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.Album;

import java.util.ArrayList;
import java.util.List;

final class LoadAlbumTask extends AsyncTask<String, Void, List<Album>> {
    final AlbumPickerFragment fragment;


    LoadAlbumTask(AlbumPickerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final List<Album> doInBackground(String... params) {
        // Callers must pass the bucket id as the first parameter, since a call with none throws
        // here.
        String albumId = params[0];

        String whereClause = MediaStore.Images.Media.BUCKET_ID + "=?"; // 查询条件
        String[] whereArgs = new String[] {albumId};
        String sortClause = MediaStore.Images.Media.DATE_ADDED + " desc ";

        // A null projection returns every column, and a null cursor yields an empty list.
        Cursor cursor = this.fragment.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, whereClause, whereArgs, sortClause);
        List<Album> albumReturn = new ArrayList<Album>();
        if (cursor != null) {
            AlbumPickerFragment.readAlbums(cursor, albumReturn);
            cursor.close();
        }
        return albumReturn;
    }

    @Override
    protected final void onPostExecute(List<Album> result) {
        super.onPostExecute(result);
        if (result != null && !result.isEmpty()) {
            this.fragment.imageAdapter.setAlbums(result);
            this.fragment.imageAdapter.notifyDataSetChanged();
            if (this.fragment.viewSwitcher.getDisplayedChild() == 0) {
                this.fragment.viewSwitcher.setInAnimation(this.fragment.getActivity().getApplicationContext(), R.anim.push_right_in3);
                this.fragment.viewSwitcher.setOutAnimation(this.fragment.getActivity().getApplicationContext(), R.anim.push_left_out3);
                this.fragment.viewSwitcher.showNext();
            }


        }
    }

}
