/*
 * Holds one shared map from error code to message. Response callbacks fill it whenever a reply
 * carries a non-zero code, and callers read it back by code.
 */
package com.cylerix.core.api.core.api;

import java.util.HashMap;

public class CacheErrorInfo {
    private HashMap<Integer,String> errorInfo = new HashMap<>();
    private static CacheErrorInfo mInstance;

    public static CacheErrorInfo getInstance(){
        if (mInstance == null){
            mInstance = new CacheErrorInfo();
        }
        return mInstance;
    }

    /**
     * A repeated code replaces the earlier message.
     */
    public void addErrInfo(int code,String msg){
        errorInfo.put(code,msg);
    }


    /**
     * 根据错误码返回对应Message内容
     * @param errorCode
     * @return
     */
    public String getErrMessage(int errorCode){
        // Returns null for a code that was never added.
        return errorInfo.get(errorCode);
    }
}
