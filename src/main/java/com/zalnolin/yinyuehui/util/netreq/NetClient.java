/*
 * Wraps Retrofit over one shared OkHttpClient and Gson to post JSON requests and upload files,
 * turning each BaseResBody reply into a NetCallBack call. Every request builds a fresh Retrofit
 * service against mBaseUrl with NetConverterFactory, so replies pass through NetResponseConverter
 * first. A reply whose code is 0 has its data parsed by Gson into the caller's Type and goes to
 * onSuccess. Any other code goes to onFailure with the server's own code, and a missing body or a
 * transport error goes to onFailure with code -1. Images are first shrunk by Luban before upload,
 * and music uploads use a separate client that reports progress.
 */
package com.zalnolin.yinyuehui.util.netreq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.util.log.Logger;

import com.google.gson.Gson;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.util.NetworkUtils;
import com.zalnolin.yinyuehui.util.StringUtil;

import top.zibin.luban.OnCompressListener;
import top.zibin.luban.Luban;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/*
 * 描    述： 网络请求封装，不对业务做处理，只需把数值对应解析
 */
public class NetClient<T> {

    /**
     * Shared between the converter factory of every Retrofit instance and the parsing of each
     * reply's data field.
     */
    private Gson mGson;
    private String mBaseUrl;
    /**
     * Built once in the constructor and reused by sendReq and upImg; upMusic uses a different
     * client.
     */
    private OkHttpClient mOkHttpClient;

