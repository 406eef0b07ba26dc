package com.daltetec.com.xichuangzhu.presenter;

import java.util.Date;

/**
 * Choices made in UserInfoPresenter's pickers, handed to the profile screen to show and save.
 */
public interface UserInfoListener {
    void checkSex(String sex);

    void checkDate(Date date, boolean isLunar);

    void checkRegion(String province, String city, String region);
}
