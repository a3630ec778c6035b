package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrato.af_pub.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.backend.BackendServer;

/** The HttpUtils rules the server jobs rest on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Before
    public void setUp() throws Exception {
        HttpUtils.baseUrl = BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Runs an async call and waits for its callback: {code, message}, code 200 on success. */
    private static Object[] call(Consumer<HttpCallback> request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[2];
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                result[0] = 200;
                result[1] = responseBody;
                done.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
                result[0] = code;
                result[1] = message;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void timeoutGivesMinus2() throws Exception {
        // The app's client (with its retries), only with a short read timeout.
        HttpUtils.client = HttpUtils.client.newBuilder().readTimeout(200, TimeUnit.MILLISECONDS).build();
        BackendServer.setDelay(1000);
        Object[] r = call(cb -> HttpUtils.postJson("/api/c/feedback", "{\"content\":\"好用\"}", cb));
        assertEquals(-2, r[0]);
        assertEquals("请求超时，请检查网络连接", r[1]);
    }

    @Test
    public void serverErrorCodeReachesOnFailureWithItsMsg() throws Exception {
        Object[] r = call(cb -> HttpUtils.postJson("/api/c/auth/sms/send", "{\"phone\":\"12345\",\"type\":\"login\"}", cb));
        assertEquals(400, r[0]);
        assertEquals("手机号格式不正确", r[1]);
    }

    @Test
    public void unknownTokenLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        Object[] r = call(cb -> HttpUtils.getAsync(cb, "/api/c/package/list"));
        assertEquals(401, r[0]);
        assertEquals("", app.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("token", ""));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void malformedJsonGivesMinus6() throws Exception {
        BackendServer.replyNext("<html>502 Bad Gateway</html>");
        Object[] r = call(cb -> HttpUtils.postJson("/api/c/script/polish", "{\"content\":\"文案\"}", cb));
        assertEquals(-6, r[0]);
        // The synchronous form keeps the same rule.
        BackendServer.replyNext("{\"code\":200,");
        assertEquals(-6, HttpUtils.postJsonSync("/api/c/user/words?version=0", "").code);
    }
}
