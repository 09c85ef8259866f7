/*
 * Binds cache entries to list rows that show a title, a cover image, a progress ring and a
 * selection checkbox, taking each row's selection state from a parallel list of maps keyed
 * "status". getView reuses a Holder stored as the row's tag and draws the download state into the
 * ring and info text. The status map then decides whether the ring and the checkbox are visible.
 * Ring clicks and checkbox changes go to the optional CacheManagerListListener set with
 * setCacheManagerListListener, and checkbox changes are also written back into the map so recycled
 * rows keep their state. cacheList and statusList must be index-aligned, and statusList is never
 * null-checked.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.HSCache;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManagerListAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader mImageLoader;
	private List<HSCache> cacheList;
	private List<HashMap<String, Object>> statusList;

	public CacheManagerListAdapter(Context context,
			List<HSCache> cacheList,
			List<HashMap<String, Object>> statusList) {
		this.context = context;
		mImageLoader = ImageLoader.getInstance(context);
		this.cacheList = cacheList;
		this.statusList = statusList;
		// A null cacheList becomes an empty list so getCount returns 0 instead of throwing;
		// statusList gets no such fallback.
		if (this.cacheList == null) {
			this.cacheList = new ArrayList<HSCache>();
		}
	}

	@Override
	public int getCount() {
		return cacheList.size();
	}

	@Override
	public Object getItem(int position) {
		return cacheList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever rows are inserted or removed.
		return position;
	}

	/**
	 * Caches the child views so findViewById runs only once per inflated row; on reuse the holder
	 * comes back through getTag.
	 */
	class Holder {
		TextView title;
		ImageView image;
		TextView info;
		CircleProgressBar progressBar;
		CheckBox check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_cache_manager, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info = (TextView) convertView
					.findViewById(R.id.cache_manager_info);
			holder.image = (ImageView) convertView
					.findViewById(R.id.cache_manager_image);
			holder.progressBar = ((CircleProgressBar) convertView
					.findViewById(R.id.cache_status_button));

			holder.check = (CheckBox) convertView
					.findViewById(R.id.cache_select_check);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final HSCache cache = cacheList.get(position);

		holder.title.setText(cache.getCategoryName());
		// A recycled row still carries the previous entry's values, so every holder view is reset
		// on each bind.
		holder.progressBar.setText(null);
		holder.progressBar.setTargetProgress((int) cache.getProgress());
		// A started entry shows the pause icon and a paused one the start icon, with
		// finished/total, e.g. 3 of 10 gives "已缓存3/10课". Any other status hides the ring and shows
		// only the total, "已缓存10课".
		if (cache.getStatus() == HSCache.STATE_START) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setBmpResId(R.drawable.ic_download_pause);
			holder.info.setText("已缓存" + cache.getFinishNumber() + "/"
					+ cache.getTotalNumber() + "课");
		} else if (cache.getStatus() == HSCache.STATE_PAUSE) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setBmpResId(R.drawable.ic_download_start);
			holder.info.setText("已缓存" + cache.getFinishNumber() + "/"
					+ cache.getTotalNumber() + "课");
		} else {
			holder.progressBar.setVisibility(View.GONE);
			holder.info.setText("已缓存" + cache.getTotalNumber() + "课");
		}
		mImageLoader.displayImage(context.getResources().getString(R.string.imageurl)+cache.getImageUrl(),
				holder.image, R.drawable.course_default);

		View.OnClickListener pauseResumeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is read when the click happens, not at bind time. The flag is true
				// for started and false for paused, and clicks in any other status are ignored.
				if (cache.getStatus() == HSCache.STATE_START) {
					if (listener != null) {
						listener.onProgressbarClick(position, true);
					}
				} else if (cache.getStatus() == HSCache.STATE_PAUSE) {
					if (listener != null) {
						listener.onProgressbarClick(position, false);
					}
				}
			}

		};
		holder.progressBar.setOnClickListener(pauseResumeListener);

		// Row status values: 0 hides the checkbox, 1 shows it unchecked, 2 is checked, 3 is
		// unchecked.
		final HashMap<String, Object> map = statusList.get(position);
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Values written here are what the branches below read on the next bind, so a
				// checked row stays checked after scrolling.
				map.remove("status");
				if (isChecked) {
					map.put("status", 2);
					if (listener != null) {
						listener.onCheck(true);
					}
				} else {
					map.put("status", 3);
					if (listener != null) {
						listener.onCheck(false);
					}
				}
			}
		};

		// The listener is detached while setChecked below restores the row's state, and attached
		// afterwards, so binding a row neither rewrites the map nor calls onCheck.
		holder.check.setOnCheckedChangeListener(null);
		// The map must hold a non-null "status", or toString throws. Modes 0 and 1 change the ring
		// only for entries that are not finished, while 2 and 3 always hide it. Any value outside
		// 0–3 leaves the checkbox as the previous binding left it.
		if (Integer.valueOf(map.get("status").toString()) == 1) {
			holder.check.setVisibility(View.VISIBLE);
			if (cache.getStatus() != HSCache.STATE_FINISH) {
				holder.progressBar.setVisibility(View.GONE);
			}
			holder.check.setChecked(false);
		} else if (Integer.valueOf(map.get("status").toString()) == 0) {
			holder.check.setVisibility(View.GONE);
			if (cache.getStatus() != HSCache.STATE_FINISH) {
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			holder.check.setChecked(false);
		}else if (Integer.valueOf(map.get("status").toString()) == 2) {
			holder.progressBar.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(true);
		}else if (Integer.valueOf(map.get("status").toString()) == 3) {
			holder.progressBar.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(false);
		}
		holder.check.setOnCheckedChangeListener(checkChangeListener);



		return convertView;
	}

	public interface CacheManagerListListener {
		public void onProgressbarClick(int position, boolean b);

		public void onCheck(boolean b);
	}

	/**
	 * Null until setCacheManagerListListener is called, which is why every callback above checks
	 * it.
	 */
	private CacheManagerListListener listener;

	public void setCacheManagerListListener(final CacheManagerListListener listener) {
		this.listener = listener;
	}
}
