/*
 * Shows one expert's profile and service list, fetched from the server by the expert's id and the
 * global Constant.categoryId. It lets a customer tick services to book, and lets an owner edit or
 * delete the profile and its services. onCreate builds the toolbar and buttons, starts the fetch
 * and builds the filter dialog. Each fetch ends in setData, which rebuilds the adapter. Editing
 * screens return through onActivityResult, which fetches again. A service delete stores the row
 * position in itemRemoved, asks for confirmation, and removes that row only after the server
 * reports success.
 */
package com.talvibex.activity.admin.expert

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.talvibex.R
import com.talvibex.activity.adapter.ServiceAdapter
import com.talvibex.activity.admin.service.AddServiceActivity
import com.talvibex.activity.user.AppointmentActivity
import com.talvibex.activity.user.ServiceDetailActivity
import com.talvibex.common.Constant
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.BaseResponse
import com.talvibex.model.ExpertInfo
import com.talvibex.model.ExpertResponse
import com.talvibex.model.ServiceInfo
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.talvibex.utils.NumberUtil
import com.talvibex.widget.CustomTextView
import com.talvibex.widget.CustomTextViewLight
import com.talvibex.widget.RatingBarSvg
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter calls back into this activity through onItemChecked when a service's tick changes
 * and through onItemClickListener for row actions.
 */
class ExpertDetailActivity : BaseActivity(), ServiceAdapter.OnItemClickEventListener {
    private lateinit var serviceAdapter: ServiceAdapter
    private var tvScheduleAppointment: CustomTextView? = null
    /**
     * Filter dialog created by initDialog in onCreate; the filter icon and the dialog's own
     * buttons reach it with !!.
     */
    var dialog: AlertDialog? = null

    private var expertInfo: ExpertInfo? = null
    /**
     * Starts as the "expertId" extra (0 if absent) and is then replaced by the id in each server
     * response; used for refetches, new services and profile deletion.
     */
    private var expertId = -1
    /**
     * Adapter position of the service most recently chosen for deletion; -1 until the first
     * DELETE_RECORD.
     */
    private var itemRemoved = -1
    /**
     * One request code shared by the service add/edit screen and the profile edit screen, so a
     * RESULT_OK from either triggers a refetch.
     */
    private val RESULT_ADD_SERVICE = 100

