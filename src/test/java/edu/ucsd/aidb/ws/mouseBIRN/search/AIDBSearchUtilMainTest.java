/*
 * Starts a stub HTTP server on a free port that serves the files under stubs/data, and routes the
 * JVM's HTTP proxy to it. It then runs AIDBSearchUtil.main with standard output and error
 * captured, and checks that nothing went to standard error and what the printed lines hold.
 */
package edu.ucsd.aidb.ws.mouseBIRN.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import stubs.sources.SourceServers;

/**
 * AIDBSearchUtil.main sends its query to the fixed servlet address; the JVM's proxy settings take
 * it to the AIDB replacement, as the README says.
 */
public class AIDBSearchUtilMainTest {

    @Test
    public void mainListsTheScanProductsAboutTheBrain() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = SourceServers.start(0, new File("stubs/data"));
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // These standard proxy properties are set before main runs, so its HTTP connections go to
        // the local stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            System.setErr(new PrintStream(errors, true, "UTF-8"));
            AIDBSearchUtil.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        assertEquals("", errors.toString("UTF-8"));
        // \R splits on any line break. The last line must be 4, the first two 101 and its image
        // address, and 204 must appear somewhere in the output.
        String[] lines = printed.toString("UTF-8").trim().split("\\R");
        assertEquals("4", lines[lines.length - 1]);
        assertEquals("101", lines[0]);
        assertEquals("http://aidb.example/img/101.jpg", lines[1]);
        assertTrue(printed.toString("UTF-8").contains("204"));
    }
}
