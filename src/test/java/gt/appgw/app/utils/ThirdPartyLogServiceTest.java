/*
 * Checks that writeScribeLog delivers one tab-separated line to a listening TCP socket, and that a
 * second call made after that listener has closed returns without throwing.
 */
package gt.appgw.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ThirdPartyLogServiceTest {

    @Test
    void writesATabSeparatedRecordAndOnlyLogsAFailure() throws Exception {
        // Declared outside the try so the port can be reused once the listener has closed.
        int port;
        // Port 0 picks a free port, and the backlog of 5 lets the connection queue before accept
        // runs.
        try (ServerSocket scribe = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            port = scribe.getLocalPort();
            ThirdPartyLogService.writeScribeLog("127.0.0.1", port, "cate", "200", "data", 1000, 1250);
            try (Socket line = scribe.accept()) {
                // 250 is 1250 minus 1000, and the "200" argument does not appear in the line.
                assertEquals("cate\t1000\t1250\t250\tdata",
                        new BufferedReader(new InputStreamReader(line.getInputStream(), StandardCharsets.UTF_8)).readLine());
            }
        }
        // nothing listens there any more
        ThirdPartyLogService.writeScribeLog("127.0.0.1", port, "cate", "200", "data", 1000, 1250);
    }
}
