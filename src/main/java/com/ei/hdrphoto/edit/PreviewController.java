package com.ei.hdrphoto.edit;

import android.graphics.Bitmap;

import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;

/**
 * An edit panel that keeps its unsaved result in a preview bitmap of its own instead of writing it
 * into the activity's thumbnail; the share thumbnail is then built from that bitmap.
 */
public abstract class PreviewController extends EditController {

	/**
	 * This only hands the activity on. The preview bitmap is kept by the subclass.
	 */
	public PreviewController(MainActivity activity) {
		super(activity);
	}

	/**
	 * The picture as the panel currently shows it, with its unsaved edits.
	 */
	public abstract Bitmap getPreviewBitmap();
}
