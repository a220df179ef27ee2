package com.np.sharable.bean;

import java.util.Timer;

/**
 * Holds the timer waiting for the answer to a push request
 */
public class PushFileTimerBean {

	public Timer timer;
	public boolean status;
	public int transferId;
	public int groupId;

}
