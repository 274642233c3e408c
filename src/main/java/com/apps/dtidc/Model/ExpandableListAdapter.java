/*
 * Shows a two-level list of header strings and their child strings, with each child drawn as a
 * check box whose state lives in a shared set rather than in the views. Children are looked up by
 * header text in listDataChild. A checked child is keyed by its group and child positions, so the
 * set stays meaningful only while the headers and child lists keep their order. Callers read
 * choices with getCheckedItems and reset them with setClearALLItems; the check box listener edits
 * the same set object the constructor received.
 */
package com.apps.dtidc.Model;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.apps.dtidc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Group headers with a check box per child. A checked child is kept in the given set as
 * Pair(groupPosition, childPosition), so children already in the set show checked.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> listDataHeader;
    private final HashMap<String, List<String>> listDataChild;
    /**
     * The caller's own set, so additions and removals made here show through the caller's
     * reference too. A set passed in with pairs already in it restores earlier choices.
     */
    private final Set<Pair<Long, Long>> checkedItems;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild, Set<Pair<Long, Long>> checkedItems) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.checkedItems = checkedItems;
    }

    public Set<Pair<Long, Long>> getCheckedItems() {
        return this.checkedItems;
    }

    /** Unchecks every child and returns the now empty set. */
    public Set<Pair<Long, Long>> setClearALLItems() {
        this.checkedItems.clear();
        // Makes the visible rows redraw, so their check boxes follow the emptied set instead of
        // keeping their old ticks.
        notifyDataSetChanged();
        return this.checkedItems;
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each header needs an entry in listDataChild: for a header without one, get returns null
        // and size() throws a NullPointerException.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are bare positions, so child ids repeat across groups; hasStableIds returning false
     * tells the list not to rely on them.
     */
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item, parent, false);
        }
        // Positions are widened to long to match the Pair<Long, Long> keys. Pair equality compares
        // both parts, so finding (1, 0) in the set means the first child of group 1 is checked.
        final Pair<Long, Long> item = new Pair<>((long) groupPosition, (long) childPosition);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chkListItem);
        // A recycled row still has the listener of its previous child: drop it before setChecked.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText((String) getChild(groupPosition, childPosition));
        // The checked state comes from the set, never from the reused view, so a recycled row
        // never keeps another child's tick.
        checkBox.setChecked(this.checkedItems.contains(item));
        // The listener captures this row's item, so a click adds or removes exactly that pair;
        // adding a pair that is already present leaves the set unchanged.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ExpandableListAdapter.this.checkedItems.add(item);
                } else {
                    ExpandableListAdapter.this.checkedItems.remove(item);
                }
            }
        });
        return convertView;
    }
}
