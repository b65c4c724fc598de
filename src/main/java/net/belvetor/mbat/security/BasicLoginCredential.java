package net.belvetor.mbat.security;

/**
 * The login of one user to one source. A null user name stands for an anonymous login. The
 * password is read through BasicAuthentication.getPassword.
 */
public class BasicLoginCredential
{
    private String _username;
    private String _password;
    private boolean _savePassword;

    /**
     * Package-private: only the security package creates logins.
     */
    BasicLoginCredential(String username, String password, boolean savePassword)
    {
        _username = username;
        _password = password;
        _savePassword = savePassword;
    }

    public String get_username()
    {
        return _username;
    }

    /**
     * Package-private; other code reads the password through BasicAuthentication.getPassword.
     */
    String get_password()
    {
        return _password;
    }

    boolean is_savePassword()
    {
        return _savePassword;
    }
}
