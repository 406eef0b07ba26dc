/*
 * Presents a recharge picker with a three-column grid of six fixed amounts, a close button, and a
 * notice row that opens BaiKeAct with a page URL. Views are built in the constructor, and the
 * window width is set in onCreate. Tapping a grid cell parses its amount to an int, hands it to
 * the optional RechargeClickListener and closes the dialog.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RechargeCoinDialog extends Dialog{

    private Context context;
    private ImageView close;
    private LinearLayout chnotice;
    private List<MyModel>list;
    private RecyclerView recyclerView;
    private Chdapter adapter;
    private RechargeClickListener listener;

    public RechargeCoinDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Leaves a 15 dp margin on each side; on a 1080 px screen where 15 dp is 45 px, the width
        // is 990 px.
        int disBlank = Utils.dip2px(context,15);
        lp.width = Utils.getScreenWidth(context)-disBlank*2;
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.recharge_coin_dialog);
        close = (ImageView) findViewById(R.id.ch_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        chnotice = (LinearLayout) findViewById(R.id.ch_notice);
        chnotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice row does not dismiss, so the dialog stays open behind the web page.
                Intent intent =new Intent(context, BaiKeAct.class);
                intent.putExtra("url","http://www.app.example/recharge-android");
                context.startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.ch_recy);
        initRecyl();
    }

    private void initRecyl() {
        recyclerView = (RecyclerView) findViewById(R.id.ch_recy);
        // Three columns holding six entries make two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 1));
        list = new ArrayList<>();
        // Each amount is stored as a numeric string in MyModel's name, and the item click below
        // relies on it parsing as an int.
        list.add(new MyModel("8"));
        list.add(new MyModel("28"));
        list.add(new MyModel("68"));
        list.add(new MyModel("128"));
        list.add(new MyModel("218"));
        list.add(new MyModel("388"));
        adapter = new Chdapter(list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds the amount list; the holders read the outer list field, which is the same instance
     * passed in here.
     */
    class Chdapter extends RecyclerView.Adapter{

        private List<MyModel>list;

        public Chdapter(List<MyModel> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means layout_ attributes on the item root are not
            // applied by the grid.
            return new ChViewholder(LayoutInflater.from(context).inflate(R.layout.ch_money_item,null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChViewholder)holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class ChViewholder extends RecyclerView.ViewHolder{
        TextView coin,money;
        public ChViewholder(View itemView) {
            super(itemView);
            coin = (TextView) itemView.findViewById(R.id.ch_coin);
            money = (TextView) itemView.findViewById(R.id.ch_mon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onClick(Integer.parseInt(list.get(getAdapterPosition()).getName()));
                    dismiss();
                }
            });
        }

        public void initData(int position) {
            MyModel myModel = list.get(position);
            coin.setText(myModel.getName());
            // Both the coin and money labels show the same stored amount string.
            money.setText(myModel.getName());
        }
    }

    public void setClickListener(RechargeClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the chosen amount as parsed from the tapped cell.
     */
    public interface RechargeClickListener{
        void onClick(int mon);
    }

}
