/*
 * Connects a DatagramSocket to one remote address and runs two worker threads over it. The sender
 * drains four send queues in index order, and the receiver reads each datagram into a new
 * 8192-byte buffer and puts it on recvQueue_. Both threads stop on their running_ flag, on
 * interruption, or on an exception. An exception is reported as a closed connection, to the
 * listener if one is set and otherwise as message 202, unless inClosing_ is already set.
 * disconnect sets inClosing_ before it closes anything, so errors caused by its own closing are
 * not reported.
 */
package com.BriteTor.tommsframework.socket;

import android.content.Context;
import android.os.Handler;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

public class UDPSocket extends TSocket
{
    private static final String TAG = "Ta.Socket.UDPSocket";
	/**
	 * Shared by both worker threads, disconnect and shutdown; null before connect and after
	 * disconnect.
	 */
	private DatagramSocket socket_ = null;
	private Thread sendThread_ = null;
	private Thread recvThread_ = null;
	private Context parent_;

	public UDPSocket(int socketID, BlockingQueue<byte[]> queue, Handler onMessage,
			Context context)
	{
		super(socketID, queue, onMessage);
		parent_ = context;
	}

	public UDPSocket(int socketID,
			BlockingQueue<byte[]> queue,
			ConnectionListener connectionListener, 
			Context context)
	{

		super(socketID, queue, connectionListener);
		parent_ = context;
	}

	@Override
	public boolean connect(String host, int port)
	{
		super.connect(host, port);

		try
		{
			// The address is built from the host_ and port_ fields rather than the arguments,
			// after the base connect has run.
			sa_ = new InetSocketAddress(host_, port_);
			if (sa_ == null)
			{
				return false;
			}
			TLog.d(TAG, "connecting [" + sa_.toString() + "].");
			socket_ = new DatagramSocket();
			// A connected DatagramSocket sends address-less packets to sa_ and only receives
			// datagrams from it, which lets the sender build packets without an address.
			socket_.connect(sa_);
			socket_.setReceiveBufferSize(65535);

			// 송신 쓰레드 생성
			sendThread_ = new Thread(new RunnableSender(this, connectionListener_));
			// Both threads start before isConnected_ becomes true, so they may run briefly while
			// localIP and remoteIP still return empty strings.
			sendThread_.start();

			recvThread_ = new Thread(new RunnableReceiver(this, connectionListener_));
			recvThread_.start();

			isConnected_ = true;
		}
		catch (SocketException e)
		{
			// Only the socket setup calls throw SocketException here, and they run before either
			// thread starts. On this path no thread runs and the listener is not told.
			TLog.e(TAG, "socket #" + socketID_ + " connect [" + sa_.toString() + "] fail.", e);
			return false;
		}

		TLog.d(TAG, "socket #" + socketID_ + " connected to [" + sa_.toString() + "].");

		if (connectionListener_ != null)
		{
			connectionListener_.onConnectSuccess(this);
		}
		return true;
	}

	@Override
	public void disconnect()
	{
		TLog.d(TAG, "socket #" + socketID_ + " disconnect.");
		// Must come before the threads and socket are cleared, because the workers check
		// inClosing_ before reporting the exceptions that closing causes.
		inClosing_ = true;

		sendThread_ = Main.clearThread(sendThread_);
		recvThread_ = Main.clearThread(recvThread_);

		if (socket_ != null)
		{
			try
			{
				socket_.close();
			}
			catch (Exception e)
			{

			}
			socket_ = null;
		}
		isConnected_ = false;

		super.disconnect();
	}

	@Override
	public void shutdown()
	{
		if (socket_ == null) return;

		// inClosing_ is not set here, so the receiver's failing receive() is reported as a closed
		// connection.
		socket_.close();
		super.shutdown();
	}

	@Override
	public String localIP()
	{
		if (!isConnected_)
		{
			return "";
		}
		return socket_.getLocalAddress().getHostAddress();
	}

	@Override
	public String remoteIP()
	{
		if (!isConnected_)
		{
			return "";
		}
		return socket_.getInetAddress().getHostAddress();
	}

	/**
	 * 패킷 수신 쓰레드 클래스
	 */
	class RunnableReceiver implements Runnable
	{
		private UDPSocket owner_;
		private ConnectionListener listener_;
		private boolean running_ = false;

		public RunnableReceiver(UDPSocket owner, ConnectionListener connectionListener)
		{
			owner_ = owner;
			listener_ = connectionListener;
		}

