/*
 * Feeds a RecyclerView with a flat list of booking rows mixed with date header rows, and uses
 * StickyAdapter so the current section's header stays pinned at the top. Each BookItemInfo carries
 * its own view type and the position of its section header, so the list must already be ordered
 * with every header ahead of its items. Header rows show the formatted appointment date. Item rows
 * show the time, customer, expert, joined category and service names, and a status colour, and
 * pass taps to an optional listener.
 */
package com.talvibex.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talvibex.R;
import com.talvibex.model.BookItemInfo;
import com.talvibex.model.Section;
import com.talvibex.utils.DateUtil;
import com.talvibex.widget.CustomTextView;
import com.shuhart.stickyheader.StickyAdapter;

import java.util.List;

public class BookHistoryAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<BookItemInfo> items;
    private Activity context;
    private OnItemClickListener onItemClickListener;

    public BookHistoryAdapter(Activity context, List<BookItemInfo> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Both header types use the header layout. Every other type uses the booking row layout.
        if (viewType == Section.HEADER || viewType == Section.CUSTOM_HEADER) {
            //section header layout
            holder = new BookHeaderViewHolder(inflater.inflate(R.layout.adapter_booking_header, parent, false));
        } else {
            //item layout
            holder = new BookViewHolder(inflater.inflate(R.layout.adapter_booking_log_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read from the item itself, so it matches what getItemViewType reported and
        // the holder class created for it. Any type that is not a header is bound as a booking
        // row.
        int viewType = items.get(position).getType();
        if (viewType == Section.HEADER || viewType == Section.CUSTOM_HEADER) {
            ((BookHeaderViewHolder) holder).setData(items.get(position));
        } else if (viewType == Section.ITEM) {
            ((BookViewHolder) holder).setData(items.get(position));
        } else {
            ((BookViewHolder) holder).setData(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // StickyAdapter uses this to choose which header to pin. The returned index must point at
        // a HEADER or CUSTOM_HEADER entry, because onBindHeaderViewHolder casts its holder to
        // BookHeaderViewHolder.
        return items.get(itemPosition).getSectionPosition();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int headerPosition) {
        ((BookHeaderViewHolder) viewHolder).setData(items.get(headerPosition));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // HEADER makes the pinned header use the same layout as the inline headers.
        return createViewHolder(parent, Section.HEADER);
    }

    public void setOnItemEventListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, BookItemInfo bookItemInfo);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlBookStatusBg;
        CustomTextView tvBookTime;
        CustomTextView tvTimeMidDay;
        CustomTextView tvCustomerName;
        CustomTextView tvExpertName;
        CustomTextView tvBookCategory;
        CustomTextView tvBookType;

        public BookViewHolder(View view) {
            super(view);

            rlBookStatusBg = view.findViewById(R.id.rlBookStatusBg);
            tvBookTime = view.findViewById(R.id.tvBookTime);
            tvTimeMidDay = view.findViewById(R.id.tvTimeMidDay);
            tvCustomerName = view.findViewById(R.id.tvCustomerName);
            tvExpertName = view.findViewById(R.id.tvEName);
            tvBookCategory = view.findViewById(R.id.tvBookCategory);
            tvBookType = view.findViewById(R.id.tvBookType);
        }

        /**
         * Maps the category ids "1", "2" and "3" to localized names. An empty, null or unknown id
         * gives "N/A".
         */
        private String getCategoryNameById(String categoryId) {
            String categoryName = "N/A";
            if (!TextUtils.isEmpty(categoryId)) {
                switch (categoryId) {
                    case "1":
                        categoryName = context.getResources().getString(R.string.service_hair);
                        break;
                    case "2":
                        categoryName = context.getResources().getString(R.string.service_nails);
                        break;
                    case "3":
                        categoryName = context.getResources().getString(R.string.service_makeup);
                        break;
                }
            }
            return categoryName;
        }

        private void setData(BookItemInfo bookItemInfo) {

            // The start time is reformatted with the hh_mm_a output pattern and split on the
            // space. A result such as "10:30 AM" becomes "10:30" and "AM". When parseDate returns
            // null, both fields show "N/A".
            String convertedDate = DateUtil.parseDate(bookItemInfo.getStartTime(), DateUtil.pattern_yyyy_MM_dd_hh_mm_ss, DateUtil.pattern_hh_mm_a);
            if (convertedDate != null) {
                tvBookTime.setText(convertedDate.split(" ")[0]);
                tvTimeMidDay.setText(convertedDate.split(" ")[1]);
            } else {
                tvBookTime.setText("N/A");
                tvTimeMidDay.setText("N/A");
            }
            tvCustomerName.setText(bookItemInfo.getName());
            tvExpertName.setText(bookItemInfo.getExpertName());

            StringBuilder categoryName = new StringBuilder();
            StringBuilder serviceName = new StringBuilder();
            // Every name is followed by ", ", and removeLastChar then drops the last two
            // characters. For the services Hair and Nails this builds "Hair, Nails, " and shows
            // "Hair, Nails".
            if (bookItemInfo.getBookingServices().size() > 0) {
                for (int i = 0; i < bookItemInfo.getBookingServices().size(); i++) {
                    categoryName.append(getCategoryNameById(bookItemInfo.getBookingServices().get(i).getCategory_id()) + ", ");
                    serviceName.append(bookItemInfo.getBookingServices().get(i).getServiceName() + ", ");
                }
            }
            tvBookCategory.setText(removeLastChar(categoryName.toString()));
            tvBookType.setText(removeLastChar(serviceName.toString()));

            // Only accept, reject and pending, in any letter case, set a colour. Any other status
            // leaves the background as it already was.
            if (bookItemInfo.getStatus().equalsIgnoreCase("accept")) {
                rlBookStatusBg.setBackgroundColor(context.getResources().getColor(R.color.book_green));
            } else if (bookItemInfo.getStatus().equalsIgnoreCase("reject")) {
                rlBookStatusBg.setBackgroundColor(context.getResources().getColor(R.color.book_red));
            } else if (bookItemInfo.getStatus().equalsIgnoreCase("pending")) {
                rlBookStatusBg.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            }

            // The listener field is read at click time, so a listener set after binding still gets
            // taps. getAdapterPosition gives the row's current position rather than its position
            // at bind time.
            itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(getAdapterPosition(), bookItemInfo);
                }
            });
        }
    }


    public static class BookHeaderViewHolder extends RecyclerView.ViewHolder {

        CustomTextView tvBookTimeHeader;

        public BookHeaderViewHolder(View itemView) {
            super(itemView);
            tvBookTimeHeader = itemView.findViewById(R.id.tvBookTimeHeader);
        }

        protected void setData(BookItemInfo bookItemInfo) {
            // The header shows the appointment date, reformatted from the yyyy_MM_dd pattern to
            // the E_MM_dd_yyyy pattern. The text is set even when parseDate returns null.
            String convertedDate = DateUtil.parseDate(bookItemInfo.getDateOfAppointment(), DateUtil.pattern_yyyy_MM_dd, DateUtil.pattern_E_MM_dd_yyyy);
            tvBookTimeHeader.setText(convertedDate);
        }
    }

    /**
     * Strips the trailing ", " separator added in setData and returns an empty string for empty
     * input. It removes the last two characters whatever they are.
     */
    public static String removeLastChar(String str) {
        String str2;
        if (str.length() > 0) {
            str2 = removeLastChars(str, 2);
        } else {
            str2 = "";
        }
        return str2;
    }

    /**
     * Throws StringIndexOutOfBoundsException when chars is larger than the length. setData only
     * passes strings that end in ", ", so they always have at least two characters.
     */
    public static String removeLastChars(String str, int chars) {
        return str.substring(0, str.length() - chars);
    }
}
