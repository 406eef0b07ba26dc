/*
 * Fills a card layout from a LikePost and counts outstanding Glide image loads so the listener
 * fires once the last one ends. setData starts the count at one, and each non-empty URL adds one.
 * Each load result, plus the final done() in setData, subtracts one. Load results reach done()
 * through post, on the UI thread.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * Card of a post drawn for sharing as a picture: author, title, text, the work and the post
 * image. setData fills it and calls the LoadCompleteListener once its images have loaded (or
 * failed), so the card can then be captured through getShareView().
 */
public class ShareContentView extends FrameLayout {
    private final View card;
    private final ImageView avatar, image;
    private final TextView name, title, text, work;
    private LoadCompleteListener listener;
    /**
     * Completions still owed before the listener may fire.
     */
    private int pending;

    public interface LoadCompleteListener {
        void loadComplete();
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.share_content_view, this);
        card = findViewById(R.id.share_card);
        avatar = findViewById(R.id.share_avatar);
        image = findViewById(R.id.share_image);
        name = findViewById(R.id.share_name);
        title = findViewById(R.id.share_title);
        text = findViewById(R.id.share_text);
        work = findViewById(R.id.share_work);
    }

    public void setOnComplete(LoadCompleteListener listener) {
        this.listener = listener;
    }

    public View getShareView() {
        return card;
    }

    public void setData(LikePost post) {
        name.setText(post.getAuthorName());
        title.setText(post.getTitle());
        title.setVisibility(TextUtils.isEmpty(post.getTitle()) ? GONE : VISIBLE);
        text.setText(post.getQuote());
        Works works = post.getWorks();
        work.setVisibility(works == null ? GONE : VISIBLE);
        if (works != null) work.setText(works.getAuthor() + "《" + works.getTitle() + "》");
        // The extra 1 is released by the done() at the end of setData. With no image URLs, that
        // call alone takes the count to 0 and reports completion immediately.
        pending = 1;
        load(post.getAvatarUrl(200), avatar);
        load(post.getImageUrl(), image);
        done();
    }

    private void load(String url, ImageView iv) {
        if (TextUtils.isEmpty(url)) {
            // An empty post image hides its view, while an empty avatar keeps its slot visible but
            // blank.
            iv.setVisibility(iv == image ? GONE : VISIBLE);
            iv.setImageDrawable(null);
            return;
        }
        iv.setVisibility(VISIBLE);
        // Counted before the request starts, so a result can never arrive for an uncounted load.
        pending++;
        Glide.with(getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failure counts as completion too, so a broken URL cannot keep the listener
                // waiting. Returning false lets Glide go on updating the target as usual.
                post(ShareContentView.this::done);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                post(ShareContentView.this::done);
                return false;
            }
        }).into(iv);
    }

    private void done() {
        // Fires only on the step that reaches zero. With both URLs set, the count goes 1, 2, 3,
        // then 2 after setData, and the second load result brings it to 0.
        if (--pending == 0 && listener != null) {
            listener.loadComplete();
        }
    }
}
