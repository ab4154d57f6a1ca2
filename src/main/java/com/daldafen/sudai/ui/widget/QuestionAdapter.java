/*
 * Feeds an ExpandableListView in which each question is a group with exactly one child, its answer
 * text. The caller reports the open group through setExpandedGroup. The group row then shows "－"
 * for that position and "＋" for every other one. setItems and setExpandedGroup both call
 * notifyDataSetChanged so visible rows are rebound. items is never null because setItems turns a
 * null list into an empty one. Ids are plain positions and hasStableIds is false, so the list does
 * not count on ids surviving a data change.
 */
package com.daldafen.sudai.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.model.QuestionResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题列表：问题为分组，答案为其唯一子项；同一时间只展开一个问题（由 QuestionActivity 告知）。
 */
public class QuestionAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty so getGroupCount returns 0 until setItems is called.
     */
    private List<QuestionResp.ItemBean> items = new ArrayList<>();
    /**
     * -1 matches no position, so before the first setExpandedGroup call every row shows "＋".
     */
    private int expandedGroup = -1;

    public QuestionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<QuestionResp.ItemBean> items) {
        this.items = items == null ? new ArrayList<QuestionResp.ItemBean>() : items;
        notifyDataSetChanged();
    }

    /**
     * Only moves the indicator and redraws; it does not expand or collapse anything in the list
     * view, so the caller must keep the two in step.
     */
    public void setExpandedGroup(int groupPosition) {
        expandedGroup = groupPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, the answer, even when its content is empty.
        return 1;
    }

    @Override
    public QuestionResp.ItemBean getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // The answer row shows question_content while the group row shows question_title of the
        // same item.
        return items.get(groupPosition).getQuestion_content();
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        // A recycled row skips inflation but both texts are still set below, so a reused row never
        // keeps the previous question's title or indicator.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_question_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.question_title)).setText(getGroup(groupPosition).getQuestion_title());
        ((TextView) convertView.findViewById(R.id.question_indicator)).setText(groupPosition == expandedGroup ? "－" : "＋");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_question_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.question_answer)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows do not react to clicks.
        return false;
    }
}
