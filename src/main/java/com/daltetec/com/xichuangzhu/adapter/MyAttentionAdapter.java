/*
 * Builds one list row per LeanCloud user, showing avatar, username, the "desc" field, a VIP badge
 * and, when the adapter is created with hasState true, a follow-status label. The label reads the
 * per-user flags "isFollowee" and "isFollower" and also acts as a button. Tapping it follows
 * through AVCloudApiUtils when isFollowee is false, and otherwise asks for confirmation before
 * unfollowing. After a successful cloud call the new flag is written into the same AVUser object
 * and notifyDataSetChanged redraws the rows, so the label always reflects those in-object flags.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {
    /**
     * Held by reference, so the follow callbacks change the caller's AVUser objects in place; may
     * be null, which getCount treats as an empty list.
     */
    private List<AVUser> list;
    private Context context;
    /**
     * When false the status label is hidden, though getView still attaches its click listener.
     */
    private boolean hasState;

    public MyAttentionAdapter(Context context, List<AVUser> userList, boolean hasState) {
        this.context = context;
        this.list = userList;
        this.hasState = hasState;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listeners and cloud callbacks below act on this row's
        // user object.
        final AVUser user = list.get(position);
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated on each call and the holder is filled directly from it.
        convertView = LayoutInflater.from(context).inflate(R.layout.attention_item, null);
        holder.avatar = (XCRoundRectImageView) convertView.findViewById(R.id.user_avatar);
        holder.name = (TextView) convertView.findViewById(R.id.user_name);
        holder.sign = (TextView) convertView.findViewById(R.id.user_profile);
        holder.checkState = (TextView) convertView.findViewById(R.id.attention_status);
        holder.vip = (ImageView) convertView.findViewById(R.id.user_vip);
        convertView.setTag(holder);
        // Any exception while reading the "avatar" file, building its URL or loading it is
        // swallowed, so the row still shows name and description.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), holder.avatar);
        } catch (Exception e) {
        }
        holder.name.setText(user.getUsername());
        holder.sign.setText(user.getString("desc"));
        if(!hasState){
            holder.checkState.setVisibility(View.GONE);
        }else{
            // Three cases: both flags true gives the mutual label with a ⇄ arrow; isFollowee false
            // gives the addguanzhu label whatever isFollower says; otherwise (isFollowee true,
            // isFollower false) gives hasguanzhu.
            if(user.getBoolean("isFollowee") && user.getBoolean("isFollower")){
                holder.checkState.setText(" \u21c4 "+context.getString(R.string.huxiangguanzhu));
            }else if(!user.getBoolean("isFollowee")){
                holder.checkState.setText(" "+context.getString(R.string.addguanzhu));
            }else{
                holder.checkState.setText(" "+context.getString(R.string.hasguanzhu));
            }
        }
        if (Utils.isVip(user)) {
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.GONE);
        }

        holder.checkState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, not bind time, so after a follow succeeds the
                // next tap takes the unfollow path.
                if (!user.getBoolean("isFollowee")) {
                    AVCloudApiUtils.followInBackground(user.getObjectId(), new FunctionCallback() {
                        @Override
                        public void done(Object object, AVException avException) {
                            // On failure nothing changes: no toast, and the flag keeps its old
                            // value.
                            if(avException == null){
                                user.put("isFollowee",true);
                                ToastUtils.shortShowToast("关注成功");
                                // Redrawing all rows makes the label switch to match the updated
                                // isFollowee flag.
                                MyAttentionAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setMessage("确定取消关注吗？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The dialog is dismissed before the request starts; the flag
                                    // is only cleared if the call reports no exception.
                                    AVCloudApiUtils.unfollowInBackground(user.getObjectId(), new FunctionCallback() {
                                        @Override
                                        public void done(Object o, AVException e) {
                                            if(e == null){
                                                ToastUtils.shortShowToast("取消关注成功");
                                                user.put("isFollowee", false);
                                                MyAttentionAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // On tablets the dialog is widened after show() to 90% of the screen width
                    // with wrapped height; for example, a 1600 px wide screen gives 1440 px, and
                    // the null check guards a dialog without a window.
                    if (ScreenUtils.isTabletDevice(context)) {
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().setLayout(
                                    (int)(ScreenUtils.getScreenWidth(context) * 0.9),
                                    WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        XCRoundRectImageView avatar;
        TextView name;
        TextView sign;
        TextView checkState;
        ImageView vip;
    }
}
