/*
 * Shows the graded detail of one exam question, taken from a serialized EduExamResultDetail in the
 * fragment arguments. The detail is read in onAttach, so it is set before onCreateView inflates
 * the layout, binds the views and fills them. The question type decides which rows appear. The
 * single, multiple and judge types show the correct answer and a summary of the examinee's answer.
 * The blank and answer types show the score and the answer. After that branch, the question goes
 * to the answer view and the analysis text is filled.
 */
package com.common.korenpine.activity.exam;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.view.HtmlTextView;
import com.common.korenpine.view.exam.XAnswerView;

import java.lang.reflect.Method;

public class ExamResultDetailFragment extends Fragment{

	public static final String INTENT_FLAG_DATA = "data";
	
	private XAnswerView mAnswerView;
	private LinearLayout llayoutScore;
	private LinearLayout llayoutAnswer;
	
	private TextView tvScore;
	private HtmlTextView tvAnswer;
	private TextView tvSummary;
	private HtmlTextView tvAnalysis;
		
	
	private EduExamResultDetail examDetail = null;	
	
	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
		// The arguments must hold a Serializable under INTENT_FLAG_DATA before attach. If no value
		// is stored there, examDetail stays null and initViewData leaves the inflated views
		// untouched.
		examDetail = (EduExamResultDetail)this.getArguments().getSerializable(INTENT_FLAG_DATA);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exam_result_detail, null);
		initView(view);
		initListener();
		// initViewData must run after initView because it writes to the views that initView finds.
		initViewData();
		return view;
	}

	private void initView(View view) {
		mAnswerView = (XAnswerView)view.findViewById(R.id.av_exam_result_detail);		
		llayoutScore = (LinearLayout)view.findViewById(R.id.llayout_exam_result_detail_score);
		llayoutAnswer = (LinearLayout)view.findViewById(R.id.llayout_exam_result_detail_answer);
		
		tvScore = (TextView)view.findViewById(R.id.tv_exam_result_detail_score);
		tvAnswer = (HtmlTextView)view.findViewById(R.id.tv_exam_result_detail_answer);
		tvSummary = (TextView)view.findViewById(R.id.tv_exam_result_detail_summary);
		tvAnalysis = (HtmlTextView)view.findViewById(R.id.tv_exam_result_detail_analysis);
	}

	private void initListener() {
	}

	private void initViewData() {
		if(examDetail != null){
			String type = examDetail.getQuesType();		
			// The choice and judge types hide the score row and show the summary line instead.
			if(type.equals("single") || type.equals("multiple") || type.equals("judge")){
				llayoutScore.setVisibility(View.GONE);
				llayoutAnswer.setVisibility(View.VISIBLE);
				tvSummary.setVisibility(View.VISIBLE);
				
				if(TextUtils.isEmpty(examDetail.getAnswer())){
					tvAnswer.setText("");
				}else{
					LogUtils.e(examDetail.getAnswer());
					tvAnswer.setText(examDetail.getAnswer());
				}
				
				// The literal text "null" is treated as unanswered, the same as an empty answer.
				if(TextUtils.isEmpty(examDetail.getExamineeAnswer()) || "null".equals(examDetail.getExamineeAnswer())){
					tvSummary.setText(getString(R.string.exam_result_detail_not_answer));
				}else{
					// The match uses exact String equality, so letter order and case must match
					// the correct answer.
					if(!examDetail.getExamineeAnswer().equals(examDetail.getAnswer())){
						tvSummary.setText(getString(R.string.exam_result_detail_your_answer)+" "+examDetail.getExamineeAnswer()+" , "+getString(R.string.exam_result_detail_your_answer_error));
					}else{
						tvSummary.setText(getString(R.string.exam_result_detail_your_answer)+" "+examDetail.getExamineeAnswer()+" , "+getString(R.string.exam_result_detail_your_answer_right));
						// Only the right-answer branch sets a colour; the wrong and unanswered
						// cases keep the layout's colour.
						tvSummary.setTextColor(getResources().getColor(R.color.green));
					}
				}
				
			}else if(type.equals("blank")){
				llayoutScore.setVisibility(View.VISIBLE);
				llayoutAnswer.setVisibility(View.VISIBLE);
				tvSummary.setVisibility(View.GONE);
				tvScore.setText(""+examDetail.getQuesScore());
								
				StringBuffer sb = new StringBuffer();
				// Labels are 1-based and follow the getter suffix, so getBlankAnswerN is shown as
				// blank N.
				int index=1;		
							
				// collect getBlankAnswer1, getBlankAnswer2, ... until one is empty or missing
				String temp = examDetail.getBlankAnswer1();		
				// Example: with BlankAnswer1 "a", BlankAnswer2 "b" and an empty BlankAnswer3, the
				// text is "<label>1:a\n<label>2:b\n" and the loop stops.
				while(!TextUtils.isEmpty(temp)) {					
					sb.append(getString(R.string.label_blank)).append(index).append(":").append(temp).append("\n");
					index++;
					
					String getMethod = "getBlankAnswer"+index;                    
					Class<?> cla = examDetail.getClass();
					try {  
						// getDeclaredMethod finds only methods declared on the runtime class
						// itself. A missing getter throws, which sets temp to null and ends the
						// loop.
						Method method = cla.getDeclaredMethod(getMethod);
						temp = (String)method.invoke(examDetail);
					} catch (Exception e) {
						e.printStackTrace();
						temp = null;
					}   				
				}	
				
				// sb is empty only when the first blank answer is already empty.
				if(TextUtils.isEmpty(sb)){
					tvAnswer.setText("");
				}else{
					tvAnswer.setText(sb);
				}
				
			}else if(type.equals("answer")){
				llayoutScore.setVisibility(View.VISIBLE);
				llayoutAnswer.setVisibility(View.VISIBLE);
				tvSummary.setVisibility(View.GONE);
				tvScore.setText(""+examDetail.getQuesScore());
				
				// Only the answer type calls setFlag(false) on the answer view.
				mAnswerView.setFlag(false);
				if(TextUtils.isEmpty(examDetail.getAnswer())){
					tvAnswer.setText("");
				}else{
					LogUtils.e(examDetail.getAnswer());
					tvAnswer.setText(examDetail.getAnswer());
				}
			}			
		
			// This runs for every type, including types that match no branch above.
			mAnswerView.setExamDetail(examDetail.getQuestion());
			if(TextUtils.isEmpty(examDetail.getAnalysis())){
				// With no analysis, only the label text is shown.
				tvAnalysis.setText("" + getResources().getString(R.string.homework_result_detail_analysis));
			}else {
				tvAnalysis.setText(getResources().getString(R.string.homework_result_detail_analysis) + examDetail.getAnalysis());
			}
			
		}
	}		
	
}
