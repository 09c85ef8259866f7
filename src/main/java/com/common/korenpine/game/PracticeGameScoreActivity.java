/*
 * Shows the result screen after a practice game. It reads the practice id, right count, total
 * count and time from the launching intent and shows the user's avatar and name. From the
 * percentage answered correctly it picks the fireworks state, the retry button text and an
 * evaluation badge. The badge scales in and the device vibrates when that animation ends, while
 * the halo runs a scale-and-rotate animation. The three buttons lead to the answer review, a new
 * game board or back, and each one closes this screen.
 */
package com.common.korenpine.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticePublicResultActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.util.vibrator.VibratorUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.roundedimageview.RoundedImageView;

public class PracticeGameScoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 条目的id
	 */
	public static final String INTENT_FLAG_PRACTICE_ID = "id";

	/**
	 * 答对的题目个数
	 */
	public static final String INTENT_FLAG_RIGHT_NUM = "right";

	/**
	 * 题目总个数
	 */
	public static final String INTENT_FLAG_ALL_NUM = "all";

	/**
	 * 答题用时
	 */
	public static final String INTENT_FLAG_USED_TIME = "time";

	private ImageView ivHalo;
	private ImageView ivFireworks;
	private ImageView ivEvaluation;
	private RoundedImageView rivProfile;
	private TextView tvName;
	private TextView tvRight;
	private TextView tvTime;
	private Button btnReview;
	private Button btnAgain;
	private Button btnFinish;
	private Animation animScaleRotate;
	private Animation animScale;

	private int allNum = 0;   //总共的题目数量
	private int rightNum = 0;     //答对的题目数量
	private int usedTime = 0;     //答题用时
	private int practiceId = -1;  //练习id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_game_score);

		// initData must run before initViewData, which reads the counts, and initView must run
		// before initListener, which attaches to the buttons and to the loaded animation.
		initData();
		initView();
		initListener();
		initViewData();

	}

	private void initData() {
		practiceId = this.getIntent().getIntExtra(INTENT_FLAG_PRACTICE_ID, -1);
		allNum = this.getIntent().getIntExtra(INTENT_FLAG_ALL_NUM, 0);
		rightNum = this.getIntent().getIntExtra(INTENT_FLAG_RIGHT_NUM, 0);
		usedTime = this.getIntent().getIntExtra(INTENT_FLAG_USED_TIME, 0);
	}

	private void initView() {
		ivHalo = (ImageView) this.findViewById(R.id.iv_practice_game_score_halo);
		ivFireworks = (ImageView) this.findViewById(R.id.iv_practice_game_score_fireworks);
		ivEvaluation = (ImageView) this.findViewById(R.id.iv_practice_game_score_evaluation);
		rivProfile = (RoundedImageView) this.findViewById(R.id.riv_practice_game_score_profile);
		tvName = (TextView) this.findViewById(R.id.tv_practice_game_score_name);
		tvRight = (TextView) this.findViewById(R.id.tv_practice_game_score_right);
		tvTime = (TextView) this.findViewById(R.id.tv_practice_game_score_time);
		btnReview = (Button) this.findViewById(R.id.btn_practice_game_score_review);
		btnAgain = (Button) this.findViewById(R.id.btn_practice_game_score_again);
		btnFinish = (Button) this.findViewById(R.id.btn_practice_game_score_finish);
		animScaleRotate = AnimationUtils.loadAnimation(this, R.anim.anim_scale_rotate);
		animScale = AnimationUtils.loadAnimation(this, R.anim.game_result_scale);
	}

	private void initListener() {
		btnReview.setOnClickListener(this);
		btnAgain.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		// Vibrates for 100 ms when the badge finishes scaling in; animScale is only started for a
		// shown badge, so a score under 60 percent gives no vibration.
		animScale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				VibratorUtil.Vibrate(PracticeGameScoreActivity.this, 100L);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private void initViewData() {
		// The avatar URL is the image base string, the user's path and the size suffix joined
		// together; ic_profile is the placeholder.
		ImageLoader.getInstance(this).displayImage(
				this.getString(R.string.imageurl) + application.getUser_2().getPath() + this.getString(R.string.icon_68),
				rivProfile, R.drawable.ic_profile);
		tvName.setText(application.getUser_2().getUsername());
		tvRight.setText(String.format(this.getString(R.string.practice_game_score_right_num), rightNum));
		tvTime.setText(String.format(this.getString(R.string.practice_game_score_used_time), usedTime));

		// Integer division truncates: 7 right out of 9 gives 700 / 9 = 77, so there are no
		// fireworks and the first retry text is used. A total of zero keeps percent at 0 instead
		// of dividing by zero.
		int percent = 0;
		if (allNum > 0) {
			percent = rightNum * 100 / allNum;
		}
		// A percent above 100 can only happen if rightNum exceeds allNum; it matches neither
		// branch and leaves the layout's defaults.
		if (percent >= 80 && percent <= 100) {
			ivFireworks.setVisibility(View.VISIBLE);
			btnAgain.setText(R.string.practice_game_score_again2);
		} else if (percent >= 0 && percent < 80) {
			ivFireworks.setVisibility(View.GONE);
			btnAgain.setText(R.string.practice_game_score_again1);
		}

		// Badge thresholds: exactly 100 is perfect, 80 to 99 is great and 60 to 79 is good;
		// anything lower hides the badge.
		if (percent == 100) {
			ivEvaluation.setImageResource(R.drawable.ic_game_evaluation_prefect);
			ivEvaluation.startAnimation(animScale);
		} else if (percent >= 80 && percent < 100) {
			ivEvaluation.setImageResource(R.drawable.ic_game_evaluation_great);
			ivEvaluation.startAnimation(animScale);
		} else if (percent >= 60 && percent < 80) {
			ivEvaluation.setImageResource(R.drawable.ic_game_evaluation_good);
			ivEvaluation.startAnimation(animScale);
		} else {
			ivEvaluation.setVisibility(View.GONE);
		}

		ivHalo.setAnimation(animScaleRotate);
		animScaleRotate.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_practice_game_score_review:
				Intent it = new Intent();
				it.setClass(this, PracticePublicResultActivity.class);
				// The review screen receives the practice id under the key pricateId, together
				// with attack set to true.
				it.putExtra("pricateId", practiceId);
				it.putExtra("attack", true);
				startActivity(it);
				this.finish();
				break;
			case R.id.btn_practice_game_score_again:
				// Restarts the game with no transition animation and finishes this screen, so it
				// is not left on the back stack.
				startActivity(new Intent(this, GameBoardActivity.class));
				overridePendingTransition(0, 0);
				this.finish();
				break;
			case R.id.btn_practice_game_score_finish:
				this.finish();
				break;
		}
	}

}
