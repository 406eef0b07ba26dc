/*
 * Standalone card view that shows one CollectionQuotes entry, with its author, work and quote,
 * over a random background fetched from the same cloud function that ScreenBaseActivity uses. The
 * quotes passed in must be non-null, because initView reads them straight away.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class ScreenView extends RelativeLayout {
    private CollectionQuotes quotes;
    private TextView shareTitle,shareQuote;
    private ImageView bg;

    public ScreenView(Context context, CollectionQuotes quotes) {
        super(context);
        this.quotes = quotes;
        initView();
    }

    private void initView(){
        // inflate attaches the layout to this view, so the ids below resolve within it.
        inflate(getContext(),R.layout.screen_view_layout,this);
        shareTitle = findViewById(R.id.share_title);
        shareQuote = findViewById(R.id.share_quote);
        bg = findViewById(R.id.sc_bg);
        shareTitle.setText(quotes.getQuote_author() + " · " + "《" + quotes.getQuote_work() + "》");
        shareQuote.setText(quotes.getQuote());
        getRandomPic();
    }

    protected void getRandomPic() {
        // There is no in-flight flag here, so each call starts its own request; a null result
        // leaves the background unset.
        AVCloudApiUtils.rpcFunctionInBackground("getRandomNarrowShareImage", null, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException avException) {
                if (avObject != null) {
                    AVFile avFile = avObject.getAVFile("image");
                    String url = avFile.getUrl();
                    ImageUtils.loadImage(Utils.getImgUrl(url, 1080), bg);
                }
            }
        });
    }
}
