/*
 * Tests the helpers AppApi gives its subclasses. These are curl against a local HTTP server, with
 * a plain socket listening as the scribe endpoint; per-app logger names; error code and message
 * mapping; parameter checks; and the API_NOT_FOUND answers of an app that overrides nothing. Apps
 * are loaded by AppApiLoadService from target/test-classes, with a settings map that holds only
 * the class-name format and the scribe address.
 */
package gt.appgw.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gt.appgw.app.entity.AppApiEntity;
import gt.appgw.app.entity.GetCCUEntity;
import gt.appgw.app.entity.GetRolesEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.entity.ContentType;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.http.HttpMethod;
import org.junit.jupiter.api.Test;

class AppApiTest {

    // an app of the tests' that answers getCCU with the body that curl brings from the "url" parameter
    public static class CurlApp extends AppApi {
        public CurlApp(String appID, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
            super(appID, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig);
        }

        @Override
        public GetCCUEntity getCCU(String appID, AppApiEntity.AppApiConfig config, HttpServletRequest req, LinkedHashMap<String, String> customParams) {
            // Sends a GET with no body; the reply body, or null when curl gives null, becomes the
            // message.
            return new GetCCUEntity(curl(req.getParameter("url"), HttpMethod.GET, null), GetCCUEntity.GetCCURespStatus.SUCCESS, null);
        }
    }

    /**
     * Overrides none of the operations, so every call reaches AppApi's own versions.
     */
    public static class BareApp extends AppApi {
        public BareApp(String appID, String proxyHost, Integer proxyPort, int readTimeout, int connectTimeout, HashMap<String, Object> extraConfig) {
            super(appID, proxyHost, proxyPort, readTimeout, connectTimeout, extraConfig);
        }
    }

