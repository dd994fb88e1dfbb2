/*
 * Shows stored HTML bodies in a WebView and routes in-page links back into the app. launch
 * configures the view and points image sources at the asset folder. It then turns underscores
 * inside anchor elements into spaces, wraps the body in a page that loads the asset stylesheet,
 * and loads it with the asset folder as base URL. WebViewContentClient intercepts link clicks: the
 * one tel link starts MainActivity, and emergency or learn content ids become DatabaseContract
 * item URIs passed to the listener.
 */
package com.jallavik.niems.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallavik.niems.activities.MainActivity;
import com.jallavik.niems.fragments.OnFragmentInteractionListener;
import com.jallavik.niems.providers.DatabaseContract;

public class WebContentUtil {
    public static void launch(WebView webView, String title, String body, OnFragmentInteractionListener listener) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0);
        webView.setBackgroundColor(0xFF112C47);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSetting = webView.getSettings();
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);

        String content = body.replace("src=\"", "src=\"file:///android_asset");
        // Matches lazily from "<a" to the next "a>" with no asterisk between, and turns each "_"
        // inside that span into a space.
        content = RegexUtil.replace(content, "<a[^*]*?a>", "_", " ");
        content = buildHtml(title, content);

        // The asset base URL lets relative stylesheet and image paths in the page resolve inside
        // the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset", content, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewContentClient(webView.getContext(), listener));
    }

    private static String buildHtml(String title, String content) {
        return "<html lang=\"th\"><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; user-scalable=yes\" />"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
                + "<link href=\"file:///android_asset/css/style.css\" media=\"screen\" rel=\"stylesheet\" type=\"text/css\" /></head><body>"
                + content + "</body></html>";
    }

    private static class WebViewContentClient extends WebViewClient {
        private Context mContext;
        private OnFragmentInteractionListener listener;

        public WebViewContentClient(Context context, OnFragmentInteractionListener listener) {
            mContext = context;
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String contentId = url.replace("content://", "");
            // Only the exact string "tel:1669" is handled this way, by starting MainActivity; the
            // WebView does not load it.
            if ("tel:1669".equals(contentId)) {
                Intent mainActivityIntent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(mainActivityIntent);
            } else {
                Uri contentUri;
                String firstCharacter = contentId.substring(0, 1);
                if (url.indexOf("emergency") == 0) {
                    contentUri =  DatabaseContract.Emergency.buildItemUri(url.replace("emergency://", ""));
                } else if ("E".equals(firstCharacter)) {
                    contentUri =  DatabaseContract.Emergency.buildItemUri(contentId);
                } else if ("L".equals(firstCharacter)) {
                    contentUri =  DatabaseContract.Learn.buildItemUri(contentId.substring(1));
                } else {
                    // Any other link returns false, and the WebView loads it itself.
                    return false;
                }

                if (listener != null) {
                    listener.onContentDetailLink(contentUri);
                }
            }
            // Handled links return true even when no listener is set, so the click goes nowhere.
            return true;
        }
    }
}
