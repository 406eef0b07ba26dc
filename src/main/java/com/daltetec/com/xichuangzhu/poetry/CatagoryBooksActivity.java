/*
 * Builds a grid of collection kinds grouped into 小学, 初中 and 高中 sections. A background task reads
 * each group from CollectionKindsDao by hard-coded id arrays, sorts it into that array's order,
 * and adds it to one list after a header MyModel. A span lookup makes headers fill a whole
 * four-column row, and the stored "CATA_LAYOUT" value picks which adapter shows the list.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapterV;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CatagoryBooksActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerView;
    private List<Object> collections = new ArrayList<>();
    private final Integer[] childkindIds = {139, 142, 130};
    /**
     * These arrays decide both which collections are fetched and, through SortByIdIndex, the order
     * they are shown in within their section.
     */
    private final Integer[] primarykindIds = {88, 89, 420, 421, 422, 423, 424, 425, 114, 115, 116, 117, 118, 119, 120, 121, 122,123 , 124, 125};
    private final Integer[] middlekindIds = {90,91,426,427,428,429,430,431,432,433,434,435,436,437,126,127,128,129,131,132};
    private final Integer[] highkindIds = {92,93,438,439,440,441,442,443,444,445,133,134,135,136,137,138};
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_books);
        loadingDialog = new LoadingDialog(this);
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("分类");
        recyclerView = (RecyclerView) findViewById(R.id.cata_rev);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        // Headers span all 4 columns and collections span 1. For [header 小学, 88, 89, …], position
        // 0 fills a row and positions 1 to 4 share the next row. Positions beyond the list return
        // 1, which keeps layout safe before the data arrives.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (collections == null || position >= collections.size()) {
                    return 1;
                }
                return collections.get(position) instanceof MyModel ? 4 : 1;
            }
        });
        loadData();
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    /**
     * The adapter is attached only in onPostExecute, after doInBackground has finished filling
     * collections, so the grid never shows a half-built list. collections is never cleared, so a
     * second call would append all three sections again.
     */
    private void loadData(){
        loadingDialog.show();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                CollectionKindsDao collectionKindsDao = new CollectionKindsDao(CatagoryBooksActivity.this);
                // MyModel with an empty first argument serves as the section header row. The span
                // lookup recognises it by type.
                collections.add(new MyModel("","小学"));
                List<com.daltetec.com.xichuangzhu.model.Collections> primary = collectionKindsDao.getCollectionsByIds(primarykindIds);
                Collections.sort(primary, new SortByIdIndex(primarykindIds));
                collections.addAll(primary);
                collections.add(new MyModel("","初中"));
                List<com.daltetec.com.xichuangzhu.model.Collections> middle = collectionKindsDao.getCollectionsByIds(middlekindIds);
                Collections.sort(middle, new SortByIdIndex(middlekindIds));
                collections.addAll(middle);
                collections.add(new MyModel("","高中"));
                List<com.daltetec.com.xichuangzhu.model.Collections> high = collectionKindsDao.getCollectionsByIds(highkindIds);
                Collections.sort(high, new SortByIdIndex(highkindIds));
                collections.addAll(high);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadingDialog.dismiss();
                // A stored value of 0 selects CollectionKindsAdapter, and any other value selects
                // CollectionKindsAdapterV. Both receive the same mixed list of headers and
                // collections.
                int type = SharedParametersService.getIntValue(CatagoryBooksActivity.this,"CATA_LAYOUT");
                if (type == 0){
                    CollectionKindsAdapter terminalPicAdapter = new CollectionKindsAdapter(CatagoryBooksActivity.this, collections);
                    recyclerView.setAdapter(terminalPicAdapter);
                }else {
                    CollectionKindsAdapterV vCollectionKindsAdapterV = new CollectionKindsAdapterV(CatagoryBooksActivity.this, collections);
                    recyclerView.setAdapter(vCollectionKindsAdapterV);
                }

            }
        }.execute();
    }
    // 按 id 在给定数组中的位置排序
    class SortByIdIndex implements Comparator {
        /**
         * A list view over the id array, so indexOf gives each id's rank. Each comparison scans it
         * linearly.
         */
        private List<Integer> kindids;

        public SortByIdIndex(Integer[] ids ) {
            kindids = Arrays.asList(ids);
        }

        @Override
        public int compare(Object a, Object b) {
            com.daltetec.com.xichuangzhu.model.Collections one = (com.daltetec.com.xichuangzhu.model.Collections) a;
            com.daltetec.com.xichuangzhu.model.Collections other = (com.daltetec.com.xichuangzhu.model.Collections) b;
            // Ids are stored as strings and parsed here. A non-numeric id throws
            // NumberFormatException out of the background task.
            int i = Integer.parseInt(one.getId());
            int j = Integer.parseInt(other.getId());
            // Compares array positions, not id values. With {88, 89, 420, …}, id 89 (index 1)
            // sorts before 420 (index 2), and 420 sorts before 114 even though 114 is smaller. An
            // id missing from the array has index -1 and sorts first.
            return Integer.valueOf(kindids.indexOf(i)).compareTo(kindids.indexOf(j));
        }
    }
}
