/*
 * Caches one child row's views so a recycled row skips the findViewById lookups.
 */
package com.np.sharable.contacts;

import android.view.View;
import android.widget.TextView;

class ChildViewHolder {
	TextView content;
	TextView contentClass;
	TextView contentType;	
	View lineView;	
}
