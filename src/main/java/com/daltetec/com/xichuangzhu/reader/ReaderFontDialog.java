/*
 * Shows a list of reader fonts in a dialog pinned to the bottom of the screen and passes taps to a
 * listener the caller supplies. The Builder inflates the panel and styles it for night or day
 * mode. Its showItem fills a ListView through TextfontAdapter, applies the cancel flags and shows
 * the dialog; its dismiss closes the same dialog. TextfontAdapter marks the stored reader_font as
 * checked and shows a download icon for other fonts that isLoad finds missing. The window is sized
 * in onCreate.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class ReaderFontDialog  extends Dialog {
    private SelectTagListener selectListener;
    private Context context;

    /**
     * Builder creates and keeps the one instance it later fills and shows.
     */
    protected ReaderFontDialog(Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        // The margin is 0 dp, so the width is the full screen width.
        int margin = Utils.dip2px(context, 0F);
        layoutParams.width = Utils.getScreenWidth(context) - 2 * margin;
        layoutParams.gravity = Gravity.BOTTOM;
        // The height is three fifths of the screen height; for example, 2000 px gives 1200 px.
        layoutParams.height = Utils.getScreenHeight(context)*3/5;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);
    }


    /**
     * setCancelable and setCanceledOnTouchOutside take effect only if called before showItem,
     * which copies them onto the dialog.
     */
    public static class Builder {
        private Context context;
        private ReaderFontDialog chooser;
        private View iPanel;
        private ListView menuList;
        private BaseAdapter adapter ;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.chooser = new ReaderFontDialog(context);
            this.context = context;
            init();
        }


        @SuppressLint("InflateParams")
        private void init(){

            // The panel is inflated once per Builder and set as the dialog's content view in
            // showItem.
            iPanel = LayoutInflater.from(context).inflate(R.layout.reader_font_dialog, null);
            menuList = (ListView) iPanel.findViewById(R.id.menuList);
            if (ReadActivity.isNightMode) {
                if (Build.VERSION.SDK_INT >= 23){
                    iPanel.setBackgroundColor(context.getColor(R.color.light_black));
                }
            } else {
                iPanel.setBackgroundResource(R.drawable.read_dialog_bg);
            }
        }
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public void dismiss(){
            this.chooser.dismiss();
        }

        /**
         * The listener receives positions into list, so callers index the same list they pass
         * here.
         */
        public void showItem(List<Font> list ,AdapterView.OnItemClickListener onItemClickListener){
            TextfontAdapter adapter = new TextfontAdapter(context,list);
            this.adapter = adapter;
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(onItemClickListener);
            this.chooser.setCancelable(this.cancelable);
            this.chooser.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            this.chooser.setContentView(iPanel);
            this.chooser.show();
        }
    }

    public interface SelectTagListener {
        void onSelect();
    }

    static class TextfontAdapter extends BaseAdapter{

        private Context context;
        private List<Font> menus;
        private String mCurrFontId = "";

        /**
         * Reads the current font ID once, at construction, using the same fixed default as the
         * settings dialog when none is stored. A later change shows only in a new adapter.
         */
        public TextfontAdapter(Context context, List<Font> menus) {
            this.context = context;
            this.menus = menus;
            mCurrFontId = SharedParametersService.getStringValue(context,"reader_font");
            if(TextUtils.isEmpty(mCurrFontId)){
                mCurrFontId = "5bfff9fd67f3560066d94904";
            }
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so each visibility below is set on every call to clear state left
            // by an earlier font.
            if(convertView==null){
                convertView = LayoutInflater.from(this.context).inflate(R.layout.text_font_item,null);
            }
            TextView fname = (TextView)convertView.findViewById(R.id.font_name);
            ImageView fimg = (ImageView) convertView.findViewById(R.id.font_img);
            TextView mvip = (TextView)convertView.findViewById(R.id.font_vip);
            TextView mCheck = (TextView)convertView.findViewById(R.id.font_check);
            ImageView mLoadIv = (ImageView)convertView.findViewById(R.id.font_loadiv);
            LinearLayout mPriceLine = (LinearLayout)convertView.findViewById(R.id.fpriceLine);
            TextView mFprice = (TextView) convertView.findViewById(R.id.font_price);
            TextView mBought = (TextView)convertView.findViewById(R.id.font_hasb);
            RelativeLayout mNeedPayLine = (RelativeLayout)convertView.findViewById(R.id.needpay_line);
            Font font = menus.get(position);
            if(font ==null) return convertView;
            mFprice.setText(font.getPrice()+"");
            fname.setText(font.getName());
            ImageUtils.loadImage(Utils.getImgUrl(font.getImage(),1080),fimg);
            // The VIP tag, the pay line and the price or bought marker follow the font's flags; a
            // bought font hides its price and shows the bought marker.
            mvip.setVisibility(font.isVip()?View.VISIBLE:View.GONE);
            mNeedPayLine.setVisibility(font.isPay()?View.VISIBLE:View.GONE);
            mPriceLine.setVisibility(font.isBought()?View.GONE:View.VISIBLE);
            mBought.setVisibility(font.isBought()?View.VISIBLE:View.GONE);

            // The current font shows the check mark and never the download icon. Other fonts show
            // the download icon only when isLoad finds no local copy.
            if(font.getObjectId().equals(mCurrFontId)){
                mCheck.setVisibility(View.VISIBLE);
                mLoadIv.setVisibility(View.GONE);
            }else {
                mCheck.setVisibility(View.GONE);
                mLoadIv.setVisibility(isLoad(font.getObjectId())?View.GONE:View.VISIBLE);

            }
            return convertView;
        }
    }

    /**
     * Two fixed IDs count as present without a storage check. Any other font counts as present
     * when a file named by its ID exists under FileUtils.getXczDbPath().
     */
    private static boolean isLoad (String fontId){
        if("5c0ccd8e44d904005f25bf35".equals(fontId)||"5bfff9fd67f3560066d94904".equals(fontId)){
            return true;
        }
        String fileName = FileUtils.getXczDbPath() + fontId;
       return FileUtils.isFileExist(fileName);
    }

    private static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
}
