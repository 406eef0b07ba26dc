/*
 * Shows a recharge picker dialog. The constructor inflates the layout and fills a three-column
 * grid with six fixed amounts, and onCreate then narrows the window. Tapping an amount parses its
 * text as an integer, starts RechargePayDialog with that number as the "money" extra, and closes
 * this dialog. The notice row opens BaiKeAct with a fixed "url" extra. The adapter and the view
 * holder are inner classes that read the dialog's context and list fields, so the list must be
 * built before the adapter binds.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.lean.poetry.model.MyModel;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.RechargePayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 充值弹窗
 */
public class RechargeCoinDialog extends Dialog {

    /**
     * Kept after construction for inflation, intents and size lookups, and startActivity is called
     * on it directly.
     */
    private Context context;
    private ImageView close;
    private RecyclerView recyclerView;
    private List<MyModel> list;
    private Chdapter adapter;
    private LinearLayout chnotice;

    /**
     * The whole view tree is built here, before show() triggers onCreate, so the findViewById
     * calls in initView already find the inflated views.
     */
    public RechargeCoinDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus twice what Utils.dip2px returns for 15. For example,
        // on a 1080-wide screen with a result of 45, the width is 1080 - 90 = 990.
        int dp2px = Utils.dip2px(context, 15);
        params.width = Utils.getScreenWidth(context) - 2 * dp2px;
        window.setAttributes(params);
    }

    private void initView() {
        setContentView(R.layout.recharge_coin_dialog);
        close = findViewById(R.id.ch_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        chnotice = findViewById(R.id.ch_notice);
        chnotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BaiKeAct.class);
                intent.putExtra("url", "http://www.app-home.example/recharge-android");
                context.startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.ch_recy);
        initRecyl();
    }

    private void initRecyl() {
        recyclerView = findViewById(R.id.ch_recy);
        // With three columns, the six amounts lay out as two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 1));
        // Each amount is stored as the model's name string. The same string is both displayed and
        // later parsed as the payment amount, so every entry must stay a plain integer.
        list = new ArrayList<>();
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
     * Holds the same list instance as the dialog's field, but the view holder reads the outer
     * field rather than this one.
     */
    class Chdapter extends RecyclerView.Adapter {
        private List<MyModel> list;

        public Chdapter(List<MyModel> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChViewholder(LayoutInflater.from(context).inflate(R.layout.ch_money_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ((ChViewholder) viewHolder).initData(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class ChViewholder extends RecyclerView.ViewHolder {
        TextView coin, money;

        public ChViewholder(@NonNull View itemView) {
            super(itemView);
            coin = itemView.findViewById(R.id.ch_coin);
            money = itemView.findViewById(R.id.ch_mon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not at bind time. For the "68" item, the
                    // extra is the int 68. The dialog is dismissed after the payment screen is
                    // started.
                    context.startActivity(new Intent(context, RechargePayDialog.class).putExtra("money", Integer.parseInt(list.get(getAdapterPosition()).getName())));
                    dismiss();
                }
            });
        }

        /**
         * Both text views show the raw amount string, so the "28" item shows "28" in each.
         */
        public void initData(int position) {
            MyModel model = list.get(position);
            coin.setText(model.getName());
            money.setText(model.getName());
        }
    }
}
