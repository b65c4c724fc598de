package net.belvetor.common.util;

import java.awt.Desktop;
import java.net.URI;

/** Opens a web page in the user's browser. */
public class BrowserOpener
{
    /**
     * Hands the URL to the desktop's browser; where the desktop offers none (e.g. many Linux
     * desktops under Java), to xdg-open. A failure is reported on the console only.
     */
    public static void openURL(String url)
    {
        try
        {
            // Both checks are needed: getDesktop throws when the desktop is unsupported, and a
            // supported desktop may still lack BROWSE.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(url));
            }
            else
            {
                // start returns once the process is launched, so a page that xdg-open fails to
                // open is not reported here.
                new ProcessBuilder("xdg-open", url).start();
            }
        }
        catch (Exception e)
        {
            System.err.println("BrowserOpener: cannot open " + url + ": " + e);
        }
    }
}
