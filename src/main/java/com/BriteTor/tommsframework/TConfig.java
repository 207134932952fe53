/*
 * Holds the app's user and media settings as one shared instance and persists them to a private
 * file as a single binary record. init stores the application context and loads the file; save
 * writes the persisted fields in the same fixed order that load reads them, so the two methods
 * must be changed together. The user ID, password and API server address are kept as encrypted
 * strings from AESCrypto and decrypted on each getter call, and load moves any plain-text values
 * it finds into the encrypted fields. Custom URL, output mute, video send, background subtraction
 * and mirror mode are not written by save, so they return to their defaults on each start.
 */
package com.BriteTor.tommsframework;

import android.content.Context;
import android.os.SystemClock;

import com.BriteTor.tommsframework.crypt.AESCrypto;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import com.BriteTor.tommsframework.util.URL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;

public class TConfig {
	private final String TAG = "TConfig";
	
	static public final String aesKey = "YOUR_AES_KEY";
	private final String kConfFileName = "config.dat";

	private Context context_ = null;
	
	/**
	 * Filled from the clock on each save and from the first sixteen bytes of the file on load.
	 */
	public SYSTEMTIME mSaveTime = new SYSTEMTIME();
	/**
	 * Five bytes refilled with random values on each save and read back on load. They sit between
	 * the timestamp and the settings, so their length fixes the offset of every field after them.
	 */
	private byte[] mRandNums = new byte[5];
	private boolean mSavePassword = false;
	private boolean mAutoLogin = false;
	/**
	 * This field, mPassword and mAPIServerAddress are plain-text copies that load reads before
	 * moving them into the encrypted fields; once moved, each is set to null.
	 */
	private String mUserID = "";
	/**
	 * Encrypted user ID from AESCrypto.aesEncrypt. When load finds it empty, it treats the plain
	 * mUserID as the value to migrate.
	 */
	private String mUserIDAes = "";
	private String mPassword = "";
	private String mPasswordAes = "";
	private String mAnonymousUserName = "";
	private String mAPIServerAddress = "";
	private String mAPIServerAddressAes = "";
	private String mRestAPIServerAddress = "";
	private String mCustomUrl = "";
	private boolean mFrontCamera = true;
	private boolean mShowNameTag = false;
	/**
	 * These defaults stay in effect until a saved file supplies values, and also when the file
	 * ends before the gain fields.
	 */
	private float inputGain_ = 1.0f;
	private float outputGain_ = 0.5f;
	private boolean outputMute_ = false;
    private boolean videoSendOption_ = true;
	private boolean guideDonotShowAgain_ = false;
	private boolean backgroundSubtraction = false;
	private boolean mUseMirrorMode = true;
	private boolean mSpeakingIndicator = true;
	private boolean mDisplayParticipantName = true;

	public boolean savePassword() { return mSavePassword; }
	public void setSavePassword(boolean savePassword) { mSavePassword = savePassword; }
	public boolean autoLogin() { return mAutoLogin; }
	public void setAutoLogin(boolean autoLogon) { mAutoLogin = autoLogon; }
	/**
	 * Decrypts on every call. Any decryption or decoding failure is logged and null is returned,
	 * so callers must handle null.
	 */
	public String userID() { 
		try {
			return new String(AESCrypto.decryptHexString(mUserIDAes), "UTF-8"); 
		} catch(Exception e) {
			TLog.e(TAG, "userID decrypt failed." + e.toString());
		}
		return null;
	}
	/**
	 * A null argument or an encryption failure is logged and leaves the previous encrypted value
	 * in place.
	 */
	public void setUserID(String userID) { 
		try {
			mUserIDAes = AESCrypto.aesEncrypt(userID.getBytes());
			TLog.e(TAG, "userID encrypt success.");
		}
		catch(Exception e) {
			TLog.e(TAG, "userID encrypt failed." + e.toString(), new Throwable());
		}
	}
	/**
	 * Same contract as userID: returns null after logging any failure.
	 */
	public String password() { 
		try {
			return new String(AESCrypto.decryptHexString(mPasswordAes), "UTF-8"); 
		} catch(Exception e) {
			TLog.e(TAG, "password decrypt failed." + e.toString());
		}
		return null;
	}
	public void setPassword(String password) {
		try {
			mPasswordAes = AESCrypto.aesEncrypt(password.getBytes());
			TLog.e(TAG, "password encrypt success.");
		}
		catch(Exception e) {
			TLog.e(TAG, "password encrypt failed." + e.toString(), new Throwable());
		}
	}
	public String anonymousUserName() { return mAnonymousUserName; }
	public void setAnonymousUserName(String userName) { mAnonymousUserName = userName; }
	/**
	 * Unlike userID and password, a failure here returns an empty string rather than null.
	 */
	public String APIServerAddress() { 
		try {
			return new String(AESCrypto.decryptHexString(mAPIServerAddressAes), "UTF-8"); 
		} catch(Exception e) {
			TLog.e(TAG, "decrypt failed.");
		}
		return "";
	}

