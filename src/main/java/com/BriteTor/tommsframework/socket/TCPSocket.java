/*
 * TCP transport behind the TSocket API that uses three worker threads. connect() only starts a
 * connector thread: it opens the socket and streams, then starts a sender and a receiver, and
 * reports the result to the listener or, without one, to the handler. The sender drains the four
 * priority send queues inherited from TSocket onto the output stream. The receiver splits the
 * input stream into length-prefixed packets and puts each one on the shared receive queue.
 * disconnect() sets inClosing_ first, so errors caused by the teardown are not reported as a lost
 * connection.
 */
package com.BriteTor.tommsframework.socket;

import android.os.Handler;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;

public class TCPSocket extends TSocket {

	private static final String TAG = "Ta.Socket.TCPSocket";
	/**
	 * Created by the connector thread; the sender, receiver and disconnect() all use it and its
	 * two streams.
	 */
	private Socket socket_ = null;
	private DataInputStream inputStream_ = null;
	private DataOutputStream outputStream_ = null;

	private Thread connectorThread_ = null;
	private Thread sendThread_	= null;
	private Thread recvThread_	= null;

	
	public TCPSocket(int socketID,
						BlockingQueue<byte[]> recvQueue, 
						Handler handler) {
		super(socketID, recvQueue, handler);
	}

	public TCPSocket(int socketID,
						BlockingQueue<byte[]> recvQueue, 
						ConnectionListener connectionListener) {
		super(socketID, recvQueue, connectionListener);
	}

	/**
	 * Returns true at once; the real outcome arrives later through onConnectSuccess/onConnectFail
	 * or handler messages 200/201. The super call stores host and port and clears inClosing_
	 * before the connector thread reads them.
	 */
	public boolean connect(String host, int port) {
		super.connect(host, port);

		connectorThread_ = Main.clearThread(connectorThread_);
		connectorThread_ = new Thread(new RunnableConnector(this, connectionListener_));
		connectorThread_.start();

		return true;
	}

	/**
	 * Runs on the connector thread. It waits at most 5 seconds for the connect and turns on
	 * TCP_NODELAY so small packets are not held back. Any exception returns false, which
	 * RunnableConnector reports as a failed connect.
	 */
	private boolean connectInThread() {
		try {
			sa_ = new InetSocketAddress(host_, port_);
			if (sa_ == null)
				return false;

			TLog.d(TAG, "connecting [" + sa_.toString() + "].");

			socket_ 		= new Socket();
			socket_.connect(sa_, 5 * 1000);
			socket_.setTcpNoDelay(true);

			// The streams must exist before the sender and receiver start, because both threads
			// use them directly.
			inputStream_ = new DataInputStream(socket_.getInputStream());
			outputStream_ = new DataOutputStream(socket_.getOutputStream());
			
			if (socketID_ == 0) {
				TLog.d(TAG, "## TCP No delay : " + socket_.getTcpNoDelay());
				TLog.d(TAG, "## TCP Send Buffer Size : " + socket_.getSendBufferSize());
				TLog.d(TAG, "## TCP Recv Buffer Size : " + socket_.getReceiveBufferSize());
			}

			// start the sender and receiver threads
			sendThread_ = new Thread(new RunnableSender(this, connectionListener_));
			sendThread_.start();

			recvThread_ = new Thread(new RunnableReceiver(this, connectionListener_));
			recvThread_.start();


			// Set only after both threads run; until then send() rejects packets because
			// isConnected_ is still false.
			isConnected_ = true;

			return true;

		} catch (Exception e) {
			TLog.e(TAG, "TSocket::ConnectInThread() Error :["
					+ sa_.toString() + "]", e);
		}

		return false;
	}

	/**
	 * Runs after success, failure or exception alike. sa_ is needed only while connecting, so it
	 * is cleared here.
	 */
	private void onConnetionComplete() {
		TLog.d(TAG, "socket #" + socketID_ + " connected to [" + sa_.toString() + "].");
		connectorThread_ = Main.clearThread(connectorThread_);
		sa_ = null;
	}

	public void disconnect() {
		TLog.d(TAG, "TSocket::disconnect().");
		// Set first, so the exceptions the worker threads hit when the socket closes below do not
		// fire onConnectClosed or message 202.
		inClosing_ = true;

		sendThread_ = Main.clearThread(sendThread_);
		recvThread_ = Main.clearThread(recvThread_);

		if (socket_ != null) {
			try {
				socket_.shutdownInput();
				socket_.shutdownOutput();
				socket_.close();
			} catch (Exception e) {
			}
			socket_ = null;
		}

		isConnected_ = false;

		try {
			if (inputStream_ != null) {
				inputStream_.close();
				inputStream_ = null;
			}
		} catch (Exception e) {
		}

		try {
			if (outputStream_ != null){
				outputStream_.close();
				outputStream_ = null;
			}
		} catch (Exception e) {
		}

		// TSocket.disconnect() clears every send queue, so packets still queued are dropped.
		super.disconnect();
	}

