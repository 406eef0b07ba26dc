/*
 * A filter bar of three single-choice rows (dynasty, author and form) that reports the current
 * picks to a listener after every tap. Nothing is filled until setType runs: dynasties load from
 * the local LibraryDao on a background task, authors come from a cloud function chosen by type,
 * and forms come from string resources. Each row keeps its own selected TextView and value, and
 * every tap on any row sends all three values together through ChangeFragmentListener.onSelect.
 * The category line and its divider are hidden when the view is built.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.utils.L;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectFiltersView extends LinearLayout {

    private Context context;
    private LinearLayout dynastyLine;
    private LinearLayout authline;
    private LinearLayout cataLine;
    private LinearLayout formLine;
    private LinearLayout cLine;		//分类
    private LinearLayout aLine;
    private View aDiv,cDiv;

    private int type;   //1-词句  其他-作品

    private ChangeFragmentListener listener;
    private LibraryDao libraryDao;
    private TextView curTv;
    private TextView currDynasty;
    private TextView curAuth;
    /**
     * Null until the first pick and "" after a pick is cleared, so listeners get either for "no
     * dynasty".
     */
    private String selDynasty;
    private Authors selAuthors;
    private String[] forms;
    /**
     * Like selDynasty: null before any pick and "" after clearing.
     */
    private String selForms;

    public CollectFiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The form row shows its buttons in the order of this array.
        forms = new String[]{context.getString(R.string.shi),context.getString(R.string.ci),
                context.getString(R.string.wen),context.getString(R.string.qu),context.getString(R.string.fu)};
        initView();
    }

    private void initView(){
        inflate(context,R.layout.work_filter_layout,this);
        TextView fcat = (TextView)findViewById(R.id.fcat);
        fcat.setText(context.getString(R.string.catpage)+"：");
        dynastyLine = (LinearLayout)findViewById(R.id.dynasty_hori);
        authline = (LinearLayout)findViewById(R.id.author_hori);
        cataLine = (LinearLayout)findViewById(R.id.cata_hori);
        formLine = (LinearLayout)findViewById(R.id.form_hori);
        aLine = (LinearLayout)findViewById(R.id.auLine);
        cLine = (LinearLayout)findViewById(R.id.cat_line);
        cLine.setVisibility(GONE);
        aDiv = findViewById(R.id.au_div);
        cDiv = findViewById(R.id.cat_div);
        cDiv.setVisibility(GONE);
    }

        /**
         * Nothing appears in the rows until this is called. Each call appends new views without
         * removing earlier ones. type is stored first because getAuthors reads it to pick the
         * cloud function.
         */
        public void setType(int type){
        this.type = type;
        getDynasty();
        getAuthors();
        initForms();
    }

    //体裁
    private void initForms(){
        for(String form:forms){
            // Inflated without a parent, so the row's addView supplies default layout params.
            final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text,null);
            textView.setText(form);
            formLine.addView(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {	//选择
                    // Toggle rule shared by all three rows: the first tap selects, a tap on
                    // another item moves the selection, and a tap on the selected item clears it.
                    // For example, tapping the first form and then the second leaves only the
                    // second selected, and tapping the second again leaves selForms "" with
                    // nothing selected.
                    if(curTv==null){
                        curTv = textView;
                        curTv.setSelected(true);
                        selForms = form;
                    }else{
                        if(curTv!=textView){
                            curTv.setSelected(false);
                            textView.setSelected(true);
                            curTv = textView;
                            selForms = form;
                        }else{
                            curTv.setSelected(false);
                            curTv = null;
                            selForms = "";
                        }
                    }
                    // Also fires after a clear, so the listener sees the filter removed.
                    doSelect();
                }
            });
        }
    }

    private void getDynasty(){
        new AsyncTask<String, Integer, List<Library>>(){
            @Override
            protected List<Library> doInBackground(
                    String... params) {
                // The DAO is created lazily on the worker thread and reused by later setType
                // calls.
                if(libraryDao == null){
                    libraryDao = new LibraryDao(context);
                }
                return libraryDao.getDynasties();
            }
            @Override
            protected void onPostExecute(List<Library> result) {
                super.onPostExecute(result);
                // A null result leaves the dynasty row empty.
                if(result==null) return;
                // onPostExecute runs on the UI thread, so views can be added here.
                for(final Library dynasty: result){
                    final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                    textView.setText(dynasty.getName());
                    dynastyLine.addView(textView);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {	//选择
                            if(currDynasty==null){
                                currDynasty = textView;
                                currDynasty.setSelected(true);
                                selDynasty = dynasty.getName();
                            }else{
                                if(currDynasty!=textView){
                                    currDynasty.setSelected(false);
                                    textView.setSelected(true);
                                    currDynasty = textView;
                                    selDynasty = dynasty.getName();
                                }else{
                                    currDynasty.setSelected(false);
                                    currDynasty = null;
                                    selDynasty = "";
                                }
                            }
                            doSelect();
                        }
                    });
                }
            }
        }.execute();
    }

    private void getAuthors(){
        Map<String,Object> params = new HashMap<>();
        // Requests page 1 with at most 100 authors, and no further pages are fetched.
        params.put("page",1);
        params.put("perPage",100);
        L.i("type==="+type);
        // Type 1 (quotes) asks for quote authors; any other value asks for work authors.
        final String f = (type==1?"getLikeQuoteAuthors":"getLikeWorkAuthors");
        AVCloudApiUtils.rpcFunctionInBackground(f, params, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> object, AVException e) {
                // The exception is not inspected: a failed call or an empty list just leaves the
                // author row empty.
                if(object!=null&&object.size()>0){
                    for(final Authors author: object){
                        final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                        textView.setText(author.getName());
                        authline.addView(textView);
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {	//选择
                                if(curAuth==null){
                                    curAuth = textView;
                                    curAuth.setSelected(true);
                                    selAuthors = author;
                                }else{
                                    if(curAuth!=textView){
                                        curAuth.setSelected(false);
                                        textView.setSelected(true);
                                        curAuth = textView;
                                        selAuthors = author;
                                    }else{
                                        curAuth.setSelected(false);
                                        curAuth = null;
                                        // A cleared author becomes null, while the other two rows
                                        // use "".
                                        selAuthors = null;
                                    }
                                }
                                doSelect();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Sends all three selections, not only the one that changed, and does nothing when no listener
     * is set.
     */
    private void doSelect(){
        if(listener!=null){
            listener.onSelect(selDynasty, selAuthors, selForms);
        }
    }


    public void setChangeListener(ChangeFragmentListener listener){
        this.listener = listener;
    }

    /**
     * Only onSelect is called by this view.
     */
    public interface ChangeFragmentListener{
        void onSelect(String dynasty, Authors author,String form);
        void onChange(int type);
    }
}
