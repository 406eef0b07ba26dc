/*
 * Lists authors grouped by dynasty in a RecyclerView, with a header row before each dynasty, a
 * floating header pinned over the top of the list, and a side index that jumps to section starts.
 * authorList is shared by the adapter, the scroll listener, the index builder and both holder
 * types, and holds String header rows mixed with Authors rows. onCreateView must run before
 * loadData, which otherwise does nothing. The first loadData call starts LoadLettersTask, which
 * queries LibraryDao off the main thread; its onPostExecute builds the grouped list, refreshes the
 * adapter and rebuilds the index.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.ListViewIndex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentAuthorLibrary extends Fragment {
    private RecyclerView letterListView;
    private ListViewIndex letterListIndex;

    /**
     * Adapter positions map one to one onto this list: a String is a dynasty header row and an
     * Authors is an author row. onPostExecute puts each header directly before the first author of
     * its dynasty.
     */
    private List<Object> authorList = new ArrayList<>();
    private LetterAdapter letterAdapter;
    /**
     * Shown by LoadLettersTask before loading and dismissed when it finishes, whether or not any
     * authors were found.
     */
    private LoadingDialog dialog;
    private View view;

    /**
     * Overlay that repeats the header of the section at the top of the list; floatTv's text is
     * what is shown, and its tag is the dynasty name the overlay's click sends.
     */
    private LinearLayout floatLine;
    private TextView floatTv;

    private LinearLayoutManager mLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("a==create");
        // Kept in a field because initView looks up every child view through it, so it has to be
        // set before initView runs.
        view = inflater.inflate(R.layout.fragment_author_library, container, false);
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }

    private void initView() {
        floatLine = view.findViewById(R.id.library_float);
        floatTv = view.findViewById(R.id.libraryfloat_tv);
        letterListView = view.findViewById(R.id.letter_list_view);
        letterListIndex = view.findViewById(R.id.letter_index);

        letterAdapter = new LetterAdapter();
        letterListView.setAdapter(letterAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        letterListView.setLayoutManager(mLayoutManager);
        // Keeps the overlay in step with the scroll: i starts as the row below the topmost visible
        // one, so i - 1 supplies the section name and i tells whether a new header is about to
        // reach the top.
        letterListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int i = mLayoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives -1 when no row is laid out, for example while
                // the list is empty.
                if (i != -1) {
                    i++;
                    // Needs a row below the top one; when the last row is at the top, nothing is
                    // updated.
                    if (i < authorList.size()) {
                        // The view holder at i-1 may not be laid out; then bottomView is null and
                        // the header is not moved.
                        RecyclerView.ViewHolder bottomHolder = letterListView.findViewHolderForLayoutPosition(i - 1);
                        View bottomView = bottomHolder == null ? null : bottomHolder.itemView;
                        Object temA = authorList.get(i - 1);
                        Object firA = authorList.get(i);
                        // A header row names its section itself, and an author row is labelled
                        // with its dynasty, so the overlay shows the same text either way.
                        if (temA instanceof String) {
                            floatTv.setText(temA.toString());
                            floatTv.setTag(temA.toString());
                        } else {
                            Authors a = ((Authors) temA);
                            floatTv.setTag(a.getDynasty());
                            floatTv.setText(a.getDynasty());
                        }

                        if (bottomView != null) {
                            // Only an incoming header pushes the overlay. When the top row's
                            // bottom edge is less than 30dp from the top, the overlay shifts up by
                            // the gap: with 30dp at 90px and the bottom at 60px it moves to -30px.
                            // Any other case resets it to 0, so it snaps back after scrolling the
                            // other way.
                            if (firA instanceof String) {
                                if (bottomView.getBottom() < Utils.dip2px(getActivity(), 30)) {
                                    floatLine.setTranslationY(bottomView.getBottom() - Utils.dip2px(getActivity(), 30));
                                } else {
                                    floatLine.setTranslationY(0);
                                }
                            } else {
                                floatLine.setTranslationY(0);
                            }
                        }

                    }
                }
            }
        });
        // Acts only once the scroll listener has stored a String tag; onPostExecute sets the
        // overlay's text but not its tag.
        floatLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floatTv.getTag() != null && floatTv.getTag() instanceof String) {
                    String dyName = (String) floatTv.getTag();
                    startActivity(new Intent(getActivity(), DynastyAuthorsActivity.class).putExtra("dynasty", dyName));
                }
            }
        });
    }


    /**
     * Does nothing until onCreateView has created the list and adapter. When rows are already
     * loaded it only refreshes the adapter and the index. When there are none it starts a fresh
     * LoadLettersTask, because an AsyncTask instance can execute only once.
     */
    public void loadData() {
        L.i("loadData==");
        if (letterListView != null && letterAdapter != null) {
            if (authorList == null) {
                authorList = new ArrayList<>();
            }
            L.i("loadData==" + authorList.size());
            if (authorList.size() > 0) {
                floatLine.setVisibility(View.VISIBLE);
                letterAdapter.notifyDataSetChanged();
                setLetterListIndex();
            } else {
                LoadLettersTask loadLettersTask = new LoadLettersTask();
                // The argument is handed to doInBackground but not read there; the query passes
                // its own empty dynasty.
                loadLettersTask.startLoadDynastyLettersTask("");
            }
        }
    }

    /**
     * 生成IndexList
     */
    private void setLetterListIndex() {
        // Adds one index entry per header row, labelled with at most the first two characters of
        // the dynasty name and mapped to that row's position. A name of two characters or fewer is
        // kept whole, and author rows add nothing.
        L.i("setLetterListIndex==");
        List<ListViewIndex.Index> indexList = new ArrayList<>();
        for (int i = 0; i < authorList.size(); i++) {
            Object obj = authorList.get(i);
            if (!(obj instanceof Authors)) {
                String str = obj.toString();
                L.i("str==" + str);
                if (str != null && str.length() > 2) {
                    str = str.substring(0, 2);
                }
                indexList.add(new ListViewIndex.Index(str, i));
            }
        }
        letterListIndex.initIndexMap(indexList);
        letterListIndex.setOnIndexTouchListener(new ListViewIndex.OnIndexTouchListener() {
            @Override
            public void onIndexTouched(String index) {

            }

            @Override
            public void onMappedPosition(int position) {
                // A touch the index cannot map gives -1 and is ignored; otherwise the header row
                // is scrolled to the very top with no offset.
                if (position != -1) {
                    if (mLayoutManager != null) {
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });
        // Makes the index view measure and draw again now that its entries have changed.
        letterListIndex.requestLayout();
    }

    /**
     * Row for one author; clicking it opens PoetryAuthorAct with that author's objectId.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView authorName;
        public TextView authorRemark;
        private View underLine;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorRemark = (TextView) itemView.findViewById(R.id.author_remark);
            underLine = itemView.findViewById(R.id.unLine);
        }

        /**
         * Hides the divider when the next entry begins a new section, and on the last item, which
         * ends the last section.
         */
        public void bindData(int position) {
            // The cast holds because the adapter gives this holder only positions whose element is
            // an Authors.
            Authors author = (Authors) authorList.get(position);
            authorName.setText(author.getName());
            Review review = author.getQuotes();
            // An author without quotes gets an empty remark, so a recycled row never keeps the
            // previous author's quote.
            if (review != null) {
                authorRemark.setText(review.getQuote());
            } else {
                authorRemark.setText("");
            }
            if ((position + 1) < authorList.size()) {
                if (authorList.get(position + 1) instanceof String) {
                    underLine.setVisibility(View.GONE);
                } else {
                    underLine.setVisibility(View.VISIBLE);
                }
            } else {
                underLine.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // Reads the element at the holder's current adapter position rather than the one it
            // was bound with.
            Authors author = (Authors) authorList.get(getAdapterPosition());
            Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
            intent.putExtra("authorId", author.getObjectId());
            startActivity(intent);
        }
    }

    /**
     * Dynasty header row; clicking it opens DynastyAuthorsActivity for that dynasty.
     */
    class MyHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView texv;

        public MyHeadViewHolder(View view) {
            super(view);
            texv = view.findViewById(R.id.head_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The dynasty is taken from the row after the header, which onPostExecute always fills
            // with the first author of that dynasty.
            int f = getAdapterPosition() + 1;
            Authors authors = (Authors) authorList.get(f);
            String dyName = authors.getDynasty();
            startActivity(new Intent(getActivity(), DynastyAuthorsActivity.class).putExtra("dynasty", dyName));
        }

        public void bindData(int position) {
            texv.setText(authorList.get(position).toString());
        }
    }

    /**
     * Chooses the row type from the element's class alone: Authors gives ITEM, and anything else
     * (the String headers) gives HEAD.
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int HEAD = 0;
        private final int ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            if (authorList.get(position) instanceof Authors) {
                return ITEM;
            }
            return HEAD;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_head, parent, false);
                return new MyHeadViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
                return new MyViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bindData(position);
            } else {
                ((MyHeadViewHolder) holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            // Reads authorList directly, so any change to the list must be followed by
            // notifyDataSetChanged, as loadData and onPostExecute do.
            return authorList.size();
        }
    }


    /**
     * One-shot loader: it queries on a background thread, then builds the grouped list on the main
     * thread.
     */
    class LoadLettersTask extends AsyncTask<String, Integer, List<Authors>> {
        private LibraryDao libraryDao;

        public LoadLettersTask() {
        }

        public void startLoadDynastyLettersTask(String dynasty) {
            // The DAO is built on the main thread before execute, so doInBackground finds it
            // ready; getActivity must be non-null at this point.
            libraryDao = new LibraryDao(getActivity());
            execute(dynasty);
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
            // Grouping in onPostExecute starts a new header only when the dynasty differs from the
            // previous author's, so each dynasty gets a single header only if this list keeps that
            // dynasty's authors together.
            List<Authors> authorsOrderByDynasty = libraryDao.getAuthorsOrderByDynasty("");
            if (authorsOrderByDynasty == null) {
                return null;
            }
            for (Authors aut : authorsOrderByDynasty) {
                // One quote query per author, run here on the background thread.
                aut.setQuotes(libraryDao.getQuotesByAuthor(aut));
            }
            return authorsOrderByDynasty;
        }

        @Override
        protected void onPostExecute(List<Authors> authors) {
            // A null or empty result leaves the current list untouched; the dialog is still
            // dismissed below.
            if (authors != null && authors.size() > 0) {
                authorList.clear();
                String name;
                Authors au = authors.get(0);
                name = au.getDynasty();
                authorList.add(name);
                floatTv.setText(name);
                authorList.add(au);
                // A header goes in wherever the dynasty differs from the previous author's, so
                // authors of dynasties A, A, B give [A, a1, a2, B, b1].
                for (int i = 1; i < authors.size(); i++) {
                    Authors a = authors.get(i);
                    Authors last = authors.get(i - 1);
                    if (!a.getDynasty().equals(last.getDynasty())) {
                        name = a.getDynasty();
                        authorList.add(name);
                    }
                    authorList.add(a);
                }
                floatLine.setVisibility(View.VISIBLE);
                letterAdapter.notifyDataSetChanged();
                setLetterListIndex();
            }
            dialog.dismiss();

        }

    }

    /**
     * Calls RecyclerView's private Recycler.clear by reflection, then empties the recycled view
     * pool, so rows are inflated anew. A reflection failure is only printed, and the method
     * returns early before onCreateView has run.
     */
    public void updata() {
        if (letterListView == null) {
            return;
        }
        try {
            Field field = RecyclerView.class.getDeclaredField("mRecycler");
            field.setAccessible(true);
            Class<?> clazz = Class.forName(RecyclerView.Recycler.class.getName());
            String methodName = "clear";
            Method method = clazz.getDeclaredMethod(methodName);
            method.setAccessible(true);
            method.invoke(field.get(letterListView));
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
