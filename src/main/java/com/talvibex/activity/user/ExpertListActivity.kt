/*
 * Lists the experts for the category held in Constant.categoryId. onCreate requests those experts
 * from the server, then titles the toolbar from the same id. The callback fills the RecyclerView
 * when the reply succeeds with a non-empty list. A successful reply with a null or empty list
 * shows the no-record label, and a reply whose success flag is false shows an "Invalid response"
 * toast. A network failure is only logged.
 */
package com.talvibex.activity.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.talvibex.R
import com.talvibex.activity.adapter.ExpertAdapter
import com.talvibex.common.Constant
import com.talvibex.common.Log
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.ExpertListResponse
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.talvibex.widget.CustomTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpertListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_list)
        // The request is only queued here; its callback runs later on the main thread, after the
        // toolbar is set.
        getExpertsList()
        setToolBar()

    }

    private fun setToolBar() {
        // Any id other than "1", "2" or "3" leaves the title blank; for example, categoryId "4"
        // gives an empty toolbar title.
        var title = ""
        when (Constant.categoryId) {
            "1"  //Hair
            -> title = resources.getString(R.string.service_hair)
            "2"  //Nail
            -> title = resources.getString(R.string.service_nails)
            "3"  //Makeup
            -> title = resources.getString(R.string.service_makeup)
        }
        findViewById<CustomTextView>(R.id.tvTitle).text = title
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun getExpertsList() {
        // When offline, nothing is requested and the list area keeps its layout's default state.
        if (NetworkUtil.isOnlineValidation(baseActivity)) {
            showProgressBar()
            val apiService: ApiService =
                ApiClient.getClient().create(ApiService::class.java)
            val param: HashMap<String, String> = HashMap<String, String>()
            // Unlike the admin screen, the category id is sent instead of a token; for example,
            // categoryId "2" sends categoryId=2.
            param.put("categoryId", Constant.categoryId)
            apiService.getExpertsList(param).enqueue(object : Callback<ExpertListResponse?> {
                override fun onResponse(
                    call: Call<ExpertListResponse?>,
                    response: Response<ExpertListResponse?>
                ) {
                    hideProgressBar()
                    val expertListResponse: ExpertListResponse? = response.body()
                    // A null body, as Retrofit gives for an error status, only hides the spinner
                    // and shows nothing else.
                    if (expertListResponse != null) {
                        if (expertListResponse.success) {
                            val expertList = expertListResponse.data
                            // A successful reply with [] or a null list takes the else branch and
                            // shows the no-record label.
                            if (expertList != null && expertList.isNotEmpty()) {
                                findViewById<CustomTextView>(R.id.tvNoRecord).visibility =
                                    View.GONE
                                findViewById<RecyclerView>(R.id.rcvAdminExpert).setHasFixedSize(true)
                                // A new adapter replaces any earlier one each time a load
                                // succeeds.
                                findViewById<RecyclerView>(R.id.rcvAdminExpert).adapter =
                                    ExpertAdapter(baseActivity, expertList, isOwnerLogin)
                            } else {
                                findViewById<CustomTextView>(R.id.tvNoRecord).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            // When success is false, the no-record label keeps its current
                            // visibility; only the toast appears.
                            ToastShow.Short(baseActivity,"Invalid response")
                        }
                    }
                }

                override fun onFailure(call: Call<ExpertListResponse?>, t: Throwable) {
                    // The user gets no message on failure; only the log records the error.
                    Log.d(TAG, "Response = " + t)
                    hideProgressBar()
                }
            })
        }
    }
}
