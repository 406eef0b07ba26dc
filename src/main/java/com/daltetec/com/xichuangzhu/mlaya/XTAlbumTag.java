/*
 * A LeanCloud AVObject subclass registered as "XTAlbumTag" that exposes a tag's name. It also maps
 * a tag's object id to a bundled drawable, falling back to a default icon for ids it does not
 * list.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.R;

@AVClassName("XTAlbumTag")
public class XTAlbumTag extends AVObject {
    /**
     * These eleven constants hold tag object ids. getTagIcon below repeats the same ids as literal
     * case labels, so changing a constant here does not change which icon it maps to.
     */
    public final static String GUOXUE = "5b1b441f67f356003191f352";
    public final static String SHIGE = "5b1b429dfb4ffe0031345778";
    public final static String YUWEN = "5b1a62df9f5454003b06faba";
    public final static String FOXUE = "5b1b45099f54540035fe9bd0";
    public final static String SHENGHUO = "5b1b446ba22b9d0034ad012e";
    public final static String WENHUA = "5b1b448e17d009005ba0272d";
    public final static String JIAOYU = "5b1b46acd50eee0031e9af9d";
    public final static String WENXUE = "5b1b4424a22b9d0034acff35";
    public final static String ERTONG = "5b1b431d9f5454003d83356c";
    public final static String YINYUE = "5b1b42e0fe88c200367d108d";
    public final static String XIQU = "5b1dde5917d009003b14b61f";
    public String getName(){
        return  getString("name");
    }

    /**
     * Looks the id up by exact, case-sensitive string equality in the switch. A null id throws
     * NullPointerException, because switching on a null String does.
     */
    public static int getTagIcon(String id){
        int icon;
        switch (id){
            case "5b1b45099f54540035fe9bd0": //佛学
                icon = R.drawable.xm_foxue;
                break;
            case "5b1b446ba22b9d0034ad012e": //生活
                icon = R.drawable.xm_shenghuo;
                break;
            case "5b1b42e0fe88c200367d108d": //音乐
                icon = R.drawable.xm_yinyue;
                break;
            case "5b1dde5917d009003b14b61f": //戏曲
                icon = R.drawable.xm_xiqu;
                break;
            case "5b1b448e17d009005ba0272d": //文化
                icon = R.drawable.xm_wenhua;
                break;
            case "5b1b431d9f5454003d83356c": //儿童
                icon = R.drawable.xm_ertong;
                break;
            case "5b1a62df9f5454003b06faba": //语文
                icon = R.drawable.xm_yuwen;
                break;
            case "5b1b46acd50eee0031e9af9d": //教育
                icon = R.drawable.xm_jiaoyu;
                break;
            case "5b1b4424a22b9d0034acff35": //文学
                icon = R.drawable.xm_wenxue;
                break;
            case "5b1b441f67f356003191f352": //国学
                icon = R.drawable.xm_guoxue;
                break;
            case "5b1b429dfb4ffe0031345778": //诗歌
                icon = R.drawable.xm_shige;
                break;
            // Any id not listed here, including an empty string, gets the xm_jingxuan icon instead
            // of causing an error.
            default:
                icon = R.drawable.xm_jingxuan;
                break;
        }

        return icon;
    }
}
