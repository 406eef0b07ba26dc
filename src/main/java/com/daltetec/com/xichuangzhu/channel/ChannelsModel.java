package com.daltetec.com.xichuangzhu.channel;

import com.daltetec.com.xichuangzhu.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels loaded so far for one kind, and the last page fetched (20 a page).
 */
public class ChannelsModel {
    public List<Channel> channelList = new ArrayList<>();
    public int page = 1;

    public void addList(List<Channel> list) {
        channelList.addAll(list);
    }
}
