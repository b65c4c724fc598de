package net.belvetor.mbat.applicationNEW;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests that start the main program once for their class: a temporary folder for its
 * home and files, the run the class starts (closed after its tests) and ~ put back as it was. Not a
 * test.
 */
public abstract class ProgramFixture
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    protected static ProgramRun s_run;
    private static String s_userHome;

    @BeforeClass
    public static void keepUserHome()
    {
        // Kept before any run of the class sets user.home to the temporary folder.
        s_userHome = System.getProperty("user.home");
    }

    @AfterClass
    public static void closeProgram() throws Exception
    {
        // s_run stays null when the class's tests never started the program.
        if (s_run != null)
            s_run.close();
        s_run = null;
        // Puts ~ back for the test classes that follow, since each ProgramRun set it to its own
        // home.
        System.setProperty("user.home", s_userHome);
    }
}
