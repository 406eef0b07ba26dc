/*
 * A bottom-anchored, full-width chooser dialog built through the nested Builder. The Builder
 * inflates a panel with an optional title and a RecyclerView, then picks a list layout or a
 * three-column grid from the dialog's static type. showItem wires a MenuAdapter, applies the
 * cancel settings and shows the dialog. The adapter highlights the row at selectId and forwards
 * row clicks with the position as both position and id. Builders must be built one at a time,
 * because the layout type passes through a static field.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class MenuDialog extends Dialog {


    /**
     * 0 selects a vertical list and 1 a three-column grid; init compares type with 0 directly.
     */
    private final int LINER=0;
    private final int GRID=1;
    /**
     * This is static, so the layout type is shared across every instance. Each Builder copies it
     * in init, right after its dialog sets it, and hands the copy to its adapter.
     */
    private static int type;
    private Context context;
    protected MenuDialog(Context context) {
        super(context, R.style.AlertChooser);
      this.context=context;
      // The one-argument constructor resets the shared type to list layout.
      type=LINER;
    }
    protected MenuDialog(Context context,int type) {
        super(context, R.style.AlertChooser);
        this.context=context;
        this.type=type;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = Utils.getScreenWidth(context);
        // Gravity BOTTOM with y=0 pins the window to the bottom edge; the width set above is the
        // full screen width in pixels.
        lp.gravity = Gravity.BOTTOM;
        lp.y=0;
        //将设置好的属性set回去
        window.setAttributes(lp);
    }







    public static class Builder{
        private Context context;
        private MenuDialog chooser;
        private  View iPanel;
        private TextView iTitle;
        private LinearLayout titleLine;
        private CharSequence title;
        private RecyclerView menuList;
        private boolean cancelable=true;
        private boolean canceledOnTouchOutside=true;
        /**
         * -1 means no row is highlighted.
         */
        private int selectId=-1;
        private MenuAdapter adapter;
        private int layoutType;
        public Builder(Context context){
              chooser=new MenuDialog(context);
                this.context=context;
            init();
        }
        public Builder(Context context,int type){
            chooser=new MenuDialog(context,type);
            this.context=context;
            init();
        }
        public Builder(Context context,int type,int selectId){
            chooser=new MenuDialog(context,type);
            this.context=context;
            this.selectId=selectId;
            init();
        }
        private void init(){
            this.iPanel=LayoutInflater.from(this.context).inflate(R.layout.menu_dialog, null);
            this.titleLine = iPanel.findViewById(R.id.titleLine);
            this.iTitle = iPanel.findViewById(R.id.title);
            this.menuList = iPanel.findViewById(R.id.menuList);
            // Copied right after this builder's dialog sets the static type, so a later builder
            // that changes it does not affect this one.
            this.layoutType=type;
              if(type==0) {
                  menuList.setLayoutManager(new LinearLayoutManager(context));
              }else{
                  // Any type other than 0, not only GRID, takes the grid branch.
                  menuList.addItemDecoration(new DividerGridItemDecoration(context,DividerItemDecoration.VERTICAL));
                  menuList.setLayoutManager(new GridLayoutManager(context,3));
              }
        }

        public Builder setTitle(CharSequence title){
            this.title = title;
            return this;
        }
        public Builder setTitle(int titleId){
            this.title = context.getResources().getString(titleId);
            return this;
        }
        public Builder setCancelable(boolean isCancel){
            cancelable=isCancel;
            return this;
        }
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
            this.canceledOnTouchOutside=canceledOnTouchOutside;
            return this;
        }
        public void dismiss(){
            chooser.dismiss();
        }
        /**
         * The only method that shows the dialog. Title and cancel settings take effect only if set
         * before this call, because they are read here.
         */
        public void showItem(List<String> list, AdapterView.OnItemClickListener item){
            adapter=new MenuAdapter(context,list,selectId);
            // Must be set before any view holder exists, because MyViewHolder reads layoutType
            // once in its constructor.
            adapter.layoutType=layoutType;
            menuList.setAdapter(adapter);
            adapter.setOnItemClickListener(item);
            if(this.title != null){
                this.titleLine.setVisibility(View.VISIBLE);
                this.iTitle.setText(title);
            }else{
                this.titleLine.setVisibility(View.GONE);
            }
            chooser.setCancelable(cancelable);
            chooser.setCanceledOnTouchOutside(canceledOnTouchOutside);
            chooser.setContentView(iPanel);
            // On the first show this triggers onCreate, which applies the bottom, full-width
            // window attributes.
            chooser.show();
        }

    }

    static class MenuAdapter extends RecyclerView.Adapter{

      private Context context;
      private List<String> menus;
      private int selectId=-1;
      private int layoutType;
      public MenuAdapter(Context context,List<String> menus,int selectId){
          this.context=context;
          this.menus=menus;
          this.selectId=selectId;
      }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
           // Inflated with a null parent, so the item root's XML layout params are not applied;
           // list mode sets the text width in the holder instead.
           return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.popupwindow_layout_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
          MyViewHolder viewHolder= (MyViewHolder) holder;
          viewHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder{
                private TextView textView;
                private LinearLayout menu_root;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                menu_root=itemView.findViewById(R.id.menu_root);
                textView=itemView.findViewById(R.id.tv_menu);
                // Reads the layout type captured by the builder that created this adapter.
                if(layoutType==0){
                    // In list mode the text spans the screen width, left-aligned with 15dp padding
                    // on top, left and bottom. Grid mode centres it with 18dp of vertical padding.
                    textView.getLayoutParams().width=Utils.getScreenWidth(context);
                    textView.setGravity(Gravity.LEFT);
                    textView.setPadding(Utils.dip2px(context,15),Utils.dip2px(context,15),0,Utils.dip2px(context,15));
                }else {
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0,Utils.dip2px(context,18),0,Utils.dip2px(context,18));
                }
            }

            public void bindData(final int position) {
                 // Every other row is explicitly reset to the normal colour, because holders are
                 // recycled and could otherwise keep the highlight.
                 if(selectId!=-1 && position==selectId){
                     textView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                 }else{
                     textView.setTextColor(context.getResources().getColor(R.color.color_51));
                 }
                textView.setText(menus.get(position));
                menu_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // The AdapterView argument is null, and the position is passed as both
                         // position and id.
                         onItemClickListener.onItemClick(null,v,position,position);
                    }
                });
            }
        }
      AdapterView.OnItemClickListener onItemClickListener;
        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

    }

}
