package com.daltetec.com.xichuangzhu.utils;

import com.daltetec.com.xichuangzhu.model.Ad;

import java.util.ArrayList;

/**
 * App-wide state that one screen sets and another reads when it comes back, and the policy page
 * links.
 */
public class Constant {
    /** Id of the post just made; a screen that sees it asks for a rating. */
    public static String staticPostID = "";
    /** Id of the user just followed, so the lists showing that user update their button. */
    public static String followedUser = "";

    public static String thirdSDKUrl = "http://www.policy-site.example/privacy/sdk-shici.html";
    public static String kidUrl = "http://www.policy-site.example/privacy/kid-shici.html";
    public static String userInfoUrl = "http://www.policy-site.example/privacy/userinfo-shici.html";
    public static String appPermissionUrl = "http://www.policy-site.example/privacy/permission-shici.html";

    public static boolean dbError = false;
    public static boolean hasBuyBook = false;
    public static boolean hasPostCollectionCreatedOrDelete = false;
    public static boolean studyPlanChange = false;
    public static boolean hasChannelChanged = false;
    public static boolean hasAddCouplet = false;
    public static boolean needRefreshUser = false;
    public static boolean hasEditQuote = false;
    public static boolean hasSelectChannel = false;

    /** The banner ads the discover tab loaded last. */
    public static ArrayList<Ad> adDataList;

    /** Height the post pager measured for its first page; 0 until measured. */
    public static int vpHeight = 0;
    /** Page of the hand-writing practice last shown. */
    public static int handPosition = 0;
    /** Where the floating player was dragged to; 0 while it has not been moved. */
    public static int floatPlayerX = 0;
    public static int floatPlayerY = 0;
}
