/*
 * Keeps the static selection map in the remote explore adapter in step with a check box: checking
 * adds the item keyed by its file id, unchecking removes that key, and the download button
 * visibility is refreshed after either change.
 */
package com.np.sharable.remotethumbnails;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.np.sharable.ClientSharedItem;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;

public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	static String TAG = "CheckListener";
	int selectedPos;
	CheckBox checkBox;
	ClientSharedItem clientSharedItem;

	public CheckChangeListener(CheckBox checkBox){
		this.checkBox = checkBox;
	}

	public CheckChangeListener(ClientSharedItem mClientSharedItem) {
		clientSharedItem = mClientSharedItem;
	}

	public CheckChangeListener(ClientSharedItem mClientSharedItem, int position) {
		clientSharedItem = mClientSharedItem;
		selectedPos = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The key is the file id as a string, so checking the same item twice leaves one
			// entry, and removing an absent key changes nothing.
			RemoteDeviceExploreAdapter.selectedSharedItems.put(""
					+ clientSharedItem.getFileId(), clientSharedItem);
		} else {
			RemoteDeviceExploreAdapter.selectedSharedItems.remove(""
					+ clientSharedItem.getFileId());
		}
		RemoteDeviceExploreAdapter.changeDownloadButtonVisibilty();
	}

}
