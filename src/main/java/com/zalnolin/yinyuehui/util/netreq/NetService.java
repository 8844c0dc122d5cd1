/*
 * Retrofit interface used against a base URL: a POST whose relative path is supplied per call, and
 * a streamed GET to an absolute URL.
 */
package com.zalnolin.yinyuehui.util.netreq;

import com.zalnolin.yinyuehui.model.BaseResBody;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/*
 * 描    述： retrofit 动态接口
 */
public interface NetService {

    /**
     * encoded = true keeps slashes in path unescaped.
     */
    @POST("{path}")
    Call<BaseResBody> postReq(@Body Map<String, Object> reqParmMap, @Path(value = "path", encoded = true) String path);
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
