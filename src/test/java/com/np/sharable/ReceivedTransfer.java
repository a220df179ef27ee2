package com.np.sharable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.transfer.FileTransferServiceManager;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Test support: a finished download of files from another device, put into Downloads/Sharable/ and the
 * TRANSFER table by the app's own calls in the order a download makes them (ClickListener's group and
 * item rows, then the consumer's alloted name, parent path and status updates).
 */
public class ReceivedTransfer {

	/**
	 * Forgets the app state an earlier test left in statics, for every test: DataSource with its context and
	 * helper, LocalBroadcastManager with the receivers of that test's screens, the transfers screen's adapter,
	 * the active transfers and their count, the cancelled transfers, the list of devices with its handler,
	 * the app's own address (MY_IP, which ServerThread binds) and the flag that keeps ServerChannel from
	 * starting a second ServerThread.
	 */
	public static void resetApp() {
		DataSource.dataSource = null;
		ReflectionHelpers.setStaticField(DataSource.class, "myContext", null);
		ReflectionHelpers.setStaticField(DataSource.class, "dbHelper", null);
		// Drops the broadcast singleton so the receivers of an earlier test's screens get no more
		// messages. getInstance then builds a new one.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		TransfersActivity.transferNewScreenAdpt = null;
		ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();
		UiUtilities.ACTIVE_TRANSFERS_COUNT = 0;
		FileTransferServiceManager.getInstance().cancelTransfer.clear();
		RemoteDeviceActivity.clientlistModel.clear();
		RemoteDeviceActivity.remoteHandler = null;
		ImageConstants.MY_IP = "";
		// If this flag is left true, ServerChannel in a later test would start no ServerThread.
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(ReceivedTransfer.class.getClassLoader(),
				"com.np.sharable.server.ServerThread"), "threadStatus", false);
	}

	/** A small photo. */
	public static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8x8 bitmap compressed as PNG. PNG is lossless and ignores the quality of 100.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** names and contents alternate: name1, bytes1, name2, bytes2...; returns the group transfer id. */
	public static int receive(Context context, String clientName, String uuid, Object... namesAndContents)
			throws IOException {
		// Downloads/Sharable must exist before the files are written into it.
		ObelixUtil.createDownloadsDirectory();
		DataSource data = DataSource.getInstance(context);
		ObelixClient client = new ObelixClient("127.0.0.2", "127.0.0.1", uuid, clientName, 1024);

		DirectoryInfo dir = new DirectoryInfo();
		// The arguments must come in name, content pairs, at least one. For example 4 arguments
		// give 2 items. An odd count fails on namesAndContents[i + 1].
		dir.itemCount = namesAndContents.length / 2;
		SharedItem group = new SharedItem("/");
		// The group row takes its file extension from the first file's name.
		group.setFileExt(new SharedItem((String) namesAndContents[0], "", true).getFileExt());
		// The group row is added first, so its id can be each item's base transfer id.
		int groupId = data.addTransferAndGetTransferId(
				new FileTransferServiceInfo(client, group, 0, 0, dir, 10, 0));

		for (int i = 0; i < namesAndContents.length; i += 2) {
			String name = (String) namesAndContents[i];
			byte[] content = (byte[]) namesAndContents[i + 1];
			// The second argument is i + 1: 1, 3, 5 for the first three files.
			ClientSharedItem item = new ClientSharedItem(1, i + 1, name, 0, true, content.length, context);
			FileTransferServiceInfo info = new FileTransferServiceInfo(client, item, 10, 0);
			info.setFilesType(item.getFileExt());
			info.setFile(true);
			info.setBaseTransferId(groupId);
			int transferId = data.addTransferAndGetTransferId(info);

			// Index 0 is the alloted name, which is recorded and written. Index 1 is the directory
			// it goes into.
			String[] itemDetail = ObelixUtil.getAllotedSharedItemNameAndPath(name, true);
			data.updateTransferFileParentName(itemDetail[0], transferId);
			FileOutputStream out = new FileOutputStream(new File(itemDetail[1], itemDetail[0]));
			out.write(content);
			out.close();
			// Statuses are set 1, then 4, in the order a download sets them.
			data.updateTransferStatus(transferId, 1);
			data.updateTransferStatus(transferId, 4);
		}
		// the finished transfer's messages reach the screens open then, before the user goes on
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return groupId;
	}
}
