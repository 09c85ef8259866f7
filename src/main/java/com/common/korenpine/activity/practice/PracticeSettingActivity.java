/*
 * Lets the user pick up to five knowledge points for practice, saves the choice in
 * SharedPreferences and opens PracticeSelfActivity with the selected IDs. On create it first
 * checks the stored ID string. If a selection exists and the IS_SETTING_KEY extra is not true, it
 * goes straight to practice. Otherwise it parses the stored IDs into mSelectList, builds the
 * expandable list and requests the groups from PracticeController under tag 3. The response fills
 * mGroupList and mGroupChildMap, and child taps keep mSelectList and mSelectCount in step. Leaving
 * by back or by the start button writes the ID string and the name string back to preferences.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.BaseExpandableListViewAdpter;
import com.common.korenpine.adapter.ViewHolder;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.PracticeGroupKonwledge;
import com.common.korenpine.model.PracticeKnowledge;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 练习设置页面
 *
 */
public class PracticeSettingActivity extends BaseActivity implements HSRequest.OnResponseListener {
    /**
     * Intent extra key. When true, this screen stays open for editing even if a selection is
     * already stored.
     */
    public static final String IS_SETTING_KEY = "is_setting";
    /**
     * Only adding is blocked at this limit. Unchecking is still allowed when five are chosen.
     */
    public static final int MAX_SELECT_COUNT = 5;// 最大选择数值
  
