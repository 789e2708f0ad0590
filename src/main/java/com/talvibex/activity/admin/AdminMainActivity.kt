/*
 * Hosts the admin area. It wires the toolbar, the navigation drawer and the nav host together,
 * offers an add-expert menu action and needs two back presses to exit. On creation it fetches the
 * Firebase messaging token asynchronously and, if one is returned, posts it with the session token
 * to the updateToken endpoint. The closeApp flag is shared between onBackPressed and a delayed
 * main-thread callback that resets it.
 */
package com.talvibex.activity.admin

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.talvibex.R
import com.talvibex.activity.admin.expert.AddExpertActivity
import com.talvibex.common.Constant
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.BaseResponse
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.talvibex.widget.CustomTextView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminMainActivity : BaseActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * True only during the 1500 ms after a first back press, while a second press will exit.
     */
    private var closeApp: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar's default title is hidden, and page titles are written into tvDashBoardTitle
        // through setTitleView instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)


        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)

        // These three destinations are top level, so the toolbar shows the drawer icon on them
        // instead of an up arrow. The fallback lambda returns false, so when the nav controller
        // cannot go up, this configuration does not handle it.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.nav_expert,R.id.nav_book_history, R.id.nav_logout), drawerLayout, { false })

        // This must run after appBarConfiguration is assigned, because onSupportNavigateUp reads
        // the same field.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // This runs on every onCreate, so recreating the activity fetches and sends the token
        // again.
        getFcmToken()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.admin_main, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // On a top-level destination this opens the drawer, otherwise it pops the back stack. Only
        // when neither applies does the call fall back to the superclass.
        return navController.navigateUp(appBarConfiguration)
            || super.onSupportNavigateUp()
    }
    fun setTitleView(title:String){
        val titleView =  findViewById<CustomTextView>(R.id.tvDashBoardTitle)
        titleView.text = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            // Opens AddExpertActivity in add mode: edit_view is false and the page title comes
            // from title_add_expert.
            R.id.action_add_expert -> {
                startActivity(
                    Intent(
                        baseActivity, AddExpertActivity::class.java
                    ).putExtra("page_title", resources.getString(R.string.title_add_expert))
                        .putExtra("edit_view", false)
                )
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (closeApp) {
            super.onBackPressed()
        } else {
            // For example, a press at t=0 shows the toast and arms the flag. A second press before
            // t=1500 ms finishes the activity, and a press after that counts as a first press
            // again.
            closeApp = true
            Handler(Looper.getMainLooper()).postDelayed({
                closeApp = false
            }, 1500)
            ToastShow.Short(baseActivity, "Press back again to exit")
        }
    }

    private fun getFcmToken() {
        val firebaseMessaging = FirebaseMessaging.getInstance()
        // The listener runs later, after the token request completes. A failed task still falls
        // through to the try block after the log and toast.
        firebaseMessaging.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("AdminMainActivity", "Fetching FCM registration token failed", task.exception)
                ToastShow.Short(baseActivity, "Can not get the fcm token");
            }
            // On a failed task, reading task.result throws. The exception is caught and printed
            // here, so sendFcmToken is not reached.
            try {
                val token = "${task.result}"

                Log.e("AdminMainActivity", "FCM TOKEN received")
                if (token.isNotEmpty()) {
                    sendFcmToken(token)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun sendFcmToken(fcmToken: String) {
        // Nothing is sent unless NetworkUtil.isOnlineValidation returns true, and the token is not
        // retried later.
        if (NetworkUtil.isOnlineValidation(applicationContext)) {
            val apiService = ApiClient.getClient().create(ApiService::class.java)
            val params = HashMap<String, String>()
            // The session token from getToken goes alongside the push token, so the server can
            // link the device to the logged-in admin.
            params["token"] = getToken()
            params["push_token"] = fcmToken
            params["device_type"] = "Android"
            // The categoryId key is left out entirely when Constant.categoryId is empty.
            if (Constant.categoryId.isNotEmpty()) {
                params["categoryId"] = Constant.categoryId
            }
            val call = apiService.updateToken(params)
            call.enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {

                    // Only a null body is reported. Any non-null body is accepted without its
                    // contents being checked.
                    if (response.body() == null) {
                        ToastShow.Short(applicationContext, "Response Failure")
                    }
                }

                // Network or conversion failures are only logged, with no message to the user.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                }
            })
        }
    }
}
