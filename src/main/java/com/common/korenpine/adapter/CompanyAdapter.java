/*
 * Lists company names in a list that shows at most five rows. refreshData swaps in a new list,
 * replacing null with an empty one, and redraws; getView reuses a Holder stored under a keyed tag.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends BaseAdapter {

	private Context context;
	private List<CompanyInfo> datas;

	public CompanyAdapter(Context context, List<CompanyInfo> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	public void refreshData(List<CompanyInfo> companys) {
		this.datas = companys;
		if (this.datas == null) {
			this.datas = new ArrayList<CompanyInfo>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the row count at five: eight companies show 5 rows, three show 3, and a null list
		// shows none.
		int returnCount = 0;
		if (datas == null) {
			returnCount = 0;
		} else if (datas.size() > 5) {
			returnCount = 5;
		}else {
			returnCount = datas.size();
		}
		return returnCount;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView name;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The holder lives under the R.id.company_list_tag_key tag, so a recycled view without
		// that tag is re-inflated instead of cast.
		if (convertView != null && convertView.getTag(R.id.company_list_tag_key) != null) {
			holder = (Holder) convertView.getTag(R.id.company_list_tag_key);
		} else {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_company_list_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_company_list_item_name);
			convertView.setTag(R.id.company_list_tag_key, holder);
		}

		CompanyInfo company = datas.get(position);
		holder.name.setText(company.getName());
		
		return convertView;
	}
}
