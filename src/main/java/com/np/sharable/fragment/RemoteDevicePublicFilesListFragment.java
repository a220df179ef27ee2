/*
 * Shows a four-row category list (photos, videos, music, contacts) for a remote device and opens a
 * detail screen for the tapped row. Each row's count comes from the shared static lists in
 * RemoteDeviceConstants. The static client field supplies the device name shown in the activity
 * header on resume. A tap hands a new adapter to the detail fragment through that fragment's
 * static field. It then swaps the detail fragment into phone_container on the back stack, so Back
 * returns here. onDestroy empties all five shared lists, so they must be refilled before counts
 * are shown again.
 */
package com.np.sharable.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceFileListActivity;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;
import com.np.sharable.adapter.RemoteDeviceItemListAdapter;
import com.np.sharable.util.RemoteDeviceConstants;

import java.util.HashMap;

public class RemoteDevicePublicFilesListFragment extends ListFragment {

	/**
	 * Maps each category label to its item count; the keys match the entries of itemArray exactly.
	 */
	HashMap<String, Integer> remoteDeviceItemMap;
	View view;
	/**
	 * Static and assigned from outside this class; onCreateView and onResume read it, and any
	 * failure there is caught.
	 */
	public static ObelixClient client;
	/**
	 * The order of this array fixes the row positions that onListItemClick switches on: 0 Photos,
	 * 1 Videos, 2 Music, 3 Contacts.
	 */
	String[] itemArray = { "Photos", "Videos", "Music", "Contacts" };
	RemoteDeviceItemListAdapter remoteAdapter;
	static ListView remoteDeviceItemList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.remote_device_public_file_list_layout,
				null);
		// The map is only created here and filled in onActivityCreated, so onCreateView must run
		// first.
		remoteDeviceItemMap = new HashMap<String, Integer>();
		// The returned name is discarded; a null client or any other exception is caught and
		// ignored.
		try {
			client.getName();
		} catch (NullPointerException nul) {

		}

		catch (Exception e) {

		}
		return view;

	}

	/**
	 * Sizes are copied once into the map; later changes to the shared lists are not reflected in
	 * the rows unless this runs again.
	 */
	private void loadData() {
		remoteDeviceItemMap.put("Music",
				RemoteDeviceConstants.clientAudioList.size());
		remoteDeviceItemMap.put("Contacts",
				RemoteDeviceConstants.clientContactList.size());
		remoteDeviceItemMap.put("Photos",
				RemoteDeviceConstants.clientImageList.size());
		remoteDeviceItemMap.put("Videos",
				RemoteDeviceConstants.clientVideoList.size());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
		remoteDeviceItemList = (ListView) view.findViewById(R.id.list);
		remoteDeviceItemList = getListView();
		// The adapter receives the row labels and the count map, not the lists themselves.
		remoteAdapter = new RemoteDeviceItemListAdapter(getActivity(),
				itemArray, remoteDeviceItemMap);
		remoteDeviceItemList.setAdapter(remoteAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These lists are shared through static fields, so clearing them also empties what any
		// other screen reads from RemoteDeviceConstants.
		RemoteDeviceConstants.clientImageList.clear();
		RemoteDeviceConstants.clientVideoList.clear();
		RemoteDeviceConstants.clientAudioList.clear();
		RemoteDeviceConstants.clientContactList.clear();
		RemoteDeviceConstants.clientOtherFileList.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// getName may return null; the header is only changed when a name is present,
			// otherwise it keeps its previous text.
			String temp = client.getName();
			if (temp != null) {
				RemoteDeviceFileListActivity.headerTextView.setText(temp);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FragmentTransaction fragmentTransaction;
		// Positions follow itemArray order; photos and videos open the grid detail fragment, music
		// and contacts open the list-view detail fragment.
		switch (position) {
		case 0:
			RemoteDeviceFileListActivity.headerTextView.setText("Photos");
			Bundle bundle = new Bundle();
			RemoteDeviceExploreAdapter mRemoteDevieFileViewAdapter = new RemoteDeviceExploreAdapter(
					getActivity(), RemoteDeviceConstants.clientImageList);
			// Text labels are hidden for photos and videos and shown for music and contacts.
			mRemoteDevieFileViewAdapter.isTextVisible = false;
			// The adapter is handed over through a static field, so it must be assigned before the
			// detail fragment builds its view.
			RemoteDevicePublicFilesGridDetailFragment.mRemoteDeviceExploreAdapter = mRemoteDevieFileViewAdapter;
			RemoteDevicePublicFilesGridDetailFragment myDetailFragment = new RemoteDevicePublicFilesGridDetailFragment();

			// title_id tells the detail fragment which category it is showing.
			bundle.putInt("title_id", RemoteDeviceExploreAdapter.IMAGE);
			myDetailFragment.setArguments(bundle);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container, myDetailFragment,
					"TAG");
			// Adding to the back stack lets Back return from the detail screen to this list.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case 1:
			RemoteDeviceFileListActivity.headerTextView.setText("Videos");
			RemoteDeviceExploreAdapter mRemoteDevieFileViewAdaptervideo = new RemoteDeviceExploreAdapter(
					getActivity(), RemoteDeviceConstants.clientVideoList);
			mRemoteDevieFileViewAdaptervideo.isTextVisible = false;
			RemoteDevicePublicFilesGridDetailFragment.mRemoteDeviceExploreAdapter = mRemoteDevieFileViewAdaptervideo;
			RemoteDevicePublicFilesGridDetailFragment myDetailFragmentvideo = new RemoteDevicePublicFilesGridDetailFragment();

			Bundle bundle1 = new Bundle();
			bundle1.putInt("title_id", RemoteDeviceExploreAdapter.VIDEO);
			myDetailFragmentvideo.setArguments(bundle1);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container,
					myDetailFragmentvideo, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case 2:
			RemoteDeviceFileListActivity.headerTextView.setText("Music");
			Bundle bundlemusic = new Bundle();
			RemoteDeviceExploreAdapter mRemoteDevieFileViewAdaptermusic = new RemoteDeviceExploreAdapter(
					getActivity(), RemoteDeviceConstants.clientAudioList);
			mRemoteDevieFileViewAdaptermusic.isTextVisible = true;
			// The list-view detail fragment attaches this static adapter to its list in
			// onCreateView without a null check, so it must be set before commit.
			RemoteDevicePublicFilesListViewDetailFragment.mRemoteDevieFileViewAdapter = mRemoteDevieFileViewAdaptermusic;

			bundlemusic.putInt("title_id", RemoteDeviceExploreAdapter.MUSIC);

			RemoteDevicePublicFilesListViewDetailFragment filesListViewDetailFragment = new RemoteDevicePublicFilesListViewDetailFragment();
			filesListViewDetailFragment.setArguments(bundlemusic);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container,
					filesListViewDetailFragment, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case 3:

			RemoteDeviceFileListActivity.headerTextView.setText("Contacts");
			Bundle bundlecontact = new Bundle();
			RemoteDeviceExploreAdapter mRemoteDevieFileViewAdaptercontact = new RemoteDeviceExploreAdapter(
					getActivity(), RemoteDeviceConstants.clientContactList);
			mRemoteDevieFileViewAdaptercontact.isTextVisible = true;
			RemoteDevicePublicFilesListViewDetailFragment.mRemoteDevieFileViewAdapter = mRemoteDevieFileViewAdaptercontact;

			// title_id CONTACT selects the contacts empty-list message and checks
			// clientContactList in the detail fragment.
			bundlecontact.putInt("title_id", RemoteDeviceExploreAdapter.CONTACT);

			RemoteDevicePublicFilesListViewDetailFragment filesListViewDetailFragmentcontact = new RemoteDevicePublicFilesListViewDetailFragment();
			filesListViewDetailFragmentcontact.setArguments(bundlecontact);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container,
					filesListViewDetailFragmentcontact, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		// Any other position does nothing.
		default:
			break;
		}

	}
}
