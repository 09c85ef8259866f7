/*
 * Keeps exam reminders in the local database through mFinalDB, one row for each pair of exam id
 * and user id. Every lookup loads all rows and scans for the pair; updates and deletes then
 * address the row by its mid column. saveAllUnNoticed builds on this to insert new reminders and
 * to refresh only those not yet pushed. The application passed on the first newInstance call is
 * the one the shared instance keeps.
 */
package com.common.korenpine.db.examlist;

import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.BaseDBUtil;
import com.common.korenpine.model.ExamNotice;
import com.common.korenpine.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b><br>
 * 考试提醒ExamNotice的数据库操作类，单例模式；记录按考试id和用户id区分
 */
public class ExamNoticeDBUtil extends BaseDBUtil {
	private final String TAG = ExamNoticeDBUtil.class.getSimpleName();

	private static ExamNoticeDBUtil instance = null;

	public ExamNoticeDBUtil(KorenpineApplication application) {
		super(application);
	}

	public static ExamNoticeDBUtil newInstance(KorenpineApplication application) {
		if (instance == null) {
			synchronized (ExamNoticeDBUtil.class) {
				if (instance == null) {
					instance = new ExamNoticeDBUtil(application);
				}
			}
		}
		return instance;
	}

	/**
	 * 将当前用户的考试提醒保存为未推送；已有的记录中，未推送的更新为新的数据，已推送的保持不变
	 */
	public void saveAllUnNoticed(List<ExamNotice> list) {
		if (list == null || list.size() == 0) {
			LogUtils.e(TAG + "--saveAllUnNoticed--要保存的List<ExamNotice>为空");
			return;
		}
		// Each reminder is stamped with the current user's id before the lookup, so the same exam
		// saved under two users gives two rows.
		String userId = application.getUser_2().getId();
		for (ExamNotice notice : list) {
			// Entries without an exam id are skipped, because they could never be matched
			// afterwards.
			if (notice == null || TextUtils.isEmpty(notice.getId())) {
				continue;
			}
			notice.setUserId(userId);
			ExamNotice old = findByIdAndUserId(notice.getId(), userId);
			if (old == null) {
				notice.setNoticed(false);
				mFinalDB.save(notice);
			} else if (!old.isNoticed()) {
				notice.setNoticed(false);
				// The existing row is addressed by its own mid; the values written come from the
				// incoming notice.
				mFinalDB.update(notice, " mid=" + old.getMid().intValue());
			}
		}
	}

	/**
	 * 查找数据表中所有ExamNotice实体对象；
	 * 不在任何线程中操作，调用者需在线程中操作此方法
	 */
	public List<ExamNotice> findAll() {
		return mFinalDB.findAll(ExamNotice.class);
	}

	/**
	 * 根据考试id和用户id查找考试提醒，没有时返回null
	 */
	public ExamNotice findByIdAndUserId(String id, String userId) {
		List<ExamNotice> list = findAll();
		if (list != null) {
			for (ExamNotice notice : list) {
				// TextUtils.equals treats two nulls as equal, so a null userId matches rows that
				// were saved without one.
				if (TextUtils.equals(id, notice.getId()) && TextUtils.equals(userId, notice.getUserId())) {
					return notice;
				}
			}
		}
		return null;
	}

	/**
	 * 根据考试id和用户id删除考试提醒
	 */
	public void deleteByIdAndUserId(String id, String userId) {
		ExamNotice notice = findByIdAndUserId(id, userId);
		if (notice != null) {
			mFinalDB.deleteByWhere(ExamNotice.class, " mid=" + notice.getMid().intValue());
		}
	}

	/**
	 * 更新考试提醒（按考试id和用户id找到对应记录）
	 */
	public void updateExamNotice(ExamNotice notice) {
		if (notice == null) {
			LogUtils.e(TAG + "--updateExamNotice--要更新的ExamNotice为null");
			return;
		}
		Integer mid = notice.getMid();
		// Notices read from the table already carry mid; one built by the caller without it is
		// matched through its exam id and user id, and if there is no match nothing is written.
		if (mid == null) {
			ExamNotice old = findByIdAndUserId(notice.getId(), notice.getUserId());
			if (old == null) {
				return;
			}
			mid = old.getMid();
		}
		mFinalDB.update(notice, " mid=" + mid.intValue());
	}
}
