/*
 * Lists services in one of two modes chosen at construction. In admin mode each row shows edit and
 * delete controls; otherwise it shows a selection checkbox and, for checked rows, a quantity
 * counter. Binding fills the text from ServiceInfo and wires taps to one listener as CLICK,
 * EDIT_RECORD or DELETE_RECORD, with the position taken at bind time. The checkbox and counter
 * buttons write straight into the ServiceInfo objects of the shared list, and after counter taps
 * the whole list is rebound so that counts and positions stay current.
 */
package com.talvibex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvibex.R;
import com.talvibex.model.ServiceInfo;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    private List<ServiceInfo> serviceInfoList;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickEventListener onItemClickEventListener;
    private RecyclerView mRecyclerView;
    /**
     * This is a boxed Boolean that setData unboxes, so it must not be null.
     */
    private Boolean isAdminView;

    public ServiceAdapter(Context context, List<ServiceInfo> serviceInfoList, Boolean isAdminView) {
        this.context = context;
        this.isAdminView = isAdminView;
        this.serviceInfoList = serviceInfoList;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public ServiceAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(inflater.inflate(R.layout.adapter_service_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceAdapter.ServiceViewHolder holder, int position) {

        // The position and serviceInfo captured below stay fixed until the next bind. Every
        // mutator here calls notifyDataSetChanged, so rows are rebound and pick up their new
        // positions.
        ServiceInfo serviceInfo = serviceInfoList.get(position);
        holder.setData(serviceInfo);

        holder.ivEditService.setOnClickListener(view -> {
            if (onItemClickEventListener != null) {
                onItemClickEventListener.onItemClickListener(position, serviceInfo, OnItemClickEventListener.EDIT_RECORD);
            }
        });

        holder.itemView.setOnClickListener(view -> {
            if (onItemClickEventListener != null) {
                onItemClickEventListener.onItemClickListener(position, serviceInfo, OnItemClickEventListener.CLICK);
            }
        });

        holder.ivDeleteService.setOnClickListener(view -> {
            if (onItemClickEventListener != null) {
                onItemClickEventListener.onItemClickListener(position, serviceInfo, OnItemClickEventListener.DELETE_RECORD);
            }
        });

        holder.tvIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments the count on the shared model, then rebinds every row so that tvCount
                // shows the new value.
                serviceInfo.setItemCount(serviceInfo.getItemCount() + 1);
                ServiceAdapter.this.notifyDataSetChanged();

            }
        });

        holder.tvDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of 1 is left as it is, so this button never takes a count of 1 or more
                // below 1; for example, 3 → 2 → 1 → 1.
                if (serviceInfo.getItemCount() != 1) {
                    serviceInfo.setItemCount(serviceInfo.getItemCount() - 1);
                }
                ServiceAdapter.this.notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceInfoList.size();
    }

    /**
     * Removes the element at the given position.
     */
    public void removeElement(int position) {
        // Removes the item from the same list the caller passed in, and the full rebind refreshes
        // the positions captured by every row's listeners.
        serviceInfoList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns that shared list, whose items carry the checked state and counts that the rows set.
     */
    public List<ServiceInfo> getAllServices() {
        return serviceInfoList;
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llAdminEdit, llCounter;
        TextView tvServiceTitle, tvServiceCategoryValue, tvServiceChargeValue, tvServiceDuration, tvDecrease, tvIncrease, tvCount;
        ImageView ivEditService, ivDeleteService;
        CheckBox cbServiceSelected;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            llAdminEdit = itemView.findViewById(R.id.llAdminEdit);
            tvServiceTitle = itemView.findViewById(R.id.tvServiceTitle);
            ivEditService = itemView.findViewById(R.id.ivEditService);
            ivDeleteService = itemView.findViewById(R.id.ivDeleteService);
            tvServiceCategoryValue = itemView.findViewById(R.id.tvServiceCategoryValue);
            tvServiceChargeValue = itemView.findViewById(R.id.tvServiceChargeValue);
            tvServiceDuration = itemView.findViewById(R.id.tvServiceDuration);
            cbServiceSelected = itemView.findViewById(R.id.cbServiceSelected);
            llCounter = itemView.findViewById(R.id.llCounter);
            tvDecrease = itemView.findViewById(R.id.tvDecrease);
            tvIncrease = itemView.findViewById(R.id.tvIncrease);
            tvCount = itemView.findViewById(R.id.tvCount);
        }

        /**
         * Runs on every bind, so each view's visibility and text is set for both outcomes, undoing
         * whatever a recycled holder showed before.
         */
        private void setData(ServiceInfo serviceInfo) {

            if (isAdminView) {
                llAdminEdit.setVisibility(View.VISIBLE);
                cbServiceSelected.setVisibility(View.GONE);
            } else {
                llAdminEdit.setVisibility(View.GONE);
                cbServiceSelected.setVisibility(View.VISIBLE);
            }

            tvServiceTitle.setText(serviceInfo.getName());

            // Duration is in whole minutes, e.g. 135 → "2hrs 15min". For 0 or less,
            // tvServiceDuration is left blank.
            int duration = Integer.parseInt(serviceInfo.getDuration());
            // Integer.parseInt throws NumberFormatException for a null or non-numeric duration,
            // and nothing here catches it.
            if (duration > 0) {
                int hrs = duration / 60;
                int min = duration % 60;
                tvServiceDuration.setText(hrs + "hrs "+min+"min");
            } else {
                tvServiceDuration.setText("");
            }
            tvServiceChargeValue.setText(serviceInfo.getCost());

            String serviceCategory = "";
            // Category ids "1" to "3" map to string resources, and any other id leaves the
            // category text blank.
            switch (serviceInfo.getCategoryId()){
                case "1":
                    serviceCategory = context.getResources().getString(R.string.service_hair);
                    break;

                case "2":
                    serviceCategory = context.getResources().getString(R.string.service_nails);
                    break;

                case "3":
                    serviceCategory = context.getResources().getString(R.string.service_makeup);
                    break;
            }

            tvServiceCategoryValue.setText(serviceCategory);

            llCounter.setVisibility(View.GONE);
            tvCount.setText(serviceInfo.getItemCount().toString());

            // The old listener is cleared first because a recycled holder still carries the
            // listener bound to its previous ServiceInfo. Without this, setChecked below would
            // fire that listener and write this row's state into the other item.
            cbServiceSelected.setOnCheckedChangeListener(null);

            //set your object's last status
            if(serviceInfo.getChecked()) {
                llCounter.setVisibility(View.VISIBLE);
            } else {
                llCounter.setVisibility(View.GONE);
            }
            cbServiceSelected.setChecked(serviceInfo.getChecked());

            cbServiceSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    System.out.println("----**onCheckedChanged");
                    serviceInfo.setChecked(isChecked);
                    // Setting the same state again does not fire this listener a second time,
                    // because CompoundButton only notifies on an actual change.
                    cbServiceSelected.setChecked(serviceInfo.getChecked());

                    if (isChecked) {
                        llCounter.setVisibility(View.VISIBLE);
                    } else {
                        llCounter.setVisibility(View.GONE);
                    }
                    System.out.println("----**is checked "+serviceInfo.getChecked());

                    // The listener is told only after the model and the counter visibility are
                    // updated, so the new checked state is already in the list.
                    onItemClickEventListener.onItemChecked();
                }
            });
        }
    }

    /**
     * CLICK, EDIT_RECORD and DELETE_RECORD are the clickType values passed to onItemClickListener.
     * onItemChecked carries no data, so the receiver has to read selection state from the list.
     */
    public interface OnItemClickEventListener {
        int CLICK = 0;
        int EDIT_RECORD = 1;
        int DELETE_RECORD = 2;

        void onItemClickListener(int position, ServiceInfo serviceInfo, int clickType);

        void onItemChecked();
    }

    public void setOnItemClickEventListener(OnItemClickEventListener onItemClickEventListener) {
        this.onItemClickEventListener = onItemClickEventListener;
    }
}
