/*
 * Builds one horizontally scrolling home-screen row whose content depends on an integer kind
 * passed to the constructor. The constructor calls initView, which inflates the row, sets the
 * header title for the kind, creates a shared card click listener, and then starts exactly one
 * background cloud-function request for that kind. Each request callback turns the returned
 * records into cards appended to topicLine. For several kinds, a failed request falls back to
 * records cached in shared preferences under "topic_" plus the kind. Tapping a card opens a screen
 * chosen by the runtime type of the card's tag, and tapping the header opens a screen chosen by
 * the kind.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan;
import com.daltetec.com.xichuangzhu.model.MarketModel;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row view with two click paths: the header line uses this class's own onClick, while every card
 * gets the listener field instead.
 */
public class TopicItemView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Shared card listener, assigned in initView before any loader starts, so cards created later
     * in the request callbacks get a non-null listener.
     */
    private View.OnClickListener listener;
    /**
     * Selects the title, data source, card look and header destination, and is fixed at
     * construction. Handled values are 1 to 6 and 100 to 104. Any other value gets no title from
     * the switch and is treated as a topic kind.
     */
    private int kind;
    private HorizontalScrollView scrollView;
    private TextView topTitle;
    private LinearLayout topLine;
    /**
     * Container inside scrollView that the cards are appended to. This class only adds cards to it
     * and never removes them.
     */
    private LinearLayout topicLine;
    /**
     * Raw list of the loaded records. Only the collection, poetry list, topic, album and quiz
     * loaders set it, so it stays null for kinds 6, 102, 103 and 104, and until the first callback
     * arrives.
     */
    private List dataList;

    /**
     * The context is kept and later used to start activities. For kind 103 on API 21 and above it
     * is cast to Activity, so there it must be an Activity.
     */
    public TopicItemView(Context context, int kind) {
        super(context);
        this.context = context;
        this.kind = kind;
        initView();
    }

    /**
     * Returns dataList as it stands, which may be null; see the field for which kinds fill it.
     */
    public List getDatas() {
        return dataList;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Runs once, from the constructor. The layout must be inflated before the findViewById calls,
     * and the listener must exist before the loader at the end runs.
     */
    private void initView() {
        inflate(context, R.layout.topic_item_layout, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.topic_scroll);
        topTitle = (TextView) findViewById(R.id.t_title);
        topLine = (LinearLayout) findViewById(R.id.to_Line);
        topLine.setOnClickListener(this);
        topicLine = (LinearLayout) findViewById(R.id.topic_line);
        // Kinds 102 to 104 pass the resource id directly, which shows the same text as looking the
        // string up first. A kind with no case keeps whatever title the layout defines.
        switch (kind) {
            case 1:
                topTitle.setText(getResources().getString(R.string.f_huodong));
                break;
            case 2:
                topTitle.setText(getResources().getString(R.string.f_jielong));
                break;
            case 3:
                topTitle.setText(getResources().getString(R.string.f_feihua));
                break;
            case 4:
                topTitle.setText(getResources().getString(R.string.f_zhuanji));
                break;
            case 5:
                topTitle.setText(getResources().getString(R.string.poetrylist));
                break;
            case 6:
                topTitle.setText(getResources().getString(R.string.study));
                break;
            case 100:
                topTitle.setText(getResources().getString(R.string.f_dati));
                break;
            case 101:
                topTitle.setText(getResources().getString(R.string.f_time));
                break;
            case 102:
                topTitle.setText(R.string.book);
                break;
            case 103:
                topTitle.setText(R.string.pic_gallary);
                break;
            case 104:
                topTitle.setText(R.string.cr_shiji);
                break;
        }
        // Card clicks dispatch on the runtime type of the clicked view's tag, tested in this
        // order. A tag matching none of the types does nothing unless the row's kind is 103.
        // Several targets receive the record in its toString form as an extra.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                if (object instanceof PostCollection) {
                    context.startActivity(new Intent(context, PostSubjectActivity.class)
                            .putExtra("postCollection", ((PostCollection) object).toString()));
                } else if (object instanceof TopicModel) {
                    TopicModel tModel = (TopicModel) object;
                    // Topic kinds 0 and 1 open the detail screen, and kinds 2 and 3 open the game
                    // detail screen. Any other topic kind is ignored. For example, a topic whose
                    // getKind() returns 3 opens TopicGameDetActivity.
                    if (tModel.getKind() == 0 || tModel.getKind() == 1) {
                        context.startActivity(new Intent(context, TopicDetailActivity.class)
                                .putExtra("topic", tModel.toString()));
                    } else if (tModel.getKind() == 2 || tModel.getKind() == 3) {
                        context.startActivity(new Intent(context, TopicGameDetActivity.class)
                                .putExtra("topic", tModel.toString()));
                    }
                } else if (object instanceof PoetryList) {
                    PoetryList pList = (PoetryList) object;
                    AVUser author = pList.getUser();
                    boolean isme;
                    // isme is true only when a user is logged in and the current user's objectId
                    // equals the list author's. A null author gives false.
                    isme = !(AVUser.getCurrentUser() == null || author == null || !AVUser.getCurrentUser().getObjectId().equals(author.getObjectId()));
                    context.startActivity(new Intent(context, PoetryListActivity.class)
                            .putExtra("poetryList", pList.toString())
                            .putExtra("isMe", isme));
                } else if (object instanceof Quiz) {
                    Quiz quiz = (Quiz) object;
                    context.startActivity(new Intent(context, RankListActivity.class)
                            .putExtra("quiz", quiz.toString()));
                } else if (object instanceof XTAlbum) {
                    ActivityRouterUtils.goTrackAct(context, (XTAlbum) object);
                } else if (object instanceof HotCollectionForStudyPlan) {
                    // Only the integer collectionId of the nested collection is passed on, not the
                    // whole record.
                    context.startActivity(new Intent(context, CatagoryListAct.class)
                            .putExtra("collectionId", ((HotCollectionForStudyPlan) object)
                                    .getCollection().getInt("collectionId")));
                } else if (object instanceof Book) {
                    context.startActivity(new Intent(context, BookIntroActivity.class)
                            .putExtra("book", ((Book) object).toString()));
                } else if (kind == 103) {
                    // The scene transition needs API 21 and an Activity context. Older devices
                    // start the same screen without transition options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                                ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    } else {
                        context.startActivity(new Intent(context, ExpertGalleryActivity.class));
                    }
                } else if (object instanceof MarketModel) {
                    // Market cards open their own url, taken from the record's url field.
                    Utils.gotoMarket(context, ((MarketModel) object).url);
                }
            }
        };
        // Exactly one loader runs per row. Kinds 1, 2, 3 and any unlisted value go to getTopics,
        // which sends the kind to the server.
        if (kind == 4) {
            getCollections();
        } else if (kind == 5) {
            getPoetryList();
        } else if (kind == 6) {
            getPlans();
        } else if (kind == 100) {
            getQuestionList();
        } else if (kind == 101) {
            getAlbumIds();
        } else if (kind == 102) {
            getBooks();
        } else if (kind == 103) {
            getPics();
        } else if (kind == 104) {
            getMarkets();
        } else {
            getTopics();
        }
    }

    /**
     * Loads the first 10 shop items through callFunctionInBackground, which yields plain maps
     * rather than typed records, so each map is copied field by field into a MarketModel. A null
     * or empty result, including the error case, adds no cards. There is no cache fallback, and
     * dataList is not set.
     */
    private void getMarkets() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloudApiUtils.callFunctionInBackground("getShopItems", params, new FunctionCallback<List<Map>>() {
            public void done(List<Map> object, AVException e) {
                if (object != null && object.size() > 0) {
                    List<MarketModel> marketModels = new ArrayList<>();
                    for (Map map : object) {
                        MarketModel markModel = new MarketModel();
                        // Each value is cast to String. A non-string value throws
                        // ClassCastException inside the callback, while a missing key just leaves
                        // the field null.
                        markModel.url = (String) map.get("url");
                        markModel.title = (String) map.get("title");
                        markModel.imageUrl = (String) map.get("imageUrl");
                        marketModels.add(markModel);
                    }
                    addMarkets(marketModels);
                }
            }
        });
    }
    /**
     * Requests the first page of 10 recommended books as typed Book records. An error or an empty
     * result leaves the row empty, with no cache fallback and no dataList update.
     */
    private void getBooks() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getRecommendBooks", params, new FunctionCallback<List<Book>>() {
            public void done(List<Book> object, AVException e) {
                if (object != null && object.size() > 0) {
                    addBooks(object);
                }
            }
        });
    }

    /**
     * Book cards use an 80 by 120 dp portrait cover. The name line is narrowed to the same 80 dp,
     * so the title is limited to the cover's width.
     */
    private void addBooks(List<Book> list) {
        for (Book book : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(book);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            LinearLayout nameLine = (LinearLayout) view.findViewById(R.id.topic_nameLine);
            name.setText(book.getTitle());
            topicLine.addView(view);
            name.setVisibility(VISIBLE);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 120);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 80);
            nameLine.getLayoutParams().width = ScreenUtils.dip2px(context, 80);
            ImageUtils.loadImage(Utils.getImgUrl(book.getCover(), ScreenUtils.dip2px(context, 100)), iv);
        }
    }
    /**
     * Asks for 12 random images. Each result is a raw AVObject whose "image" file supplies the
     * picture. On error or an empty result no cards are added.
     */
    private void getPics() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 12);
        AVCloudApiUtils.rpcFunctionInBackground("getRandomNarrowShareImages", params, new FunctionCallback<List<AVObject>>() {
            public void done(List<AVObject> object, AVException e) {
                if (object != null && object.size() > 0) {
                    addPics(object);
                }
            }
        });
    }

    /**
     * Records without an "image" file are skipped, so fewer than 12 cards can appear. These cards
     * get the listener but no tag, which sends every tap to the kind 103 gallery branch. The name
     * line is hidden because the records carry no title here.
     */
    private void addPics(List<AVObject> list) {
        for (AVObject object : list) {
            AVFile file = object.getAVFile("image");
            if (file == null) continue;
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            LinearLayout nameLine = (LinearLayout) view.findViewById(R.id.topic_nameLine);
            nameLine.setVisibility(GONE);
            topicLine.addView(view);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 120);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 80);
            nameLine.getLayoutParams().width = ScreenUtils.dip2px(context, 80);
            ImageUtils.loadImage(Utils.getImgUrl(file.getUrl(), ScreenUtils.dip2px(context, 100)), iv);
        }
    }

    /**
     * Loads the first 10 hot collections for study plans. There is no cache fallback, and dataList
     * is never set for this kind.
     */
    private void getPlans() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<HotCollectionForStudyPlan>>() {
            public void done(List<HotCollectionForStudyPlan> object, AVException e) {
                if (object != null && object.size() > 0) {
                    addPlans(object);
                }
            }
        });
    }

    /**
     * Plan cards use a 70 by 105 dp cover and show the collection name. Unlike book and picture
     * cards, the name line width is left as the layout defines.
     */
    private void addPlans(List<HotCollectionForStudyPlan> list) {
        for (HotCollectionForStudyPlan collection : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(collection);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            name.setText(collection.getName());
            topicLine.addView(view);
            name.setVisibility(VISIBLE);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 105);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 70);
            ImageUtils.loadImage(Utils.getImgUrl(collection.getCover(), ScreenUtils.dip2px(context, 100)), iv);
        }
    }

    /**
     * Loads the first 10 selected post collections, with the cache under "topic_4" as the
     * fallback.
     */
    private void getCollections() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getSelectedPostCollections", params, new FunctionCallback<List<PostCollection>>() {
            public void done(List<PostCollection> object, AVException e) {
                // Fallback rule, shared by the topic, poetry list, album and quiz loaders. An
                // error replaces even a non-null server list with the cache when a cache exists.
                // When no cache exists, the server list is kept as returned, so nothing is shown
                // only when both are null.
                if(e!=null||object==null){
                    object = getLocalDatas(object);
                }
                // An empty but non-null list is accepted here: dataList becomes empty and no cards
                // are added.
                if (object != null) {
                    dataList = object;
                    addColls(object);
                }
            }
        });
    }

    /**
     * Collection cards are 100 dp squares, with the collection name shown.
     */
    private void addColls(List<PostCollection> list) {
        for (PostCollection collection : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(collection);
            ImageView imageView = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            TextView count = (TextView) view.findViewById(R.id.topic_count);
            name.setText(collection.getName());
            topicLine.addView(view);
            imageView.getLayoutParams().height = ScreenUtils.dip2px(context, 100);
            imageView.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            name.setVisibility(VISIBLE);
            ImageUtils.loadImage(Utils.getImgUrl(collection.getCover(), ScreenUtils.dip2px(context, 100)), imageView);
        }
    }

    private void getTopics() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // The kind is sent so the server can filter topics. It is also the suffix of the cache key
        // used on failure.
        params.put("kind", kind);
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getTopicsByKind", params, new FunctionCallback<List<TopicModel>>() {
            public void done(List<TopicModel> object, AVException e) {
                if(e!=null||object==null){
                    object = getLocalDatas(object);
                }
                if (object != null) {
                    dataList = object;
                    addItem(object);
                }
            }
        });
    }

    /**
     * Every topic card gets the listener and tag and is added first; only its look depends on the
     * row kind. Kind 1 shows a 210 by 90 dp banner with the title, and kind 2 the same banner with
     * the item count. Kind 3 shows a 90 dp square with no text. Any other kind leaves the inflated
     * layout unchanged and loads no image.
     */
    private void addItem(List<TopicModel> list) {
        for (TopicModel topicModel : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            TextView count = (TextView) view.findViewById(R.id.topic_count);
            view.setOnClickListener(listener);
            view.setTag(topicModel);
            topicLine.addView(view);
            if (kind == 1) {

                name.setText(topicModel.getTitle());
                name.setVisibility(VISIBLE);
                iv.getLayoutParams().height = ScreenUtils.dip2px(context, 90);
                iv.getLayoutParams().width = ScreenUtils.dip2px(context, 210);
                ImageUtils.loadImage(Utils.getImgUrl(topicModel.getCover(), ScreenUtils.dip2px(context, 200)), iv);
            } else if (kind == 2) {
                // String concatenation turns a count of 12 into "12" followed by the fixed suffix.
                // A zero count still shows.
                count.setText(topicModel.getItemCounts() + "\u5185\u5bb9");
                count.setVisibility(VISIBLE);
                iv.getLayoutParams().height = ScreenUtils.dip2px(context, 90);
                iv.getLayoutParams().width = ScreenUtils.dip2px(context, 210);
                ImageUtils.loadImage(Utils.getImgUrl(topicModel.getCover(), ScreenUtils.dip2px(context, 200)), iv);
            } else if (kind == 3) {
                // Square covers pass 150 dp, converted to pixels, to getImgUrl instead of the 200
                // dp used for banners.
                iv.getLayoutParams().height = ScreenUtils.dip2px(context, 90);
                iv.getLayoutParams().width = ScreenUtils.dip2px(context, 90);
                ImageUtils.loadImage(Utils.getImgUrl(topicModel.getCover(), ScreenUtils.dip2px(context, 150)), iv);
            }
        }
    }

    /**
     * Loads the first 10 selected poetry lists, falling back to the cache under "topic_5".
     */
    private void getPoetryList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getSelectedLists", params, new FunctionCallback<List<PoetryList>>() {
            public void done(List<PoetryList> object, AVException e) {
                if(e!=null||object==null){
                    object = getLocalDatas(object);
                }
                if (object != null) {
                    dataList = object;
                    addPlist(object);
                }
            }

        });
    }

    /**
     * Poetry list cards are 100 dp squares. Sizes are set before the card is added; this works
     * because the image and name line already hold layout params from inflation.
     */
    private void addPlist(List<PoetryList> list) {
        for (PoetryList poetryList : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(poetryList);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            TextView count = (TextView) view.findViewById(R.id.topic_count);
            LinearLayout nameLine = (LinearLayout) view.findViewById(R.id.topic_nameLine);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 100);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            nameLine.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            name.setText(poetryList.getName());
            name.setVisibility(VISIBLE);
            topicLine.addView(view);
            ImageUtils.loadImage(Utils.getImgUrl(poetryList.getCoverimg(), ScreenUtils.dip2px(context, 100)), iv);
        }
    }

    /**
     * Loads the first 10 recommended albums, falling back to the cache under "topic_101".
     */
    private void getAlbumIds() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        // The free flag sent to the server is the result of AppUtils.isXczHw().
        params.put("free", AppUtils.isXczHw());
        AVCloudApiUtils.rpcFunctionInBackground("getPublicRecommendXTAlbums", params, new FunctionCallback<List<XTAlbum>>() {
            public void done(List<XTAlbum> object, AVException e) {
                if(e!=null||object==null){
                    object = getLocalDatas(object);
                }
                // Unlike the other cached loaders, this one also rejects an empty list, so
                // dataList stays unset and no cards appear.
                if (object != null && object.size() > 0) {
                    dataList = object;
                    addAlbums(object);
                }
            }
        });
    }

    /**
     * Album cards are 100 dp squares with the album title, and the name line matches the cover
     * width.
     */
    private void addAlbums(List<XTAlbum> list) {
        for (XTAlbum album : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(album);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            LinearLayout nameLine = (LinearLayout) view.findViewById(R.id.topic_nameLine);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 100);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            nameLine.getLayoutParams().width = ScreenUtils.dip2px(context, 100);
            name.setText(album.getTitle());
            name.setVisibility(VISIBLE);
            topicLine.addView(view);
            ImageUtils.loadImage(Utils.getImgUrl(album.getCoverUrl(), ScreenUtils.dip2px(context, 100)), iv);
        }
    }

    /**
     * Loads the first 10 quizzes, falling back to the cache under "topic_100".
     */
    private void getQuestionList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getQuizs", params, new FunctionCallback<List<Quiz>>() {
            public void done(List<Quiz> object, AVException e) {
                if(e!=null||object==null){
                    object = getLocalDatas(object);
                }
                if (object != null) {
                    dataList = object;
                    addQuestion(object);
                }
            }
        });
    }

    /**
     * Quiz cards show a 210 by 90 dp cover and a participant label; the name text is left as the
     * layout defines. For example, a getUserCount() of 35 shows "35" followed by a fixed suffix.
     */
    private void addQuestion(List<Quiz> list) {
        for (Quiz quiz : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(quiz);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 90);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 210);
            TextView userCount = (TextView) view.findViewById(R.id.topic_count);
            userCount.setText(quiz.getUserCount() + "\u4eba\u53c2\u4e0e");
            userCount.setVisibility(VISIBLE);
            topicLine.addView(view);
            ImageUtils.loadImage(Utils.getImgUrl(quiz.getCover(), ScreenUtils.dip2px(context, 200)), iv);
        }
    }
    /**
     * Market cards are 210 by 90 dp banners with the item title; their tag routes taps to the
     * MarketModel branch of the listener.
     */
    private void addMarkets(List<MarketModel> list) {
        for (MarketModel marketModel : list) {
            View view = View.inflate(context, R.layout.topic_itemf, null);
            view.setOnClickListener(listener);
            view.setTag(marketModel);
            ImageView iv = (ImageView) view.findViewById(R.id.topic_iv);
            TextView title = (TextView) view.findViewById(R.id.topic_name);

            title.setText(marketModel.title);
            title.setVisibility(VISIBLE);
            iv.getLayoutParams().height = ScreenUtils.dip2px(context, 90);
            iv.getLayoutParams().width = ScreenUtils.dip2px(context, 210);
            topicLine.addView(view);
            ImageUtils.loadImage(Utils.getImgUrl(marketModel.imageUrl, ScreenUtils.dip2px(context, 200)), iv);
        }
    }

    /**
     * Handles only the header line, since cards use the listener field. Kinds 4 and 5 both open
     * PostSubListActivity, told apart by type 0 and 1. Kinds 2, 3 and 100 share GameTabActivity,
     * which receives the kind.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.to_Line) {
            if (kind == 4) {
                context.startActivity(new Intent(context, PostSubListActivity.class).putExtra("type", 0));
            } else if (kind == 5) {
                context.startActivity(new Intent(context, PostSubListActivity.class).putExtra("type", 1));
            } else if (kind == 101) {
                // nothing to open for this kind
            } else if (kind == 6) {
                context.startActivity(new Intent(context, SquareMoreActivity.class).putExtra("from", "topic"));
            } else if (kind == 100 || kind == 2 || kind == 3) {
                context.startActivity(new Intent(context, GameTabActivity.class).putExtra("kind", kind));
            } else if (kind == 102) {
                context.startActivity(new Intent(context, BooksMoreActivity.class));
            } else if (kind == 103) {
                // Same rule as the card listener: the transition needs API 21 and an Activity
                // context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                } else {
                    context.startActivity(new Intent(context, ExpertGalleryActivity.class));
                }
            } else if (kind == 104) {
                // Kind 104 opens one fixed shop address rather than a per-item url.
                Utils.gotoMarket(context,"http://shop.example");
            } else {
                // Kind 1 and any unlisted kind open the topic list screen for that kind.
                context.startActivity(new Intent(context, TopicSubActivity.class).putExtra("kind", kind));
            }
        }
    }

    /**
     * Returns the cached records for this row's kind, or the passed list unchanged when nothing is
     * cached. The cache is read under "topic_" plus the kind, for example "topic_5" for poetry
     * lists. Each stored string is parsed with AVObject.parseAVObject.
     */
    private <E> List<E> getLocalDatas(List<E> object) {
        // The stored value is cast to a list of strings. A stored value that is not a List throws
        // ClassCastException here, inside the request callback.
        List<String> local = (List<String>) SharedPreferenceUtils.get(context, "topic_" + kind);
        if(local != null){
            object = new ArrayList<>();
            // Entries that fail to parse are printed and skipped, so the result can be shorter
            // than the cache, or even empty. The cast to E is not checked at runtime.
            for(String dataItem : local){
                try {
                    object.add((E) AVObject.parseAVObject(dataItem));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // When no cache exists, the argument comes back as it was given, which may be null.
        return object;
    }

}
