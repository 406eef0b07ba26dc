/*
 * Produces plain-text book files for the reader and opens them. A collection is assembled chapter
 * by chapter into a ".part" file, from the cloud or the local DAO, and renamed to its final name
 * once every work is written. A purchased book is downloaded as a zip and unzipped, and is fetched
 * again when its stored version is older than the book's. Files live in the external "book"
 * directory under names encoded by Base64Util. Build state (file, book_index, loadingDialog) lives
 * in the singleton, so only one collection build can run at a time. goReaderActivity is the single
 * exit that starts ReadActivity.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Base64Util;
import com.daltetec.com.xichuangzhu.utils.DownloadUtil;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.mitv.reader.local.ReadSettingManager;
import com.mitv.reader.model.CollBookBean;
import com.mitv.reader.utils.StringUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderUtils {
    private static ReaderUtils readerUtils;
    /**
     * Chapter counter for the current collection build: convertBookFile resets it and each saved
     * work increments it.
     */
    private int book_index;
    private String url;
    /**
     * Target book file of the current collection build; partFile is derived from it.
     */
    private File file;
    private LoadingDialog loadingDialog;
    private final static String TAG = "ReaderUtils";
    /**
     * A single thread, so unzip jobs run one after another and never overlap.
     */
    private ExecutorService executorService= Executors.newSingleThreadExecutor();
    /**
     * True when the opened file came from a downloaded book, false when it was built from a
     * collection.
     */
    public static boolean isFormBook;
    /**
     * Created lazily on the first call and then shared.
     */
    public static ReaderUtils getInstance() {
        if (readerUtils == null) {
            readerUtils = new ReaderUtils();
        }
        return readerUtils;
    }


    private ReaderUtils() {
    }

    public void convertBookFile(final Context context, final Collections collections) {
        book_index = 0;
        String name = encodeFileName(collections.getName());
        loadingDialog =new LoadingDialog(context);
        file = new File(getBookDir(), name);
        // An already built file is opened as is, with no rebuild.
        if (file.exists()) {
            isFormBook = false;
            goReaderActivity(context, file.getAbsolutePath(), null, true);
        } else {
            loadingDialog.show();
            // A leftover partial file is removed first, because saveWorkFile appends and would
            // otherwise add to stale content.
            partFile().delete();
            Log.i(TAG,"collection:"+ collections.isOnLine());
            if(!collections.isOnLine()){
                loadLocalBook(context,collections);
            }else{
                loadOnlineBook(context,collections);
            }

        }
    }


    private void loadOnlineBook(final Context context ,final Collections collections){
        Map<String, Object> params = new HashMap<>();
        params.put("collectionId", collections.getId());
        // Only the first page is requested, so at most 200 works go into an online collection.
        params.put("page", 1);
        params.put("perPage", 200);

        AVCloudApiUtils.rpcFunctionInBackground("getFullWorksByCollectionLocalId", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(final List<Works> worksList, AVException e) {
                // On error or empty result it dismisses the loading dialog and reports the failure.
                if(worksList==null||worksList.size()==0){
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    ToastUtils.shortShowToast("加载失败");
                    return;
                }
                // The files are written off the main thread; onPostExecute then runs on the main
                // thread to dismiss the dialog, rename the file and open the reader.
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String[] objects) {
                        for (Works works:worksList){
                            saveWorkFile(works);
                        }
                        return "";
                    }
                    @Override
                    protected void onPostExecute(String s) {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                        }

                        // The part file becomes the real book file only after every work has been
                        // appended.
                        partFile().renameTo(file);
                        isFormBook = false;
                        goReaderActivity(context, file.getAbsolutePath(), null, true);
                    }

                }.execute();
            }
        });
    }

    private void loadLocalBook(final Context context ,final Collections collections){
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String[] objects) {
                List<String> list =new ArrayList<>();
                List<CollectionWorks> lists =new CollectionKindListDao(
                        context).getCollectioinWorks(collections);
                // A null result from the DAO is passed on to onPostExecute, which reports the
                // failure.
                if (lists==null) {
                    return null;
                }
                L.i("ww--"+lists.size());
                for (CollectionWorks works :lists) {
                    list.add(works.getWork_id());
                }
                return list;
            }
            @Override
            protected void onPostExecute(List<String> list) {
                // A null or empty list ends the build with an error message instead of opening the
                // reader.
                if(list==null||list.isEmpty()){
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    ToastUtils.shortShowToast("加载失败");
                    return;
                }
                getWorks(context,list);
            }
        }.execute();
    }

    /**
     * Processes one work ID per AsyncTask: the task removes the head of the list and appends that
     * work, and onPostExecute calls this method again with the shorter list. For three IDs, three
     * tasks run in order and the fourth call, on an empty list, finalizes the file. The caller's
     * list is consumed.
     */
    private void getWorks(final Context context, final List<String> workIDs) {
        if (workIDs.size() == 0) {
            L.i(TAG+" done");
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            partFile().renameTo(file);
            isFormBook = false;
            goReaderActivity(context, file.getAbsolutePath(), null, true);
            return;
        }
        new AsyncTask<String, Works, String>() {
            @Override
            protected String doInBackground(String[] objects) {
                CollectionKindListDao collectionKindListDao=new CollectionKindListDao(XichuangzhuApplication.mContext);
                String id = workIDs.remove(0);
                L.i(TAG+"："+id);
                Works works = collectionKindListDao.getWorksById(id);
                // A work the DAO cannot find is skipped without using up a chapter number.
                if(works!=null){
                    saveWorkFile(works);
                }
                return "";
            }
            @Override
            protected void onPostExecute(String works) {
                getWorks(context,workIDs);
            }
        }.execute();
    }


    /**
     * Appends one chapter to the part file in this order: a header line built from the chapter
     * number, title, dynasty, author and object ID; then the content; then each non-empty intro,
     * annotation, translation and master-comment section under its bracketed label line; then a
     * blank line. Strings are encoded with the platform default charset.
     */
    private void saveWorkFile(Works works) {
        L.i(TAG+" works:"+works);
        FileOutputStream fos = null;
        try {
            book_index++;
            String title = works.getTitle();
            String dynasty = works.getDynasty();
            // Carriage returns are stripped and a trailing newline is added, so the poem marker
            // below also reaches the last line.
            String content = works.getContent().replaceAll("\r", "") + "\n";
            if (works.isShi()) {
                // For poems, every line of content ends with "＊" before its newline.
                content = content.replaceAll("\n", "＊\n");
            }
            title = title.replaceAll("\r", "");
            // Opened in append mode on a partial file that only becomes the book file once the
            // whole build completes.
            fos = new FileOutputStream(partFile(), true);
            String author = works.getAuthor();
            // With book_index 2 and title T, the header starts "第2章T".
            String head_title = "第" + book_index + "章" + title;
            String bytes = head_title +
                    "＊" + "【" + dynasty + "】" + " " + author + "＃" + works.getObjectId();
            fos.write(bytes.getBytes());
            fos.write("\n".getBytes());
            fos.write(content.getBytes());
            fos.write("\n".getBytes());
            if (!TextUtils.isEmpty(works.getIntro())) {
                fos.write("【评析】".getBytes());
                fos.write("\n".getBytes());
                fos.write(works.getIntro().getBytes());
                fos.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(works.getAnnotation())) {
                fos.write("【注释】".getBytes());
                fos.write("\n".getBytes());
                fos.write(works.getAnnotation().getBytes());
                fos.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(works.getTranslation())) {
                fos.write("【译文】".getBytes());
                fos.write("\n".getBytes());
                fos.write(works.getTranslation().getBytes());
                fos.write("\n".getBytes());
            }
            if (!TextUtils.isEmpty(works.getMasterComment())) {
                fos.write("【辑评】".getBytes());
                fos.write("\n".getBytes());
                fos.write(works.getMasterComment().getBytes());
                fos.write("\n".getBytes());
            }
            fos.write("\n".getBytes());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        L.i(TAG+" save success:"+file.getAbsolutePath());
    }

    private void goReaderActivity(Context context, String filePath, Book book,boolean isBought) {
        // When the user is not logged in, nothing opens, even though the callers have already
        // dismissed their loading dialog.
        if(!Utils.hasLogin(context)){
            return;
        }
        // The reader's night mode mirrors the app-wide AppCompat default.
        ReadSettingManager.getInstance().setNightMode(AppCompatDelegate.getDefaultNightMode()== AppCompatDelegate.MODE_NIGHT_YES);
        File localTxt = new File(filePath);
        CollBookBean collBook = new CollBookBean();
        collBook.set_id(localTxt.getAbsolutePath());
        // The display title is recovered by decoding the file name, the inverse of encodeFileName.
        collBook.setTitle(decodeFileName(localTxt.getName()));
        collBook.setAuthor("");
        collBook.setShortIntro("无");
        collBook.setCover(localTxt.getAbsolutePath());
        collBook.setLocal(true);
        collBook.setLastChapter("开始阅读");
        collBook.setUpdated(StringUtils.dateConvert(localTxt.lastModified(), "yyyy-MM-dd'T'HH:mm:ss"));
        collBook.setLastRead(StringUtils
                .dateConvert(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        //goto Activity
        ReadActivity.startActivity(context, collBook, true,url,book,isBought);
    }


    /**
     * Keeps the ten most recently modified files: the list is sorted oldest first and everything
     * before the last ten is deleted. With 13 files, the three oldest go. Any exception is
     * swallowed.
     */
    public static void manageBookSize(){
       new Thread(()-> {
           try {
               List<File> list=Arrays.asList( XichuangzhuApplication.getInstance().getExternalFilesDir("book").listFiles());
               if(list.size()>10){
                   java.util.Collections.sort(list,new FileComparator());
               }
               for (File f:list.subList(0,list.size()-10)){
                   f.delete();
               }
           }catch (Exception e){
           }
       }).start();
    }
    /**
     * Deletes every file in the book directory on a background thread, ignoring errors.
     */
    public static void clearBooks(){
        L.i(TAG,"clearBooks");
        new Thread(()-> {
            try {
                List<File> list=Arrays.asList( XichuangzhuApplication.getInstance().getExternalFilesDir("book").listFiles());
                for (File f:list){
                    f.delete();
                }
            }catch (Exception e){
            }
        }).start();
    }



    public void setBuyUrl(String url) {
        this.url = url;
    }


    /**
     * Falls back to the raw name when encoding fails; decodeFileName mirrors this, so the name
     * stays stable either way.
     */
    public static String encodeFileName(String name) {
        try {
            return Base64Util.encodeWord(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
    public static String decodeFileName(String name) {
        try {
            return Base64Util.decodeWord(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
    public static String getBookDir(){
        return XichuangzhuApplication.getInstance().getExternalFilesDir("book").getAbsolutePath();
    }

    /**
     * Needs file to be set already, which convertBookFile does before any build step.
     */
    private File partFile() {
        return new File(file.getAbsolutePath() + ".part");
    }

    /**
     * Orders files by modification time, oldest first; equal times compare as equal.
     */
    static class FileComparator implements Comparator<File>{

        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file1.lastModified(), file2.lastModified());
        }
    }



    public void goBook(final Activity activity,final Book book,boolean isBought) {
        // The last downloaded version is stored under the book's object ID. A stored 2 against a
        // book version of 3 forces a new download; otherwise the local file is used when it
        // exists.
        int version=SharedParametersService.getIntValue(activity,book.getObjectId());
        if(version<book.getVersion()){
            L.i( "new book");
                loadBook(activity,book,isBought);
        }else{
            L.i( "local book");
            File f = new File(getBookDir(), encodeFileName( book.getTitle()));
            if (f.exists()) {
                isFormBook = true;
                goReaderActivity(activity, f.getAbsolutePath(), book, isBought);
            }else{
                loadBook(activity,book,isBought);
            }
        }
    }

    private void loadBook(final Activity activity, final Book book, boolean isMyBook){
        L.i( "load book");
        // Without a download URL the method only shows a toast.
        if (TextUtils.isEmpty(book.getBookUrl())) {
            ToastUtils.shortShowToast("暂无电子书");
            return;
        }
        loadingDialog=new LoadingDialog(activity);
        loadingDialog.show();
        //下载保存zip
        final File file=new File(getBookDir(),"temp.zip");
        DownloadUtil.get().download(book.getBookUrl(), file.getAbsolutePath(),new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        //解压重命名
                        final File target=new File(getBookDir(),ReaderUtils.encodeFileName(book.getTitle()));
                        // The old book file is removed before unzipping into that name.
                        FileUtils.deleteFile(target.getAbsolutePath());
                        FileUtils.unZIp(target,file);
                        // Opening the reader is posted to the UI thread because this code runs on
                        // the executor thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ReaderUtils.isFormBook = true;
                                goReaderActivity(activity, target.getAbsolutePath(), book, isMyBook);
                            }
                        });
                        //保存版本号
                        SharedParametersService.saveIntValue(activity,book.getObjectId(),book.getVersion());
                    }
                });

            }

            @Override
            public void onDownloading(int progress) {
            }

            // Failure dismisses the loading dialog and reports the error.
            @Override
            public void onDownloadFailed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.shortShowToast("加载失败");
                    }
                });
            }
        });
    }


}
