/*
 * Shows one row per AVObject: the name of its "channel" pointer and its "postsCount" value.
 * Tapping a row opens MyChannelPostActivity with the channel's id and name and the object's "user"
 * id. update refills the held list in place, creating one if none was given, and redraws every
 * row.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyChannelPostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的频道
 */
public class MyChannelAdapter extends RecyclerView.Adapter{
    /**
     * Typed as Object, but bindData casts each element to AVObject; held by reference, so update
     * also clears and refills the caller's list.
     */
    private List<Object> likePosts;
    private Context context;
    public MyChannelAdapter(Context context, List<Object> likePosts){
        this.context = context;
        this.likePosts = likePosts;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyChanViewHolder(LayoutInflater.from(context).inflate(R.layout.user_page_channel,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MyChanViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows until update supplies one.
        return likePosts == null ? 0 : likePosts.size();
    }

    /**
     * Keeps the same list instance when one exists, so outside holders of it see the new contents
     * too.
     */
    public void update(List<Object> list) {
       if (likePosts != null){
           likePosts.clear();
           likePosts.addAll(list);
       }else {
           likePosts = new ArrayList<>();
           likePosts.addAll(list);
       }
       notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updates.
        return position;
    }

    private class MyChanViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mych_root;
        TextView channelName;
        TextView channelcount;
        public MyChanViewHolder(@NonNull View itemView) {
            super(itemView);
            channelName = (TextView) itemView.findViewById(R.id.user_channel_name);
            channelcount = (TextView) itemView.findViewById(R.id.user_channel_count);
            mych_root = itemView.findViewById(R.id.mych_root);
        }

        public void bindData(int position) {
            final AVObject object = (AVObject) likePosts.get(position);
            AVObject channel = (AVObject) object.get("channel");
            // The name is only set when the pointer is present; otherwise the view keeps whatever
            // text it already had.
            if(channel != null){
                channelName.setText("" + channel.get("name"));
            }
            // String concatenation turns a missing postsCount into the text "null" rather than
            // failing.
            channelcount.setText("" + object.get("postsCount"));
            mych_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These extras are the keys the opened activity receives: channel id, channel
                    // name and the owning user's id.
                    Intent intent = new Intent(context,MyChannelPostActivity.class);
                    intent.putExtra("channelId", channel.getObjectId());
                    intent.putExtra("channelName", channel.getString("name"));
                    intent.putExtra("userId", object.getAVObject("user").getObjectId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
