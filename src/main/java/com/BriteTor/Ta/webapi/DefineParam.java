package com.BriteTor.Ta.webapi;

import java.io.Serializable;

/**
 * Names and holders shared by the web API calls and their callers.
 */
public class DefineParam {

	/**
	 * The logged-in user, as the user info calls return it. Serializable, so it can go in an Intent.
	 */
	public static class USERINFO implements Serializable {
		private String userID_;
		private String userName_;
		private String permission_;

		public USERINFO() {
		}

		public String getUserID() { return userID_; }
		public void setUserID(String userID) { userID_ = userID; }

		public String getUserName() { return userName_; }
		public void setUserName(String userName) { userName_ = userName; }

		public String getPermission() { return permission_; }
		public void setPermission(String permission) { permission_ = permission; }
	}

	/**
	 * Keys of the session setting map.
	 */
	public static class SESSIONINFO {
		public static final String SESSION_STRING_TYPE = "sessionStringType";
		public static final String SESSIONID = "sessionid";
		public static final String USERID = "userid";
		public static final String USERNAME = "username";
		public static final String SESSIONNAME = "sessionname";
		public static final String PASSWORD = "password";
		public static final String ISONTIME = "isontime";
		public static final String CHECKPASSWORD = "checkpassword";
	}
}
