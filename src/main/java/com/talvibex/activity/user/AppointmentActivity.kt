/*
 * Shows a booking form for one expert and either a single service or a list of services, then
 * sends the booking to the server. init reads the launch extras and picks a path: the
 * multi-service path (serviceInfoList) when from_where is "expert_detail", otherwise the
 * single-service path (serviceInfo). It then fills the summary views and wires the buttons.
 * Picking a date opens a time dialog, and the combined value is written into etAppointmentDate.
 * Book Now validates the form, turns that text into server start and end times, packs a string map
 * holding a JSON services array, and posts it through bookAppointment.
 */
package com.talvibex.activity.user

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.talvibex.R
import com.talvibex.activity.admin.booking.ExpertAvailabilityActivity
import com.talvibex.activity.admin.service.SelectedServiceListActivity
import com.talvibex.common.Constant
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.BookingStatusResponse
import com.talvibex.model.ExpertInfo
import com.talvibex.model.ServiceInfo
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.DateUtil
import com.talvibex.utils.NetworkUtil
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_appointment_form.*
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppointmentActivity : BaseActivity() {

    /**
     * Set only on the single-service path; setData and validateAppointment check isInitialized
     * before reading it.
     */
    lateinit var serviceInfo: ServiceInfo
    /**
     * Read from the launch extras on both paths, so it is set before any click handler can run;
     * the !! there throws if the extra is absent.
     */
    lateinit var expertInfo: ExpertInfo

    private var fromWhere: String? = null
    private var serviceInfoList: ArrayList<ServiceInfo>? = null
    /**
     * Built in two steps: the date listener sets "d-M-yyyy", then the time listener appends " H:m"
     * before the text is shown.
     */
    private var date_time = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_form)
        init()
    }

    private fun init() {
        fromWhere = intent.getStringExtra("from_where")

        // This extra decides which path the whole screen follows; the Book Now listener repeats
        // the same check to choose between the two validators.
        if (fromWhere == "expert_detail") {
            println("----** from_expert_detail")
            // if case if we come from expert details card view
            serviceInfoList = intent.getParcelableArrayListExtra("serviceInfoList")
            expertInfo = intent.getParcelableExtra("editExpertInfo")!!
            println("----** serviceInfoList-size-${serviceInfoList?.size}")
            serviceInfoList?.forEach {
                println("----** serviceInfoList-size-cost${it.cost}")
            }
            setDataList()
        } else {
            println("----** not from_expert_detail")
            // The single path needs both editServiceInfo and editExpertInfo extras; !! throws if
            // either is missing.
            serviceInfo = intent.getParcelableExtra("editServiceInfo")!!
            expertInfo = intent.getParcelableExtra("editExpertInfo")!!
            setData()
        }

        setToolBar()

        etAppointmentDate.setOnClickListener {
            datePicker()
        }

        llContact.setOnClickListener {
            // Uses whatever number tvContact currently shows; ACTION_DIAL opens the dialer without
            // placing the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${tvContact.text}"))
            startActivity(intent)
        }

        tvBookNow.setOnClickListener {
            if (fromWhere == "expert_detail") {
                validateAppointmentList()
            } else {
                validateAppointment()
            }
        }

        // Book Now is enabled only while the terms box is ticked, and its background is swapped to
        // match.
        cbAcceptTerms.setOnCheckedChangeListener { buttonView, isChecked ->
            tvBookNow.isEnabled = isChecked
            if (isChecked) {
                tvBookNow.background = ContextCompat.getDrawable(getBaseActivity(), R.drawable.round_solid_border_bg_brown)
            } else {
                tvBookNow.background = ContextCompat.getDrawable(getBaseActivity(), R.drawable.round_solid_border_bg_gray)
            }
        }
        llServiceDetail.setOnClickListener {
            val intent = Intent(this, SelectedServiceListActivity::class.java)
            intent.putParcelableArrayListExtra("serviceInfoList", serviceInfoList)
            // 786 is matched in onActivityResult, which reads the edited list back from the result
            // and redraws the summary.
            startActivityForResult(intent, 786)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return leaves the current list and summary untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                786 -> {
                    serviceInfoList = data?.getParcelableArrayListExtra("serviceInfoList")
                    println("----** serviceInfoList : $serviceInfoList")
                    setDataList()
                }
            }
        }
    }

    private fun setToolBar() {
        tvTitle.text = resources.getString(R.string.title_appointment)
        ivBack.setOnClickListener {
            onBackPressed()
        }
        ivBookingDetail.visibility = View.VISIBLE
        ivBookingDetail.setOnClickListener {
            // Opens the expert's availability screen, passing the name and the id converted to an
            // integer string.
            val intent = Intent(getBaseActivity(), ExpertAvailabilityActivity::class.java)
            intent.putExtra("expertName", expertInfo.name)
            intent.putExtra("expertId", expertInfo.id.toInt().toString())
            startActivity(intent)
        }
    }

    private fun setData() {
        if (this::serviceInfo.isInitialized) {
            tvServiceCategory.text = getCategoryName(serviceInfo.categoryId)
            tvServiceType.text = serviceInfo.name
            tvServiceCost.text = "${serviceInfo.cost} GH₵"
            tvExpertName.text = expertInfo.name
            val duration = serviceInfo.duration.toDouble().toInt()
            if (duration > 0) {
                val hours: Int = duration / 60
                val mins = duration % 60
                tvServiceDuration.text = "${hours}hrs ${mins}min"
            }
        } else {
            ToastShow.Short(getBaseActivity(), "Service info not available")
        }

    }

    /* setting data here in the case of more than one item in the list */
    private fun setDataList() {
        println("----**serviceInfoList-$serviceInfoList")
        // For a non-empty list, the category view shows the last item's category. Each name is
        // followed by ", ". Cost and duration come from getCost and getDuration, which weight each
        // service by itemCount.
        if (serviceInfoList?.isNotEmpty()!!) {
            var category = ""
            val name = StringBuilder()
            val cost = StringBuilder()
            serviceInfoList?.forEach {
                category = getCategoryName(it.categoryId)
                name.append(it.name + ", ")
                cost.append(it.cost)
            }
            tvServiceCategory.text = category
            tvServiceType.text = name.toString()
            tvServiceCost.text = this.getCost().toString() + " GH₵"
            val duration = this.getDuration()
            if (duration > 0) {
                val hours: Int = duration / 60
                val mins = duration % 60
                tvServiceDuration.text = "${hours}hrs ${mins}min"
            }
            tvExpertName.text = expertInfo.name
        } else {
            // An empty list blanks every summary field with "-".
            ToastShow.Short(getBaseActivity(), "Service info not available..")
            tvServiceCategory.text = "-"
            tvServiceType.text = "-"
            tvServiceCost.text = "-"
            tvServiceDuration.text = "-"
        }
    }

    /**
     * Maps category ids "1" to "3" to string resources; any other id shows "N/A".
     */
    private fun getCategoryName(categoryId: String) = when (categoryId) {
        "1" -> resources.getString(R.string.service_hair)
        "2" -> resources.getString(R.string.service_nails)
        "3" -> resources.getString(R.string.service_makeup)
        else -> "N/A"
    }

    private fun datePicker() {
        val c = Calendar.getInstance()
        // initial dialog date is tomorrow
        val DAY = c[Calendar.DAY_OF_MONTH] + 1
        val MONTH = c[Calendar.MONTH]
        val YEAR = c[Calendar.YEAR]

        val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    date_time = "" + dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
                    timePicker()
                }, YEAR, MONTH, DAY
        )
        // 86,400,000 ms is 24 hours, so the earliest selectable day is the one after today.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() + 86400000
        datePickerDialog.show()
    }

    private fun timePicker() {
        /**
         * Calendar instance to get the hours and minutes
         */
        val c = Calendar.getInstance()
        // The dialog starts at the current hour and minute in 24-hour mode.
        var hour = c[Calendar.HOUR_OF_DAY]
        var minute = c[Calendar.MINUTE]

        /**
         * Launch time picket dialog
         */
        val timePickerDialog = TimePickerDialog(
                this,
                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                    hour = hourOfDay
                    minute = minuteOfHour
                    // Neither part is zero-padded, so 9:05 appends " 9:5". The text is then
                    // reformatted from the dd_MM_yyyy_hh_mm pattern into the display pattern.
                    // Validation later parses that display text back.
                    date_time = "$date_time $hourOfDay:$minuteOfHour"
                    /**
                     *  Display Selected date in the EditText
                     */
                    etAppointmentDate.setText(DateUtil.parseDate(date_time, DateUtil.pattern_dd_MM_yyyy_hh_mm, DateUtil.pattern_E_MM_dd_yyyy_hh_mm_a))
                }, hour, minute, true
        )

        timePickerDialog.show()
    }

    private fun validateAppointment() {
        println("----**validateAppointment")
        val apDate = etAppointmentDate.text.toString()
        val name = etName.text.toString()
        val number = etNumber.text.toString()
        val location = etLocation.text.toString()

        // Gender is "Female" whenever the male button is not checked, including when neither
        // button is checked.
        val gender = if (rbMale.isChecked) "Male" else "Female"
        // Only the first empty field is reported, in the order date, name, number, location;
        // requirements may be empty.
        val errorMessage = when {
            apDate.isEmpty() -> Constant.valid_appointmentDateTime
            name.isEmpty() -> Constant.valid_name
            number.isEmpty() -> Constant.valid_number
            location.isEmpty() -> Constant.valid_location
            else -> ""
        }
        // This path books the single serviceInfo; serviceInfoList belongs to the multi-service path.
        if (!this::serviceInfo.isInitialized) {
            ToastShow.Short(this, "No service selected")
            return
        }
        // The missing-service return comes first, so that toast wins even when fields are also
        // empty.
        if (errorMessage.isEmpty()) {
            val validateMap = HashMap<String, String>()
            validateMap["name"] = name
            validateMap["mobile"] = number
            validateMap["gender"] = gender
            validateMap["location"] = location
            validateMap["requirements"] = etEnterRequirement.text.toString()
            // start_time converts the displayed text back into the server pattern. end_time adds
            // the service duration, in minutes, to the same start.
            validateMap["start_time"] = DateUtil.parseDate(apDate, DateUtil.pattern_E_MM_dd_yyyy_hh_mm_a, DateUtil.pattern_yyyy_MM_dd_hh_mm_ss)
            validateMap["end_time"] = getEndTime(apDate)
            validateMap["cost"] = serviceInfo.cost
            validateMap["duration"] = serviceInfo.duration
            validateMap["expertName"] = expertInfo.name!!
            validateMap["expert_id"] = expertInfo.id.toInt().toString()
            // services is a one-element JSON array serialized to a string, since the map only
            // holds strings.
            validateMap["services"] = getServiceSingle(serviceInfo)
            println("----** single req : $validateMap")
            bookAppointment(validateMap)
        } else {
            ToastShow.Short(getBaseActivity(), errorMessage)
        }
    }

    private fun validateAppointmentList() {
        println("----**validateAppointmentList")
        val apDate = etAppointmentDate.text.toString()
        val name = etName.text.toString()
        val number = etNumber.text.toString()
        val location = etLocation.text.toString()

        val gender = if (rbMale.isChecked) "Male" else "Female"
        val errorMessage = when {
            apDate.isEmpty() -> Constant.valid_appointmentDateTime
            name.isEmpty() -> Constant.valid_name
            number.isEmpty() -> Constant.valid_number
            location.isEmpty() -> Constant.valid_location
            else -> ""
        }
        // Mirrors the single path, but requires a non-null, non-empty list instead of serviceInfo.
        if (serviceInfoList.isNullOrEmpty()) {
            ToastShow.Short(this, "No service selected")
            return
        }
        if (errorMessage.isEmpty()) {
            val validateMap = HashMap<String, String>()
            validateMap["name"] = name
            validateMap["mobile"] = number
            validateMap["gender"] = gender
            validateMap["location"] = location
            validateMap["requirements"] = etEnterRequirement.text.toString()
            validateMap["start_time"] = DateUtil.parseDate(apDate, DateUtil.pattern_E_MM_dd_yyyy_hh_mm_a, DateUtil.pattern_yyyy_MM_dd_hh_mm_ss)
            validateMap["end_time"] = getEndTimeList(apDate)
            // Cost and duration here are itemCount-weighted totals, and end_time is based on the
            // same total duration.
            validateMap["cost"] = this.getCost().toString()
            validateMap["duration"] = this.getDuration().toString()
            validateMap["expertName"] = expertInfo.name!!
            validateMap["expert_id"] = expertInfo.id.toInt().toString()
            validateMap["services"] = this.getServiceList()
            println("----** final map $validateMap")
            bookAppointment(validateMap)
        } else {
            ToastShow.Short(getBaseActivity(), errorMessage)
        }
    }

    private fun getCost(): Int {
        var cost = 0
        serviceInfoList?.forEach {
            println("----** cost - ${it.cost}")
            // Each cost is truncated to whole units before multiplying: cost "12.5" with itemCount
            // "2" adds 24. A null list gives 0.
            cost += it.cost.toDouble().toInt() * it.itemCount.toInt()
        }
        return cost
    }

    private fun getDuration(): Int {
        var duration = 0
        serviceInfoList?.forEach {
            println("----** duration - ${it.duration}")
            println("----** itemCount - ${it.itemCount}")
            println("----** cost - ${it.cost}")
            // Unlike cost, duration is parsed directly with toInt, so it must be an integer
            // string: "30" minutes with itemCount "3" adds 90.
            duration += it.duration.toInt() * it.itemCount.toInt()
        }
        return duration
    }

    private fun getSingleCost(qty: Int, cost: String) = cost.toDouble().toInt() * qty

    private fun getSingleDuration(qty: Int, duration: String) = duration.toInt() * qty

    private fun getServiceList(): String {
        val result = JSONArray()
        serviceInfoList?.forEach {
            val json = JSONObject()
            json.put("duration", it.duration)
            json.put("serviceName", it.name)
            json.put("service_id", it.id.toInt())
            json.put("cost", it.cost)
            json.put("category_id", it.categoryId)
            json.put("description", it.description)
            json.put("quantity", it.itemCount.toInt())
            // Per-line totals are the unit values multiplied by quantity, using the same
            // truncation as getCost and getDuration.
            json.put("totalCost", getSingleCost(it.itemCount.toInt(), it.cost))
            json.put("totalDuration", getSingleDuration(it.itemCount.toInt(), it.duration))
            result.put(json)
        }
        return result.toString()
    }

    private fun getServiceSingle(serviceInfo: ServiceInfo): String {
        val result = JSONArray()
        val json = JSONObject()
        json.put("duration", serviceInfo.duration)
        json.put("serviceName", serviceInfo.name)
        json.put("service_id", serviceInfo.id.toInt())
        json.put("cost", serviceInfo.cost)
        json.put("category_id", serviceInfo.categoryId)
        json.put("description", serviceInfo.description)
        json.put("quantity", serviceInfo.itemCount.toInt())
        // totalCost and totalDuration repeat the unit values as given, with no quantity factor.
        json.put("totalCost", serviceInfo.cost)
        json.put("totalDuration", serviceInfo.duration)
        result.put(json)

        return result.toString()
    }

    private fun getEndTime(dateTime: String): String {
        val startDate = DateUtil.getDateFromString(dateTime, DateUtil.pattern_E_MM_dd_yyyy_hh_mm_a)
        // Parses the display text into a Date, shifts it by the service's minutes and formats it
        // for the server; a 90-minute service starting at 10:00 ends at 11:30.
        val endTime = DateUtil.parseDate(DateUtil.addMinutesToDate(serviceInfo.duration.toInt(), startDate), DateUtil.pattern_yyyy_MM_dd_hh_mm_ss)
        Log.d(TAG, "getEndTime: $endTime")
        return endTime
    }

    private fun getEndTimeList(dateTime: String): String {
        val startDate = DateUtil.getDateFromString(dateTime, DateUtil.pattern_E_MM_dd_yyyy_hh_mm_a)
        // Same steps as getEndTime, but it shifts by the summed, itemCount-weighted duration of
        // the list.
        val endTime = DateUtil.parseDate(DateUtil.addMinutesToDate(getDuration(), startDate), DateUtil.pattern_yyyy_MM_dd_hh_mm_ss)
        Log.d(TAG, "getEndTime: $endTime")
        return endTime
    }

    private fun bookAppointment(param: HashMap<String, String>) {
        // When the device is offline, nothing is sent and no progress bar appears.
        if (NetworkUtil.isOnlineValidation(getBaseActivity())) {
            showProgressBar()
            val apiService = ApiClient.getClient().create(ApiService::class.java)
            apiService.bookAppointment(param).enqueue(object : Callback<BookingStatusResponse> {
                override fun onResponse(call: Call<BookingStatusResponse>, response: Response<BookingStatusResponse>) {
                    hideProgressBar()
                    // body() is null for non-success HTTP codes, and then only the progress bar is
                    // hidden. Otherwise the server message is toasted, and the screen closes only
                    // when success is true.
                    val bookingStatusResponse = response.body()
                    bookingStatusResponse?.let {
                        ToastShow.Short(getBaseActivity(), it.message)
                        if (it.success) {
                            finish()
                        }
                    }
                }

                // Network or conversion failures are only logged, and the form stays open so the
                // user can submit again.
                override fun onFailure(call: Call<BookingStatusResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }

    }

    /**
     * Takes a View, which fits a layout onClick attribute; nothing in this class calls it.
     */
    fun startTermsCondition(view: View) {
        startActivity(Intent(getBaseActivity(), TermsConditionActivity::class.java))
    }

}
