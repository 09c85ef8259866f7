/*
 * Fills the home list from HomeItem entries using two row layouts. Types 1000 and 600 get an
 * image-and-text row whose divider line follows the item's shadow flag. Every other type gets a
 * notice row with an arrow and an enter tip. Each holder sits under its own tag key, so a recycled
 * view is reused only by the branch that created it. Notice text is colored through
 * AppHelper.setTextColor, first according to whether the item has a name, then again for
 * particular type codes. For 904 and 906 the item's data is read as an Exam, and its status
 * chooses between the arrow and the tip.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Exam;
import com.common.korenpine.model.HomeItem;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.font.FontUtil;

import java.util.List;

/**
 * 首页ListView的适配器
 */

public class HomeListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Held by reference; getCount and getView read it directly, so it must be non-null.
	 */
	private List<HomeItem> datas;


	public HomeListAdapter(Context context, List<HomeItem> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HomeItem item= datas.get(position);

		// Only these two exact codes take the simple layout; every other value, including unknown
		// ones, falls to the notice layout.
		if(item.getType()== 1000 || item.getType()== 600){
			
			BaseHolder holder=null;
			if(convertView!=null && convertView.getTag(R.id.home_list_tag_base_key)!=null){
				holder=(BaseHolder) convertView.getTag(R.id.home_list_tag_base_key);
			}else{
				holder= new BaseHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_home_count_top, null);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.text=(TextView) convertView.findViewById(R.id.text);
				holder.line=(LinearLayout) convertView.findViewById(R.id.line);
				FontUtil.getInstance(context).setTextTypeFace(holder.text);
				convertView.setTag(R.id.home_list_tag_base_key, holder);
			}
			
			// Visibility is set both ways on every bind because a recycled row may still show the
			// previous item's line.
			if(item.isHasShadow()){
				holder.line.setVisibility(View.VISIBLE);
			}else{
				holder.line.setVisibility(View.GONE);
			}
			
			holder.img.setImageResource(item.getResId());
			holder.text.setText(item.getText());
			
		}else{

			Holder holder=null;
			if(convertView!=null && convertView.getTag(R.id.home_list_tag_key)!=null){
				holder=(Holder) convertView.getTag(R.id.home_list_tag_key);
			}else{
				holder= new Holder();
                convertView=LayoutInflater.from(context).inflate(R.layout.list_item_home_notice, null);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.text=(TextView) convertView.findViewById(R.id.text);
				holder.arraw=(ImageView)convertView.findViewById(R.id.arraw);
				holder.enterTip=(TextView) convertView.findViewById(R.id.enterTip);
				FontUtil.getInstance(context).setTextTypeFace(holder.text);
				FontUtil.getInstance(context).setTextTypeFace(holder.enterTip);
				convertView.setTag(R.id.home_list_tag_key, holder);
			}

			holder.img.setImageResource(item.getResId());
			holder.text.setText(item.getText());
			// Arrow and tip are reset to their defaults before the switch, since a recycled row
			// may have had the tip shown for an exam item.
			holder.arraw.setVisibility(View.VISIBLE);
			holder.enterTip.setVisibility(View.GONE);

			// With no name, an empty string and a different color value are passed, so nothing
			// inside the text is singled out.
			if(item.getName()!=null)
			AppHelper.setTextColor(holder.text, item.getText(),item.getName(),0xffec664b);
			else
				AppHelper.setTextColor(holder.text, item.getText(),"",0xff000000);

			// These cases call setTextColor a second time with another color value, after the
			// default coloring above.
			switch (item.getType()) {
				case 400:

					if(item.getName()!=null) {
						AppHelper.setTextColor(holder.text, item.getText(), item.getName(), 0xff9dcba7);
					}
					break;
				case 500:
					if(item.getName()!=null) {
						AppHelper.setTextColor(holder.text, item.getText(), item.getName(), 0xff9dcba7);
					}
					break;
				case 801:
					AppHelper.setTextColor(holder.text, item.getText(),item.getName(),0xff9dcba7);
					break;

				case 904:
				case 906:
					AppHelper.setTextColor(holder.text, item.getText(),item.getName(),0xffec664b);
					// The cast requires the data of 904 and 906 items to be an Exam with a
					// non-null status; only the exact value "start" swaps the arrow for the enter
					// tip.
					Exam e=(Exam)item.getData();
					if(e.getStatus().equals("start")){
						holder.arraw.setVisibility(View.GONE);
						holder.enterTip.setVisibility(View.VISIBLE);
					}

					break;
				default:
					break;
			}

		}


		return convertView;
	}


	class BaseHolder{
		ImageView img;
		TextView text;
		LinearLayout line;
	}

	class Holder{
		ImageView img;
		TextView text;
		ImageView arraw;
		TextView enterTip;
	}

}
