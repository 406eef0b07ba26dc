/*
 * Shows a list of LeanCloud records in a RecyclerView, with each row drawn from the user stored
 * under the record's "targetUser" key: an avatar loaded through ImageUtils, the username and the
 * "desc" string. The adapter keeps the caller's list by reference. onCreateViewHolder inflates
 * attention_item into a BlackViewHolder, and onBindViewHolder passes the position to bindView,
 * which clears the row before filling it.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AVObject> userList;

    public BlackListAdapter(Context context, List<AVObject> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BlackViewHolder viewHolder = new BlackViewHolder(LayoutInflater.from(context) .inflate(R.layout.attention_item, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BlackViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        // The list is held, not copied, so the owner must call a notify method after changing it.
        return userList == null ? 0 : userList.size();
    }

    class BlackViewHolder extends RecyclerView.ViewHolder {

        private XCRoundRectImageView avatar;
        private TextView name, sign;
        private RelativeLayout rel;
        private TextView attention_status;

        public BlackViewHolder(View view) {
            super(view);
            avatar = (XCRoundRectImageView) view.findViewById(R.id.user_avatar);
            name = (TextView) view.findViewById(R.id.user_name);
            sign = (TextView) view.findViewById(R.id.user_profile);
            rel = (RelativeLayout) view.findViewById(R.id.att_root);
            attention_status = (TextView) view.findViewById(R.id.attention_status);
            // The attention_status label in the shared row layout is made fully transparent. It
            // still takes its space in the layout but is not seen in this list.
            attention_status.setAlpha(0f);

        }

        /**
         * Rows whose object or "targetUser" is null are shown blank, so a recycled view does not
         * keep the previous row's contents.
         */
        public void bindView(int position) {
            name.setText("");
            sign.setText("");
            // Clearing Glide's request on the recycled view cancels any load still pending for the
            // previous row, so that image cannot arrive after this row is bound.
            Glide.with(avatar).clear(avatar);
            avatar.setImageDrawable(null);
            AVObject obj = userList.get(position);
            if (obj == null) {
                return;
            }
            AVUser user = (AVUser) obj.getAVObject("targetUser");
            if (user == null) {
                return;
            }
            try {
                // Any exception from reading the avatar file, its URL or from loadImage is caught
                // here. The row still gets its name and description, but its avatar stays blank.
                ImageUtils.loadImage(user.getAVFile("avatar").getUrl(), avatar);
            }catch (Exception eee){}
            name.setText(user.getUsername());
            sign.setText(user.getString("desc"));
            rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
