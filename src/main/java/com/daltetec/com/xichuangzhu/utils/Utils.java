package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

/**
 * Helpers shared by the screens: sizes, image URLs, login and membership checks, prices, times
 * and navigation to the market pages and the browser.
 */
public class Utils {
    /** Key of the WeChat merchant API, used to sign a pay request. */
    private static final String WX_API_KEY = "YOUR_WX_API_KEY";
    /** A user may own this many post collections. */
    private static final int MAX_COLLECTIONS = 20;

    private static final Map<String, String> KINDS = new HashMap<>();

    static {
        KINDS.put("诗", "shi");
        KINDS.put("詩", "shi");
        KINDS.put("词", "ci");
        KINDS.put("詞", "ci");
        KINDS.put("文", "wen");
        KINDS.put("曲", "qu");
        KINDS.put("赋", "fu");
        KINDS.put("賦", "fu");
    }

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /**
     * A thumbnail of the stored image, width px wide: "url?imageView2/2/w/200" for width 200.
     * An empty url stays empty, and a url that already has a query is returned as it is.
     */
    public static String getImgUrl(String url, int width) {
        if (TextUtils.isEmpty(url) || url.contains("?")) {
            return url;
        }
        return url + "?imageView2/2/w/" + width;
    }

    /**
     * A member has a lifetime membership or a membership that expires after now.
     */
    public static boolean isVip(AVUser user) {
        if (user == null) {
            return false;
        }
        if (user.getBoolean("lifetimeMembership")) {
            return true;
        }
        Date expired = user.getDate("membershipExpiredAt");
        return expired != null && expired.after(new Date());
    }

    /**
     * A premium member is a member whose membership was bought as premium ("isPremium").
     */
    public static boolean isPremiumVip(AVUser user) {
        return isVip(user) && user.getBoolean("isPremium");
    }

    public static boolean isLogin() {
        return AVUser.getCurrentUser() != null;
    }

    /**
     * Without a logged-in user the login screen opens and false is returned.
     */
    public static boolean hasLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    public static boolean isMySelf(AVUser user) {
        return user != null && isMySelf(user.getObjectId());
    }

    public static boolean isMySelf(AVObject user) {
        return user != null && isMySelf(user.getObjectId());
    }

    public static boolean isMySelf(String userId) {
        AVUser current = AVUser.getCurrentUser();
        return current != null && !TextUtils.isEmpty(userId) && userId.equals(current.getObjectId());
    }

    public static void gotoMarket(Context context, String url) {
        gotoMarket(context, null, url, true, null, null);
    }

    public static void gotoMarket(Context context, String url, String title, String content) {
        gotoMarket(context, null, url, true, title, content);
    }

    /**
     * Opens the market page: externalUrl is shown when given, otherwise url; title and content are
     * what the page shares.
     */
    public static void gotoMarket(Context context, String externalUrl, String url, boolean showBuy, String title, String content) {
        context.startActivity(marketIntent(context, externalUrl, url, showBuy, title, content));
    }

    /**
     * From the splash: opens the market page over the main screen and closes the splash.
     */
    public static void gotoMarketSplash(Activity activity, String url) {
        activity.startActivities(new Intent[]{new Intent(activity, MainActivity.class),
                marketIntent(activity, null, url, true, null, null)});
        activity.finish();
    }

    private static Intent marketIntent(Context context, String externalUrl, String url, boolean showBuy, String title, String content) {
        Intent intent = new Intent(context, MarketActivity.class);
        intent.putExtra("externalUrl", externalUrl);
        intent.putExtra("url", url);
        intent.putExtra("showBuy", showBuy);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens url in the phone's browser.
     */
    public static void goExplorerView(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.shortShowToast("没有可打开链接的浏览器");
        }
    }

