/*
 * Builds a question card with a fixed pool of ten lettered answer options, A through J, which are
 * created once and reused for each question. setData shows the question text and fills each option
 * from the matching getOptA to getOptJ getter, found by reflection; options whose text is null are
 * hidden. Unless the view is in see mode, clicking an option records its letter as the examinee's
 * answer and notifies the listener. showAnswerResult then locks the view and marks the right and
 * wrong choices.
 */
package com.common.korenpine.game.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.view.HtmlTextView;
import com.common.korenpine.view.exam.XOption;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Options extends LinearLayout {
	/**
	 * Number of pooled option views; letters come from 65 + index, so 0 maps to A and 9 maps to J.
	 */
	public static final int DEFAULT_OPTION = 10;
	private Context context;

	private HtmlTextView content;
	private LinearLayout optionContainer;
	private TextView tips;

	public List<XOption> optionPool;

	private Question question;
	private OnAnswerListener listener;
	/**
	 * 是否进入查看模式
	 */
	private boolean isInSeeMode = false;

	public Options(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_game_options, this);
		this.context = context;

		content = (HtmlTextView) findViewById(R.id.content);
		optionContainer = (LinearLayout) findViewById(R.id.option_container);
		tips = (TextView) findViewById(R.id.tips);

		optionPool = new ArrayList<>();
		for(int i = 0 ; i < DEFAULT_OPTION ; i++) {
			final XOption option = getOption(i);
			option.setVisibility(GONE);
			optionPool.add(option);
			optionContainer.addView(option);
			option.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In see mode clicks are ignored, so the answer stays fixed once results are
					// shown. Otherwise a previously chosen letter, if there is one, is looked up
					// in the pool and unselected before this option is selected.
					if (!isInSeeMode) {
						if(!TextUtils.isEmpty(option.getChooseedIndex())){
							XOption xOption = getOptionIndex(optionPool, option.getChooseedIndex());
							if (xOption != null) {
								xOption.unSelect();
							}
						}
						LogUtils.e("index---" + option.getIndex());
						// setData must have run first, because the answer is written into the
						// current question.
						question.setExamineeAnswer(option.getIndex());
						question.setChanged(true);
						option.select();
						OnAnswerClick();
					}
				}
			});
		}
	}

	public void setData(Question ques) {
		question = ques;
		if(question.getQuesType().equals("multiple")){
			tips.setText("[此题为多选]");
			tips.setVisibility(VISIBLE);
		} else {
			tips.setVisibility(GONE);
			tips.setText("");
		}
		content.setText(ques.getContent());
		for(int i = 0 ; i < DEFAULT_OPTION ; i++) {
			char choose = (char)(i + 65);
			String optMethod = "getOpt" + String.valueOf(choose);
			@SuppressWarnings("rawtypes")
			Class clz = ques.getClass();
			try {
				// A getter that does not exist throws; the exception is only logged, and that
				// pooled option keeps its state from the previous question.
				Method getOpt = clz.getDeclaredMethod(optMethod);
				String msg = (String) getOpt.invoke(ques);
				if (msg != null) {
					optionPool.get(i).initData(ques, String.valueOf(choose), msg);
					optionPool.get(i).setPresetStyle(XOption.SelectType.NoSelect);
					optionPool.get(i).show();
				} else {
					optionPool.get(i).hide();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示答案结果
	 */
	public void showAnswerResult() {
		setInSeeMode(true);
		for (XOption option:optionPool) {
			// The option's letter is compared with the whole answer string. The right option is
			// styled as selected-right if the examinee chose it and as plain right otherwise, and
			// a chosen option that is not the answer becomes selected-wrong.
			if (option.getIndex().equals(question.getAnswer())) {
				if (option.getIndex().equals(question.getExamineeAnswer())) {
					option.setPresetStyle(XOption.SelectType.SelectedRightAnswer);
				} else {
					option.setPresetStyle(XOption.SelectType.RightAnswer);
				}
			}
			if (option.getIndex().equals(question.getExamineeAnswer()) && !option.getIndex().equals(question.getAnswer())) {
				option.setPresetStyle(XOption.SelectType.SelectedWrongAnswer);
			}
		}
	}

	/**
	 * 创建答案选项
	 *
	 * @param index 选项标号
	 */
	private XOption getOption(int index) {
		char choose = (char) (index + 65);
		return new XOption(context, String.valueOf(choose));
	}

	/**
	 * Maps a letter back to its pool position by scanning A to J; any other string returns null.
	 */
	private XOption getOptionIndex(List<XOption> optionList, String number) {
		for (int i = 0; i < Options.DEFAULT_OPTION; i++) {
			char choose = (char) (i + 65);
			if (String.valueOf(choose).equals(number)) {
				System.out.println(optionList.get(i).getData());
				return optionList.get(i);
			}
		}
		return null;
	}

	/**
	 * 答题监听接口
	 */
	public interface OnAnswerListener {
		void onAnswer(Question question);
	}

	public void setOnAnswerListener(OnAnswerListener listener) {
		this.listener = listener;
	}

	public void OnAnswerClick() {
		if(this.listener != null)
			this.listener.onAnswer(this.question);
	}

	public boolean isInSeeMode() {
		return isInSeeMode;
	}

	public void setInSeeMode(boolean inSeeMode) {
		isInSeeMode = inSeeMode;
	}
}
