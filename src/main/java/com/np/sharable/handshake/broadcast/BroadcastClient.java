package com.np.sharable.handshake.broadcast;

import android.content.Context;

import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixUserStaticInfo;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.commons.net.util.SubnetUtils;

public class BroadcastClient implements Runnable,LoggerConstants {
	String 				broadCastAddress = System.getProperty("sharable.broadcast.address", "255.255.255.255");
	/**
	 * Cleared by the owning service to stop the loop; it is checked only once per pass, after the
	 * sleep.
	 */
	boolean 			status			 = true;
	int 				count			 = 0;
	Context 			context;

	private Logger logger;
	public BroadcastClient(Context context) {
		this.context 	   = context;
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}


	}
	public void run() {
		while (status) {
			// The address is refreshed before every send so that a change of network or DHCP lease
			// is picked up within one resend interval.
			setBroadCastAddress();
			sendBroadCast();
			try {
				// An interrupt is only logged, and the loop carries on; only status ends it.
				Thread.sleep(HandshakeConstants.DATAGRAM_RESEND);
			} catch (InterruptedException e) {
				ObelixUtil.printLog(logger,"BroadCast Client InterruptedException:"+ e);
			}
		}

	}

	public void sendBroadCast(){
		try {
			DatagramSocket 	socket 				= new DatagramSocket();
			InetAddress 	inetAddressBase 	= InetAddress.getByName(ImageConstants.MY_IP);
			// The request embeds the textual host address that ImageConstants.MY_IP resolves to.
			String 			req 				= ObelixUserStaticInfo.getInstance(context).getFinderRequest(inetAddressBase.getHostAddress());
			byte []			sendData 			= req.getBytes();


		// A failed send is dropped without logging, and the socket is still closed below.
		try{
			// Sent to fixed port 32186 at the current broadcast address.
			DatagramPacket	sendPacket 			= new DatagramPacket(sendData, sendData.length, InetAddress.getByName(broadCastAddress), 32186);
			socket.send(sendPacket);
		}catch(Exception e){
			}
			socket.close();
		} catch (IOException ex) {
			ObelixUtil.printLog(logger,getClass() + "IOException.." + ex);
		}catch(Exception e){
			ObelixUtil.printLog(logger,getClass() + "Exception.." + e);
		}

	}

	public void setBroadCastAddress(){
		 try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		    for (NetworkInterface networkInterface : Collections.list(interfaces)) {
		    	if(networkInterface!=null){
			        if(networkInterface.isLoopback() || !networkInterface.isUp()) {
			            continue;    // Don't want to broadcast to the loopback interface
			        }
			        String name=networkInterface.getDisplayName();
			        // Only an interface named exactly wlan0 passes; one with a null name is also
			        // let through.
			        if(name!=null && !name.equals("wlan0")){
			        	continue;
			        }
			        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
			            InetAddress broadcast = interfaceAddress.getAddress();
			            if (broadcast instanceof Inet6Address) continue;
			            SubnetUtils subnetUtils=new SubnetUtils(interfaceAddress.getAddress().getHostAddress()+"/"+interfaceAddress.getNetworkPrefixLength());
			            SubnetUtils.SubnetInfo info=subnetUtils.getInfo();
			            // When an interface has several IPv4 addresses, the last one processed
			            // wins.
			            broadCastAddress=info.getBroadcastAddress();
			        }
		    	}
	       }
		} catch (SocketException se) {
			 ObelixUtil.printLog(logger,"SocketException.." +se);
		}catch(Exception e){
			 ObelixUtil.printLog(logger,getClass().toString()+e);
		}
	}

}
