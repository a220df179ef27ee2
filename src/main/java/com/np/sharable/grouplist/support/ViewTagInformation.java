/*
 * Public-field record that groups one grid image's views, URI and id, its source list and grid
 * position, and the adapters and checkboxes linked to it. isValid starts true, and nothing in this
 * class changes it.
 */
package com.np.sharable.grouplist.support;

import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.np.sharable.SharedItem;
import com.np.sharable.adapter.MyPublicFilesListAdapter;

import java.util.ArrayList;

public class ViewTagInformation {
	public ImageView image;
	public Uri aImagePath;
	public TextView itemName;
	public String aImageId;
	public ArrayList<SharedItem> imageTagList;
	public int gridPosition;
	public ImageAdapter imageAdapter;
	public boolean isValid = true;
	public ProgressBar inProgress;
	public CheckBox publicListCheck;
	public MyPublicFilesListAdapter publicListAdapter;
	public CheckBox imageCheckBox;
}