    // a game server on 127.0.0.1: /fail answers 500, anything else 200; both with the given body
    static HttpServer server(String body, List<String> seen) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Records method, body, X-Key and Content-Type separated by single spaces, so an empty
            // body shows as two spaces and a missing header as "null".
            seen.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + " " + exchange.getRequestHeaders().getFirst("X-Key") + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // sendResponseHeaders must come before writing the body and is given its exact length.
            // The 500 case lets a test see whether curl still returns the body of a failed reply.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    static HttpServer server(String body) throws IOException {
        return server(body, new ArrayList<>());
    }

    static AppApi load(String appID, int scribePort) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("APP_IMPL_CLASS_FORMAT", "test.%s.%sApp");
        extra.put("SCRIBE_HOST", "127.0.0.1");
        extra.put("SCRIBE_PORT", scribePort);
        extra.put("SCRIBE_CATE", "test");
        // Each appID gets its own instance, and the logger test relies on APP_IMPL_CLASS_FORMAT
        // here to name the loggers.
        return AppApiLoadService.getAppApi(appID, "target", "test-classes", CurlApp.class.getName(), null, null, 2000, 2000, extra);
    }

    @Test
    void curlCallsTheGameServerAndWritesAScribeLine() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer game = server("answer", seen);
        // Port 0 picks a free port, which is passed to the app as SCRIBE_PORT; accept below reads
        // the first line the app sent.
        try (ServerSocket scribe = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AppApi app = load("curl", scribe.getLocalPort());
            String url = "http://127.0.0.1:" + game.getAddress().getPort();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Key", "k1");

            assertEquals("answer", app.curl(url + "/ok", HttpMethod.POST, "a=1", headers, ContentType.APPLICATION_FORM_URLENCODED));
            assertEquals("POST a=1 k1 application/x-www-form-urlencoded", seen.get(0));
            try (Socket line = scribe.accept()) {
                String record = new BufferedReader(new InputStreamReader(line.getInputStream(), StandardCharsets.UTF_8)).readLine();
                // The line starts with the SCRIBE_CATE value and a tab, and it holds the URL and
                // the request body as adjacent tab-separated fields.
                assertTrue(record.startsWith("test\t") && record.contains("\t" + url + "/ok\ta=1\t"), record);
            }

            // The 500 reply's body is still returned. The GET sends none of the given body, no
            // X-Key and no Content-Type.
            assertEquals("answer", app.curl(url + "/fail", HttpMethod.GET, "ignored"));
            assertEquals("GET  null null", seen.get(1));
            // A string that isn't a URL gives null rather than an exception.
            assertNull(app.curl("no url", HttpMethod.GET, null));

            // a reply that came back is returned even with no scribe server set
            HashMap<String, Object> noScribe = new HashMap<>(Map.of("APP_IMPL_CLASS_FORMAT", "test.%s.%sApp"));
            assertEquals("answer", AppApiLoadService.getAppApi("noscribe", "target", "test-classes", CurlApp.class.getName(),
                    null, null, 2000, 2000, noScribe).curl(url + "/ok", HttpMethod.GET, null));
        } finally {
            game.stop(0);
        }
    }

    @Test
    void eachAppLogsUnderItsOwnName() {
        AppApi one = load("one", 1);
        AppApi two = load("two", 1);
        List<String> names = new ArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                names.add(event.getLoggerName());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(appender);
        try {
            one.curl("no url", HttpMethod.GET, null);
            two.curl("no url", HttpMethod.GET, null);
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        // APP_IMPL_CLASS_FORMAT "test.%s.%sApp" with appID "one" yields "test.one.OneApp": the ID
        // fills the package and, capitalised, the class name. Each failed call logs exactly one
        // event, under its own app's logger.
        assertEquals(List.of("test.one.OneApp", "test.two.TwoApp"), names);
    }

    @Test
    void mapsErrorCodesAndMessages() {
        AppApi app = load("map", 1);
        HashMap<Integer, Enum> codes = new HashMap<>();
        codes.put(7, GetRolesEntity.GetRolesRespStatus.USER_NOT_EXIST);
        HashMap<String, Enum> messages = new HashMap<>();
        messages.put("no user", GetRolesEntity.GetRolesRespStatus.USER_NOT_EXIST);

        assertEquals(GetRolesEntity.GetRolesRespStatus.USER_NOT_EXIST, app.mapErrorCode(7, codes));
        // Unknown codes and a null map both give null rather than throwing.
        assertNull(app.mapErrorCode(8, codes));
        assertNull(app.mapErrorCode(7, null));
        assertEquals(GetRolesEntity.GetRolesRespStatus.USER_NOT_EXIST, app.mapErrorMessage("no user", messages));
        assertNull(app.mapErrorMessage("other", messages));
        assertNull(app.mapErrorMessage("no user", null));
    }

    @Test
    void checksParameters() {
        AppApi app = load("check", 1);
        HttpServletRequest req = AppApiFactoryTest.request("a", "1", "b", "");
        assertTrue(app.checkAndLogParam(req, new String[]{"a"}));
        // An empty value fails just as an absent one does.
        assertFalse(app.checkAndLogParam(req, new String[]{"a", "b"}));
        assertFalse(app.checkAndLogParam(req, new String[]{"a", "c"}));
    }

    @Test
    void anAppThatOverridesNothingAnswersApiNotFound() throws Exception {
        String bare = BareApp.class.getName();
        // A class with the six-argument constructor loads even with no operations overridden, and
        // each operation then answers API_NOT_FOUND.
        assertNotNull(AppApiLoadService.getAppApi("demo", "target", "test-classes", bare, null, null, 2000, 2000, AppApiFactoryTest.EXTRA));
        assertEquals(Collections.nCopies(11, "API_NOT_FOUND"), AppApiFactoryTest.callAll(AppApiFactoryTest.factory("target", "test-classes", bare),
                AppApiFactoryTest.config(true, false), AppApiFactoryTest.everyParameter(), "status"));
    }
}
