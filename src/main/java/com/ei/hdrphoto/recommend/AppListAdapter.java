/*
 * Backs the recommendation ListView with the current list of AppItems, drawing each row from a
 * recycled view and its holder. Icons come from the shared BitmapCache: each row first shows the
 * default icon and switches to a rounded copy of the cached bitmap if one is present. At
 * construction the adapter registers an AdapterObserver with the cache, so every cache
 * notification redraws the rows, and each row then looks up its bitmap again.
 */
package com.ei.hdrphoto.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.share.BitmapCache;

import java.util.List;

final class AppListAdapter extends BaseAdapter {
	final RecommendAppsActivity activity;
	private List<AppItem> apps = null;
	private BitmapCache shareManager = BitmapCache.getInstance();
	private AdapterObserver observer = new AdapterObserver(this);

	public AppListAdapter(RecommendAppsActivity a) {
		super();
		this.activity = a;
		shareManager.registerObserver(observer);
	}

	public final AppItem getAppItem(int position) {
		// Returns null before the first load; callers must pass a position below getCount.
		return (apps == null) ? null : apps.get(position);
	}

	public final void setApps(List<AppItem> apps) {
		// Sends no notification itself; callers call notifyDataSetChanged afterwards, as
		// LoadAppsTask does.
		this.apps = apps;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, which also means getView is never asked for a row, so
		// apps.get there never sees null.
		return (apps == null) ? 0 : apps.size();
	}

	@Override
	public final Object getItem(int position) {
		return (apps == null) ? null : apps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		// Inflation and findViewById run only for new row views; recycled views already carry
		// their holder in the tag.
		if (convertView == null) {
			holder = new AppViewHolder(activity);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ctrl_app_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.title = (TextView) convertView.findViewById(R.id.app_title);
			holder.description = (TextView) convertView.findViewById(R.id.app_description);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		AppItem app = apps.get(position);
		String url = app.getAppImgUrl();
		// The reset is needed because a recycled row may still show another app's icon. The icon
		// stays the default when the URL is empty or the cache has no bitmap for it.
		holder.icon.setImageResource(R.drawable.app_icon_default); // reset

		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = shareManager.getBitmap(url);
			if (bitmap != null) {
				Bitmap roundedBM = ImageUtil.toRoundCorner(bitmap, 20);
				holder.icon.setImageBitmap(roundedBM);
			}
		}

		holder.title.setText(app.getAppName());
		holder.description.setText(app.getAppDesc());

		return convertView;
	}
}
