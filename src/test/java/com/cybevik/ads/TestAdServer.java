/*
 * Test helpers that start a local ad server on the files under src/test/resources/adserver and
 * send plain-HTTP traffic to it through the JVM proxy properties. They load the app's ad positions
 * from the test data and poll for asynchronous results by repeatedly running the Robolectric main
 * looper. Other helpers check the requests the server has recorded.
 */
package com.cybevik.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cybevik.ads.mobileads.FluteAdPosition;

import adserver.AdServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in ad server on the test data and points the ad host at it through the HTTP
 * proxy setting; await() runs the main looper until the network answers.
 */
public class TestAdServer {
    private static AdServer server;

    public static AdServer start() throws IOException {
        // Created once and reused by every later start in the same JVM.
        if (server == null) {
            server = new AdServer(0, new File("src/test/resources/adserver"));
        }
        // Set on every start; Java's HTTP client sends plain-HTTP requests through this proxy, so
        // requests for any http host reach the local server at its reported port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        return server;
    }

    /** The app's ad positions, from the test data. */
    public static Map<String, FluteAdPosition> positions() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/positions.json")));
        // A map from a name to its FluteAdPosition, read with fastjson.
        return JSON.parseObject(json, new TypeReference<Map<String, FluteAdPosition>>() {});
    }

    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms of real time, about 5 seconds; each round runs the main
        // looper's pending tasks so Volley's posted deliveries happen.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition met in the last round still counts.
        return done.getAsBoolean();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(waitFor(done));
    }

    public static boolean received(String regex) {
        // Synchronized on the recorded list while it is being streamed.
        synchronized (server.received) {
            // String.matches needs the regex to match a whole recorded entry, not a part of one.
            return server.received.stream().anyMatch(r -> r.matches(regex));
        }
    }

    public static void awaitRequest(String regex) throws InterruptedException {
        await(() -> received(regex));
    }
}
