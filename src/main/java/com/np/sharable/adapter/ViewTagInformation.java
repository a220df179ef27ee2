/*
 * Holds a plain set of public fields with no behaviour of its own: a transfer bean, grid and
 * selection positions, an image id and URI, two adapters and several row views. isValid starts
 * true and isSelected starts false.
 */
package com.np.sharable.adapter;

import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.np.sharable.bean.TransfersScreenBean;

public class ViewTagInformation
{
	public TransfersScreenBean tfBean;
	public int gridPosition;
	public boolean isValid = true;
	public TextView itemName;
	public int selectedPosition;
	public String aImageId ;
	public Uri aImagePath ;
	public boolean isSelected = false;
	public TransferDetailsImageAdapter imageAdapter;
	public TransferDetailsMusicAdapter publicListAdapter;
	public ProgressBar inProgress;
	public ImageView image;
	public CheckBox publicListCheck;
	public CheckBox imageCheckBox;
	
}
