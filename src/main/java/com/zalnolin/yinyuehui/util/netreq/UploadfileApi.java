package com.zalnolin.yinyuehui.util.netreq;

import com.zalnolin.yinyuehui.model.BaseResBody;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * File uploads (base OTHER_URL): one multipart part named "file". The answer's data is
 * {"imgPath": ...} or {"musicPath": ...}, the file's URL on the server.
 */
public interface UploadfileApi {

    @Multipart
    @POST("upload/img")
    Call<BaseResBody> upImg(@Part("file\"; filename=\"file") RequestBody file);

    @Multipart
    @POST("upload/music")
    Call<BaseResBody> upMusic(@Part("file\"; filename=\"file") RequestBody file);
}
