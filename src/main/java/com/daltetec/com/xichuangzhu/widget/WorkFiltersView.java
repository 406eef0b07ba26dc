/*
 * Builds a filter panel for works with four rows of tappable labels: dynasties, authors,
 * collections and forms. The form labels come from five string resources and are added at once,
 * while the other three rows are filled by AsyncTasks that query LibraryDao and CollectionKindsDao
 * off the UI thread and add views in onPostExecute. Dynasty is a single choice held as the
 * selected TextView; authors, collections and forms are multi-choice lists of label text. Every
 * selection change calls doSelect, which reports the whole current filter to the
 * ChangeFragmentListener, and picking a dynasty also reloads the author row for that dynasty.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.AsyncTask;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;

import java.util.ArrayList;
import java.util.List;

public class WorkFiltersView extends LinearLayout {
    /**
     * Kept for inflating label layouts and for building the DAOs inside the async tasks.
     */
    private Context context;
    public WorkFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The form labels must be set before initView, because initForms iterates this array; with
        // the order swapped it would still be null and the loop would throw.
        forms = new String[]{context.getString(R.string.shi),context.getString(R.string.ci),
                context.getString(R.string.wen),context.getString(R.string.qu),context.getString(R.string.fu)};
        initView();
    }

    private LinearLayout dynastyLine,authline,cataLine,formLine;
    private void initView(){
        // inflate attaches work_filter_layout to this view, so the findViewById calls below can
        // only find the rows after it has run.
        inflate(context, R.layout.work_filter_layout, this);
        ((TextView)findViewById(R.id.fcat)).setText(context.getString(R.string.catpage)+"：");
        dynastyLine = (LinearLayout)findViewById(R.id.dynasty_hori);
        authline = (LinearLayout)findViewById(R.id.author_hori);
        cataLine = (LinearLayout)findViewById(R.id.cata_hori);
        formLine = (LinearLayout)findViewById(R.id.form_hori);
        // The three loaders only start tasks and return, so these rows are still empty when the
        // constructor ends, while initForms fills the form row synchronously. The first getAuthors
        // runs with no dynasty chosen and passes an empty string to the DAO.
        getDynasty();
        getAuthors();
        getCatas();
        initForms();
    }
    private String[] forms;
    /**
     * Each form label toggles its own selected state and adds or removes its text in selForms, so
     * the list keeps tap order: tapping the second label and then the first gives those two texts
     * in that order.
     */
    private void initForms(){
        for(final String f : forms){
            final TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.filter_text,null);
            textView.setText(f);
            formLine.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(textView.isSelected()){
                        textView.setSelected(false);
                        selForms.remove(textView.getText().toString());
                    }else {
                        textView.setSelected(true);
                        selForms.add(textView.getText().toString());
                    }
                    doSelect();
                }
            });
        }
    }
    private LibraryDao libraryDao;
    private TextView currDynasty;
    private void getDynasty(){
        new AsyncTask<String, Integer, List<Library>>(){
            @Override
            protected List<Library> doInBackground(String... params) {
                // The DAO is created lazily on the worker thread and shared with getAuthors;
                // AsyncTask.execute() runs tasks one after another on current Android versions, so
                // the two tasks don't build it at the same time.
                if(libraryDao==null){
                    libraryDao = new LibraryDao(context);
                }
                return libraryDao.getDynasties();
            }

            @Override
            protected void onPostExecute(final List<Library> libraries) {
                super.onPostExecute(libraries);
                // A null result leaves the row empty; onPostExecute runs on the UI thread, which
                // is why views are added here and not in doInBackground.
                if(libraries ==null)return;
                for(Library lib : libraries){
                    final TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                    textView.setText(lib.getName());
                    dynastyLine.addView(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Three cases: the first pick selects the label, picking another moves
                            // the selection to it, and tapping the selected one clears it. Each
                            // case drops chosen authors, since they belong to the previous
                            // dynasty's list.
                            if(currDynasty==null){
                                currDynasty = textView;
                                currDynasty.setSelected(true);
                                selAuthors.clear();
                            }else if(currDynasty!=textView){
                                currDynasty.setSelected(false);
                                textView.setSelected(true);
                                currDynasty = textView;
                                selAuthors.clear();
                            }else{
                                currDynasty.setSelected(false);
                                currDynasty = null;
                                selAuthors.clear();
                            }
                            // doSelect reports the new dynasty with an empty author list before
                            // getAuthors has replaced the author row, so the listener hears of the
                            // change at once and the row catches up when the task ends.
                            doSelect();
                            getAuthors();
                        }
                    });
                }
            }
        }.execute();

    }
    private void getAuthors(){
        // The dynasty text is read here on the UI thread and captured, so the worker thread never
        // reads currDynasty; with no selection it is an empty string.
        final String dynasty = currDynasty==null?"":currDynasty.getText().toString();
        new AsyncTask<String, Integer, List<Authors>>(){
            @Override
            protected List<Authors> doInBackground(String... params) {
                if(libraryDao==null){
                    libraryDao = new LibraryDao(context);
                }
                return libraryDao.getAuthorsByOneDynasty(dynasty);
            }

            @Override
            protected void onPostExecute(final List<Authors> authorses) {
                super.onPostExecute(authorses);
                if(authorses == null) return;
                // The author list is cleared again and the row emptied before refilling, so
                // authors chosen while this task ran are dropped and the row never shows two lists
                // at once.
                selAuthors.clear();
                authline.removeAllViews();
                for(Authors authors : authorses){
                    final TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                    textView.setText(authors.getName());
                    authline.addView(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(textView.isSelected()){
                                textView.setSelected(false);
                                selAuthors.remove(textView.getText().toString());
                            }else {
                                textView.setSelected(true);
                                selAuthors.add(textView.getText().toString());
                            }
                            doSelect();
                        }
                    });
                }
                // Exactly 20 results add one extra label after the authors: 20 authors give 21
                // views, 19 give 19. Tapping it only calls listener.onChange(2) and changes no
                // selection.
                if(authorses.size() == 20){
                    TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                    textView.setText("更多...");
                    authline.addView(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener!=null)
                                listener.onChange(2);
                        }
                    });
                }
            }
        }.execute();
    }

    private CollectionKindsDao collectionKindsDao;
    private void getCatas(){
        new AsyncTask<String, Integer, List<Collections>>(){
            @Override
            protected List<Collections> doInBackground(String... params) {
                if(collectionKindsDao==null){
                    collectionKindsDao = new CollectionKindsDao(context);
                }
                // This row is loaded once per view from a fixed set of kind ids; unlike the author
                // row it is never cleared or refilled.
                return collectionKindsDao.getCollectionsByKindIds(new String[]{"2","3","4","5","8"});
            }

            @Override
            protected void onPostExecute(final List<Collections> collections) {
                super.onPostExecute(collections);
                if(collections ==null)return;
                for(Collections cata : collections){
                    final TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                    textView.setText(cata.getName());
                    cataLine.addView(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(textView.isSelected()){
                                textView.setSelected(false);
                                selCatas.remove(textView.getText().toString());
                            }else {
                                textView.setSelected(true);
                                selCatas.add(textView.getText().toString());
                            }
                            doSelect();
                        }
                    });
                }
                // Same rule as for authors: exactly 20 collections add a trailing label, whose tap
                // calls onChange(0) instead.
                if(collections.size() == 20){
                    TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.filter_text,null);
                    textView.setText("更多...");
                    cataLine.addView(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener!=null)
                                listener.onChange(0);
                        }
                    });
                }
            }
        }.execute();

    }

    /**
     * Selections are stored as the displayed label text, not as ids, and a dynasty change clears
     * only selAuthors.
     */
    private List<String> selAuthors = new ArrayList<>(),selCatas=new ArrayList<>(),selForms = new ArrayList<>();
    private void doSelect(){
        if(listener!=null){
            // The listener gets these list objects themselves, not copies, so later taps change
            // lists it may still hold; no dynasty is sent as an empty string.
            listener.onSelect(currDynasty==null ? "": currDynasty.getText().toString(),selAuthors,selCatas,selForms);
        }
    }

    /**
     * May stay null: taps then still toggle labels and lists, but nothing is reported and the
     * extra labels do nothing.
     */
    private ChangeFragmentListener listener;

    public void setChangeListener(ChangeFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * onChange carries only the int given by the extra labels, 2 from the author row and 0 from
     * the collection row; onSelect carries the full filter after every tap.
     */
    public interface ChangeFragmentListener{
        void onChange(int t);
        void onSelect( String dynasty,List<String> selAuthors,List<String> selCatas,List<String> selForms);
    }
}
