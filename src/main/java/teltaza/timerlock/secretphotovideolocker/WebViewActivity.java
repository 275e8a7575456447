/*
 * Shows a file from the vault's current folder in a full-screen WebView, zoomable, taking the file
 * name from the intent extra "name" and resolving it against LockerUtils.currentFolder.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/** Shows the document "name" of the current vault folder in a WebView. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        setContentView(webView);
        // The "name" extra is relative to LockerUtils.currentFolder.
        webView.loadUrl(Uri.fromFile(new File(LockerUtils.currentFolder, getIntent().getStringExtra("name"))).toString());
    }
}
