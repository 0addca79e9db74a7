/*
 * Builds the detail page for each picture in a gallery. A page shows small thumbnails, creation
 * date and time, pixel size, device and file size, plus a map when the picture has a location and
 * the network is available. HDR pictures show both thumbnails and one timestamp line; other
 * pictures show the first thumbnail with separate date and time lines. The view fields are
 * overwritten on every getView call, so they refer to the page built last. Two WebViews are kept
 * across calls and used in turn, so an existing map page is re-centred rather than loaded again.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.ImageUtil.ImageSize;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.NetworkUtils;
import com.ei.hdrphoto.picture.entity.CollectionPicture;

import java.io.File;
import java.text.SimpleDateFormat;

public final class PictureInfoAdapter extends CollectionPictureAdapter {

	private ImageView leftOverlay;
	private ImageView thumbnailLeft;
	private ImageView thumbnailRight;
	private ImageView rightOverlay;
	private RelativeLayout hdrInfoLayout;
	private FrameLayout mapContainer;
	private TextView sizeText;
	private TextView deviceText;
	private TextView fileSizeText;
	private TextView hdrTimeText;
	private LinearLayout normalInfoLayout;
	private TextView dateText;
	private TextView timeText;
	private ImageView hdrIcon;
	/**
	 * The two map WebViews kept alive across pages; the slot in use is mapToggleCount % 2.
	 */
	private WebView[] mapViews;
	/**
	 * Bumped each time a map is shown, so consecutive maps alternate slots: 1 uses slot 1, 2 uses
	 * slot 0, 3 uses slot 1.
	 */
	private int mapToggleCount;

	public PictureInfoAdapter(Context context) {
		super(context);
		mapViews = new WebView[2];
		mapToggleCount = 0;
	}

	public static void reset() {
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// A fresh layout is inflated on every call and the passed-in view is not reused, so each
		// page gets its own views.
		view = LayoutInflater.from(context).inflate(R.layout.gallery_item_detail,
				null);
		view.setLayoutParams(new android.widget.Gallery.LayoutParams(
				android.widget.Gallery.LayoutParams.MATCH_PARENT,
				android.widget.Gallery.LayoutParams.MATCH_PARENT));

		leftOverlay = (ImageView) view
				.findViewById(R.id.vgi_left_iv_left_overlay);
		thumbnailLeft = (ImageView) view
				.findViewById(R.id.vgi_left_iv_left_thumbnail);
		thumbnailRight = (ImageView) view
				.findViewById(R.id.vgi_left_iv_right_thumbnail);

		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) thumbnailLeft
				.getLayoutParams();
		// Both thumbnails share one LayoutParams object sized to a quarter of the screen width,
		// for example 270 by 270 on a screen 1080 pixels wide.
		int smallSize = App.screenWidth / 4;
		params.height = smallSize;
		params.width = smallSize;
		thumbnailLeft.setLayoutParams(params);
		thumbnailRight.setLayoutParams(params);
		hdrInfoLayout = (RelativeLayout) view.findViewById(R.id.vgi_left_rl_right_info);
		mapContainer = (FrameLayout) view.findViewById(R.id.vgi_left_fl_map_view);
		rightOverlay = (ImageView) view.findViewById(R.id.vgi_left_iv_right_overlay);
		sizeText = (TextView) view.findViewById(R.id.vgi_left_tv_size);
		deviceText = (TextView) view.findViewById(R.id.vgi_left_tv_device);
		fileSizeText = (TextView) view
				.findViewById(R.id.vgi_left_tv_file_size);
		hdrTimeText = (TextView) view
				.findViewById(R.id.vgi_left_tv_hdr_creation_time);
		normalInfoLayout = (LinearLayout) view
				.findViewById(R.id.vgi_left_ll_single_info);
		dateText = (TextView) view
				.findViewById(R.id.vgi_left_tv_creation_date);
		timeText = (TextView) view
				.findViewById(R.id.vgi_left_tv_creation_time);
		hdrIcon = (ImageView) view.findViewById(R.id.vgi_left_iv_hdr_icon);

		CollectionPicture thumbnailInfo = pictures
				.get(i);
		// The first small thumbnail is set for any picture that has small thumbnails; the second
		// is set only for HDR pictures.
		if (thumbnailInfo.getMultiSmallThumbnail() != null) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(thumbnailInfo.getMultiSmallThumbnail()[0]);
			thumbnailLeft.setImageBitmap(bitmap);
		}
		if (thumbnailInfo.isHdr()) {
			if (thumbnailInfo.getMultiSmallThumbnail() != null) {
				Bitmap bitmap = BitmapFactory
						.decodeFile(thumbnailInfo.getMultiSmallThumbnail()[1]);
				thumbnailRight.setImageBitmap(bitmap);
			}

			hdrInfoLayout.setVisibility(View.VISIBLE);
			normalInfoLayout.setVisibility(View.GONE);
			hdrIcon.setVisibility(View.VISIBLE);
			hdrTimeText.setVisibility(View.VISIBLE);
			// The space is placed inside the date pattern, so it appears at the front of the
			// formatted text.
			hdrTimeText.setText(context.getString(
					R.string.common_date_creation_title_v2,
					(new SimpleDateFormat(" "
							+ App.instance.getString(
									R.string.common_date_format_long)))
							.format(Long.valueOf(thumbnailInfo
									.getAddTimestamp()))));
		} else {
			hdrInfoLayout.setVisibility(View.GONE);
			normalInfoLayout.setVisibility(View.VISIBLE);
			hdrIcon.setVisibility(View.GONE);
			hdrTimeText.setVisibility(View.GONE);
			dateText.setText(context.getString(
					R.string.common_date_creation_title_v2,
					(new SimpleDateFormat(
							context.getString(R.string.common_date_format_short)))
							.format(Long.valueOf(thumbnailInfo
									.getAddTimestamp()))));
			// The time gets its own pattern, with ": " as a literal prefix, giving for example ":
			// 14:05:09".
			timeText.setText(context.getString(
					R.string.common_time_creation_title_v2,
					(new SimpleDateFormat(": HH:mm:ss"))
							.format(Long.valueOf(thumbnailInfo.getAddTimestamp()))));
		}
		// Pixel size is read from the first path. When ImageUtil.getImageSize returns null the
		// value is left blank; otherwise it reads like " 4000 X 3000".
		ImageSize imageSize = ImageUtil.getImageSize(thumbnailInfo
				.getMultiPath()[0]);
		sizeText.setText(context.getString(
				R.string.vgi_left_title_size_v2,
				(new StringBuilder(" ")).append(imageSize != null ? (new StringBuilder(
						String.valueOf(imageSize.width))
						.append(" X ").append(imageSize.height))
						.toString() : "").toString()));
		
		// A device name that is null or empty is shown as "-".
		deviceText.setText(context.getString(
				R.string.vgi_left_title_device_v2,
				(new StringBuilder(" "))
						.append(TextUtils.isEmpty(thumbnailInfo.getDevice()) ? "-"
								: thumbnailInfo.getDevice()).toString()));
		
		// file size shown in bytes below 1 KB, in KB below 1 MB, otherwise in MB
		File file = new File(thumbnailInfo.getMultiPath()[0]);
		// Traced: 500 bytes give "500Byte". 1536 bytes give 1536/1024 = 1, which is not below 1,
		// so "1.50K". 3670016 bytes are 3 whole MB, so they give 3584 / 1024.0 = "3.50M".
		fileSizeText.setText(context.getString(
				R.string.vgi_left_title_file_size_v2,
				(new StringBuilder(" ")).append(file.length() / 1024L / 1024L < 1L
						? file.length() / 1024L < 1L
								? new StringBuilder(String.valueOf(file.length()))
										.append("Byte").toString()
								: new StringBuilder(String.format("%.2f",
										Float.valueOf(file.length() / 1024.0F)))
										.append("K").toString()
						: new StringBuilder(String.format("%.2f",
								Float.valueOf(file.length() / 1024L / 1024.0F)))
								.append("M").toString())
						.toString()));
		
		double latitude = thumbnailInfo.getLatitude();
		double longitude = thumbnailInfo.getLogitude();
		// Coordinates of exactly 0,0 count as no location, so no map is added and the overlays are
		// left as laid out.
		if ((latitude != 0 || longitude != 0)
				&& NetworkUtils.isNetworkAvailable(context)) {
			leftOverlay.setVisibility(View.INVISIBLE);
			rightOverlay.setVisibility(View.INVISIBLE);
			mapToggleCount++;
			// A WebView that already exists is detached from its old parent. If its map page has
			// finished it is only re-centred through the script; if the page is still loading, it
			// gets a new client that calls initialize with the new position once the page has
			// finished. A new WebView loads the page first, and its client calls initialize once
			// the page has finished.
			if (mapViews[mapToggleCount % 2] != null) {
				if (mapViews[mapToggleCount % 2].getProgress() == 100)
					mapViews[mapToggleCount % 2].stopLoading();
				if (mapViews[(mapToggleCount + 1) % 2] != null
						&& mapViews[(mapToggleCount + 1) % 2].getProgress() == 100)
					mapViews[(mapToggleCount + 1) % 2].stopLoading();
				((ViewGroup) mapViews[mapToggleCount % 2].getParent())
						.removeView(mapViews[mapToggleCount % 2]);
				if (mapViews[mapToggleCount % 2].getProgress() == 100) {
					mapViews[mapToggleCount % 2].loadUrl((new StringBuilder(
							"javascript:initialize(")).append(latitude).append(",")
							.append(longitude).append(")").toString());
				} else {
					mapViews[mapToggleCount % 2]
							.setWebViewClient(new MapViewClient(this, latitude,
									longitude));
				}
			} else {
				mapViews[mapToggleCount % 2] = new WebView(context);
				mapViews[mapToggleCount % 2].getSettings().setJavaScriptEnabled(
						true);
				mapViews[mapToggleCount % 2]
						.loadUrl("file:///android_asset/googlemap.html");
				mapViews[mapToggleCount % 2]
						.setWebViewClient(new MapViewClient(this, latitude,
								longitude));
			}
			// The chosen WebView is added to fill this page's map container and is raised above
			// the container's other children.
			WebView webView = mapViews[mapToggleCount % 2];
			mapContainer.addView(webView,
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
			webView.bringToFront();
		}
		return view;
	}
}
