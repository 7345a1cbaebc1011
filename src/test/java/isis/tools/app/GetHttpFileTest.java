/*
 * Drives GetHttpFile against an in-process JDK HttpServer that records each request's query and
 * echoes it back in the body. It calls both main, whose console output is captured, and the
 * constructor with its error flag. The separator, a comma when only two arguments are given, is
 * turned into & in the query that is sent.
 */
package isis.tools.app;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GetHttpFileTest {

    static HttpServer server;
    /**
     * Queries in arrival order; the tests read the last entry, so they rely on one request running
     * at a time.
     */
    static final List<String> queries = new ArrayList<>();

    @TempDir
    Path dir;

    /** A local HTTP server that answers every request with its query. */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back from the running server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            byte[] body = ("stock " + query).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static String url(String query) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list?" + query;
    }

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main reports only by printing, so standard output is swapped for a buffer and restored
        // in finally even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            GetHttpFile.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void downloadsAUrlToAFile() throws Exception {
        Path file = dir.resolve("list.html");
        // With two arguments the comma is the separator: a=1,b=2 is sent as a=1&b=2, and main
        // prints Ok.
        assertEquals("Ok", run(url("a=1,b=2"), file.toString()).trim());
        assertEquals("stock a=1&b=2", Files.readString(file));
        assertEquals("a=1&b=2", queries.get(queries.size() - 1));
    }

    @Test
    void theSeparatorStandsForAmpersand() throws Exception {
        Path file = dir.resolve("list.html");
        // Given ';', commas in the query are kept as they are and only ';' becomes &.
        run(url("a=1;b=x,y"), file.toString(), ";");
        assertEquals("a=1&b=x,y", queries.get(queries.size() - 1));
        GetHttpFile get = new GetHttpFile(url("c=3|d=4"), file.toString(), "|");
        assertFalse(get.isError());
        assertEquals("stock c=3&d=4", Files.readString(file));
    }

    @Test
    void anUnreadableUrlSetsTheErrorFlag() {
        assertTrue(new GetHttpFile("http://127.0.0.1:1/none", dir.resolve("x").toString(), ",").isError());
        assertTrue(new GetHttpFile("not a url", dir.resolve("x").toString(), ",").isError());
        // A refused connection, a malformed URL and a missing target directory all set the error
        // flag, and no file x is left behind.
        assertTrue(new GetHttpFile(url("a=1"), dir.resolve("no/such/dir/x").toString(), ",").isError());
        assertFalse(Files.exists(dir.resolve("x")));
        // With no arguments, or with four, main prints the usage line instead of fetching.
        assertTrue(run().startsWith("Parametres attendus : SITE NOM_FICHIER [SEPARATEUR]"));
        assertTrue(run("a", "b", "c", "d").startsWith("Parametres attendus"));
    }
}
