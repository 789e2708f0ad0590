/*
 * Shows a help screen with a phone number label and a back button. Tapping the number opens the
 * phone dialer with that number filled in.
 */
package com.talvibex.activity.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvibex.R
import com.talvibex.core.BaseActivity
import com.talvibex.widget.CustomTextView

class ContactUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setToolBar()
        findViewById<CustomTextView>(R.id.tvCallNo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The number is read from the label at click time and placed after "tel:" as it
                // is.
                val uri: Uri = Uri.parse("tel:" + findViewById<CustomTextView>(R.id.tvCallNo).getText().toString())
                // ACTION_DIAL only opens the dialer with the number filled in. It needs no call
                // permission, and the user still has to press call.
                val callIntent: Intent = Intent(Intent.ACTION_DIAL, uri)
                startActivity(callIntent)
            }
        })
    }

    private fun setToolBar() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        val ivBack: ImageView = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The title comes from the title_help string resource.
        tvTitle.text = resources.getString(R.string.title_help)
    }
}
