/*
 * Shows the details of one service, passed in the launching intent, together with its expert, and
 * lets users who are not the owner start booking it. onCreate inflates the layout, sets the
 * toolbar title and then calls init, which reads the "editServiceInfo" and "editExpertInfo"
 * parcelable extras and fills the text views. init also feeds the service images into a ViewPager2
 * through the inner adapter, with a tab-layout mediator and a zoom-out transformer; each page is a
 * ServicePagerFragment. The schedule button forwards the service, as a one-item list, plus the
 * expert to AppointmentActivity.
 */
package com.talvibex.activity.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.talvibex.R
import com.talvibex.common.Constant
import com.talvibex.common.ToastShow
import com.talvibex.core.BaseActivity
import com.talvibex.model.ExpertInfo
import com.talvibex.model.ImageString
import com.talvibex.model.ServiceInfo
import com.talvibex.widget.CustomTextView
import com.google.android.material.tabs.TabLayoutMediator

class ServiceDetailActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_detail)
        setToolBar()
        init()
    }

    private fun setToolBar() {
        // The title comes from the global Constant.categoryId, not from the service's own
        // category, which init shows separately in tvServiceCategory.
        findViewById<CustomTextView>(R.id.tvTitle).text = getCategoryName(Constant.categoryId)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Maps "1", "2" and "3" to the hair, nails and makeup strings; any other id, including an
     * empty one, keeps the generic service title.
     */
    private fun getCategoryName(categoryId: String) : String {
        var categoryName = resources.getString(R.string.title_service)

        when(categoryId){
            "1" -> categoryName = resources.getString(R.string.service_hair)
            "2" -> categoryName = resources.getString(R.string.service_nails)
            "3" -> categoryName = resources.getString(R.string.service_makeup)
        }

        return categoryName
    }

    private fun init() {
        // Either extra may be missing. Each is null-checked before use, so the screen still opens
        // and only shows a toast when the service is absent.
        val serviceInfo = intent.getParcelableExtra<ServiceInfo>("editServiceInfo")
        val expertInfo = intent.getParcelableExtra<ExpertInfo>("editExpertInfo")

        if (serviceInfo != null){
            // The pager is shown only when there is at least one image; otherwise it is hidden so
            // that no empty area is reserved for it.
            if(serviceInfo.images != null && serviceInfo.images.size >0){
                findViewById<ViewPager2>(R.id.vpServiceImage).visibility = View.VISIBLE
                val pagerAdapter = ScreenSlidePagerAdapter(this,serviceInfo.images)
                findViewById<ViewPager2>(R.id.vpServiceImage).adapter = pagerAdapter
                findViewById<ViewPager2>(R.id.vpServiceImage).setPageTransformer(ZoomOutPageTransformer())

                // The tab callback is empty, so the tabs carry no text and only act as page dots.
                // attach needs the adapter already set on the pager, which is why it runs after
                // the adapter assignment.
                TabLayoutMediator(findViewById(R.id.into_tab_layout), findViewById<ViewPager2>(R.id.vpServiceImage)) { tab, position ->//setting tab over viewpager
                }.attach()
            }else{
                findViewById<ViewPager2>(R.id.vpServiceImage).visibility = View.GONE
            }

            findViewById<CustomTextView>(R.id.tvServiceCategory).text = getCategoryName(serviceInfo.categoryId)
            findViewById<CustomTextView>(R.id.tvServiceType).text = serviceInfo.name
            findViewById<CustomTextView>(R.id.tvServiceCost).text = String.format(resources.getString(R.string.service_cost),serviceInfo.cost)

            // The duration is converted to Double and then truncated to whole minutes. For example
            // 90 gives "1 hrs 30 min" and 45 gives "0 hrs 45 min"; zero or less leaves the view's
            // layout text.
            val time = serviceInfo.duration.toDouble().toInt()
            if(time > 0){
                val hours = time / 60 //since both are ints, you get an int
                val minutes = time % 60
                 findViewById<CustomTextView>(R.id.tvServiceDuration).text = "$hours hrs $minutes min"
            }

        }else{
            ToastShow.Short(getBaseActivity(),"Service info not available")
        }

        if (expertInfo != null){
            findViewById<CustomTextView>(R.id.tvServiceExpert).text = expertInfo.name
        }

        // An empty description shows "--" as a placeholder; any other value, including a blank one
        // made of spaces, is shown as it is.
        if(serviceInfo != null){
            if(serviceInfo.description == ""){
                findViewById<CustomTextView>(R.id.tvDesc).text = "--"
            }else{
                findViewById<CustomTextView>(R.id.tvDesc).text = serviceInfo.description
            }
        }

        // The booking button is hidden whenever isOwnerLogin() returns true, so owners cannot book
        // from this screen.
        if(isOwnerLogin()){
            findViewById<CustomTextView>(R.id.tvScheduleAppointment).visibility = View.GONE
        }else{
            findViewById<CustomTextView>(R.id.tvScheduleAppointment).visibility = View.VISIBLE
        }

        // The listener is set even when the button is hidden, and it does nothing when no service
        // was passed.
        findViewById<CustomTextView>(R.id.tvScheduleAppointment).setOnClickListener {

            if(serviceInfo != null){
                val serviceInfoList = ArrayList<ServiceInfo>()
                // Marks the shown service object itself as checked and wraps it in a single-item
                // list, the form that the "serviceInfoList" extra carries; expertInfo is forwarded
                // even if null.
                serviceInfo.checked = true
                serviceInfoList.add(serviceInfo)

                val intent = Intent(getBaseActivity(),AppointmentActivity::class.java)
                    intent.putExtra("from_where","expert_detail")
                        intent.putParcelableArrayListExtra("serviceInfoList",serviceInfoList)
                            intent.putExtra("editExpertInfo",expertInfo)
                startActivity(intent)

            }
        }


    }

    /**
     * Creates one ServicePagerFragment per image at the matching index; FragmentStateAdapter ties
     * these fragments' lifecycle to the activity.
     */
    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity,imagelist:List<ImageString>) : FragmentStateAdapter(fa) {

        private var imagelist:List<ImageString> = imagelist


        override fun getItemCount(): Int = imagelist.size

        override fun createFragment(position: Int): Fragment {
            return ServicePagerFragment.newInstance(imagelist[position])
        }
    }

    /**
     * Shrinks and fades pages as they move away from the centre: position 0 is the current page
     * and ±1 is a neighbour one page width off.
     */
    class ZoomOutPageTransformer : ViewPager2.PageTransformer {
        private val MIN_SCALE = 0.85f
        private val MIN_ALPHA = 0.5f
        override fun transformPage(view: View, position: Float) {
            view.apply {
                val pageWidth = width
                val pageHeight = height
                when {
                    position < -1 -> { // [-Infinity,-1)
                        // This page is way off-screen to the left.
                        alpha = 0f
                    }
                    position <= 1 -> { // [-1,1]
                        // Modify the default slide transition to shrink the page as well
                        val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
                        val vertMargin = pageHeight * (1 - scaleFactor) / 2
                        val horzMargin = pageWidth * (1 - scaleFactor) / 2
                        // This pulls a shrunken page back toward the centre. With a width of 1000,
                        // a height of 2000 and a scale of 0.9, horzMargin is 50 and vertMargin is
                        // 100, so the shift is 50 - 50 = 0.
                        translationX = if (position < 0)  horzMargin - vertMargin / 2 else  -horzMargin + vertMargin / 2

                        // Scale the page down (between MIN_SCALE and 1)
                        scaleX = scaleFactor
                        scaleY = scaleFactor


                        // Fade the page relative to its size.
                        alpha = (MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA))
                    }
                    else -> { // (1,+Infinity]
                        // This page is way off-screen to the right.
                        alpha = 0f
                    }
                }
            }
        }
    }
}
