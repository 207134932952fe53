/*
 * Takes captured camera frames from a small queue and, on a worker thread, converts them to the
 * encoder's color layout, mirroring and rotating them as needed, before handing them to a
 * VideoEncoder. Encoded frames come back through frameReceived; they are split into packets,
 * encrypted and sent through Main. Frames are dropped until the first I-frame arrives. One of the
 * prepare methods sets the mode before start runs the threads, and stop interrupts the threads,
 * releases the Mats and closes the encoder. In 2D segmentation mode the worker skips every queued
 * frame, and outgoing packets carry an extra flag.
 */
package com.BriteTor.tommsframework.MediaCodec.video.encoder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.util.Log;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.TMediaCodecManager;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.camera.CaptureVideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.opencv.core.Mat;

public class RunnableAvcEncoder implements Runnable, VideoEncoder.EncodedFrameListener {

	private static final String		TAG						= "RunnableAvcEncoder";

	private VideoEncoder			mEncoder				= null;

	/**
	 * inputCapture clears this queue before each add, so the worker only sees the newest frame
	 * rather than a backlog.
	 */
	private BlockingQueue<CaptureVideoItem>			mQueueVideo				= null;
	private Thread					mThreadEncoder			= null;
	/**
	 * Stays false until the first I-frame arrives, so the receiver never starts on a frame it
	 * cannot decode.
	 */
	private boolean					mSentFirstFrame			= false;
	/**
	 * Incremented for each new packet and never reset to 0 after the first increment: when it
	 * wraps from -1 to 0, it is set to 1.
	 */
	private short					mVideoPacketIndex		= 0;

	/**
	 * Read by the worker loop and by inputCapture; stop clears it so both stop taking frames.
	 */
	private boolean					isRunning				= false;

	private Context mContextActivity = null;

	/**
	 * Set by the prepare methods. When true, the worker discards captured frames and sendFrame
	 * adds option flag 8 to the first packet.
	 */
	private boolean					isPsySegRunning = false;

	public void setContextActivity(Context mContextActivity) {
		this.mContextActivity = mContextActivity;
	}


	public RunnableAvcEncoder() {
		mEncoder = new VideoEncoder( this );

		mQueueVideo		= new ArrayBlockingQueue<CaptureVideoItem>( 5 );
	}

	/**
	 * Stats are counted for every encoded frame, including those dropped while waiting for the
	 * first I-frame.
	 */
	@Override
	public void frameReceived(byte[] frameData, long ts, boolean bIFrame, int width, int height) {
		Main.getInstance().statInfo_.addCaptureVideoStatInfo( frameData.length, bIFrame );
		if( !mSentFirstFrame ) {
			if( bIFrame == false )
				return;
			mSentFirstFrame = true;
		}

		sendFrame( frameData, ts, bIFrame, width, height );
	}

	public void prepareVideoEncoder(int width, int height, int fps, int bitrate ) {
		isPsySegRunning = false;
		mEncoder.prepareVideoEncoder( width, height, fps, bitrate, false );
	}

