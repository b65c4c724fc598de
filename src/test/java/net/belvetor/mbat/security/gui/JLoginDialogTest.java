/*
 * Opens JLoginDialog on the event thread the way a search does, and answers it from the test
 * thread through the ProgramRun helpers. openLogin puts the dialog's cancelled flag into a queue
 * once createLoginList returns after the dialog is answered, so the test reads the result after
 * clicking OK or Cancel. Each test gets a new temporary home, and the BasicAuthentication
 * singleton is cleared by reflection before and after each test, so every test starts a new
 * session. The tests cover OK storing the login, Cancel keeping the earlier one, no dialog for an
 * empty source list, and the standalone dialog writing credentials.xml on OK.
 */
package net.belvetor.mbat.security.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.security.BasicAuthentication;
import net.belvetor.mbat.security.BasicLoginCredential;
import net.belvetor.mbat.security.BasicSourceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The modal login dialog a search opens for the sources that ask for a login: OK stores what was
 * typed in, Cancel marks the search cancelled and stores nothing.
 */
public class JLoginDialogTest
{
    /**
     * A new folder for each test, so no credentials carry over from one test to another.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String m_sUserHome;

    @Before
    public void freshSession() throws Exception
    {
        m_sUserHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        // Cleared after home is moved, so the next getInstance builds a session that reads the new
        // home.
        forgetSession();
    }

    @After
    public void restoreHome() throws Exception
    {
        // Cleared before home is put back, so no later test reuses a session tied to this
        // temporary folder.
        forgetSession();
        System.setProperty("user.home", m_sUserHome);
    }

    private static void forgetSession() throws Exception
    {
        // The singleton is held in the static field s_instance; setting it to null makes
        // getInstance build a new one.
        Field instance = BasicAuthentication.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the dialog for one private source as the search does; the answer is whether it was cancelled. */
    private static BlockingQueue<Boolean> openLogin()
    {
        // Capacity one: each dialog gives exactly one answer.
        final BlockingQueue<Boolean> cancelled = new ArrayBlockingQueue<Boolean>(1);
        // invokeLater rather than invokeAndWait, because the answer arrives only after the dialog
        // is closed, and the test thread has to stay free to click in it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                BasicSourceInfo source = new BasicSourceInfo();
                source.set_id("CCDB");
                source.set_sourceDesc("CCDB");
                // A private source, so its row takes no anonymous login and the user field is
                // enabled.
                source.set_accessType("private");
                Vector<BasicSourceInfo> sources = new Vector<BasicSourceInfo>();
                sources.add(source);
                // Opened with no owner window.
                JLoginDialog dialog = new JLoginDialog(null);
                dialog.createLoginList(sources);
                cancelled.add(dialog.isCancelledSearch());
            }
        });
        return cancelled;
    }

    /** Types the login into the private source's row, which takes no anonymous login. */
    private static void type(final String sUser, final String sPassword) throws Exception
    {
        final JTextField user = ProgramRun.inDialog(JTextField.class, "txtUserName");
        final Dialog dialog = ProgramRun.dialog("Login");
        // The field must be enabled, since a private source allows no anonymous login.
        assertTrue(user.isEnabled());
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                user.setText(sUser);
                ProgramRun.find(dialog, JTextField.class, "txtPwd").setText(sPassword);
                return null;
            }
        });
    }

    @Test
    public void okStoresTheLoginCancelStoresNothing() throws Exception
    {
        BlockingQueue<Boolean> cancelled = openLogin();
        type("carol", "pw");
        ProgramRun.click(ProgramRun.button(ProgramRun.dialog("Login"), "OK"));
        // Waits at most 10 s; a null from the timeout would fail the assertion, just as a
        // cancelled dialog would.
        assertEquals(Boolean.FALSE, cancelled.poll(10, TimeUnit.SECONDS));
        BasicLoginCredential login = BasicAuthentication.getInstance().getUser("CCDB");
        assertEquals("carol", login.get_username());
        assertEquals("pw", BasicAuthentication.getInstance().getPassword(login));

        // A second dialog in the same session, over the login that OK stored.
        cancelled = openLogin();
        type("mallory", "secret");
        ProgramRun.click(ProgramRun.button(ProgramRun.dialog("Login"), "Cancel"));
        assertEquals(Boolean.TRUE, cancelled.poll(10, TimeUnit.SECONDS));
        // Cancel stored nothing, so the login typed before it is still the one kept.
        assertEquals("carol", BasicAuthentication.getInstance().getUser("CCDB").get_username());
    }

    @Test
    public void noSourcesNoDialog() throws Exception
    {
        // Built on the event thread; onEdt hands the dialog back to the test thread.
        JLoginDialog dialog = ProgramRun.onEdt(new Callable<JLoginDialog>() {
            public JLoginDialog call()
            {
                JLoginDialog dialog = new JLoginDialog(null);
                dialog.createLoginList(new Vector<BasicSourceInfo>());
                return dialog;
            }
        });
        // With no sources the dialog is never shown, so it is not displayable.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void standaloneLoginDialogClosesOnOK() throws Exception
    {
        // The standalone entry point opens its own dialog, titled "Login Dialog".
        JLoginPanel.main(new String[0]);
        Dialog dialog = ProgramRun.dialog("Login Dialog");
        ProgramRun.click(ProgramRun.button(dialog, "OK"));
        assertFalse(dialog.isDisplayable());
        // OK alone writes the credentials file into the temporary home.
        assertTrue(new java.io.File(home.getRoot(), ".mbat/credentials.xml").isFile());
    }
}
