/*
 * Starts a JDK HttpServer on a free loopback port and points a real ApiClient at it, so one device
 * request travels the full client stack. The server's handler records the path and Authorization
 * header into a one-slot queue and answers with a fixed JSON device. The callback puts either the
 * Device or the error into a second one-slot queue, which the test thread waits on.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import static org.junit.Assert.assertEquals;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.network.AuthorizationInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One real GET devices/{sn} through ApiClient and DeviceRESTClient to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void getDeviceSendsTheBearerTokenAndReadsTheDevice() throws Exception {
        BlockingQueue<String> seen = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port; the port actually bound is read back from
        // getAddress to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/devices/", exchange -> {
            seen.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{\"log_level\":\"INFO\",\"installed_firmware\":[{\"type\":\"LCP_APP\",\"version\":\"1.6.7\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Sending the exact body length gives a fixed-length response that matches the bytes
            // written next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ApiClient apiClient = new ApiClient(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // The interceptor's value becomes the request's Authorization header, which is checked
            // below as "Bearer a.b.c".
            apiClient.addAuthorization("Bearer", new AuthorizationInterceptor("Bearer a.b.c"));
            BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);

            DeviceClientFactory.create(RuntimeEnvironment.getApplication(), apiClient).getDevice("SN1", new TApiCallback<Device>() {
                @Override
                public void onSuccess(Device device) {
                    result.add(device);
                }

                @Override
                public void onError(Throwable error) {
                    result.add(error);
                }
            });

            // Waits up to 20 s for the callback. The cast expects onSuccess to have run.
            Device device = (Device) result.poll(20, TimeUnit.SECONDS);
            // A poll without a timeout is enough here, because the handler records the request
            // before it answers, and the answer has already arrived.
            assertEquals("/devices/SN1 Bearer a.b.c", seen.poll());
            assertEquals("INFO", device.getLogLevel());
            assertEquals("1.6.7", device.getInstalledFirmware().get(0).getVersion());
        } finally {
            // stop(0) shuts the server down at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
