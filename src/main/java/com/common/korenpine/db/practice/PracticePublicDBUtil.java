/*
 * Stores public practice sessions (Practice3) and their questions (PracticeQuestion2) in the local
 * database. The _id that saveOrUpdatePractice writes back onto a new session is the value its
 * questions carry in _qId. Reads by day and by page load every session and sort them newest first
 * in memory, and clearData empties both tables.
 */
package com.common.korenpine.db.practice;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.BaseDBUtil;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <b>功能描述：</b><br>
 * 公益练习的数据库操作类，单例模式：练习记录Practice3及其题目PracticeQuestion2（_qId为所属练习的_id）
 */
public class PracticePublicDBUtil extends BaseDBUtil {
	private final String TAG = PracticePublicDBUtil.class.getSimpleName();

	private static PracticePublicDBUtil instance = null;

	public PracticePublicDBUtil(KorenpineApplication application) {
		super(application);
	}

	public static PracticePublicDBUtil newInstance(KorenpineApplication application) {
		if (instance == null) {
			synchronized (PracticePublicDBUtil.class) {
				if (instance == null) {
					instance = new PracticePublicDBUtil(application);
				}
			}
		}
		return instance;
	}

	/**
	 * 保存或更新练习记录；新保存的记录把生成的_id写回practice3
	 */
	public void saveOrUpdatePractice(Practice3 practice3) {
		if (practice3 == null) {
			LogUtils.e(TAG + "--saveOrUpdatePractice--要保存的Practice3为null");
			return;
		}
		// An _id of 0 or less means the session has not been saved; a positive _id with no
		// matching row is also saved as new.
		if (practice3.get_id() > 0 && selectPractice(practice3.get_id()) != null) {
			mFinalDB.update(practice3, " _id=" + practice3.get_id());
		} else {
			mFinalDB.save(practice3);
			// 新记录的_id是表中最大的_id
			int maxId = 0;
			List<Practice3> all = mFinalDB.findAll(Practice3.class);
			if (all != null) {
				for (Practice3 p : all) {
					maxId = Math.max(maxId, p.get_id());
				}
			}
			// Example: if the ids after the save are 2, 5 and 6, the session just saved is given
			// _id 6.
			practice3.set_id(maxId);
		}
	}

	/**
	 * 保存或更新练习题目，同一练习（_qId）中的同一题目（id）只保存一条
	 */
	public void saveOrUpdatePracticeQuestionList(ArrayList<PracticeQuestion2> list) {
		if (list == null || list.size() == 0) {
			LogUtils.e(TAG + "--saveOrUpdatePracticeQuestionList--要保存的题目列表为空");
			return;
		}
		for (PracticeQuestion2 question : list) {
			if (question == null) {
				continue;
			}
			// The filter covers both the practice and the question id, so the same question in two
			// practices is stored as two rows.
			String where = " _qId=" + question.get_qId() + " and id=" + question.getId();
			List<PracticeQuestion2> old = mFinalDB.findAllByWhere(PracticeQuestion2.class, where);
			if (old != null && old.size() > 0) {
				// Overwrites every row that matches the filter with this question's fields.
				mFinalDB.update(question, where);
			} else {
				mFinalDB.save(question);
			}
		}
	}

	/**
	 * 根据_id查找练习记录，没有时返回null
	 */
	public Practice3 selectPractice(int id) {
		List<Practice3> list = mFinalDB.findAllByWhere(Practice3.class, " _id=" + id);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 查找练习的所有题目，按保存的顺序
	 */
	public List<PracticeQuestion2> SelectPracticeQuestionList(int practiceId) {
		return mFinalDB.findAllByWhere(PracticeQuestion2.class, " _qId=" + practiceId);
	}

	/**
	 * 查找某一天（如"2015-3-9"）创建的练习记录，按创建时间从新到旧排列；日期无法解析时返回null
	 */
	public List<Practice3> selectPractice3s(String date) {
		Calendar start = Calendar.getInstance();
		try {
			// The pattern reads both single-digit and zero-padded month and day, and the result is
			// local midnight of that day.
			start.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
		} catch (ParseException e) {
			LogUtils.e(TAG + "--selectPractice3s--日期格式错误-->" + date);
			return null;
		}
		Calendar end = (Calendar) start.clone();
		// The window runs from that midnight up to, but not including, the next one; adding a
		// calendar day also handles month ends.
		end.add(Calendar.DAY_OF_MONTH, 1);
		List<Practice3> result = new ArrayList<Practice3>();
		for (Practice3 p : findAllNewestFirst()) {
			if (p.getCreateTime() >= start.getTimeInMillis() && p.getCreateTime() < end.getTimeInMillis()) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * 分页查找练习记录，按创建时间从新到旧排列；pageNum从1开始
	 */
	public List<Practice3> selectPractices(Integer pageNum, Integer pageSize) {
		List<Practice3> all = findAllNewestFirst();
		// Example: pageNum 2 with pageSize 10 starts at index 10; with 15 sessions it returns
		// indexes 10 to 14. A pageNum of 0 or less starts at the beginning.
		int from = Math.max(0, (pageNum - 1) * pageSize);
		if (from >= all.size()) {
			return new ArrayList<Practice3>();
		}
		// Copied out of subList, so the page does not depend on the full list.
		return new ArrayList<Practice3>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	private List<Practice3> findAllNewestFirst() {
		List<Practice3> all = mFinalDB.findAll(Practice3.class);
		if (all == null) {
			return new ArrayList<Practice3>();
		}
		Collections.sort(all, new Comparator<Practice3>() {
			@Override
			public int compare(Practice3 lhs, Practice3 rhs) {
				// The arguments are reversed to sort newest first; Long.compare avoids the
				// overflow a subtraction could cause.
				return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
			}
		});
		return all;
	}

	/**
	 * 清空练习记录和练习题目
	 */
	public void clearData() {
		mFinalDB.deleteAll(Practice3.class);
		mFinalDB.deleteAll(PracticeQuestion2.class);
	}
}
