/*
 * Binds a list of ExpertInfo to rows that show the name, rating and profile photo, and makes each
 * row open that expert's detail screen. The isAdminView flag, fixed when the adapter is built,
 * adds a time icon to the name. In that mode, tapping the name opens the expert's availability
 * screen, while the rest of the row still opens the detail screen.
 */
package com.talvibex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvibex.R;
import com.talvibex.activity.admin.booking.ExpertAvailabilityActivity;
import com.talvibex.activity.admin.expert.ExpertDetailActivity;
import com.talvibex.model.ExpertInfo;
import com.talvibex.utils.NumberUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter<ExpertAdapter.ExpertViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ExpertInfo> expertInfoList;
    private Boolean isAdminView;

    public ExpertAdapter(Context context, List<ExpertInfo> expertInfoList, Boolean isAdminView) {
        this.context = context;
        this.expertInfoList = expertInfoList;
        this.isAdminView = isAdminView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpertViewHolder(inflater.inflate(R.layout.adapter_experts_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExpertViewHolder holder, int position) {
        ExpertInfo expertInfo = expertInfoList.get(position);
        holder.tvProviderName.setText(expertInfo.getName());
        // The rating comes as a string and NumberUtil turns it into a float for the RatingBar.
        holder.ratingServiceProvider.setRating(NumberUtil.parseToFloat(expertInfo.getRating()));
        String imageUrl = expertInfo.getImage();

        // Picasso shows the avatar placeholder while the photo loads. An empty or null URL sets
        // the avatar directly, which also replaces any photo left over from a recycled row.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(context).load(imageUrl).fit().placeholder(R.drawable.ic_profile_avatar).into(holder.ivProfile);
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_profile_avatar);
        }

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ExpertDetailActivity.class);
            intent.putExtra("page_title", context.getResources().getString(R.string.title_expert_profile));
            intent.putExtra("expertId", expertInfo.getId());
            context.startActivity(intent);
        });

        // Both branches set the compound drawable, so a recycled row never keeps a stale icon. In
        // admin mode the name's own click listener handles taps on the name, so they do not open
        // the detail screen.
        if (isAdminView) {
            holder.tvProviderName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_time, 0);
            holder.tvProviderName.setOnClickListener(v -> {
                Intent intent = new Intent(context, ExpertAvailabilityActivity.class);
                intent.putExtra("expertName", expertInfo.getName());
                // The availability screen gets the id as a string, while the detail screen above
                // gets getId() unconverted.
                intent.putExtra("expertId", expertInfo.getId().toString());
                context.startActivity(intent);
            });
        } else {
            holder.tvProviderName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return expertInfoList.size();
    }

    public static class ExpertViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfile;
        TextView tvProviderName;
        RatingBar ratingServiceProvider;

        public ExpertViewHolder(View view) {
            super(view);

            ivProfile = view.findViewById(R.id.ivProfilePic);
            tvProviderName = view.findViewById(R.id.tvTittle);
            ratingServiceProvider = view.findViewById(R.id.ratingServiceProvider);

        }
    }
}
