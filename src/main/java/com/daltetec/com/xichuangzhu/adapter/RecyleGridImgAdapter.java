/*
 * Builds one ImageView per image URL for a RecyclerView grid and, when an image is tapped, passes
 * the non-empty URLs to BigImageBrowser along with the tapped image's position among them. Each
 * holder's cell size is fixed when it is created, based on the list size at that moment. loadImg
 * then picks load sizes to match, so a lone image gets a taller cell than the squares used when
 * there are several.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's image URLs in a grid; tapping one opens the browser over all of them at that
 * image. An empty URL is a blank spacer cell.
 */
public class RecyleGridImgAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives an empty grid through getItemCount. The holder reads this list again at
     * bind time and on tap.
     */
    private List<String> list;
    private Context context;
    private String authorName;


    public RecyleGridImgAdapter(List<String> list, Context context, String authorName) {
        this.list = list;
        this.context = context;
        this.authorName = authorName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view=new ImageView(context);
        return new MyReViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyReViewHolder)holder).loadImg(position);
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    private class MyReViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public MyReViewHolder(View view){
            super(view);
            this.imageView= (ImageView) view;
            // With one image on a 1080-pixel-wide screen the cell is 360 wide by 540 high.
            // Otherwise every cell is a 270-pixel square.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (getItemCount()==1){
                imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getScreenWidth(context)/3,Utils.getScreenWidth(context)/2));
            }else {
                imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getScreenWidth(context)/4,Utils.getScreenWidth(context)/4));
            }


        }


        public void loadImg(final int position) {
            // Clearing the drawable first stops a recycled view from still showing the previous
            // row's image while a spacer is shown or the new image loads.
            imageView.setImageDrawable(null);
            if (TextUtils.isEmpty(list.get(position))) {
                // Spacers drop any listener left over from a recycled use, so tapping them does
                // nothing.
                imageView.setOnClickListener(null);
                return;
            }
            if (getItemCount()==1){
                ImageUtils.loadImage(list.get(position),imageView,150,200);
            }else {
                ImageUtils.loadImage(list.get(position),imageView,100,100);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> urls = new ArrayList<>();
                    int index = 0;
                    // Empty entries are skipped so that index counts only real images. For [a,
                    // empty, b] and a tap at position 2, urls becomes [a, b] and index becomes 1.
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.isEmpty(list.get(i))) continue;
                        if (i == position) index = urls.size();
                        urls.add(list.get(i));
                    }
                    new BigImageBrowser(context).show(urls, index, imageView, authorName);
                }
            });
        }
    }
}
