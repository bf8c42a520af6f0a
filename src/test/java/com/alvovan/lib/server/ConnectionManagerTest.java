/*
 * Tests ConnectionManager's POST helper and play reporting against the server that ServerTestCase
 * supplies, under Robolectric. Two reports are posted and the returned page must list both scores.
 * A port with nothing listening must give an empty answer. A reported play must be recorded by the
 * server.
 */
package com.alvovan.lib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvovan.lib.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest extends ServerTestCase {

    private static final String REPORT_URL = "https://www.app.example/reports/api/album/12/1.0/report/";

    @Test
    public void performPostToReturnsTheServersPage() {
        HashMap<String, String> params = new HashMap<>(Map.of("report", "{\"totalScore\":40}"));
        // This answer is ignored: the post only puts score 40 on the server, so the next page
        // lists two entries.
        ConnectionManager.performPostTo(REPORT_URL, params);
        params.put("report", "{\"totalScore\":75}");

        String page = ConnectionManager.performPostTo(REPORT_URL, params);

        // The newer score, 75, comes before 40 in the list, and the page is passed as the message
        // so a failure shows what came back.
        assertTrue(page, page.startsWith("<html>") && page.contains("<li>75</li><li>40</li>"));
    }

    @Test
    public void performPostToAClosedPortReturnsEmpty() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ConnectionManager.SERVER_PROPERTY, "http://127.0.0.1:" + port);

        assertEquals("", ConnectionManager.performPostTo(REPORT_URL, new HashMap<>(Map.of("report", "{}"))));
    }

    @Test
    public void gamePlayedIsReportedToTheServer() {
        ConnectionManager.gamePlayedWithPK("1001", "Q2.P1", "7/9", RuntimeEnvironment.getApplication());

        // The test polls the server with await instead of checking at once, since the report may
        // arrive after the call returns.
        await(() -> server.plays().size() == 1);
        assertEquals(Map.of("pk", "1001", "content", "Q2.P1", "score", "7/9"), server.plays().get(0));
    }
}
