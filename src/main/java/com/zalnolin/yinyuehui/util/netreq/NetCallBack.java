package com.zalnolin.yinyuehui.util.netreq;

import com.zalnolin.yinyuehui.model.BaseResBody;

/**
 * Answer of a NetClient request: the parsed data with the server's message, or the failed
 * envelope (code -1 for transport errors).
 */
public interface NetCallBack<T> {

    void onSuccess(T data, String msg);

    void onFailure(BaseResBody body);
}
