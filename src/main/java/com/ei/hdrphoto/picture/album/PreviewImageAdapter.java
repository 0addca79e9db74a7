/*
 * Builds the full-size gallery page for each picture as a PreviewImageView. Plain pictures show
 * their medium thumbnail. HDR pictures get one composed bitmap holding both medium thumbnails,
 * with a left and a right overlay drawn over them. The thumbnails are stacked top and bottom when
 * the first one is landscape, and placed side by side otherwise.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.CollectionPicture;
import com.ei.hdrphoto.query.PictureQuery;

final class PreviewImageAdapter extends CollectionPictureAdapter {

	public PreviewImageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		CollectionPicture picture = pictures.get(i);
		PreviewImageView imageView = new PreviewImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		try {
			if (picture.isHdr()) {
				Bitmap resultBitmap = null;
				String[] thumbnails = picture.getMultiMediumThumbnail();
				// Without medium thumbnails, the stored thumbnail paths are cleared and saved
				// through PictureQuery, and the page shows no image.
				if (thumbnails == null) {
					picture.setMediumThumbnail(null);
					picture.setSmallThumbnail(null);
					PictureQuery.update(context, picture);
				} else {
					Bitmap thumbnailA = BitmapFactory
							.decodeFile(thumbnails[0]);
					Bitmap thumbnailB = BitmapFactory
							.decodeFile(thumbnails[1]);
					Bitmap overlayA = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.ic_portrait_gallery_overlay_left);
					Bitmap overlayB = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.ic_portrait_gallery_overlay_right);
					Bitmap nThumbnailA;
					Bitmap nThumbnailB;
					
					// A landscape thumbnail is scaled to fit both half the screen height and the
					// full width, using the smaller factor. 800x600 on a 1080x1920 screen gives
					// min(960/600, 1080/800) = 1.35, so 1080x810. The same matrix is applied to
					// the second thumbnail.
					if (thumbnailA.getWidth() > thumbnailA.getHeight()) {
						Matrix matrix = new Matrix();
						float scaleH = App.screenHeight / 2f
								/ thumbnailA.getHeight();
						float scaleW = App.screenWidth * 1f
								/ thumbnailA.getWidth();
						float scale = scaleH < scaleW ? scaleH : scaleW;
						matrix.postScale(scale, scale);
						nThumbnailA = Bitmap.createBitmap(thumbnailA, 0, 0,
								thumbnailA.getWidth(), thumbnailA.getHeight(),
								matrix, true);
						nThumbnailB = Bitmap.createBitmap(thumbnailB, 0, 0,
								thumbnailB.getWidth(), thumbnailB.getHeight(),
								matrix, true);
						resultBitmap = Bitmap.createBitmap(App.screenWidth,
								2 * nThumbnailA.getHeight()
										+ App.scaleDimension(10),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(resultBitmap);
						canvas.drawBitmap(nThumbnailA, 0, 0, null);
						canvas.drawBitmap(overlayA, (App.screenWidth - overlayA.getWidth()) / 2, 0, null);
						canvas.drawBitmap(nThumbnailB, 0, 
								nThumbnailA.getHeight() + App.scaleDimension(20), null);
						canvas.drawBitmap(overlayB, (App.screenWidth - overlayA.getWidth()) / 2, 
								nThumbnailA.getHeight() + App.scaleDimension(20), null);
						
					}else{
						Matrix matrix = new Matrix();
						// Portrait thumbnails are scaled so each fills half the width less 10
						// pixels: a thumbnail 600 wide on a 1080 screen gets 530/600, about 0.88.
						float scale = (App.screenWidth / 2f - 10) / thumbnailA.getWidth();
						matrix.postScale(scale, scale);
						nThumbnailA = Bitmap.createBitmap(thumbnailA, 0, 0,
								thumbnailA.getWidth(), thumbnailA.getHeight(),
								matrix, true);
						nThumbnailB = Bitmap.createBitmap(thumbnailB, 0, 0,
								thumbnailB.getWidth(), thumbnailB.getHeight(),
								matrix, true);
						resultBitmap = Bitmap.createBitmap(App.screenWidth + App.scaleDimension(10),
								nThumbnailA.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(resultBitmap);
						canvas.drawBitmap(nThumbnailA, 0, 0, null);
						canvas.drawBitmap(overlayA, (nThumbnailA.getWidth() 
								- overlayA.getWidth()) / 2, 0, null);
						// This x equals the result width minus the scaled width, so the second
						// thumbnail sits flush with the right edge.
						canvas.drawBitmap(nThumbnailB, nThumbnailA.getWidth() + (
								resultBitmap.getWidth() - nThumbnailA.getWidth() * 2), 0, null);
						// The right overlay mirrors the left overlay's offset, measured from the
						// right edge using the left overlay's width.
						canvas.drawBitmap(overlayB, resultBitmap.getWidth() - overlayA.getWidth() 
								- (nThumbnailA.getWidth() - overlayA.getWidth()) / 2, 0, null);
					}
					
					// The scaled copies and overlays have already been drawn into resultBitmap, so
					// they are recycled here, while the composed bitmap stays in use.
					nThumbnailA.recycle();
					nThumbnailB.recycle();
					overlayA.recycle();
					overlayB.recycle();
					LogUtil.debug("resultBitmap width:"
							+ resultBitmap.getWidth() + ",height:"
							+ resultBitmap.getHeight());
				}
				imageView.setImageBitmap(resultBitmap);
			} else {
				imageView.setImageBitmap(BitmapFactory.decodeFile(picture
						.getMediumThumbnail()));
			}
		} catch (Exception exception) {
			// Any failure, such as a null decode result, leaves the page empty and requests
			// garbage collection.
			exception.printStackTrace();
			imageView.setImageBitmap(null);
			System.gc();
		}
		return imageView;
	}

}
