/*
 * Tests BasicRequest against a local MockWebServer under Robolectric. ProfileRequest's annotated
 * fields must reach the server as query, form body and default Accept header. A 2xx JSON answer
 * must come back as SUCCESS with parsed data, and a 500 or unparsable answer as an error status
 * with null data. execute() waits for the main-thread callback by idling the looper.
 */
package com.sysaren.linkme.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BasicRequestTest {

    private final MockWebServer server = new MockWebServer();

    private final AtomicReference<BaseStatus> status = new AtomicReference<>();

    private final AtomicReference<ServiceResponse> data = new AtomicReference<>();

    /**
     * Expected wire form: POST /profile?q=a%26b with body user=42; unset stays null and is left
     * out.
     */
    static class ProfileRequest extends BasicRequest<ServiceResponse> {

        @RequestParameter(name = "q", method = RequestParameter.METHOD.GET)
        String query = "a&b";

        @RequestParameter
        Integer user = 42;

        @RequestParameter(method = RequestParameter.METHOD.GET)
        String unset;

        private final String url;

        ProfileRequest(String url, IRequestCallBack<ServiceResponse> callback) {
            super(ServiceResponse.class, callback);
            this.url = url;
        }

        @Override
        protected String getUrl() {
            return url;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Clearing status lets the wait loop see a fresh answer; data needs no reset because every
     * callback overwrites it.
     */
    private void execute() throws InterruptedException {
        status.set(null);
        new ProfileRequest(server.url("/profile").toString(), (s, d) -> {
            status.set(s);
            data.set(d);
        }).execute();
        // Idling the Robolectric main looper is what runs the posted callback; the loop gives up
        // after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; status.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void sendsParametersAndParsesTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\",\"data\":\"d\"}"));
        execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The & is percent-encoded and the null field adds no parameter.
        assertEquals("/profile?q=a%26b", request.getPath());
        // A non-String value is sent via String.valueOf, so Integer 42 becomes "42".
        assertEquals("user=42", request.getBody().readUtf8());
        assertEquals("application/json", request.getHeader("Accept"));
        assertEquals(BaseStatus.SUCCESS, status.get());
        assertNotNull(data.get());
        assertEquals("0", data.get().code);
        assertEquals("ok", data.get().msg);
        assertEquals("d", data.get().data);
    }

    @Test
    public void errorAnswerAndUnparsableAnswerGiveNoData() throws Exception {
        // Each answer is queued only after the previous call completed, so each execute meets its
        // own answer.
        server.enqueue(new MockResponse().setResponseCode(500));
        execute();
        assertEquals(BaseStatus.NETWORK_ERROR, status.get());
        assertNull(data.get());

        // The body is 2xx but not JSON for ServiceResponse, so Gson fails and the status is
        // PARSE_ERROR.
        server.enqueue(new MockResponse().setBody("not json"));
        execute();
        assertEquals(BaseStatus.PARSE_ERROR, status.get());
        assertNull(data.get());
    }
}
