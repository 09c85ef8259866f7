/*
 * Runs a self-practice session: it loads a question set from the server and shows one question per
 * ViewPager page beside a collapsible answer card. The set is either new, drawn from the saved
 * question bank and count, or a continued practice looked up by id. onCreate picks the path,
 * getPracticeInfo sends the request, and onResponseOK parses the reply, fills the shared question
 * lists through refulshData and starts the elapsed-time display. Answers flow from each page's
 * question view into the questions list and the card. Save and submit build per-question answer
 * maps and send them; their replies close the screen or open the result screen.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest.OnResponseListener;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.model.Question;
import com.common.korenpine.model.QuestionBank;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.util.TimerUtil.OnTimeTickListener;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.CustomDialog.OnCustomDialgClickListener;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.card.PractiseAnswerCard;
import com.common.korenpine.view.card.PractiseAnswerCard.CardListener;
import com.common.korenpine.view.exam.XQuestionView;
import com.common.korenpine.view.swipe.AutoLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PracticeSelfActivity extends BaseActivity implements OnTimeTickListener, OnResponseListener{

	public static final String PRACTICE_ID="practiceId";
	public static final String PRACTICE_SELECTC_KNOWLEDGE_ID_STRING="knowledgeId";
	public static final String IS_GO_ON_PRACTICE="isGoOnPractice";
	/**
	 * Key under which this screen registers with and later unregisters from the shared TimerUtil,
	 * so the add in onResponseOK and the remove in onDestroy must use the same value.
	 */
	private final String tagStr = "practice";
	/**
	 * Number of questions to request for a new practice, read from the saved self-practice config;
	 * zero counts as "not configured".
	 */
	private  int questionCount = 0;
	private PracticeController mPracticeController;
	private ImageView pullImage;
	private NavBar navBar;
	private ViewPager  mViewPager;
	private int lastIndex=0;
	private Button anwserCard,nextbutton,prevousButton;
	private PractiseAnswerCard mAnswerard;
	private TimerUtil timer;
	private PracticePager pager;
	/**
	 * Questions exactly as parsed from the server reply, before being regrouped by type.
	 */
	private List<PracticeQuestion2> datas = new ArrayList<PracticeQuestion2>();
	/**
	 * Display order used by the pager, the answer card and the save/submit payload: all single,
	 * then all multiple, then all judge questions. Page position N is questions.get(N).
	 */
	private ArrayList<PracticeQuestion2> questions = new ArrayList<PracticeQuestion2>();
	private ArrayList<PracticeQuestion2> singles = new ArrayList<PracticeQuestion2>();
	private ArrayList<PracticeQuestion2> multis = new ArrayList<PracticeQuestion2>();
	private ArrayList<PracticeQuestion2> judges = new ArrayList<PracticeQuestion2>();
	private TextView timeCount; 
	/**
	 * Elapsed counter shown as mm:ss, advanced once per non-final timer tick.
	 */
	private long timestamp=0;
	private QuestionBank  questionBank;
	/**
	 * Page index last reported by onPageScrolled, used to detect a drag that ends on the final
	 * page.
	 */
	private int mCurrentPageIndex;
	/**
	 * Previous ViewPager scroll state, compared with the new state to tell a drag followed by idle
	 * apart from other transitions.
	 */
	private int mPrePageState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_self);
		Intent i = getIntent();
		boolean isOldPractice = i.getBooleanExtra(IS_GO_ON_PRACTICE, false);
		// checkIfNotSelectQuestionBank returns true when a bank and a non-zero count are saved. A
		// new practice without that config is sent to the config screen instead; continuing an old
		// practice skips the check.
		if (!checkIfNotSelectQuestionBank() && !isOldPractice) {
			startActivity(new Intent(this,PracticeSelfConfigActivity.class));
			finish();
		}else{
			initView();
			initViewpage();
			initListener();
			// Network loading starts only after the pager and card exist, because the response
			// handler writes into both.
			getPracticeInfo();
			// Resets the days-since-last-self-practice counter kept for notices, since a practice
			// is now being opened.
			SharedPreferencesForNotice.getInstance(application).setDaysForLastSelfPractice(0);
		}
	}

	/**
	 * Also caches questionBank and questionCount as a side effect; getPracticeInfo later reads
	 * questionBank.getId(), so this must run before it on the new-practice path.
	 */
	private boolean checkIfNotSelectQuestionBank() {
		questionBank = SharedPreferencesForPractice.getInstance(application).getPracticeSelfConfigBank();
		questionCount = SharedPreferencesForPractice.getInstance(application).getPracticeSelfConfigCount();
		if(questionBank == null || questionCount == 0){
			return false;
		}
		return true;
	}
	
	private void initView() {
		navBar = (NavBar) findViewById(R.id.navBar);
		navBar.setLeftImage(android.R.drawable.ic_menu_revert);
		navBar.setTitle(R.string.menu_practice);
		navBar.setRightText(getString(R.string.message_practice_finish));
		navBar.hideRight(false);
		
		pullImage = (ImageView) findViewById(R.id.pull);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		nextbutton = (Button)findViewById(R.id.nextbutton);
		mAnswerard =  (PractiseAnswerCard) findViewById(R.id.practiseAnswerCard);
		
		navBar.OnLeftClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backToSave();
			}
		});
		
		navBar.OnRightClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitClick();
				// 考试练习界面-点击结束按钮
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击结束按钮");
			}
		});
		
		pullImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pullImage.isSelected()){
					mAnswerard.pullUp();
					// 考试练习界面-答题卡点击折叠
					StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-答题卡点击折叠");
				}else{
					mAnswerard.pullDown();
					// 考试练习界面-答题卡点击展开
					StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-答题卡点击展开");
				}
			}
		});
		
		// The card reports its pull state; state 2 marks the pull arrow selected and state 1
		// clears it, keeping the arrow's toggle in step with swipes as well as taps.
		mAnswerard.setOnAutoLayoutListener(new AutoLayout.OnAutoLayoutListener() {
			@Override
			public void onPull(int state) {
				if(state == 2){
					pullImage.setSelected(true);
					// 考试练习界面-答题卡滑动展开
					StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-答题卡滑动展开");
				}else if(state == 1){
					pullImage.setSelected(false);
					// 考试练习界面-答题卡滑动折叠
					StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-答题卡滑动折叠");
				}
			}
			@Override
			public void onReload(int lineNumber, int columnNumber) {
				// With one row of card items or fewer there is nothing to expand, so the pull
				// arrow is hidden but keeps its space.
				if(lineNumber <= 1){
					pullImage.setVisibility(View.INVISIBLE);
				}else{
					pullImage.setVisibility(View.VISIBLE);
				}
			}
		});
		
		nextbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 考试练习界面-点击下题
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击下题");
				nextButtonClick(v);
			}
		});
		prevousButton = (Button) findViewById(R.id.priviousbutton);
		prevousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 考试练习界面-点击上题
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击上题");
				preButtonClick(v);
			}
		});
		timeCount = (TextView) findViewById(R.id.time);
	}

	/**
	 * 服务器端获取数据
	 */
	private void getPracticeInfo() {
		// The controller calls back into this activity's onResponseOK with the tag passed in each
		// request.
		mPracticeController = new PracticeController((KorenpineApplication)getApplication(), this);
		Intent i=getIntent();
		boolean isOldPractice = i.getBooleanExtra(IS_GO_ON_PRACTICE, false);
		showLoading();
		// Tag 6 fetches a saved practice by id; tag 5 asks for questionCount questions from the
		// configured bank for the current user. Each tag selects the matching case in
		// onResponseOK.
		if(isOldPractice){
			String practiceId=i.getStringExtra(PRACTICE_ID);
			mPracticeController.getContinuePractice(practiceId,6);
		}else{
			String knowledgeId=i.getStringExtra(PRACTICE_SELECTC_KNOWLEDGE_ID_STRING);
			mPracticeController.getQuestionsByQuestionBank(String.valueOf(application.getUser_2().getId()), String.valueOf(questionBank.getId()), questionCount, 5);
		}
	}

	/**
	 * Rebuilds questions from datas in fixed type order and pushes it to the pager and the answer
	 * card. For example datas [judge, single, multiple, single] becomes [single, single, multiple,
	 * judge]; items of any other type are left out. Callers pass a non-empty datas, and at least
	 * one item must be of these three types because questions.get(0) is read right away.
	 */
	public void refulshData() {
		singles.clear();
		multis.clear();
		judges.clear();
		questions.clear();
		for (int i = 0; i < datas.size(); i++) {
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
		changeTitle(questions.get(0));
		pager.notifyDataSetChanged();
		List<Question> cardList = new ArrayList<Question>();
		for (int i = 0; i < questions.size(); i++) {
			cardList.add(questions.get(i).getQuestion());
		}
		// The card is built from the inner Question objects in the same order as the pages, so
		// card index and page index match.
		mAnswerard.setData(cardList,false);
		mAnswerard.setIndex(0);
	}

	private void initListener() {
		mAnswerard.setOnCardClickListener(new CardListener(){
			public void onCardClick(int index) {
				// 考试练习界面-答题卡选中单项
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-答题卡选中单项");
				// Tapping a card item moves both the card highlight and the pager; onPageSelected
				// then sets the same index again, which is harmless.
				mAnswerard.setIndex(index);
				mViewPager.setCurrentItem(index);
			}});
	}

	private void initViewpage() {
		 pager = new PracticePager();
		 mViewPager.setAdapter(pager);
		 // The adapter also acts as the page listener, so it can keep the card index, the
		 // analytics counters and the last-page swipe-to-submit in step.
		 mViewPager.setOnPageChangeListener(pager);
	}

	public void answerCardClick(View view) {
		if (questions.isEmpty()) {
			shortMessage(getString(R.string.msg_no_useful_data));
			return;
		}
		// The three type lists go separately, along with the id of the question on the current
		// page. The result comes back through onActivityResult as a "position" extra under request
		// code 301.
		Intent intent = new Intent(this, PracticeCardActivity2.class);
		intent.putExtra("single", singles);
		intent.putExtra("multiple", multis);
		intent.putExtra("judge", judges);
		intent.putExtra("PracticeQuestionId", questions.get(mViewPager.getCurrentItem()).getId());
		startActivityForResult(intent, 301);
	}

	private void changeTitle(PracticeQuestion2 que) {
		String type=que.getQuesType();
		StringBuilder builder=new StringBuilder();
		if(type.equals("single")){
			builder.append("单选题");
		}else if(type.equals("multiple")){
			builder.append("多选题");
		}else if(type.equals("judge")){
			builder.append("判断题");
		}
		// The 1-based position and total are built from questions, for example the third of 10
		// gives "  3/10".
		int index = questions.indexOf(que);
		builder.append("  ").append(index+1).append("/").append(questions == null ? 0 : questions.size());
	}

	public void nextButtonClick(View view) {
		// On the last page the next button becomes submit, which shows the confirm dialog rather
		// than moving.
		if(mViewPager.getCurrentItem() == pager.getCount() -1){
			submitClick();
		}else{
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		}
	}

	public void preButtonClick(View view) {
		if(mViewPager.getCurrentItem() == 0){
			shortMessage(R.string.msg_already_first_question);
		}else{
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}

	public void submitClick() {
		// Submission needs either mobile data or Wi-Fi; without either, only a toast is shown.
		if(!NetworkUtil.isMobile(application) && !NetworkUtil.isWifi(application)){
			shortMessage(getString(R.string.message_practice_un_net_not_sumbit));
		}else{
			if(questions == null || questions.size() <=0){
				shortMessage(getString(R.string.message_practice_un_datas_not_sumbit));
			}else{
				showSubmitDialog();
			}
		}
	}

	@Override
	public void onTick(boolean isLast) {
		// The final tick is ignored. Otherwise timestamp is split into minutes and remainder: 125
		// gives 2 and 5, shown as "02:05".
		if(!isLast){
			int minutesInt = (int) (timestamp/60);
			int secondsInt = (int) (timestamp-minutesInt*60);
			timeCount.setText(String.format("%02d", minutesInt)+":"+String.format("%02d", secondsInt));
			timestamp++;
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
		// The timer exists only after a question list loaded successfully, so the screen may close
		// before it was ever created.
		if(timer != null){
			timer.removeOnTickListener(tagStr);
		}
	}

	@Override
	public void onBackPressed() {
		backToSave();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent with a "position" extra jumps the pager there; a missing extra
		// defaults to -1 and is ignored.
		if(data != null){
			int postion =data.getIntExtra("position", -1);
			if(postion != -1){
				mViewPager.setCurrentItem(postion);
			}
		}
	}
	
	public class PracticePager extends PagerAdapter implements  OnPageChangeListener{

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is freshly inflated and bound to questions.get(position). The answer
			// listener captures that position so it updates the right entry and card cell.
			View view = getLayoutInflater().inflate(R.layout.practice_page, null);
			XQuestionView qview = (XQuestionView) view.findViewById(R.id.question);
			qview.setQuestion(questions.get(position).getQuestion());
			qview.setOnAnswerListener(new XQuestionView.OnAnswerListener() {
				@Override
				public void onAnswer(Question ques) {
					// Storing the answered Question back into the list is what
					// constractSaveOrSubmitData later reads, so answers survive the page being
					// destroyed and rebuilt.
					questions.get(position).setQuestion(ques);
					mAnswerard.refreshItem(position);
				}
			});
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag that settles to idle while the last scroll position is the final page means
			// the user tried to swipe past the last question; this opens the submit flow the same
			// way the next button does.
			if(mPrePageState == ViewPager.SCROLL_STATE_DRAGGING &&
					state == ViewPager.SCROLL_STATE_IDLE && mCurrentPageIndex == questions.size()-1){
				submitClick();
			}
			mPrePageState = state;
		}

		@Override
		public void onPageScrolled(int postion, float positionOffset,int positionOffsetPixels) {
			mCurrentPageIndex = postion;
		}

		@Override
		public void onPageSelected(int position) {
			// Compares with the previous page only to count forward and backward swipes for
			// statistics. lastIndex starts at 0, so the first selection of page 0 counts as
			// neither.
			if(lastIndex > position){
				// 考试练习界面-滑动上题
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-滑动上题");
			}else if(lastIndex < position){
				// 考试练习界面-滑动下题
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-滑动下题");
			}
			lastIndex = position;
			PracticeQuestion2  eduquesion = questions.get(position);
			changeTitle(eduquesion);
			mAnswerard.setIndex(position);
		}
	}

	protected void backToSave() {
		// With nothing loaded there is nothing to save, so leaving is immediate. Otherwise the
		// user is asked whether to save, or warned that offline leaving cannot save.
		if(questions.isEmpty()){
			finish();
		}else{
			if(!NetworkUtil.isMobile(application) && !NetworkUtil.isWifi(application)){
				showUnNetableDialog();
			}else{
				showSaveDialog();
			}
		}
	}
	
	/**
	 * One map per question, in page order, with "quesId" and "answer". An unanswered or empty
	 * answer is sent as the literal text "null", so every question appears in the payload.
	 */
	public List<Map<String,String>> constractSaveOrSubmitData(){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for (PracticeQuestion2 question2 : questions) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("quesId",question2.getId()+"");
			String examineeAnswer = question2.getQuestion().getExamineeAnswer();
			if(TextUtils.isEmpty(examineeAnswer)){
				map.put("answer","null");
			}else{
				map.put("answer",examineeAnswer);
			}
			list.add(map);
		}
		return list ;
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {
		// Save reply: success closes the screen, any other code offers a dialog to leave anyway or
		// stay.
		case 3:
			hideLoading();
			int code = response.getCode();
			if(code == 1){
				finish();
			}else{
				showSaveFaileDialog();
			}
			break;
		// Submit reply: on success the result screen opens with the practice id taken from the
		// first question, which equals every question's id because the load cases stamp the same
		// id on all items.
		case 4:
			hideLoading();
			code = response.getCode();
			if(code == 1){
				shortMessage(getString(R.string.message_practice_submit_success));
				Intent intent = new Intent(this,PracticeSelfResultActivity.class);
				intent.putExtra("pricateId", questions.get(0).getPracticeId());
				intent.putExtra("isFirst", true);
				startActivity(intent);
				finish();
			}else{
				shortMessage(getString(R.string.message_practice_submit_fiale));
			}
			break;
		// New-practice reply: both the practice id and the question list sit inside a nested
		// "data" object. The list arrives as a JSON string, and an empty or unusable list sends
		// the user back to the config screen.
		case 5:
			hideLoading();
			code = response.getCode();
			if (code == 1) {
				JSONObject data = (JSONObject) response.getData();
				JSONObject json;
				try {
					json = data.getJSONObject("data");
					if (json != null) {
						String practiceId=json.getString("practiceId");
						String listStr = json.getString("eduQuestionList");
						if (TextUtils.isEmpty(listStr) || "null".endsWith(listStr)) {
							shortMessage("获取题目失败，请检查题库设置");
							startActivity(new Intent(this,PracticeSelfConfigActivity.class));
							finish();
							return;
						}
						Type type = new TypeToken<ArrayList<PracticeQuestion2>>() {
						}.getType();
						// datas is cleared before parsing, so a null Gson result leaves the screen
						// with no questions, and backToSave then simply closes it.
						datas.clear();
						Object obj = new Gson().fromJson(listStr, type);
						if (obj == null) {
							shortMessage(getString(R.string.msg_no_useful_data));
							return;
						}
						List<PracticeQuestion2> dats = (ArrayList<PracticeQuestion2>) obj;
						datas.addAll(dats);
						if(datas == null||datas.isEmpty()){
							shortMessage("获取题目失败，请检查题库设置");
							startActivity(new Intent(this,PracticeSelfConfigActivity.class));
							finish();
							return;
						}
						// Every question gets the session's practice id, so save and submit can
						// read it from questions.get(0).
						for(PracticeQuestion2 practiceQuestion2:datas){
							practiceQuestion2.setPracticeId(practiceId);
						}
						refulshData();
						// The elapsed-time display starts only once questions are on screen.
						timer = TimerUtil.newInstance();
						timer.addOnTickListener(tagStr, this);
					}else{
						return;
					}
				} catch (Exception e) {
					shortMessage(getString(R.string.msg_load_failed));
					e.printStackTrace();
				}
			} else {
				shortMessage(getString(R.string.msg_load_failed));
			}
			break;
		// Continued-practice reply: the question list string is under "data" and the practice id
		// sits beside it at the top level, unlike the nested layout in the new-practice reply.
		case 6:
			hideLoading();
			code = response.getCode();
			if(code == 1){
				JSONObject json = (JSONObject) response.getData();
				try {
					String listStr = json.getString("data");
					String practiceId=json.getString("practiceId");
					if(TextUtils.isEmpty(listStr) || "null".endsWith(listStr) ){
						shortMessage("获取题目失败，请检查题库设置");
						startActivity(new Intent(this,PracticeSelfConfigActivity.class));
						finish();
						return;
					}
					Type type = new TypeToken<ArrayList<PracticeQuestion2>>(){}.getType();
					datas.clear();
					List<PracticeQuestion2> dats = new Gson().fromJson(listStr, type);
					datas.addAll(dats);
					if(datas == null || datas.isEmpty()){
						shortMessage("获取题目失败，请检查题库设置");
						startActivity(new Intent(this,PracticeSelfConfigActivity.class));
						finish();
						return;
					}
					for(PracticeQuestion2 practiceQuestion2:datas){
						practiceQuestion2.setPracticeId(practiceId);
					}
					refulshData();
					timer = TimerUtil.newInstance();
					timer.addOnTickListener(tagStr, this);
				} catch (Exception e) {
					shortMessage(getString(R.string.msg_load_failed));
					e.printStackTrace();
				}
			}else{
				shortMessage(getString(R.string.msg_load_failed));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
		
	}
	private void showSaveDialog(){
		// Confirm saves the answers with tag 3 and waits for onResponseOK to decide whether to
		// close. Cancel closes without saving.
		final CustomDialog dialog = new CustomDialog(this, false);
		dialog.setMessage(getString(R.string.message_practice_save_sure));
		dialog.setCancelBtnText(getString(R.string.message_practice_not_save_sure));
		dialog.setConfirmBtnText(getString(R.string.message_practice_save_practice));
		dialog.setOnCustomDialogClickListener(new OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				showLoading();
				List<Map<String, String>> list = constractSaveOrSubmitData();
				mPracticeController.savePractieQuestionAnswerList(list,questions.get(0).getPracticeId(),3);
				// Runs right after the save request is queued, on the same questions list, without
				// waiting for the reply.
				saveOrUpdateErrorQuestions(questions);
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * Shown when leaving with loaded questions but no network: confirm leaves without saving,
	 * cancel stays on the question.
	 */
	public void showUnNetableDialog(){
		final CustomDialog dialog = new CustomDialog(this, false);
		dialog.setMessage(getString(R.string.message_practice_save));
		dialog.setCancelBtnText(getString(R.string.cancle));
		dialog.setConfirmBtnText(getString(R.string.ok));
		dialog.setOnCustomDialogClickListener(new OnCustomDialgClickListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				finish();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showSaveFaileDialog(){
		final CustomDialog dialog = new CustomDialog(this, false);
		dialog.setMessage(getString(R.string.message_practice_save_fiale));
		dialog.setCancelBtnText(getString(R.string.cancle));
		dialog.setConfirmBtnText(getString(R.string.ok));
		dialog.setOnCustomDialogClickListener(new OnCustomDialgClickListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				finish();
				//考试练习界面-点击保存练习
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击保存练习");
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
				//考试练习界面-点击取消保存练习
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击取消保存练习");
			}
		});
		dialog.show();
	}

	/**
	 * 请确认是否提交练习卷
	 */
	private void showSubmitDialog() {
		final CustomDialog mCustomDialog = new CustomDialog(this, false);
		// The confirm text depends on whether the answer card still counts unanswered items, so
		// users are warned before submitting an incomplete practice.
		if(mAnswerard.getUndoCount() == 0 ){
			mCustomDialog
					.setMessage(getResources().getString(R.string.message_practice_submit_sure));
		}else{
			mCustomDialog
					.setMessage(getResources().getString(R.string.message_practice_have_not_play_question_submit_sure));
		}
		
		mCustomDialog.setCancelBtnText(getResources().getString(
				R.string.message_practice_not_submit));
		mCustomDialog.setConfirmBtnText(getResources().getString(
				R.string.message_practice_submit));
		mCustomDialog.setOnCustomDialogClickListener(new OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {
				mCustomDialog.dismiss();
				showLoading();
				// Submit uses tag 4; the loading indicator stays until onResponseOK handles that
				// tag.
				mPracticeController.submitPractieQuestionAnswerList(constractSaveOrSubmitData(),questions.get(0).getPracticeId(),4);
				saveOrUpdateErrorQuestions(questions);
				// 考试练习界面-点击确认提交
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击确认提交");
			}

			@Override
			public void onCancel() {
				mCustomDialog.dismiss();
				// 考试练习界面-点击取消提交
				StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfActivity.this,"练习界面-点击取消提交");
			}
		});
		mCustomDialog.show();
	}


	/**
	 * 找出回答错误的题目
	 */
	private void saveOrUpdateErrorQuestions(List<PracticeQuestion2> questionList) {
		List<PracticeQuestion2> errorList = new ArrayList<PracticeQuestion2>();
		// A question counts as wrong when its correct answer differs from the user's answer by
		// equals. getAnswer() must be non-null for every question.
		for (PracticeQuestion2 question2 : questionList) {
			if(!question2.getAnswer().equals(question2.getUserAnswer())){
				//回答错误的题目加入列表
				errorList.add(question2);
			}
		}
	}
}