    /**
     * From the splash: opens the main screen and url in the browser over it.
     */
    public static void goExplorerViewS(Activity activity, String url) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        goExplorerView(activity, url);
    }

    /**
     * A money or coin amount without trailing zeros: 12.0 gives "12", 12.5 gives "12.5"; at most
     * two decimals. Null gives "0".
     */
    public static String getStringPrice(Object price) {
        if (price == null) {
            return "0";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(price.toString());
        } catch (NumberFormatException e) {
            return price.toString();
        }
        value = value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }

    /** A price in coins (西窗币). */
    public static String getPriceTxt(Object price) {
        return getPriceTxtForXCB(price);
    }

    public static String getPriceTxtForXCB(Object price) {
        return getStringPrice(price) + " 西窗币";
    }

    public static String getPriceTxtForYuan(Object price) {
        return "¥ " + getStringPrice(price);
    }

    /** The web page of a post, the link that shares it. */
    public static String getShareUrl(String postId) {
        return "http://m.app.example/post/" + postId;
    }

    /**
     * The drawable as a bitmap, every visible pixel painted in color.
     */
    public static Bitmap tintBitmapFromRes(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable = drawable.mutate();
        drawable.setBounds(0, 0, w, h);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Turns punctuation into its vertical form for text set in columns: 《》 become ︽︾, （） become
     * ︵︶, “” become ﹁﹂, ‘’ become ﹃﹄ and 「」 become ﹁﹂.
     */
    public static String markTrans(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("《", "︽").replace("》", "︾")
                .replace("（", "︵").replace("）", "︶")
                .replace("(", "︵").replace(")", "︶")
                .replace("“", "﹁").replace("”", "﹂")
                .replace("‘", "﹃").replace("’", "﹄")
                .replace("「", "﹁").replace("」", "﹂")
                .replace("〈", "︿").replace("〉", "﹀")
                .replace("—", "︱").replace("…", "︙");
    }

    /**
     * A popup with one "复制" button over the text view; tapping it copies the view's text.
     */
    public static void showCopyPopup(final Context context, final TextView textView) {
        TextView copy = new TextView(context);
        copy.setText("复制");
        copy.setTextColor(Color.WHITE);
        copy.setTextSize(14);
        int pad = dip2px(context, 8);
        copy.setPadding(pad * 2, pad, pad * 2, pad);
        copy.setBackgroundColor(0xcc333333);
        final PopupWindow popup = new PopupWindow(copy, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", textView.getText()));
                ToastUtils.shortShowToast("复制成功");
                popup.dismiss();
            }
        });
        copy.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(textView, (textView.getWidth() - copy.getMeasuredWidth()) / 2,
                -textView.getHeight() - copy.getMeasuredHeight(), Gravity.START);
    }

    /**
     * A play time in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A player position in seconds as "mm:ss". */
    public static String durationToTime(int seconds) {
        return getDurationString(seconds);
    }

    /** A length in seconds as "mm:ss". */
    public static String getDurationString(int seconds) {
        return generateTime(seconds * 1000L);
    }

    /** A quiz time in seconds as "3分5秒", or "45秒" under a minute. */
    public static String getDuration(int seconds) {
        if (seconds < 60) {
            return seconds + "秒";
        }
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }

    /**
     * The text size in sp of the home-screen widgets: the size step chosen in the widget settings
     * (0 to 4, default 2) gives 14 to 22 sp, plus the offset.
     */
    public static int getWidgetSize(Context context, int offset) {
        int step = SharedParametersService.getIntValue(context, SharedParametersService.WIDGETSIZE);
        return 14 + step * 2 + offset;
    }

    /**
     * WeChat pay signature: MD5 of the request's fields in name order with the API key, upper case.
     */
    public static String getSign(PayReq req) {
        String s = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + WX_API_KEY;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** count is the number of collections the user has now. */
    public static boolean canCreateCollection(int count) {
        if (count >= MAX_COLLECTIONS) {
            ToastUtils.shortShowToast("最多只能创建" + MAX_COLLECTIONS + "个专辑");
            return false;
        }
        return true;
    }

    public static String getUserNameTip() {
        return "2-20个字符，不能含有空格和特殊符号，";
    }

    /** A user name has 2 to 20 characters, none of them blank or punctuation. */
    public static boolean checkUsernameValid(String name) {
        if (name == null || name.length() < 2 || name.length() > 20) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            String c = name.substring(i, i + 1);
            if (c.trim().isEmpty() || isSpecialChar(c)) {
                return false;
            }
        }
        return true;
    }

    /** True for one punctuation mark, Chinese or Western. */
    public static boolean isSpecialChar(String str) {
        return str != null && str.matches("[\\p{P}\\p{S}　]+");
    }

    /** True for one of the marks that end or split a line of verse: ，。？！；：、 and their ASCII forms. */
    public static boolean isSpecialNomalChar(String str) {
        return str != null && str.matches("[，。？！；：、,.?!;:]");
    }

    /** Drops empty lines, so paragraphs follow each other without gaps. */
    public static String replaceLineBlanks(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("(\\r?\\n)([ \\t\\u3000]*\\r?\\n)+", "$1");
    }

    /**
     * The height in px of a post's single image shown across the screen, from the image size the
     * post stores; 0 when it stores none.
     */
    public static int getImgHeight(LikePost post, Context context) {
        int w = post.getInt("imageWidth");
        int h = post.getInt("imageHeight");
        if (w <= 0 || h <= 0) {
            return 0;
        }
        return (int) ((long) getScreenWidth(context) * h / w);
    }

    /** The poem forms as labels (诗, 词 …) turned into the keys the works store (shi, ci …). */
    public static List<String> kindTransform(List<String> forms) {
        if (forms == null) {
            return null;
        }
        List<String> kinds = new ArrayList<>();
        for (String form : forms) {
            String kind = KINDS.get(form);
            kinds.add(kind == null ? form : kind);
        }
        return kinds;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a task of this app has the activity at its bottom or top. */
    public static boolean isExistMainActivity(Context context, Class<?> activity) {
        ComponentName name = new ComponentName(context, activity);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (name.equals(info.baseActivity) || name.equals(info.topActivity)) {
                return true;
            }
        }
        return false;
    }

    /** The id of the drawable with this name, 0 when there is none. */
    public static int getResFromString(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** A blurred, darkened copy of the cover cut to the screen's shape, for a full-screen background. */
    public static Drawable getForegroundDrawable(Context context, Bitmap bitmap) {
        return blurred(context, bitmap, (float) getScreenWidth(context) / getScreenHeight(context));
    }

    /** As getForegroundDrawable, cut to a header half the screen high. */
    public static Drawable getForegroundDrawableByHeight(Context context, Bitmap bitmap) {
        return blurred(context, bitmap, 2f * getScreenWidth(context) / getScreenHeight(context));
    }

    private static Drawable blurred(Context context, Bitmap bitmap, float ratio) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w, ch = h;
        if ((float) w / h > ratio) {
            cw = Math.max(1, (int) (h * ratio));
        } else {
            ch = Math.max(1, (int) (w / ratio));
        }
        Bitmap crop = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // Scaling far down and back up with filtering blurs the picture.
        Bitmap small = Bitmap.createScaledBitmap(crop, Math.max(1, cw / 20), Math.max(1, ch / 20), true);
        Bitmap out = Bitmap.createScaledBitmap(small, cw, ch, true);
        Bitmap dark = out.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(dark);
        Paint paint = new Paint();
        paint.setColor(0x66000000);
        canvas.drawRect(0, 0, cw, ch, paint);
        return new BitmapDrawable(context.getResources(), dark);
    }
}
