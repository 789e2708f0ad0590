/*
 * Shows one expert's appointments in a list grouped under sticky date headers. onCreate reads the
 * expert id and name from the intent, and init then creates the adapter over
 * adapterAppointmentItemList and, if the id is non-empty, requests that expert's availability. The
 * Retrofit callback stores the returned rows in appointmentItemList and calls headerItemList.
 * headerItemList adds a header before each new date, appends the rows to the adapter's list,
 * attaches the sticky header decorator and refreshes the adapter.
 */
package com.talvibex.activity.admin.booking

import android.os.Bundle
import android.view.View

import com.talvibex.R
import com.talvibex.activity.adapter.ExpertAvailabilityAdapter
import com.talvibex.common.Log
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.ExpertAppointmentInfo
import com.talvibex.model.ExpertAvailabilityResponse
import com.talvibex.model.Section
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.shuhart.stickyheader.StickyHeaderItemDecorator

import kotlinx.android.synthetic.main.activity_expert_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpertAvailabilityActivity : BaseActivity() {

    lateinit var decorator: StickyHeaderItemDecorator
    lateinit var availabilityAdapter: ExpertAvailabilityAdapter
    var appointmentItemList: MutableList<ExpertAppointmentInfo> = ArrayList()
    /**
     * The flattened list of header and appointment rows passed to the adapter, while
     * appointmentItemList keeps only the rows from the server.
     */
    var adapterAppointmentItemList: MutableList<ExpertAppointmentInfo> = ArrayList()

    private lateinit var expertID: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_list)
        setToolBar()
        init()
    }


    private fun setToolBar() {
        // Both extras are force-unwrapped, so opening this screen without them throws. This must
        // run before init, because init reads expertID.
        expertID = intent.getStringExtra("expertId")!!
        tvTitle.text = intent.getStringExtra("expertName")!!
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun init() {
        rcvAdminExpert.setHasFixedSize(true)
        availabilityAdapter = ExpertAvailabilityAdapter(getBaseActivity(), adapterAppointmentItemList)
        rcvAdminExpert.adapter = availabilityAdapter

        // With an empty id only a toast is shown, no request is made and the list stays empty.
        if (expertID.isNotEmpty()) {
            getExpertAvailability()
        } else {
            ToastShow.Short(getBaseActivity(), "Invalid expert data")
        }
    }

    private fun getExpertAvailability() {
        // When offline, no request is made and no progress bar is shown here.
        if (NetworkUtil.isOnlineValidation(getBaseActivity())) {
            showProgressBar()
            val apiService: ApiService = ApiClient.getClient().create(ApiService::class.java)
            val body: MutableMap<String, String> = HashMap()
            body["token"] = getToken()
            body["expertId"] = expertID
            apiService.expertAvailability(body).enqueue(object : Callback<ExpertAvailabilityResponse> {
                override fun onResponse(call: Call<ExpertAvailabilityResponse>, response: Response<ExpertAvailabilityResponse>) {
                    hideProgressBar()
                    // A null body hides the progress bar and shows nothing else.
                    response.body()?.let {
                        if (it.success) {
                            appointmentItemList = it.data
                            headerItemList()
                        } else {
                            ToastShow.Short(getBaseActivity(), "No record found")
                        }
                    }
                }

                override fun onFailure(call: Call<ExpertAvailabilityResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }
    }

    private fun headerItemList() {
        // Build the adapter list with a date header before each new day.
        Log.e(TAG, "headerItemList: ")
        if (appointmentItemList.size > 0) {
            tvNoRecord.visibility = View.GONE
            var date = ""
            var lastHeaderPos = 0
            var numberOfHeader: Int = 0
            for (i in appointmentItemList.indices) {
                val item = appointmentItemList[i]
                // The date key is the text before the first space in startTime, so "D1 10:00"
                // gives "D1". Only the previous row's date is compared, so a date that comes back
                // after another date gets a second header.
                val appointmentDate = item.startTime.split(" ")[0]
                Log.e(TAG, "headerItemList: date >>> $date appointmentDate >> $appointmentDate")

                if (appointmentDate != date) {
                    date = appointmentDate
                    // Each header shifts every later row down by one, so a header's adapter
                    // position is the source index plus the headers already added. For example,
                    // with days A, A, B: header A is at 0, its rows at 1 and 2, header B at 2+1=3,
                    // and its row at 4.
                    lastHeaderPos = i + numberOfHeader
                    val appointmentHeader = ExpertAppointmentInfo()
                    appointmentHeader.type = Section.HEADER
                    appointmentHeader.dateOfAppointment = appointmentDate
                    appointmentHeader.sectionPosition = lastHeaderPos
                    adapterAppointmentItemList.add(appointmentHeader)
                    numberOfHeader++
                }
                item.type = Section.ITEM
                // Each row keeps its header's adapter position. Section.HEADER marks headers
                // and Section.ITEM marks appointment rows.
                item.sectionPosition = lastHeaderPos
                adapterAppointmentItemList.add(item)
            }
            //set header using data.
            decorator = StickyHeaderItemDecorator(availabilityAdapter)
            decorator.attachToRecyclerView(rcvAdminExpert)

            availabilityAdapter.notifyDataSetChanged()

        } else {
            //display message . no booking available
            tvNoRecord.visibility = View.VISIBLE
            tvNoRecord.text = "No Bookings!"
        }
    }


}
