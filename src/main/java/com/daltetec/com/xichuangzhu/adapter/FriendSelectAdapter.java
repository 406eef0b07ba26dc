/*
 * Feeds a plain list view with one row per FriendModel. getView inflates a friend_select_item row
 * or reuses the one given, loads the user's avatar at size 100 and shows the username. It then
 * marks the row through check, which other code can also call on a row that is on screen to update
 * it at once. The adapter keeps the caller's list itself, so changes to that list show on the next
 * redraw.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Followers to pick for a discussion: avatar, name and a check mark that shows check state 2.
 */
public class FriendSelectAdapter extends BaseAdapter {
    private Context context;
    private List<FriendModel> friends;

    public FriendSelectAdapter(Context context, List<FriendModel> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow places in the list, not friends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.friend_select_item, null);
        }
        FriendModel friend = friends.get(position);
        AVUser user = friend.getAVObject();
        ImageView avatar = convertView.findViewById(R.id.friend_avatar);
        // Any exception while reading the avatar file or building its URL clears the image, so a
        // reused row never keeps the previous friend's avatar.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 100), avatar);
        } catch (Exception e) {
            avatar.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.friend_name)).setText(user.getUsername());
        // Only check state 2 counts as checked; any other value hides the mark.
        check(convertView, friend.getCheckState() == 2);
        return convertView;
    }

    /**
     * Marks the row view as checked or not, without waiting for a rebind.
     */
    public void check(View view, boolean checked) {
        // Selected state and visibility change together; INVISIBLE rather than GONE keeps the
        // mark's space, so the row layout does not shift when it toggles.
        view.findViewById(R.id.friend_check).setSelected(checked);
        view.findViewById(R.id.friend_check).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