	/**
	 * When isApi21 is set, a second thread calls getDataFromSurfaceAPI21 in a loop until stop
	 * interrupts it.
	 */
	public void start(boolean isApi21)
	{
		mEncoder.start();

		mThreadEncoder = new Thread( this );
		mThreadEncoder.start();

		if (isApi21){
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					TLog.i(TAG, "run() ## Video encoding thread begin.2");
					while (!Thread.currentThread().isInterrupted()) {
						mEncoder.getDataFromSurfaceAPI21();
					}
				}
			});
			thread.start();
		}

	}


	/**
	 * setContextActivity must be called first, because the context is used to copy the psyseg.lic
	 * asset into the Personify folder under the app's external files directory. The copy is made
	 * in 4096-byte chunks until read returns -1.
	 */
	public void prepare2DSegVideoEncoder(int width, int height, int fps, int bitrate)
	{
		isPsySegRunning = true;
		mEncoder.prepareVideoEncoder( width, height, fps, bitrate, true );

		AssetManager mAsset = mContextActivity.getAssets();


		try {
			File destinationDir = new File( mContextActivity.getExternalFilesDir(null), "Personify");
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}

			Log.d("JniPsySeg", "personifyDir >> " + destinationDir.getAbsolutePath());

			InputStream inputStream = mAsset.open("psyseg.lic");

			File file = new File(destinationDir, "psyseg.lic");
			String absoPath = file.getAbsolutePath();
			OutputStream out = new FileOutputStream(file);

			byte buffer[] = new byte[4096];
			while (true) {
				int read = inputStream.read(buffer);

				if (read == -1)
					break;

				out.write(buffer, 0, read);
			}

			inputStream.close();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void run()
	{
		try
		{
			TLog.i( TAG, "run() ## Video encoding thread begin. isPsySegRunning = " + isPsySegRunning);
			isRunning = true;

			while( isRunning && !mThreadEncoder.isInterrupted() )
			{
				CaptureVideoItem item = null;
				try {
					// take blocks until a frame arrives. An interrupt from stop lands in the
					// catch; the loop then ends because stop has already cleared isRunning.
					item = mQueueVideo.take();
				}catch (Exception e){
					continue;
				}

				// Frames are also skipped when checkEncoder rejects the item's size, fps or
				// rotation.
				if( item == null || isPsySegRunning == true || mEncoder.checkEncoder( item.width(), item.height(), item.fps(), item.rotation() ) == false )
					continue;

				byte[] 	frameData = null;
				frameData = item.data();

				// YV12 is converted to semi-planar first, so the NV21 helpers below can work on
				// it.
				if ( item.imageFormat() == ImageFormat.YV12 ){
					frameData = YUVUtil.YV12toYUV420PackedSemiPlanar( frameData, item.width(), item.height()	);
				}

				// Format 0: data is passed to the encoder without rotation, mirroring or color conversion
				if ( item.imageFormat() != 0 ) {
					// Front camera at 0 or 180 degrees: mirror first, on the original dimensions.
					// At 90 or 270 degrees, rotate first; the buffer is then height wide and width
					// high (640x480 becomes 480x640), so the mirror call swaps the dimensions, and
					// mirroring is applied only when enableMirror is false.
					if (item.isFront()) {
						if (item.rotation() == 0 || item.rotation() == 180) {
							if (item.enableMirror())
								frameData = YUVUtil.mirrorNV21(frameData, item.width(), item.height());

							if (item.rotation() == 180)
								frameData = YUVUtil.rotateNV21(frameData, item.width(), item.height(), item.rotation());
						}
						else {
							frameData = YUVUtil.rotateNV21(frameData, item.width(), item.height(), item.rotation());

							if (!item.enableMirror()) {
								frameData = YUVUtil.mirrorNV21(frameData, item.height(), item.width());
							}
						}
					}
					else {
						// The back camera is never mirrored, only rotated by the item's rotation.
						frameData = YUVUtil.rotateNV21(frameData, item.width(), item.height(), item.rotation());
					}

					// The target color layout comes from the best encoder chosen by
					// TMediaCodecManager.
					frameData = YUVUtil.NV21toYUV420byColor(frameData, item.width(), item.height(), TMediaCodecManager.getInstance().bestEncoderInfo().mFormatVideoEncoder);
				}
				{
					// Rotated by 90/270: width and height are swapped
					if( item.rotation() == 90 || item.rotation() == 270 ) {
						mEncoder.getDataFromEncoderAPI21(frameData, item.time(), item.height(), item.width());
					}else {
						mEncoder.getDataFromEncoderAPI21(frameData, item.time(), item.width(), item.height());
					}
				}
			}
		}
		catch (Exception e) {
			TLog.e( TAG, "Video encoding thread Error.", e );
		}
		finally {
			TLog.i( TAG, "## Video encoding thread finish." );
			isRunning = false;
		}
	}

	/**
	 * Flags and the queue are cleared before anything is interrupted, so no new frames are queued.
	 * The polling thread gets at most 100 ms to finish, and failures are only logged.
	 */
	public void stop()
	{
		TLog.d( TAG, "stop() encoder close." );
		isRunning = false;
		isPsySegRunning = false;

		clearCaptureQueue();

		try {
			if( mThreadEncoder != null ) {
				mThreadEncoder.interrupt();
				mThreadEncoder = null;
			}

			if (yuvMat != null)
			{
				yuvMat.release();
				yuvMat = null;
			}

			if (rgbMat != null)
			{
				rgbMat.release();
				rgbMat = null;
			}

			if( mEncoder != null )
				mEncoder.close();

			if (thread != null) {
				thread.interrupt();
				try {
					thread.join(100);
				} catch (InterruptedException e) {
					thread.interrupt();
				}
				thread = null;
			}



		} catch( Exception e ) {
			TLog.e( TAG, "stop() encoder close fail.", e );
		}

	}

	/**
	 * A new worker is started only if none exists or the old one has ended, so two loops never
	 * drain the same queue.
	 */
	public void restart() {
		try {
			isRunning = true;
			if( mThreadEncoder == null || mThreadEncoder.isAlive() == false ) {
				mThreadEncoder = new Thread( this );
				mThreadEncoder.start();
			}

			if( mEncoder != null ) {
				mEncoder.restart();
			}
		} catch( Exception e ) {
			TLog.e( TAG, "restart() encoder fail", e );
		}
	}
	/**
	 * Frames are ignored while not running. Any frame not yet taken is replaced by this one.
	 */
	public void inputCapture(CaptureVideoItem item)
	{
		if ( isRunning )
		{
			mQueueVideo.clear();
			mQueueVideo.add( item );
		}
	}

	public void clearCaptureQueue()
	{
		mQueueVideo.clear();
	}

	/**
	 * Returns the current packet if it has room for payloadLength. Otherwise it encrypts the data
	 * region of the current packet (from the video data start index to the write index), sets its
	 * length and sends it, then starts a new packet with a header: media type 1, option 0, the
	 * timestamp cut to int, the packet index and the session code.
	 */
	private TPacket checkSendBuffer( TPacket sendPacket, long timestamp, int payloadLength ) {
		if( sendPacket != null && sendPacket.GetLeftWritableBufferLength() >= payloadLength ) {
			return sendPacket;
		} else {
			long dataStartIndex = TPacket.GetClientVideoDataStartIndex();

			if( sendPacket != null ) {
				byte[] buffer = sendPacket.GetBuffer();
				Main.getInstance().encryptVideoData(buffer, (int) dataStartIndex, (int) (sendPacket.GetCurrentWriteIndex() - dataStartIndex));
				sendPacket.MakePacketLength();
				Main.getInstance().Send(sendPacket);
			}
			++mVideoPacketIndex;
			if( mVideoPacketIndex == 0 )
				mVideoPacketIndex = 1;

			sendPacket = TPacket.CreateNewPacket( (byte) 8 );
			sendPacket.write( (byte)1 );		///< MediaType
			sendPacket.write( (byte)0 );		///< MediaOption
			sendPacket.write( (int)timestamp );	///< TimeStamp
			sendPacket.write( mVideoPacketIndex );
			sendPacket.write( (int)Main.getInstance().mSessionInfo.myCode() );

			return sendPacket;
		}
	}

	private void sendFrame( byte[] frameData, long timestamp, boolean bIFrame, int videoWidth, int videoHeight ) {
		if( frameData == null || frameData.length <= 0 )
			return;

		// Splits the frame into chunks of 8092 bytes. For example, 20000 bytes gives 2 full chunks
		// plus 3816 bytes, so 3 chunks. checkSendBuffer decides whether each chunk starts a new
		// packet.
		int PayloadSize = 8092;
		int packetCount = frameData.length / PayloadSize;
		int lastPayloadSize = frameData.length % PayloadSize;
		if( lastPayloadSize > 0 )
			++packetCount;

		TPacket sendPacket = null;
		int frameDataOffset = 0;
		for( int i = 0; i < packetCount; i++ )
		{
			int payloadSize = PayloadSize;
			if( i == packetCount - 1 && lastPayloadSize > 0 )
				payloadSize = lastPayloadSize;

			sendPacket = checkSendBuffer(sendPacket, timestamp, payloadSize);
			// Stops fragmenting if no packet could be obtained.
			if( sendPacket == null )
				break;

			// Media option flags: 4 = I-frame, 2 = first fragment, 8 = 2D segmentation, 1 = last fragment
			if (bIFrame == true)
				sendPacket.SetMediaOption((byte) (sendPacket.GetMediaOption() | 4));

			// Only the first chunk gets flag 2 and the 16-bit width and height ahead of its data.
			if( i == 0 ) {
				sendPacket.SetMediaOption((byte) (sendPacket.GetMediaOption() | 2));

				if (isPsySegRunning == true)
					sendPacket.SetMediaOption((byte) (sendPacket.GetMediaOption() | 8));

				sendPacket.write( (short)videoWidth );	///< sVideoWidth
				sendPacket.write( (short)videoHeight );	///< sVideoHeight
			}

			sendPacket.write( frameData, frameDataOffset, payloadSize );
			frameDataOffset += payloadSize;
		}


		// checkSendBuffer only sends a packet when it replaces it, so the last packet is marked
		// with flag 1, encrypted and sent here.
		if( sendPacket != null )
		{
			sendPacket.SetMediaOption((byte) (sendPacket.GetMediaOption() | 1));

			long dataStartIndex = TPacket.GetClientVideoDataStartIndex();
			byte[] buffer = sendPacket.GetBuffer();
			Main.getInstance().encryptVideoData(buffer, (int) dataStartIndex, (int) (sendPacket.GetCurrentWriteIndex() - dataStartIndex));
			sendPacket.MakePacketLength();
			Main.getInstance().Send(sendPacket);
		}
	}

	/**
	 * Surface polling thread, created only by start(true).
	 */
	private Thread thread;
	/**
	 * OpenCV matrices that stop releases and sets to null.
	 */
	Mat yuvMat, rgbMat;


}
