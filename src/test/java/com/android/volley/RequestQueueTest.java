/*
 * Runs a RequestQueue end to end with no cache and a Network that answers every request with the
 * bytes of "pong". It then checks that the StringRequest listener receives that text. The test
 * polls for up to two seconds (200 steps of 10 ms), idling the main looper on each step so that
 * work posted to it can run. The listener then sets the delivered field.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;

import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private String delivered;

    @Test
    public void addedRequestIsDeliveredToItsListener() throws Exception {
        Network network = new Network() {
            @Override
            public NetworkResponse performRequest(Request<?> request) {
                return new NetworkResponse("pong".getBytes());
            }
        };
        RequestQueue queue = new RequestQueue(new NoCache(), network, (byte) 0);
        // Started before add, so that the queue's workers are running when the request arrives.
        queue.start();
        queue.add(new StringRequest("http://localhost/ping", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                delivered = response;
            }
        }, null));
        for (int i = 0; i < 200 && delivered == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("pong", delivered);
    }
}
