/*
 * Full-screen activity that shows an ad URL in a WebView with a title bar, a back button and a
 * close button. launch puts the URL into the intent extra that onCreate reads. onCreate then binds
 * the views, wires the buttons, configures the WebView and loads the URL if it is present. WeChat
 * pay links are handed to an outside app, SSL errors cancel the load, and titles that look like
 * addresses are hidden. onDestroy clears the cache and history and then destroys the WebView.
 */
package com.welveno.android.ad.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.welveno.android.ad.core.R
import com.welveno.android.ad.utils.StatusBarHelper

class AdWebViewActivity : Activity() {

    private var url: String? = null

    private lateinit var backButton: ImageView
    private lateinit var webView: WebView
    private lateinit var titleView: TextView
    private lateinit var iconClose: ImageView

    private fun initView() {
        iconClose.setOnClickListener {
            finish()
        }

        // Back steps through the WebView's history first and closes the activity only when there
        // is no earlier page.
        backButton.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
    }

    private fun initWebSetting() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // safeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.settings.safeBrowsingEnabled = false
        }

        webView.requestFocusFromTouch()
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        //支持缩放，默认为true。是下面那个的前提。
        webSettings.setSupportZoom(true)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.builtInZoomControls = false
        // Every load goes to the network and ignores the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        val dir = applicationContext.cacheDir.absolutePath
        webSettings.allowFileAccess = true
        webSettings.loadWithOverviewMode = true
        // An HTTPS page may not load HTTP subresources.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webViewClient = object : WebViewClient() {
            // This String overload and the WebResourceRequest overload below apply the same rule,
            // so a change to one must be mirrored in the other.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //处理微信支付请求
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    // Without the payment app the page stays as it is.
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    // Returning true keeps the WebView from trying to load the weixin: scheme
                    // itself; returning false lets every other URL load in place.
                    return true
                }
                return false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                //处理微信支付请求
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    // Without the payment app the page stays as it is.
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                return false
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling aborts the load of any page whose certificate fails, rather than
                // proceeding.
                handler?.cancel()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                showPageTitle(title)
            }
        }
    }

    private fun showPageTitle(title: String) {
        if (TextUtils.isEmpty(title) || title.startsWith("http") || title.startsWith("www.")) {
            titleView.text = ""
        } else {
            titleView.text = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        setContentView(R.layout.layout_webview_ad)
        // url stays null when the extra is missing, and then nothing is loaded.
        url = intent.getStringExtra(ExtraUrl)
        backButton = findViewById(R.id.iv_sgad_back)
        webView = findViewById(R.id.fixedWebView)
        titleView = findViewById(R.id.tv_sgad_title)
        iconClose = findViewById(R.id.iv_web_close)
        // The views must be bound before initView and initWebSetting run, because both use the
        // lateinit fields and would throw if they were not yet set.
        initView()
        initWebSetting()
        url?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clearCache(true) also deletes the files on disk. destroy() must come last because the
        // WebView cannot be used after it.
        webView.clearCache(true)
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }

    companion object {
        private const val ExtraUrl: String = "url"

        fun launch(context: Context, url: String) {
            val intent = Intent(context, AdWebViewActivity::class.java)
            // The extra key is the same one onCreate reads to find the page to load.
            intent.putExtra(ExtraUrl, url)
            context.startActivity(intent)
        }
    }
}