		/**
		 * Blocks in receive() until a datagram arrives and returns its byte count, or 0 when the
		 * socket is already closed. run takes the packet length from the header instead.
		 */
		private int ReadSocket(byte[] packet, int offset, int len) throws Exception
		{
			if (!socket_.isClosed())
			{
				DatagramPacket dp = new DatagramPacket(packet, offset, len);
				socket_.receive(dp);
				return dp.getLength();
			}
			else
			{
				return 0;
			}
		}

		public void run()
		{
			running_ = true;
			while (true)
			{
				try
				{
					// Checked only between receives, so stop() or an interrupt takes effect once
					// the current blocking receive returns.
					if( !running_ || recvThread_.isInterrupted() )
						break;
					
					// A fresh array for each datagram is needed because the array itself is
					// queued, and reusing one would overwrite packets still waiting in recvQueue_.
					byte[] packet = new byte[8192];
					if (ReadSocket(packet, 0, 8192) >= 0)
					{
						int packetLength = TPacket.GetPacketLength(packet);
						// 패킷 수신 통계를 기록한다.
						socketState_.recvPakcet(packetLength);
						// 수신 패킷을 일단 큐에 넣는다.
						if (recvQueue_ == null)
						{
							TLog.i(TAG, "m_QueueRecv == null");
						}
						else
						{
							recvQueue_.put(packet);
						}
					}
					else
					{
						break;
					}
				}
				catch( InterruptedException e )
				{
					// Raised by put(); clearing running_ makes the next loop pass exit.
					stop();
				}
				catch (Exception e)
				{
					if (!inClosing_)
					{
						if (listener_ != null)
						{
							listener_.onConnectClosed(owner_);
						}
						else
							postMessage(202);
					}
					break;
				}
			}
		}

		public void stop()
		{
			running_ = false;
		}
	}

	/**
	 * 데이타 송신 쓰레드 클래스
	 */
	class RunnableSender implements Runnable
	{
		private UDPSocket owner_;
		private ConnectionListener listener_;
		private boolean running_ = false;
		public RunnableSender(UDPSocket owner, ConnectionListener connectionListener)
		{
			owner_ = owner;
			listener_ = connectionListener;
		}

		public void run()
		{
			try
			{
				running_ = true;
				while (running_)
				{
					/*
					 * 큐로부터 패킷을 꺼내서 순서대로 write한다. 큐가 비어있으면 일정간격으로 queue polling한다.
					 */

					int packets = 0;
					// The total across the four queues is recorded as the pending count. When it
					// is zero, the loop polls again every millisecond.
					for (int i = 0; running_ && i < 4; i++)
						packets += sendQueue_[i].size();
					socketState_.setPacketsInQueue(packets);

					if (packets == 0)
					{
						Thread.sleep(1);
						continue;
					}

					int sum = 0;
					// sum carries across queues. Example: once queue 0 passes GetMaxMessageSize,
					// each later queue in this pass sends one packet before moving on, and the
					// outer loop then recounts from queue 0.
					for (int i = 0; running_ && i < 4; i++)
					{
						while (running_ && sendQueue_[i].size() > 0)
						{
							byte[] buf = sendQueue_[i].take();
							if(buf==null) continue;
							// 16번 명령 패킷은 송신 카운트에서 제외한다.
							if( TPacket.GetCommand(buf)!=16){
								sentCount_ ++;
							}	
							int dataLen = TPacket.GetPacketLength(buf);
							// The count above has already been taken, so a skipped oversize packet
							// still adds to sentCount_.
							if (dataLen > buf.length)
							{
								TLog.w(TAG, "Send Packet Error : PacketLength : " + dataLen + ", Buffer Lenght : " + buf.length);
								continue;
							}
							// Only the first dataLen bytes of the buffer are sent.
							DatagramPacket dp = new DatagramPacket(buf, dataLen);
							socket_.send(dp);
							sum += dataLen;

							// 통계를 업데이트 한다.
							socketState_.sendPacket(dataLen);

							if (sum >= TPacket.GetMaxMessageSize())
							{
								break;
							}
						}
					}
				}
			}
			catch( InterruptedException e )
			{
				stop();
			}
			catch (Exception e)
			{
				TLog.e(TAG, "RunnableSender thread Error."+socketID_, e);
				if (!inClosing_)
				{
					if (listener_ != null)
					{
						listener_.onConnectClosed(owner_);
					}
					else
						postMessage(202);
				}
			}
		}
		
		public void stop(){
			running_ = false;
		}
	}
}
