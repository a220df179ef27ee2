/*
 * Handles two clicks: the drawer's transfer counter opens the active transfers screen, and the
 * share button pulls every selected remote item from another device. For a share, the selected map
 * is turned into an ordered list and handed to BunchPullTask. The task registers one group
 * transfer and one consumer transfer per item in DataSource, sends a req_pull XML request over
 * TCP, and reads the peer's res_pull reply for the producer transfer ids. Back on the UI thread it
 * builds one consumer service per item, then starts or queues each one. Finally it clears the
 * selection and hides the share or download button.
 */
package com.np.sharable.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.Application;
import com.np.sharable.ClientSharedItem;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.fragment.RemoteDevicePublicFilesGridDetailFragment;
import com.np.sharable.fragment.RemoteDevicePublicFilesListViewDetailFragment;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.FileTransferService;
import com.np.sharable.transfer.FileTransferServiceConsumerUsingPullParser;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.transfer.FileTransferServiceManager;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickListener implements View.OnClickListener {

    /**
     * Static, so every instance shares one selection map; each share-style constructor replaces
     * it, and onPostExecute clears it once the pull has been set up.
     */
    public static LinkedHashMap<String, ClientSharedItem> mSelectedItems;

    /**
     * Static and assigned only by the drawer constructor; the transfer-count case reads it, and so
     * do the task's updateConsumerTransfer and LocalBroadcastManager calls, while the rest of the
     * share path uses listenerContext.
     */
    private static Context mContext;

    static String TAG = "CLICKLISTENER";

    ExpandableListView menuListView;
    DrawerLayout mDrawerLayout;
    ObelixClient mClient;

    Context listenerContext;
    private Logger logger;
    GridView gridView;
    ListView listView;
    /**
     * Set in onClick just after the task is started and read again in onPostExecute; onClick
     * finishes on the UI thread before onPostExecute can run there, so both mime and cltSharedItem
     * are assigned by then.
     */
    Mime mime=null;
    ClientSharedItem cltSharedItem;

    public ClickListener() {
    }

    /**
     * Drawer variant: only the transfer-count case uses the fields set here.
     */
    public ClickListener(Context context, ExpandableListView expListView,
                         DrawerLayout mDrawerLayout) {
        mContext = context;
        menuListView = expListView;
        this.mDrawerLayout = mDrawerLayout;
    }

    /**
     * Share variants: the three differ only in whether a grid or list view is kept for unchecking
     * boxes afterwards; if Logger creation throws, logger stays null.
     */
    public ClickListener(ObelixClient client,
                         LinkedHashMap<String,ClientSharedItem> selectedItems, Context context) {

        mClient = client;
        mSelectedItems = selectedItems;
        listenerContext = context;
        try {
            logger = Logger.getInstance(true);
        } catch (IOException e1) {

        }

    }

    public ClickListener(ObelixClient client,
                         LinkedHashMap<String,ClientSharedItem> selectedItems, Context context, GridView gridView) {

        mClient = client;
        mSelectedItems = selectedItems;
        listenerContext = context;
        try {
            logger = Logger.getInstance(true);
        } catch (IOException e1) {
        }
        this.gridView=gridView;

    }

    public ClickListener(ObelixClient client,
                         LinkedHashMap<String,ClientSharedItem> selectedItems, Context context, ListView listView) {

        mClient = client;
        mSelectedItems = selectedItems;
        listenerContext = context;
        try {
            logger = Logger.getInstance(true);
        } catch (IOException e1) {

        }
        this.listView=listView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.transferCount:
                //open active transfers
                Intent activeTrfIntent = new Intent(mContext, ActiveTransfersActivity.class);
                // NEW_TASK lets startActivity work from a context that is not an Activity;
                // CLEAR_TOP brings an existing ActiveTransfersActivity forward instead of stacking
                // another.
                activeTrfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activeTrfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(activeTrfIntent);
                mDrawerLayout.closeDrawer(menuListView);
                break;

            case R.id.share_button:

                // An empty selection only shows a toast; no task is started.
                if (mSelectedItems.size()>0) {

                    Vector<ClientSharedItem> clientSharedItemList = getListFromMap(mSelectedItems);

                    // The pull runs in the background, so the checkbox clearing below happens
                    // right away without waiting for it.
                    new BunchPullTask(mClient, clientSharedItemList).execute();

                    mime= Mime.getInstance(listenerContext);

                    cltSharedItem=clientSharedItemList.get(0);

                    // The first selected item decides the view type; substring(1) drops the
                    // extension's first character, so ".jpg" is looked up as "jpg".
                    String selectedMimeType=mime.getMime(cltSharedItem.getFileExt().substring(1));

                    // Images and videos are shown with grid checkboxes; everything else, including
                    // an unknown type, uses list checkboxes.
                    if(selectedMimeType==null) {
                        uncheckSelectedListCheckBox(listView);
                    }else  if(selectedMimeType.startsWith("image")) {

                        uncheckSelectedGridCheckBox(gridView);

                    }else if(selectedMimeType.startsWith("video")){

                        uncheckSelectedGridCheckBox(gridView);

                    }else if(selectedMimeType.startsWith("vcard")){

                        uncheckSelectedListCheckBox(listView);

                    }else{

                        uncheckSelectedListCheckBox(listView);

                    }

                } else {

                    Toast.makeText(listenerContext, "Select some file(s)",
                            Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }


    /**
     * Only rows currently attached to the view are touched, since getChildCount counts attached
     * children; each row must be a RelativeLayout holding R.id.listCheckBox, or the cast or the
     * setChecked call fails.
     */
    private void uncheckSelectedListCheckBox(ListView listView){

        for(int i=0;i<listView.getChildCount();i++){

            RelativeLayout listRow=(RelativeLayout)listView.getChildAt(i);

            CheckBox checkBox_list=(CheckBox)listRow.findViewById(R.id.listCheckBox);

            checkBox_list.setChecked(false);

        }

    }

    /**
     * Same as the list variant, but for grid cells holding R.id.gridCheckBox.
     */
    private void uncheckSelectedGridCheckBox(GridView gridView){

        for(int j=0;j<gridView.getChildCount();j++){

            RelativeLayout gridRow=(RelativeLayout)gridView.getChildAt(j);

            CheckBox checkBox_grid=(CheckBox)gridRow.findViewById(R.id.gridCheckBox);

            checkBox_grid.setChecked(false);

        }

    }

    /**
     * Iterating a LinkedHashMap keeps selection order, so index 0 is the first item selected and
     * the later id arrays line up with this order.
     */
    private Vector<ClientSharedItem> getListFromMap(
           LinkedHashMap<String, ClientSharedItem> shareMap) {
        Vector<ClientSharedItem> list = new Vector<ClientSharedItem>();
        Set<String> keys = shareMap.keySet();

        for (String key : keys) {
            ClientSharedItem cItem = shareMap.get(key);
            list.add(cItem);
        }

        return list;

    }

    /**
     * Runs one bundled pull: onPreExecute shows a blocking dialog, doInBackground records
     * transfers and exchanges XML with the peer, and onPostExecute starts the consumer services
     * and resets the UI.
     */
    class BunchPullTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Set from the reply's type attribute: 1 marks a mismatch and 0 clears it.
         */
        boolean isRevisionMismatch;
        int groupConsumerTransferId;
        /**
         * Index-aligned with clientSharedItemsList; first filled with the locally generated ids,
         * then rebuilt from the ids echoed in the reply.
         */
        int[] consumerTransferIds;
        int[] producerTransferIds;

        ObelixClient client = null;
        Vector<ClientSharedItem> clientSharedItemsList = null;
        ProgressDialog dialog;

        public BunchPullTask(ObelixClient client,
                             Vector<ClientSharedItem> clientSharedItemsList) {

            this.client = client;
            this.clientSharedItemsList = clientSharedItemsList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(listenerContext);
            dialog.setMessage(listenerContext.
                    getString(R.string.progress_dialog_waitmsg));
            // The user cannot dismiss the dialog; onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            int itemsCount = clientSharedItemsList.size();

            int transferStatus = 0;

            // The group record uses root path "/", the first item's extension, type 10 and the
            // item count held in a DirectoryInfo.
            DirectoryInfo dir = new DirectoryInfo();
            dir.itemCount = itemsCount;

            SharedItem myItem = new SharedItem("/");
            myItem.setFileExt(clientSharedItemsList.get(0).getFileExt());

            FileTransferServiceInfo groupTransferServiceInfo=new FileTransferServiceInfo(
                    client, myItem, 0, 0, dir, 10, transferStatus);

            // The group id becomes the base transfer id of each item record and is sent as
            // constfid on the req_pull root.
            groupConsumerTransferId = DataSource.getInstance(
                    listenerContext).addTransferAndGetTransferId(
                    groupTransferServiceInfo);

            //adding Group data to ATA

            ActiveTransferBean activeTfAdapterObj = new ActiveTransferBean();

            activeTfAdapterObj.setClient_uuid(client.uUID);
            activeTfAdapterObj.setClientName(client.getName());
            activeTfAdapterObj.setCompletedItemCount(0);
            activeTfAdapterObj.setTotalItemCount(itemsCount);
            activeTfAdapterObj.setTransferId(groupConsumerTransferId);
            activeTfAdapterObj.setTransferType(10);
            activeTfAdapterObj.setStatus(transferStatus);
            activeTfAdapterObj.setClientAddress(client.getAddress());
            activeTfAdapterObj.setFilesType(clientSharedItemsList.get(0).getFileExt());

            // Created lazily when still null; new entries go to position 0, so the newest group
            // appears first.
            if(ActiveTransfersActivity.ActiveTransfersListData==null){
                ActiveTransfersActivity.ActiveTransfersListData=new Vector<>();
            }

            ActiveTransfersActivity.ActiveTransfersListData.add(0, activeTfAdapterObj);
            ActiveTransfersActivity.notifiChangeInActiveTransfers();

            //register each item as a consumer transfer and keep its transfer id
            consumerTransferIds = new int[itemsCount];
            producerTransferIds = new int[itemsCount];

            int i = 0;
            for (ClientSharedItem cItem : clientSharedItemsList) {

                FileTransferServiceInfo mServiceinfo = new FileTransferServiceInfo(
                        client, cItem, 10, transferStatus);

                boolean isFile = cItem.isFile();
                mServiceinfo.setFilesType(cItem.getFileExt());
                mServiceinfo.setFile(isFile);
                mServiceinfo.setBaseTransferId(groupConsumerTransferId);
                int tid = DataSource.getInstance(listenerContext)
                        .addTransferAndGetTransferId(mServiceinfo);
                logger.println("Generated Consumer Transfer Id : " + tid);
                // A zero id is only reported by throwing and catching an exception to print its
                // stack trace; the zero is still stored and sent.
                if(tid==0){
                    try {
                        throw new Exception("Generated Transfer Id is zero");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                consumerTransferIds[i] = tid;
                i++;
            }


            ProfileBean user = DataSource.getInstance(listenerContext)
                    .getUserProfile();

            StringBuilder mStringXML = new StringBuilder();

            mStringXML.append("<req_pull");
            mStringXML.append(" ip=\"" + client.getFromAdapter()
                    + "\"");
            mStringXML.append(" uuid=\""
                    + user.UUID + "\"");
            mStringXML
                    .append(" constfid=\""
                            + groupConsumerTransferId + "\"");
            mStringXML.append(" name=\""
                    + ObelixUtil.getXMLSafeString(user.NAME) + "\"");
            mStringXML
                    .append(" chunksize=\""
                            + Application.getInstance().MAX_SIZE_CHUNK
                            + "\"");
            mStringXML
                    .append(" revisionno=\""
                            + client.getRevisionNo() + "\"");
            mStringXML.append(" itemcount=\"" + itemsCount
                    + "\"");

            mStringXML.append(">");

            int ii = 0;
            for (ClientSharedItem cItem : clientSharedItemsList) {

                int consumerTransferId = consumerTransferIds[ii];

                if (cItem.isFile()) {
                    mStringXML.append("<file");
                } else {
                    mStringXML.append("<folder");
                }
                mStringXML.append(" id=\""
                        + cItem.getFileId() + "\"");
                mStringXML.append(" constfid=\"" + consumerTransferId + "\"");
                mStringXML.append(" />");

                ii++;
            }

            mStringXML.append("</req_pull>");

            String dataToSend = mStringXML.toString();

            // Clears the builder once its content has been copied into dataToSend.
            mStringXML.delete(0, mStringXML.length());

            logger.println("Data Sent ("
                    + client.getAddress() + ") : " + dataToSend);

            Socket socket = new Socket();

            try {
                // Disables Nagle's algorithm so the request is sent without waiting to be batched;
                // if this fails, the error is logged and the connection is still tried.
                socket.setTcpNoDelay(true);
            } catch (SocketException e1) {
                e1.printStackTrace();
            }
            Boolean isContinue = true;
            try {
                // Connects to the peer on port 32187 with a 20000 ms connect timeout; any failure
                // here or in encoding sets isContinue false, so the reply loop is skipped.
                socket.connect(new InetSocketAddress(client.getAddress(), 32187), 20000);
                ServerUtilities.sendDataToServer(socket.getOutputStream(), dataToSend.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                isContinue = false;
                e.printStackTrace();
            } catch (IOException e) {
                isContinue = false;
                e.printStackTrace();
            }

            while (isContinue) {

                try {

                    XmlPullParser parser = XMLPullParserReceiver.getXMLPullParserUsingStream(socket
                            .getInputStream());

                    if (parser != null) {
                        int eventType = parser.getEventType();

                        // Walks the reply event by event; status and noOfItems are reset for each
                        // start tag, and only a res_pull tag reads values from its attributes.
                        while (eventType != XmlPullParser.END_DOCUMENT) {

                            if (eventType == XmlPullParser.START_TAG) {

                                String name = parser.getName().trim();

                                ObelixUtil.printLog(logger, getClass().getName() + " : "
                                        + name);

                                int noOfItems = 0;
                                int status = 0;

                                if ("res_pull"
                                        .equals(name)) {

                                    HashMap<String, String> dataMap = ObelixUtil.getXmlAttributeMap(parser);

                                    String noOfItemsStr = dataMap.get("itemcount");
                                    noOfItems = noOfItemsStr == null ? 0
                                            : Integer.parseInt(noOfItemsStr);
                                    // Bounds the count by what was requested so itemIndex cannot
                                    // run past the arrays; for example, sending 3 items and
                                    // receiving itemcount="4" throws, and the catch below turns
                                    // that into stopping the loop.
                                    if (noOfItems < 0 || noOfItems > itemsCount) {
                                        throw new XmlPullParserException(
                                                "Invalid item count : " + noOfItems);
                                    }

                                    String statusStr = dataMap.get("type");
                                    status = statusStr == null ? 0
                                            : Integer.parseInt(statusStr);

                                }

                                // type="1" flags a revision mismatch for onPostExecute; a missing
                                // type counts as 0.
                                if (status == 1) {
                                    isRevisionMismatch = true;

                                } else if (status == 0) {

                                    isRevisionMismatch = false;

                                    // The arrays are rebuilt here and filled in reply order with
                                    // the peer's constfid and prodtfid values; a missing attribute
                                    // becomes 0.
                                    consumerTransferIds = new int[itemsCount];
                                    producerTransferIds = new int[itemsCount];
                                    int itemIndex = 0;
                                    eventType = parser.nextTag();
                                    while (eventType != XmlPullParser.END_DOCUMENT
                                            && itemIndex < noOfItems) {

                                        if (eventType == XmlPullParser.START_TAG) {

                                            String childName = parser.getName();

                                            if (childName != null
                                                    && childName
                                                    .equals("file")) {

                                                Map<String, String> attribValueMapChild = ObelixUtil
                                                        .getXmlAttributeMap(parser);

                                                String conTransferStr = attribValueMapChild
                                                        .get("constfid");
                                                int consumerTransferId = conTransferStr == null ? 0
                                                        : Integer.parseInt(conTransferStr);

                                                String prodTransferStr = attribValueMapChild
                                                        .get("prodtfid");
                                                int producerTransferId = prodTransferStr == null ? 0
                                                        : Integer.parseInt(prodTransferStr);


                                                consumerTransferIds[itemIndex] = consumerTransferId;
                                                producerTransferIds[itemIndex] = producerTransferId;

                                                // Only file entries write the producer id into the
                                                // stored consumer transfer; folder entries below
                                                // record the ids in the arrays alone.
                                                DataSource.getInstance(mContext)
                                                .updateConsumerTransfer(
                                                consumerTransferId,
                                                producerTransferId);

                                                itemIndex++;

                                            } else if (childName != null
                                                    && childName
                                                    .equals("folder")) {

                                                Map<String, String> attribValueMapChild = ObelixUtil
                                                        .getXmlAttributeMap(parser);
                                                String conTransferStr =
                                                        attribValueMapChild.get("constfid");
                                                int consumerTransferId =
                                                        conTransferStr == null ? 0 : Integer.parseInt(conTransferStr);

                                                String prodTransferStr =
                                                        attribValueMapChild.get("prodtfid");
                                                int producerTransferId =
                                                        prodTransferStr == null ? 0 : Integer.parseInt(prodTransferStr);

                                                consumerTransferIds[itemIndex] = consumerTransferId;
                                                producerTransferIds[itemIndex] = producerTransferId;

                                                itemIndex++;

                                            }

                                        }

                                        // Stops as soon as noOfItems entries have been read,
                                        // leaving any remaining tags to the outer loop.
                                        if (noOfItems == itemIndex)
                                            break;
                                        eventType = parser.next();
                                    }

                                }

                            }

                            eventType = parser.next();
                        }

                    }

                    socket.close();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    isContinue = false;
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isContinue = false;
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    isContinue = false;
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    isContinue = false;
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // On a mismatch, the first consumer transfer gets status 33 and the dialog is
            // dismissed; the services are still built and started below.
            if (isRevisionMismatch) {

                DataSource.getInstance(listenerContext)
                        .updatePushRejectedStatus(
                                consumerTransferIds[0],
                                33);

                dialog.dismiss();

            }

            for (ClientSharedItem cItem : clientSharedItemsList) {

                int revisionNo = client.getRevisionNo();

                ObelixUtil.printLog(logger,
                        "revisionNo " + revisionNo);
                // One broadcast is sent per item; revisionNo is only logged.
                listenerContext.sendBroadcast(new Intent(
                        "com.np.sharable.trasfer"));

            }




            // Each service gets the consumer and producer ids at its item's index, plus the group
            // id as its base, so the arrays must stay aligned with clientSharedItemsList; the
            // services are built before the loop below can clear that list.
            FileTransferService[] consumerServices = new FileTransferService[clientSharedItemsList
                    .size()];
            int i = 0;
            for (ClientSharedItem cItem : clientSharedItemsList) {


                FileTransferService mService = new FileTransferServiceConsumerUsingPullParser(
                        listenerContext, client, null,
                        1,
                        4, consumerTransferIds[i],
                        producerTransferIds[i], cItem);

                mService.setBaseTransferId(groupConsumerTransferId);
                consumerServices[i] = mService;
                i++;
            }

            Intent intent = new Intent(
                    "com.np.sharable.toastMessage");
            intent.putExtra("msg", "File(s) added to transfer group "
                    + "");
            listenerContext.sendBroadcast(intent);

            // The counter grows by one per group, not per item; the local broadcast lets listeners
            // refresh the shown count.
            UiUtilities.ACTIVE_TRANSFERS_COUNT=UiUtilities.ACTIVE_TRANSFERS_COUNT+1;
            Intent countIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(countIntent);


            String file = listenerContext.getString(R.string.file);
            String folder = listenerContext.getString(R.string.folder);

            for (ClientSharedItem cItem : clientSharedItemsList) {

                if (cItem.isFile()) {
                }


            if (cItem.isSelected()) {
                cItem.setSelected(false);
                clientSharedItemsList.clear();
                mSelectedItems.clear();
                RemoteDeviceExploreAdapter.selectedSharedItems.clear();
                // the list was just cleared, so iterating further is not possible
                break;
            }


            }

            // Dismissed here as well, even if the mismatch branch already did so.
            dialog.dismiss();

            // A service that the manager does not start right away is queued with addToExecutor.
            for (FileTransferService fTransferService : consumerServices) {

                FileTransferServiceManager mNewInstance = FileTransferServiceManager
                        .getInstance();

                boolean isTransferStarted = mNewInstance
                        .execute(fTransferService);
                ObelixUtil.printLog(logger, "isTransferStarted"
                        + isTransferStarted);
                logger.println("isTransferStarted"
                        + isTransferStarted);
                if(!isTransferStarted){
                    mNewInstance.addToExecutor(fTransferService);
                }
            }
            mSelectedItems.clear();

            // Re-derives the first item's type from the fields set in onClick; images and videos
            // hide the grid fragment's share button, and every other type hides the list
            // fragment's download button.
            String selectedtype=mime.getMime(cltSharedItem.getFileExt().substring(1));

            if(selectedtype!=null && selectedtype.startsWith("image") || (selectedtype!=null && selectedtype.startsWith("video"))){

                RemoteDevicePublicFilesGridDetailFragment.shareBtn.setVisibility(View.GONE);

            }else if(selectedtype!=null && selectedtype.startsWith("vcard")){

                RemoteDevicePublicFilesListViewDetailFragment.downloadButton.setVisibility(View.GONE);


            }else{

                RemoteDevicePublicFilesListViewDetailFragment.downloadButton.setVisibility(View.GONE);
            }

        }

    }
}