    /**
     * On failure the old encrypted address is kept and the error is logged only at debug level.
     */
    public void setAPIServerAddress(String serverAddress) {
	    try {
	        mAPIServerAddressAes = AESCrypto.aesEncrypt(serverAddress.getBytes());
	    } catch(Exception e) {
	        TLog.d(TAG, "setAPIServerAddress encrypt failed.");
	    }
	}

	public String RestAPIServerAddress() { return mRestAPIServerAddress; }
	public void setRestAPIServerAddress(String serverAddress) { mRestAPIServerAddress = serverAddress; }
    public String CustomUrl() { return mCustomUrl; }
    public void setCustomUrl(String customUrl) { mCustomUrl = customUrl; }
	public boolean isFrontCamera() { return mFrontCamera; }
	public void useFrontCamera(boolean use) { mFrontCamera = use; }
	public boolean showNameTag() { return mShowNameTag; }
	public void setShowNameTag(boolean use) { mShowNameTag = use; }
	public float inputGain() { return inputGain_; }
	public void setInputGain(float gain) { inputGain_ = gain; }	
	public float outputGain() { return outputGain_; }
	public void setOutputGain(float gain) { outputGain_ = gain; }	
	public boolean outputMute() { return outputMute_; }
	public void setOutputMute(boolean mute) { outputMute_ = mute; }
    public boolean videoSendOption() { return videoSendOption_; }
    public void setVideoSendOption(boolean isOn) { videoSendOption_ = isOn; }
	public boolean guideDonotShowAgain() { return guideDonotShowAgain_; } 
	public void setGuideDonotShowAgain(boolean guideDonotShowAgain) { guideDonotShowAgain_ = guideDonotShowAgain; } 
	public boolean isBackgroundSubtraction() { return backgroundSubtraction; } 
	public void setBackgroundSubtraction(boolean use) { backgroundSubtraction = use; } 
	public boolean useMirrorMode() { return mUseMirrorMode; }
	/**
	 * Returns this so several display options can be set in a chain. The value is not written by
	 * save.
	 */
	public TConfig setUseMirrorMode(boolean use) {
		if (mUseMirrorMode != use) {
			mUseMirrorMode = use;
		}
		return this;
	}
    public boolean speakingIndicator() { return mSpeakingIndicator; }
    public TConfig setSpeakingIndicator(boolean use) {
        if (mSpeakingIndicator != use) {
            mSpeakingIndicator = use;
        }
        return this;
    }
    public boolean displayParticipantName() { return mDisplayParticipantName; }
    public TConfig setDisplayParticipantName(boolean use) {
		if (mDisplayParticipantName != use) {
			mDisplayParticipantName = use;
		}
		return this;
    }


    /**
     * The instance is created on the first getInstance call, and JVM class initialization ensures
     * that a single shared instance results.
     */
    private static class TConfigHolder {
        static final TConfig instance = new TConfig();
    }

    public static TConfig getInstance() {
        return TConfigHolder.instance;
    }

	/**
	 * Keeps the application context rather than the caller's, so the singleton does not hold on to
	 * an Activity. The settings are loaded immediately.
	 */
	public void init(Context context) {
		context_ = context.getApplicationContext();
		load(context_);
	}

	/**
	 * Uses the context stored by init. Before init it is null, so the file open in save(Context)
	 * throws and the failure is only logged.
	 */
	public void save() {
		save(context_);
	}

