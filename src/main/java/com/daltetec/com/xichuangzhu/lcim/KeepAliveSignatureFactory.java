package com.daltetec.com.xichuangzhu.lcim;

import cn.leancloud.AVCloud;
import cn.leancloud.AVException;
import cn.leancloud.im.Signature;
import cn.leancloud.im.SignatureFactory;

import com.daltetec.com.xichuangzhu.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeepAliveSignatureFactory implements SignatureFactory {

    @Override
    public Signature createSignature(final String peerId, final List<String> watchIds) throws SignatureException {
        Map<String, Object> clientInfo = new HashMap<>();
        clientInfo.put("clientId", peerId);
        Object returnData;
        try {
            // blockingFirst waits on the cloud function, so this runs on the calling thread until
            // the server answers or fails.
            returnData = AVCloud.callFunctionInBackground("getIMConnectSignature", clientInfo).blockingFirst();
            L.i("KeepAliveSignatureFactory createSignature:" + returnData);
            // Any non-map result ends in a null return; an exception such as a missing timestamp
            // failing the Number cast is rethrown as a SignatureException.
            if (returnData instanceof Map) {
                Map<String, Object> signMap = (Map<String, Object>) returnData;
                Signature signature = new Signature();
                signature.setSignature((String) signMap.get("signature"));
                // The server timestamp may arrive as any numeric type, so it is read through
                // Number rather than cast to Long.
                signature.setTimestamp(((Number) signMap.get("timestamp")).longValue());
                signature.setNonce((String) signMap.get("nonce"));
                return signature;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SignatureException(AVException.OTHER_CAUSE, e.getMessage());
        }

        return null;
    }

    /**
     * 针对指定对话进行签名
     *
     * @param conversationId 对话 id
     * @param clientId       当前的 clientId
     * @param targetId       需要邀请进对话的 clientId
     * @param action         行为
     * @return 签名内容
     * @throws SignatureException 抛出异常
     */
    @Override
    public Signature createConversationSignature(final String conversationId,
                                                 final String clientId,
                                                 final List<String> targetId,
                                                 final String action) throws SignatureException {
        Map<String, Object> params = new HashMap<>();
        // This cloud function takes "client_id", while the connect signature uses "clientId"; each
        // key must match what its function reads.
        params.put("client_id", clientId);
        // Only the client and member ids are sent; conversationId and action are not passed to the
        // server.
        params.put("memberIds", targetId);

        Object returnData;
        try {
            // Same blocking call and failure handling as createSignature.
            returnData = AVCloud.callFunctionInBackground("getIMStartConversationSignature", params).blockingFirst();
            L.i("KeepAliveSignatureFactory createConversationSignature:" + returnData);
            if (returnData instanceof Map) {
                Map<String, Object> signMap = (Map<String, Object>) returnData;


                Signature signature = new Signature();
                signature.setSignature((String) signMap.get("signature"));
                signature.setTimestamp(((Number) signMap.get("timestamp")).longValue());
                signature.setNonce((String) signMap.get("nonce"));
                return signature;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SignatureException(AVException.OTHER_CAUSE, e.getMessage());
        }
        return null;
    }

    /**
     * 针对特定Client在特定黑名单中的行为进行签名，此处不签名
     *
     * @param blacklistId 针对的 blacklistId
     * @param clientId    对应的 clientId
     * @param targetId    针对的 targetId
     * @param action      行为
     * @return 签名内容
     * @throws SignatureException 抛出的异常
     */
    @Override
    public Signature createBlacklistSignature(final String blacklistId,
                                              final String clientId,
                                              final List<String> targetId,
                                              final String action) throws SignatureException {
        // Blacklist operations always get a null signature here.
        return null;
    }
}