    // ui
    private ExpandableListView mExpandAbleLisView;
    private NavBar mNavBar;
    private TextView mSelectView;
    private Button mStartBtn;
    //data
    private List<PracticeGroupKonwledge> mGroupList;
    private Map<PracticeGroupKonwledge, List<PracticeKnowledge>> mGroupChildMap;
    private BaseExpandableListViewAdpter<PracticeGroupKonwledge, PracticeKnowledge> mAdapter;
    /**
     * Kept equal to the size of mSelectList. It starts from the parsed stored string and changes
     * by one on each toggle.
     */
    private int mSelectCount;// 选择的知识点数量
    private List<Integer> mSelectList;//知识点ID 选择集合
    /**
     * Comma-separated IDs such as "3,7", in the same form as the preference value
     * "practice_knowledge_id_set_key".
     */
    private String mCurrentSelectStr;//已选中的知识点ID 字符串
    private String mKnowlegeStr;//已选中的知识点内容字符串
    private PracticeController mPracticeController;
    /**
     * True only when no selection was stored, so the intro dialog shows once, after the first
     * successful load.
     */
    private boolean isFirst;//是否第一次打开整页面
    private SharedPreferencesManager sp;
    /**
     * Set when initData jumps straight to practice, so gotoPractice does not overwrite the stored
     * strings.
     */
    private boolean isGoToPractice;//是否直接进入

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_create);
        
        // initData must run before the adapter is built, because convertChildView reads
        // mSelectList to draw the check boxes.
        initData();
        initView();
        initSourceData();
        initExpandAbleListView();
        initLisetenr();
        reflushSourceData();
    }
    
    private void initData(){
    	this.mPracticeController=new PracticeController((KorenpineApplication)getApplication(),this);
    	 boolean isSet=getIntent().getBooleanExtra(IS_SETTING_KEY, false);
        //判断是否已经设置过考试知识点
        sp = SharedPreferencesManager.getInstance(this);
        mCurrentSelectStr= sp.getValue("practice_knowledge_id_set_key");
        if (!isSet&&!TextUtils.isEmpty(mCurrentSelectStr)) {
            //跳转到练习页面
        	isGoToPractice=true;
            // The stored mCurrentSelectStr is passed on unchanged, and mSelectList stays unparsed
            // on this path.
            gotoPractice();
        } else {
            if (TextUtils.isEmpty(mCurrentSelectStr)) {
                isFirst = true;
            }
            // An empty string gives an empty list and a count of 0.
            resloveCurrentSelectStr(mCurrentSelectStr);
        }
    }
  
  	//解析 知识ID 字符串 【1,2,3】
    private void resloveCurrentSelectStr(String selectStr) {
        mSelectList = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(selectStr)) {
            // Each piece must be a plain integer with no spaces, or Integer.valueOf throws. For
            // example, "3,7" gives [3, 7] and a count of 2.
            String[] array = selectStr.split(",");
            if (array != null && array.length > 0) {
                for (String string : array) {
                    mSelectList.add(Integer.valueOf(string));
                }
                mSelectCount = array.length;
            }
        }
    }
    
    // 初始化控件 
    private void initView() {
        mNavBar = (NavBar) findViewById(R.id.navBar_practice_create);
        mExpandAbleLisView = (ExpandableListView) findViewById(R.id.ealv_list);
        mSelectView = (TextView) findViewById(R.id.tv_select_count);
        mStartBtn = (Button) findViewById(R.id.btn_start_pracitce);

        mNavBar.setLeftImage(R.drawable.nav_left_arraw);
        mNavBar.setTitle(R.string.practice_setting_title);
    }
    
    // 初始化数据 
    private void initSourceData() {
        mGroupList = new ArrayList<PracticeGroupKonwledge>();
        mGroupChildMap = new HashMap<PracticeGroupKonwledge, List<PracticeKnowledge>>();
    }
    
    // 初始化列表 
    private void initExpandAbleListView() {
        mAdapter = new BaseExpandableListViewAdpter<PracticeGroupKonwledge, PracticeKnowledge>(this, mGroupList,
                mGroupChildMap, R.layout.layout_practice_create_group, R.layout.layout_practice_create_child) {

            @Override
            protected void convertGroupView(ViewHolder viewHolder, PracticeGroupKonwledge groupObj, boolean isExpanded) {
                viewHolder.setText(R.id.tv_group_message, groupObj.getName());
                viewHolder.getView(R.id.iv_indicator).setSelected(isExpanded);//箭头
            }
            @Override
            protected void convertChildView(ViewHolder viewHolder, PracticeKnowledge childObj, boolean isLastChild) {
                viewHolder.setText(R.id.tv_child_message, childObj.getName());
                // Drawn from mSelectList rather than from view state, so recycled child rows show
                // the right check mark.
                viewHolder.getView(R.id.iv_checkView).setSelected(mSelectList.contains(childObj.getId()));//选择框
            }

        };
        mExpandAbleLisView.setAdapter(mAdapter);
        // 组点击监听
        mExpandAbleLisView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                View indicatorView = v.findViewById(R.id.iv_indicator);
                // Flips the arrow at once. Returning false lets the list still expand or collapse
                // the group itself.
                indicatorView.setSelected(!indicatorView.isSelected());
                return false;
            }
        });
        
        // 子项点击监听
        mExpandAbleLisView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                View checkView = v.findViewById(R.id.iv_checkView);
                // Example: with five chosen, tapping an unchecked child shows the limit toast,
                // while tapping a checked one drops the count to 4.
                if(!checkView.isSelected() && mSelectCount >= MAX_SELECT_COUNT) {
                    shortMessage(getString(R.string.toast_Select_knowledge_is_max, MAX_SELECT_COUNT));
                }else {
                    checkView.setSelected(checkView.isSelected() ? false : true);
                    // The view is toggled first, and reflushSlectData then reads its new state to
                    // decide between add and remove.
                    reflushSlectData(checkView, (PracticeKnowledge)parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
                }
                return false;
            }
        });
    }
    
    protected void reflushSlectData(View checkView, PracticeKnowledge knowledge) {
       if (checkView.isSelected()) {
           mSelectCount++;
           mSelectList.add(knowledge.getId());
       }else {
           mSelectCount--;
           // Boxing with Integer.valueOf makes this remove by value. remove(int) would remove by
           // index instead.
           mSelectList.remove(Integer.valueOf(knowledge.getId()));
       }
       updateCountTextView();
    }
    
    public void updateCountTextView() {
        mSelectView.setText(mSelectCount + "");
    }
    
    //初始化 事件监听
    private void initLisetenr() {
        mNavBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button needs at least one selection. Back saves even an empty one.
                if (mSelectCount > 0) {
                    // 跳转
                    gotoPractice();
                }else {
                    shortMessage(getString(R.string.toast_Select_knowledge_is_min));
                }
            }
        });
    }
    
    //设置知识点ID集合字符串和知识点内容字符串
    protected void setKnowledgeStr() {
        if (mSelectList == null) {
            return;
        }
        if (mSelectList.isEmpty()) {
            mCurrentSelectStr = "";
            mKnowlegeStr = "";
        } else {
            // Joins IDs in selection order, then drops the trailing comma. For example, [7, 3]
            // gives "7,3".
            StringBuffer sb = new StringBuffer();
            for(Integer id : mSelectList){
                sb.append(id).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            mCurrentSelectStr = sb.toString();
            
            if (mGroupChildMap == null || mGroupChildMap.isEmpty()) {
                // Without loaded groups the names cannot be found; mKnowlegeStr keeps the stored
                // value while mCurrentSelectStr is already updated.
                mKnowlegeStr = sp.getValue("practice_knowledge_set_key");
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            // For each selected ID, every group is scanned and every matching child name is
            // appended. IDs not found in the loaded groups add nothing.
            for (Integer id : mSelectList) {
                Set<Map.Entry<PracticeGroupKonwledge, List<PracticeKnowledge>>> entrySet = mGroupChildMap.entrySet();
                for (Map.Entry<PracticeGroupKonwledge, List<PracticeKnowledge>> entry : entrySet) {
                    List<PracticeKnowledge> practiceKnowledges = entry.getValue();
                    if (practiceKnowledges == null || practiceKnowledges.isEmpty()) {
                        continue;
                    }
                    for (PracticeKnowledge practiceKnowledge : practiceKnowledges) {
                        // An Integer is compared with getId() here, so the result depends on what
                        // getId returns.
                        if (id == practiceKnowledge.getId()) {
                            stringBuffer.append(practiceKnowledge.getName()).append(",");
                        }
                    }
                }
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            mKnowlegeStr = stringBuffer.toString();
        }
    }
    
    //跳转到练习情境页
    private void gotoPractice() {
        if (!isGoToPractice) {
            // The stored strings must be updated before the extra is read, because setKnowledgeStr
            // rebuilds mCurrentSelectStr from mSelectList.
            saveSelectKnowledgeToSp();
        }
        Intent intent = new Intent(PracticeSettingActivity.this, PracticeSelfActivity.class);
        intent.putExtra("knowledgeId", mCurrentSelectStr);
        startActivity(intent);
        // Finishing removes this screen, so back from practice does not return here.
        finish();
    }
    
    private void saveSelectKnowledgeToSp() {
        // Rebuilds both strings from the current selection before they are persisted.
        setKnowledgeStr();
        //保存知识点ID字符串
        sp.setValue("practice_knowledge_id_set_key", mCurrentSelectStr);
        //保存知识点内容字符串
        sp.setValue("practice_knowledge_set_key", mKnowlegeStr);
    }
    
    @Override
    public void onBackPressed() {
        back();
    }
    
    public void back() {
        // Saving here keeps the selection even when the user leaves without starting.
        saveSelectKnowledgeToSp();
        finish();
    }

    //请求知识库列表
    private void reflushSourceData() {
        showLoading();
        // The tag 3 passed here is the case that onResponseOK handles.
        mPracticeController.getKnowledgeList(3);
    }

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch(Tag){
		// The loading indicator is hidden before the code is checked, so it is cleared on both
		// success and error codes.
		case 3://获取知识库列表


			hideLoading();
			if(response.getCode() == 1){
				JSONObject jsonObject=(JSONObject) response.getData();
				try {
					String dataJson=jsonObject.getString("data");
					// "null".endsWith(dataJson) is true when dataJson is exactly "null", so that
					// text also counts as no data.
					if(TextUtils.isEmpty(dataJson)||"null".endsWith(dataJson)){
						 shortMessage(R.string.msg_no_useful_data);
					}else{
						Gson gson=new Gson();
						Type type=new TypeToken<List<PracticeGroupKonwledge>>(){}.getType();
						// The JSON under "data" must be an array of groups. A parse failure lands
						// in the catch and leaves the list as it was.
						List<PracticeGroupKonwledge> listData=gson.fromJson(dataJson,type);
						
						UpdateData(listData);
						// Called only after data is shown, so the intro dialog appears over a
						// filled list.
						showFirstDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				shortMessage(R.string.msg_error_init_data);
			}
			break;
		default:
			break;
		}
	}
	
	
	 public void showFirstDialog() {
	    if (isFirst) {
            View view = View.inflate(PracticeSettingActivity.this, R.layout.layout_practice_setting_first_dialog, null);
            final CustomDialog dialog = new CustomDialog(PracticeSettingActivity.this, view);
            View okView = view.findViewById(R.id.tv_ok);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Cleared so that later reloads do not show the dialog again.
            isFirst = false;
        } 
	    
	 }
	 
	private void UpdateData(List<PracticeGroupKonwledge> data) {
		// The same list and map objects given to the adapter are cleared and refilled in place,
		// not replaced.
		mGroupList.clear();
		mGroupChildMap.clear();
		
		mGroupList.addAll(data);
		for (PracticeGroupKonwledge practiceGroupKonwledge : data) {
			// Each group's children come from getQuestionClassifies. The group object itself is
			// the map key.
			mGroupChildMap.put(practiceGroupKonwledge, practiceGroupKonwledge.getQuestionClassifies());
		}
		mAdapter.notifyDataSetChanged();
		// Shows the count parsed from the stored string, which is set before the data arrived.
		updateCountTextView();
		mExpandAbleLisView.expandGroup(0);

	}
    
	@Override
	public void onResponseError(HSResponse response, int Tag) {

	}

}
