/*
 * Reads the whole response body as text, logs it, then parses it with Gson into the target type.
 */
package com.zalnolin.yinyuehui.util.netreq;

import lib.util.log.Logger;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 描    述：请求结果转换器
 */
final class NetResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;

    NetResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        byte[] bytes = value.bytes();
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String json = new String(bytes);
        Logger.logTagged("返回报文", json);
        return gson.fromJson(json, type);
    }
}
