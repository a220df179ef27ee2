/*
 * Feeds an ExpandableListView from a two-level map: each outer key becomes a group, and the lists
 * under its inner keys are joined, in insertion order, into that group's children. getGroup stores
 * the outer key it read in parentName, and getChild stores the matching inner key in childName.
 * The view methods then read those fields to get labels from VCardParser, so each must call its
 * lookup first. Rows are recycled through holders kept as view tags.
 */
package com.np.sharable.contacts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.np.sharable.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContactViewerAdapter extends BaseExpandableListAdapter {

	/**
	 * Set by getGroup to the outer key it last looked up.
	 */
	String parentName = "parent";
	/**
	 * Set by getChild to the inner key whose list held the last child found.
	 */
	String childName="child";
	LayoutInflater mInflater;
	ChildViewHolder childHolder;
	HeaderViewHolder headerHolder;
	LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> contactMap;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Context context;
	
	public ContactViewerAdapter(Context context, LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> contactMap) {
		this.contactMap = contactMap;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Loaded once and applied to every text view this adapter binds.
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {

		LinkedHashMap<String, ArrayList<String>> innerMap = (LinkedHashMap<String, ArrayList<String>>) getGroup(groupPosition);
		ArrayList<String> innList = new ArrayList<String>(innerMap.keySet());
		int noOfFirstLevelChildren = innerMap.size();
		int accseccChild = 0;
		String returnValue = "";
		
		// Keeps a running total of list sizes in key order; the first list that pushes the total
		// past childPosition holds the child, at childPosition minus the sizes before it. Example:
		// sizes 2 and 1 with childPosition 2, the first total of 2 fails, the second total of 3
		// matches, and the index is (3-1)-2 = 0. A position past the total gives "ERROR !", and an
		// empty map gives "".
		for (int i = 0; i < noOfFirstLevelChildren; i++) {			
			childName = innList.get(i);			
			int childSize = innerMap.get(childName).size();
			accseccChild = accseccChild + childSize;
			if (childPosition < (accseccChild)) {
				int absolutePosition = Math.abs((accseccChild - childSize) - childPosition);
				returnValue = innerMap.get(childName).get(absolutePosition);
				break;
			} else {
				returnValue = "ERROR !";
			}
		}
		return returnValue;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {		
		// Must run before childName is read below, because getChild sets childName to this child's
		// inner key.
		final String list = (String) getChild(groupPosition, childPosition);
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.contact_viewer_child_view, null);
			childHolder.content = (TextView) convertView.findViewById(R.id.contact_content);
			childHolder.contentType = (TextView) convertView.findViewById(R.id.contact_content_type);
			childHolder.lineView = (View) convertView.findViewById(R.id.childDivider);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		if(isLastChild) {
			childHolder.lineView.setVisibility(View.GONE);				
		} else {
			childHolder.lineView.setVisibility(View.VISIBLE);
		}
		
		childHolder.content.setTypeface(SHARABLE_CUSTOM_FONT);
		childHolder.contentType.setTypeface(SHARABLE_CUSTOM_FONT);
		childHolder.content.setText(list);

		String childText = VCardParser.getChildString(childName);
		// An empty label hides the type view, so a recycled row does not keep an earlier label.
		if(childText.matches("")) {
			childHolder.contentType.setVisibility(View.GONE);
		} else {
			childHolder.contentType.setVisibility(View.VISIBLE);
			childHolder.contentType.setText(childText);	
		}
		
		
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		LinkedHashMap<String, ArrayList<String>> innerMap = (LinkedHashMap<String, ArrayList<String>>) getGroup(groupPosition);
		int noOfFirstLevelChildren = innerMap.size();
		int totalNoOfChildren = 0;
		ArrayList<String> inList = new ArrayList<String>(innerMap.keySet());
		for (int i = 0; i < noOfFirstLevelChildren; i++) {
			String child = inList.get(i);
			int size = innerMap.get(child).size();
			totalNoOfChildren = totalNoOfChildren + size;
		}
		// Equals the size of the joined index range that getChild walks.
		return totalNoOfChildren;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Copies the keys into a list on each call so it can index by position, which relies on
		// LinkedHashMap keeping insertion order.
		parentName = new ArrayList<String>(contactMap.keySet()).get(groupPosition);
		return contactMap.get(parentName);
	}

	@Override
	public int getGroupCount() {
		return contactMap.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Called only to set parentName for the header text below.
		getGroup(groupPosition);
		if (convertView == null) {
			headerHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.contact_viewer_header_view, null);
			headerHolder.contentClass = (TextView) convertView.findViewById(R.id.contact_content_class);
			convertView.setTag(headerHolder);
		} else {
			headerHolder = (HeaderViewHolder) convertView.getTag();
		}
		headerHolder.contentClass.setTypeface(SHARABLE_CUSTOM_FONT);
		
		headerHolder.contentClass.setText(VCardParser.getParentString(parentName));
		ExpandableListView eLV = (ExpandableListView) parent;
		
		// Opens each group as soon as its header is bound.
		eLV.expandGroup(groupPosition);

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;

	}

}
