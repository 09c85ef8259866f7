/*
 * Runs a timed practice session that loads practice questions from the local database when
 * resuming, or from a server request tagged 5 otherwise. It regroups them into single, multiple
 * and judge order and shows one per ViewPager page, keeping an answer card in step. Each page
 * writes answers back into the shared questions list, which drives the pager, the card, the
 * navigation buttons and the save and submit paths. Submitting counts right answers, stores the
 * practice record and its questions through the database helper, then opens the result screen and
 * finishes. Leaving with questions loaded asks for confirmation first.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.PracticePublicController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.card.PractiseAnswerCard;
import com.common.korenpine.view.exam.XQuestionView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PracticePublicActivity extends BaseActivity implements

		TimerUtil.OnTimeTickListener, HSRequest.OnResponseListener {

	private ViewPager mViewPager;

	/**
	 * Loaded questions in arrival order; refulshData splits them by type and rebuilds questions
	 * from them.
	 */
	private List<PracticeQuestion2> datas = new ArrayList<PracticeQuestion2>();

	private PracticePublicController mPracticePublicController;

	private Button anwserCard;

	private PracticePager pager;

	private Button prevousButton, nextbutton;

	private TimerUtil timer;
	private TextView timeCount;

	/**
	 * Questions in display order: all singles, then multiples, then judges. Page indexes, answer
	 * card indexes and the returned "position" all index into this list.
	 */
	private ArrayList<PracticeQuestion2> questions = new ArrayList<PracticeQuestion2>();

	/**
	 * Per-type buckets filled by refulshData; a question whose type is none of the three strings
	 * lands in no bucket and so is never shown.
	 */
	private ArrayList<PracticeQuestion2> singles = new ArrayList<PracticeQuestion2>();

	private ArrayList<PracticeQuestion2> multis = new ArrayList<PracticeQuestion2>();

	private ArrayList<PracticeQuestion2> judges = new ArrayList<PracticeQuestion2>();

	/**
	 * Elapsed seconds for the timer label; onTick shows the value before incrementing it, so the
	 * first tick shows 00:00.
	 */
	private long timestamp = 0;

	private PractiseAnswerCard mAnswerard;

	/**
	 * mCurrentPageIndex follows onPageScrolled and mPrePageState keeps the previous scroll state;
	 * together they detect a drag that ends on the last page.
	 */
	private int mCurrentPageIndex, mPrePageState;

	private TextView submit;

	private PracticePublicDBUtil mPracticePubliceDbUtil;

	/**
	 * Creation time taken from the server's "date" field; only the network path sets it, so a
	 * resumed session leaves it at 0.
	 */
	private long mTime;

	public static final String PRACTICE_ID = "practiceId";

	/**
	 * When true, the PRACTICE_ID extra picks the stored practice whose questions are read from the
	 * database instead of being requested.
	 */
	public static final String IS_GO_ON_PRACTICE = "isGoOnPractice";

	private View mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_public);

		initView();

		// Must run before getPracticeInfo, because the resume path calls completeLoadData at once,
		// and that ends in pager.notifyDataSetChanged.
		initViewpage();

		getPracticeInfo();

		initListener();
	}

	private void initView() {
		mAnswerard = (PractiseAnswerCard) findViewById(R.id.practiseAnswerCard);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		nextbutton = (Button) findViewById(R.id.nextbutton);

		mBack = findViewById(R.id.fl_back);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToSave();
			}
		});
		nextbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextButtonClick(v);
			}
		});

		prevousButton = (Button) findViewById(R.id.priviousbutton);
		prevousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preButtonClick(v);

			}
		});

		anwserCard = (Button) findViewById(R.id.examcardbutton);
		anwserCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerCardClick(v);
			}
		});
		timeCount = (TextView) findViewById(R.id.time);

		submit = (TextView) findViewById(R.id.submitb);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				submitClick();
			}
		});
	}

	/**
	 * The resume branch loads data synchronously, while the other branch returns at once and
	 * leaves the loading indicator up until onResponseOK handles tag 5.
	 */
	private void getPracticeInfo() {

		mPracticePublicController = new PracticePublicController(
				(KorenpineApplication) getApplication(), this);
		mPracticePubliceDbUtil = PracticePublicDBUtil
				.newInstance((KorenpineApplication) getApplication());
		Intent intent = getIntent();
		boolean isOldPractice = intent.getBooleanExtra(IS_GO_ON_PRACTICE,
				false);
		showLoading();
		if (isOldPractice) {
			// A missing extra gives id 0.
			int practiceId = intent.getIntExtra(PRACTICE_ID, 0);

			completeLoadData(mPracticePubliceDbUtil
					.SelectPracticeQuestionList(practiceId));
		} else {
			mPracticePublicController.getPracticePublicData(5);
		}

	}
	/**
	 * Clears every bucket first, so calling it again does not duplicate entries. For example,
	 * types [judge, single, multiple, single] become [single, single, multiple, judge]. Type
	 * matching is exact and case-sensitive. The answer card is rebuilt from the same ordered list,
	 * so card index and page index stay equal, and it is reset to index 0.
	 */
	public void refulshData(){
		
		singles.clear();
		multis.clear();
		judges.clear();
		questions.clear();

		int i=0;
		for (i = 0; i < datas.size(); i++) {
			if (datas.get(i).getQuesType().equals("single")) {
				singles.add(datas.get(i));
			} else if (datas.get(i).getQuesType().equals("multiple")) {
				multis.add(datas.get(i));
			} else if (datas.get(i).getQuesType().equals("judge")) {
				judges.add(datas.get(i));
			}
		}
		questions.addAll(singles);
		questions.addAll(multis);
		questions.addAll(judges);
		pager.notifyDataSetChanged();

		List<Question> cardList = new ArrayList<Question>();
		for (i = 0; i < questions.size(); i++) {
			cardList.add(questions.get(i).getQuestion());
		}
		mAnswerard.setData(cardList, false);
		mAnswerard.setIndex(0);
	}
	/**
	 * A card click moves the card highlight and the pager to the same index; this relies on the
	 * card order matching questions.
	 */
	private void initListener() {
		mAnswerard
				.setOnCardClickListener(new PractiseAnswerCard.CardListener() {

					@Override
					public void onCardClick(int index) {
						mAnswerard.setIndex(index);
						mViewPager.setCurrentItem(index);
					}
				});
	}

	/**
	 * The adapter also serves as the page change listener, so it sees both page selection and
	 * scroll states.
	 */
	private void initViewpage() {
		pager = new PracticePager();
		mViewPager.setAdapter(pager);
		mViewPager.setOnPageChangeListener(pager);
	}

	/**
	 * Requires a current question, so it does nothing until data has loaded. The result
	 * comes back through onActivityResult.
	 */
	public void answerCardClick(View view) {
		if (questions.isEmpty()) {
			shortMessage(getString(R.string.msg_no_useful_data));
			return;
		}
		Intent intent = new Intent(this, PracticeCardActivity2.class);
		intent.putExtra("single", singles);
		intent.putExtra("multiple", multis);
		intent.putExtra("judge", judges);
		// Passes the id of the question on the current page. Any "position" extra that comes back
		// is applied in onActivityResult.
		intent.putExtra("PracticeQuestionId", questions.get(mViewPager.getCurrentItem()).getId());
		startActivityForResult(intent, 301);

	}

	/**
	 * Builds a type label plus a 1-based position; for the third of ten questions it appends "
	 * 3/10". indexOf returns the first element equal to que.
	 */
	private void changeTitle(PracticeQuestion2 que) {
		String type = que.getQuesType();
		StringBuilder sb = new StringBuilder();
		if (type.equals("single")) {
			sb.append("单选题");
		} else if (type.equals("multiple")) {
			sb.append("多选题");
		} else if (type.equals("judge")) {
			sb.append("判断题");
		}
		int index = questions.indexOf(que);
		sb.append("  ").append(index + 1).append('/')
				.append(questions == null ? 0 : questions.size());
	}

	/**
	 * On the last page the button acts as submit; on any other page it moves forward one page.
	 */
	public void nextButtonClick(View view) {
		if (mViewPager.getCurrentItem() == pager.getCount() - 1) {
			submitClick();
		} else {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

		}
	}
	
	public void preButtonClick(View view) {
		if (mViewPager.getCurrentItem() == 0) {
			shortMessage(R.string.msg_already_first_question);
		} else {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}

	/**
	 * The confirmation dialog is shown only when questions are loaded.
	 */
	public void submitClick() {
		if(questions != null && questions.size()>0){
			showSubmitDialog();
		}else{
			shortMessage(getString(R.string.message_practice_un_datas_not_sumbit));
		}
	}

	@Override
	public void onTick(boolean isLast) {
		if (!isLast) {
			int minutesInt = (int) (timestamp / 60);
			int secondsInt = (int) (timestamp - minutesInt * 60);

			timeCount.setText(String.format("%02d", minutesInt) + ":"
					+ String.format("%02d", secondsInt));
			timestamp += 1;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after data has loaded; the listener is removed under the same
		// tagStr key it was added with.
		if(timer != null)
			timer.removeOnTickListener(tagStr);
	}

	@Override
	public void onBackPressed() {
		backToSave();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The card screen returns an index into questions under "position"; the -1 default means
		// no page change.
		if (data != null) {

			int postion = data.getIntExtra("position", -1);
			if (postion != -1) {
				mViewPager.setCurrentItem(postion);
			}
		}
	}

	/**
	 * With nothing loaded the screen closes directly; otherwise the cancel dialog decides, and its
	 * confirm closes without writing anything.
	 */
	protected void backToSave() {

		if (questions.isEmpty()) {
			superback();
		} else {
			showCancelDialog();
		}
	}

	/**
	 * Calls the base back handling directly, because this class's onBackPressed would route back
	 * into backToSave.
	 */
	private void superback() {
		super.onBackPressed();
	}

	/**
	 * Adapter over questions; each page is a freshly inflated view, and that view is also the
	 * page's key object.
	 */
	public class PracticePager extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		@Override
		public int getCount() {

			return questions.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// position is final so the answer listener below keeps writing to the question this
			// page was built for.
			View view = getLayoutInflater().inflate(R.layout.practice_page,
					null);
			XQuestionView qview = (XQuestionView) view
					.findViewById(R.id.question);

			qview.setQuestion(questions.get(position).getQuestion());
			qview.setOnAnswerListener(new XQuestionView.OnAnswerListener() {
				@Override
				public void onAnswer(Question ques) {
					// Stores the answered copy and its examinee answer in the shared list, then
					// refreshes just that card item so its answered state updates.
					questions.get(position).setQuestion(ques);
					questions.get(position).setUserAnswer(ques.getExamineeAnswer());

					mAnswerard.refreshItem(position);
				}
			});

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// a drag that settles on the last page offers to submit
			if (mPrePageState == ViewPager.SCROLL_STATE_DRAGGING
					&& state == ViewPager.SCROLL_STATE_IDLE) {
				if (mCurrentPageIndex == questions.size() - 1)
					submitClick();

			}
			// Saved so the next state change can tell whether a drag has just settled.
			mPrePageState = state;
		}

		@Override
		public void onPageScrolled(int postion, float positionOffset,
				int positionOffsetPixels) {
			// The reported position is the leftmost visible page, so once scrolling settles it
			// equals the current page.
			mCurrentPageIndex = postion;

		}

		@Override
		public void onPageSelected(int position) {

			PracticeQuestion2 eduquesion = questions.get(position);

			changeTitle(eduquesion);

			mAnswerard.setIndex(position);
		}
	}

	/**
	 * Key under which this activity registers on the shared timer.
	 */
	private final String tagStr = "practice";
	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {
		case 5:
			hideLoading();
			
			if (response.getCode() == 1) {
				JSONObject data = (JSONObject) response.getData();
				try {
					String dataStr = data.getString("data");
					mTime = data.getLong("date");
					if (!TextUtils.isEmpty(dataStr)
							&& !"null".equals(dataStr)) {
						Type type = new TypeToken<ArrayList<PracticeQuestion2>>() {
						}.getType();
						Gson gson = new Gson();
						Object obj = gson.fromJson(dataStr, type);
						if (obj == null) {
							shortMessage(getString(R.string.msg_no_useful_data));
						} else {
							ArrayList<PracticeQuestion2> mEduQuesionList = (ArrayList<PracticeQuestion2>) obj;
							completeLoadData(mEduQuesionList);

						}

					} else {
						shortMessage(getString(R.string.msg_no_useful_data));
					}
				} catch (Exception e) {
					shortMessage(getString(R.string.msg_load_failed));
					e.printStackTrace();
				}

			} else {
				shortMessage(getString(R.string.msg_load_failed));
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Used by both load paths. The parameter shadows the field, so the field is updated through
	 * this.datas. The timer listener is registered only when data is non-empty, which means an
	 * empty load never starts counting.
	 */
	public void completeLoadData(List<PracticeQuestion2> datas) {
		hideLoading();
		if (datas == null || datas.isEmpty()) {
			shortMessage(getString(R.string.msg_no_useful_data));
		} else {
			this.datas.clear();
			this.datas.addAll(datas);
			refulshData();
			
			timer = TimerUtil.newInstance();
			timer.addOnTickListener(tagStr, this);
		}
	}
	@Override
	public void onResponseError(HSResponse response, int Tag) {

	}

	/**
	 * Confirm leaves without saving; cancel keeps the session open.
	 */
	private void showCancelDialog() {

		final CustomDialog mCustomDialog = new CustomDialog(PracticePublicActivity.this, false);

		mCustomDialog.setMessage(getString(com.common.korenpine.R.string.message_practice_cancel_sure));
		mCustomDialog.setCancelBtnText(getString(com.common.korenpine.R.string.message_practice_not_cancel_sure));
		mCustomDialog.setConfirmBtnText(getString(com.common.korenpine.R.string.message_practice_cancel_practice));

		mCustomDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {
				mCustomDialog.dismiss();
				superback();
			}
			@Override
			public void onCancel() {
				mCustomDialog.dismiss();
			}
		});

		mCustomDialog.show();

	}
	
	
	/**
	 * Confirm writes the session to the database and leaves. If saving throws, the failure dialog
	 * appears and the screen stays. Cancel leaves without saving.
	 */
	private void showSaveDialog() {

		final CustomDialog mCustomDialog = new CustomDialog(PracticePublicActivity.this, false);

		mCustomDialog.setMessage(getString(com.common.korenpine.R.string.message_practice_save_sure));
		mCustomDialog.setCancelBtnText(getString(com.common.korenpine.R.string.message_practice_not_save_sure));
		mCustomDialog.setConfirmBtnText(getString(com.common.korenpine.R.string.message_practice_save_practice));

		mCustomDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {

				try {
					showLoading();
					savePracticeData();
					mCustomDialog.dismiss();
					hideLoading();
					superback();
				} catch (Exception e) {

					showSaveFaileDialog();
					
					hideLoading();
					mCustomDialog.dismiss();

				}
			}

			@Override
			public void onCancel() {
				mCustomDialog.dismiss();
				superback();
			}
		});

		mCustomDialog.show();
	}

	/**
	 * Confirm finishes the activity; cancel only dismisses the dialog.
	 */
	public void showUnNetableDialog() {

		final CustomDialog mCustomDialog = new CustomDialog(PracticePublicActivity.this, false);

		mCustomDialog.setMessage(getString(com.common.korenpine.R.string.message_practice_save));
		mCustomDialog.setCancelBtnText(getString(com.common.korenpine.R.string.cancle));
		mCustomDialog.setConfirmBtnText(getString(com.common.korenpine.R.string.ok));

		mCustomDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {

				mCustomDialog.dismiss();
				finish();
			}

			@Override
			public void onCancel() {
				mCustomDialog.dismiss();
			}
		});

		mCustomDialog.show();
	}

	/**
	 * Confirm finishes the activity without another save attempt; cancel keeps the screen open.
	 */
	private void showSaveFaileDialog() {

		final CustomDialog mCustomDialog = new CustomDialog(PracticePublicActivity.this, false);

		mCustomDialog.setMessage(getString(com.common.korenpine.R.string.message_practice_save_fiale));
		mCustomDialog.setCancelBtnText(getString(com.common.korenpine.R.string.cancle));
		mCustomDialog.setConfirmBtnText(getString(com.common.korenpine.R.string.ok));

		mCustomDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {

				mCustomDialog.dismiss();
				finish();
			}

			@Override
			public void onCancel() {
				mCustomDialog.dismiss();
			}
		});

		mCustomDialog.show();
	}
	

	/**
	 * Produces one map per question in display order. For example, a question with id 12 and no
	 * answer gives {quesId: "12", answer: "null"}; a null or empty answer is sent as that literal
	 * string.
	 */
	public List<Map<String, String>> constractSaveOrSubmitData() {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (PracticeQuestion2 question2 : questions) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("quesId", question2.getId() + "");
			String answer = question2.getQuestion().getExamineeAnswer();

			if (TextUtils.isEmpty(answer)) {

				map.put("answer", "null");

			} else {

				map.put("answer", answer);
			}

			list.add(map);
		}

		return list;

	}

	/**
	 * The message depends on how many questions the answer card reports as not done. Confirm runs
	 * the database writes synchronously on the UI thread and then opens the result screen.
	 */
	private void showSubmitDialog() {

		final CustomDialog mCustomDialog = new CustomDialog(PracticePublicActivity.this, false);

		if (mAnswerard.getUndoCount() == 0) {
			mCustomDialog.setMessage(getResources().getString(R.string.message_practice_submit_sure));
		} else {

			mCustomDialog.setMessage(getResources().getString(R.string.message_practice_have_not_play_question_submit_sure));
		}

		mCustomDialog.setCancelBtnText(getResources().getString(R.string.message_practice_not_submit));
		mCustomDialog.setConfirmBtnText(getResources().getString(R.string.message_practice_submit));

		mCustomDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {
				mCustomDialog.dismiss();
				showLoading();
				submitPracticeData();
				hideLoading();
				shortMessage(getString(R.string.message_practice_submit_success));
				gotoResultActivity();
			}

			@Override
			public void onCancel() {
				mCustomDialog.dismiss();
			}
		});

		mCustomDialog.show();

	}
	
	
	/**
	 * By this point setUserAnswerData has given every question the practice record's _id, so the
	 * first question's _qId identifies the stored practice. Finishing keeps Back from returning to
	 * the submitted session.
	 */
	public void gotoResultActivity(){

		Intent intent = new Intent(PracticePublicActivity.this,PracticePublicResultActivity.class);
		intent.putExtra("pricateId", questions.get(0).get_qId());
		intent.putExtra("isFirst", true);

		startActivity(intent);

		
		finish();
	}
	
	
	/**
	 * The practice record is saved before setUserAnswerData, so the questions take the record's
	 * _id as it stands after that save.
	 */
	protected void submitPracticeData() {

		Practice3 practice3 = constructPractice3();

		// 计算正确的题目数量
		int rightCount = caluteRightQuestionCount();
		practice3.setRightCount(rightCount);

		// 设置总共的题目数量
		practice3.setQuesCount(questions.size());

		// 设置该记录为已提交状态，保存状态值为1
		practice3.setStatus(1);

		// 保存或更新练习题数据
		mPracticePubliceDbUtil.saveOrUpdatePractice(practice3);

		setUserAnswerData(practice3);

		// 保存或更新所有练习题目数据
		mPracticePubliceDbUtil.saveOrUpdatePracticeQuestionList(questions);

		// 保存或更新错题
		saveOrUpdateErrorQuestions(questions);

	}

	/**
	 * Same write sequence as submitting, but without a right count or a status, so the record
	 * keeps whatever constructPractice3 gave it.
	 */
	protected void savePracticeData() {

		Practice3 practice3 = constructPractice3();

		// 保存或更新练习题数据
		mPracticePubliceDbUtil.saveOrUpdatePractice(practice3);

		setUserAnswerData(practice3);

		// 保存或更新所有练习题目数据
		mPracticePubliceDbUtil.saveOrUpdatePracticeQuestionList(questions);
		// 保存或更新错题
		saveOrUpdateErrorQuestions(questions);
	}

	/**
	 * Collects the questions whose stored answer differs from userAnswer into a local list.
	 * Unanswered questions count as different, because equals against null is false.
	 */
	private void saveOrUpdateErrorQuestions(List<PracticeQuestion2> questions) {
		List<PracticeQuestion2> list = new ArrayList<PracticeQuestion2>();

		for (PracticeQuestion2 practiceQuestion2 : questions) {

			if (!practiceQuestion2.getAnswer().equals(
					practiceQuestion2.getUserAnswer())) {

				list.add(practiceQuestion2);

			}
		}

	}

	/**
	 * Copies a non-empty examinee answer into userAnswer, so an empty one keeps any earlier
	 * userAnswer. It also links every question to the practice by its _id.
	 */
	public void setUserAnswerData(Practice3 practice3) {

		for (PracticeQuestion2 practiceQuestion2 : questions) {
			String userAnswer = practiceQuestion2.getQuestion()
					.getExamineeAnswer();
			if (!TextUtils.isEmpty(userAnswer)) {
				practiceQuestion2.setUserAnswer(practiceQuestion2.getQuestion().getExamineeAnswer());

			}
			practiceQuestion2.set_qId(practice3.get_id());
		}

	}

	/**
	 * Requires at least one question. A _qId of 0 on the first question means the questions are
	 * not yet linked to a stored practice, so a new record is built and named from mTime's time of
	 * day, such as "14:05:09". Otherwise the stored record is loaded.
	 */
	public Practice3 constructPractice3() {

		int qId = questions.get(0).get_qId();

		Practice3 practice3;

		if (qId == 0) {
			practice3 = new Practice3();

			// 数据缓存取过来的数据，生成练习题的创建时间
			practice3.setCreateTime(mTime);

			// 提交时间
			practice3.setSubmitTime((new Date()).getTime());
			practice3.setPracticeName(DateUtil.date2Str(new Date(mTime), "HH:mm:ss"));

			practice3.setQuesCount(questions.size());

		} else {
			practice3 = mPracticePubliceDbUtil.selectPractice(qId);
		}

		return practice3;
	}
	
	
	/**
	 * Uses exact string equality, so an answer of "BA" against "AB" counts as wrong, and an
	 * unanswered question never counts as right.
	 */
	private int caluteRightQuestionCount() {
		int count = 0;

		for (PracticeQuestion2 practiceQuestion2 : questions) {
			if (practiceQuestion2.getAnswer().equals(practiceQuestion2.getQuestion().getExamineeAnswer()))
				count++;
		}
		return count;
	}
	

}