	/**
	 * Only closes the socket; it leaves the thread references, the streams and isConnected_
	 * unchanged. Does nothing when no socket was ever created.
	 */
	public void shutdown() {
		if (socket_ == null)
			return;

		try {
			socket_.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		super.shutdown();
	}

	/**
	 * Returns an empty string instead of touching socket_ while not connected.
	 */
	public String localIP() {
		if (!isConnected_)
			return "";

		return socket_.getLocalAddress().getHostAddress();
	}

	public String remoteIP() {
		if (!isConnected_)
			return "";

		return socket_.getInetAddress().getHostAddress();
	}


	class RunnableReceiver implements Runnable {

		private TSocket owner_;
		private boolean running_ = false;
		private ConnectionListener listener_;

		public RunnableReceiver(TSocket owner, ConnectionListener listener) {
			owner_ = owner;
			listener_ = listener;
		}

		// Reads exactly length bytes; returns -1 when the stream is gone or ended.
		private int ReadSocket(byte[] buffer, int offset, int length) throws Exception {
			int nTotalReadbyte = 0;
			int nOffset = offset;
			int nLeftByte = length;

			// If disconnect() nulls the stream during the loop, the loop ends and -1 is returned,
			// as at end of stream.
			while (inputStream_ != null) {
				int nReadByte = inputStream_.read(buffer, nOffset + nTotalReadbyte,
						nLeftByte - nTotalReadbyte);

				if (nReadByte < 0) {
					return -1;
				}

				nTotalReadbyte += nReadByte;
				if (nTotalReadbyte >= nLeftByte) {
					return nTotalReadbyte;
				}
			}

			return -1;
		}

		public void run() {
			byte[] byteReceiveHeader = null;
			int    nReadByte = 0;
			running_ = true;

			try {
				while (running_ && !Thread.currentThread().isInterrupted()) {
					// A new array is needed on each pass, because the array itself is put on
					// recvQueue_ and must not be overwritten by the next packet.
					byteReceiveHeader = new byte[8192];
					// The first 4 bytes are the header; GetPacketLength reads the full packet
					// length, header included, from them.
					nReadByte = ReadSocket(byteReceiveHeader, 0, 4);
					if (nReadByte < 0)
						throw new IOException("end of stream");

					if (!TPacket.isValidPacket(byteReceiveHeader)) {
						TLog.w(TAG, "invalid packet received.");
						continue;
					}

					int nReceivePacketLength = TPacket.GetPacketLength(byteReceiveHeader);
					if (nReceivePacketLength < 4) {
						TLog.w(TAG, "nReadByte : " + nReadByte + ", Receive wrong header packet!!!!!!!!!!!!");
						continue;
					}

					// Bodies larger than the fixed 8192-byte buffer are read and discarded in
					// chunks, so the next read starts at the following header.
					if (nReceivePacketLength > 8192) {
						TLog.w(TAG, "Receive PacketLength:" + nReceivePacketLength + " > MAX_RECEIVE_BUFFER_LENGTH 8192");
						int nSkipLen = nReceivePacketLength - 4;
						while (nSkipLen > 0) {
							int nChunk = Math.min(nSkipLen, 8192);
							if (ReadSocket(byteReceiveHeader, 0, nChunk) < 0)
								throw new IOException("end of stream");
							nSkipLen -= nChunk;
						}
						continue;
					}

					// The body is read at offset 4, so the queued array holds the whole packet
					// from index 0. For example, a length of 100 reads 96 body bytes into indices
					// 4..99.
					int nReadLen = nReceivePacketLength - 4;
					nReadByte = ReadSocket(byteReceiveHeader, 4, nReadLen);
					
					if(nReadByte < 0)
						throw new IOException("end of stream");

					if (nReadByte != nReadLen) {
						TLog.w(TAG, "Wanted Readbyte :" + nReadByte
								+ " != (nPacketLength - HEADER_LENGTH) : "
								+ nReadLen);
						continue;
					}

					socketState_.recvPakcet(nReceivePacketLength);

					if (recvQueue_ == null) {
						TLog.i(TAG, "m_QueueRecv == null");
					} else {
						// put() blocks while the receive queue is full, which stops reading from
						// the socket.
						recvQueue_.put(byteReceiveHeader);
					}

				}
			} catch(InterruptedException e) {
				this.stop();
			} catch (Exception e) {
				TLog.e(TAG, "TSocket::RunnableReceiver exception. " + socketID_, e);

				if (!inClosing_) {
					if (listener_ != null)
						listener_.onConnectClosed(owner_);
					else
						postMessage(202);
				}
			}
		}

		public void stop() {
			running_ = false;
		}
	}

	class RunnableSender implements Runnable {

		private TSocket owner_;
		private boolean running_ = false;
		private ConnectionListener listener_;

		public RunnableSender(TCPSocket owner, ConnectionListener listener) {
			owner_ = owner;
			listener_ = listener;
		}


		public void run() {
			byte[] sendByte;
			int    nSendedSize;
			
			running_ = true;

			try {
				// Single consumer of the send queues. It polls every millisecond while they are
				// empty, then drains them in index order, so the control queue (0) goes before
				// audio, video and file.
				while (running_ && !Thread.currentThread().isInterrupted()) {
					int nPacketLength = 0;
					nSendedSize = 0;
					int nPacketCount = 0;
					for (int nIndex = 0; running_ && nIndex < TF_MEDIA_QUEUE_COUNT; nIndex++) {
						nPacketCount += sendQueue_[nIndex].size();
					}
					// Publishes the backlog measured before this pass; getStateAndReset() reports
					// it.
					socketState_.setPacketsInQueue(nPacketCount);	// sending queue size (packet count)

					if (nPacketCount == 0) {
						Thread.sleep(1);
						continue;
					}

					for (int nIndex = 0; running_ && nIndex < TF_MEDIA_QUEUE_COUNT; nIndex++)
					{
						while (running_ && sendQueue_[nIndex].size() > 0)
						{
							// take() does not wait here, because size() was just checked and this
							// thread is the only taker.
							sendByte = sendQueue_[nIndex].take();

							if (sendByte == null)
								continue;

							byte byteMediaCmdID = TPacket.GetCommand(sendByte);
							if (byteMediaCmdID == 8) {
								long nMediaTime = TPacket.GetMediaTime(sendByte);
								// drop media packets older than the latest ready key frame
								if (nMediaTime != mLastSendingMediaTime && nMediaTime < mLatestReadyKeyFrameMediaTime) {
									continue;
								}

								mLastSendingMediaTime = nMediaTime;
							}

							// Command-16 packets do not count as traffic for needSendLiveSignal().
							if (byteMediaCmdID != 16) sentCount_ ++;

							nPacketLength = TPacket.GetPacketLength(sendByte);
							if (nPacketLength > sendByte.length) {
								TLog.w(TAG, "Send Packet Error : PacketLength : " + nPacketLength + ", Buffer Lenght : " + sendByte.length);
								continue;
							}
							// Only the declared packet length is written, even if the buffer is
							// longer.
							outputStream_.write(sendByte, 0, nPacketLength);
							nSendedSize += nPacketLength;
							socketState_.sendPacket(nPacketLength);

							if (nSendedSize >= TPacket.GetMaxMessageSize()) {
								// Stops draining the current queue once GetMaxMessageSize() bytes
								// have been sent this pass; the for loop goes on with the next
								// queue, and the flush below ends the pass.
								break;
							}

						}
					}
					outputStream_.flush();
				}
			} catch(InterruptedException e) {
				this.stop();
			} catch (Exception e) {
				TLog.e(TAG, "RunnableSender thread Error." + socketID_, e);

				if (!inClosing_) {
					if (listener_ != null) {
						listener_.onConnectClosed(owner_);
					} else {
						postMessage(202);
					}
				}
			}
		}

		public void stop() {
			running_ = false;
		}
	}

	/**
	 * Waits for connectInThread() off the caller's thread, then reports the result. A listener
	 * takes precedence over handler messages.
	 */
	class RunnableConnector implements Runnable {

		private TCPSocket owner_;
		private ConnectionListener listener_;

		public RunnableConnector(TCPSocket owner, ConnectionListener listener) {
			owner_ = owner;
			listener_ = listener;
		}

		public void run() {
			try {
				// A success is reported only if the thread was not interrupted meanwhile;
				// otherwise the failure path runs.
				if (owner_.connectInThread() && !Thread.currentThread().isInterrupted()) {
					if (listener_ != null)
						listener_.onConnectSuccess(owner_);
					else
						owner_.postMessage(200);
				} else {
					if (listener_ != null)
						listener_.onConnectFail(owner_);
					else
						owner_.postMessage(201);
				}
			} catch (Exception e) {
				TLog.e(TAG, "RunnableConnector thread Error : " + e.toString());
			}
			owner_.onConnetionComplete();
		}
	}
}
