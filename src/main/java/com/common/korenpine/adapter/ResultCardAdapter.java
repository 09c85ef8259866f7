/*
 * Fills result-card pages for questions grouped by type, one page per group, in either exam or
 * practice mode. For each page, changeDiscription reads the group's question type and per-question
 * score by field name through reflection. It combines these with the wrong count passed in for
 * that type and writes the total score, right and wrong counts and earned score.
 * setBackgroudResourceAndColor marks each question's grid cell as correct or wrong, using a
 * bordered style for the cell whose id matches the current one. The exam flag picks the layouts
 * and view ids, and decides whether per-question scores come from the models or stay at a default
 * of 2.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.ReflectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultCardAdapter<T> extends BaseCardAdapter<T> {
	/**
	 * Set once in the constructor. It picks exam or practice layouts and decides whether
	 * per-question scores are read from the models.
	 */
	private boolean mIsExam = false;

	/**
	 * Wrong-answer counts per question type, used exactly as passed in. A page's right count is
	 * its question count minus the matching value.
	 */
	private int errorSingle;
	private int errorMulti;
	private int errorJudge;
	private int errorBlank;
	private int errorAnswer;
	
	public ResultCardAdapter(ArrayList<ArrayList<T>>questions,List<String> listTabTitle,Context context,int tempId,boolean isExam,int errorSingle,int errorMulti,int errorJudge,int errorBlank,int errorAnswer){
		super(questions,listTabTitle,context,tempId);
		this.mIsExam = isExam;
		
		this.errorSingle = errorSingle;
		this.errorMulti = errorMulti;
		this.errorJudge = errorJudge;
		this.errorBlank = errorBlank;
		this.errorAnswer = errorAnswer;
		
		this.mIsExam = isExam;

	}


	@Override
	protected void changeDiscription(int position, View view) {
		if(questions == null || questions.size() <= 0 || listTabTitle == null || listTabTitle.size() <= 0 || questions.get(position) == null || questions.get(position).get(0) == null){
			return;
		}
		// The first question stands for the whole page: its quesType picks the label, the score
		// field and the wrong count for every question in the group.
		T model = questions.get(position).get(0);
		String type = "";
		String quesType = ReflectUtil.getFieldValue(model, "quesType");
		// Practice mode keeps this default of 2 per question; only exam mode reads the type's
		// score field from the model.
		float everyScore = 2.0f;
		int sumNum = questions.get(position).size();
		int wrongNum = 0;
		float score = 0.0f;
		if (quesType.equals("single")) {
			type = mContext.getString(R.string.single);
			if(mIsExam){
				everyScore = Float.valueOf(ReflectUtil.getFieldValue(model, "everysingleScore"));
			}
			wrongNum = errorSingle;
		} else if (quesType.equals("multiple")) {
			type = mContext.getString(R.string.multi);
			if(mIsExam){
				everyScore = Float.valueOf(ReflectUtil.getFieldValue(model, "everymultScore"));
			}
			wrongNum = errorMulti;
		} else if (quesType.equals("blank")) {
			type = mContext.getString(R.string.blank);
			if(mIsExam){
				everyScore = Float.valueOf(ReflectUtil.getFieldValue(model, "everyblankScore"));
			}
			wrongNum = errorBlank;
		} else if (quesType.equals("judge")) {
			type = mContext.getString(R.string.judge);
			if(mIsExam){
				everyScore = Float.valueOf(ReflectUtil.getFieldValue(model, "everyjudgeScore"));
			}
			wrongNum = errorJudge;
		} else if (quesType.equals("answer")) {
			type = mContext.getString(R.string.answer);
			if(mIsExam){
				everyScore = Float.valueOf(ReflectUtil.getFieldValue(model, "everyansScore"));
			}
			wrongNum = errorAnswer;
		}
		// An unrecognised quesType leaves the label empty, the wrong count at 0 and the default
		// score. The total is rounded half up to one decimal, e.g. 15 questions at 1.5 gives 22.5.
		float sumScore = new BigDecimal(sumNum * everyScore).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		int rightNum = sumNum - wrongNum;
		// Blank and answer questions can earn partial credit, so their earned score is the sum of
		// each question's quesScore. Other types score right count times per-question score, e.g.
		// 8 right at 2 gives 16.
		if (quesType.equals("blank")) {
			for (int i = 0; i < questions.get(position).size(); i++) {
				T models = questions.get(position).get(i);
				score += Float.valueOf(ReflectUtil.getFieldValue(models,"quesScore"));
			}
		} else if (quesType.equals("answer")) {
			for (int i = 0; i < questions.get(position).size(); i++) {
				T models = questions.get(position).get(i);
				score += Float.valueOf(ReflectUtil.getFieldValue(models,"quesScore"));
			}
		} else {
			score = rightNum * everyScore;
		}
		score = new BigDecimal(score).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		if(mIsExam){
			TextView tvDisc = (TextView) view.findViewById(R.id.tv_exam_result_card_page_item_disc);
			// Matches every integer or decimal in the formatted text, in order of appearance.
			Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
			String disc = "";
			disc = String.format(
					mContext.getString(R.string.exam_result_card_disc),
					type, everyScore, sumNum, sumScore,
					rightNum, wrongNum, score);
			Matcher m = p.matcher(disc);
			// The count only lines up while the label and template put exactly three numbers
			// before the right count.
			int i = 0;
			SpannableString sp = new SpannableString(disc);
			// The 4th number is the right count, the 5th the wrong count
			while (m.find()) {
				i++;
				if(i == 4){
					sp.setSpan( new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), m.start(),m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(i == 5){
					sp.setSpan( new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), m.start(),m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			tvDisc.setText(sp);
		}else{
			// The practice layout spreads the summary over five views, with the right and wrong
			// counts in their own views instead of being coloured inside one string.
			TextView tvDisc1 = (TextView) view.findViewById(R.id.tv_practice_result_card_page_item_disc_1);
			TextView tvDisc2 = (TextView) view.findViewById(R.id.tv_practice_result_card_page_item_disc_2);
			TextView tvDisc3 = (TextView) view.findViewById(R.id.tv_practice_result_card_page_item_disc_3);
			TextView tvDisc4 = (TextView) view.findViewById(R.id.tv_practice_result_card_page_item_disc_4);
			TextView tvDisc5 = (TextView) view.findViewById(R.id.tv_practice_result_card_page_item_disc_5);
			tvDisc2.setText(String.valueOf(rightNum));
			tvDisc4.setText(String.valueOf(wrongNum));
			tvDisc1.setText(String.format(
					mContext.getString(R.string.exam_result_card_disc_1),
					type, everyScore, sumNum, sumScore));
			tvDisc5.setText(String.format(
					mContext.getString(R.string.exam_result_card_disc_5), score));
		}
	}

	@Override
	protected View inflatePagerItemView() {
		return mIsExam?mInflater.inflate(R.layout.layout_exam_result_card_page_item, null):mInflater.inflate(R.layout.layout_practice_result_card_page_item, null);
	}

	@Override
	protected GridView getGridView(View view) {
		return mIsExam?(GridView) view.findViewById(R.id.gv_exam_result_card_page_item):(GridView)view.findViewById(R.id.gv_practice_result_card_page_item);
	}

	@Override
	protected View inflateGridView() {
		return mIsExam?mInflater.inflate(R.layout.layout_exam_card_gridview_item, null):mInflater.inflate(R.layout.layout_exam_card_gridview_item, null);
	}

	@Override
	protected View getGridViewItem(View view) {
		return mIsExam?view.findViewById(R.id.tv_exam_card_gridview_item_number):view.findViewById(R.id.tv_exam_card_gridview_item_number);
	}
	
	/**
	 * A question counts as wrong by type. Single, multiple and judge compare the model's stored
	 * answer with the given answer; blank and answer are wrong exactly when quesScore is 0. Any
	 * other type stays wrong.
	 */
	@Override
	public void setBackgroudResourceAndColor(TextView tvCard, String answer,
			String quesType, String tempId, String modelId, T model) {
		float quesScore = Float.valueOf(ReflectUtil.getFieldValue(model, "quesScore"));
		
		float score = Float.valueOf(ReflectUtil.getFieldValue(model, "everyansScore")).floatValue();
		
		boolean error = true;
		
		if (quesType.equals("single") || quesType.equals("multiple") || quesType.equals("judge")) {
			String tempAnswer = ReflectUtil.getFieldValue(model, "answer");
			// An empty value on either side counts as wrong, so unanswered questions show as
			// errors.
			if(TextUtils.isEmpty(tempAnswer) || TextUtils.isEmpty(answer) || !tempAnswer.equals(answer)){
				error = true;
			}else{
				error = false;
			}
		}
		else if(quesType.equals("blank")){
			if(quesScore == 0.0f){
				error = true;
			}else{
				error = false;
			}
		}
		else if (quesType.equals("answer")) {
			if(quesScore == 0.0f){
				error = true;
			}else{
				error = false;
			}
		}
		// The cell whose model id equals tempId gets the bordered error or correct drawable; every
		// other cell gets the plain card drawable.
		if(tempId.equals(modelId)){
			if(error){
				tvCard.setBackgroundResource(R.drawable.corners_bg_red_border_error);
			}else{
				tvCard.setBackgroundResource(R.drawable.corners_bg_red_border_correct);
			}
		}
		else{
			if(error){
				tvCard.setBackgroundResource(R.drawable.card_error);
			}else{
				tvCard.setBackgroundResource(R.drawable.card_correct);
			}
		}
	}
	
}
