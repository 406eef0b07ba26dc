/*
 * Tipping dialog for the author of a post. It shows the author's avatar and name above a
 * three-column grid of fixed amounts. The user picks exactly one amount. The reward button
 * dismisses the dialog and passes the chosen amount, as an int, to the registered
 * TippingClickListener. The outer list holds the selection state and is shared by the adapter and
 * the view holders.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏对话框
 */
public class ChooseMoneyDialog extends Dialog {
    private AVUser avUser;
    private LikePost post;
    private ImageView close;
    private TextView doreward;
    private RecyclerView recyclerView;
    private Madapter adapter;
    private List<MyModel> list;
    private XCRoundRectImageView uIv;
    private TextView username;
    private Context context;
    private TippingClickListener listener;

    /**
     * The author comes from the post's "user" pointer. initView runs in the constructor, so the
     * views are ready before show() is called.
     */
    public ChooseMoneyDialog(Context context,LikePost post) {
        super(context);
        this.context=context;
        this.avUser = (AVUser)post.getAVObject("user");
        this.post = post;
        initView();
    }

    /**
     * Sizes the window to the screen width minus 25dp on each side; for example, a pad of 75 px on
     * a 1080 px screen gives 930 px.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        int pad=Utils.dip2px(context,25);
        params.width=Utils.getScreenWidth(context)-2*pad;
        window.setAttributes(params);
    }

    private void initView() {
        setContentView(R.layout.choose_money_dialog);
        close=(ImageView)findViewById(R.id.m_close);
        doreward=(TextView)findViewById(R.id.m_reward);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        doreward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected model triggers dismiss and the callback. The grid click handler
                // keeps exactly one selected, so this normally fires once.
                for(MyModel md:list){
                    if(md.isSelected()){
                        dismiss();
                        if(listener!=null){
                            // The displayed label is the amount, so "10" becomes the int 10; the
                            // labels are all numeric strings, so the parse cannot fail for them.
                            listener.onClick(Integer.parseInt(md.getName()));
                        }
                    }
                }
            }
        });
        uIv=(XCRoundRectImageView)findViewById(R.id.m_avater);
        username=(TextView)findViewById(R.id.m_user);
        // Any failure while building the avatar URL is swallowed, for example when the user has no
        // "avatar" file, which leaves the image view unset.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(avUser.getAVFile("avatar").getUrl(), 200),uIv);
        } catch (Exception e) {}
        username.setText(avUser.getUsername());
        initRecyl();
    }
    private void initRecyl(){
        recyclerView=(RecyclerView)findViewById(R.id.m_recy);
        // Three columns, so the six amounts form two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(context,5),Utils.dip2px(context,10)));
        list=new ArrayList<>();
        // Fixed amounts; "2" starts selected, so the reward button works even if the user picks
        // nothing.
        list.add(new MyModel("1",false));
        list.add(new MyModel("2",true));
        list.add(new MyModel("5"));
        list.add(new MyModel("10"));
        list.add(new MyModel("20"));
        list.add(new MyModel("50"));
        adapter=new Madapter(list);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Keeps its own reference to the list passed in; the view holders read the dialog's list
     * field, which is that same instance.
     */
    class Madapter extends RecyclerView.Adapter {
        private List<MyModel> list;
        public Madapter(List<MyModel> lst){
            list=lst;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item's root layout params from XML are not
            // applied against the grid.
            MViewHolder holder=new MViewHolder(LayoutInflater.from(context).inflate(R.layout.m_money_item,null));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MViewHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
    class MViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public MViewHolder(View view){
            super(view);
            textView=(TextView)view.findViewById(R.id.coin_tv);
        }
        /**
         * Binding sets the item view's selected state from the model, so the selector drawable
         * reflects the current choice after each refresh.
         */
        public void initData(int position) {
            final MyModel myModel = list.get(position);
            this.textView.setText(myModel.getName());
            itemView.setSelected(myModel.isSelected());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every model before marking the tapped one, keeping a single
                    // selection; the full refresh then redraws all items.
                    for(MyModel md:list){
                        md.setSelected(false);
                    }
                    myModel.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            });


        }
    }
    /**
     * Must be set before the user taps reward, or the choice is dropped after the dialog
     * dismisses.
     */
    public void setClickListener(TippingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen amount as a whole number.
     */
    public interface TippingClickListener{
        void onClick(int money);
    }
}
