/*
 * Tests the GeneNetwork keyword search by running the searches in a child JVM and comparing what
 * that JVM prints. Before each test a SourcesServer is started on a random 127.x.y.z address, at
 * ports 8080 and 80. searchAt writes a hosts file that maps lily.uthsc.edu to a chosen address,
 * launches Searches with that file and the test class path, and keeps only the lines that begin
 * with "> ". The nested Searches class does the searching in the child and prints one line per
 * search, error, gene and phenotype, so the parent asserts the whole transcript as one string.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

import static net.belvetor.mbat.plugins.search.SourcesReplacement.annotation;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.objects;
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.SourcesReplacement;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.sources.SourcesServer;

/**
 * The GeneNetwork source's keyword search against the replacement of lily.uthsc.edu. Its addresses
 * are fixed, so the search runs in a second JVM whose hosts file gives lily.uthsc.edu a loopback
 * address of its own, where the replacement listens on the ports the addresses name (80, 8080).
 */
public class DataSourceGNTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Random random = new Random();
    private SourcesServer server;
    private String address;

    private String loopbackAddress()
    {
        return "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (1 + random.nextInt(250));
    }

    @Before
    public void start() throws Exception
    {
        address = loopbackAddress();
        server = new SourcesServer(new File("stubs/data"));
        // Both ports listen on the same address, because the source's fixed addresses name both.
        server.start(InetAddress.getByName(address), 8080);
        server.start(InetAddress.getByName(address), 80);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    /** The lines the searches print in a JVM where lily.uthsc.edu is at the address. */
    private String searchAt(String sAddress, String... keywords) throws Exception
    {
        File hosts = tmp.newFile();
        Files.writeString(hosts.toPath(), "127.0.0.1 localhost\n" + sAddress + " lily.uthsc.edu\n");
        File out = tmp.newFile();
        // Five fixed arguments come before the keywords: the java binary, the hosts property, -cp,
        // the class path and the main class. Each keyword string becomes one more argument, and so
        // one more search.
        String[] command = new String[5 + keywords.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-Djdk.net.hosts.file=" + hosts;
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = Searches.class.getName();
        System.arraycopy(keywords, 0, command, 5, keywords.length);
        // Standard output goes to a file so the parent can read it after the child exits; standard
        // error is passed through to the test's own output.
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // waitFor returns false if the child has not exited within 120 seconds, which fails the
        // test instead of letting it hang.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        StringBuilder lines = new StringBuilder();
        // Only lines prefixed "> " belong to the transcript; the prefix is stripped and every
        // other line of the child's output is ignored.
        for (String line : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8))
            if (line.startsWith("> "))
                lines.append(line.substring(2)).append('\n');
        return lines.toString();
    }

    @Test
    public void keywordSearchGivesGenesAndPhenotypes() throws Exception
    {
        // One child runs both searches in order; the search with no match prints only its search
        // line.
        assertEquals("search calb1 blood\n"
            + "gene Calb1 Chr4 @ 15.880 Mb: calbindin 1, calcium binding protein (Hippocampus, Hippocampus Consortium M430v2 (Jun06) PDNN)\n"
            + "phenotype RecordID/10001 by GN: Systolic blood pressure, males (mm Hg) (Smith 2005, Smith J)\n"
            + "phenotype RecordID/10002 by GN: Calbindin (Calb1) immunoreactive cells in hippocampus CA1 (Unpublished, Doe A)\n"
            + "search nothingmatches\n", searchAt(address, "calb1 blood", "nothingmatches"));
    }

    @Test
    public void unreachableServerGivesAnError() throws Exception
    {
        // A newly drawn address has no server listening on it, so the child's connection is
        // refused and only the error line follows the search line.
        assertEquals("search calb1\nerror Connection refused\n", searchAt(loopbackAddress(), "calb1"));
    }

    /** Runs one keyword search of the GeneNetwork source a keyword argument, as the Search workspace does. */
    public static class Searches
    {
        /**
         * Each argument is one keyword search, run in turn on a newly loaded source. The error
         * line is printed only when the result carries an exception, and genes are printed before
         * phenotypes.
         */
        public static void main(String[] args) throws Exception
        {
            for (String keywords : args)
            {
                SearchEvent event = SourcesReplacement.search(
                    SourcesReplacement.source("src/main/plugins/search/genenetwork", "http://lily.uthsc.edu/webqtl/WebQTL.py"),
                    SEARCHSUBWORKSPACE_TYPE.KEYWORD, SourcesReplacement.keywords(keywords));
                System.out.println("> search " + keywords);
                if (event.getSourceResult().getException() != null)
                    System.out.println("> error " + event.getSourceResult().getException().getMessage());
                for (mbAnnotatedObject gene : objects(event, DATATYPE.GENE_EXPRESSION))
                    System.out.println("> gene " + annotation(gene, "Gene symbol") + " " + annotation(gene, "Chromosome") + " @ "
                        + annotation(gene, "Mb") + " Mb: " + annotation(gene, "Gene description") + " ("
                        + annotation(gene, "Tissue/Cell") + ", " + annotation(gene, "Dataset") + ")");
                for (mbAnnotatedObject phenotype : objects(event, DATATYPE.PHENOTYPE))
                    System.out.println("> phenotype " + phenotype.getName() + ": " + annotation(phenotype, "Annotation") + " ("
                        + annotation(phenotype, "Source") + ", " + annotation(phenotype, "Author") + ")");
            }
            // System.exit ends the JVM even if non-daemon threads are still running, so the
            // parent's waitFor can return.
            System.exit(0);
        }
    }
}
