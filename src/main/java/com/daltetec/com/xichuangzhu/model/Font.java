/*
 * Wraps a backend "Font" record that belongs to a FontGroup. It picks the name by script mode and
 * the preview image by script kind and night mode, and reads free, VIP or paid status from
 * payKind. A font counts as loaded when it is in one of three fixed groups or when a file named by
 * its object id exists. It counts as current when its group id matches the saved choice.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.FileUtils;

@AVClassName("Font")
public class Font extends AVObject {
    public FontGroup getGroup() {
        return (FontGroup) getAVObject("group");
    }

    public String getGroupId() {
        return getGroup().getObjectId();
    }

    public String getName() {
        // In mode "2" nameTr is returned even when it is empty; unlike Authors, there is no
        // fallback to the base name.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            return getString("nameTr");
        } else return getString("name");
    }

    public String getUrl() {
        return getString("url");
    }

    public boolean isSystem() {
        return getBoolean("isSystem");
    }

    public int getPrice() {
        // A null name makes the price read as 0, for example in mode "2" when nameTr is absent.
        if (getName() == null) return 0;
        return getInt("price");
    }

    public int getPayKind() {
        return getInt("payKind");
    }

    public int getChineseKind() {
        return getInt("chineseKind");
    }

    public String getImage() {
        AVFile avFile;
        // Kind 0 always uses the base previews and kind 1 the Tr previews; any other kind follows
        // the app's script mode. Only the app-wide default night mode is checked: MODE_NIGHT_YES
        // picks the Night variant and every other mode picks the day one. A missing file gives an
        // empty string rather than null.
        if (getChineseKind() == 0) {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                avFile = getAVFile("previewImageNight");
            } else {
                avFile = getAVFile("previewImage");
            }
        } else if (getChineseKind() == 1) {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                avFile = getAVFile("previewImageTrNight");
            } else {
                avFile = getAVFile("previewImageTr");
            }
        } else if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                avFile = getAVFile("previewImageTrNight");
            } else {
                avFile = getAVFile("previewImageTr");
            }
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                avFile = getAVFile("previewImageNight");
            } else {
                avFile = getAVFile("previewImage");
            }
        }
        if (avFile == null) return "";
        return avFile.getUrl();
    }

    /**
     * payKind 0, 1 and 2 map to free, VIP and paid; any other value makes all three checks false.
     */
    public boolean isFree() {
        return getInt("payKind") == 0;
    }

    public boolean isVip() {
        return getInt("payKind") == 1;
    }

    public boolean isPay() {
        return getInt("payKind") == 2;
    }

    public boolean isLoad() {
        if (getGroupId().equals("5c0b87a9303f39005f7233e5") || getGroupId().equals("5c00a330808ca400729ac8d9") || getGroupId().equals("5bfff9a344d904005f8eaf50")) {
            return true;
        }
        // The file name is the object id appended directly to the path from getXczDbPath().
        return FileUtils.isFileExist(FileUtils.getXczDbPath() + getObjectId());
    }

    public boolean isBought() {
        return getBoolean("isBought");
    }

    public void setIsBought(boolean ib) {
        put("isBought", ib);
    }

    /**
     * 是否是当前字体
     *
     * @param context
     * @param poetry
     * @return
     */
    public boolean isChecked(Context context, boolean poetry) {
        // The poetry flag chooses which saved preference to compare against. An empty saved value
        // falls back to a fixed group id, so with nothing saved, only the group with that id reads
        // as checked.
        String checkId;
        if (poetry) {
            checkId = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
            if (TextUtils.isEmpty(checkId)) checkId = "5bfff9a344d904005f8eaf50";
        } else {
            checkId = SharedParametersService.getStringValue(context, "FONT_GROUP");
            if (TextUtils.isEmpty(checkId)) checkId = "5c00a330808ca400729ac8d9";
        }
        return getGroupId().equals(checkId);
    }

    public boolean needSimple() {
        return getBoolean("simplifiedChineseRequired");
    }

    public boolean needTradtional() {
        return getBoolean("traditionalChineseRequired");
    }
}
