/*
 * Retrofit converter factory that serializes request bodies with a Gson type adapter through
 * NetRequestConverter, and hands every response body, whatever its declared type, to
 * NetResponseConverter with the same Gson.
 */
package com.zalnolin.yinyuehui.util.netreq;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/*
 * 描    述： gson解析转换器
 */
public final class NetConverterFactory extends Converter.Factory {

    public static NetConverterFactory create() {
        // Uses a default Gson, so no custom adapters apply.
        return create(new Gson());
    }


    public static NetConverterFactory create(Gson gson) {
        return new NetConverterFactory(gson);
    }

    private Gson mGson;

    private NetConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        mGson = gson;
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up for the parameter's declared type, for example the Map body of
        // postReq.
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new NetRequestConverter<>(mGson, adapter);
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new NetResponseConverter<>(mGson, type);
    }
}
