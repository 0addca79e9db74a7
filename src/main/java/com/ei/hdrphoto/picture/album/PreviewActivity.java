package com.ei.hdrphoto.picture.album;

import com.ei.hdrphoto.R;

/**
 * Shows the collection's pictures full screen; an HDR pair is shown as its two shots.
 */
public class PreviewActivity extends PreviewAndDetailBaseActivity {

	public PreviewActivity() {
		// Preview answers 0 to the collage screen, and its toggle goes to the detail screen.
		super(0, DetailActivity.class, R.string.preview_info);
	}

	@Override
	CollectionPictureAdapter createAdapter() {
		return new PreviewImageAdapter(this);
	}
}
