package com.np.sharable.transfer;

import java.util.concurrent.TimeUnit;

public interface FileTransferConstants
{
	int MIN_THREAD_POOL_SIZE	= 5;
	int MAX_THREAD_POOL_SIZE	= 5;
	long THREAD_TIMEOUT			= 0;
	TimeUnit THREAD_TIMEOUT_UNIT= TimeUnit.MILLISECONDS;
	
	int CONSUMER_TRANSFER		= 10;	
	int PRODUCER_PULL_TRANSFER	= 20;
	int PRODUCER_PUSH_TRANSFER	= 21;
	
	int MAX_CONCURRENT_TRANSFERS= 5;
	
	int TRANSFER_QUEUE_SIZE 	= 256;
	
	int MAX_TRANSFER_SIZE 		= 2048*1024;
	
	int SOCKET_TIMEOUT			= 20000;	
	
	// transmit request type
	public final static int REQ_TRANSMIT_TYPE_0 = 0;	
	public final static int REQ_TRANSMIT_TYPE_1 = 1;
	
	// pull response status
    public final static int RES_PULL_TYPE_0 = 0;
    public final static int RES_PULL_TYPE_1 = 1;
	
	// req_type
	public final static int REQ_TYPE_1_COMMAND = 1;
	public final static int REQ_TYPE_2_COMMAND = 2;
	public final static int REQ_TYPE_3_COMMAND = 3;
	public final static int REQ_TYPE_4_COMMAND = 4;
	
	public final static int RES_TYPE_1_COMMAND = 1;
	public final static int RES_TYPE_2_COMMAND = 2;
	public final static int RES_TYPE_3_COMMAND = 3;
	
	// request command
	public final static int REQ_TRANSFER_COMMAND = 1;
	
	// response command
	public final static int RES_TRANSFER_COMMAND = 2;
	
	// acknoledgement command
	public final static int ACK_TRANSFER_COMMAND = 3;
	
	// file data command
	public final static int FILE_DATA_COMMAND = 4;
	
	// structure data command
	public final static int STRUCTURE_COMMAND = 5;
	
	// file type
	public final static int FILE_TYPE_0_COMMAND = 0;
	public final static int FILE_TYPE_1_COMMAND = 1;
	
	// Response Type0 0
	public final static int RES_TYPE_0 = 0;
	
	// Response Type0 1
	public final static int RES_TYPE_1 = 1;
	
	// Response Type0 2
	public final static int RES_TYPE_2 = 2;
	
	// Response Type0 3
	public final static int RES_TYPE_3 = 3;
	
	//Acknoledgement Type0 10
	public final static int ACK_TYPE_10_COMMAND = 10;
	
	//Acknoledgement Type0 70
	public final static int ACK_TYPE_70_COMMAND = 70;
		
	//Acknoledgement Type0 20
	public final static int ACK_TYPE_20_COMMAND = 20;
	
	//Acknoledgement Type0 21
	public final static int ACK_TYPE_21_COMMAND = 21;
	
	//Acknoledgement Type0 30
	public final static int ACK_TYPE_30_COMMAND = 30;
	
	//Acknoledgement Type0 31
	public final static int ACK_TYPE_31_COMMAND = 31;
	
	//Acknoledgement Type0 40
	public final static int ACK_TYPE_40_COMMAND = 40;
	
	//Acknoledgement Type0 41
	public final static int ACK_TYPE_41_COMMAND = 41;

	//Acknoledgement Type0 50
	public final static int ACK_TYPE_50_COMMAND = 50;
	
	//Acknoledgement Type0 51
	public final static int ACK_TYPE_51_COMMAND = 51;

	//Acknoledgement Type0 60
	public final static int ACK_TYPE_60_COMMAND = 60;
	
	//Acknoledgement Type0 80
	public final static int ACK_TYPE_80_COMMAND = 80;
		
	//Acknoledgement Type0 81
	public final static int ACK_TYPE_81_COMMAND = 81;

	//Acknoledgement Type0 91
	public final static int ACK_TYPE_91_COMMAND = 91;
	
	//Acknoledgement Type0 92
	public final static int ACK_TYPE_92_COMMAND = 92;

	//Acknoledgement Type0 800
	public final static int ACK_TYPE_800_COMMAND = 800;
			
	//Acknoledgement Type0 801
	public final static int ACK_TYPE_801_COMMAND = 801;
	
	//Acknoledgement Type0 802
	public final static int ACK_TYPE_802_COMMAND = 802;



}