    /**
     * Replaced by the server's list in setData and given to the adapter; deleteApi removes the
     * deleted service from this list before notifying the adapter.
     */
    private var serviceInfoList: MutableList<ServiceInfo> = ArrayList()
    /**
     * Category at launch, restored by onBackPressed so a filter chosen here is undone when leaving
     * by back.
     */
    private var prevCategoryId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_detail)
        setToolBar()
        initUI()
        init()

        // Runs after the fetch has only been enqueued, so the dialog exists before any response
        // arrives; prevCategoryId is taken before the filter can change the global value.
        initDialog(Constant.categoryId)
        prevCategoryId = Constant.categoryId
    }

    private fun initUI() {
        tvScheduleAppointment = findViewById<CustomTextView>(R.id.tvScheduleAppointment)

        tvScheduleAppointment?.setOnClickListener {
            println("----** tvScheduleAppointmentClick")
            // Every service's checked flag must be non-null, or !! throws. Before the services
            // have loaded there is nothing to book.
            val list = if (::serviceAdapter.isInitialized) serviceAdapter.getAllServices().filter { it.checked!! } else emptyList()

            // Booking needs at least one ticked service; the ticked ones go as a parcelable list
            // together with the loaded expert.
            if(list.isNotEmpty()){
                val intent = Intent(baseActivity, AppointmentActivity::class.java)
                intent.putExtra("from_where", "expert_detail")
                intent.putParcelableArrayListExtra("serviceInfoList", ArrayList(list))
                intent.putExtra("editExpertInfo", expertInfo as Parcelable?)
                startActivity(intent)
            }else{
                ToastShow.Short(baseActivity, "No Service Selected")
            }
        }

        // Owner logins do not see the booking button; all other logins do.
        if (isOwnerLogin()) {
            tvScheduleAppointment?.visibility = View.GONE
        } else {
            tvScheduleAppointment?.visibility = View.VISIBLE
        }
    }

    private fun setToolBar() {
        // Only the exact values "1", "2" and "3" map to fixed titles. Any other value, including
        // an empty string, falls back to the "page_title" extra, which must be present or !!
        // throws. The title is set once here, so a later filter change does not alter it.
        val title = when(Constant.categoryId){
            "1" -> {
                resources.getString(R.string.service_hair)
            }
            "2" -> {
                resources.getString(R.string.service_nails)
            }
            "3" -> {
                resources.getString(R.string.service_makeup)
            }
            else -> {
                intent.getStringExtra("page_title")!!
            }
        }
        findViewById<CustomTextView>(R.id.tvTitle).text = title

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // The actions menu opens only after an expert has loaded; before that a toast is shown.
        findViewById<ImageView>(R.id.ivActions).setOnClickListener {
            if (popupActionAllowed()) {
                showPopup(findViewById<ImageView>(R.id.ivActions))
            }
        }

        // Owners get the actions and add-service icons and no filter; everyone else gets a filter
        // icon that toggles the dialog.
        if (isOwnerLogin()) {
            println("----**isOwnerLogin")
            showAdminView()
        } else {
            findViewById<ImageView>(R.id.ivFilter).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivFilter).setOnClickListener {
                if(dialog!!.isShowing){
                    dialog!!.dismiss()
                }else{
                    dialog!!.show()
                }
            }
        }
    }

    private fun init() {
        expertId = intent.getIntExtra("expertId", 0)
        getExpertDetail(expertId)
    }

    /**
     * Gate for the actions menu; shows the toast itself, so callers only check the result.
     */
    private fun popupActionAllowed(): Boolean {
        return if (expertInfo != null) {
            true
        } else {
            ToastShow.Short(baseActivity, "Action not allowed")
            false
        }

    }

    private fun showAdminView() {
        findViewById<ImageView>(R.id.ivActions).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivAddService).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivFilter).visibility = View.GONE
    }

    private fun showPopup(v: View) {
        val popup = PopupMenu(this@ExpertDetailActivity, v)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.pop_up_expert_detail, popup.menu)

        // Returns true for every item, so each click counts as handled even when no branch
        // matches.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_Profile_Edit -> {
                    startEditExpertProfile()
                }
                R.id.action_Profile_Delete -> {
                    val alertMsg = resources.getString(R.string.alert_delete_profile)
                    // "Profile" is the marker that deleteApi reads as a profile delete instead of
                    // a service id.
                    showDeleteAlert(alertMsg, "Profile")
                }
            }
            true
        }
        popup.show()
    }

    /**
     * Does nothing when offline. Otherwise it hides the main content, sends token and expertId,
     * and sends categoryId only when the global value is non-empty. A network failure only logs
     * and hides the progress bar, so the content stays hidden.
     */
    private fun getExpertDetail(expertId: Int) {
        if (NetworkUtil.isOnlineValidation(applicationContext)) {

            val group = findViewById<Group>(R.id.mainGroup)
            group.visibility = View.GONE

            showProgressBar()
            val apiService = ApiClient.getClient().create(ApiService::class.java)
            val params = HashMap<String, String>()
            params["token"] = getToken()
            params["expertId"] = expertId.toString()
            val categoryId = Constant.categoryId
            if(categoryId.isNotEmpty()){
                params["categoryId"] = categoryId
            }

            println("----** param ExpertDetail : " + params)
            val callService = apiService.getExpertDetails(params)

            callService.enqueue(object : Callback<ExpertResponse> {
                // Retrofit returns a null body for non-2xx responses, which lands in the "Response
                // Failure" branch; a body with success false shows the no-record view instead.
                override fun onResponse(call: Call<ExpertResponse>, response: Response<ExpertResponse>) {
                    hideProgressBar()
                    val responseBody = response.body()
                    if (responseBody != null) {
                        // Both success and data must be non-null on a parsed body, or !! throws.
                        if (responseBody.success!!) {
                            setData(responseBody.data!!)
                        } else {
                            findViewById<CustomTextView>(R.id.tvNoRecord).visibility = View.VISIBLE
                        }
                    } else {
                        ToastShow.Short(applicationContext, "Response Failure")
                    }
                }

                override fun onFailure(call: Call<ExpertResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })

        }

    }

    /**
     * Stores the expert, makes its id the current expertId and shows the content. An empty image
     * URL skips loading, leaving the view as it was. gender must be non-null.
     */
    private fun setData(expertInfo: ExpertInfo) {
        this.expertInfo = expertInfo
        expertId = expertInfo.id!!
        val group = findViewById<Group>(R.id.mainGroup)
        group.visibility = View.VISIBLE
        val image = expertInfo.image
        if(image.isNotEmpty()){
            Picasso.with(baseActivity).load(expertInfo.image).fit()
                .placeholder(R.drawable.ic_profile_avatar)
                .into(findViewById<CircleImageView>(R.id.ivProfile))
        }
        findViewById<CustomTextView>(R.id.tvProviderName).text = expertInfo.name
        findViewById<CustomTextView>(R.id.tvProviderGenderValue).text = capitalizeString(expertInfo.gender!!)
        findViewById<CustomTextView>(R.id.tvProviderDescription).text = expertInfo.description
        findViewById<RatingBarSvg>(R.id.ratingServiceProvider).setRating(NumberUtil.parseToFloat(expertInfo.rating))

        // Fills the message with the expert's name and the number of services, e.g. a name and 3.
        if (expertInfo.services != null) {
            val description = resources.getString(R.string.service_description)
            findViewById<CustomTextView>(R.id.tvExportMessage).text =
                String.format(description, expertInfo.name, expertInfo.services!!.size)
        }

        // The add-service click is attached only after a successful load, so the screen has an
        // expertId to pass on.
        findViewById<ImageView>(R.id.ivAddService).setOnClickListener { updateService(false, null) }
        //show service list
        val rcvService = findViewById<RecyclerView>(R.id.rcvService)
        rcvService.setHasFixedSize(true)
        // services must be non-null here, even though the check above tolerates null.
        serviceInfoList = expertInfo.services!!
        // The adapter always shows the new list, so an empty result replaces an earlier one.
        serviceAdapter = ServiceAdapter(baseActivity, serviceInfoList, isOwnerLogin())
        rcvService.adapter = serviceAdapter
        serviceAdapter.setOnItemClickEventListener(this)
        val tvNoRecord = findViewById<CustomTextView>(R.id.tvNoRecord)
        // For example, 0 services shows "No Services!", and any positive count hides the label.
        if (serviceInfoList.size > 0) {
            tvNoRecord.visibility = View.GONE
        } else {
            tvNoRecord.text = "No Services!"
            tvNoRecord.visibility = View.VISIBLE
        }
    }

    /**
     * Upper-cases only the first character, e.g. "female" becomes "Female"; on any exception the
     * input is returned unchanged.
     */
    fun capitalizeString(str: String): String {
        var retStr = str
        try { // an empty string throws an index out of bounds exception
            retStr = str.substring(0, 1).toUpperCase() + str.substring(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return retStr
    }

    /**
     * With isEdit false the add screen gets only the title and expertId; with true it also gets
     * the service to edit. The result arrives in onActivityResult.
     */
    private fun updateService(isEdit: Boolean, serviceInfo: ServiceInfo?) {
        val intent = Intent(baseActivity, AddServiceActivity::class.java)
        intent.putExtra("page_title", resources.getString(R.string.title_service))
        intent.putExtra("expertId", expertId)
        intent.putExtra("edit_view", isEdit)
        if (isEdit) {
            intent.putExtra("editServiceInfo", serviceInfo as Parcelable?)
        }
        startActivityForResult(intent, RESULT_ADD_SERVICE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for the shared request code refetches; cancels and other codes leave
        // the screen as is.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ADD_SERVICE) {
            getExpertDetail(expertId)
        }
    }

    /**
     * Reuses the service request code, so a successful profile edit also reloads the expert.
     */
    private fun startEditExpertProfile() {
        val intent = Intent(baseActivity, AddExpertActivity::class.java)
        intent.putExtra("page_title", resources.getString(R.string.title_edit_expert_profile))
        intent.putExtra("editExpertInfo", expertInfo as Parcelable?)
        intent.putExtra("edit_view", true)
        startActivityForResult(intent, RESULT_ADD_SERVICE)
    }

    /**
     * serviceId carries either a real service id or the "Profile" marker. The dialog cannot be
     * cancelled from outside, so the user must press Ok or Cancel.
     */
    private fun showDeleteAlert(alertMsg: String, serviceId: String) {
        // Create an alert builder
        val builder = AlertDialog.Builder(ContextThemeWrapper(baseActivity, R.style.AlertDialogCustom))
        builder.setMessage(alertMsg).setCancelable(false)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
            deleteApi(serviceId)
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Picks the endpoint by the marker: service delete sends serviceId, profile delete sends
     * expertId. Offline it does nothing, and a network failure is only logged.
     */
    private fun deleteApi(serviceId: String) {
        if (NetworkUtil.isOnlineValidation(applicationContext)) {
            showProgressBar()
            val apiService = ApiClient.getClient().create(ApiService::class.java)
            val params = HashMap<String, String>()
            params["token"] = getToken()
            //if delete profile
            val callService: Call<BaseResponse?> = if (serviceId != "Profile") {
                params["serviceId"] = serviceId
                apiService.serviceDelete(params)
            } else {
                params["expertId"] = expertId.toString()
                apiService.expertDelete(params)
            }
            callService.enqueue(object : Callback<BaseResponse?> {
                override fun onResponse(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                    hideProgressBar()
                    val responseBody = response.body()
                    if (responseBody != null) {
                        // The server's message is shown whether or not the delete succeeded.
                        ToastShow.Short(applicationContext, responseBody.message.toString())
                        if (responseBody.success!!) {
                            if (serviceId == "Profile") {
                                // Flags that expert data changed before closing this screen after
                                // a profile delete.
                                Constant.expertDataUpdated = true
                                finish()
                            } else {
                                // itemRemoved holds the position from DELETE_RECORD. -1 means no
                                // service delete has been requested.
                                if (itemRemoved != -1) {
                                    // For example, with itemRemoved 2 the third service leaves the
                                    // list and the whole list redraws.
                                    serviceInfoList.removeAt(itemRemoved)
                                    serviceAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }
    }

    /**
     * Counts ticked services to label the booking button, e.g. two ticked gives "Schedule
     * Appointment(2)". Every checked flag must be non-null.
     */
    override fun onItemChecked() {
        val allServices = serviceAdapter.getAllServices()
        val list = allServices.filter { it.checked!! }

        if(list.isNotEmpty()){
            tvScheduleAppointment?.text = "Schedule Appointment(" + list.size  +")"
        }else{
            tvScheduleAppointment?.text = "Schedule Appointment"
        }
    }

    /**
     * EDIT_RECORD edits the service, DELETE_RECORD asks to delete it, and any other code opens its
     * detail screen.
     */
    override fun onItemClickListener(position: Int, serviceInfo: ServiceInfo?, actionCode: Int) {
        when (actionCode) {
            ServiceAdapter.OnItemClickEventListener.EDIT_RECORD -> {
                updateService(true, serviceInfo)
            }
            ServiceAdapter.OnItemClickEventListener.DELETE_RECORD -> {
                itemRemoved = position
                val deleteMsg = resources.getString(R.string.alert_delete_service)
                // The service and its id must be non-null; the id becomes the string that
                // deleteApi sends as serviceId.
                showDeleteAlert(deleteMsg, serviceInfo!!.id!!.toString())
            }

            else -> {
                val intent = Intent(baseActivity, ServiceDetailActivity::class.java)
                intent.putExtra("editServiceInfo", serviceInfo as Parcelable?)
                intent.putExtra("editExpertInfo", expertInfo as Parcelable?)
                startActivity(intent)
            }
        }
    }

    /**
     * Builds the filter dialog once. Its boxes start from the launch category. Done needs at least
     * one ticked box, writes a category string into Constant.categoryId and refetches. Cancel only
     * dismisses, keeping the ticks.
     */
    private fun initDialog(categoryId: String) {

        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.layout_custom_dialog, null)
        builder.setView(dialogView)

        //view inside
        val checkBoxHair = dialogView.findViewById<CheckBox>(R.id.cbHair)
        val checkBoxNail = dialogView.findViewById<CheckBox>(R.id.cbNail)
        val checkBoxMakeUp = dialogView.findViewById<CheckBox>(R.id.cbMakeUp)
        val checkBoxShowAll = dialogView.findViewById<CheckBox>(R.id.cbShowAll)
        val tvCancel = dialogView.findViewById<CustomTextViewLight>(R.id.tvCancel)
        val tvDone = dialogView.findViewById<CustomTextViewLight>(R.id.tvDone)

        checkBoxHair.setOnCheckedChangeListener { _, _ ->
        }

        checkBoxNail.setOnCheckedChangeListener { _, _ ->
        }

        checkBoxMakeUp.setOnCheckedChangeListener { _, _ ->
        }

        checkBoxShowAll.setOnCheckedChangeListener { _, _ ->
        }

        // Only the exact values "1", "2" and "3" pre-tick a box; any other value leaves all boxes
        // unticked.
        when (categoryId) {
            "1" -> {
                checkBoxHair.isChecked = true
                println ("----** hair - 1")
            }
            "2" -> {
                checkBoxNail.isChecked = true
                println ("----** hair - 2")
            }
            "3" -> {
                checkBoxMakeUp.isChecked = true
                println ("----** hair - 3")
            }
            else -> {
            }
        }

        tvCancel.setOnClickListener {
            println("----** cancel")
            dialog!!.dismiss()
        }

        tvDone.setOnClickListener {
            println("----** done")
            // This check only makes sure some box is ticked; a match takes an empty branch and
            // goes on.
            when {
                checkBoxHair.isChecked -> {
                }
                checkBoxNail.isChecked -> {
                }
                checkBoxMakeUp.isChecked -> {
                }
                checkBoxShowAll.isChecked -> {
                }
                else -> {
                    ToastShow.Short(this, "Please select any category for filter.")
                    return@setOnClickListener
                }
            }
            dialog!!.dismiss()

            // Hair and nail give "1,2,"; all three give "1,2,3"; makeup alone gives "3". Show all
            // replaces any of these with "1, 2, 3".
            val sb = StringBuilder()

            /* StringBuilder for store the selected category */
            when {
                checkBoxHair.isChecked -> sb.append("1,")
            }

            when {
                checkBoxNail.isChecked -> sb.append("2,")
            }

            when {
                checkBoxMakeUp.isChecked -> sb.append("3")

            }

            when {
                checkBoxShowAll.isChecked -> {
                    sb.clear()
                    sb.append("1, 2, 3")
                }
            }

            /* Showing the selected category ID */
            Constant.categoryId = sb.toString()
            println("----**cat id - " + Constant.categoryId)
            println("----**cat id build - $sb")
            // getExpertDetail reads Constant.categoryId when building its parameters, so this
            // fetch uses the new filter.
            getExpertDetail(expertId)
        }

        dialog = builder.create()
    } //initDialog

    /**
     * super finishes the activity first, then the global category goes back to its launch value.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Constant.categoryId = prevCategoryId
    }
}
