/*
 * Draws one row per record from the list the activity fills, choosing the text, avatar and payment
 * badge by the runtime class of each AVObject. IncomeRecord, ExpenseRecord and RechargeRecord each
 * have their own branch, and any other object is shown as a withdrawal using its "money" field.
 * Rows are recycled, so each branch sets the visibility of the avatar, badge text and badge icon
 * it uses. Every row ends by showing its content text and the formatted creation time.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * 我的收入、支出、提现、充值  记录
 */

public class MoneyRecordAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * This list is shared with the activity and is not copied, so changes made there appear only
     * after the activity calls notify.
     */
    private List<AVObject> records;

    public MoneyRecordAdapter(Context context, List<AVObject> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.record_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return records == null ? 0 : records.size();
    }


    /**
     * MyHolder is an inner class, so bindData reads the adapter's records and context directly.
     */
    private class MyHolder extends RecyclerView.ViewHolder{

        private XCRoundRectImageView iv;
        private TextView content;
        private TextView time;
        private TextView type;
        private ImageView er_arr;
        /**
         * This field holds the same view passed to the superclass constructor and is used when
         * setting row click listeners.
         */
        private View itemView;
        private ImageView typeIv;
        public MyHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv = itemView.findViewById(R.id.re_avatar);
            content = itemView.findViewById(R.id.re_content);
            time = itemView.findViewById(R.id.re_time);
            type = itemView.findViewById(R.id.re_type);
            typeIv = itemView.findViewById(R.id.re_iv);
            er_arr = itemView.findViewById(R.id.er_arr);

        }
        
        public void bindData(int position){
            AVObject object = records.get(position);
            // Both values start as null. A null or empty profile_pic later falls back to the app's
            // round logo drawable.
            String str_content = null;
            String profile_pic = null;
            if(object instanceof IncomeRecord){
                IncomeRecord incomeRecord = (IncomeRecord)object;
                // An income without a sender is shown as anonymous, with a fixed image address
                // instead of an avatar.
                if(incomeRecord.getFromUser() == null){
                    str_content = "匿名用户赏了你" + " ¥ " + Utils.getStringPrice(incomeRecord.getMoney());
                    profile_pic = "http://files.example/c3b740afe0edc90abe7e.png";
                }else{
                    // For coin payments the amount is shown as a count of coins; otherwise it is
                    // shown with a yuan sign. Calling "coin".equals also handles a null payment.
                    if("coin".equals(incomeRecord.getPayment())) {
                        str_content = incomeRecord.getFromUser().getUsername() + "赏了你"
                                + " " + Utils.getStringPrice(incomeRecord.getMoney()) + " 个西窗币";
                        // A sender without an avatar file leaves profile_pic null, which selects
                        // the default drawable below.
                        profile_pic = incomeRecord.getFromUser().getAVFile("avatar") == null ? null
                                : incomeRecord.getFromUser().getAVFile("avatar").getUrl();
                    }else {
                        str_content = incomeRecord.getFromUser().getUsername() + "赏了你" + " ¥ " + Utils.getStringPrice(incomeRecord.getMoney());
                        profile_pic = incomeRecord.getFromUser().getAVFile("avatar") == null ? null
                                : incomeRecord.getFromUser().getAVFile("avatar").getUrl();
                    }

                }
                // Income rows show no payment badge, so both badge views are hidden here in case a
                // recycled row left them visible.
                type.setVisibility(View.GONE);
                typeIv.setVisibility(View.GONE);
                // The listener replaces any listener set by an earlier binding of this recycled
                // view.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The avatar is made visible again because recharge and withdraw rows hide it.
                iv.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(profile_pic)){
                    iv.setImageResource(R.drawable.xcz_round);
                }else{
                    ImageUtils.loadImage(profile_pic,iv);
                }
            }else if(object instanceof  ExpenseRecord){
                ExpenseRecord expenseRecord = (ExpenseRecord)object;
                type.setVisibility(View.VISIBLE);
                typeIv.setVisibility(View.VISIBLE);
                // The payment values "wechat", "alipay" and "coin" each map to a label and an
                // icon.
                if(expenseRecord.getPayment().equals("wechat")){
                    type.setText("微信");
                    typeIv.setImageResource(R.drawable.wepay_icon);
                }else if(expenseRecord.getPayment().equals("alipay")){
                    type.setText("支付宝");
                    typeIv.setImageResource(R.drawable.alipay_icon);
                }else if(expenseRecord.getPayment().equals("coin")){
                    type.setText("西窗币");
                    typeIv.setImageResource(R.drawable.xcz_logo_large);
                }
                // A tipping record shows the target user's avatar and name. The amount is shown in
                // coins or yuan, depending on the payment.
                if(expenseRecord.getKind().equals("tipping")){//打赏
                    profile_pic = expenseRecord.getTargetUser().getAVFile("avatar") == null ? null
                            : expenseRecord.getTargetUser().getAVFile("avatar").getUrl();
                    if("coin".equals(expenseRecord.getPayment())){
                        str_content =  "赏了" + expenseRecord.getTargetUser().getUsername() + " "
                                + Utils.getStringPrice(expenseRecord.getMoney()) + " 个西窗币";
                    }else{
                        str_content =  "赏了" + expenseRecord.getTargetUser().getUsername() + " ¥ "
                                + Utils.getStringPrice(expenseRecord.getMoney());
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }else if(expenseRecord.getKind().equals("membership")){//充值会员

                    str_content = "会员充值" + " ¥ " + expenseRecord.getMoney();
                    // The empty string makes the check below choose the default drawable instead
                    // of loading an image.
                    profile_pic = "";
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityRouterUtils.goVipActivity(context);
                        }
                    });
                }else if(expenseRecord.getKind().equals("xctime")){
                    str_content = "购买西窗时间专辑《"+expenseRecord.getAlbum().getTitle()+"》";
                    profile_pic = "";
                    // Passing null removes any listener left from an earlier binding of this
                    // recycled view.
                    itemView.setOnClickListener(null);

                }else if(expenseRecord.getKind().equals("buyFont")){
                    str_content = "购买字体：" + expenseRecord.getFont().getName();
                    profile_pic = "";
                    itemView.setOnClickListener(null);
                }
                iv.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(profile_pic)){
                    iv.setImageResource(R.drawable.xcz_round);
                }else{
                    ImageUtils.loadImage(profile_pic,iv);
                }
            }else if(object instanceof RechargeRecord){
                //充值
                RechargeRecord recharge = (RechargeRecord)object;
                // Recharge rows show only the payment badge and no avatar.
                iv.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                typeIv.setVisibility(View.VISIBLE);
                if(recharge.getPayment().equals("wechat")){
                    type.setText("微信");
                    typeIv.setImageResource(R.drawable.wepay_icon);
                }else if(recharge.getPayment().equals("alipay")){
                    type.setText("支付宝");
                    typeIv.setImageResource(R.drawable.alipay_icon);
                }
                str_content = "充值 " + Utils.getStringPrice(recharge.getCoins()) + " 个西窗币";
            }else{
                //提现
                er_arr.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.GONE);
                type.setVisibility(View.GONE);
                typeIv.setVisibility(View.GONE);
                // The amount is read by the "money" key, because this record has no typed model
                // class.
                str_content = "提现 ¥ " + Utils.getStringPrice(object.get("money"));
            }
            // getTime gives milliseconds since the epoch, which dateToStrLong formats for display
            // as the record's time.
            String t_content = DateTimeFormat.dateToStrLong(object.getCreatedAt().getTime());
            content.setText(str_content);
            time.setText(t_content);
        }

    }
}
