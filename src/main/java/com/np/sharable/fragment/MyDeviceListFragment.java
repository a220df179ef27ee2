/*
 * Shows a list of four fixed media categories. In single-pane mode, tapping one replaces
 * phone_container with that category's detail fragment and passes the category name under
 * KEY_DETAIL. onCreateView inflates the layout, onActivityCreated builds the list and registers
 * the transfer-counter receiver, and onDestroyView unregisters it, so the receiver is active only
 * while the view exists.
 */
package com.np.sharable.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.MyDeviceActivity;
import com.np.sharable.R;
import com.np.sharable.adapter.MyDeviceAdapter;
import com.np.sharable.bean.OptionIteMBean;
import com.np.sharable.util.UiUtilities;

import java.util.ArrayList;

/**
 * This list fragment will used to show all available categories of files which are available
 * into user device.
 */

public class MyDeviceListFragment extends ListFragment{
	
	/**
	 * Static and rebuilt from scratch on each onActivityCreated.
	 */
	static ArrayList<OptionIteMBean> listOfitem;
	ListView listView;
	LayoutInflater inflater;
	View view = null;
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TextView count = (TextView)view.findViewById(R.id.transferCount);
			UiUtilities.updateTransfersCounter(count);
		}
	};
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//To create all available categories in a list.
		listOfitem = new ArrayList<OptionIteMBean>();
		listView =  (ListView) view.findViewById(R.id.list);
		
		// The order of adds fixes the positions used in onListItemClick: 0 Photos, 1 Video, 2
		// Music, 3 Contacts. The image detail fragment loads only when it receives exactly
		// "Photos".
		OptionIteMBean bean = new OptionIteMBean();
		bean.setItemName("Photos");
		bean.setItemResourceId(R.drawable.photos);
		listOfitem.add(bean);
		
		OptionIteMBean bean1 = new OptionIteMBean();
		bean1.setItemName("Video");
		bean1.setItemResourceId(R.drawable.videos);
		listOfitem.add(bean1);
		
		OptionIteMBean bean2 = new OptionIteMBean();
		bean2.setItemName("Music");
		bean2.setItemResourceId(R.drawable.music);
		listOfitem.add(bean2);
		
		OptionIteMBean bean3 = new OptionIteMBean();
		bean3.setItemName("Contacts");
		bean3.setItemResourceId(R.drawable.contact);
		listOfitem.add(bean3);
		
		// Replaces the earlier findViewById lookup with the ListFragment's own list. The adapter
		// is attached only if that list is non-null.
		listView = getListView();
		MyDeviceAdapter adapter = new MyDeviceAdapter(getActivity(), listOfitem);
		if (listView != null) {
			listView.setAdapter(adapter);
		}
		
		// Registration here is paired with unregistration in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activeTransferReceiver,
			      new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		// Fills the counter at once instead of waiting for the first broadcast.
		TextView count = (TextView)view.findViewById(R.id.transferCount);
		UiUtilities.updateTransfersCounter(count);
	}
		
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeTransferReceiver);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and kept in view, which the receiver and onActivityCreated use
		// to find the counter.
		view=inflater.inflate(R.layout.share_options_layout, null);		
		return view;
	}

	/**
	 * On items click  
	 */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// The clicked bean's name becomes the KEY_DETAIL argument of the detail fragment.
    	OptionIteMBean clickedDetail = (OptionIteMBean) l.getItemAtPosition(position);
    	if (position == 0) {
    		// Outside single-pane mode no fragment is opened, but the row is still marked checked
    		// below.
    		if(MyDeviceActivity.isSinglePane) {
    			MyDeviceImgaeDetailFragment myDetailFragment = new MyDeviceImgaeDetailFragment();
    			Bundle bundle = new Bundle();
    			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
    			myDetailFragment.setArguments(bundle);
    			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    			// Replaces the container under tag "TAG" and adds the change to the back stack, so
    			// Back returns to this list.
    			fragmentTransaction.replace(R.id.phone_container, myDetailFragment, "TAG");
    			fragmentTransaction.addToBackStack(null);
    			fragmentTransaction.commit();
    		}
    	}
    	else if (position == 1) {
    		if(MyDeviceActivity.isSinglePane) {
    			MyDeviceVideoDetailFragment myDetailFragment = new MyDeviceVideoDetailFragment();
    			Bundle bundle = new Bundle();
    			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
    			myDetailFragment.setArguments(bundle);
    			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    			fragmentTransaction.replace(R.id.phone_container, myDetailFragment, "TAG");
    			fragmentTransaction.addToBackStack(null);
    			fragmentTransaction.commit();
    		}
    	}
    	else if (position == 2) {
    		if(MyDeviceActivity.isSinglePane) {
    			MyDeviceMusicListDetailFragment myDetailFragment = new MyDeviceMusicListDetailFragment();
    			Bundle bundle = new Bundle();
    			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
    			myDetailFragment.setArguments(bundle);
    			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    			fragmentTransaction.replace(R.id.phone_container, myDetailFragment, "TAG");
    			fragmentTransaction.addToBackStack(null);
    			fragmentTransaction.commit();
    		}
    	}
    	else if (position == 3) {
    		if(MyDeviceActivity.isSinglePane) {
    			MyDeviceContactListDetailFragment myDetailFragment = new MyDeviceContactListDetailFragment();
    			Bundle bundle = new Bundle();
    			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
    			myDetailFragment.setArguments(bundle);
    			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    			fragmentTransaction.replace(R.id.phone_container, myDetailFragment, "TAG");
    			fragmentTransaction.addToBackStack(null);
    			fragmentTransaction.commit();
    		}
    	}
    	// After every click the list switches to single choice and checks the clicked row, which
    	// highlights the current category.
    	getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setItemChecked(position, true);
    	
	}
}
