// Stand-in for the system media store (the "media" content provider: MediaStore.Images.Media and
// MediaStore.Images.Thumbnails of the external volume), which Robolectric does not have. Like the
// media scanner it lists the images (jpg, jpeg, png) of external storage, skipping hidden folders
// and folders holding a .nomedia file, with the columns the app reads: _id, _data,
// _display_name, mime_type, bucket_id (the folder's lower-case path hash, as Android computes
// it), bucket_display_name (the folder's name), orientation (from EXIF), date_added,
// date_modified, datetaken, width, height, size. The listing is brought up to date with the files
// on every query, so a file written and then scanned (PictureFileHelper.scanFile) shows up. It
// takes inserts of image rows (export adds its copies this way) and, as the scanner did, makes a
// mini thumbnail file (512 px) in DCIM/.thumbnails for the thumbnails queries. Tests register it
// with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package com.ei.hdrphoto.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

	private static final int IMAGES = 1;
	private static final int IMAGE_ID = 2;
	private static final int THUMBNAILS = 3;
	private static final int MINI_KIND = 1;
	private static final int MINI_SIZE = 512;

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		matcher.addURI("media", "*/images/media", IMAGES);
		matcher.addURI("media", "*/images/media/#", IMAGE_ID);
		matcher.addURI("media", "*/images/thumbnails", THUMBNAILS);
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " _display_name TEXT, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT,"
				+ " orientation INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER,"
				+ " datetaken INTEGER, width INTEGER, height INTEGER, size INTEGER)");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sort) {
		scan();
		int match = matcher.match(uri);
		if (match == THUMBNAILS) {
			makeMiniThumbnails();
			return db.query("thumbnails", projection, selection, args, null, null, sort);
		}
		if (match == IMAGE_ID) {
			return db.query("images", projection, "_id=?",
					new String[] { uri.getLastPathSegment() }, null, null, sort);
		}
		if (match == IMAGES) {
			return db.query("images", projection, selection, args, null, null, sort);
		}
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (matcher.match(uri) != IMAGES || !values.containsKey("_data")) {
			return null;
		}
		File file = new File(values.getAsString("_data"));
		ContentValues row = new ContentValues(values);
		row.putAll(folderValues(file));
		long id = idOf(file.getPath());
		if (id > 0) {
			db.update("images", row, "_id=?", new String[] { String.valueOf(id) });
		} else {
			if (!row.containsKey("date_added")) {
				row.put("date_added", file.lastModified() / 1000);
			}
			id = db.insert("images", null, row);
		}
		Uri inserted = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(uri, null);
		return inserted;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		// The id in an item uri is not applied here, only selection, so a null selection deletes
		// every image row. The real media store limits an item uri to that one row.
		int count = db.delete("images", selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		// As in delete, the uri's id is ignored and only selection picks the rows. The real media
		// store updates just the row of an item uri.
		int count = db.update("images", values, selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// An item uri gives image/jpeg even for a png row. The real media store returns that row's
		// mime_type.
		return matcher.match(uri) == IMAGE_ID ? "image/jpeg" : "vnd.android.cursor.dir/image";
	}

	/** Adds the image files not listed yet and drops the rows of files that are gone. */
	private void scan() {
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), files);
		for (File file : files) {
			if (idOf(file.getPath()) == 0) {
				db.insert("images", null, scanValues(file));
			}
		}
		Cursor rows = db.query("images", new String[] { "_id", "_data" }, null, null, null, null, null);
		while (rows.moveToNext()) {
			if (!new File(rows.getString(1)).exists()) {
				String[] id = { rows.getString(0) };
				db.delete("images", "_id=?", id);
				db.delete("thumbnails", "image_id=?", id);
			}
		}
		rows.close();
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null || new File(dir, ".nomedia").exists()) {
			return;
		}
		for (File child : children) {
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				collect(child, files);
			} else if (mimeType(child) != null) {
				files.add(child);
			}
		}
	}

	private static String mimeType(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return name.endsWith(".png") ? "image/png" : null;
	}

	private static ContentValues folderValues(File file) {
		ContentValues values = new ContentValues();
		File folder = file.getParentFile();
		values.put("bucket_id", String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
		values.put("bucket_display_name", folder.getName());
		values.put("_display_name", file.getName());
		return values;
	}

	private static ContentValues scanValues(File file) {
		ContentValues values = folderValues(file);
		values.put("_data", file.getPath());
		values.put("mime_type", mimeType(file));
		values.put("date_added", file.lastModified() / 1000);
		values.put("date_modified", file.lastModified() / 1000);
		values.put("datetaken", file.lastModified());
		values.put("size", file.length());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		values.put("width", bounds.outWidth);
		values.put("height", bounds.outHeight);
		int orientation = 0;
		try {
			switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// no EXIF: orientation 0
		}
		values.put("orientation", orientation);
		return values;
	}

	private long idOf(String path) {
		Cursor cursor = db.query("images", new String[] { "_id" }, "_data=?", new String[] { path },
				null, null, null);
		long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return id;
	}

	/** Writes the mini thumbnail (longer side 512 px) of each image that has none yet. */
	private void makeMiniThumbnails() {
		Cursor images = db.rawQuery("SELECT _id, _data FROM images WHERE _id NOT IN"
				+ " (SELECT image_id FROM thumbnails WHERE kind=?)", new String[] { String.valueOf(MINI_KIND) });
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
		dir.mkdirs();
		while (images.moveToNext()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(images.getString(1), options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MINI_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(images.getString(1), options);
			if (bitmap == null) {
				continue;
			}
			File thumb = new File(dir, images.getLong(0) + ".jpg");
			try (FileOutputStream out = new FileOutputStream(thumb)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} catch (IOException e) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put("_data", thumb.getPath());
			row.put("image_id", images.getLong(0));
			row.put("kind", MINI_KIND);
			row.put("width", bitmap.getWidth());
			row.put("height", bitmap.getHeight());
			db.insert("thumbnails", null, row);
		}
		images.close();
	}
}
