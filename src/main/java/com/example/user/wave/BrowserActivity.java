/*
 * Shows a server page in a WebView under a toolbar titled 讨论区.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.user.wave.Helper.NetWorkHelper;

/**
 * The server's discussion page; followed links stay in the WebView.
 */
public class BrowserActivity extends BackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initToolbar("讨论区");
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Without a WebViewClient a tapped link is handed to an outside browser; this client keeps
        // it in the view.
        webView.setWebViewClient(new WebViewClient());
        // server() lets the wave.server property replace the built-in host, as NetWorkHelper does
        // for its own requests.
        webView.loadUrl(NetWorkHelper.server("https://203.0.113.10/LendMeASeat/snore_server/discuss"));
    }
}
