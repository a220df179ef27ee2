package com.np.sharable.bean;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.util.UiUtilities;

/**
 * Holds the notification views of a screen; on creation shows the transfer
 * icon if any of the transfers are ON.
 */
public class NotificationMessageBean {

	Context context;
	int layoutId;
	RelativeLayout buttonLayout;
	TextView textView;
	ImageView imageView;
	Animation shake;

	public NotificationMessageBean(Context context, int layoutId, RelativeLayout buttonLayout,
			TextView textView, ImageView imageView, Animation shake) {
		this.context = context;
		this.layoutId = layoutId;
		this.buttonLayout = buttonLayout;
		this.textView = textView;
		this.imageView = imageView;
		this.shake = shake;

		if (UiUtilities.ACTIVE_TRANSFERS_COUNT > 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(shake);
		}
	}

}
