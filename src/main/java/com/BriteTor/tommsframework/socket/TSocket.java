/*
 * Base socket that keeps the transport-independent state: four bounded send queues picked by
 * command priority, a shared receive queue, traffic counters and connection flags. send() sorts
 * each outgoing packet into a queue and tracks the key-frame media times that a subclass's sender
 * uses to drop stale video. Connection events go either to a ConnectionListener or, when there is
 * none, to an Android Handler as messages that carry the socket ID. The
 * connect/disconnect/shutdown/IP methods here only keep state or return empty values, and a
 * transport subclass extends them. Static helpers list the device's non-loopback addresses and
 * guess whether it is on an IPv6 network.
 */
package com.BriteTor.tommsframework.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TSocket {

	public static interface ConnectionListener {
		public void onConnectSuccess(TSocket socket);
		public void onConnectFail(TSocket socket);
		public void onConnectClosed(TSocket socket);
	}

	/**
	 * Traffic counters updated by the worker threads; the mutators and clone() lock the instance,
	 * so a snapshot is consistent.
	 */
	public class StatInfo implements Cloneable {
		private long recvPakcets_ 		= 0;
		private long recvBytes_ 		= 0;
		private long sendPackets_ 		= 0;
		private long sendBytes_			= 0;
		private long packetsInQueue_	= 0;

		public long getRecvPakcets() { return recvPakcets_; }
		public long getRecvBytes() { return recvBytes_; }
		public long getSendPackets() { return sendPackets_; }
		public long getSendBytes() { return sendBytes_; }
		public long getPacketsInQueue() { return packetsInQueue_; }

		public synchronized void setPacketsInQueue(long packets) {
			packetsInQueue_ = packets;
		}

		public synchronized void reset() {
			recvPakcets_ 		= 0;
			recvBytes_ 			= 0;
			sendPackets_ 		= 0;
			sendBytes_			= 0;
			packetsInQueue_		= 0;
		}

		public synchronized void recvPakcet(int bytes) {
			recvBytes_ += bytes;
			recvPakcets_ ++;
		}

		public synchronized void sendPacket(int bytes) {
			sendBytes_ += bytes;
			sendPackets_ ++;
		}

		public synchronized StatInfo clone() {
			StatInfo cloneItem = new StatInfo();
			cloneItem.recvPakcets_ 		= recvPakcets_;
			cloneItem.recvBytes_ 		= recvBytes_;
			cloneItem.sendPackets_ 		= sendPackets_;
			cloneItem.sendBytes_		= sendBytes_;
			cloneItem.packetsInQueue_	= packetsInQueue_;

			return cloneItem;
		}
	}

	private static final String TAG = "Ta.TSocket";
	public static final int TFQUEUE_CONTROL = 0;
	public static final int TFQUEUE_AUDIO = 1;
	public static final int TFQUEUE_VIDEO = 2;
	public static final int TFQUEUE_FILE = 3;
	/**
	 * Number of send queues; indexes 0 to 3 match the TFQUEUE_ constants.
	 */
	protected static final int TF_MEDIA_QUEUE_COUNT = 4;

	protected ConnectionListener connectionListener_ = null;
	protected StatInfo	socketState_	= new StatInfo();
	protected boolean	isConnected_ 	= false;
	protected Handler 	handler_ 		= null;
	protected InetSocketAddress sa_ 	= null;
	protected String	host_			= null;
	protected int		port_			= -1;

	protected BlockingQueue<byte[]>[] sendQueue_;
	protected BlockingQueue<byte[]> recvQueue_ = null;
	protected int 		socketID_ 		= 0;
	protected int		sentCount_		= 0;
	protected boolean	inClosing_		= false;

	/**
	 * Media time of the newest key frame handed to send(); the sender drops older command-8
	 * packets.
	 */
	protected long mLatestReadyKeyFrameMediaTime = 0;
	protected long mLastSendingMediaTime = 0;

	protected TSocket(int socketID, 
					BlockingQueue<byte[]> recvQueue, 
					Handler handler) {
		handler_	= handler;
		recvQueue_	= recvQueue;
		socketID_ = socketID;

		// Each queue holds at most 100 packets; once one is full, send() blocks in put() until the
		// sender takes a packet.
		sendQueue_ = new ArrayBlockingQueue[TF_MEDIA_QUEUE_COUNT];
		for (int i = 0; i < TF_MEDIA_QUEUE_COUNT; i++) {
			sendQueue_[i] = new ArrayBlockingQueue<byte[]>(100);
		}
	}

	protected TSocket(int socketID,
				   BlockingQueue<byte[]> recvQueue,
				   ConnectionListener listener) {
		socketID_ = socketID;
		recvQueue_ = recvQueue;
		connectionListener_ = listener;

		sendQueue_ = new ArrayBlockingQueue[TF_MEDIA_QUEUE_COUNT];
		for (int i = 0; i < TF_MEDIA_QUEUE_COUNT; i++) {
			sendQueue_[i] = new ArrayBlockingQueue<byte[]>(100);
		}
	}

	public void setConnectionListener(ConnectionListener listener) {
		connectionListener_ = listener;
	}

	/**
	 * Locks socketState_ for both the clone and the reset, so no counter update lands between the
	 * snapshot and the zeroing. Returns null if cloning fails, though the counters are still
	 * reset.
	 */
	public StatInfo getStateAndReset() {

		StatInfo currentState;
		synchronized (socketState_) {
			try {
				currentState = socketState_.clone();
			} catch (Exception e) {
				TLog.e(TAG, "Socket state clone fail." ,e);
				currentState = null;
			}

			socketState_.reset();
		}

		return currentState;
	}

	public boolean isConnected() {
		return isConnected_;
	}

	public synchronized void setHandler(Handler handler) {
		handler_ = handler;
	}

	public int socketID() {
		return socketID_;
	}

	/**
	 * arg1 carries the socket ID so one handler can tell sockets apart. Does nothing when no
	 * handler is set.
	 */
	protected void postMessage(int msgType) {
		if (handler_ == null) return;

		Message msg = new Message();
		msg.what = msgType;
		msg.arg1 = socketID_;

		handler_.sendMessage(msg);
	}

	public boolean connect(String host, int port) {
		inClosing_ = false;
		host_ = host;
		port_ = port;

		return true;
	}

	public void stop() {
		this.disconnect();
	}

	public void disconnect() {
		for (int i = 0; i < TF_MEDIA_QUEUE_COUNT; i++) {
			sendQueue_[i].clear();
		}
	}

	public void shutdown() {}

	public String localIP() {
		return "";
	}

	public String remoteIP() {
		return "";
	}

	protected static int getCommandPriority(byte[] sendByte) {
		return getCommandPriority (TPacket.GetCommand(sendByte), TPacket.GetSubCommand(sendByte));
	}

	// Maps a command / sub command to the index of its send queue.
	public static int getCommandPriority(int cmd, int subcmd) {
		switch (cmd) {
			case -2:
				return 1;
			case 23:
				switch (subcmd) {
					case 0:
						return 0;
					case 2:
						return 1;
					case 1:
						return 2;
					default:
						return 0;
				}
			case 24:
				return 1;
			case 8:
			case 10:
			case 13:
				return 2;
			case 9:
			case 11:
			case 12:
				return 1;
			case 14:
				return 3;
			case 50:
			case 52:
				return 1;
			case 51:
				return 2;
			default:
				return 0;
		}
	}

	
	/**
	 * Silently ignores null. Packets sent while not connected are logged and dropped.
	 */
	public void send(byte[] sendByte) {
		if (sendByte == null)
			return;

		int queueIndex	= getCommandPriority(sendByte);
		if (!isConnected_) {
			TLog.w(TAG, "Socket #" + socketID_ + " not connect.");
			return;
		}

		// If more than 50 video packets are waiting, the backlog is flushed. Setting both media
		// times to Long.MAX_VALUE makes the sender drop all command-8 packets until a packet with
		// option bits 2 and 4 set arrives and becomes the new key-frame time.
		if (queueIndex == TFQUEUE_VIDEO) {
			int cnt = sendQueue_[queueIndex].size();
			if (cnt > 50) {
				TLog.d(TAG, "영상 패킷이 50개 넘게 쌓여 있어서 다음 키프레임까지 큐를 비우고 전송하지 않도록 한다. [" + sendQueue_[queueIndex].size() + "]");
				sendQueue_[queueIndex].clear();
				mLatestReadyKeyFrameMediaTime = Long.MAX_VALUE;
				mLastSendingMediaTime = Long.MAX_VALUE;
			}

			byte cmd = TPacket.GetCommand(sendByte);
			if (8 == cmd) {
				byte byteMediaOpt = TPacket.GetMediaOption(sendByte);
				if ((byteMediaOpt & 2) == 2 && (byteMediaOpt & 4) == 4) {
					long nMediaTime = TPacket.GetMediaTime(sendByte);
					mLatestReadyKeyFrameMediaTime = nMediaTime;
				}
			}
		}


		try {
			sendQueue_[queueIndex].put(sendByte);
		} catch (Exception e) {
			TLog.e(TAG, "TSocket::send() exception. [queue index : " + queueIndex + "]", e);
		}
	}

	/**
	 * Blocks until a packet arrives; returns null only when no receive queue was given.
	 */
	public byte[] Receive() throws InterruptedException {

		if (recvQueue_ == null) 
			return null;

		return recvQueue_.take();
	}

	/**
	 * Returns true when nothing other than command-16 packets was sent since the previous call.
	 * Resets the counter either way.
	 */
	public synchronized boolean needSendLiveSignal() {
		if (sentCount_ < 1) {
			sentCount_ = 0;
			return true;
		}

		sentCount_ = 0;
		return false;
	}

	/**
	 * Returns the textual form of every non-loopback address on every interface. Errors are
	 * printed and yield a partial or empty list.
	 */
	public static ArrayList<String> getMobileIP() {
		ArrayList<String> mobileIPList = new ArrayList<String>();

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String strLocalIP = inetAddress.getHostAddress().toString();
						mobileIPList.add(strLocalIP);

						Log.d(TAG, "getMobileIP() " + strLocalIP);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mobileIPList;
	}
	public static String getIPVersion6(String strIP) {
		int nFirstDotPos = strIP.indexOf(".");
		int nSecondDotPos = strIP.indexOf(".", nFirstDotPos + 1);
		int nThirdDotPos = strIP.indexOf(".", nSecondDotPos + 1);
		int nFirstIPVal  = Integer.parseInt(strIP.substring(0, nFirstDotPos));
		int nSecondIpVal = Integer.parseInt(strIP.substring(nFirstDotPos + 1, nSecondDotPos));
		int nThirdIpVal  = Integer.parseInt(strIP.substring(nSecondDotPos + 1, nThirdDotPos));
		int nFourthDotPos = Integer.parseInt(strIP.substring(nThirdDotPos + 1, strIP.length()));

		return String.format("64:FF9B::%X%02X:%X%02X", nFirstIPVal, nSecondIpVal,
				nThirdIpVal, nFourthDotPos);
	}
	public boolean getMobileIPVersion() {

		ArrayList<String> mobileIPList = getMobileIP();
		boolean isIPV4 = true;

		if (mobileIPList != null) {
			if (mobileIPList.size() > 0) {
				for (Iterator<String> it = mobileIPList.iterator(); it.hasNext();) {
					String strOneIP = it.next();

					if (strOneIP.equalsIgnoreCase("192.0.0.4"))
						isIPV4 = false;

					if (strOneIP.contains("2001:"))
						isIPV4 = false;

					if (strOneIP.startsWith("2") && strOneIP.contains(":"))
						isIPV4 = false;
				}
			}
		}

		return isIPV4;
	}
}
