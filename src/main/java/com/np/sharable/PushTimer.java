/*
 * When fired for a push group that is still tracked and active, stops its timer, drops it from the
 * shared timer map, and records the same rejection code in the database and the transfer cancel
 * map.
 */
package com.np.sharable;

import android.content.Context;

import com.np.sharable.bean.PushFileTimerBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.transfer.FileTransferServiceManager;

import java.util.TimerTask;

class PushTimer extends TimerTask 
{
    PushFileTimerBean tfTimerBean;
	Context context;
	public PushTimer(PushFileTimerBean tfBean, Context context) {
		this.tfTimerBean =tfBean;
		this.context = context;

	}

	public void run() 
	{
		// Does nothing once the group is gone from the map or its status is false.
		if(PushDeviceActivity.timeHashMap.containsKey(tfTimerBean.groupId) && tfTimerBean.status)
		{
			tfTimerBean.timer.cancel();
			tfTimerBean.timer.purge();
			PushDeviceActivity.timeHashMap.remove(Integer.valueOf(tfTimerBean.groupId));
			DataSource.getInstance(context).updatePushRejectedStatus(tfTimerBean.groupId,
							312);
					FileTransferServiceManager.getInstance().cancelTransfer.put(
							tfTimerBean.groupId,
							312);
		}
	}

}
