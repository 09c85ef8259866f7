/*
 * Caches exam result details in the local database, grouped by exam. save replaces data: it first
 * deletes the stored rows of each distinct examId in the list and then inserts every non-null
 * entry. findListByExamId reads one exam back and always returns a list.
 */
package com.common.korenpine.db.examlist;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.BaseDBUtil;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b><br>
 * 考试结果详情EduExamResultDetail的数据库操作类，单例模式；无网络时用来显示上次获取的考试结果
 */
public class ExamResultDetailDB extends BaseDBUtil {
	private final String TAG = ExamResultDetailDB.class.getSimpleName();

	private static ExamResultDetailDB instance = null;

	public ExamResultDetailDB(KorenpineApplication application) {
		super(application);
	}

	public static ExamResultDetailDB newInstance(KorenpineApplication application) {
		if (instance == null) {
			synchronized (ExamResultDetailDB.class) {
				if (instance == null) {
					instance = new ExamResultDetailDB(application);
				}
			}
		}
		return instance;
	}

	/**
	 * 保存考试结果详情；列表中每场考试原有的记录先被删除，因此保存后库中是该考试最新的结果
	 */
	public void save(List<EduExamResultDetail> list) {
		if (list == null || list.size() == 0) {
			LogUtils.e(TAG + "--save--要保存的List<EduExamResultDetail>为空");
			return;
		}
		List<Integer> examIds = new ArrayList<Integer>();
		for (EduExamResultDetail detail : list) {
			// examIds makes each exam's delete run once and before any insert, so a list that
			// names exam 7 twice and exam 9 once runs two deletes and then three saves. Entries
			// with a null examId are still saved but clear nothing.
			if (detail != null && detail.getExamId() != null && !examIds.contains(detail.getExamId())) {
				examIds.add(detail.getExamId());
				mFinalDB.deleteByWhere(EduExamResultDetail.class, " examId=" + detail.getExamId().intValue());
			}
		}
		for (EduExamResultDetail detail : list) {
			if (detail != null) {
				mFinalDB.save(detail);
			}
		}
	}

	/**
	 * 查找指定考试的结果详情，按保存的顺序；没有时返回空列表
	 */
	public ArrayList<EduExamResultDetail> findListByExamId(int examId) {
		List<EduExamResultDetail> list = mFinalDB.findAllByWhere(EduExamResultDetail.class, " examId=" + examId);
		// Copied into a new ArrayList so the declared type fits and callers never get null.
		return list == null ? new ArrayList<EduExamResultDetail>() : new ArrayList<EduExamResultDetail>(list);
	}
}
