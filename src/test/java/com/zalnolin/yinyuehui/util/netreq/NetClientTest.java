/*
 * Tests NetClient.sendReq end to end through TestBackend. A success envelope is parsed into the
 * requested model class and passed to onSuccess on the main thread. A failure envelope reaches
 * onFailure with the server's code and message. A refused connection, no active network or a
 * non-2xx answer each give code -1. Every request fills an Answer, and the test waits in
 * TestBackend.idleUntil until done() reports a callback.
 */
package com.zalnolin.yinyuehui.util.netreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicResultModel;
import com.zalnolin.yinyuehui.util.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    /** What one request answered: the parsed data and message, or the failure envelope. */
    static class Answer<T> implements NetCallBack<T> {
        T data;
        String msg;
        BaseResBody failure;
        /**
         * Set in onSuccess only, and true when the callback ran on the main looper.
         */
        boolean onMainThread;

        @Override
        public void onSuccess(T data, String msg) {
            this.data = data;
            this.msg = msg;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(BaseResBody body) {
            failure = body;
        }

        /**
         * A success is seen only through a non-null msg, so done() stays false for a success whose
         * message is null.
         */
        boolean done() {
            return msg != null || failure != null;
        }
    }

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void requestReachesStandInAndParsesData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "u1");
        params.put("musicSheetId", "s1");
        params.put("pageNum", 1);
        // Page 1 with page size 2, so the list holds two songs, while the sheet's count below is
        // three.
        params.put("pageSize", 2);
        Answer<MusicResultModel> answer = new Answer<>();
        new NetClient<MusicResultModel>(ApiUrls.OTHER_URL)
                .sendReq("musicSheet/info", MusicResultModel.class, params, answer, null, false);
        TestBackend.idleUntil(answer::done);

        assertNull(answer.failure);
        assertTrue(answer.onMainThread);
        assertEquals("华语精选", answer.data.getMusicSheetName());
        // getMusicNum is the sheet's total of 3, not the page's size of 2 checked next.
        assertEquals(3, answer.data.getMusicNum());
        assertEquals(2, answer.data.getMusicList().size());
        assertEquals("南方的风", answer.data.getMusicList().get(1).getMusicName());
        // u1 collected m2 in the seed; the answer is for the user the request named.
        assertEquals(Integer.valueOf(1), answer.data.getMusicList().get(1).getIsCollect());
    }

    @Test
    public void failureEnvelopeGoesToOnFailureWithServerMessage() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800000001");
        // The password is sent as the MD5 of phone plus password joined; "wrong" makes a hash that
        // should not match, so the server answers code 1.
        params.put("password", MD5Utils.getMd5Value("13800000001" + "wrong"));
        Answer<String> answer = new Answer<>();
        new NetClient<String>(ApiUrls.USER_URL).sendReq("login", String.class, params, answer, null, false);
        TestBackend.idleUntil(answer::done);

        assertNull(answer.msg);
        assertEquals(1, answer.failure.getCode());
        assertEquals("密码错误", answer.failure.getMsg());
    }

    @Test
    public void transportFailuresGiveCodeMinusOneAndTheirMessages() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves
        // nothing listening there, so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + closedPort + "/";
        Answer<String> unreachable = new Answer<>();
        new NetClient<String>(dead).sendReq("login", String.class, new HashMap<>(), unreachable, null, false);
        TestBackend.idleUntil(unreachable::done);
        assertEquals(-1, unreachable.failure.getCode());
        assertEquals("系统异常", unreachable.failure.getMsg());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline, and the failure carries a
        // different message from the refused connection, though both use code -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        Answer<String> offline = new Answer<>();
        new NetClient<String>(dead).sendReq("login", String.class, new HashMap<>(), offline, null, false);
        TestBackend.idleUntil(offline::done);
        assertEquals(-1, offline.failure.getCode());
        assertEquals("网络出现异常了", offline.failure.getMsg());

        // A non-2xx answer has no envelope to read: code -1 as well.
        Answer<String> missing = new Answer<>();
        // A path with no mapping on the server gives a non-2xx status.
        new NetClient<String>(ApiUrls.SERVER).sendReq("no/such/mapping", String.class, new HashMap<>(), missing, null, false);
        TestBackend.idleUntil(missing::done);
        assertEquals(-1, missing.failure.getCode());
    }
}
