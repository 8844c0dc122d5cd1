// Stand-in for FileDownloader's URL-connection settings (obfuscated b.g.a.H.c_2): timeouts and proxy for the OkHttp client.
package b.g.a.H;

import java.net.Proxy;

public class c_2 {

    /** Connection settings: connect and read timeouts in milliseconds, and the proxy. */
    public static class a_2 {
        int connectTimeout = 15000;
        int readTimeout = 15000;
        Proxy proxy;

        public a_2 d(int millis) {
            connectTimeout = millis;
            return this;
        }

        public a_2 f(int millis) {
            readTimeout = millis;
            return this;
        }

        public a_2 e(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }
    }

    /** Makes connections with the given settings. */
    public static class b_2 {
        private final a_2 config;

        public b_2(a_2 config) {
            this.config = config;
        }

        public int getConnectTimeout() {
            return config.connectTimeout;
        }

        public int getReadTimeout() {
            return config.readTimeout;
        }

        public Proxy getProxy() {
            return config.proxy;
        }
    }
}
