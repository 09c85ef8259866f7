/*
 * Runs a timed online exam: onCreate reads the Exam extra and asks ExamController for the paper
 * with tag 3, and onResponseOK parses five per-type question lists, joins them into one
 * pager-ordered list, starts the countdown and builds the pager. Each page change sends the answer
 * of the page just left with tag 5. Submitting, whether confirmed by the user or fired by the
 * timer, sends every still-changed answer with tag 4 and then opens the score screen. Essay
 * pictures go from the camera or gallery through onActivityResult to uploadProfile, and the upload
 * reply comes back through handleMsg.
 */
package com.common.korenpine.activity.exam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.PicActivity;
import com.common.korenpine.business.ExamController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest.OnResponseListener;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.http.HttpManager;
import com.common.korenpine.model.AnwserOne;
import com.common.korenpine.model.AnwserSubmit;
import com.common.korenpine.model.EduQuestion;
import com.common.korenpine.model.Exam;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.ImageUtil;
import com.common.korenpine.util.ReflectUtil;
import com.common.korenpine.util.SystemUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.CustomDialog.OnCustomDialgClickListener;
import com.common.korenpine.view.exam.XEssay;
import com.common.korenpine.view.exam.XQuestionView;
import com.common.korenpine.view.exam.XQuestionView.OnAnswerListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试主界面
 */
public class ExamingExamActivity extends BaseActivity implements OnResponseListener {
    private static final String TAG = ExamingExamActivity.class.getName();

    private TextView examtitle;
    private TextView numeberinfo;
    private TextView time;
    private TextView submit;

    private ViewPager mViewPager;
    private Button prevousButton;
    private Button nextbutton;
    private Button anwserCard;

    private ExamPager examPager;

    private Exam eduExam;
    private ExamController examController;

    private TimeCount timecount;
    private boolean isAutoSubmit = false;

    private ArrayList<EduQuestion> questions = new ArrayList<EduQuestion>();

    /**
     * 由服务器返回的json数据解析成为对应 的 list
     */
    private ArrayList<EduQuestion> singles = null;// 单选
    private ArrayList<EduQuestion> multis = null;// 多选
    private ArrayList<EduQuestion> judges = null;// 判读
    private ArrayList<EduQuestion> blanks = null;// 填空
    private ArrayList<EduQuestion> answers = null;// 简答
    /**
     * Set by changeTitle to match the question on the current page; it is passed to
     * ExamCardActivity so the card opens on the same type.
     */
    private int type = 0;// 0 单选 1多选 2是非 3填空 4简答 0代表单选型

    private ProgressDialog pb;
    private CustomDialog mDialog = null;// 选择图片dialog
    private CustomDialog mModifyDialog = null;// 编辑图片dialog
    /**
     * Index of the page shown before the latest onPageSelected call; its question is the one
     * committed when the user leaves it.
     */
    private int lastPosition = 0;// 记录viewpager最后位置

    private LinearLayout topContainer;

    /*** 上传图片 ***/
    public static final int ACTIVITY_RESULT_CAMERA = 1;
    /**
     * Output file given to the camera; onActivityResult checks that it exists before uploading.
     */
    private File profilePath = null;
    public final static int ACTIVITY_RESULT_GALLARY = 2;
    private static final int ACTIVITY_RESULT_CROP = 3;
    private String fileName;
    /**
     * Directory from the application profile path, set in onCreate and used as the compression
     * target in uploadProfile.
     */
    private String dir;
    /**
     * Request code for the answer card; its result carries the chosen page index as the "position"
     * extra.
     */
    private static final int SET_VIEWPAGE_POSITION = 301;
    private ProgressDialog mProgressDialog;
    /**
     * Server path that HttpManager posts essay pictures to.
     */
    private final String upLoadMethod = "com/exam/detail/addDetailPic";// 上传图片接口
    /**
     * Message code that uploadProfile hands to HttpManager with the base handler, so the reply
     * arrives in handleMsg.
     */
    private static final int UPLOAD_RETURN = 401;

