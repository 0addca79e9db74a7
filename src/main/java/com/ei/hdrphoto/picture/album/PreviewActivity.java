package com.ei.hdrphoto.picture.album;

/**
 * Shows the collection's pictures full screen; an HDR pair is shown as its two shots.
 */
public class PreviewActivity extends PreviewAndDetailBaseActivity {

	@Override
	CollectionPictureAdapter createAdapter() {
		return new PreviewImageAdapter(this);
	}

	@Override
	int getIntentFrom() {
		return 0;
	}

	@Override
	Class<? extends PreviewAndDetailBaseActivity> getOtherScreen() {
		return DetailActivity.class;
	}
}
