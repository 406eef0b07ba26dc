/*
 * Shows recent search terms from the SEARCH_HISTORY cache in a ListView, newest first, with a
 * footer row that doubles as the clear button. updataHistory loads the cached list and shows the
 * footer. addToHistory moves or inserts a term at the top, caps the list at ten and saves it.
 * Tapping the footer empties both the list and the cache, and a row tap passes its term to an
 * optional ClickHistoryListener.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录View
 */
public class SearchHistoryView extends LinearLayout {

    private ListView listView;
    private HistoryFooterView footView;
    private Context context;
    private SeaAdapter seaAdapter;
    /**
     * Shared by the adapter, the click handlers and the cache writes; the adapter must be notified
     * after each change.
     */
    private List<String> historyList = new ArrayList<>();
    private ClickHistoryListener listener;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.srarch_history, this);
        listView = (ListView) findViewById(R.id.sea_list);
        footView =new HistoryFooterView(context);
        // Starts with the empty-state text; updataHistory switches it to the clear label when a
        // cache exists.
        footView.setContent("无搜索历史");
        footView.setGrivaty(Gravity.LEFT);
        listView.addFooterView(footView);
        seaAdapter = new SeaAdapter();
        listView.setAdapter(seaAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer comes after the history rows, so its position equals
                // historyList.size(), and a tap there is ignored.
                if(position==historyList.size()){
                    return;
                }
                if(listener!=null)
                    listener.clickHistory(historyList.get(position));
            }
        });
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing acts only when there is history, and the footer is then hidden.
                if(historyList!=null&&historyList.size()>0){
                    historyList.clear();
                    CacheUtils.deleteCache(context,"SEARCH_HISTORY");
                    seaAdapter.notifyDataSetChanged();
                    footView.setVisibility(GONE);
                }
            }
        });
        updataHistory();
    }

    public void updataHistory() {
        // The cast is unchecked; null means nothing is cached, which hides the footer and leaves
        // the current list untouched.
        List<String>list = (List<String>) CacheUtils.readObject(context,"SEARCH_HISTORY");
        if(list!=null){
            footView.setContent("清空记录");
            footView.setGrivaty(Gravity.LEFT);
            footView.setVisibility(VISIBLE);
            historyList.clear();
            historyList.addAll(list);
            seaAdapter.notifyDataSetChanged();
        }else{
            footView.setVisibility(GONE);
        }
    }

    public void addToHistory(String content){
        // A repeated term is removed first, so it moves to the top instead of appearing twice.
        if(historyList.contains(content)){
            historyList.remove(content);
        }
        // Caps the list at ten: with ten entries the oldest, at index 9, is dropped before the new
        // term goes in at 0, keeping the size at ten, while a repeated term has already shrunk the
        // list.
        if(historyList.size()==10){
            historyList.remove(9);
        }
        historyList.add(0,content);
        // The list is saved and the adapter is notified so the visible rows refresh at once.
        CacheUtils.saveObject(context,"SEARCH_HISTORY",historyList);
        seaAdapter.notifyDataSetChanged();
    }

    class SeaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return historyList == null ? 0 : historyList.size();
        }
        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are recycled: a view is inflated only when convertView is null, and its
                // ViewHolder is kept in the tag for reuse.
                convertView = View.inflate(context, R.layout.search_his_item, null);
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_catagory_name.setText(historyList.get(position));
            return convertView;
        }
    }

    class ViewHolder{
        TextView tv_catagory_name;
        public void initView(View view) {
            tv_catagory_name = (TextView) view.findViewById(R.id.tvCatagoryName);
        }
    }

    public void setOnClickHistory(ClickHistoryListener listener){
        this.listener = listener;
    }

    public interface ClickHistoryListener{
        void clickHistory(String content);
    }
}
