/*
 * Records microphone audio on a worker thread and sends it as encoded, encrypted packets.
 * startCapture creates a RunnableAudioEncoder whose run method sets up the recorder, noise
 * suppression, echo cancellation and an OPUS or Speex encoder. It then calls doEncodingEx
 * repeatedly until stopCapture sets mbThreadStop. Each pass reads 320-sample PCM frames, applies
 * mute or input gain, encodes and encrypts them, and packs audioSendBlockMax_ frames into one
 * TPacket for Main.Send. The outer class and the worker share mIsCapturing, mbThreadStop,
 * mPausedCapture and the two dump streams.
 */
package com.BriteTor.tommsframework;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;

import com.BriteTor.tommsframework.Native.TAudioDecoderBase;
import com.BriteTor.tommsframework.Native.TAudioEncoderBase;
import com.BriteTor.tommsframework.Native.TOPUSEncoder;
import com.BriteTor.tommsframework.Native.TSpeexConst;
import com.BriteTor.tommsframework.Native.TSpeexEncoder;
import com.BriteTor.tommsframework.common.TPreset;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class CaptureAudio {
	private final static String TAG = "CaptureAudio";
	//--------------------------------------------------------------------------------------------|
	public short mSamplesPerSec = 16000;
	public byte mBitsPerSample = 16;
	public byte mChannels = 1;
	/**
	 * Number of 20 ms frames doEncodingEx packs into each packet. Its counter starts at 1 and the
	 * loop stops on equality, so the value must be at least 1; with 2, each packet carries 40 ms
	 * of audio.
	 */
	public int audioSendBlockMax_ = 2;

	//--------------------------------------------------------------------------------------------|

	private boolean mbThreadStop = false;
	private Thread mtAudioCapture = null;
    
	private BufferedOutputStream dumpStream_ = null;
	private BufferedOutputStream selfDecodeStream_ = null;
	
	private boolean mIsCapturing = false;
	/**
	 * doEncodingEx reads this at the start of every frame. While it is true no audio is read and
	 * any partly built packet is dropped.
	 */
	private boolean mPausedCapture = false;


	public boolean isCapturing() { return mIsCapturing; }
	
	public void startCapture() {
    		// Prevents a second worker thread. The flag is set before the thread starts, so a
    		// repeated call made in the meantime returns at once.
    		if (mIsCapturing)
    			return;
    	
    		mIsCapturing = true;

		TLog.d(TAG, " startCapture()");
    		mbThreadStop = false;
    		mtAudioCapture = new Thread (new RunnableAudioEncoder());
    		mtAudioCapture.start();
	}

	/**
	 * The worker checks mbThreadStop only between calls to doEncodingEx, so the dump streams may
	 * be closed while the last packet is still being built.
	 */
	public void stopCapture() {
		mIsCapturing = false;		
		if(dumpStream_ != null) {
			try {
				dumpStream_.flush();
				dumpStream_.close();
				dumpStream_ = null;
				TLog.d(TAG, "audio capture dump stop.");
			} catch (Exception e) {
				TLog.e(TAG, "audio capture dump close fail.", e);
			}
		}
		
		if(selfDecodeStream_ != null) {
			try {
				selfDecodeStream_.flush();
				selfDecodeStream_.close();
				selfDecodeStream_ = null;
				TLog.d(TAG, "audio capture dump stop. (self decode)");
			} catch (Exception e) {
				TLog.e(TAG, "audio capture dump close fail.", e);
			}
		}
		
		TLog.d(TAG, " stopCapture()");
		mbThreadStop = true;
		// mtAudioCapture is replaced by whatever Main.clearThread returns for the old thread.
		mtAudioCapture = Main.clearThread(mtAudioCapture);
	}
	
	public void setPausedCapture(boolean pauseState) {
		mPausedCapture = pauseState;
    }

	
    class RunnableAudioEncoder implements Runnable {
    	
    	// ~ Constructors ---------------------------------------------------------------------------
        RunnableAudioEncoder() 
        	{
	        	// startCapture builds a new runnable each time, so the buffer, the capture clock
	        	// and the codecs start fresh for every capture run.
	        	audioBuffer_ 	= new short[audioBufferSize_];
	    		captureTime_	= 0L;
	        	encoder_		= null;
	            decoder_ 		= null;
        	}

        private boolean initialize() {
    		try {
	    		// One-shot: first is set before any setup, so later calls return true without
	    		// creating another recorder or encoder.
	    		if(first) {
	    			return true;
	    		}

	    		first = true;

	    		TLog.d(TAG, "nMinBufferLength " + AudioRecord.getMinBufferSize(mSamplesPerSec, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

				// The callback receives the recorder from AudioController and attaches effects to
				// its session ID before recording starts. An effect that cannot be created or
				// enabled is released and left null, and capture continues without it.
				AudioController.INSTANCE.createAudioRecord((audioRecord) -> {
					if(NoiseSuppressor.isAvailable()) {
						ns_ = NoiseSuppressor.create(audioRecord.getAudioSessionId()); 
						if(ns_ == null) {
							TLog.e(TAG, "NoiseSuppressor.create failed.");	
						}
						else {
						    int ec_err = ns_.setEnabled(true);
						    
						    // Only 0, AudioEffect.SUCCESS, keeps the effect; any other return code
						    // releases it.
						    if (ec_err != 0) {
							    TLog.e(TAG, "NoiseSuppressor.setEnabled error: " + ec_err);	
							    ns_.release();
								ns_ = null;
						    }					    
						}
					} else {
						TLog.i(TAG, "NoiseSuppressor not supported.");
					}
					
					if(AcousticEchoCanceler.isAvailable()) 
					{ 
						aec_ = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
						if(aec_ == null) {
							TLog.e(TAG, "AcousticEchoCanceler.create failed");
						}
						else {
							if (aec_.getEnabled())
							{
								TLog.d(TAG, "AcousticEchoCanceler already enabled.");
							}
							else
							{
								int ec_err = aec_.setEnabled(true);
								
								if (ec_err != 0) {
									TLog.e(TAG, "AcousticEchoCanceler.setEnabled error: " + ec_err);	
									aec_.release();
									aec_ = null;
								}								
							}
						}
					} else {
						TLog.i(TAG, "AcousticEchoCanceler not supported.");
					}
					
					// startRecording() is called once; a recorder that does not report RECORDING
					// fails the setup.
					audioRecord.startRecording();
					if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						throw new IllegalStateException("AudioRecord.startRecording failed.");
					}
					return null;
				});

	    		HashMap<String, Object> params = new HashMap<>();
	    		
	    		// OPUS gets a destination rate equal to the source rate and FEC off, and Speex
	    		// runs in wideband mode. Both receive the bits per sample under the key bitsRate.
	    		if(TPreset.useOPUS()) {
	    			params.put("srcSampleRate", (int)mSamplesPerSec);
	    			params.put("dstSampleRate", (int)mSamplesPerSec);
	    			params.put("channels", (int)mChannels);
	    			params.put("bitsRate", (int)mBitsPerSample);
	    			params.put("useFEC", 0);
	    			encoder_ = new TOPUSEncoder();	    			
	    		}
	    		else {
	    			params.put("srcSampleRate", (int)mSamplesPerSec);
	    			params.put("speexModeID", TSpeexConst.kSpeexModeWB);
	    			params.put("channels", (int)mChannels);
	    			params.put("bitsRate", (int)mBitsPerSample);
	    			encoder_ = new TSpeexEncoder();
	    		}
	    		
	    		// The encoder's own result decides whether run proceeds; an exception thrown
	    		// anywhere above gives false.
	    		return encoder_.initialize(params);
    		}
    		catch(Exception e) {
    			TLog.e(TAG, "RunnableAudioEncoder::initialize() fail.", e);
    			return false;
    		}
        }    
        
        /**
         * Writes the header: encoder type, the byte audioSendBlockMax_, the capture time truncated
         * to int, and the local user's code. The caller appends the frame data.
         */
        private TPacket createAudioPacketAndInit(long capture_time) throws InterruptedException {
            final byte audio_index = (byte)audioSendBlockMax_;                         
            TPacket packet = TPacket.CreateNewPacket((byte) 9);
            // 5: OPUS, 1: Speex
            byte encoderType = TPreset.useOPUS() ? (byte) 5 : (byte) 1;
			packet.write(encoderType); 
			packet.write(audio_index);
			packet.write((int)capture_time);
            packet.write((int)Main.getInstance().mSessionInfo.myCode());     
            return packet;
        } 
        
        private boolean first=false;
        /**
         * Single-frame variant: one 20 ms frame per packet, with a header time of captureTime_ *
         * 10000, e.g. 40 gives 400000.
         */
        public void doEncoding() throws InterruptedException{ 	
	        int recordSize = 0;
	        // read() may return fewer samples than asked for, so the loop fills the whole
	        // 320-sample frame. A negative error code ends the capture.
	        while(recordSize < audioBufferSize_) {
	        	int cnt = AudioController.INSTANCE.getAudioRecord().read(audioBuffer_, recordSize, audioBufferSize_ - recordSize);
	        	if(cnt < 0) {
	        		throw new IllegalStateException("AudioRecord.read error: " + cnt);
	        	}
	        	recordSize += cnt;
	        }

			Main.getInstance().SetAudioCaptureTime(captureTime_);

	        TPacket packet = createAudioPacketAndInit(captureTime_ * 10000);
	        if(packet == null) {
	        	return;
	        }
	        
	        float inputGain = TConfig.getInstance().inputGain();
			// Muted frames are zeroed but still encoded and sent, so timestamps keep advancing.
			// Gain uses a float multiply and a narrowing cast, so out-of-range results wrap: 20000
			// at gain 2.0 gives 40000, which becomes -25536.
			if(Main.getInstance().mSessionInfo.myInfo.micMute()) {
				for(int i = 0 ; audioBuffer_.length > i ; i++) {
					audioBuffer_[i] = 0;
				}
			}
            else {
				for(int i = 0 ; audioBuffer_.length > i ; i++) {
					audioBuffer_[i] =(short)(audioBuffer_[i] * inputGain);
				}
			}
			
 			byte[] encoded = encoder_.encode(audioBuffer_);

			// Encryption runs after encoding and before the bytes are written, so the packet takes
			// the array as this call leaves it. The length is cast to short.
			Main.getInstance().encryptAudioData(encoded, 0, encoded.length);
            packet.WriteWithLength(encoded, (short)encoded.length);
            packet.MakePacketLength();
            Main.getInstance().Send(packet);
	        
	        captureTime_ += 20;    	
       }
        
       /**
        * The first frame creates the header carrying its own capture time; each later frame writes
        * its time before its data. With the default 2 and a start time of 100, the packet holds
        * header(100), frame A, 120, frame B, and captureTime_ ends at 140.
        */
       public void doEncodingEx() throws InterruptedException {    	
    		TPacket    packet = null;
            int audio_send_block_cnt = 0;            
            do
            {                         
				// Returning here discards frames already added to the packet; run keeps calling
				// this method until the pause is lifted or capture stops.
				if(mPausedCapture) {
					return;
				}
				
                int recordSize = 0;
                while(recordSize < audioBufferSize_) {
                	int cnt = AudioController.INSTANCE.getAudioRecord().read(audioBuffer_, recordSize, audioBufferSize_ - recordSize);
                	if(cnt < 0) {
                		throw new IllegalStateException("AudioRecord.read error: " + cnt);
                	}
                	recordSize += cnt;
                }

				Main.getInstance().SetAudioCaptureTime(captureTime_);

                audio_send_block_cnt++;                
                if(audio_send_block_cnt == 1) {                	
                	packet = createAudioPacketAndInit(captureTime_);
                }
            	else if(packet != null) {
            		packet.write((int)captureTime_);
                }                

                if(packet == null) {
                	return;
                }

                float inputGain = TConfig.getInstance().inputGain();
				
				if(Main.getInstance().mSessionInfo.myInfo.micMute()) {
					for(int i = 0 ; audioBuffer_.length > i ; i++) {
						audioBuffer_[i] = 0;
					}
				}
                else {
					for(int i = 0 ; audioBuffer_.length > i ; i++) {
						audioBuffer_[i] =(short)(audioBuffer_[i] * inputGain);
					}
				}
				
	        	// Raw PCM after mute and gain is written as big-endian shorts, ByteBuffer's
	        	// default order, so each frame is 640 bytes.
	        	if(dumpStream_ != null) {
	        		try {
	        			ByteBuffer buffer = ByteBuffer.allocate(audioBuffer_.length * 2); 
	        			for(int i = 0 ; audioBuffer_.length > i ; i++) {
		        			buffer.putShort(audioBuffer_[i]);
	        			} 
	        			dumpStream_.write(buffer.array());
	        		}
	        		catch(Exception e) {
	        			TLog.e(TAG, "audio capture dump write fail.", e);
	        		}
	        	}

                
                byte[] encoded = encoder_.encode(audioBuffer_);

                // Decodes the frame just encoded and writes the result in the same 16-bit
                // big-endian format.
                if(selfDecodeStream_ != null && decoder_ != null) {
                	short[] out = decoder_.decode(encoded);
	        		try {
	        			ByteBuffer buffer = ByteBuffer.allocate(out.length * 2); 
	        			for(int i = 0 ; out.length > i ; i++) {
		        			buffer.putShort(out[i]);
	        			} 
	        			selfDecodeStream_.write(buffer.array());
	        		}
	        		catch(Exception e) {
	        			TLog.e(TAG, "audio capture dump write fail. (self decode)", e);
	        		}                			
                }		

				Main.getInstance().encryptAudioData(encoded, 0, encoded.length);
                packet.WriteWithLength(encoded, (short)encoded.length);
                captureTime_ += 20;
            } while (audio_send_block_cnt != audioSendBlockMax_); 
        	
            // The length field is filled only after every frame is written.
            packet.MakePacketLength();
            Main.getInstance().Send(packet);         
        }

		//--------------------------------------------------------------------------------------------|
		@Override
		public void run()
		{			
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			if(!initialize()){
				return;
			}
			try {
				TLog.d(TAG, "CaptureAudio mbThreadStop: " + mbThreadStop);
				// Only doEncodingEx runs here. The loop ends on mbThreadStop or an interrupt, and
				// any exception, such as a failed read, ends it silently before close runs.
				while( mbThreadStop == false && mtAudioCapture.isInterrupted() == false) {
		        		doEncodingEx();
				}
			}
			catch(Exception e) {
				// do nothing
			}
	   		close();
		}

		/**
		 * Releases both effects and clears mIsCapturing so startCapture can start a new worker;
		 * the AudioRecord is not touched here.
		 */
		private void close() {
			mIsCapturing = false;
			if(aec_ != null) {
				aec_.release();
				aec_ = null;    		
			}
			
			if(ns_ != null) {
				ns_.release();
				ns_ = null;    		
			}		
			TLog.i(TAG, "RunnableAudioEncoder::close()---------------");
		}
		
		private AcousticEchoCanceler aec_ = null;
		private NoiseSuppressor ns_ = null;

		//--------------------------------------------------------------------------------------------|
		private final int audioBufferSize_ = 320;
		/**
		 * One frame: 320 samples at 16000 Hz is 20 ms.
		 */
		private short[] audioBuffer_ = new short[audioBufferSize_];
		/**
		 * Milliseconds of audio captured since this worker started, advanced by 20 per frame.
		 */
		private long captureTime_ = 0;

		private TAudioEncoderBase	encoder_ = null;				
		private TAudioDecoderBase	decoder_ = null;
				
		//--------------------------------------------------------------------------------------------|
	}
}