    /**
     * Handles message code 3 carrying the paper JSON in the same way as onResponseOK tag 3, and
     * also treats result code 2100 as an expired exam.
     */
    Handler handler = new Handler() {      
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case 3:
                JSONObject json = (JSONObject) msg.obj;
                dismissDialog(pb);
                // optInt falls back to -1, so a reply without "res" takes the failure branch and
                // closes the activity.
                int res = json.optInt("res", -1);
                if (res == 1) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        Long restTime = data.getLong("restTime");
                        if (restTime != null) {
                            initRestTime(restTime);

                            // getString throws JSONException if a type key is absent; the catch
                            // below only prints it, so no questions are loaded.
                            singles = parseData(data.getString("single"));
                            multis = parseData(data.getString("multiple"));
                            judges = parseData(data.getString("judge"));
                            blanks = parseData(data.getString("blank"));
                            answers = parseData(data.getString("answer"));

                            // The order of these addAll calls fixes the page order: with 3 single
                            // and 2 multiple questions, page 3 is the first multiple question.
                            if (singles != null)
                                questions.addAll(singles);
                            if (multis != null)
                                questions.addAll(multis);
                            if (judges != null)
                                questions.addAll(judges);
                            if (blanks != null)
                                questions.addAll(blanks);
                            if (answers != null)
                                questions.addAll(answers);
                            
                            // Must run after questions is filled, because the adapter's getCount
                            // reads questions.size().
                            initExam();
                            
                            
                        } else {
                            shortMessage("剩余时间获取失败，正在退出考试");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (res == 2100) {
                    shortMessage("该考试已过期，请刷新数据后重试！");
                    finish();
                } else {
                    shortMessage("获取试题失败！");
                    finish();
                }
                break;

            }
        };

    };

    /**
     * Expects msg.obj to be a map holding the server reply under "json" and, under "XEssay", the
     * essay view captured when the upload started.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
        case UPLOAD_RETURN:
            // 上传图片
            dismissDialog(mProgressDialog);
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            JSONObject json = (JSONObject) map.get("json");

            int res = json.optInt("res", -1);
            if (res == 1) {
                try {

                    // getString throws if "url" is missing; the catch only prints it and no
                    // message is shown.
                    String url = json.getString("url");
                    XEssay xEssay = (XEssay) map.get("XEssay");
                    // The stored XEssay belongs to the page that was current when the upload
                    // began, so the picture still lands on that question if the user has moved on.
                    if(xEssay != null && !TextUtils.isEmpty(url)){
                        xEssay.setImage(url);
                        shortMessage(R.string.setting_msg_pic_upload_success);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                shortMessage(R.string.setting_msg_pic_upload_failed);
            }

            break;
        }
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * Created once and reused for every upload; cancelable, so the user can hide it while the
     * request continues.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(getString(R.string.wait_txt));
            mProgressDialog.setMessage(getString(R.string.uploadPic_txt));
            mProgressDialog.setCancelable(true);
        }
        showDialog(mProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examing);
        examController = new ExamController(application, this);
        dir = application.getProfilePath();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        nextbutton = (Button) findViewById(R.id.nextbutton);
        topContainer = (LinearLayout) findViewById(R.id.topContainer);
        SystemUtil.setStatusBar(ExamingExamActivity.this, topContainer);
        nextbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamingExamActivity.this.nextButtonClick(v);
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-点击下题");
            }
        });
        prevousButton = (Button) findViewById(R.id.priviousbutton);
        prevousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamingExamActivity.this.preButtonClick(v);
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-点击上题");
            }
        });
        anwserCard = (Button) findViewById(R.id.examcardbutton);
        anwserCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamingExamActivity.this.answerCardClick(v);
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-点击答题卡");
            }
        });
        numeberinfo = (TextView) findViewById(R.id.numberinfo);
        time = (TextView) findViewById(R.id.time);
        submit = (TextView) findViewById(R.id.submitb);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-点击交卷");
                ExamingExamActivity.this.submitClick(v);
            }
        });
        examtitle = (TextView) findViewById(R.id.examtitle);

        eduExam = (Exam) getIntent().getSerializableExtra("eduexam");
        intiTitle(eduExam);
        getExamInfo(eduExam);

    }

    private void intiTitle(Exam exam) {
        if (exam != null) {
            examtitle.setText(exam.getExamName());
            AppHelper.fixTextSizeForNav(examtitle);
        }
    }

    /**
     * 下一题
     * 
     * @param view
     */
    public void nextButtonClick(View view) {
        // Guards against use before the paper has loaded: examPager is null until initExam runs.
        if (questions == null || questions.size() == 0) {
            shortMessage(R.string.msg_no_useful_data);
            return;
        }

        // On the last page, for example item 4 of 5, only a message is shown.
        if (mViewPager.getCurrentItem() == examPager.getCount() - 1) {
            shortMessage(R.string.msg_already_last_question);
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }

    }

    /**
     * 上一题
     * 
     * @param view
     */
    public void preButtonClick(View view) {
        if (questions == null || questions.size() == 0) {
            shortMessage(R.string.msg_no_useful_data);
            return;
        }

        // The first page has index 0; moving back from it only shows a message.
        if (mViewPager.getCurrentItem() == 0) {
            shortMessage(R.string.msg_already_first_question);
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }

    }

    /**
     * 交卷
     * 
     * @param view
     */
    public void submitClick(View view) {
        // Goes through the confirmation dialog rather than submitting at once.
        showDialog();
    }

    /**
     * 答题卡
     * 
     * @param view
     */
    public void answerCardClick(View view) {

        if (questions == null || questions.size() == 0) {
            shortMessage(R.string.msg_no_useful_data);
            return;
        }

        // The pager index is also the index into questions, because the pager shows them in the
        // same order.
        EduQuestion eduQuestion = questions.get(mViewPager.getCurrentItem());

        // 获得相应的考卷数据 进入答题卡
        Intent intent = new Intent(this, ExamCardActivity.class);
        // All five type lists go to the answer card; the chosen index comes back in
        // onActivityResult under SET_VIEWPAGE_POSITION.
        intent.putExtra("EduQuestionId", eduQuestion.getId());
        intent.putExtra("single", singles);
        intent.putExtra("multiple", multis);
        intent.putExtra("judge", judges);
        intent.putExtra("blank", blanks);
        intent.putExtra("answer", answers);
        intent.putExtra("eduexam", eduExam);
        intent.putExtra("type", type);
        startActivityForResult(intent, SET_VIEWPAGE_POSITION);
    }

    /**
     * 考试基本信息的初始化
     */
    private void initExam() {

        // The same object is both the adapter and the page listener, so onPageSelected can commit
        // answers and update the header.
        examPager = new ExamPager();
        mViewPager.setAdapter(examPager);
        mViewPager.setOnPageChangeListener(examPager);

        // The adapter is attached before this check, and finish() then closes the activity and
        // cancels the timer for an empty paper.
        if (questions == null || questions.size() == 0) {
            shortMessage("试卷没有题目,退出考试");
            finish();
        } else {
            // ViewPager does not call onPageSelected for the first page when an adapter is set, so
            // the header for question 0 is filled here.
            changeTitle(questions.get(0));
        }
    }

    /**
     * 剩余时间的初始化
     * 
     * @param time
     */
    private void initRestTime(long time) {
        // time is the remaining time in milliseconds from the server, with a tick each second.
        timecount = new TimeCount(time, 1000);
        timecount.start();
    }

    /* 定义一个CountDownTimer */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Marks the submit as automatic, so a failed submit response still closes the
            // activity.
            isAutoSubmit = true;
            submit();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            StringBuilder sb = new StringBuilder();
            // Shows whole minutes and seconds, with minutes not capped at 59: 125000 ms shows
            // "02:05" and 3700000 ms shows "61:40".
            sb.append(String.format("%02d", millisUntilFinished / 1000 / 60)).append(":").append(
                    String.format("%02d", millisUntilFinished / 1000 % 60));
            time.setText(sb);
        }

    }

    @Override
    public void finish() {
        if (timecount != null) {
            timecount.cancel();
        }
        super.finish();
    }

    /**
     * Static flag that is true from onStart to onStop, so other classes can tell whether the exam
     * screen is visible.
     */
    public static boolean isInExam = false;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInExam = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInExam = false;
    }

    /**
     * 解析返回的试卷数据
     * 
     * @param data
     * @return
     */
    private ArrayList<EduQuestion> parseData(String data) {
        // Gson turns the JSON array text into EduQuestion objects; a JSON null yields null, which
        // the callers check before addAll.
        ArrayList<EduQuestion> single = new Gson().fromJson(data, new TypeToken<List<EduQuestion>>() {
        }.getType());
        return single;
    }

    /**
     * 获取试卷信息
     */
    private void getExamInfo(Exam edu) {
        // Does nothing for a null exam; otherwise the reply comes back to onResponseOK with tag 3,
        // which dismisses pb.
        if (edu != null) {
            pb = ProgressDialog.show(this, "", "正在获取试卷信息");
            examController.getQuestion(edu.getId() + "", 3);
        }
    }

    /**
     * One page per entry in questions. Views are inflated fresh for each page and removed in
     * destroyItem, and setPrimaryItem keeps the visible page's view so getCurrentXEssay can reach
     * its essay.
     */
    public class ExamPager extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private View mCurrentView;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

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
            // Adding at index 0 pairs with destroyItem removing the same view object;
            // isViewFromObject relies on the page object being the view itself.
            View view = getLayoutInflater().inflate(R.layout.exam_page, null);
            XQuestionView qview = (XQuestionView) view.findViewById(R.id.question);
            qview.setQuestion(questions.get(position).getQuestion());

            final XEssay xEssay = qview.getXEssay();
            // Stores the edited Question back into the EduQuestion at this position, then
            // refreshes the upload label, because an answer may have set or cleared the picture.
            qview.setOnAnswerListener(new OnAnswerListener() {
                @Override
                public void onAnswer(Question ques) {
                    EduQuestion eduQuestion = questions.get(position);
                    eduQuestion.setQuestion(ques);
                    if (xEssay != null) {
                        TextView uploadView = xEssay.getUploadView();
                        setUploadTextViewOnClick(eduQuestion, uploadView);
                    }
                }
            });

            // Only essay-type pages have an XEssay; for those the label starts as upload or edit,
            // depending on the stored image.
            if (xEssay != null) {
                TextView uploadTextView = xEssay.getUploadView();
                EduQuestion eduQuestion = questions.get(position);
                setUploadTextViewOnClick(eduQuestion, uploadTextView);
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Commits the question on lastPosition, the page being left. A blank question is sent even
         * with an empty answer, so a cleared blank also reaches the server, but commitOne only
         * sends when isChanged is set. Moving from page 2 to 3 commits question 2, logs a "next"
         * event and sets lastPosition to 3.
         */
        @Override
        public void onPageSelected(int arg0) {
            EduQuestion eduquesion = questions.get(arg0);
            changeTitle(eduquesion);

            Question question = questions.get((lastPosition)).getQuestion();
            if (question != null && !TextUtils.isEmpty(question.getExamineeAnswer())) {
                commitOne(questions.get((lastPosition)));
            }
            if (question != null && question.getQuesType().equals("blank")) {
                commitOne(questions.get((lastPosition)));
            }
            // Jumps from the answer card also pass through here, so they are logged as swipes too.
            if (lastPosition > arg0) {
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-滑动上题");
            } else if (lastPosition < arg0) {
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-滑动下题");
            }
            lastPosition = arg0;
        }

    }

    /**
     * 设置上传图片按钮的文字和点击事件
     */
    private void setUploadTextViewOnClick(EduQuestion eduQuestion, TextView uploadTextView) {
        // An empty imgSrc gives the upload label and the select dialog; otherwise the edit label
        // and the edit dialog, which can also show the picture. Both dialogs are built once and
        // shared by all pages, and their actions read the current page when they run.
        if (uploadTextView != null) {
            if (TextUtils.isEmpty(eduQuestion.getQuestion().getImgSrc())) {
                uploadTextView.setText(getString(R.string.upload_image));
                uploadTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog == null) {
                            // initDialog already shows the dialog, so showDialog then sees it
                            // showing and does not show it a second time.
                            initDialog();
                        }
                        showDialog(mDialog);
                    }
                });
            } else {
                uploadTextView.setText(getResources().getString(R.string.edit_image));
                uploadTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mModifyDialog == null) {
                            modiyDialog();
                        }
                        showDialog(mModifyDialog);
                    }
                });
            }
        }
    }

    /**
     * Same camera and gallery actions as initDialog, plus a view option that opens PicActivity
     * with the current question's image URL.
     */
    private void modiyDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_modify_pic, null);
        TextView lookView = (TextView) view.findViewById(R.id.tv_dialog_look_pic);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_dialog_select_pic_camera);
        TextView tvGallary = (TextView) view.findViewById(R.id.tv_dialog_select_pic_select);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);
        lookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamingExamActivity.this, PicActivity.class);
                intent.putExtra("url", questions.get(mViewPager.getCurrentItem()).getQuestion().getImgSrc());
                startActivity(intent);
            }
        });
        tvCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(mModifyDialog);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The file name comes from the current date and time under the profile path;
                // mkdirs makes sure the directory exists before the camera writes there.
                String headiconPa = application.getProfilePath() + DateUtil.formatDateTime(new Date()) + ".png";
                new File(application.getProfilePath()).mkdirs();
                profilePath = new File(headiconPa);
                // With EXTRA_OUTPUT the camera writes the picture into profilePath, so
                // onActivityResult reads that file instead of the returned intent.
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(profilePath));
                startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
            }
        });
        tvGallary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(mModifyDialog);
                // Picks from the external image store; the returned content URI is resolved to a
                // file path in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTIVITY_RESULT_GALLARY);
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(mModifyDialog);
            }
        });
        mModifyDialog = new CustomDialog(this, view);
        mModifyDialog.show();
    }

    /**
     * 实例化选择图片的dialog
     */
    private void initDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_select_pic, null);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_dialog_select_pic_camera);
        TextView tvGallary = (TextView) view.findViewById(R.id.tv_dialog_select_pic_select);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);
        tvCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog(mDialog);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                String headiconPa = application.getProfilePath() + DateUtil.formatDateTime(new Date()) + ".png";
                new File(application.getProfilePath()).mkdirs();
                profilePath = new File(headiconPa);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(profilePath));
                startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
            }
        });
        tvGallary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(mDialog);
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTIVITY_RESULT_GALLARY);
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(mDialog);
            }
        });
        mDialog = new CustomDialog(this, view);
        mDialog.show();
    }

    /**
     * 改变题目的标题和题目的类型
     * 
     * @param que
     */
    private void changeTitle(EduQuestion que) {
        // Picks the type label, the matching per-type list and the type code, then shows the
        // 1-based position within that type. For the third of four multiple questions the header
        // reads the multiple label followed by "  3/4".
        String quesType = que.getQuesType();
        StringBuilder sb = new StringBuilder();
        ArrayList<EduQuestion> list = null;
        if (quesType.equals("single")) {
            sb.append(getString(R.string.single));
            list = singles;
            type = 0;
        } else if (quesType.equals("multiple")) {
            sb.append(getString(R.string.multi));
            list = multis;
            type = 1;
        } else if (quesType.equals("judge")) {
            sb.append(getString(R.string.judge));
            list = judges;
            type = 2;
        } else if (quesType.equals("blank")) {
            sb.append(getString(R.string.blank));
            list = blanks;
            type = 3;
        } else if (quesType.equals("answer")) {
            sb.append(getString(R.string.answer));
            list = answers;
            type = 4;
        }
        int num = list.size();
        // indexOf finds the element because questions holds the same objects that were added from
        // the per-type lists.
        int index = list.indexOf(que);

        sb.append("  ").append(index + 1).append("/").append(num);
        numeberinfo.setText(sb);

    }

    /**
     * 提交单个题目
     * 
     * @param edu
     */
    private void commitOne(EduQuestion edu) {

        // Only changed questions are sent. The EduQuestion goes to the controller so that the tag
        // 5 reply can clear its changed flag.
        if (edu.getQuestion().isChanged()) {
         // 提交答案
            AnwserOne as = new AnwserOne();

            as.uuid = application.getUUID();
            as.examId = eduExam.getId();
            as.userId = application.getUser_2().getId();
    
            as.edu = edu;
    
            String json = new Gson().toJson(as);
    
            examController.commitOneQuestion(edu, json, 5);
        }
        

    }

    /**
     * 提交试卷
     */
    private void submit() {

        // Each type list is reduced to questions still flagged as changed; answers the server
        // already confirmed through commitOne were cleared, so only the rest are sent. A null list
        // becomes an empty list.
        AnwserSubmit submit = new AnwserSubmit();
        submit.uuid = application.getUUID();
        submit.examId = eduExam.getId();
        submit.userId = application.getUser_2().getId();

        submit.single = getChangedItems(singles);
        submit.multiple = getChangedItems(multis);
        submit.judge = getChangedItems(judges);
        submit.blank = getChangedItems(blanks);
        submit.answer = getChangedItems(answers);

        String json = new Gson().toJson(submit);

        // The reply arrives in onResponseOK with tag 4.
        examController.submitExam(json, 4);

    }

    /**
     * 点击交卷之后的确定对话框
     * 
     */
    private void showDialog() {
        // Builds a fresh confirmation each time. Its message names how many questions still have
        // no answer, as counted by getUndoCount.
        final CustomDialog mCustomDialog = new CustomDialog(this, false);

        int count = getUndoCount();
        // 判断未做的题目
        if (count > 0) {
            mCustomDialog.setMessage("还剩余" + count + "题未答,是否交卷？");
        } else {
            mCustomDialog.setMessage(getResources().getString(R.string.exam_commit));
        }

        mCustomDialog.setCancelBtnText(getResources().getString(R.string.cancel_commit));
        mCustomDialog.setConfirmBtnText(getResources().getString(R.string.commit));
        mCustomDialog.setOnCustomDialogClickListener(new OnCustomDialgClickListener() {

            @Override
            public void onConfirm() {
                // Reuses pb from the paper request as the submit progress; tag 4 handling
                // dismisses it.
                pb.setTitle("正在提交试卷！");
                pb.show();
                submit();

                mCustomDialog.dismiss();
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-弹框点击交卷");
            }

            @Override
            public void onCancel() {
                mCustomDialog.dismiss();
                StatisticsUtil.addExamAndPracticeEventCount(ExamingExamActivity.this, "考试界面-弹框取消交卷");
            }
        });

        mCustomDialog.show();

    }

    /**
     * Tag 3 loads the paper, tag 4 handles the submit result and tag 5 the single-question commit.
     */
    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        switch (Tag) {
        // Same parsing as the handler above: the question order comes from the order of the addAll
        // calls, then initExam builds the pager.
        case 3:
            JSONObject json = (JSONObject) response.getData();
            dismissDialog(pb);
            int res = json.optInt("res", -1);
            if (res == 1) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    Long restTime = data.getLong("restTime");
                    if (restTime != null) {
                        initRestTime(restTime);
                        singles = parseData(data.getString("single"));
                        multis = parseData(data.getString("multiple"));
                        judges = parseData(data.getString("judge"));
                        blanks = parseData(data.getString("blank"));
                        answers = parseData(data.getString("answer"));

                        if (singles != null)
                            questions.addAll(singles);
                        if (multis != null)
                            questions.addAll(multis);
                        if (judges != null)
                            questions.addAll(judges);
                        if (blanks != null)
                            questions.addAll(blanks);
                        if (answers != null)
                            questions.addAll(answers);
                        initExam();
                    } else {
                        shortMessage("剩余时间获取失败，正在退出考试");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                shortMessage("获取试卷信息失败,请重试");
                finish();
            }
            break;
        case 4:
            JSONObject jsonO = (JSONObject) response.getData();

            dismissDialog(pb);

            try {
                int ret = jsonO.getInt("res");
                if (ret == 1) {
                    shortMessage(R.string.examing_exam_submitsuccess);
                    Intent intent = new Intent();
                    intent.setClass(this, ExamScoreActivity.class);
                    // -1 没有题目 0 主观题+客观题 1 全是客观题 2 全是主观题

                    if ((blanks != null && blanks.size() > 0) || (answers != null && answers.size() > 0)) { // 有主观题?

                        if ((singles == null || singles.size() == 0) && (multis == null || multis.size() == 0) && (judges == null || judges.size() == 0)) { // 没有客观题
                            intent.putExtra("exist", 2);
                        } else {
                            intent.putExtra("exist", 0);
                        }

                    } else { // 没有主观题
                        if ((singles != null && singles.size() > 0) || (multis != null && multis.size() > 0) || (judges != null && judges.size() > 0)) {
                            intent.putExtra("exist", 1);
                        } else {
                            intent.putExtra("exist", -1); // 没有题目
                        }
                    }
                    // 传递id过去

                    intent.putExtra("id", eduExam.getId().intValue());

                    startActivity(intent);
                    finish();
                } else if (ret == 1300) {
                    shortMessage("您已经在其他终端交卷！");
                    finish();
                } else {
                    shortMessage(R.string.examing_exam_submitfail);
                    // A failed manual submit keeps the exam open so the user can retry; an
                    // automatic submit after the time ran out closes it.
                    if (isAutoSubmit) {
                        finish();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 5:
            JSONObject jsonP = (JSONObject) response.getData();

            dismissDialog(pb);
            try {
                int ret = jsonP.getInt("res");
                if (ret == 1) {
                    // The request's user data is the EduQuestion passed in commitOne; clearing its
                    // flag keeps it out of later commits and out of the final submit.
                    EduQuestion edu = (EduQuestion) response.getRequest().getUserData();
                    edu.getQuestion().setChanged(false);
                } else {
                    EduQuestion edu = (EduQuestion) response.getData();
                    edu.getQuestion().setChanged(true);
                }
            } catch (Exception e) {
            }
            break;
        }

    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    /**
     * Goes from the visible page view to its XQuestionView and returns that view's XEssay. It
     * needs examPager to exist and a primary page to be set.
     */
    private XEssay getCurrentXEssay() {
        XQuestionView qview = (XQuestionView) examPager.getPrimaryItem().findViewById(R.id.question);
        return qview.getXEssay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera, gallery pick or answer card
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACTIVITY_RESULT_CAMERA:
                // 拍照上传
                if (profilePath != null && profilePath.exists()) {
                    showProgressDialog();
                    uploadProfile(profilePath.getPath());
                } else {
                    shortMessage(R.string.setting_msg_pic_read_failed);
                }
                break;
            case ACTIVITY_RESULT_GALLARY:
                // 从相册选取图片
                Uri uri = data.getData();
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column of its first row.
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                showProgressDialog();
                uploadProfile(path);
                break;
            case SET_VIEWPAGE_POSITION:
                // 从答题卡返回，跳转到选中的题目
                int postion = data.getIntExtra("position", -1);
                // -1 is the default when the card returned no position; otherwise the pager jumps,
                // and onPageSelected commits the page being left.
                if (postion != -1) {
                    mViewPager.setCurrentItem(postion);
                }
                break;
            }
        }

    }

    /**
     * 上传图片
     * 
     * @param path
     */
    private void uploadProfile(String path) {
        // Compresses the image into dir, attaches the file at path, and tags the upload with the
        // current question, exam, user and uuid. The map with the current XEssay travels with the
        // request so handleMsg can set the image on that view.
        AjaxParams params = new AjaxParams();
        ImageUtil.compress(path, dir, fileName);
        try {
            params.put("file", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("uuid", application.getUUID());
        int currentItem = mViewPager.getCurrentItem();
        EduQuestion eduQuestion = questions.get(currentItem);
        params.put("quesId", eduQuestion.getId() + "");
        params.put("examId", eduExam.getId() + "");
        params.put("userId", application.getUser_2().getId());
        Map<String, Object> map = new Hashtable<String, Object>();
        map.put("XEssay", getCurrentXEssay());
        HttpManager.getInstance(this).httpPost(upLoadMethod, params, getBaseHandler(), UPLOAD_RETURN, map);
    }

    /**
     * Accepts null and dialogs that are already hidden, so callers can call it without checking.
     */
    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Accepts null and does not show a dialog that is already showing.
     */
    public void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 获取答案有变化的题目
     */
    private ArrayList<EduQuestion> getChangedItems(ArrayList<EduQuestion> list) {
        // Returns a new list that is never null: for three questions where only the second is
        // changed, it holds just that one.
        ArrayList<EduQuestion> tempList = new ArrayList<EduQuestion>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getQuestion().isChanged()) {
                    tempList.add(list.get(i));

                }
            }
        }
        return tempList;
    }

    /**
     * 用反射的方式获取相对应的字段
     * 
     * @param model
     * @param quesType
     * @return
     */
    public String getAnswer(EduQuestion model, String quesType) {
        // Reads the stored answer by field name: blanks use only blankAnswer1, and other types use
        // answer. An essay with no text falls back to imgSrc, so a picture-only essay counts as
        // answered.
        String fieldValue = null;
        if (quesType.equals("blank")) {
            fieldValue = ReflectUtil.getFieldValue(model, "blankAnswer1");
        } else if (quesType.equals("answer")) {
            fieldValue = ReflectUtil.getFieldValue(model, "answer");
            if (TextUtils.isEmpty(fieldValue) || fieldValue.equals("null")) {
                fieldValue = ReflectUtil.getFieldValue(model, "imgSrc");
            }
        } else {
            fieldValue = ReflectUtil.getFieldValue(model, "answer");
        }
        return fieldValue;
    }

    /**
     * 获取没有做的题
     * 
     * @return
     */
    private int getUndoCount() {
        // Counts a question as undone when its answer is empty or the text "null": 10 questions
        // with 7 answered give 3.
        int count = 0;
        for (EduQuestion question : questions) {
            String str = getAnswer(question, question.getQuesType());
            if (TextUtils.isEmpty(str) || str.equals("null")) {
                count++;
            }
        }
        return count;
    }
}
