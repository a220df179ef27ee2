/*
 * Makes a batch of shared items public through DataSource off the UI thread, behind a modal
 * progress dialog. onPreExecute shows the dialog, and doInBackground resolves and updates each
 * item. It then calls refreshMyLOF and createLOFResponseDocument with ImageConstants.MY_IP.
 * onPostExecute closes the dialog and shows an already-shared alert if the result is false.
 */
package com.np.sharable.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.np.sharable.ImageConstants;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;

import java.io.IOException;

public class MakePublicTask extends AsyncTask<PushItemList, Void, Boolean> {

	/**
	 * The logger.
	 */
	private static Logger logger;

	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	Context context;
	ProgressDialog dialog;

	public MakePublicTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context
				.getString(R.string.progress_dialog_waitmsg));
		// The user cannot dismiss it while items are updating; onPostExecute closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(PushItemList... params) {
		// Only the first PushItemList passed to execute is used, and passing none throws.
		PushItemList pushItem = params[0];
			for (SharedItem sharedItem : pushItem.getSharedList()) {
				ObelixUtil.printLog(logger, "File Id of Item to make Public.." + sharedItem.getFileId());
				ObelixUtil.printLog(logger, getClass().getName() + " : " + sharedItem);
				// A null result from this lookup makes the loop skip the item.
				sharedItem = DataSource.getInstance(context).getFileDetailsToMakePublicIfNotExist(sharedItem);
				ObelixUtil.printLog(logger, getClass().getName() + " : " + sharedItem);
				if (sharedItem != null) {
					if (sharedItem.isFile()) {
						DataSource.getInstance(context).makeFilePublic(sharedItem);
					} else {
						// Non-file items have removeAllPublicChild applied before they themselves
						// are made public.
						DataSource.getInstance(context).removeAllPublicChild(sharedItem);
						DataSource.getInstance(context).makeFilePublic(sharedItem);
					}					
				}
			}
			// Runs once after the whole batch, even when the list is empty.
			DataSource.getInstance(context).refreshMyLOF();
			try {
				DataSource.getInstance(context).createLOFResponseDocument(ImageConstants.MY_IP);
			} catch (Exception exception) {
				// a failed rebuild of the response document is ignored
			}		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (!result) {
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setMessage(context.getString(R.string.itemAlready_shared_alertmsg));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok_btn_alertmsg), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}
	}
}
