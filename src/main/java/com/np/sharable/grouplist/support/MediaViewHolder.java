/*
 * Public fields for one media grid cell: its name and image views, id, item view, path and
 * checkbox, with no behavior.
 */
package com.np.sharable.grouplist.support;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class MediaViewHolder {
	public TextView nameView;
	public ImageView imageview;
	public int id;
	public View itemGrid;
	public String path;
	public CheckBox checkbox;
}
