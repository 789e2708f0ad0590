/*
 * Fills a detail screen from a parcelled booking and sends the owner's accept or reject choice to
 * the server. onCreate reads the booking into bookInfo, wires the back, confirm and reject
 * buttons, then calls setData to fill the views. Both choice buttons go through
 * confirmAppointment, which posts the token, booking id and status and handles the reply in a
 * Retrofit callback. bookInfo is the one field this class declares; it is set once in onCreate and
 * read by the other two methods.
 */
package com.talvibex.activity.admin.booking

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.talvibex.R
import com.talvibex.activity.adapter.ServiceListAdapter
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.BookItemInfo
import com.talvibex.model.BookingStatusResponse
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.DateUtil
import com.talvibex.utils.NetworkUtil
import com.talvibex.widget.CustomTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows one booking, passed as the "bookInfo" extra, with its services. The owner confirms or
 * rejects it here; a successful change returns RESULT_OK so the history reloads.
 */
class BookingDetailActivity : BaseActivity() {

    /**
     * Set in onCreate before setData or either button can run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bookInfo: BookItemInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_detail)
        // The !! makes a missing or null extra throw at once, so every caller must put a
        // BookItemInfo under "bookInfo"; BookItemInfo.CREATOR rebuilds it here.
        bookInfo = intent.getParcelableExtra("bookInfo")!!

        findViewById<CustomTextView>(R.id.tvTitle).text = resources.getString(R.string.title_booking_detail)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // Both buttons share one request path and differ only in the status string, "accept" or
        // "reject", that is sent to the server.
        findViewById<CustomTextView>(R.id.tvConfirm).setOnClickListener { confirmAppointment("accept") }
        findViewById<CustomTextView>(R.id.tvReject).setOnClickListener { confirmAppointment("reject") }
        setData()
    }

    private fun setData() {
        findViewById<CustomTextView>(R.id.tvCustomerName).text = bookInfo.name
        findViewById<CustomTextView>(R.id.tvMobile).text = bookInfo.mobile
        findViewById<CustomTextView>(R.id.tvGender).text = bookInfo.gender
        findViewById<CustomTextView>(R.id.tvLocation).text = bookInfo.location
        findViewById<CustomTextView>(R.id.tvRequirements).text = bookInfo.requirements
        findViewById<CustomTextView>(R.id.tvExpertName).text = bookInfo.expertName
        // startTime is read with the first pattern and shown with the second, so the server text
        // has to follow the first.
        findViewById<CustomTextView>(R.id.tvBookingTime).text =
            DateUtil.parseDate(bookInfo.startTime, DateUtil.pattern_yyyy_MM_dd_hh_mm_ss, DateUtil.pattern_E_MM_dd_yyyy_hh_mm_a)
        // cost is a String, so the service_cost format must take it as %s; a numeric placeholder
        // such as %d would throw.
        findViewById<CustomTextView>(R.id.tvTotalCost).text = String.format(resources.getString(R.string.service_cost), bookInfo.cost)
        findViewById<CustomTextView>(R.id.tvStatus).text = bookInfo.status

        // A booking built from a push notice carries no services.
        val rcvServices = findViewById<RecyclerView>(R.id.rcvServices)
        rcvServices.adapter = ServiceListAdapter(this, bookInfo.bookingServices ?: ArrayList())
    }

    private fun confirmAppointment(status: String) {
        // When this check returns false, nothing is sent and no progress bar appears.
        if (NetworkUtil.isOnlineValidation(getBaseActivity())) {
            // Shown before the request is queued; each of the two callbacks hides it again, so
            // neither outcome leaves it up.
            showProgressBar()
            val apiService = ApiClient.getClient().create(ApiService::class.java)
            val params = HashMap<String, String>()
            params["token"] = getToken()
            params["id"] = bookInfo.id.toString()
            params["status"] = status
            apiService.confirmAppointment(params).enqueue(object : Callback<BookingStatusResponse> {
                override fun onResponse(call: Call<BookingStatusResponse>, response: Response<BookingStatusResponse>) {
                    hideProgressBar()
                    val res = response.body()
                    // Retrofit gives a null body for a non-2xx reply or an empty body; the screen
                    // stays open so the owner can try again.
                    if (res == null) {
                        ToastShow.Short(getBaseActivity(), "Response Failure")
                        return
                    }
                    ToastShow.Short(getBaseActivity(), res.message)
                    // When success is false, the server message is still shown, but no result is
                    // set and the screen stays.
                    if (res.success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                // Transport or parse errors are only logged; the owner sees no toast.
                override fun onFailure(call: Call<BookingStatusResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }
    }
}
