/*
 * Binds cached-download rows: title, type icon, a circular progress button that starts or pauses,
 * and a selection check box. Each row pairs an HSCacheDetail with the HashMap at the same index in
 * statusList, whose "status" entry drives the check box. 0 hides the check box, 1 shows it
 * unchecked, and 2 or 3 mean checked or unchecked by the user. Progress-button taps and check
 * changes are reported through the optional CacheManagerDetailListListener. The check listener
 * also writes 2 or 3 back into the row's map, so the choice survives row recycling.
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
import com.common.korenpine.downloader.Model;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.model.HSCacheDetail;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.view.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManagerDetailListAdapter extends BaseAdapter {
	public interface CacheManagerDetailListListener {
		/**
		 * isStart is false for download statuses -2 and -1, and true for 0 and 1.
		 */
		public void onProgressbarClick(int position, boolean isStart);

		/**
		 * Reports only the new checked state. The row's map has already been updated.
		 */
		public void onCheck(boolean isCheck);
	}

	private CacheManagerDetailListListener listener;
	private Context context;
	private List<HSCacheDetail> hsCacheDetailList;
	/**
	 * Must hold one map per detail row, each with a non-null "status" entry, because getView reads
	 * it with toString.
	 */
	private List<HashMap<String, Object>> statusList;

	public CacheManagerDetailListAdapter(Context context,
			List<HSCacheDetail> hsCacheDetailList,
			List<HashMap<String, Object>> statusList) {
		this.context = context;
		this.hsCacheDetailList = hsCacheDetailList;
		this.statusList = statusList;
		// Only the detail list gets an empty default. statusList is used as given.
		if (this.hsCacheDetailList == null) {
			this.hsCacheDetailList = new ArrayList<HSCacheDetail>();
		}
	}

	@Override
	public int getCount() {
		return hsCacheDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return hsCacheDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_cache_manager_detail, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info = (TextView) convertView
					.findViewById(R.id.cache_manager_info);
			holder.image = (ImageView) convertView
					.findViewById(R.id.cache_manager_icon);
			holder.progressBar = (CircleProgressBar) convertView
					.findViewById(R.id.cache_status_button);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.cache_select_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final HSCacheDetail hsCacheDetail = hsCacheDetailList.get(position);
		DownloaderBridgeModel task = hsCacheDetail.getTask();
		final Model status = hsCacheDetail.getStatus();
		// The serial number is prefixed only when above 1, as "stage.item" (2.010 shows as 2.10).
		if (hsCacheDetail.getTask().getSerialNum() > 1) {
			holder.title.setText((int) task.getSerialNum() + "." + Math.round(task.getSerialNum() % 1 * 1000) + " "
					+ hsCacheDetail.getTask().getName());
		} else {
			holder.title.setText(hsCacheDetail.getTask().getName());
		}
		// Type 0 gets the lesson icon. Every other type, 2 included, gets the file icon.
		if (task.getType() == 0) {
			holder.image.setImageResource(R.drawable.label_lesson_n);
		} else if (task.getType() == 2) {
			holder.image.setImageResource(R.drawable.label_file_n);
		} else {
			holder.image.setImageResource(R.drawable.label_file_n);
		}

		holder.progressBar.setText(null);
		// Percent is computed from progress over length and passed as an int.
		holder.progressBar
				.setTargetProgress((int) ((status.getProgress() / status
						.getLength()) * 100.0));
		// Status -2 and 1 both show cached size over total size. -2 uses the start icon and 1 uses
		// the pause icon.
		if (status.getStatus() == -2) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar
					.setBmpResId(R.drawable.ic_download_start);
			holder.info.setText("已缓存"
					+ StringUtil.formatDataSize(context, status.getProgress())
					+ "/共"
					+ StringUtil.formatDataSize(context, status.getLength()));
		} else if (status.getStatus() == -1) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar
					.setBmpResId(R.drawable.ic_download_start);
			holder.info.setText("缓存失败，请重试");
		} else if (status.getStatus() == 0) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar
					.setBmpResId(R.drawable.ic_download_pause);
			holder.info.setText("等待缓存");
		} else if (status.getStatus() == 1) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar
					.setBmpResId(R.drawable.ic_download_pause);
			holder.info.setText("已缓存"
					+ StringUtil.formatDataSize(context, status.getProgress())
					+ "/共"
					+ StringUtil.formatDataSize(context, status.getLength()));
		} else if (status.getStatus() == 2) {
			// Status 2 hides the button, and the check-box code below leaves it hidden.
			holder.progressBar.setVisibility(View.GONE);
			holder.info.setText("已缓存完成");
		}

		// Status is captured per bind, so a tap reports the status shown when the row was last
		// drawn. Status 2 reports nothing.
		holder.progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status.getStatus() == -2) {
					if (listener != null) {
						listener.onProgressbarClick(position, false);
					}
				} else if (status.getStatus() == -1) {
					if (listener != null) {
						listener.onProgressbarClick(position, false);
					}
				} else if (status.getStatus() == 0) {
					if (listener != null) {
						listener.onProgressbarClick(position, true);
					}
				} else if (status.getStatus() == 1) {
					if (listener != null) {
						listener.onProgressbarClick(position, true);
					}
				}
			}
		});

		final HashMap<String, Object> map = statusList.get(position);
		// The listener is attached after setChecked below, so the programmatic check does not
		// fire it.
		final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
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
		// Recycled rows still carry the listener from their previous position. Clearing it keeps
		// setChecked from writing into another row's map.
		holder.check.setOnCheckedChangeListener(null);
		if (Integer.valueOf(map.get("status").toString()) == 1) {
			holder.check.setVisibility(View.VISIBLE);
			if (status.getStatus() != 2) {
				// In state 1 the button is hidden for unfinished items. Finished items already hid
				// it above.
				holder.progressBar.setVisibility(View.GONE);
			}
			holder.check.setChecked(false);
		} else if (Integer.valueOf(map.get("status").toString()) == 0) {
			holder.check.setVisibility(View.GONE);
			if (status.getStatus() != 2) {
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			holder.check.setChecked(false);
		} else if (Integer.valueOf(map.get("status").toString()) == 2) {
			// States 2 and 3 hide the button for every item, finished or not, and show the check
			// box.
			holder.progressBar.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(true);
		} else if (Integer.valueOf(map.get("status").toString()) == 3) {
			holder.progressBar.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(false);
		}
		// Attached only after the state is applied, so later user taps update this row's map.
		holder.check.setOnCheckedChangeListener(checkListener);

		return convertView;
	}

	public void setCacheManagerDetailListListener(
			CacheManagerDetailListListener listener) {
		this.listener = listener;
	}

	class Holder {
		TextView title, info;
		ImageView image;
		CircleProgressBar progressBar;
		CheckBox check;
	}

}
