/*
 * Process-wide holder for one flag telling whether the main screen is in the background. The
 * holder class builds the instance lazily on the first getInstance call, and the flag starts
 * false.
 */
package com.BriteTor.tommsframework;

/*
 * 메인 화면이 Background 상태인지를 보관하는 싱글톤.
 * */

public class Background {
    private final static String TAG = "Background";
    private boolean isMainInBackground = false;

    private static class BackgroundHolder
    {
    	static final Background instance = new Background();
    }

    public static synchronized Background getInstance()
    {
        return BackgroundHolder.instance;
    }

    public boolean isMainInBackground(){return isMainInBackground;};
    public void setIsMainInBackground(boolean isMainInBackground){this.isMainInBackground=isMainInBackground;};
}
