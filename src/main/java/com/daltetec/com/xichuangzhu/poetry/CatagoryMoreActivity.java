/*
 * Shows the collections of one kind, given by the kindId and kindName intent extras, in a
 * four-column grid, with a header button that opens a shop link for that kind. onCreate reads the
 * extras and fills the header and grid. It then picks one of two adapters from a stored layout
 * setting. Last, it calls getBuyUrl to set url, which the button's click handler reads each time
 * it fires.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionAdapterV;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class CatagoryMoreActivity extends XCZBaseFragmentActivity {

    private String kindId;
    private String kindName;
    private RecyclerView gridView;
    private String url;
    private TextView buyCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_more);
        kindId = getIntent().getStringExtra("kindId");
        kindName = getIntent().getStringExtra("kindName");
        // With no kind id the layout is shown but the title, grid and button stay unset, and
        // returning here also keeps getBuyUrl from parsing an empty id.
        if (TextUtils.isEmpty(kindId)) {
            return;
        }
        ((TextView) findViewById(R.id.back_text)).setText("分类");
        ((TextView) findViewById(R.id.title_text)).setText(kindName);
        gridView = findViewById(R.id.cata_rev);
        buyCar = findViewById(R.id.action_text);
        buyCar.setVisibility(View.VISIBLE);
        buyCar.setText(R.string.book_shop);
        buyCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url stays null until getBuyUrl runs, so a tap before that, or for a kind with no
                // link, does nothing.
                if(TextUtils.isEmpty(url))
                    return;
               Utils.gotoMarket(CatagoryMoreActivity.this, url);
            }
        });
        // Four items per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        gridView.setLayoutManager(manager);

        CollectionKindsDao dao = new CollectionKindsDao(this);
        List<Collections> list = dao.getCollectioins(kindId);
        // Returning on a null list also skips getBuyUrl, so in that case the shop button never
        // opens anything.
        if(list == null)
            return;
        // A stored CATA_LAYOUT value of exactly 1 selects CollectionAdapter; any other value
        // selects CollectionAdapterV, and both receive the same list.
        if(SharedParametersService.getIntValue(this, "CATA_LAYOUT") == 1){
            CollectionAdapter adapter = new CollectionAdapter(this, list);
            gridView.setAdapter(adapter);
        }else{
            CollectionAdapterV adapterV = new CollectionAdapterV(this, list);
            gridView.setAdapter(adapterV);
        }
        getBuyUrl();
    }

    /**
     * A public method taking a View matches the signature Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Integer.parseInt throws NumberFormatException when kindId is not a decimal integer. Ids 1 to
     * 10 each pick one link, and any other number matches no case and leaves url null, so the
     * button then does nothing.
     */
    private void getBuyUrl() {
        switch (Integer.parseInt(kindId)){
            case 1:
                url = "https://shop.app.example/v2/feature/ceV3Q2cVMo?ps=760";
                break;
            case 2:
                url =  "https://shop.app.example/v2/feature/Fu0QzSr4Wg?ps=760";
                break;
            case 3:
                url =  "https://shop.app.example/v2/feature/5aMNMQNKdP?ps=760";
                break;
            case 4:
                url =  "https://shop.app.example/v2/feature/zYY7luKlQH?ps=760";
                break;
            case 5:
                url =  "https://shop.app.example/v2/feature/vIg4ke09k7?ps=760";
                break;
            case 6:
                url =  "https://shop.app.example/v2/feature/KmJ5pAFo5P?ps=760";
                break;
            case 7:
                url =  "https://shop.app.example/v2/feature/75PHXf0ZqT?ps=760";
                break;
            case 8:
                url =  "https://shop.app.example/v2/feature/autBU0mAIY?ps=760";
                break;
            case 9:
                url =  "https://shop.app.example/v2/feature/AmeWYVXkj0?ps=760";
                break;
            case 10:
                url =  "https://shop.app.example/v2/feature/4oprbXLlNp?ps=760";
                break;
        }
    }
}
