/*
 * Holds the application's version, build number and build time stamp as string constants, shown in
 * the About dialog.
 */
package net.belvetor.mbat.about;

public class BuildInfo {

    public static final String sVersion = "3.1.4";
    public static final String sSVNRevisionNumber  = "5022";
    public static final String sTimeStamp = "Thu, 10-March-2011 15:14:51 PST";

    public BuildInfo() {
    }
}
