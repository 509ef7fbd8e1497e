/*
 * Shows a web page inside an account panel: a Builder collects the context, title and URL,
 * constructs the view and immediately loads the URL. The constructor inflates a layout holding a
 * WebView and a ProgressBar. initView configures the WebView with JavaScript, DOM and database
 * storage, no cache and a wide viewport. initListener binds clients that drive the progress bar,
 * which is shown when a page starts, updated with load progress and hidden when it finishes.
 * getName returns the supplied title, and isCanBack reports true.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

public class AccountWebContent extends BaseContentView {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String title;
    private String url;

    private AccountWebContent(Context context, String title, String url) {
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "fragment_account_web"), null, false));
        // These are assigned after super returns; url is read only by loadUrl, which build calls
        // once construction is complete.
        this.title = title;
        this.url = url;
    }

    /**
     * Builder is the only way to create this view, because the constructor is private. build
     * returns a view whose load has already been requested.
     */
    public static class Builder {
        private Context mContext;
        private String title;
        private String url;

        public Builder(Context mContext, String title, String url) {
            this.mContext = mContext;
            this.url = url;
            this.title = title;

        }

        public  AccountWebContent build() {
            // loadUrl dereferences mWebView, so initView must have assigned it by the time the
            // constructor returns.
            return  new AccountWebContent(mContext, title, url).loadUrl();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        mWebView = (WebView) findView("webView");
        mProgressBar = (ProgressBar) findView("progress");
        initWebView();

    }

    @Override
    public boolean isCanBack() {
        return true;
    }

    /**
     * 设置WebView
     */
    private void initWebView() {
        // 去除滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用Dom Storage API
        webSettings.setDomStorageEnabled(true);
        // 启用database storage API
        webSettings.setDatabaseEnabled(true);
        // 设置适应文本大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 禁用缩放控制按钮
        webSettings.setBuiltInZoomControls(false);
        // 支持viewport宽度设置
        webSettings.setUseWideViewPort(true);
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);

    }

    @Override
    protected void initListener() {

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Feeds the WebView's 0 to 100 load progress straight into the bar.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden on finish and shown again on every page start, so following a
                // link or a redirect brings it back.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every navigated URL itself, keeping it
                // inside the panel instead of handing it to another app.
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public String getName() {
        // The title given to the Builder serves as the panel name.
        return title;
    }

    /**
     * Requires initView to have set mWebView; it returns this so build can chain the call.
     */
    public AccountWebContent loadUrl(){
        mWebView.loadUrl(url);
        return this;
    }

}
