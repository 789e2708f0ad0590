/*
 * Shows one service image as a ViewPager2 page. newInstance stores the ImageString in the
 * arguments bundle under "info", so a fragment recreated by the system still has its data.
 * onCreateView reads it back and loads the image's name as a URI with Picasso, showing the
 * placeholder while loading, or on its own when no image is found.
 */
package com.talvibex.activity.user

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.talvibex.R
import com.talvibex.model.ImageString
import com.squareup.picasso.Picasso

class ServicePagerFragment() : Fragment() {

    companion object {
        fun newInstance(imageInfo: ImageString): ServicePagerFragment {
            val fragment = ServicePagerFragment()
            val args = Bundle()
            args.putParcelable("info",imageInfo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false)
        // The arguments must exist, so the fragment has to be built through newInstance; with the
        // bare constructor, this line throws.
        var serviceImage = arguments!!.getParcelable<ImageString>("info")

        if(serviceImage != null){
            Picasso.with(activity).load(Uri.parse(serviceImage.name)).placeholder(R.drawable.ic_placeholder).into(rootView.findViewById<ImageView>(R.id.ivServicePic))
        }else{
            rootView.findViewById<ImageView>(R.id.ivServicePic).setImageResource(R.drawable.ic_placeholder)
        }

        return rootView
    }
}
