/*
 * Shows one request and one bridge end to end under Robolectric. LoginRequest is sent to a local
 * MockWebServer, and the main looper is pumped until its callback prints the status and data. The
 * bridge for "test-wifi" is then given a request, built, and its packed fields are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaren.linkme.lib.net.BasicRequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;
import com.sysaren.linkme.lib.net.ServiceResponse;
import com.sysaren.linkme.lib.net.bridge.Bridge;
import com.sysaren.linkme.lib.net.bridge.BridgeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Sends one request to a local server and prints its answer, then builds the "test-wifi" bridge.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * As in BasicRequestTest, lang goes into the query and userName is sent as the form field
     * user, giving a POST to /login?lang=en with body user=alice.
     */
    static class LoginRequest extends BasicRequest<ServiceResponse> {

        @RequestParameter(method = RequestParameter.METHOD.GET)
        String lang = "en";

        @RequestParameter(name = "user")
        String userName = "alice";

        private final String url;

        LoginRequest(String url, IRequestCallBack<ServiceResponse> callback) {
            super(ServiceResponse.class, callback);
            this.url = url;
        }

        @Override
        protected String getUrl() {
            return url;
        }
    }

    @Test
    public void run() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one answer is queued, matching the single request sent.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"welcome\",\"data\":\"token-1\"}"));
        server.start();

        AtomicBoolean answered = new AtomicBoolean();
        new LoginRequest(server.url("/login").toString(), (status, data) -> {
            System.out.println("request: " + status + " " + data);
            answered.set(true);
        }).execute();
        // The callback is posted to the main looper, which Robolectric only runs when idled; the
        // loop stops on the answer or after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !answered.get() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The server is no longer needed: build only packs the request, and its URL is used as a
        // plain string.
        server.shutdown();

        // Only a known SSID yields a bridge; BridgeAdapterTest shows "other-wifi" gives null.
        Bridge bridge = BridgeAdapter.adapterBridge("test-wifi");
        bridge.setRequest(server.url("/login").toString(), Collections.singletonMap("Accept", "application/json"),
                Collections.singletonMap("user", "alice"));
        bridge.build();
        System.out.println("bridge fields: " + bridge.getFields());
    }
}
