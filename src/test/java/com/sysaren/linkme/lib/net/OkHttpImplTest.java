package com.sysaren.linkme.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class OkHttpImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final IOkHttpUtil http = new OkHttpImpl();

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        http.cancelAll();
        server.shutdown();
    }

    private String url() {
        return server.url("/api").toString();
    }

    @Test
    public void getAndPostSendHeadersAndFieldsAndReturnTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));

        assertEquals("got", http.getSync(url(), Collections.singletonMap("X-Token", "t1"), "tag"));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("t1", get.getHeader("X-Token"));

        assertEquals("posted", http.postSync(url(), null, Collections.singletonMap("user", "a b"), "tag"));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("user=a%20b", post.getBody().readUtf8());
    }

    @Test
    public void uploadCarriesFieldAndFileAndDownloadWritesFileWithProgress() throws Exception {
        File image = folder.newFile("photo.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        server.enqueue(new MockResponse().setBody("uploaded"));
        assertEquals("uploaded", http.multiSync(url(), null, Collections.singletonMap("k", "v"), "image", image,
                "tag", null, 5000, 5000));
        String body = server.takeRequest().getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"k\"\r\nContent-Length: 1\r\n\r\nv"));
        assertTrue(body.contains("name=\"image\"; filename=\"photo.png\""));
        assertTrue(body.contains("\u0001\u0002\u0003"));

        File dest = new File(folder.getRoot(), "download.bin");
        server.enqueue(new MockResponse().setBody("0123456789"));
        AtomicLong last = new AtomicLong();
        AtomicBoolean finished = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        http.download(url(), null, dest, new OkHttpUtils.ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                assertEquals(10, total);
                last.set(current);
            }

            @Override
            public void onFinish(boolean success) {
                finished.set(success);
                done.countDown();
            }
        }, "tag");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(finished.get());
        assertEquals(10, last.get());
        assertArrayEquals("0123456789".getBytes(), Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void errorAnswerAndCancelledCallGiveNull() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        assertNull(http.getSync(url()));
        server.takeRequest();

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        CompletableFuture<String> held = CompletableFuture.supplyAsync(
                () -> http.getSync(url(), null, "held", null, 60000, 60000));
        server.takeRequest();
        http.cancel("held");
        assertNull(held.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void adapterClientHasTheGivenTimeoutsAndProxy() {
        InetSocketAddress proxy = InetSocketAddress.createUnresolved("localhost", 3128);
        OkHttpClient client = http.adapterClient(proxy, 1000, 2000);
        assertEquals(1000, client.connectTimeoutMillis());
        assertEquals(2000, client.readTimeoutMillis());
        assertEquals(2000, client.writeTimeoutMillis());
        assertEquals(new Proxy(Proxy.Type.HTTP, proxy), client.proxy());
        assertEquals(http.getClient().dispatcher(), client.dispatcher());
    }
}
