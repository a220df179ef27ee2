/*
 * Caches one group row's header, count badge and indicator views, stored as the row's tag by
 * DrawerAdapter.
 */
package com.np.sharable.slidingmenu;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * class controls the view Holder.
 * 
 */
public class MenuViewHolder {
	public TextView headerView;
	public TextView transferCount;
	public ImageView indicator;
	public boolean isExpanded;

}
