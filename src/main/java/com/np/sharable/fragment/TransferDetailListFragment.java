/*
 * Lists the transfers made with one device by category. It reads that device's records from
 * DataSource by UUID and sorts them into per-category lists by the prefix of filesType. The counts
 * appear in the same four-row layout used for remote files. A tap hands the matching list to a
 * detail fragment through its static clientFileList, with a FileTypeKeyID argument. It then swaps
 * that fragment into phone_container on the back stack. Photos and videos share one detail
 * fragment class, and music and contacts share another.
 */
package com.np.sharable.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.np.sharable.R;
import com.np.sharable.TransferDetailsActivity;
import com.np.sharable.adapter.RemoteDeviceItemListAdapter;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.util.Mime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class TransferDetailListFragment extends ListFragment {
	/**
	 * Keys are the same labels as in itemArray and map to the size of each category list.
	 */
	HashMap<String, Integer> remoteDeviceItemMap;
	Mime mime;
	String[] itemArray = { "Photos", "Videos", "Music", "Contacts" };
	RemoteDeviceItemListAdapter remoteAdapter;
	ListView transferDetailsListView;
	/**
	 * These constants equal the row positions given by itemArray order.
	 */
	public static final int PHOTOS = 0;
	public static final int VIDEOS = 1;
	public static final int MUSIC = 2;
	public static final int CONTACTS = 3;
	/**
	 * Holds the full record list returned for this device.
	 */
	Vector<TransfersScreenBean> transferListFromDB = null;
	ArrayList<TransfersScreenBean> clientImageList = null;
	ArrayList<TransfersScreenBean> clientVideoList = null;
	ArrayList<TransfersScreenBean> clientAudioList = null;
	ArrayList<TransfersScreenBean> clientContactList = null;
	ArrayList<TransfersScreenBean> clientOtherFileList = null;

	View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.remote_device_public_file_list_layout,
				null);
		mime = Mime.getInstance(getActivity());

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold device_uuid, which selects the records to load.
		Bundle b = getArguments();
		String clientName = b.getString("device_name");
		String clientUUID = b.getString("device_uuid");
		transferDetailsListView = (ListView) view.findViewById(R.id.list);
		clientImageList = new ArrayList<TransfersScreenBean>();
		clientVideoList = new ArrayList<TransfersScreenBean>();
		clientAudioList = new ArrayList<TransfersScreenBean>();
		clientContactList = new ArrayList<TransfersScreenBean>();
		clientOtherFileList = new ArrayList<TransfersScreenBean>();
		Vector<TransfersScreenBean> transferList = DataSource.getInstance(
				getActivity()).getTransferDatasByClientUUID(clientUUID);

		transferListFromDB = new Vector<TransfersScreenBean>();
		transferListFromDB = transferList;
		remoteDeviceItemMap = new HashMap<String, Integer>();
		// For each record the first matching prefix wins: "Photo", "Video", "Music File", then
		// "Contact"; a record matching none is not counted in any row, and filesType must not be
		// null.
		for (TransfersScreenBean tfBean : transferList) {
			if (tfBean.filesType.startsWith("Photo")) {
				clientImageList.add(tfBean);
			}

			else if (tfBean.filesType.startsWith("Video")) {
				clientVideoList.add(tfBean);
			}

			else if (tfBean.filesType.startsWith("Music File")) {
				// Only the longer "Music File" prefix qualifies, so a filesType starting with just
				// "Music" is not counted.
				clientAudioList.add(tfBean);
			}

			else if (tfBean.filesType.startsWith("Contact")) {
				clientContactList.add(tfBean);
			}

		}

		// Must run after the loop, since it reads the filled category lists' sizes.
		loadData();
		int size = remoteDeviceItemMap.size();
		remoteAdapter = new RemoteDeviceItemListAdapter(getActivity(),
				itemArray, remoteDeviceItemMap);
		transferDetailsListView = getListView();
		transferDetailsListView.setAdapter(remoteAdapter);
	}

	private void loadData() {
		remoteDeviceItemMap.put("Music", clientAudioList.size());
		remoteDeviceItemMap.put("Contacts", clientContactList.size());
		remoteDeviceItemMap.put("Photos", clientImageList.size());
		remoteDeviceItemMap.put("Videos", clientVideoList.size());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FragmentTransaction fragmentTransaction;
		Bundle bundle;
		int id11 = 0;
		// FileTypeKeyID values are 3 for photos, 4 for videos, 2 for music and 1 for contacts.
		if (position == PHOTOS) {
			TransferDetailsActivity.headerTextView.setText("Photos");
			// The list is handed over through a static field before the fragment is created, so
			// the last assignment wins.
			TransferDetailsOfPhotosAndVideosFragment.clientFileList = clientImageList;
			id11 = 3;
			bundle = new Bundle();
			TransferDetailsOfPhotosAndVideosFragment PhotosFragment = new TransferDetailsOfPhotosAndVideosFragment();
			bundle.putInt("FileTypeKeyID", id11);
			PhotosFragment.setArguments(bundle);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container, PhotosFragment,
					"TAG");
			// Photos and videos name the back stack entry with the string "null", while music and
			// contacts pass no name; Back returns here in both cases.
			fragmentTransaction.addToBackStack("null");
			fragmentTransaction.commit();
		}

		else if (position == VIDEOS) {
			TransferDetailsActivity.headerTextView.setText("Videos");
			TransferDetailsOfPhotosAndVideosFragment.clientFileList = clientVideoList;
			id11 = 4;
			Bundle bundle1 = new Bundle();
			TransferDetailsOfPhotosAndVideosFragment VideosFragment = new TransferDetailsOfPhotosAndVideosFragment();
			bundle1.putInt("FileTypeKeyID", id11);
			VideosFragment.setArguments(bundle1);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container, VideosFragment,
					"TAG");
			fragmentTransaction.addToBackStack("null");
			fragmentTransaction.commit();
		}

		else if (position == MUSIC) {
			TransferDetailsActivity.headerTextView.setText("Music");
			// Music and contacts share the same static clientFileList, which is set to the tapped
			// category's list each time.
			TransferDetailsOfMusicAndContactsFragment.clientFileList = clientAudioList;
			id11 = 2;
			Bundle bundle2 = new Bundle();
			TransferDetailsOfMusicAndContactsFragment MusicFragment = new TransferDetailsOfMusicAndContactsFragment();
			bundle2.putInt("FileTypeKeyID", id11);
			MusicFragment.setArguments(bundle2);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container, MusicFragment,
					"TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

		else if (position == CONTACTS) {
			TransferDetailsActivity.headerTextView.setText("Contacts");
			TransferDetailsOfMusicAndContactsFragment.clientFileList = clientContactList;
			id11 = 1;
			Bundle bundle3 = new Bundle();
			TransferDetailsOfMusicAndContactsFragment ContactsFragment = new TransferDetailsOfMusicAndContactsFragment();
			bundle3.putInt("FileTypeKeyID", id11);
			ContactsFragment.setArguments(bundle3);
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.phone_container, ContactsFragment,
					"TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

	}
}
