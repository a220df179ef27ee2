/*
 * Holds what is needed to load one remote thumbnail: the target holder or image view, file id,
 * thumbnail type, an XML string, a client and a context, set through plain accessors.
 */
package com.np.sharable.remotethumbnails;

import android.content.Context;
import android.widget.ImageView;

import com.np.sharable.ObelixClient;
import com.np.sharable.grouplist.support.MediaViewHolder;

public class RemoteThumbnailBean {
	public MediaViewHolder holder;
	public ImageView imgView;
	public int fileId;
	int thumbType;
	String xml;
	ObelixClient client;
	Context mContext;

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getThumbType() {
		return thumbType;
	}

	public void setThumbType(int thumbType) {
		this.thumbType = thumbType;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public ObelixClient getClient() {
		return client;
	}

	public void setClient(ObelixClient client) {
		this.client = client;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Two beans count as equal when both holders are non-null with the same id, or when their file
	 * ids match; for example, two beans for file id 7 are equal even if their holders differ.
	 */
	@Override
	public boolean equals(Object o) {
		RemoteThumbnailBean data = (RemoteThumbnailBean) o;
		if ((holder != null && data.holder != null && holder.id == data.holder.id)
				|| fileId == data.fileId) {
			return true;
		}
		return false;
	}

}
