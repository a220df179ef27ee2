/*
 * Static helpers shared by screens: they show a spinner progress dialog and plain or
 * delete-confirm alerts, keep a global active-transfer count on a badge text view, step the video
 * player through its playlist, and read or name vCard files. State is shared through static
 * fields. mContext is only assigned in startLoading, so startLoading must have run before
 * showDeleteMessage's OK handler, stopLoading with a null dialog, or playNextVideo use it. The
 * delete dialog and playNextVideo also change static lists and counters held by
 * ImageViewerActivity and VideoPlayer.
 */
package com.np.sharable.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.viewers.ImageViewerActivity;
import com.np.sharable.viewers.VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UiUtilities
{

    private final static boolean FINAL_CONSTANT_IS_LOCAL = true;

    static Context mContext;

    /**
     * Changed directly by other code; updateTransfersCounter clamps a negative value to zero
     * before showing it.
     */
    public static int ACTIVE_TRANSFERS_COUNT = 0;

    static String TAG = "UiUtils";

    public static String ACTIVE_TRANSFER_COUNT_FILTER = "com.npg.active_transfer_counter_filter";

    /**
     * The caller supplies an already built dialog, which is styled, made non-cancelable so the
     * back key cannot dismiss it, and shown; the context is kept in mContext for the later
     * helpers.
     */
    public static void startLoading(Context context,ProgressDialog pd, String message)
    {

        mContext = context;
        pd.setTitle(message + "...");
        pd.setMessage("Please wait...");

        WindowManager.LayoutParams WMLP = pd.getWindow().getAttributes();
        WMLP.alpha = 10.0f;
        WMLP.gravity = Gravity.CENTER;
        pd.getWindow().setAttributes(WMLP);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * The dialog is cancelled only while it is showing, so a second call does nothing.
     */
    public static void stopLoading(ProgressDialog pd)
    {

        if (pd == null)
        {

            pd = new ProgressDialog(mContext);
        }

        if (pd.isShowing())
        {

            pd.cancel();
        }
    }

    public static void showMessage(Context activity, String message)
    {
        try{
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
            alertDialog.show();
        }catch(WindowManager.BadTokenException e){
            Log.e("UiUtils","Bad Token Exception");
        }
    }
    public static void showDeleteMessage(final Context activity, String message, final TransfersScreenBean tfsBean, final String path)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // With a null bean the OK button only closes the dialog. Otherwise the transfer
                // row is removed from the database and the file at path, not the bean's filePath,
                // is deleted. The bean is then removed from the viewer's shared list and its
                // counter drops by one before the viewer is restarted.
                if(tfsBean!=null){
                    Log.d("test","tfsBean ::" + tfsBean.transferId +"path :: " + tfsBean.filePath);
                    DataSource.getInstance(mContext).removeTransfer(tfsBean.transferId);
                    File myFile = new File(path);
                    myFile.delete();
                    ImageViewerActivity.imageList.remove(tfsBean);
                    ImageViewerActivity.counter--;

                    Intent imageviewIntent =new Intent(activity,ImageViewerActivity.class);
                    // CLEAR_TOP finishes any activities above an existing viewer in the task
                    // rather than stacking another viewer on top.
                    imageviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(imageviewIntent);
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        alertDialog.show();
    }

    public static void updateTransfersCounter(TextView counterText)
    {
        if(counterText != null)
        {
            // Clamp a negative count back to zero
            if (ACTIVE_TRANSFERS_COUNT < 0)
                ACTIVE_TRANSFERS_COUNT = 0;

            // Zero hides the badge rather than showing 0; a count of 3 shows the text 3.
            if (ACTIVE_TRANSFERS_COUNT > 0)
            {
                counterText.setVisibility(View.VISIBLE);
                counterText.setText("" + ACTIVE_TRANSFERS_COUNT);
            }
            else
                counterText.setVisibility(View.GONE);
        }
        else
            Log.d(TAG, "CounterTextView is null ");
    }

    public static String getLogTagWithMethod()
    {
        Throwable stack = new Throwable().fillInStackTrace();
        StackTraceElement[] stackTrace = stack.getStackTrace();

        return stackTrace[0].getClassName() + "."
                + stackTrace[0].getMethodName() + ":"
                + stackTrace[0].getLineNumber();
    }

    public static void playNextVideo(){
        // A VideoPlayer object is built here only to call playVideo with the stored context.
        VideoPlayer activityInstance = new VideoPlayer();

        // Example: with 3 videos, position 2 is the last index, so a finish toast is shown; at
        // position 1 the position becomes 2 and that video plays.
        if((VideoPlayer.listOfTransfersVideos.size()-1)==VideoPlayer.currentPosition){
            Toast.makeText(mContext, "finish", Toast.LENGTH_SHORT).show();
        }else{
            VideoPlayer.currentPosition++;

            activityInstance.playVideo(mContext,VideoPlayer.listOfTransfersVideos.get(VideoPlayer.currentPosition));
        }

    }


    /** Reads a contact's whole vCard; the provider may not know its length beforehand. */
    public static String readVCard(AssetFileDescriptor fd) throws IOException {
        FileInputStream fis = fd.createInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = fis.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded with the platform default charset.
        return new String(out.toByteArray());
    }

    public static File getContactFile(String filePath){
        // Example: for path a, if a.vcf exists the pre-increment tries a(1).vcf, then a(2).vcf,
        // returning the first name not on disk; the file itself is not created.
        File newFile = new File(filePath+".vcf");
        int i = 0;
        while(newFile.exists()){
            newFile = new File(filePath+"("+ ++i+")"+".vcf");
        }
        return newFile;
    }

}
