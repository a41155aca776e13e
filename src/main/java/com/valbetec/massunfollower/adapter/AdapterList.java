/*
 * Binds user summaries to list rows that show the full name, the username and a 100 by 100 profile
 * picture. Each row carries its position as a tag under the R.string.app_name key. Two listeners
 * shared by all rows read that tag: onClickListener on the remove icon and onOpenProfileListener
 * on the whole row. The list is kept by reference, so callers must notify the adapter after
 * changing it.
 */
package com.valbetec.massunfollower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterList extends RecyclerView.Adapter<AdapterList.ViewHolder> {

    private View.OnClickListener onClickListener;
    private View.OnClickListener onOpenProfileListener;
    private Context context;
    private ArrayList<InstagramUserSummary> mUsers;
    private int selectedPos = 0;

    public AdapterList(Context context, ArrayList<InstagramUserSummary> users,
                              View.OnClickListener onClickListener,View.OnClickListener onOpenProfileListener) {
        this.context = context;
        this.mUsers = users;
        this.onClickListener = onClickListener;
        this.onOpenProfileListener = onOpenProfileListener;
    }


    @Override
    public AdapterList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_follower_list_child, parent, false);

        return new AdapterList.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterList.ViewHolder holder, final int position) {

        // Reads the summary's public full_name, username and profile_pic_url fields directly, with
        // no getters.
        holder.tvNameFull.setText(mUsers.get(position).full_name);

        holder.tvName.setText(mUsers.get(position).username);
        holder.ivUser.setTag(R.string.app_name, position);
        // The tag is reset on each bind because a recycled holder may now stand for a different
        // position.
        holder.btnRemove.setTag(R.string.app_name, position);
        holder.btnRemove.setOnClickListener(onClickListener);

        // The whole row is tagged as well, so a tap anywhere outside the remove icon reaches
        // onOpenProfileListener with the same position.
        holder.itemView.setTag(R.string.app_name, position);
        holder.itemView.setOnClickListener(onOpenProfileListener);

        // Picasso replaces any pending load on the reused image view, and the placeholder shows
        // until the new picture arrives.
        Picasso.with(context).load(mUsers.get(position).profile_pic_url)
                .resize(100, 100)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.ivUser);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Ids are plain positions, so an id changes when items earlier in the list are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's four views once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvNameFull;
        public ImageView ivUser, btnRemove;


        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.text1);
            tvNameFull = itemView.findViewById(R.id.text2);
            ivUser = itemView.findViewById(R.id.patient_picture);
            btnRemove = itemView.findViewById(R.id.unfollow);
        }

    }

}
