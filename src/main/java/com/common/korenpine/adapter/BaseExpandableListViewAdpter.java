/*
 * Generic expandable-list adapter. Groups come from a list, and each group's children are looked
 * up in the map by the group object, so lookups depend on that object's equals and hashCode. Rows
 * are inflated from one of two layouts, reused when recycled, and passed with their item to the
 * subclass's convertGroupView or convertChildView. The list and map are kept by reference, not
 * copied, so changes to them appear after notifyDataSetChanged.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Expandable list adapter over a group list and a map from each group to its children, with one
 * layout for group rows and one for child rows; subclasses fill the rows through ViewHolders.
 */
public abstract class BaseExpandableListViewAdpter<G, C> extends BaseExpandableListAdapter {

	private final Context mContext;
	private final List<G> mGroups;
	private final Map<G, List<C>> mChildren;
	private final int mGroupLayoutId;
	private final int mChildLayoutId;

	public BaseExpandableListViewAdpter(Context context, List<G> groups, Map<G, List<C>> children,
			int groupLayoutId, int childLayoutId) {
		mContext = context;
		mGroups = groups;
		mChildren = children;
		mGroupLayoutId = groupLayoutId;
		mChildLayoutId = childLayoutId;
	}

	@Override
	public int getGroupCount() {
		// A null group list counts as zero groups.
		return mGroups == null ? 0 : mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null map or a group with no entry gives 0 children, so such a group expands to
		// nothing.
		List<C> list = mChildren == null ? null : mChildren.get(mGroups.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public G getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		// No null checks here. The list only asks for positions below getChildrenCount, which is 0
		// whenever the map or the entry is missing.
		return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions and are not unique across groups, which is why hasStableIds
		// reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params; the list attaches it itself.
			convertView = LayoutInflater.from(mContext).inflate(mGroupLayoutId, parent, false);
		}
		// Runs for both new and recycled rows, so the subclass must set every field it uses, or a
		// recycled row shows old data.
		convertGroupView(ViewHolder.getViewHolder(convertView), getGroup(groupPosition), isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mChildLayoutId, parent, false);
		}
		// isLastChild is passed on so the subclass can style the final child of a group
		// differently.
		convertChildView(ViewHolder.getViewHolder(convertView), getChild(groupPosition, childPosition), isLastChild);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}

	/**
	 * Called on every bind, with isExpanded telling whether the group is open.
	 */
	protected abstract void convertGroupView(ViewHolder viewHolder, G groupObj, boolean isExpanded);

	protected abstract void convertChildView(ViewHolder viewHolder, C childObj, boolean isLastChild);
}
