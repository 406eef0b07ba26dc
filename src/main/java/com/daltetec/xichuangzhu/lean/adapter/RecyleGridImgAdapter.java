package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetec.xichuangzhu.lean.poetry.BigImageActivity;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's image URLs in a grid; tapping one opens the full list at that position.
 */
public class RecyleGridImgAdapter extends RecyclerView.Adapter {
    private List<String> list;
    private Context context;


    public RecyleGridImgAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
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
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cell size is fixed when the holder is made, from the list size at that time: a
            // lone image is 1/3 by 1/2 of the screen width, several are 1/4 square. On a 1080
            // pixel screen that is 360 by 540, or 270 square.
            if (getItemCount()==1){
                imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getScreenWidth(context)/3,Utils.getScreenWidth(context)/2));
            }else {
                imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getScreenWidth(context)/4,Utils.getScreenWidth(context)/4));
            }


        }


        public void loadImg(final int position) {
            imageView.setImageDrawable(null);
            if (getItemCount()==1){
                ImageUtils.loadImage(list.get(position),imageView,150,200);
            }else {
                ImageUtils.loadImage(list.get(position),imageView,100,100);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BigImageActivity.class);
                    // The cast only holds if the list passed in is an ArrayList, as PostItemView
                    // passes.
                    intent.putStringArrayListExtra("urls", (ArrayList<String>) list);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
    }
}
