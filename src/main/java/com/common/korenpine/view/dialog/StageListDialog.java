/*
 * Expandable catalogue of a course: stages are groups and their lessons and homework are children,
 * and one (group, child) pair is held as the current position. A child click stores that position,
 * tells the hosting context if it implements
 * CourseStageFragment.OnLessonAndHomeworkSelectedListener, and then dismisses the dialog.
 * getNextModel and getPreModel walk the position across stage boundaries, skipping stages with no
 * items. getItem and childCount bound-check every access for them and for the adapter. setPosition
 * always notifies the adapter, so the highlighted row follows the position.
 */
package com.common.korenpine.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.course.CourseStageFragment;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.CourseStage3;
import com.common.korenpine.model.LessonAndHomework3;

import java.util.List;

/**
 * Pop-up catalogue of a course: its stages with their lessons and homework, the current item
 * marked. Choosing an item tells the host screen (a CourseStageFragment listener) which item and
 * position were chosen, and closes the dialog. The current position also moves with
 * getNextModel/getPreModel, in step with the catalogue page.
 */
public class StageListDialog extends Dialog {

	private final KorenpineApplication application;
	private final List<CourseStage3> stages;
	private final Course3 course;
	private final ExpandableListView listView;
	private final StageAdapter adapter = new StageAdapter();
	/**
	 * Resource id used as the background of the current row.
	 */
	private final int selectColorId;
	/**
	 * Current position, starting at the first item of the first stage.
	 */
	private int groupPosition = 0;
	private int childPosition = 0;

	public StageListDialog(final Context context, KorenpineApplication application, List<CourseStage3> stages, Course3 course) {
		super(context, R.style.custom_dialog_style);
		this.application = application;
		this.stages = stages;
		this.course = course;
		// Resolves the theme attribute to a resource id, or nav_bg when the theme does not define
		// it. The TypedArray must be recycled after use.
		TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { R.attr.hsThemeColor3 });
		selectColorId = array.getResourceId(0, R.color.nav_bg);
		array.recycle();