	/**
	 * Writes a short holding the character count, then writes the string with writeUTF (which adds
	 * its own byte-length prefix) only when that count is positive. A null value makes
	 * value.length() throw, so only a zero count is written. For example, a migrated null mUserID
	 * becomes the two bytes 0, 0. A string longer than 32767 characters casts to a negative short,
	 * so its text is not written.
	 */
	void saveString(DataOutputStream output, String value) throws Exception {
		short length = 0;
		try {
			length = (short)value.length();
		}
		catch(Exception e) {
			length = 0;
		}

		output.writeShort(length);
		if (length > 0) {
			output.writeUTF(value);
		}
	}
	
	/**
	 * Mirrors saveString: a count below 1 yields an empty string, and otherwise writeUTF data
	 * follows. Any read error, including reaching the end of a shorter file, leaves defValue as
	 * the result.
	 */
	String readString(DataInputStream input, String defValue) {
		String value = defValue;
		try {
			short length = input.readShort();
			if (length < 1) {
				value = "";
			}
			else {
				value = input.readUTF();
			}
		} catch(Exception e) {}
		return value;
	}

	/**
	 * Returns defValue when the stream is exhausted, so fields near the end of the record keep
	 * their current values when the file stops before them.
	 */
	boolean readBoolean(DataInputStream input, boolean defValue) {
		boolean value = defValue;
		try {
			value = input.readBoolean();
		} catch(Exception e) {}
		return value;
	}

	float readFloat(DataInputStream input, float defValue) {
		float value = defValue;
		try {
			value = input.readFloat();
		} catch(Exception e) {}
		return value;
	}

	/**
	 * Record layout: eight shorts of save time, five random bytes, then booleans, floats and
	 * count-prefixed strings in the order below. Returns true whether or not the write succeeded.
	 */
	boolean save(Context context) {
		try {
		   FileOutputStream os;
		   
	       ByteArrayOutputStream baos = new ByteArrayOutputStream();
	       DataOutputStream output = new DataOutputStream(baos);
	 
	       mSaveTime = SYSTEMTIME.getCurrentSystemTime();
	       output.writeShort(mSaveTime.wYear);
	       output.writeShort(mSaveTime.wMonth);
	       output.writeShort(mSaveTime.wDayOfWeek);
	       output.writeShort(mSaveTime.wDay);
	       output.writeShort(mSaveTime.wHour);
	       output.writeShort(mSaveTime.wMinute);
	       output.writeShort(mSaveTime.wSecond); //12
	       output.writeShort(mSaveTime.wMilliseconds); //14
	       
	       // Seeded from the time since boot, so the bytes differ from one save to the next.
	       Random random = new Random(SystemClock.elapsedRealtime());      
	       for (int i=0; i<mRandNums.length; i++) {
	    	   mRandNums[i] = (byte)random.nextInt();
	       }              

	       output.write(mRandNums);
	       output.writeBoolean(mAutoLogin);
	       output.writeBoolean(mSavePassword);
	       saveString(output, mUserID);
	       saveString(output, mPassword);
	       saveString(output, mAPIServerAddress);
	       saveString(output, mRestAPIServerAddress);
	       saveString(output, mAnonymousUserName);
	       output.writeBoolean(mFrontCamera);
	       output.writeBoolean(mShowNameTag);
	       output.writeFloat(inputGain_);
	       output.writeFloat(outputGain_);
	       output.writeBoolean(guideDonotShowAgain_);
	       // The encrypted strings and the last two booleans come after the older fields. A file
	       // that ends before them leaves these fields at their defaults on load.
	       saveString(output, mUserIDAes);
	       saveString(output, mPasswordAes);	       
	       saveString(output, mAPIServerAddressAes);

	       output.writeBoolean(mSpeakingIndicator);	       
	       output.writeBoolean(mDisplayParticipantName);
	       
	       byte[] value = baos.toByteArray();
		   // MODE_PRIVATE replaces any previous file contents and keeps the file private to the
		   // app.
		   os = context.openFileOutput(kConfFileName, Context.MODE_PRIVATE);
		   os.write(value);
		   os.flush();

		   if (os != null) {
			   os.close();
		   }   
		   return true;
		} catch (Exception e) {
			TLog.e(TAG, "TConfig::save() fail.", e);
		}
		return true;
	}
	
