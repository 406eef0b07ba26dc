/*
 * Lists a user's notifications in a ListView, one UserNotification per row. getView reuses rows
 * through a ViewHolder stored in the view tag. bindViews loads the sender's avatar and turns the
 * numeric "kind" field into an action phrase and a description. It also shows the time through
 * DateTimeFormat.fromTodayString and makes the avatar open the sender's home page.
 */
package com.daltetec.xichuangzhu.lean.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.lean.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter{
    private Context context;
    private List<UserNotification> items;



    public NotificationListAdapter(Context context, List<UserNotification> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserNotification getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.activity_notification_list_item, null);
            viewHolder.initView(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        bindViews(i, viewHolder);
        return view;
    }

    class ViewHolder {
        ImageView imgAvatar;
        TextView tv_username;
        TextView tv_upvotesCount;
        TextView tv_comment_content;
        TextView tv_create_time;

        public void initView(View view) {
            imgAvatar = view.findViewById(R.id.img_avatar);
            tv_username = view.findViewById(R.id.user_name);
            // This view receives the action phrase chosen by the kind switch, such as 回复了你 or 赞了你,
            // rather than a count.
            tv_upvotesCount = view.findViewById(R.id.title);
            tv_comment_content = view.findViewById(R.id.comment_content);
            tv_create_time = view.findViewById(R.id.create_time);

        }
    }

    private void bindViews(final int position, final ViewHolder viewHolder) {
        final UserNotification notification = getItem(position);
        // The avatar is requested with the view's current width appended as a suffix. The sender
        // and its avatar file are read without null checks, so each notification needs both.
        String extra = "?imageView2/2/w/" + String.valueOf(viewHolder.imgAvatar.getWidth());
        ImageUtils.loadImage(notification.getUSER().getAVFile("avatar").getUrl() + extra, viewHolder.imgAvatar);
        // The kind field is read as a boxed Integer and unboxed for the switch below.
        int kind = (Integer) notification.get("kind");
        String userNotificationTitle = "";
        String userNotificationDes = notification.getCONTENT();
        // Kinds 2, 3, 4 and 6 set only the title and keep the notification content as the
        // description. Kind 5 leaves the title empty and replaces the description with a fixed
        // message. Kind 1 and any unlisted value leave the title empty and keep the content. For
        // example, kind 4 shows 赞了你 above the content.
        switch (kind) {
            case 1:
                break;
            case 2:
                userNotificationTitle = "回复了你";
                break;
            case 3:
                userNotificationTitle = "评论了你";
                break;
            case 4:
                userNotificationTitle = "赞了你";
                break;
            case 5:
                userNotificationDes = "您的内容已被收录为精选";
                break;
            case 6:
                userNotificationTitle = "关注了你";
                break;
        }
        viewHolder.tv_username.setText(notification.getUSER().getUsername());
        viewHolder.tv_upvotesCount.setText(userNotificationTitle);

        // An empty description hides the content line, and a filled one makes it visible again.
        // This matters because a recycled row may have been hidden earlier.
        if (TextUtils.isEmpty(userNotificationDes)) {
            viewHolder.tv_comment_content.setVisibility(View.GONE);
        } else {
            viewHolder.tv_comment_content.setVisibility(View.VISIBLE);
            viewHolder.tv_comment_content.setText(userNotificationDes);
        }
        viewHolder.tv_create_time.setText(DateTimeFormat.fromTodayString(notification.getCreatedAt()));
        viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag extra is true when a user is logged in and their objectId equals the
                // sender's. The "back" extra supplies the return label for MyHomePageActivity.
                AVUser user = AVUser.getCurrentUser();
                String userId = "";
                if (user != null)
                    userId = user.getObjectId();
                String comment_userId = notification.getUSER().getObjectId();
                Intent intent = new Intent(context, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", notification.getUSER());
                intent.putExtra("flag", userId.equals(comment_userId));
                context.startActivity(intent);
            }
        });
    }
}
