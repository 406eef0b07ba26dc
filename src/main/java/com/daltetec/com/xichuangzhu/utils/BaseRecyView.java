package com.daltetec.com.xichuangzhu.utils;

/**
 * A list page held by a pager whose host drives its refresh and load-more: attachrec when the
 * page is shown again, onRefresh for the first page, onLoad for the next one.
 */
public abstract class BaseRecyView {

    public abstract void attachrec();

    public abstract void onRefresh();

    public abstract void onLoad();
}
