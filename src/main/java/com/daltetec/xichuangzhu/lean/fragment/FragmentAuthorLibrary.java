/*
 * Shows every author grouped by dynasty in a RecyclerView, with a floating dynasty label pinned to
 * the top and a side index for jumping between dynasties. loadData starts LoadLettersTask, which
 * reads authors and their quotes off the main thread. The task flattens them into authorList, one
 * list in which each dynasty string is followed by that dynasty's Authors objects. The adapter,
 * view holders, scroll listener and index all read that list by position, so a header string must
 * come right before the authors it labels. updata drops the RecyclerView's cached views so rows
 * are bound again when next shown.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.DynastyAuthorsActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.widget.ListViewIndex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentAuthorLibrary extends Fragment {
    private RecyclerView letterListView;
    private LetterAdapter letterAdapter;
    private LinearLayoutManager mLayoutManager;
    private ListViewIndex letterListIndex;
    private LinearLayout floatLine;
    private TextView floatTv;
    private LoadingDialog dialog;
    /**
     * Mixed list of String dynasty headers and Authors rows; it is built only in onPostExecute and
     * read by position everywhere else.
     */
    private List<Object> authorList = new ArrayList<>();
    /**
     * Set true when the load task starts, so loadData runs the task at most once per fragment
     * instance.
     */
    private boolean isLoad = false;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_author_library, container, false);
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }

    private void initView() {
        // 设置浮动
        floatLine = (LinearLayout) view.findViewById(R.id.library_float);
        floatTv =(TextView)view.findViewById(R.id.libraryfloat_tv) ;
        letterListView = (RecyclerView) view.findViewById(R.id.letter_list_view);
        letterListIndex = (ListViewIndex) view.findViewById(R.id.letter_index);
        letterAdapter = new LetterAdapter();
        letterListView.setAdapter(letterAdapter);
        mLayoutManager =new LinearLayoutManager(getActivity());
        letterListView.setLayoutManager(mLayoutManager);
        letterListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int position =mLayoutManager.findFirstVisibleItemPosition();//第一个可见的ITEM
                // -1 means no item is laid out, for example while the list is still empty.
                if(position==-1){
                    return;
                }
                int nextPos = position+1;//当前第二个可见Item
                // On the last row there is no next item to compare against, so the method returns
                // before touching the label.
                if(nextPos>=authorList.size()){
                    return;
                }
                RecyclerView.ViewHolder firstHolder = letterListView.findViewHolderForLayoutPosition(position);
                View firstView = firstHolder == null ? null : firstHolder.itemView;
                Object obj0 =authorList.get(position);
                Object obj1 =authorList.get(nextPos);
                // The tag always holds the dynasty key. A header string is its own key, while an
                // author row uses getDynasty() for the tag and getDynasty_tr() for the shown text.
                if(obj0 instanceof String ){
                    floatTv.setText(obj0.toString());
                    floatTv.setTag(obj0.toString());
                }else {
                    floatTv.setTag(((Authors)obj0).getDynasty());
                    floatTv.setText(((Authors)obj0).getDynasty_tr());
                }
                // The label is updated even when the first row's holder is not found; only the
                // push effect below needs that view.
                if(firstView==null){
                    return;
                }
                // When the next item is a header, the floating bar is pushed up as that header
                // reaches it. With a threshold of 90 from Utils.dip2px(getActivity(),30) and a
                // first-row bottom of 50, translationY becomes -40; otherwise it stays 0.
                if(obj1 instanceof String) {
                    if(firstView.getBottom()<Utils.dip2px(getActivity(),30)) {
                        floatLine.setTranslationY(firstView.getBottom() - Utils.dip2px(getActivity(), 30));
                    }else {
                        floatLine.setTranslationY(0);
                    }
                }else {
                    floatLine.setTranslationY(0);
                }
            }
        });
        floatLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author list for the dynasty key that the scroll listener stored in the
                // tag; a tap does nothing while no tag is set.
                if(floatTv.getTag()!=null&&(floatTv.getTag() instanceof String)){
                    String dynasty = (String)floatTv.getTag();
                    Intent intent =new Intent(getActivity(),DynastyAuthorsActivity.class);
                    intent.putExtra("dynasty",dynasty);
                    startActivity(intent);
                }
            }
        });
    }

    public void loadData(){
        // Returns when the view is not created yet or a load has already started.
        if(letterListView==null||letterAdapter==null||isLoad){
            return;
        }
        new LoadLettersTask().startLoadDynastyLettersTask("");
    }

    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private final int HEAD=0;
        private final int ITEM =1;
        @Override
        public int getItemViewType(int position) {
            // Any entry that is not an Authors, that is a dynasty string, uses the header layout.
            if(authorList.get(position) instanceof Authors){
                return ITEM;
            }else
                return HEAD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==HEAD){
                View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_head, parent, false);
                MyHeadViewHolder holder =new MyHeadViewHolder(view);
                return holder;
            }else {
                View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
                MyViewHolder holder = new MyViewHolder(view);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder type follows getItemViewType, so the else branch only receives header
            // holders.
            if(holder instanceof MyViewHolder){
                ((MyViewHolder)holder).bindData(position);
            }else {
                ((MyHeadViewHolder)holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            return authorList.size();
        }
    }

    class MyHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView texv;
        public MyHeadViewHolder(View itemView) {
            super(itemView);
            texv=(TextView)itemView.findViewById(R.id.head_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The entry right after a header is always an author of that dynasty, because
            // onPostExecute adds every header directly before its first author. getDynasty() there
            // therefore gives the header's key.
            String dynasty =((Authors)authorList.get(getAdapterPosition()+1)).getDynasty();
            Intent intent =new Intent(getActivity(),DynastyAuthorsActivity.class);
            intent.putExtra("dynasty",dynasty);
            startActivity(intent);
        }

        public void bindData(int position) {
            texv.setText(authorList.get(position).toString());
        }
    }
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView authorName;
        public TextView authorRemark;
        private View underLine;
        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorRemark = (TextView) itemView.findViewById(R.id.author_remark);
            underLine =itemView.findViewById(R.id.unLine);
        }

        public void bindData(int position) {
            Authors authors = (Authors) authorList.get(position);
            authorName.setText(authors.getName());
            // Authors without a quote get an empty remark, which clears any text left over from a
            // recycled row.
            Review review = authors.getQuotes();
            if (review != null)
                authorRemark.setText(review.getQuote());
            else
                authorRemark.setText("");
            // The divider is hidden when the next row starts a new dynasty, and on the last row,
            // which ends the last dynasty.
            int nextPos =position+1;
            if(nextPos<authorList.size()){
                if(!(authorList.get(nextPos) instanceof String)){
                    underLine.setVisibility(View.VISIBLE);
                }else {
                    underLine.setVisibility(View.GONE);
                }
            }else {
                underLine.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The author id is passed inside a Works object, under the Works class's simple name
            // as key.
            Authors authors = (Authors) authorList.get(getAdapterPosition());
            Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
            Works author = new Works();
            author.setAuthor_id(authors.getId());
            intent.putExtra(Works.class.getSimpleName(), author);
            startActivity(intent);
        }
    }
    /**
     * Loads authors off the main thread and rebuilds authorList on the main thread. An AsyncTask
     * instance runs only once, so loadData creates a new task for each load.
     */
    class LoadLettersTask extends AsyncTask<String,Integer,List<Authors>> {
        private LibraryDao libraryDao;
        public LoadLettersTask() {
        }

        public void startLoadDynastyLettersTask(String dynasty) {
            // isLoad is set before execute, so a second loadData call made while this task runs is
            // ignored.
            isLoad = true;
            libraryDao = new LibraryDao(getActivity());
            this.execute(dynasty);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected List<Authors> doInBackground(String... params) {
            return loadAppointAuthorsList();
        }

        private List<Authors> loadAppointAuthorsList() {
            // Headers are inserted below only where the dynasty changes between neighbours, so
            // this list must come grouped by dynasty for each dynasty to get a single header.
            List<Authors> authors = libraryDao.getAuthorsOrderByDynasty("");
            if(authors==null){
                return null;
            }
            // Each author's quote is fetched one at a time, still on the background thread.
            for (Authors a : authors) {
                Review review = libraryDao.getQuotesByAuthor(a);
                a.setQuotes(review);
            }
            return authors;
        }

        @Override
        protected void onPostExecute(List<Authors> authors) {
            // A null or empty result leaves authorList unchanged and skips showing the floating
            // bar, but the dialog is still dismissed.
            if (authors != null && authors.size() > 0) {
                authorList.clear();
                Authors author = authors.get(0);
                authorList.add(author.getDynasty());
                authorList.add(author);
                // For example, authors a(X), b(X), c(Y) flatten to [X, a, b, Y, c]: a header is
                // added whenever an author's dynasty differs from the previous author's.
                for(int i=1;i<authors.size();i++){
                    Authors a =authors.get(i);
                    Authors temp =authors.get(i-1);
                    if(!a.getDynasty().equals(temp.getDynasty())){
                        authorList.add(a.getDynasty());
                    }
                    authorList.add(a);
                }
                floatLine.setVisibility(View.VISIBLE);
                letterAdapter.notifyDataSetChanged();
                // The index is built after the list is filled, since it records the header
                // positions in authorList.
                setLetterListIndex();
            }
            dialog.dismiss();
        }
    }
    /**
     * Builds one index entry per header string, labelled with at most its first two characters and
     * mapped to the header's position. Touching an entry scrolls that header to the top with no
     * offset.
     */
    private void setLetterListIndex() {
        ArrayList<ListViewIndex.Index> indexList = new ArrayList<>();
        for (int i = 0; i <authorList.size(); i++) {
            Object o = authorList.get(i);
            if(o instanceof Authors){
                continue;
            }
            String index = o.toString();
            if (index != null && index.length() > 2)
                index = index.substring(0, 2);
            indexList.add(new ListViewIndex.Index(index, i));
        }
        ListViewIndex.OnIndexTouchListener touchListener = new ListViewIndex.OnIndexTouchListener() {

            @Override
            public void onMappedPosition(int index) {
                // -1 means the touch maps to no entry, so it is ignored.
                if (index != -1 && mLayoutManager != null) {
                    mLayoutManager.scrollToPositionWithOffset(index,0);
                }
            }

            @Override
            public void onIndexTouched(String c) {

            }
        };
        letterListIndex.initIndexMap(indexList);
        letterListIndex.setOnIndexTouchListener(touchListener);
        letterListIndex.requestLayout();
    }
    /**
     * Does nothing before the view exists. Any reflection failure is only printed, and because the
     * pool clear sits in the same try block it is then skipped as well.
     */
    public void updata(){
        if(letterListView==null){
            return;
        }
        try {
            // mRecycler is a private field of RecyclerView, so it is read by reflection after
            // being made accessible.
            Field field = RecyclerView.class.getDeclaredField("mRecycler");

            field.setAccessible(true);
            // 清除回收池
            Object recycler =  field.get(letterListView);
            Method method = Class.forName(RecyclerView.Recycler.class.getName())
                    .getDeclaredMethod("clear");
            method.setAccessible(true);
            method.invoke(recycler);
            // 清除缓存，下次使用需要重新绑定
            letterListView.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
