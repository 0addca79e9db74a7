/*
 * Static helpers for picture files: naming new files, registering a saved JPEG in the device media
 * store, exporting a collection's pictures into the export folder, and deleting a collection's
 * files together with its database row. exportPictures copies each existing source into the export
 * directory under a generated name, then calls insertAlbum so the copy gets a media store entry
 * and a scanner broadcast. Errors inside insertAlbum are printed and yield a null album instead of
 * propagating.
 */
package com.ei.hdrphoto.picture.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.db.PicturesTable;
import com.ei.hdrphoto.db.helper.ContentHelper;
import com.ei.hdrphoto.picture.entity.Album;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.io.File;
import java.util.Random;

public final class PictureFileHelper {

    /**
     * Inserts a media store row for an existing file at path and returns an Album describing it,
     * or null when the file is missing or any step throws. The row is tagged as JPEG with
     * orientation 0 and the app's album folder as its bucket name, and the Album's width, height
     * and count stay at zero.
     */
    private static Album insertAlbum(ContentResolver cr, String path) {
        Album album = null;
        try {
            Utils.markTime("save to album:");
            File file = new File(path);
            if (file.exists()) {
                ContentValues values = new ContentValues(7);
                values.put("_display_name", file.getName());
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("date_added", Long.valueOf(System.currentTimeMillis()));
                values.put("mime_type", "image/jpeg");
                values.put("orientation", Integer.valueOf(0));
                values.put("_data", path);
                values.put("bucket_display_name", App.getAlbumFolderName());
                Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // parseId takes the id from the last path segment of the inserted row's uri; a
                // null uri from insert throws, lands in the catch, and the method returns null.
                long imageId = ContentUris.parseId(uri);
                album = new Album();

                Utils.markTime("save to album:");
                album.setAlbumName(App.getAlbumFolderName());
                album.setImageId((int) imageId);
                album.setOrientation(0);
                album.setImagePath(path);
                album.setHeight(0);
                album.setWidth(0);
                album.setCount(0);

                // The media scanner is also asked to scan the file through a file uri, in addition
                // to the manual insert above.
                uri = Uri.fromFile(file);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                App.instance.sendBroadcast(scanIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return album;
    }

    public static final void scanFile(String path) {
        // The path is parsed as a uri string, unlike insertAlbum, which builds a file uri with
        // Uri.fromFile, so a plain filesystem path gives a uri with no scheme.
        Uri uri = Uri.parse(path);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        App.instance.sendBroadcast(scanFileIntent);
    }

    /**
     * 生成带前缀、时间戳和随机数的文件名
     * 
     * @param ext 后缀
     */
    public static final String generateFileName(String ext) {
        // The name is prefix + current millis + a random 0..99 + "." + ext; for example, prefix
        // "IMG_", millis 1000, random 7 and ext "jpg" give "IMG_10007.jpg". The random part makes
        // clashes within one millisecond less likely but not impossible.
        return App.instance.getString(R.string.pref_filename_prefix) + System.currentTimeMillis() + new Random().nextInt(100) + "." + ext;
    }

    /**
     * 导出选中图片到文件夹<br/>
     */
    public static final void exportPictures(Context context, CollectionPicture collectionPicture) {
        // A null or empty collection, or one without paths, exports nothing.
        if (collectionPicture == null || collectionPicture.isEmpty()) return;
        String[] pictures = collectionPicture.getMultiPath();
        if (pictures == null || pictures.length <= 0) return;
        for (int i = 0; i < pictures.length; i++) {
            String sourcePath = pictures[i];
            File sourceFile = new File(sourcePath);
            // Missing sources are skipped silently, each remaining source gets its own generated
            // name, and the export folder is created when first needed.
            if (!sourceFile.exists()) continue;
            String saveName = generateFileName("jpg");
            String savePath = SettingPrefs.getExportDir() + File.separator + saveName;
            File saveFile = new File(savePath);
            File parentFile = saveFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            Utils.copyFile(sourceFile, saveFile);
            // insertAlbum re-checks that the copy exists, so a copy that produced no file adds no
            // media store row.
            insertAlbum(context.getContentResolver(), savePath);
        }
    }

    public static final void deletePicture(Context context, CollectionPicture collectionPicture) {
        if (collectionPicture == null || collectionPicture.isEmpty()) return;
        String[] pictures = collectionPicture.getMultiPath();
        String[] mediumPictures = collectionPicture.getMultiMediumThumbnail();
        String[] smallPictures = collectionPicture.getMultiSmallThumbnail();

        // The full image and both thumbnail sizes are deleted first; null arrays, empty paths and
        // files that are already gone are skipped.
        deleteFiles(pictures);
        deleteFiles(smallPictures);
        deleteFiles(mediumPictures);
        
        //删除表中记录
        int rowId = collectionPicture.get_id();
        // The pictures table row is removed by its _id after the file deletes, whatever those
        // deletes returned.
        ContentHelper.delete(context, context.getContentResolver(), PicturesTable.CONTENT_URI, BaseColumns._ID + "=?", new String[] {rowId+""});
    }
    
    public static final boolean isImageFile(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }
        
        path = path.toLowerCase();
        // Only the suffix is checked, case-insensitively and without a dot, so "photo.JPG" counts
        // and so does a name ending in "xpng".
        if(path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg") ){
            return true;
        }else{
            return false;
        }
        
    }
    
    
    private static final void deleteFiles(String... paths) {
        if (paths == null || paths.length <= 0) return;
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (TextUtils.isEmpty(path)) continue;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
