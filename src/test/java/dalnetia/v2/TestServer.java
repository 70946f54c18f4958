/*
 * Starts the server script at most once per JVM and caches its localhost:port address;
 * synchronized, so concurrent first calls share one process.
 */
package dalnetia.v2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Test helper: starts the stand-in server (stubs/server/run.sh) once per test JVM, on a free port that
 * serves TLS and plain HTTP alike, with a fresh data folder. {@link #domain()} is what a user types.
 */
public final class TestServer {
    private static String domain;

    private TestServer() {
    }

    public static synchronized String domain() throws IOException, InterruptedException {
        if (domain == null) {
            int port;
            // Binding port 0 lets the system choose a free port, which is released again before
            // the script binds it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            File data = new File("target/stub-server/test-data-" + port);
            final Process server = new ProcessBuilder("bash", "stubs/server/run.sh", "-Dhttps.port=0", "-Dhttp.port=0",
                    "-Dbind.host=127.0.0.1", "-Dboth.port=" + port, "-Ddata.dir=" + data.getPath())
                    .redirectErrorStream(true).start();
            // The shutdown hook ends the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // Startup output is echoed until a line containing "ready"; end of stream before that
            // means the process ended.
            while ((line = out.readLine()) != null && !line.contains("ready")) {
                System.out.println(line);
            }
            if (line == null) {
                throw new IOException("stand-in server did not start");
            }
            // Output is still read after startup so the process never stalls on a full pipe; as a
            // daemon thread it does not keep the JVM alive.
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (IOException ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
            // The domain is set only at the end, so a failed start leaves it null and the next
            // call tries again.
            domain = "localhost:" + port;
        }
        return domain;
    }
}
