/*
 * Each getter reads one preference with a fixed default, and each setter writes it back through
 * the shared SharedPreUtils instance. Changes therefore persist, and every caller of getInstance
 * sees the same values. Enum settings are stored as ordinals and read back by indexing values().
 */
package com.mitv.reader.local;

import com.mitv.reader.page.PageMode;
import com.mitv.reader.page.PageStyle;
import com.mitv.reader.utils.SharedPreUtils;

/**
 * The reading settings, kept in the reader's preferences.
 */
public class ReadSettingManager {
    public static final int DEFAULT_TEXT_SIZE = 48;

    /**
     * Preference keys; renaming one leaves any value saved under the old key unread.
     */
    private static final String SHARED_READ_BG = "shared_read_bg";
    private static final String SHARED_READ_BRIGHTNESS = "shared_read_brightness";
    private static final String SHARED_READ_IS_BRIGHTNESS_AUTO = "shared_read_is_brightness_auto";
    private static final String SHARED_READ_TEXT_SIZE = "shared_read_text_size";
    private static final String SHARED_READ_IS_TEXT_DEFAULT = "shared_read_text_default";
    private static final String SHARED_READ_PAGE_MODE = "shared_read_mode";
    private static final String SHARED_READ_NIGHT_MODE = "shared_night_mode";
    private static final String SHARED_READ_VOLUME_TURN_PAGE = "shared_read_volume_turn_page";
    private static final String SHARED_READ_FULL_SCREEN = "shared_read_full_screen";
    private static final String SHARED_READ_FONT = "shared_read_font";

    private static ReadSettingManager sInstance;
    private final SharedPreUtils sharedPreUtils = SharedPreUtils.getInstance();

    /**
     * Created on the first call and returned on every later one.
     */
    public static ReadSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReadSettingManager();
        }
        return sInstance;
    }

    public boolean isNightMode() {
        return sharedPreUtils.getBoolean(SHARED_READ_NIGHT_MODE, false);
    }

    public void setNightMode(boolean isNight) {
        sharedPreUtils.putBoolean(SHARED_READ_NIGHT_MODE, isNight);
    }

    public boolean isFullScreen() {
        return sharedPreUtils.getBoolean(SHARED_READ_FULL_SCREEN, false);
    }

    public boolean isVolumeTurnPage() {
        return sharedPreUtils.getBoolean(SHARED_READ_VOLUME_TURN_PAGE, false);
    }

    public boolean isBrightnessAuto() {
        return sharedPreUtils.getBoolean(SHARED_READ_IS_BRIGHTNESS_AUTO, false);
    }

    public int getBrightness() {
        // Brightness reads 120 until setBrightness stores a value.
        return sharedPreUtils.getInt(SHARED_READ_BRIGHTNESS, 120);
    }

    public void setBrightness(int progress) {
        sharedPreUtils.putInt(SHARED_READ_BRIGHTNESS, progress);
    }

    public int getTextSize() {
        return sharedPreUtils.getInt(SHARED_READ_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(int textSize) {
        sharedPreUtils.putInt(SHARED_READ_TEXT_SIZE, textSize);
        // Any explicit size, even one equal to DEFAULT_TEXT_SIZE, clears the default flag.
        // isDefaultTextSize stays true only until the first setTextSize.
        sharedPreUtils.putBoolean(SHARED_READ_IS_TEXT_DEFAULT, false);
    }

    public boolean isDefaultTextSize() {
        return sharedPreUtils.getBoolean(SHARED_READ_IS_TEXT_DEFAULT, true);
    }

    public PageMode getPageMode() {
        // Stored as an ordinal, so reordering PageMode changes what a saved value means. A stored
        // value outside the enum's range throws ArrayIndexOutOfBoundsException. With nothing
        // saved, the mode is SIMULATION.
        return PageMode.values()[sharedPreUtils.getInt(SHARED_READ_PAGE_MODE, PageMode.SIMULATION.ordinal())];
    }

    public void setPageMode(PageMode mode) {
        sharedPreUtils.putInt(SHARED_READ_PAGE_MODE, mode.ordinal());
    }

    public PageStyle getPageStyle() {
        // Uses the same ordinal scheme as the page mode; BG_0 is returned when nothing is stored.
        return PageStyle.values()[sharedPreUtils.getInt(SHARED_READ_BG, PageStyle.BG_0.ordinal())];
    }

    public void setPageStyle(PageStyle pageStyle) {
        sharedPreUtils.putInt(SHARED_READ_BG, pageStyle.ordinal());
    }

    public String getTextFont() {
        // No default is passed here, so what comes back before setTextFont is whatever
        // SharedPreUtils.getString returns for a missing key.
        return sharedPreUtils.getString(SHARED_READ_FONT);
    }

    public void setTextFont(String fontId) {
        sharedPreUtils.putString(SHARED_READ_FONT, fontId);
    }
}