    public NetClient(String baseUrl) {
        mBaseUrl = baseUrl;
        mGson = new Gson();
        // Connect timeout 15 s, read and write timeouts 30 s each.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Rewrites the file at imagePath in place as a quality-100 JPEG, whatever its original format
     * was, decoded at a reduced sample size. A file that does not decode as an image is left as it is.
     */
    public void compressImageByPixel(String imagePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth and
        // outHeight; for an unreadable file these stay negative, so t stays 1 and the second
        // decode returns null.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int t = 1;
        // Example: 2500x1000 gives t = (int) 2.5 = 2 and inSampleSize 3; a square image or an
        // 800x600 one matches neither branch, so t stays 1 and inSampleSize is 2, meaning every
        // image is sampled down even below 1000 px.
        if (w > h && w > 1000) {
            t = (int) (w / 1000f);
        } else if (w < h && h > 1000) {
            t = (int) (h / 1000f);
        }
        newOpts.inSampleSize = t + 1;//设置大小，这个一般是2的指数  表示 1/2
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        //内存不足时可回收
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        // Second decode, now with pixels, at the sample size chosen above.
        bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The size reduction comes from the sampling, not from the quality setting, which is kept
        // at 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            // The whole encoded image is already in baos before the file is opened, so the
            // original bytes are overwritten only after encoding has finished.
            FileOutputStream fos = new FileOutputStream(new File(imagePath));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts params as the JSON body to mBaseUrl plus serviceMapping and reports to callBack
     * asynchronously; type is the Gson target for the reply's data field, and statefulLayout may
     * be null.
     */
    public void sendReq(String serviceMapping, final Type type, Map<String, Object> params, final NetCallBack<T> callBack, StatefulLayout statefulLayout, boolean showProgress) {
        NetService netService = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(NetConverterFactory.create(mGson))
                .client(mOkHttpClient)
                .build()
                .create(NetService.class);
        // The layout is switched with showLoading() only when showProgress is set. Both callbacks below call showContent()
        // whenever a layout was passed, even if showProgress was false.
        if (showProgress && statefulLayout != null) {
            statefulLayout.showLoading();
        }
        Logger.logMessage("请求url:" + mBaseUrl + serviceMapping);
        // enqueue returns at once; the callbacks run later, on the Android main thread with
        // Retrofit's default executor, so they can touch statefulLayout.
        netService.postReq(params, serviceMapping).enqueue(new Callback<BaseResBody>() {
            @Override
            public void onResponse(Call<BaseResBody> call, Response<BaseResBody> response) {
                if (statefulLayout != null) {
                    statefulLayout.showContent();
                }
                // body() is null when the HTTP status is not 2xx, since Retrofit reports those
                // here rather than in onFailure, or when the converter yields null.
                BaseResBody baseResBody = response.body();
                if (baseResBody != null) {
                    // Code 0 is the only success code; any other value is forwarded unchanged so
                    // the caller sees the server's code and msg.
                    if (baseResBody.getCode() != 0) {
                        callBack.onFailure(baseResBody);
                    } else {
                        // Only the data field is parsed into type; msg is passed alongside as it
                        // came.
                        callBack.onSuccess(mGson.fromJson(baseResBody.getData(), type), baseResBody.getMsg());
                    }
                } else {
                    // A fresh object is used, so the message is StringUtil.getValue applied to an
                    // unset msg, and the code is forced to -1.
                    baseResBody = new BaseResBody();
                    baseResBody.setCode(-1);
                    baseResBody.setMsg(StringUtil.getValue(baseResBody.getMsg()));
                    callBack.onFailure(baseResBody);
                }
            }

            @Override
            public void onFailure(Call<BaseResBody> call, Throwable t) {
                if (statefulLayout != null) {
                    statefulLayout.showContent();
                }
                BaseResBody baseResBody = new BaseResBody();
                baseResBody.setCode(-1);
                // The message separates a reachable network (server, HTTP or parsing trouble) from
                // no connectivity, checked against the application context at failure time.
                if (NetworkUtils.isAvailable(MusicApp.getInstance())) {
                    baseResBody.setMsg("系统异常");
                } else { 
                    baseResBody.setMsg("网络出现异常了");
                }
                callBack.onFailure(baseResBody);
            }
        });
    }

    /**
     * Compresses file with Luban, then uploads the result through UploadfileApi.upImg; reply
     * handling matches sendReq, except that transport errors carry the fixed message 上传失败 and no
     * layout is updated.
     */
    public void upImg(File file, final Type type, final NetCallBack<T> callBack) {
        final UploadfileApi uploadfileApi = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(NetConverterFactory.create(mGson))
                .client(mOkHttpClient)
                .build()
                .create(UploadfileApi.class);
        // 先压缩图片，压缩失败时上传原图
        Luban.with(MusicApp.getInstance()).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }


            @Override
            public void onSuccess(File file) {
                // This file is the compressed output passed in by Luban, shadowing the method
                // parameter.
                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                uploadfileApi.upImg(body).enqueue(new Callback<BaseResBody>() {
                    @Override
                    public void onResponse(Call<BaseResBody> call, Response<BaseResBody> response) {
                        BaseResBody baseResBody = response.body();
                        if (baseResBody != null) {
                            if (baseResBody.getCode() != 0) {
                                callBack.onFailure(baseResBody);
                            } else {
                                callBack.onSuccess(mGson.fromJson(baseResBody.getData(), type), baseResBody.getMsg());
                            }
                        } else {
                            baseResBody = new BaseResBody();
                            baseResBody.setCode(-1);
                            baseResBody.setMsg(StringUtil.getValue(baseResBody.getMsg()));
                            callBack.onFailure(baseResBody);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResBody> call, Throwable t) {
                        BaseResBody baseResBody = new BaseResBody();
                        baseResBody.setCode(-1);
                        baseResBody.setMsg("上传失败");
                        callBack.onFailure(baseResBody);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                uploadfileApi.upImg(body).enqueue(new Callback<BaseResBody>() {
                    @Override
                    public void onResponse(Call<BaseResBody> call, Response<BaseResBody> response) {
                        BaseResBody baseResBody = response.body();
                        if (baseResBody != null) {
                            if (baseResBody.getCode() != 0) {
                                callBack.onFailure(baseResBody);
                            } else {
                                callBack.onSuccess(mGson.fromJson(baseResBody.getData(), type), baseResBody.getMsg());
                            }
                        } else {
                            baseResBody = new BaseResBody();
                            baseResBody.setCode(-1);
                            baseResBody.setMsg(StringUtil.getValue(baseResBody.getMsg()));
                            callBack.onFailure(baseResBody);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResBody> call, Throwable t) {
                        BaseResBody baseResBody = new BaseResBody();
                        baseResBody.setCode(-1);
                        baseResBody.setMsg("上传失败");
                        callBack.onFailure(baseResBody);
                    }
                });
            }
        }).launch();
    }

    /**
     * Builds a new Retrofit instance on each call around the client HttpClientHelper returns for
     * progressListener, rather than mOkHttpClient.
     */
    public void upMusic(File file, final Type type, final NetCallBack<T> callBack, ProgressRequestListener progressListener) {
        UploadfileApi uploadfileApi = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(NetConverterFactory.create(mGson))
                .client(HttpClientHelper.addProgressRequestListener(progressListener))
                .build()
                .create(UploadfileApi.class);
        // The file is sent as a raw body labelled multipart/form-data, not wrapped in a
        // MultipartBody part.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        uploadfileApi.upMusic(body).enqueue(new Callback<BaseResBody>() {
            @Override
            public void onResponse(Call<BaseResBody> call, Response<BaseResBody> response) {
                BaseResBody baseResBody = response.body();
                if (baseResBody != null) {
                    if (baseResBody.getCode() != 0) {
                        callBack.onFailure(baseResBody);
                    } else {
                        callBack.onSuccess(mGson.fromJson(baseResBody.getData(), type), baseResBody.getMsg());
                    }
                } else {
                    baseResBody = new BaseResBody();
                    baseResBody.setCode(-1);
                    baseResBody.setMsg(StringUtil.getValue(baseResBody.getMsg()));
                    callBack.onFailure(baseResBody);
                }
            }

            @Override
            public void onFailure(Call<BaseResBody> call, Throwable t) {
                // Unlike the other failure paths, the throwable is printed before being replaced
                // by the fixed message.
                t.printStackTrace();
                BaseResBody baseResBody = new BaseResBody();
                baseResBody.setCode(-1);
                baseResBody.setMsg("上传失败");
                callBack.onFailure(baseResBody);
            }
        });
    }


    private void startDownload(Activity activity, String url) {
    }
}
