/*
 * Backs an answer-card pager with one page per entry of questions, each page a grid of numbered
 * cells, one per question. Page i uses questions.get(i) and the title listTabTitle.get(i), so the
 * two lists must line up by index. Subclasses supply the page and cell layouts, the tab text and
 * the cell styling. Each question's "quesType", "id" and, by default, "examineeAnswer" fields are
 * read by name through ReflectUtil. Cell taps go to the optional OnCardItemClickListener together
 * with that page's question list.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.common.korenpine.util.ReflectUtil;
import com.common.korenpine.view.ViewPagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @说明：; 练习和考试的答题卡适配器;
 * 
 */
public abstract class BaseCardAdapter<T> extends PagerAdapter implements
		ViewPagerSlidingTab.OnTabChangeListener {

	protected List<ArrayList<T>> questions;
	protected List<String> listTabTitle;
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Template ID. It is handed to setBackgroudResourceAndColor as a string for every cell.
	 */
	protected int tempId;
	/**
	 * Optional. When it is null, cell taps do nothing.
	 */
	protected OnCardItemClickListener cardCallBack;

	public void setOnCardItemClickListener(OnCardItemClickListener callBack) {
		cardCallBack = callBack;
	}

	/**
	 * 
	 * @param tempId
	 *            模板Id
	 */
	public BaseCardAdapter(ArrayList<ArrayList<T>> questionList,
			List<String> listTabTitle, Context context, int tempId) {
		this.questions = questionList;
		this.listTabTitle = listTabTitle;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.tempId = tempId;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return listTabTitle.get(position);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key returned by instantiateItem, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container,
			final int position) {
		// Each page gets a fresh view and its own grid adapter over that page's questions.
		View view = inflatePagerItemView();
		GridView gvCard = getGridView(view);
		final GridAdater mGridAdater = new GridAdater(mContext,
				questions.get(position));
		// Called with the inflated page so the subclass can set its text before the page is
		// attached.
		changeDiscription(position, view);

		gvCard.setAdapter(mGridAdater);
		// The grid adapter is also its item-click listener, so taps know which page's list they
		// belong to.
		gvCard.setOnItemClickListener(mGridAdater);
		((ViewPager) container).addView(view, 0);
		// Returned as the page key that isViewFromObject and destroyItem rely on.
		return view;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Grid adapter for one page. Cell labels are numbered within the page, not across pages.
	 */
	private class GridAdater extends BaseAdapter implements AdapterView.OnItemClickListener {

		private List<T> gridQuestions;

		public GridAdater(Context mContext, List<T> list) {
			this.gridQuestions = list;
		}

		@Override
		public int getCount() {
			return gridQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made each call. It is replaced by the tagged holder when the view is
			// recycled.
			HolderView holder = new HolderView();
			if (convertView == null) {
				convertView = inflateGridView();
				holder.tvCard = (TextView) getGridViewItem(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			T model = gridQuestions.get(position);
			// Cells show 1-based positions. For example, the third cell in a page reads "3".
			holder.tvCard.setText(String.valueOf(position + 1));
			// Both values are read by field name, so the model class must have fields named
			// "quesType" and "id".
			String quesType = ReflectUtil.getFieldValue(model, "quesType");
			String modelId = ReflectUtil.getFieldValue(model, "id");
			setBackgroudResourceAndColor(holder.tvCard,
					getModelAnswer(model, quesType), quesType, tempId + "",
					modelId, model);
			return convertView;
		}

		class HolderView {
			TextView tvCard;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (cardCallBack != null) {
				// position counts within this page, and the list passed is this page's questions,
				// not the whole card.
				cardCallBack.onItemClick(parent, view, position, id,
						gridQuestions);
			}
		}

	}

	protected String getDefaultModelAnsWer(T model) {
		// Reads the model's "examineeAnswer" field by name.
		return ReflectUtil.getFieldValue(model, "examineeAnswer");
	}

	/* 子类需要实现的方法start */
	/**
	 * 在子类中重写，方便子类实现
	 * 
	 * @param model
	 * @param quesType
	 * @return
	 */
	public String getModelAnswer(T model, String quesType) {
		// Default answer for styling a cell. Override it when the answer lives under another field
		// or depends on quesType.
		return getDefaultModelAnsWer(model);
	}

	/**
	 * 
	 * @param view
	 *            ，需要进行修改tab显示的view
	 * @param position
	 *            ，当前viewPager视图位置
	 */
	protected abstract void changeDiscription(int position, View view);

	/**
	 * 
	 * @param view
	 *            ，item标识View
	 * @return, 该view为gridView的实例;
	 */
	protected abstract GridView getGridView(View view);

	/**
	 * 
	 * @param view
	 *            ，item标识View
	 * @return ，该view为TextView的实例
	 */
	protected abstract View getGridViewItem(View view);

	/**
	 * 
	 * @return：返回viewPage 的ItemView;
	 */
	protected abstract View inflatePagerItemView();

	/**
	 * 
	 * @return ，返回每项需要的view，带有TxetView
	 */
	protected abstract View inflateGridView();

	/**
	 * 
	 * @param tvCard
	 *            ，答题卡实体
	 * @param answer
	 *            ，每一项答案
	 * @param quesType
	 *            ，问题类型
	 * @param tempId
	 *            ，模板id
	 */
	public abstract void setBackgroudResourceAndColor(TextView tvCard,
			String answer, String quesType, String tempId, String modelId,
			T model);

	/* 子类需要实现的方法end */

	/**
	 * 
	 * @说明：; 考试答题卡的接口回调事件
	 * 
	 */
	public interface OnCardItemClickListener<T> {
		/**
		 * Receives the tapped cell's position within its page together with that page's list.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id, List<T> questions);
	}

}
