/*
 * Turns one flat list of appointment rows into a scrolling list with a pinned date header. Each
 * row's type chooses both the layout in onCreateViewHolder and the binding in onBindViewHolder:
 * HEADER and CUSTOM_HEADER rows show a formatted date, and every other type shows a start time, an
 * end time and a coloured status. For the pinned header, the sticky header base class gets a row's
 * header index from getHeaderPositionForItem. It then builds a holder through
 * onCreateHeaderViewHolder and fills it with the row at that index.
 */
package com.talvibex.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talvibex.R;
import com.talvibex.model.ExpertAppointmentInfo;
import com.talvibex.model.Section;
import com.talvibex.utils.DateUtil;
import com.talvibex.widget.CustomTextView;
import com.shuhart.stickyheader.StickyAdapter;

import java.util.List;

public class ExpertAvailabilityAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * The list is held as passed, not copied. Header rows and appointment rows share it, and each
     * row's sectionPosition indexes back into it, so the caller must keep those indices in step
     * with any change to the list before notifying.
     */
    private List<ExpertAppointmentInfo> items;
    private OnItemClickListener onItemClickListener;
    /**
     * Used both to build the inflater and, in AppointmentViewHolder, to look up the status
     * colours.
     */
    private Activity context;

    public ExpertAvailabilityAdapter(Activity context, List<ExpertAppointmentInfo> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The item's type picks the holder as onCreateViewHolder does. Both header types are bound as a
        // day header, and every other type is bound as an appointment row.
        int type = items.get(i).getType();
        if (type == Section.HEADER || type == Section.CUSTOM_HEADER) {
            ((BookHeaderViewHolder) viewHolder).setData(items.get(i));
        } else if (type == Section.ITEM) {
            ((AppointmentViewHolder) viewHolder).setData(items.get(i));
        } else {
            ((AppointmentViewHolder) viewHolder).setData(items.get(i));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The pinned header is built the same way as an in-list HEADER, so both use the
        // same layout and binding.
        return createViewHolder(parent, Section.HEADER);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two header types gets the appointment layout, matching the
        // fallback in onBindViewHolder, so an unknown type still gets a holder that setData can
        // fill.
        RecyclerView.ViewHolder viewHolder;
        if (viewType == Section.HEADER || viewType == Section.CUSTOM_HEADER) {
            viewHolder = new BookHeaderViewHolder(inflater.inflate(R.layout.adapter_booking_header, parent, false));
        } else {
            viewHolder = new AppointmentViewHolder(inflater.inflate(R.layout.adapter_expert_availability, parent, false));
        }
        return viewHolder;
    }

    /**
     * Here i is the index returned by getHeaderPositionForItem, so the header row at that index
     * supplies the date shown in the pinned header.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        ((BookHeaderViewHolder) viewholder).setData(items.get(i));
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Each item stores the index of its section's header row. That index must point to a
        // HEADER item, because onBindHeaderViewHolder casts the holder to BookHeaderViewHolder.
        return items.get(itemPosition).getSectionPosition();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner rather than static because setData reads the adapter's context to pick the status
     * colours.
     */
    public class AppointmentViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tvAppointmentStartTime, tvAppointmentStartTimeAM, tvAppointmentEndTime, tvAppointmentEndTimeAM, tvAppointmentStatus;
        public AppointmentViewHolder(View itemView) {
            super(itemView);

            tvAppointmentStartTime = itemView.findViewById(R.id.tvAppointmentStartTime);
            tvAppointmentStartTimeAM = itemView.findViewById(R.id.tvAppointmentStartTimeAM);
            tvAppointmentEndTime = itemView.findViewById(R.id.tvAppointmentEndTime);
            tvAppointmentEndTimeAM = itemView.findViewById(R.id.tvAppointmentEndTimeAM);
            tvAppointmentStatus = itemView.findViewById(R.id.tvAppointmentStatus);
        }

        private void setData(ExpertAppointmentInfo appointmentInfo) {
            // The start time is converted from one DateUtil pattern to another and then split at
            // spaces. When parseDate returns, say, "09:30 AM", the first view gets "09:30" and the
            // marker view gets "AM". When it returns an empty string, the raw value is shown and
            // the marker view is not set.
            String startTime = DateUtil.parseDate(appointmentInfo.getStartTime(), DateUtil.pattern_yyyy_MM_dd_hh_mm_ss, DateUtil.pattern_hh_mm_a);
            if (TextUtils.isEmpty(startTime)) {
                tvAppointmentStartTime.setText(appointmentInfo.getStartTime());
            } else {
                tvAppointmentStartTime.setText(startTime.split(" ")[0]);
                tvAppointmentStartTimeAM.setText(startTime.split(" ")[1]);
            }

            String endTime = DateUtil.parseDate(appointmentInfo.getEndTime(), DateUtil.pattern_yyyy_MM_dd_hh_mm_ss, DateUtil.pattern_hh_mm_a);
            if (TextUtils.isEmpty(endTime)) {
                tvAppointmentEndTime.setText(appointmentInfo.getEndTime());
            } else {
                tvAppointmentEndTime.setText(endTime.split(" ")[0]);
                tvAppointmentEndTimeAM.setText(endTime.split(" ")[1]);
            }

            tvAppointmentStatus.setText(appointmentInfo.getStatus());
            // Status matching is a case-sensitive substring search checked in order. A status
            // containing "available" is green even if it also contains "busy", and anything that
            // matches neither is light grey.
            if (appointmentInfo.getStatus().contains("available")) {
                tvAppointmentStatus.setTextColor(context.getResources().getColor(R.color.book_green));
            } else if (appointmentInfo.getStatus().contains("busy")) {
                tvAppointmentStatus.setTextColor(context.getResources().getColor(R.color.book_red));
            } else {
                tvAppointmentStatus.setTextColor(context.getResources().getColor(R.color.gray_light));
            }
        }
    }

    /**
     * Static because header binding needs only the row's date, not the adapter's context.
     */
    public static class BookHeaderViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvBookTimeHeader;

        public BookHeaderViewHolder(View itemView) {
            super(itemView);
            tvBookTimeHeader = itemView.findViewById(R.id.tvBookTimeHeader);
        }

        protected void setData(ExpertAppointmentInfo appointmentInfo) {
            // The appointment date is converted between two DateUtil patterns, and whatever
            // parseDate returns, even an empty string, becomes the header text.
            String convertedDate = DateUtil.parseDate(appointmentInfo.getDateOfAppointment(), DateUtil.pattern_yyyy_MM_dd, DateUtil.pattern_E_MM_dd_yyyy);
            tvBookTimeHeader.setText(convertedDate);
        }

    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, ExpertAppointmentInfo info);
    }

    public void setOnItemEventListener(OnItemClickListener onItemEventListener) {
        this.onItemClickListener = onItemEventListener;
    }
}
