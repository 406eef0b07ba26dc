// Stand-in for LeanCloud ChatKit (no registry serves it): the intent extra names of the chat screens.
package cn.leancloud.chatkit.utils;

public class LCIMConstants {
    public static final String PEER_ID = "cn.leancloud.chatkit.peer_id";
    /** A group chat: the members' ids and the conversation's name. */
    public static final String PEER_IDS = "cn.leancloud.chatkit.peer_ids";
    public static final String CONVERSATION_NAME = "cn.leancloud.chatkit.conversation_name";
}
