/*
 * A lazily created singleton that resolves resource ids by name. It tries the exact identifier
 * first and falls back to a default one when Resources.getIdentifier returns 0. init must run
 * before any lookup, because both lookups use the stored context and package name.
 */
package com.BriteTor.tommsframework;

import android.content.Context;

/**
 * Looks up resource ids by name, falling back to the "_0" variant
 * when the requested one does not exist.
 */

public class SessionStringType
{
    public static final String TAG = "SessionStringType";

    private Context mContext = null;
    private String mPackageName;
    private String mResourceType = "string";

    private SessionStringType () {}

    public static SessionStringType getInstance() {
        return SessionStringTypeHolder.instance;
    }

    private static class SessionStringTypeHolder{
        /**
         * The holder class delays creation until the first getInstance, and class initialization
         * makes that thread-safe.
         */
        private static final SessionStringType instance = new SessionStringType();
    }

    public void init(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained.
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();
    }

    public int getResourceId(String type, String usr_code) {
        // Looks up the string named type_usr_code, then type_0; returns 0 if neither exists.
        int does_exist = mContext.getResources().getIdentifier(type + "_"+ usr_code, mResourceType, mPackageName); // e.g. sys_code_1042
        if (does_exist != 0) {
            return does_exist;
        } else {
            return mContext.getResources().getIdentifier(type + "_0", mResourceType, mPackageName); // e.g. sys_code_0
        }
    }

    public int getRawResourceId(String usr_code) {
        int does_exist = mContext.getResources().getIdentifier(usr_code, "raw", mPackageName);
        if(does_exist != 0){
            return does_exist;
        }
        else{
            // Falls back to the raw resource named grey.
            return mContext.getResources().getIdentifier("grey", "raw", mPackageName);
        }
    }
}
