/*
 * Shows one row per booked service in a RecyclerView, filling each row's category, service name,
 * cost, duration and quantity from a BookingServices item. The adapter inflates the row layout
 * into a Holder and passes each list item to Holder.bind. Holder.bind formats the values and maps
 * the category id through getCategoryName. The list is fixed when the adapter is built, and each
 * bind reads it by position.
 */
package com.talvibex.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talvibex.R
import com.talvibex.model.BookingServices
import com.talvibex.widget.CustomTextView

class ServiceListAdapter(val context: Context, val list: List<BookingServices>) :
    RecyclerView.Adapter<ServiceListAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCategory: CustomTextView = itemView.findViewById(R.id.tvCategory)
        val tvType: CustomTextView = itemView.findViewById(R.id.tvType)
        val tvCost: CustomTextView = itemView.findViewById(R.id.tvCost)
        val tvDuration: CustomTextView = itemView.findViewById(R.id.tvDuration)
        val tvQuantity: CustomTextView = itemView.findViewById(R.id.tvQuantity)


        fun bind(context: Context, model: BookingServices) {

            tvCategory.text = getCategoryName(context, model.category_id)
            // The cost string is shown as stored, with a space and the currency suffix added and
            // no number formatting.
            tvCost.text = model.totalCost + " GH\u20b5"

            // The booked minutes (duration times quantity), split into hours and minutes
            val duration = model.totalDuration.toDouble().toInt()
            if (duration > 0) {
                val hours: Int = duration / 60
                val minutes: Int = duration % 60
                tvDuration.text = "${hours}hrs $minutes" + "min"
            } else {
                tvDuration.text = ""
            }
            tvType.text = model.serviceName

            tvQuantity.text = model.quantity


        }

        fun getCategoryName(context: Context, categoryId: String): String {

            // Only the ids "1", "2" and "3" map to localized category names. Any other value,
            // including an empty id, shows the literal "N/A", which is not taken from resources.
            return when (categoryId) {
                "1" -> {
                    context.resources.getString(R.string.service_hair)
                }
                "2" -> {
                    context.resources.getString(R.string.service_nails)
                }
                "3" -> {
                    context.resources.getString(R.string.service_makeup)
                }
                else -> {
                    "N/A"
                }
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceListAdapter.Holder {
        // The parent is passed so the row gets the parent's layout params, and attachToRoot is
        // false because RecyclerView attaches the view itself.
        var view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_services_adapter,
                parent,
                false
            )
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(context, list.get(position))
    }


}
