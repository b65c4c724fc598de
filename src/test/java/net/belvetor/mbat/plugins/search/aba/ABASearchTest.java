package net.belvetor.mbat.plugins.search.aba;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.sources.SourcesServer;

/** ABASearch's own driver against the SPARQL replacement, reached through the endpoint the class is given. */
public class ABASearchTest
{
    private SourcesServer server;
    private String endpoint;

    @Before
    public void start() throws Exception
    {
        server = new SourcesServer(new File("stubs/data"));
        // A free loopback port with the path /sparql/.
        endpoint = "http://127.0.0.1:" + server.start(InetAddress.getLoopbackAddress(), 0) + "/sparql/";
    }

    @After
    public void stop()
    {
        server.stop();
    }

    /** main: the link annotations of Calb1, then the image URLs of its sagittal sections only. */
    @Test
    public void mainPrintsLinksAndSagittalImagesOfCalb1() throws Exception
    {
        // Built only for its side effect on main's endpoint, so it must come before main runs. The
        // instance itself is dropped.
        new ABASearch(endpoint); // sets the endpoint that main's ABASearch uses
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try
        {
            ABASearch.main(new String[0]);
        }
        finally
        {
            System.setOut(saved);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("accession_report.cgi?id=MGI:88248\n"));
        assertTrue(printed, printed.contains("db=gene&cmd=search&term=NM_009788\n"));
        assertTrue(printed, printed.contains("http://ca.expasy.org/uniprot/P12658\n"));
        // the sagittal section 1011 with its two pyramids; not the coronal 1001, not Pvalb's 1201
        assertTrue(printed, printed.contains("pyramids-1011: http://sw.neurocommons.org/2007/aba/ExpressionImagePyramid-"
            + "http://mouse.brain-map.org/ImageWeb/GetImage?imageId=1011&zoom=@&size=max&imgType=express"));
        assertTrue(printed, printed.contains("ISHImagePyramid-http://mouse.brain-map.org/ImageWeb/GetImage?imageId=1011"));
        assertFalse(printed, printed.contains("imageId=1001"));
        assertFalse(printed, printed.contains("imageId=1201"));
    }
}