	/**
	 * Reads the whole file into memory, then parses it in the order save wrote it. The timestamp
	 * shorts and random bytes are read without fallbacks, so a file shorter than twenty-one bytes,
	 * including an empty one, throws and is logged before any setting changes. The later fields
	 * use the read helpers and keep their current values when the data runs out. Returns true in
	 * every case.
	 */
	boolean load(Context context) {		
		try {
			FileInputStream   fis = context.openFileInput(kConfFileName);     					
			byte[] byteArray = new byte[fis.available()];	            
			fis.read(byteArray);

	        ByteArrayInputStream baos = new ByteArrayInputStream(byteArray);
	        DataInputStream input = new DataInputStream(baos);
	        
	        mSaveTime.wYear = input.readShort();
	        mSaveTime.wMonth = input.readShort();
	        mSaveTime.wDayOfWeek = input.readShort();
	        mSaveTime.wDay = input.readShort();
	        mSaveTime.wHour = input.readShort();
	        mSaveTime.wMinute = input.readShort();
	        mSaveTime.wSecond = input.readShort();
	        mSaveTime.wMilliseconds = input.readShort();
	        
	        input.read(mRandNums);
	        
	        mAutoLogin = readBoolean(input, mAutoLogin);
	        mSavePassword = readBoolean(input, mSavePassword);
	        // Only the plain user ID is trimmed; every other string is kept exactly as read.
	        mUserID = readString(input, mUserID).trim();
	        mPassword = readString(input, mPassword);
	        mAPIServerAddress = readString(input, mAPIServerAddress);
	        mRestAPIServerAddress = readString(input, mRestAPIServerAddress);

	        mAnonymousUserName = readString(input, mAnonymousUserName);
	        mFrontCamera = readBoolean(input, mFrontCamera);
	        mShowNameTag = readBoolean(input, mShowNameTag);
	        inputGain_ = readFloat(input, inputGain_);
	        outputGain_ = readFloat(input, outputGain_);
	        guideDonotShowAgain_ = readBoolean(input, guideDonotShowAgain_);
	        mUserIDAes = readString(input, mUserIDAes);
	        mPasswordAes = readString(input, mPasswordAes);
	        mAPIServerAddressAes = readString(input, mAPIServerAddressAes);
	        mSpeakingIndicator = readBoolean(input, mSpeakingIndicator);
	        mDisplayParticipantName = readBoolean(input, mDisplayParticipantName);

			// 이전 버전에서 업그레이드된 파일일 경우. 변수 마이그레이션.
	        if (mUserIDAes == null || mUserIDAes.length() <= 0) {
	        	// Encrypts the plain value into the encrypted field and clears the plain copy, so
	        	// the next save writes a zero-length plain string. For example, a file with a
	        	// stored user ID and an empty encrypted ID leaves load with the ID encrypted and
	        	// mUserID set to null.
	        	if (mUserID != null && mUserID.length() > 0) {
	        		setUserID(mUserID);
	        		mUserID = null;
	        	}
			}
	        if (mPasswordAes == null || mPasswordAes.length() <= 0) {
	        	if (mPassword != null && mPassword.length() > 0) {
	        		setPassword(mPassword);
	        		mPassword = null;
	        	}
			}

			if (mAPIServerAddressAes == null || mAPIServerAddressAes.length() <= 0) {
				if (mAPIServerAddress != null && mAPIServerAddress.length() > 0) {
					setAPIServerAddress(mAPIServerAddress);
					mAPIServerAddress = null;
				}
			}

	        // Switched off after every completed read, since save never stores this option.
	        backgroundSubtraction = false;
	        
	        input.close();
	        baos.close();
	        
	        if (fis != null) {
	        	fis.close();
	        }
		} catch (FileNotFoundException e) {
			// When no file exists, an empty one is created and every setting keeps its in-memory
			// default.
			try {
				context.openFileOutput(kConfFileName, Context.MODE_PRIVATE);
			} catch (FileNotFoundException fe) {}
		} catch (Exception e) {
			TLog.e(TAG, "TConfig::load fail.", e);
		}
		
		// Runs whatever the load outcome. A non-empty address that URL.IsValidURL rejects is
		// cleared to an empty string, while a null address left by migration is passed over.
		if (mAPIServerAddress != null 
                && !mAPIServerAddress.isEmpty() 
                && !URL.IsValidURL(mAPIServerAddress)) {
            mAPIServerAddress = "";
        }	
		if (mRestAPIServerAddress != null 
                && !mRestAPIServerAddress.isEmpty() 
                && !URL.IsValidURL(mRestAPIServerAddress)) {
            mRestAPIServerAddress = "";
        }	

		return true;
	}	
	
	public TConfig() {
	}
}
