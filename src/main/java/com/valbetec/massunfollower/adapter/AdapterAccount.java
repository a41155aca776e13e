/*
 * Binds saved accounts to rows that show the full name, the username and a 100 by 100 picture. The
 * constructor keeps the caller's list by reference, so changes the caller makes to it appear only
 * after a notify call. The two click listeners are shared by all rows. Each row stores its
 * position under the R.string.app_name tag key, so a listener can tell which account was tapped:
 * onClickListener handles the remove icon and onSelectListener the select area.
 */
package com.valbetec.massunfollower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.massunfollower.Pojo.MyAccount;
import com.valbetec.massunfollower.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterAccount extends RecyclerView.Adapter<AdapterAccount.ViewHolder> {

    private View.OnClickListener onClickListener;
    private View.OnClickListener onSelectListener;
    private Context context;
    private ArrayList<MyAccount> mUsers;
    private int selectedPos = 0;

    public AdapterAccount(Context context, ArrayList<MyAccount> users,
                              View.OnClickListener onClickListener,View.OnClickListener onSelectListener) {
        this.context = context;
        this.mUsers = users;
        this.onClickListener = onClickListener;
        this.onSelectListener = onSelectListener;
    }


    @Override
    public AdapterAccount.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_account_list_child, parent, false);

        return new AdapterAccount.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterAccount.ViewHolder holder, final int position) {

        holder.tvNameFull.setText(mUsers.get(position).getMyFullName());

        holder.tvName.setText(mUsers.get(position).getMyUserName());
        // Positions are tagged under the R.string.app_name key, and listeners must read that same
        // key. The tags are set again on every bind because recycled holders move between
        // positions.
        holder.ivUser.setTag(R.string.app_name, position);
        holder.btnRemove.setTag(R.string.app_name, position);
        holder.btnRemove.setOnClickListener(onClickListener);

        holder.btnSelect.setOnClickListener(onSelectListener);
        holder.btnSelect.setTag(R.string.app_name, position);

        // Picasso cancels any pending load for a reused image view, so an older picture does not
        // land on a recycled row.
        Picasso.with(context).load(mUsers.get(position).getMyPicUrl())
                .resize(100, 100)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.ivUser);

    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Row ids are plain positions, so an item's id changes whenever items before it are removed or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once when the holder is created. The select target is a
     * LinearLayout, while remove is an ImageView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvNameFull;
        public ImageView ivUser, btnRemove;
        public LinearLayout btnSelect;


        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.text1);
            tvNameFull = itemView.findViewById(R.id.text2);
            ivUser = itemView.findViewById(R.id.patient_picture);
            btnRemove = itemView.findViewById(R.id.unfollow);
            btnSelect = itemView.findViewById(R.id.select);

        }

    }

}
