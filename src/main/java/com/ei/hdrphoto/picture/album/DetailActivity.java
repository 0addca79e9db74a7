package com.ei.hdrphoto.picture.album;

import com.ei.hdrphoto.R;

/**
 * Shows the information of the collection's pictures: thumbnails, size, device, file size, dates,
 * and a map where the picture has a location.
 */
public class DetailActivity extends PreviewAndDetailBaseActivity {

	public DetailActivity() {
		// Detail answers 1 to the collage screen, and its toggle goes to the preview.
		super(1, PreviewActivity.class, R.string.preview_photo);
	}

	@Override
	CollectionPictureAdapter createAdapter() {
		return new PictureInfoAdapter(this);
	}
}
