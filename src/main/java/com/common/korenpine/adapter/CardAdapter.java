/*
 * Specializes BaseCardAdapter for an exam or practice answer card, chosen by isExam at
 * construction. Each override picks the exam or practice layout and view ids. Question models are
 * generic and read by field name through ReflectUtil ("quesType", "answer", "blankAnswer1",
 * "imgSrc"). changeDiscription labels a page with its question type and count, and
 * setBackgroudResourceAndColor styles each card cell by whether it is answered and whether it is
 * the current question.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter<T> extends BaseCardAdapter<T> {

	private boolean isExam = true;

	public CardAdapter(ArrayList<ArrayList<T>> questionList, List<String> listTabTitle, Context context, int tempId, boolean isExam) {
		super(questionList, listTabTitle, context, tempId);
		this.isExam = isExam;
	}

	/**
	 * Each inner list of questions is one page, and its first question's quesType names the whole
	 * page: five "judge" questions give the judge string plus "(共5题)". An unrecognized type leaves
	 * the name empty. The method returns early when the lists are empty or the page's first
	 * question is null.
	 */
	protected void changeDiscription(int position, View view) {

		if (questions == null || questions.size() <= 0
				|| listTabTitle == null || listTabTitle.size() <= 0
				|| questions.get(position) == null || questions.get(position).get(0) == null) {
			return;
		}

		int everyScore = 0;
		int sumNum = questions.get(position).size();

		T model = questions.get(position).get(0);
		String type = "";
		String questionType = ReflectUtil.getFieldValue(model, "quesType");
		if (!TextUtils.isEmpty(questionType)) {
			if (questionType.equals("single")) {
				type = mContext.getString(R.string.single);
			} else if (questionType.equals("multiple")) {
				type = mContext.getString(R.string.multi);
			} else if (questionType.equals("judge")) {
				type = mContext.getString(R.string.judge);
			} else if (questionType.equals("blank")) {
				type = mContext.getString(R.string.blank);
			} else if (questionType.equals("answer")) {
				type = mContext.getString(R.string.answer);
			}
		}

		int totalScore = everyScore * sumNum;
		TextView tvDisc = null;
		if (isExam) {
			tvDisc = (TextView) view.findViewById(R.id.tv_exam_card_page_item_disc);
		} else {
			tvDisc = (TextView) view.findViewById(R.id.tv_practice_card_page_item_disc);
		}
		// The lookup returns null when the inflated layout lacks the id for the current mode, in
		// which case nothing is written.
		if (tvDisc != null) {
			tvDisc.setText(type + "(共" + sumNum + "题)");
		}

	}

	@Override
	protected View inflatePagerItemView() {
		return isExam ? mInflater.inflate(
				R.layout.layout_exam_card_page_item, null) : mInflater.inflate(
				R.layout.layout_practice_card_page_item, null);
	}

	@Override
	protected GridView getGridView(View view) {
		return isExam ? (GridView) view.findViewById(R.id.gv_exam_card_page_item)
				: (GridView) view.findViewById(R.id.gv_practice_card_page_item);
	}

	@Override
	protected View inflateGridView() {
		return isExam ? mInflater.inflate(
				R.layout.layout_exam_card_gridview_item, null) : mInflater.inflate(
				R.layout.layout_practice_card_gridview_item, null);
	}

	@Override
	protected View getGridViewItem(View convertView) {
		return isExam ? convertView
				.findViewById(R.id.tv_exam_card_gridview_item_number) : convertView
				.findViewById(R.id.tv_practice_card_gridview_item_number);
	}

	@Override
	public void setBackgroudResourceAndColor(TextView tvCard, String answer, String quesType, String tempId, String modelId, T model) {
		if (isExam) {
			tvCard.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			int HuiColor = 0xff939393;
			tvCard.setTextColor(HuiColor);
		}
		if (!TextUtils.isEmpty(answer) && !answer.equals("null")) {
			if (!TextUtils.isEmpty(tempId) && modelId.equals(tempId)) {
				tvCard.setBackgroundResource(R.drawable.current_card_choose);
			} else {
				tvCard.setBackgroundResource(R.drawable.card_chooose);
			}
			if (!isExam) {
				int whiteColor = 0xffffffff;
				tvCard.setTextColor(whiteColor);
			}
		} else {
			if (!TextUtils.isEmpty(tempId) && modelId.equals(tempId)) {
				tvCard.setBackgroundResource(R.drawable.current_card_unchoose);
			} else {
				tvCard.setBackgroundResource(R.drawable.card_unchooose);
			}
			if (!isExam) {
				int HuiColor = 0xff939393;
				tvCard.setTextColor(HuiColor);
			}
		}
	}

	@Override
	public String getModelAnswer(T model, String quesType) {
		String answer;
		if (isExam) {
			if (quesType.equals("blank")) {
				answer = ReflectUtil.getFieldValue(model, "blankAnswer1");
			} else if (quesType.equals("answer")) {
				answer = ReflectUtil.getFieldValue(model, "answer");
				if (TextUtils.isEmpty(answer) || answer.equals("null")) {
					answer = ReflectUtil.getFieldValue(model, "imgSrc");
				}
			} else {
				answer = ReflectUtil.getFieldValue(model, "answer" );
			}

		} else {
			answer = super.getDefaultModelAnsWer(model);
		}

		return answer;

	}

}
