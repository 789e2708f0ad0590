/*
 * Shows a bottom sheet whose logout action clears the stored session, opens LogInActivity and
 * finishes the hosting activity, in that order, so the login screen starts with no session.
 */
package com.talvibex.activity.admin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talvibex.R
import com.talvibex.activity.LogInActivity
import com.talvibex.common.SessionManager
import com.talvibex.widget.CustomTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LogoutDialog(): BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.dialog_logout, container, false)
        val tvLogout :CustomTextView = view.findViewById(R.id.tvLogout)
        tvLogout.setOnClickListener {

            SessionManager(activity).clearSession()
            startActivity(Intent(activity, LogInActivity::class.java))
            // Finishing the host activity removes it from the back stack, so pressing back on the
            // login screen does not return to the signed-in screens.
            activity!!.finish()
        }
        return view
    }

}
