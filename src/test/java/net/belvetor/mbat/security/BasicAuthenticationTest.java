/*
 * Saves logins through the login panel and reads them back with a new BasicAuthentication, as the
 * next session would. For the whole class, user.home points at a temporary folder, so
 * credentials.xml is written there, and the old value is put back after the class. source builds a
 * source description, find looks components up by name, and logIn fills one source's row as a user
 * would. The first test covers a saved password, an unsaved one and an anonymous source; the other
 * two cover the password kept in the session against the saved one, and the rule that a source
 * must be added before updateUser.
 */
package net.belvetor.mbat.security;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.security.gui.JLoginPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Logins given in the login dialog, kept under ~/.mbat and read back in the next session. */
public class BasicAuthenticationTest
{
    /**
     * A class rule, so all tests share one home and one credentials file.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static String s_userHome;

    @BeforeClass
    public static void pointHomeAtTempFolder()
    {
        s_userHome = System.getProperty("user.home");
        // Set before any test builds a BasicAuthentication, so every file it reads or writes lies
        // in the temporary folder.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
    }

    @AfterClass
    public static void restoreHome()
    {
        System.setProperty("user.home", s_userHome);
    }

    private static BasicSourceInfo source(String id, String accessType)
    {
        BasicSourceInfo info = new BasicSourceInfo();
        info.set_id(id);
        info.set_sourceDesc(id + " database");
        info.set_accessType(accessType);
        return info;
    }

    /**
     * Depth-first search by component name; returns the first match, or null if no component has
     * that name.
     */
    private static Component find(Container parent, String name)
    {
        for (Component c : parent.getComponents())
        {
            if (name.equals(c.getName()))
                return c;
            if (c instanceof Container)
            {
                Component found = find((Container) c, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Fills one source's row as the user would: leave anonymous if ticked, type the login, maybe tick "save password". */
    private static void logIn(JLoginPanel panel, String alias, String user, String pwd, boolean save)
    {
        // Each source's row is named after the source id, so the row can be found by it.
        Container row = (Container) find(panel, alias);
        AbstractButton anonymous = (AbstractButton) find(row, "chkAnonymous");
        // doClick toggles the box, so it is clicked only when it is ticked; clicking an unticked
        // box would make the row anonymous.
        if (anonymous.isSelected())
            anonymous.doClick();
        ((JTextField) find(row, "txtUserName")).setText(user);
        ((JTextField) find(row, "txtPwd")).setText(pwd);
        // One click ticks "save password", which relies on the box starting unticked.
        if (save)
            ((AbstractButton) find(row, "chkSavePwd")).doClick();
    }

    @Test
    public void loginsAreSavedAndReadBackByTheNextSession() throws Exception
    {
        final Vector<BasicSourceInfo> sources = new Vector<BasicSourceInfo>();
        // BM takes a private login, and the other two are public.
        sources.add(source("BM", "private"));
        sources.add(source("AIDB", "public"));
        sources.add(source("ABA", "public"));

        // The panel is built and answered on the event thread, and invokeAndWait makes the test
        // wait until OK has been handled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JDialog dialog = new JDialog();
                JLoginPanel panel = new JLoginPanel(dialog);
                panel.createLoginList(sources);
                logIn(panel, "BM", "alice", "s3cret", true);
                logIn(panel, "AIDB", "bob", "hunter2", false);
                // ABA stays anonymous
                panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "ok"));
            }
        });

        // this session uses every login as given
        assertEquals("hunter2", BasicAuthentication.getInstance().getPassword(BasicAuthentication.getInstance().getUser("AIDB")));

        assertTrue(new File(home.getRoot(), ".mbat/credentials.xml").isFile());
        // A new instance stands for the next session and has only what was written to the file.
        BasicAuthentication next = new BasicAuthentication();

        BasicLoginCredential bm = next.getUser("BM");
        assertEquals("alice", bm.get_username());
        // The password is kept because "save password" was ticked for this source.
        assertEquals("s3cret", next.getPassword(bm));

        // a password the user did not ask to save is not kept
        BasicLoginCredential aidb = next.getSavedUser("AIDB");
        assertEquals("bob", aidb.get_username());
        // The user name is saved but the password is not, because "save password" was left
        // unticked.
        assertNull(next.getPassword(aidb));

        // The anonymous source still has an entry, but with no user name; a source never listed
        // has none at all.
        assertTrue(next.isUserExist("ABA"));
        assertNull(next.getUser("ABA").get_username());
        assertFalse(next.isUserExist("GENSAT"));
    }

    /** In the same session the dialog shows an unsaved password neither filled in nor ticked to save. */
    @Test
    public void savedUserHasNoUnsavedPassword()
    {
        // A new instance, so it starts from whatever the shared home already holds.
        BasicAuthentication auth = new BasicAuthentication();
        auth.addNewSource("CCDB");
        auth.updateUser("CCDB", "carol", "pw", false);

        // The session credential holds the password even though it is not saved.
        assertEquals("pw", auth.getPassword(auth.getUser("CCDB")));
        assertNull(auth.getPassword(auth.getSavedUser("CCDB")));
        assertEquals("carol", auth.getSavedUser("CCDB").get_username());
    }

    @Test(expected = IllegalArgumentException.class)
    public void updateUserNeedsTheSourceAddedFirst()
    {
        // The source was never added, so the update is refused with an IllegalArgumentException.
        new BasicAuthentication().updateUser("NOSUCH", "dave", "pw", true);
    }
}
