// Stand-in for FileDownloader (obfuscated b.g.a.v): set up once with connection settings, then downloads through OkHttp.
package b.g.a;

import android.app.Application;

import b.g.a.H.c_2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class v {

    private static final v INSTANCE = new v();

    private volatile OkHttpClient client = new OkHttpClient();

    /** Set-up made in Application.onCreate; commit with a(). */
    public static InitMaker J(Application application) {
        return new InitMaker();
    }

    public static v i() {
        return INSTANCE;
    }

    /** A new download task for the URL; give it a path and a listener, then start() it. */
    public a_2 f(String url) {
        return new a_2(url, client);
    }

    public static class InitMaker {
        private c_2.b_2 creator;

        InitMaker() {
        }

        public InitMaker c(c_2.b_2 creator) {
            this.creator = creator;
            return this;
        }

        public void a() {
            if (creator == null) {
                return;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(creator.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(creator.getReadTimeout(), TimeUnit.MILLISECONDS);
            if (creator.getProxy() != null) {
                builder.proxy(creator.getProxy());
            }
            INSTANCE.client = builder.build();
        }
    }
}
