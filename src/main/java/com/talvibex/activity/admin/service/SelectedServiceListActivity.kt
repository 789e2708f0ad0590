/*
 * Lets the user review a list of services handed in by the caller and return what is left of it.
 * onCreate reads the list from the "serviceInfoList" extra and marks every entry checked. It then
 * builds the toolbar and, only for a non-empty list, a ServiceAdapter with this activity as its
 * click listener. Delete clicks remove rows from the adapter, edit clicks only show a toast, and
 * Save returns the adapter's remaining services with RESULT_OK.
 */
package com.talvibex.activity.admin.service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.talvibex.R
import com.talvibex.activity.adapter.ServiceAdapter
import com.talvibex.common.ToastShow
import com.talvibex.model.ServiceInfo
import com.talvibex.widget.CustomTextView

class SelectedServiceListActivity : AppCompatActivity(), ServiceAdapter.OnItemClickEventListener {
    /**
     * Stays null when the caller passed no "serviceInfoList" extra.
     */
    private var serviceInfoList: ArrayList<ServiceInfo>? = null
    /**
     * Assigned only when the incoming list is non-empty, which is why Save tests isInitialized
     * before using it.
     */
    private lateinit var serviceAdapter: ServiceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_service_list)
        // This must run before setUpServices, which reads the list filled here.
        getIntentData()
        setToolBar()
        setUpServices()
    }

    private fun getIntentData() {
        serviceInfoList =
            intent.getParcelableArrayListExtra("serviceInfoList")
        if (serviceInfoList != null) {
            for (serviceInfo in serviceInfoList!!) {
                println("----**service info list checked :" + serviceInfo.checked)
                println("----**service info list itemCount :" + serviceInfo.itemCount)
                // Every incoming service is forced to checked, whatever its state was. The two
                // lines above print the original values first.
                serviceInfo.setChecked(true)
            }
        }
    }

    private fun setToolBar() {
        val tvTitle: CustomTextView = findViewById(R.id.tvTitle)
        tvTitle.text = "Total Services"
        val ivBack: ImageView = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaving with back sets no result, so the caller receives RESULT_CANCELED and its
                // own list stays unchanged.
                onBackPressed()
            }
        })
        findViewById<CustomTextView>(R.id.tvSave).visibility = View.VISIBLE
        findViewById<CustomTextView>(R.id.tvSave).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val returnIntent: Intent = Intent()
                // Returns the adapter's current list, so rows removed with Delete are left out, or
                // an empty list when there was none to show. The key matches the one read in
                // getIntentData.
                returnIntent.putParcelableArrayListExtra(
                    "serviceInfoList", (if (::serviceAdapter.isInitialized) serviceAdapter.getAllServices() else ArrayList<ServiceInfo>()) as ArrayList<out Parcelable>
                )
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        })
    }

    private fun setUpServices() {
        findViewById<RecyclerView>(R.id.rcvService).setHasFixedSize(true)

        // For a null or empty list no adapter is created. The screen then shows an empty
        // RecyclerView, and Save returns an empty list.
        if (serviceInfoList != null && !serviceInfoList!!.isEmpty()) {
            serviceAdapter = ServiceAdapter(this, serviceInfoList!!, true)
            findViewById<RecyclerView>(R.id.rcvService).setAdapter(serviceAdapter)
            // The listener is registered only after the adapter exists, so the clicks handled
            // below can use serviceAdapter without an isInitialized check.
            serviceAdapter.setOnItemClickEventListener(this)
        }
    }

    override fun onItemClickListener(position: Int, serviceInfo: ServiceInfo?, actionCode: Int) {
        // Any action code other than the two below is ignored.
        when (actionCode) {
            ServiceAdapter.OnItemClickEventListener.EDIT_RECORD -> {
                ToastShow.Short(this, "Only Admin can edit record.")
            }

            ServiceAdapter.OnItemClickEventListener.DELETE_RECORD -> {
                // The position comes from the adapter's own click, so it indexes the adapter's
                // current list.
                serviceAdapter.removeElement(position)
            }
        }
    }

    /**
     * Check toggles need no handling here.
     */
    override fun onItemChecked() {
    }

}
