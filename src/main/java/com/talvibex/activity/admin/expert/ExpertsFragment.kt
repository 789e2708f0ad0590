/*
 * Loads the admin's expert list from the server and shows it in a RecyclerView inside a fragment.
 * Creating the view sets the host activity's title, sends the session token to the server and
 * turns on the options menu. The asynchronous callback fills the list with an ExpertAdapter when
 * the reply reports success, and shows the no-record label when it does not. onResume reloads the
 * list only when the shared Constant.expertDataUpdated flag is set. The menu shows the add-expert
 * action and hides the filter action.
 */
package com.talvibex.activity.admin.expert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talvibex.R
import com.talvibex.activity.adapter.ExpertAdapter
import com.talvibex.activity.admin.AdminMainActivity
import com.talvibex.common.Constant
import com.talvibex.common.Log
import com.talvibex.core.BaseFragment
import com.talvibex.model.ExpertListResponse
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.talvibex.widget.CustomTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpertsFragment : BaseFragment() {
    val TAG: String = ExpertsFragment::class.java.getSimpleName()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_experts, container, false)
        (activity as AdminMainActivity).setTitleView(resources.getString(R.string.menu_export))
        // The request is only queued at this point. Its callback reads the fragment's view later,
        // which is why onResponse checks for a null view.
        getExpertsList()
        // Without this call, onPrepareOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (Constant.expertDataUpdated) {
            // The flag is cleared before reloading, so one raised flag causes exactly one reload
            // on the next resume.
            Constant.expertDataUpdated = false
            getExpertsList()
        }
    }

    private fun getExpertsList() {
        // When offline, nothing is requested and no spinner is shown, so the screen keeps whatever
        // it last displayed.
        if (NetworkUtil.isOnlineValidation(activity)) {
            showProgressBar()
            val apiService: ApiService =
                ApiClient.getClient().create(ApiService::class.java)
            val param: HashMap<String, String> = HashMap()
            param.put("token", getToken())
            apiService.getExpertsList(param).enqueue(object : Callback<ExpertListResponse?> {
                override fun onResponse(
                    call: Call<ExpertListResponse?>,
                    response: Response<ExpertListResponse?>
                ) {
                    // Hidden before the null checks, so every response path clears the spinner. An
                    // answer that comes after the screen's view is gone has nothing to fill.
                    hideProgressBar()
                    // A reply with no body, such as a non-2xx status under Retrofit, ends here and
                    // leaves the previous list on screen.
                    val expertListResponse: ExpertListResponse = response.body() ?: return
                    if (view == null) return
                    if (expertListResponse.success) {
                        view!!.findViewById<CustomTextView>(R.id.tvNoRecord).visibility =
                            View.GONE
                        // Nothing checks for emptiness here, so a successful reply with an empty
                        // list gives an empty RecyclerView with the no-record label hidden.
                        val expertList = expertListResponse.data
                        view!!.findViewById<RecyclerView>(R.id.rcvAdminExpert)
                            .setHasFixedSize(true)
                        // Each load builds a new adapter that replaces the old one, rather than
                        // updating it in place.
                        view!!.findViewById<RecyclerView>(R.id.rcvAdminExpert).adapter =
                            ExpertAdapter(activity, expertList, isOwnerLogin)
                    } else {
                        view!!.findViewById<CustomTextView>(R.id.tvNoRecord).visibility =
                            View.VISIBLE
                    }
                }

                // A transport failure only logs the error and stops the spinner; the user sees no
                // message.
                override fun onFailure(call: Call<ExpertListResponse?>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Both items must exist in the host's menu. findItem returns null for an unknown id, and
        // setting isVisible on it would throw.
        menu.findItem(R.id.action_add_expert).isVisible = true
        menu.findItem(R.id.action_filter).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
}
