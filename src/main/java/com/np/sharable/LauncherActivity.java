package com.np.sharable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.np.sharable.db.DataSource;
import com.np.sharable.util.HotSpotCheckService;
import com.np.sharable.util.ObelixUtil;

public class LauncherActivity extends Activity {
	
	public static DataSource data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data=DataSource.getInstance(getApplicationContext());
		setContentView(R.layout.launcher_layout);
		ObelixUtil.initializeDisplay(this);
		
		//taking the reference of the new screen work that are present in the data base and referencing to that same activity in transfer new screen
		TransfersActivity.transferNewScreenListData=data.getTransferNewScreenDatas();
		ActiveTransfersActivity.ActiveTransfersListData=data.getActiveTransferData();
		SplashActivity.dataToDisplayTransfer=data;
		int totalData=TransfersActivity.transferNewScreenListData.size();
		if(totalData>0)
		{
			// SplashActivity is skipped: start the services it starts
			startService(new Intent(LauncherActivity.this,HotSpotCheckService.class));
			SplashActivity.startBrodCasting(getApplicationContext(),ObelixUtil.getWifiStatus(this));
			startActivity(new Intent(LauncherActivity.this,TransfersActivity.class));
			finish();
		}
		else
		{
		startActivity(new Intent(LauncherActivity.this,SplashActivity.class));
		finish();
		}
	}

}
