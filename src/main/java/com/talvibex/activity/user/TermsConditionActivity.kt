/*
 * Shows the terms and conditions PDF inside a WebView. The PDF address is embedded as a parameter
 * of a document-viewer URL, and that page is loaded with JavaScript enabled. A custom
 * WebViewClient keeps every link the user follows inside this same WebView. The toolbar title is
 * fixed text, and the back icon acts like the back button.
 */
package com.talvibex.activity.user

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.talvibex.R
import com.talvibex.core.BaseActivity
import com.talvibex.widget.CustomTextView

class TermsConditionActivity: BaseActivity() {

    val myPdfUrl = "http://terms.example/docs/public/termsandconditions.pdf"
    /**
     * myPdfUrl is inserted into the query string without URL encoding.
     */
    val url = "http://docs.google.com/gview?embedded=true&url=$myPdfUrl"

    private lateinit var webView:WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_condition)
        setToolBar()

        webView= findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true

        webView.webViewClient = object: WebViewClient() {
            // Loading the URL into the same view and returning true keeps navigation inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url!!)
                return true
            }
        }

        webView.loadUrl(url)
    }

    private fun setToolBar() {
        findViewById<CustomTextView>(R.id.tvTitle).text = "Terms & Conditions"

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }
}
