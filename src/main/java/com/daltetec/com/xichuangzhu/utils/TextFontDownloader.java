/*
 * Lets the user pick a display font for poems or for quotes, from font groups fetched through a
 * LeanCloud cloud function, and stores the choice in shared preferences. changeFont shows the menu
 * from the cached static fontMap, or fetches the groups first. Each menu click is routed by the
 * code from fontChoose to one of three actions: save a downloaded font, download and then save it,
 * or open a pay dialog. Downloads report back through runOnUiThread on the given context, so that
 * context must be an Activity. The static fontMap, tagList and tagIndex are shared by every
 * caller; getInitialFonts fills fontMap and tagList in the background, and
 * getFontGroup/getQuoteFontGroup read the saved group back.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.FontGroupTag;
import com.daltetec.com.xichuangzhu.widget.FontPayDialog;
import com.daltetec.com.xichuangzhu.widget.TextFontDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextFontDownloader {
    /**
     * Created eagerly, so every getInstance call returns this one object and shares its single
     * completion listener.
     */
    private static TextFontDownloader downloader = new TextFontDownloader();
    /**
     * Position in tagList that selects which tag's font each group shows; initFontData resets it
     * to 0 when it falls outside tagList.
     */
    public static int tagIndex = 0;
    public static List<String> tagList;
    public static LinkedHashMap<String,FontGroup> fontMap;
    /**
     * Keeps getInitialFonts from starting overlapping requests; only the tag request's callback
     * clears it.
     */
    private static boolean FONT_IS_LOADING=false;
    public static final String WENYUEID="5c00a330808ca400729ac8d9";
    public static final String SIYUAN="5bfff9a344d904005f8eaf50";
    public static final String SYSTEMID="5c0b87a9303f39005f7233e5";

    public static TextFontDownloader getInstance(){
        return downloader;
    }

    /**
     * Receives checkComplete when an already downloaded font is selected, and loadComplete after a
     * download finishes and its selection is saved.
     */
    private DownLoadCompleteLisention loadCompleteLisention;

    /**
     * 切换字体
     * @param context
     */
    public  void changeFont(Context context,boolean isPoetry){
        // Without cached groups the menu appears only after the fetch returns a non-empty list; on
        // an error or an empty result nothing is shown.
        if(fontMap != null && fontMap.size() > 0){
            showFontMenu(context,isPoetry);
        }else {
            getFonts(context,isPoetry);
        }
    }

    /**
     * 每个分组根据当前tag取出相应font
     * @return
     */
    public List<Font> initFontData(){
        List<Font> menus = new ArrayList<Font>();
        // fontMap must be non-null here; as a LinkedHashMap it keeps the groups in the order the
        // server returned them.
        List<FontGroup> groups = new ArrayList<>(fontMap.values());
        for (FontGroup group:groups){//遍历每个分组
            // Example: with tagList ["全部", "我的", "A"] and tagIndex 2, each group adds its font for
            // "A" and groups without one are skipped; if tagList is null or tagIndex is 3, the
            // index is reset and each group's default font is used instead.
            if(tagList != null && tagIndex < tagList.size()){
                Font font = group.getFontByTag(tagList.get(tagIndex));//取出当前tag的字体
                if(font != null){
                    menus.add(font);
                }
            }else {
                tagIndex = 0;
                if(group.getFont() != null) {
                    menus.add(group.getFont());
                }
            }
        }
        return menus;
    }

    private void showFontMenu(Context context,boolean isPoetry) {
        List<Font> menus = initFontData();
        TextFontDialog.Builder builder = new TextFontDialog.Builder(context,isPoetry);

        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Font fontModel = menus.get(position);
                // Codes come from fontChoose: 0, 3 and 6 mean downloaded, 1, 4 and 7 mean not yet
                // downloaded, 2 means a VIP font for a non-VIP user, and 5 means an unbought paid
                // font.
                switch (fontChoose(fontModel)){
                    case 0: //vip用户，已下载
                    case 3: //普通字体，已下载
                    case 6: //用户已购买，已下载
                        // If the font is already the active one for this mode, nothing is saved
                        // and the menu stays open.
                        if (fontModel.isChecked(context, isPoetry)) return;
                        if (isPoetry) {
                            SharedParametersService.saveStringValue(context, "FONT_ID_POETRY", fontModel.getObjectId());
                            SharedParametersService.saveStringValue(context, "FONT_GROUP_POETRY", fontModel.getGroupId());
                            // The group is stored as its toString form so that getFontGroup can
                            // rebuild it with AVObject.parseAVObject.
                            FontGroup group = fontMap.get(fontModel.getGroupId());
                            SharedPreferenceUtils.save(context,group.toString(),"FONT_GROUP_MODEL_POETRY");
                        } else {
                            SharedParametersService.saveStringValue(context, "FONT_ID", fontModel.getObjectId());
                            SharedParametersService.saveStringValue(context, "FONT_GROUP", fontModel.getGroupId());
                            FontGroup group = fontMap.get(fontModel.getGroupId());
                            SharedPreferenceUtils.save(context,group.toString(),"FONT_GROUP_MODEL");
                        }
                        if(loadCompleteLisention != null){
                            loadCompleteLisention.checkComplete();
                        }
                        builder.dismiss();
                        break;
                    case 1: //vip用户没下载，执行下载
                    case 4: //普通字体，没下载，执行下载
                    case 7://用户购买未下载，执行下载
                        // The file path is the database directory plus the font's object id; the
                        // selection itself is saved only in loadFont's success callback.
                        loadFont(FileUtils.getXczDbPath() + fontModel.getObjectId(), fontModel.getUrl(), context,isPoetry, fontModel);
                        builder.dismiss();
                        break;

                    case 2: //非vip用户，弹出vip充值界面
                        // No pay listener is set here, so nothing is downloaded from this dialog.
                        FontPayDialog vipDialog = new FontPayDialog( context, fontModel);
                        vipDialog.show();
                        break;
                    case 5: //用户未购买，跳转购买界面
                        FontPayDialog fontPayDialog = new FontPayDialog( context, fontModel);
                        // The download starts only when the dialog calls doPay.
                        fontPayDialog.setPayListener(new FontPayDialog.PayInterface() {
                            @Override
                            public void doPay() {
                                loadFont(FileUtils.getXczDbPath() + fontModel.getObjectId(), fontModel.getUrl(), context,isPoetry, fontModel);
                                builder.dismiss();
                            }
                        });
                        fontPayDialog.show();
                        break;

                }
            }
        });
    }

    /**
     * 下载字体
     * @param downPath
     * @param url
     */
    public void loadFont(final String downPath, String url, final Context context, final boolean isPoetry, final Font font) {
       // The dialog cannot be cancelled, which blocks the screen until the success or failure
       // callback dismisses it.
       final UploadingDialog dialog = new UploadingDialog(context, "下载中...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Each download callback is posted to the UI thread through a cast of context to Activity;
        // any other Context type throws ClassCastException there.
        DownloadUtil.get().download(url, downPath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.shortShowToast("下载完成");
                        L.i("succ---");
                        // Uses the same keys as the menu's already-downloaded branch, so both
                        // paths leave the same saved state.
                        if (isPoetry) {
                            SharedParametersService.saveStringValue(context, "FONT_ID_POETRY", font.getObjectId());
                            SharedParametersService.saveStringValue(context, "FONT_GROUP_POETRY", font.getGroupId());
                            FontGroup group = fontMap.get(font.getGroupId());
                            SharedPreferenceUtils.save(context,group.toString(),"FONT_GROUP_MODEL_POETRY");
                        } else {
                            SharedParametersService.saveStringValue(context, "FONT_ID", font.getObjectId());
                            SharedParametersService.saveStringValue(context, "FONT_GROUP", font.getGroupId());
                            FontGroup group = fontMap.get(font.getGroupId());
                            SharedPreferenceUtils.save(context,group.toString(),"FONT_GROUP_MODEL");
                        }
                        if(loadCompleteLisention != null){
                            // loadComplete, not checkComplete, lets the listener tell a fresh
                            // download apart from a plain selection.
                            loadCompleteLisention.loadComplete();
                        }
                    }
                });

            }

            @Override
            public void onDownloading(int progress) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a progress value of 42 shows "下载中...    42 %".
                        dialog.setText("下载中..." + "    " + progress + " %");
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.shortShowToast("下载失败");
                        L.i("fail---");
                        // The partial file at downPath is removed, and no selection is saved.
                        FileUtils.deleteFile(downPath);
                    }
                });
            }
        });
    }


    /**
     * 下载字体
     * @param downPath
     * @param url
     */
    public static void loadFont(String downPath, String url,Context context, DownloadUtil.OnDownloadListener onDownloadListener) {
        // Shows no dialog and saves no preferences, leaving all handling to the caller's listener;
        // context is not used.
        DownloadUtil.get().download(url, downPath, onDownloadListener);
    }


    /**
     * 下载完成回调
     * @param loadCompleteLisention
     */
    public void setComplete(DownLoadCompleteLisention loadCompleteLisention) {
        // Only one listener is kept, so each call replaces the previous one.
        this.loadCompleteLisention = loadCompleteLisention;
    }

    public interface DownLoadCompleteLisention {
        void loadComplete();
        void checkComplete();
    }

    /**
     * 选择弹框内容
     * @param fontModel
     * @return
     */
    public static int fontChoose(Font fontModel){
        // The VIP flag is checked first, so a font marked both VIP and paid follows the VIP rules:
        // 1 or 0 for a VIP user, 2 otherwise.
        if(fontModel.isVip()){//vip首次加载字体按钮显示
            if(Utils.isVip(AVUser.getCurrentUser())){
                return (!fontModel.isLoad()) ? 1 : 0;
            }else {
                return 2;
            }
        }else if(fontModel.isPay()){//购买字体
            if(fontModel.isBought()){//用户已购买，是否已下载
                return fontModel.isLoad() ? 6: 7;
            }else {//用户未购买
                return 5;
            }
        }else {//普通字体
            return fontModel.isLoad() ? 3 : 4;
        }
    }

    /**
     * 获取所有字体
     */
    private void getFonts(final Context context, final boolean isPoetry){
        // Sends no parameters, unlike getInitialFonts, which passes client and cache.
        AVCloudApiUtils.rpcFunctionInBackground("getAllFontGroupsWithBoughtStatus",null, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> object, AVException e) {
                // An exception or an empty list is ignored silently, and the old fontMap stays in
                // place.
                if(object != null && object.size() > 0){
                    // A new map replaces the old one, so groups missing from the response are
                    // dropped.
                    fontMap = new LinkedHashMap<>();
                    for (FontGroup group: object){
                        fontMap.put(group.getObjectId(),group);
                    }
                    showFontMenu(context,isPoetry);
                }
            }
        });
    }

    /*****************************
     * 本地获取已选字体
     ************************/

    public static FontGroup getFontGroup(){//诗歌字体组
        // Returns null when the stored value cannot be cast or parsed into a FontGroup, because
        // any exception is caught and only printed.
        String groupJson = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(groupJson);
            return fontGroup;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static FontGroup getQuoteFontGroup(){//名句字体组
        // Same as getFontGroup but reads the non-poetry key that showFontMenu and loadFont write
        // when isPoetry is false.
        String groupJson = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL");
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(groupJson);
            return fontGroup;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /*********************************
     *初始化 需要显示的字体 和 tag
     **********************/
    public static void getInitialFonts(){
        // The flag is cleared only by the tag callback, so it can be reset before the group
        // request has finished.
        if(FONT_IS_LOADING) return;
        FONT_IS_LOADING = true;
        Map<String,Object> params = new HashMap<>();
        params.put("client", "android");
        params.put("cache",true);
        // Both requests run in parallel, and each writes its static field whenever it completes.
        AVCloudApiUtils.rpcFunctionInBackground("getAllFontGroupsWithBoughtStatus", params, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> object, AVException e) {
                if (object != null && object.size() > 0) {
                    fontMap = new LinkedHashMap<>();
                    for (FontGroup group : object) {
                        fontMap.put(group.getObjectId(), group);
                    }
                }
            }
        });

        AVCloudApiUtils.rpcFunctionInBackground("getAllFontGroupTags", null, new FunctionCallback<List<FontGroupTag>>() {
            @Override
            public void done(List<FontGroupTag> object, AVException e) {
                if (object != null && object.size() > 0) {
                    tagList = new ArrayList<>();
                    // "全部" always comes first and "我的" only when a user is logged in, so the
                    // positions of the server tags, and therefore what tagIndex points to, depend
                    // on the login state.
                    tagList.add("全部");
                    if(AVUser.getCurrentUser() != null){
                        tagList.add("我的");
                    }
                    for (FontGroupTag fontGroupTag : object) {
                        tagList.add(fontGroupTag.getName());
                    }
                }
                // Cleared even on an error or an empty result, so a later call can retry.
                FONT_IS_LOADING  = false;
            }
        });
    }

}
