/*
 * Shows a shared web page in a WebView with back, forward and refresh buttons. readFromFile parses
 * a content file in which a fixed header string is followed by a title and a URL; addWebView
 * configures the WebView and loads a URL after clearing its history. initialize must run first,
 * because it inflates the layout and looks up the WebView and buttons the other methods use.
 * Button states are refreshed each time a page finishes loading.
 */
package com.BriteTor.tommsframework.contentshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileInputStream;

public class TFXWebURLView extends TFXContentBaseView implements View.OnClickListener {
    private static final String TAG = "TFXWebURL";

    /**
     * Expected first string of a web URL file; readFromFile reads twice its length in bytes, two
     * bytes per character.
     */
    public static String kTFXWebURLHeader = "TommsFactory WebEscote Data File Ver 1.7";

    private View baseView;
    private ImageButton navigationBack, navigationForward, navigationRefresh;
    private WebView webView;
    /**
     * When positive, one back press steps back this many pages and resets the count to zero.
     */
    private int redirectedCount = 0;

    private String title, webURL;

    public TFXWebURLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by readFromFile and null until a file with a matching header has been read.
     */
    public synchronized String getTitle() {
        return title;
    }

    public synchronized  String getWebURL() {
        return webURL;
    }

    public TFXWebURLView(Context context) {
        this(context, null, 0);
    }

    @Override
    public boolean initialize(long contentID, long fileID) {
        super.initialize(contentID, fileID);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tommsframework_layout_main_share_web, this, true);

        webView = (WebView)findViewById(R.id.main_share_webView_layout);

        // 웹뷰 이전으로 버튼
        navigationBack = (ImageButton) findViewById(R.id.main_share_navigation_back);
        navigationBack.setOnClickListener(this);

        // 웹뷰 다음으로 버튼
        navigationForward = (ImageButton) findViewById(R.id.main_share_navigation_forward);
        navigationForward.setOnClickListener(this);

        // 웹뷰 새로고침 버튼
        navigationRefresh = (ImageButton) findViewById(R.id.main_share_navigation_refresh);
        navigationRefresh.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.main_share_navigation_back)

            //이전 버튼(<)
            onBackForwardShareView(true);
        else if (view.getId() == R.id.main_share_navigation_forward)

            //공유보기 모드 다음 버튼
            onBackForwardShareView(false);
        else if ( view.getId() == R.id.main_share_navigation_refresh )

            //공유보기 모드 새로고침
            onRefreshShareWebView();

    }

    /**
     * Returns true only when the header matches, after storing the title and URL from the two
     * strings that follow. Any exception is swallowed and the result is false.
     */
    public boolean readFromFile(String filePath) {
        boolean ret = false;

        try {
            int headerlen = kTFXWebURLHeader.length()*2;

            FileInputStream f = new FileInputStream(filePath);
            byte[] buffer = new byte[f.available()];
            f.read(buffer);
            f.close();
            ByteBuffer readBuffer = new ByteBuffer(buffer);

            String header = readBuffer.readStringUseLength(headerlen);

            if (kTFXWebURLHeader.compareTo(header) == 0) {
                title = Main.getInstance().readCSSNoSizeEncString(readBuffer, true);
                webURL = Main.getInstance().readCSSNoSizeEncString(readBuffer, true);
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public void addWebView(String url) {
        // Enables JavaScript, allows mixed content in compatibility mode and turns off caching
        // before the page loads.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true); // 자바 스크립트 사용 설정
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String uriString) {
                TLog.d(TAG, "WEB-VIEW - shouldOverrideUrlLoading() ----------");

                TLog.d(TAG, "           url : " + uriString);
                // Once there is history, http links are loaded by this WebView directly and true
                // is returned; otherwise false lets the WebView handle the load itself.
                if (webView.canGoBack() && (uriString.startsWith("http") || uriString.startsWith("https"))) {
                    webView.loadUrl(uriString);
                    return true;

                }
                return false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Back and forward availability is only known after a page loads, so the buttons
                // are refreshed here.
                setNavigationEnabled();
            }
        });

        webView.clearHistory(); //공유 시작시 히스토리 삭제

        webView.loadUrl(url); // URL 추가
        webView.setVisibility(VISIBLE); // 보이는 상태로 설정
    }

    void setNavigationEnabled() {
        // While the WebView is hidden, all three buttons are disabled; back and forward also need
        // history in their direction.
        boolean isOn = (webView.getVisibility() == View.VISIBLE);
        boolean canBack = webView.canGoBack();
        boolean canForward = webView.canGoForward();
        navigationBack.setEnabled(isOn && canBack);
        navigationForward.setEnabled(isOn && canForward);
        navigationRefresh.setEnabled(isOn);
    }

    //공유보기 모드 '이전', '다음' 버튼
    public void onBackForwardShareView(boolean isLeft) {
        // isLeft true means back. Both directions act only when the WebView is visible and has
        // history in that direction.
        if (webView.getVisibility() == View.VISIBLE && isLeft && webView.canGoBack()) {
            if (redirectedCount > 0) {
                while (redirectedCount > 0) {
                    webView.goBack();
                    redirectedCount--;
                }
            } else {
                webView.goBack();
            }
        } else if (webView.getVisibility() == View.VISIBLE && !isLeft && webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void onRefreshShareWebView() {
        if (webView.getVisibility() == VISIBLE) {
            webView.reload();
        }
    }
}
