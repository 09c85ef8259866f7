/*
 * Builds list rows from HomeItem2 entries and picks a layout from the last two decimal digits of
 * each item's type, that is, type % 100. Each layout stores its holder on the row under its own
 * tag key. A recycled row is therefore reused only when it already carries the key of the branch
 * now being rendered; otherwise a new layout is inflated. The branches for codes ending in 05 and
 * 03 look up an image view and a text view and apply the FontUtil typeface once, at inflation. An
 * item whose code matches no branch gets a blank View when no row was passed in.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.HomeItem2;
import com.common.korenpine.util.font.FontUtil;

import java.util.List;

public class Home2Adapter extends BaseAdapter{

	/**
	 * Used only to get a LayoutInflater and the FontUtil instance.
	 */
	private Context context;
	/**
	 * Kept by reference and never null-checked, so the constructor must receive a non-null list.
	 */
	private List<HomeItem2> datas;
	
	
	public Home2Adapter(Context context, List<HomeItem2> datas) {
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
		// The id is just the position, so it changes whenever items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HomeItem2 item= datas.get(position);

		//type 末两位为00的表示是标题
		if(item.getType()%100==0){
			
			TitleHolder holder=null;
			// Codes such as 1200 or 300 both give 0 here and share the title layout; the tag
			// lookup returns null for a row built by another branch, which forces a fresh inflate.
			if(convertView!=null && convertView.getTag(R.id.home2_title_key)!=null){
				holder=(TitleHolder) convertView.getTag(R.id.home2_title_key);
			}else{
				holder= new TitleHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_home2_title, null);
				convertView.setTag(R.id.home2_title_key, holder);
			}
			
			
		}else if(item.getType()%100==9 || item.getType()%100==8){
			
			NoticeHolder holder=null;
			if(convertView!=null && convertView.getTag(R.id.home2_notice_key)!=null){
				holder=(NoticeHolder) convertView.getTag(R.id.home2_notice_key);
			}else{
				holder= new NoticeHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_home2_notice, null);
				convertView.setTag(R.id.home2_notice_key, holder);
			}
			
		}else if(item.getType()%100==5){
			
			NoticeHolder holder=null;
			// Codes 05 and 03 inflate the same layout but under different tag keys, so a row
			// inflated for 05 is not reused for 03.
			if(convertView!=null && convertView.getTag(R.id.home2_count_key)!=null){
				holder=(NoticeHolder) convertView.getTag(R.id.home2_count_key);
			}else{
				holder= new NoticeHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_home_count_top, null);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.text=(TextView) convertView.findViewById(R.id.text);
				FontUtil.getInstance(context).setTextTypeFace(holder.text);
				convertView.setTag(R.id.home2_count_key, holder);
			}
			
		}else if(item.getType()%100==3){
			
			NoticeHolder holder=null;
			if(convertView!=null && convertView.getTag(R.id.home2_course_key)!=null){
				holder=(NoticeHolder) convertView.getTag(R.id.home2_course_key);
			}else{
				holder= new NoticeHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_home_count_top, null);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.text=(TextView) convertView.findViewById(R.id.text);
				FontUtil.getInstance(context).setTextTypeFace(holder.text);
				convertView.setTag(R.id.home2_course_key, holder);
			}
			
		}
		
		// Reached only when no branch matched and the list handed in no recycled row; a plain View
		// keeps the return value non-null.
		if(convertView==null){
			convertView=new View(context);
		}
		
		return convertView;
	}
	
	
	/**
	 * Holder types attached to rows through setTag with a resource key, not the default tag.
	 */
	class TitleHolder{
		TextView text;
	}
	
	class CountHolder{
		ImageView img;
		TextView text;
		ImageView arraw;
		TextView enterTip;
	}
	
	class CourseHolder{
		ImageView img;
		TextView text;
		ImageView arraw;
		TextView enterTip;
	}
	
	class NoticeHolder{
		ImageView img;
		TextView text;
		ImageView arraw;
		TextView enterTip;
	}

}
