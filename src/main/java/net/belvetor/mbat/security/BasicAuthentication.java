package net.belvetor.mbat.security;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.mbat.applicationNEW.mbConfiguration;

/**
 * The logins of the user to the sources that ask for one, by source alias (the source's id).
 * saveCredential keeps them in ~/.mbat/credentials.xml for the next session; a password is kept
 * there only when the user asked to save it.
 */
public class BasicAuthentication
{
    private static final String CREDENTIAL_FILE = "credentials.xml";

    /**
     * Created lazily; only its creation is guarded by the lock in getInstance.
     */
    private static BasicAuthentication s_instance;

    /** source alias -> login of this session (null until the user gives one) */
    private HashMap<String, BasicLoginCredential> m_hmCredentials = new HashMap<String, BasicLoginCredential>();

    public static synchronized BasicAuthentication getInstance()
    {
        // The first call reads the credential file, so it does file I/O.
        if (s_instance == null)
            s_instance = new BasicAuthentication();
        return s_instance;
    }

    /** Reads the saved logins, if any. */
    @SuppressWarnings("unchecked")
    BasicAuthentication()
    {
        File file = getCredentialFile();
        // With no home path or no saved file, the session starts with no logins.
        if (file == null || !file.exists())
            return;
        try
        {
            // Any object other than a HashMap is ignored, and read errors are only printed, so a
            // bad file leaves the list empty.
            Object saved = XMLSerializer.deserialize(new FileReader(file));
            if (saved instanceof HashMap)
                m_hmCredentials.putAll((HashMap<String, BasicLoginCredential>) saved);
        }
        catch (Exception e)
        {
            System.err.println("BasicAuthentication: cannot read " + file + ": " + e);
        }
    }

    private static File getCredentialFile()
    {
        String sHome = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.MBAT_HOME);
        // Null when the home path is unknown; then nothing is read or written.
        return sHome == null ? null : new File(sHome, CREDENTIAL_FILE);
    }

    /** The login to use for the source in this session, or null if there is none. */
    public BasicLoginCredential getUser(String sourceId)
    {
        // Null both for an unknown alias and for a source added with addNewSource but not yet
        // given a login.
        return m_hmCredentials.get(sourceId);
    }

    /** The login as it is saved: without the password unless the user asked to save it. */
    public BasicLoginCredential getSavedUser(String alias)
    {
        BasicLoginCredential credential = m_hmCredentials.get(alias);
        // A null entry is returned as it is, and a login with a saved password is returned as the
        // same object.
        if (credential == null || credential.is_savePassword())
            return credential;
        // A copy without the password and with savePassword false, so the session's password stays
        // out of what is saved or shown.
        return new BasicLoginCredential(credential.get_username(), null, false);
    }

    public String getPassword(BasicLoginCredential credential)
    {
        return credential.get_password();
    }

    public boolean isUserExist(String alias)
    {
        return m_hmCredentials.containsKey(alias);
    }

    public void addNewSource(String alias)
    {
        // The null value marks the alias as known, so isUserExist returns true and updateUser
        // accepts it.
        m_hmCredentials.put(alias, null);
    }

    /** Sets the login of a source added with addNewSource; a null user name is an anonymous login. */
    public void updateUser(String alias, String user, String password, boolean savePassword)
    {
        if (!m_hmCredentials.containsKey(alias))
            throw new IllegalArgumentException("Unknown source: " + alias);
        m_hmCredentials.put(alias, new BasicLoginCredential(user, password, savePassword));
    }

    /** Writes the logins to the user's ~/.mbat folder, leaving out the passwords not to be saved. */
    public void saveCredential()
    {
        HashMap<String, BasicLoginCredential> hmSaved = new HashMap<String, BasicLoginCredential>();
        for (Map.Entry<String, BasicLoginCredential> entry : m_hmCredentials.entrySet())
        {
            String alias = entry.getKey();
            // Sources never given a login are left out of the file.
            if (entry.getValue() != null)
                hmSaved.put(alias, getSavedUser(alias));
        }
        File file = getCredentialFile();
        if (file == null)
            return;
        try
        {
            // The whole file is replaced each time with the current set of logins.
            XMLSerializer.serialize(hmSaved, new FileWriter(file));
        }
        catch (IOException | UncheckedIOException e)
        {
            // A failed write is only printed; the session's logins stay as they are.
            System.err.println("BasicAuthentication: cannot write " + file + ": " + e);
        }
    }
}
