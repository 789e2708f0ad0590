/*
 * Shows an admin's booking history as a list grouped under sticky date headers, loaded from the
 * server with a status filter. onCreateView sets up the adapter before the first "all" request, so
 * the adapter already exists when the Retrofit callback fills the shared adapterBookItemList. Each
 * successful response clears that list, rebuilds it with a header entry before each new date, and
 * attaches a fresh sticky-header decorator. The filter popup requests again with "accept",
 * "reject" or "pending", and an OK result from the detail screen (request code 100) reloads "all".
 */
package com.talvibex.activity.admin.booking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.talvibex.R
import com.talvibex.activity.adapter.BookHistoryAdapter
import com.talvibex.activity.admin.AdminMainActivity
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseFragment
import com.talvibex.model.BookItemInfo
import com.talvibex.model.BookListResponse
import com.talvibex.model.Section
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.shuhart.stickyheader.StickyHeaderItemDecorator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingHistoryFragment : BaseFragment() {

    lateinit var rootView: View
    val TAG = BookingHistoryFragment::class.java.simpleName
    /**
     * Raw result of the latest successful request, without headers; headerItemList reads it to
     * build the shown list.
     */
    var bookItemList: List<BookItemInfo> = ArrayList()
    /**
     * Handed to the adapter in setAdapter; this fragment only clears and appends to it and never
     * reassigns it.
     */
    var adapterBookItemList: MutableList<BookItemInfo> = ArrayList()
    lateinit var bookHistoryAdapter: BookHistoryAdapter
    lateinit var decorator: StickyHeaderItemDecorator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_book_history, container, false)

        (activity as AdminMainActivity).setTitleView(resources.getString(R.string.menu_book_log_title))

        setHasOptionsMenu(true)

        init()

        return rootView
    }

    private fun init() {
        // Must run before the request, because clearAdapter and headerItemList use the lateinit
        // bookHistoryAdapter.
        setAdapter()
        getBookingHistory("all")
    }

    private fun getBookingHistory(status: String) {
        // If this check fails, no request is made and the current list stays as it is.
        if (NetworkUtil.isOnlineValidation(activity)) {
            showProgressBar()
            val apiService = ApiClient.getClient().create(ApiService::class.java)
            val param: MutableMap<String, String> = HashMap()
            param["token"] = token
            param["status"] = status
            println("----**param - status=$status")

            apiService.getBookingHistory(param).enqueue(object : Callback<BookListResponse> {
                override fun onResponse(call: Call<BookListResponse>, response: Response<BookListResponse>) {
                    hideProgressBar()
                    val res = response.body()
                    // A null body or an unsuccessful result leaves the previous list shown, since
                    // only the success path calls headerItemList.
                    if (res != null) {
                        if (res.success) {
                            bookItemList = res.data
                            headerItemList()
                        } else
                            ToastShow.Short(baseActivity, "message " + res.message)
                    }
                }

                override fun onFailure(call: Call<BookListResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu also holds an add-expert action, which is hidden here so that only the filter
        // shows on this screen.
        menu.findItem(R.id.action_add_expert).isVisible = false
        menu.findItem(R.id.action_filter).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_filter) {

            // The popup is anchored to the toolbar view whose id matches the filter item.
            val popupMenu = PopupMenu(baseActivity, baseActivity.findViewById(item.itemId))
            popupMenu.inflate(R.menu.pop_up_filter)
            popupMenu.setOnMenuItemClickListener { item ->
                var status = "all"
                // Any item not matched below keeps the default "all".
                when (item.itemId) {
                    R.id.action_filter_confirmed -> status = "accept"
                    R.id.action_filter_rejected -> status = "reject"
                    R.id.action_filter_unscheduled -> status = "pending"
                }
                getBookingHistory(status)
                true
            }
            popupMenu.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Builds the adapter list with a date header inserted before each new appointment date
    private fun headerItemList() {
        Log.e(TAG, "headerItemList: ")
        // Every result replaces the shown list, so an empty one leaves it empty.
        clearAdapter()
        if (bookItemList.size > 0) {
            var currentItemSectionPosition = 0
            var headerTime = ""
            var numberOfHeader = 0

            for (k in bookItemList.indices) {
                val historyItem: BookItemInfo = bookItemList[k]
                // The grouping key is the text before the first space of startTime, or the whole
                // string if it has no space.
                val appointmentDate = historyItem.startTime.split(" ")[0]
                Log.e(TAG, "headerItemList: date >>> $headerTime appointmentDate >> $appointmentDate")
                // This compares only with the previous item's date, so equal dates must arrive
                // next to each other or that date gets a second header.
                if (appointmentDate != headerTime) {
                    // The header's index in adapterBookItemList. For dates X, X, Y: the X header
                    // is at 0 and its items at 1 and 2. At k=2 one header exists, so the Y header
                    // goes at 3 and its item at 4 with sectionPosition 3.
                    currentItemSectionPosition = k + numberOfHeader
                    val headerInfo = BookItemInfo()
                    headerInfo.type = Section.HEADER
                    headerInfo.dateOfAppointment = appointmentDate
                    headerInfo.sectionPosition = currentItemSectionPosition
                    adapterBookItemList.add(headerInfo)
                    numberOfHeader++
                    headerTime = appointmentDate
                }

                historyItem.type = Section.ITEM
                historyItem.sectionPosition = currentItemSectionPosition
                adapterBookItemList.add(historyItem)
            }

            // A new decorator is built each time, and clearAdapter removes the previous one first
            // so decorators do not pile up.
            decorator = StickyHeaderItemDecorator(bookHistoryAdapter)
            decorator.attachToRecyclerView(rootView.findViewById(R.id.rcvBookHistory))

            bookHistoryAdapter.notifyDataSetChanged()
        }
    }

    private fun clearAdapter() {
        adapterBookItemList.clear()
        bookHistoryAdapter.notifyDataSetChanged()

        // On the first load no decorator has been assigned yet, so reading it without this check
        // would throw.
        if (this::decorator.isInitialized) {
            rootView.findViewById<RecyclerView>(R.id.rcvBookHistory).removeItemDecoration(decorator)
        }
    }

    private fun setAdapter() {
        rootView.findViewById<RecyclerView>(R.id.rcvBookHistory).setHasFixedSize(true)
        bookHistoryAdapter = BookHistoryAdapter(baseActivity, adapterBookItemList)
        rootView.findViewById<RecyclerView>(R.id.rcvBookHistory).adapter = bookHistoryAdapter
        bookHistoryAdapter.setOnItemEventListener(object : BookHistoryAdapter.OnItemClickListener {

            override fun onItemClickListener(position: Int, itemInfo: BookItemInfo) {

                println("----** itemInfo : ${itemInfo.bookingServices}")
                val i = Intent(context, BookingDetailActivity::class.java)
                i.putExtra("bookInfo", itemInfo)
                // Code 100 is matched in onActivityResult to reload the list after the detail
                // screen returns.
                startActivityForResult(i, 100)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult() called with: requestCode = $requestCode, resultCode = $resultCode, data = $data")
        // Only an OK result triggers a reload. Cancelling keeps the current list and filter.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getBookingHistory("all")
        }
    }
}
