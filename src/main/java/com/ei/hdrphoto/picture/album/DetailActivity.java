package com.ei.hdrphoto.picture.album;

/**
 * Shows the information of the collection's pictures: thumbnails, size, device, file size, dates,
 * and a map where the picture has a location.
 */
public class DetailActivity extends PreviewAndDetailBaseActivity {

	@Override
	CollectionPictureAdapter createAdapter() {
		return new PictureInfoAdapter(this);
	}

	@Override
	int getIntentFrom() {
		return 1;
	}

	@Override
	Class<? extends PreviewAndDetailBaseActivity> getOtherScreen() {
		return PreviewActivity.class;
	}
}
