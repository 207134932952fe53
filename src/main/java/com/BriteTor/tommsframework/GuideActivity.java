/*
 * Shows a guide screen over a background image decoded from a resource, with two image buttons
 * that dim when pressed. Either button leads into the meeting screen. The "do not show again"
 * button first stores a flag in the shared configuration and saves it, so the choice outlasts this
 * activity.
 */
package com.BriteTor.tommsframework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class GuideActivity extends Activity {

    // Debugging
    private static final String TAG = "Ta.Guide";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tommsframework_layout_menu_guide);
        
        RelativeLayout guideLayout = findViewById(R.id.menu_guide_layout);
        // The resource is decoded into a full bitmap each time the activity is created, then
        // wrapped so it can serve as the layout background.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
            getResources(), R.drawable.menu_guide_bg));
        guideLayout.setBackground(drawable);
        
        final ImageButton ibDonotShowAgain = findViewById(R.id.btnGuideDoNotShowAgain);
        // Touch only dims the button to half opacity on press. Returning false lets the event
        // carry on to normal click handling. The opacity is not restored here.
        ibDonotShowAgain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                	ibDonotShowAgain.setAlpha(0.5f);
                }
                return false;
            }
        });
        
        final ImageButton ibClose = findViewById(R.id.btnGuideClose);
        ibClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                	ibClose.setAlpha(0.5f);
                }
                return false;
            }
        });
    }
    
    /**
     * control layout clicking events
     * 
     * @param view
     *            the clicked view
     */
    public void clickHandler(View view) {
        // Close leaves at once. "Do not show again" sets and saves the config flag before leaving,
        // so the preference is stored even though this activity finishes.
        if (view.getId() == R.id.btnGuideClose) {
            enterConference();
        }
        else if (view.getId() == R.id.btnGuideDoNotShowAgain) {
            TConfig config = TConfig.getInstance();

            config.setGuideDonotShowAgain(true);
            config.save();

            enterConference();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key-up by returning true, so it does nothing here. Every other key
        // returns false and is left to default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return false;
    }
    
    private void enterConference() {
        try {
            // finish() only marks this activity to close, so startActivity still runs from this
            // context. Any exception is logged, not rethrown.
            finish();
            startActivity(new Intent(this, MeetingActivity.class));
        }
        catch (Exception e) {
            TLog.e(TAG, "GuideActivity::enterConference failed.", e);
        }
    }
}