		listView = new ExpandableListView(context);
		// The built-in arrow is removed because getGroupView draws its own open and closed icon.
		listView.setGroupIndicator(null);
		listView.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				// getItem returns null for a stale or out-of-range position. The click is still
				// consumed, but nothing is stored or dismissed.
				LessonAndHomework3 lah = getItem(group, child);
				if (lah != null) {
					setPosition(group, child);
					// If the context is not such a listener, the choice only moves the position
					// and closes the dialog.
					if (context instanceof CourseStageFragment.OnLessonAndHomeworkSelectedListener) {
						CourseStageFragment.OnLessonAndHomeworkSelectedListener listener =
								(CourseStageFragment.OnLessonAndHomeworkSelectedListener) context;
						listener.onLessonAndHomeworkSelected(lah, true, true);
						listener.getPosition(StageListDialog.this, group, child);
					}
					dismiss();
				}
				return true;
			}
		});
		setContentView(listView);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Full width and two thirds of the screen height, e.g. 1920 px becomes 1280 px.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				context.getResources().getDisplayMetrics().heightPixels * 2 / 3);
	}

	/** Redraws the list and opens the stage of the current item. */
	public void refreshList() {
		adapter.notifyDataSetChanged();
		// Skipped when the stored group is out of range, e.g. when there are no stages.
		if (groupPosition < adapter.getGroupCount()) {
			listView.expandGroup(groupPosition);
			listView.setSelectedChild(groupPosition, childPosition, true);
		}
	}

	public void setPosition(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		adapter.notifyDataSetChanged();
	}

	/** Moves to the next item (skipping empty stages) and returns it; null, staying put, at the end. */
	public LessonAndHomework3 getNextModel() {
		int g = groupPosition;
		int c = childPosition + 1;
		// Example with stage sizes [2,0,3] at (0,1): (0,2) has no item, so the walk moves to
		// (1,0); stage 1 is empty, so it moves to (2,0) and returns that item. At the last item g
		// passes the end, and the method returns null without moving.
		while (stages != null && g < stages.size()) {
			if (getItem(g, c) != null) {
				setPosition(g, c);
				return getItem(g, c);
			}
			// While c is inside the stage, c++ also steps over null entries in the list.
			if (c >= childCount(g)) {
				g++;
				c = 0;
			} else {
				c++;
			}
		}
		return null;
	}

	/** Moves to the previous item (skipping empty stages) and returns it; null, staying put, at the start. */
	public LessonAndHomework3 getPreModel() {
		int g = groupPosition;
		int c = childPosition - 1;
		// With stages null the loop never runs, so the method returns null.
		while (stages != null && g >= 0) {
			if (c < 0) {
				g--;
				// Jumps to the last child of the previous stage. For an empty stage this gives -1,
				// so the next pass moves back one more stage. Example with sizes [2,0,3] at (2,0):
				// the walk goes to stage 1, finds it empty, and lands on (0,1).
				c = g >= 0 ? childCount(g) - 1 : -1;
				continue;
			}
			if (getItem(g, c) != null) {
				setPosition(g, c);
				return getItem(g, c);
			}
			c--;
		}
		return null;
	}

	private int childCount(int group) {
		// Callers must already have checked that stages is non-null and group is in range. A null
		// stage or a null item list counts as 0 children.
		CourseStage3 stage = stages.get(group);
		return stage == null || stage.getResList() == null ? 0 : stage.getResList().size();
	}

	private LessonAndHomework3 getItem(int group, int child) {
		// All bounds are checked here, so out-of-range positions from getNextModel, getPreModel or
		// the adapter yield null instead of an exception.
		if (stages == null || group < 0 || group >= stages.size() || child < 0 || child >= childCount(group)) {
			return null;
		}
		return stages.get(group).getResList().get(child);
	}

	/**
	 * Adapter over stages that uses positions as ids. Because views are reused, every row field is
	 * set again on each call.
	 */
	private class StageAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return stages == null ? 0 : stages.size();
		}

		@Override
		public int getChildrenCount(int group) {
			return childCount(group);
		}

		@Override
		public Object getGroup(int group) {
			// Only called for group < getGroupCount(), which is 0 when stages is null.
			return stages.get(group);
		}

		@Override
		public Object getChild(int group, int child) {
			return getItem(group, child);
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_course_stage_group_item, parent, false);
			}
			CourseStage3 stage = stages.get(group);
			((ImageView) convertView.findViewById(R.id.iv_course_stage_group_item))
					.setImageResource(isExpanded ? R.drawable.label_open : R.drawable.label_close);
			((TextView) convertView.findViewById(R.id.tv_course_stage_group_item_name))
					.setText(stage == null || TextUtils.isEmpty(stage.getStageName()) ? "" : stage.getStageName());
			// Status and progress icons are always hidden on stage rows.
			convertView.findViewById(R.id.iv_course_stage_group_item_status).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_course_stage_group_item_progress).setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_course_stage_child_item, parent, false);
			}
			LessonAndHomework3 lah = getItem(group, child);
			// The current position is compared on every draw; setPosition triggers the redraw.
			boolean selected = group == groupPosition && child == childPosition;
			convertView.setBackgroundResource(selected ? selectColorId : R.color.gray_bg);
			int textColor = getContext().getResources().getColor(selected ? R.color.white : R.color.common_text_light);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_course_stage_child_item_name);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_course_stage_child_item_description);
			ImageView ivType = (ImageView) convertView.findViewById(R.id.iv_course_stage_child_item_type);
			ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_course_stage_child_item_status);
			ImageView ivProgress = (ImageView) convertView.findViewById(R.id.iv_course_stage_child_item_progress);
			tvName.setTextColor(textColor);
			tvDescription.setTextColor(textColor);
			tvName.setText(lah == null ? "" : lah.getName());
			// Hidden by default and shown again only for homework, since a reused view may still
			// carry an earlier homework line.
			tvDescription.setVisibility(View.GONE);
			ivStatus.setVisibility(lah != null && lah.getIsNew() == 1 ? View.VISIBLE : View.GONE);
			if (lah == null) {
				ivType.setVisibility(View.GONE);
				ivProgress.setVisibility(View.GONE);
				return convertView;
			}
			// resType: 0 lesson, 1 homework (with its question count), 2 file package.
			ivType.setVisibility(View.VISIBLE);
			if (lah.getResType() == 1) {
				ivType.setImageResource(selected ? R.drawable.label_homework_f : R.drawable.label_homework_n);
				tvDescription.setVisibility(View.VISIBLE);
				// The homework row shows its question count, getTotal, through the
				// course_total_question_num format string.
				tvDescription.setText(String.format(getContext().getString(R.string.course_total_question_num), lah.getTotal()));
			} else if (lah.getResType() == 2) {
				ivType.setImageResource(selected ? R.drawable.label_file_f : R.drawable.label_file_n);
			} else {
				ivType.setImageResource(selected ? R.drawable.label_lesson_f : R.drawable.label_lesson_n);
			}
			// Progress shows only for the user's own courses, as in the catalogue page.
			if (course != null && course.getUuid() != null && course.getUuid().equals(application.getUUID())) {
				ivProgress.setVisibility(View.VISIBLE);
				// A master value of 0 draws the not-done icon, 100 the done icon, and any other
				// value the in-progress icon.
				if (lah.getMasterVal() == 0) {
					ivProgress.setImageResource(selected ? R.drawable.label_do_not_f : R.drawable.label_do_not_n);
				} else if (lah.getMasterVal() == 100) {
					ivProgress.setImageResource(selected ? R.drawable.label_do_done_f : R.drawable.label_do_done_n);
				} else {
					ivProgress.setImageResource(selected ? R.drawable.label_do_doing_f : R.drawable.label_do_doing_n);
				}
			} else {
				ivProgress.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int group, int child) {
			// ExpandableListView only delivers child clicks to selectable children, so the click
			// listener relies on this returning true.
			return true;
		}
	}
}
