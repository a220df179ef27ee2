/*
 * Caches a group header's text view so recycled headers skip the lookup.
 */
package com.np.sharable.contacts;

import android.widget.TextView;

class HeaderViewHolder {
	TextView contentClass;

}
