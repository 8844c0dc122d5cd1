// Stand-in for FileDownloader's URL-connection settings: timeouts and proxy for the OkHttp client.
package com.liulishuo.filedownloader.connection;

import java.net.Proxy;

public class FileDownloadUrlConnection {

    /** Connection settings: connect and read timeouts in milliseconds, and the proxy. */
    public static class Configuration {
        int connectTimeout = 15000;
        int readTimeout = 15000;
        Proxy proxy;

        public Configuration connectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Configuration readTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Configuration proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }
    }

    /** Makes connections with the given settings. */
    public static class Creator {
        private final Configuration config;

        public Creator(Configuration config) {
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
