package edu.ucla.loni.ccb.functions;

public class About
{

    public static void main(String args[])
    {
        StringBuffer sb = new StringBuffer();
        sb.append("LandmarkWarp Library version ");
        sb.append(About.version());
        sb.append(" (uses ");
        sb.append("ShapeTools library version: ");
        sb.append(edu.ucla.loni.ccb.shape.About.version());
        sb.append(", RegularDiscreteDataTools library version: ");
        sb.append(edu.ucla.loni.ccb.discretedata.About.version());
        sb.append(")");
        System.out.println(sb.toString());
    }

    public static String version()
    {
        String version = null;

        // With the current fields (code "d", release 0) this takes the else branch and yields
        // "2.0.0d0"; only a code of "f" drops the code and release suffix, giving "2.0.0".
        if (_code == "f")
            version = Integer.toString(_major) + "." + _minor + "." + _patchlevel;
        else
            version = Integer.toString(_major) + "." + _minor + "." + _patchlevel + _code + _release;

        return version;
    }

    private static int _major = 2;
    private static int _minor = 0;
    private static int _patchlevel = 0;
    private static String _code = "d";

    /**
     * Appended after the code letter, and only when the code is not "f".
     */
    private static int _release = 0;

    public static int getMajorVersionNumber()
    {
        return _major;
    }

    public static int getMinorVersionNumber()
    {
        return _minor;
    }

    public static String authors()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Alex Sample");
        return sb.toString();
    }

    public static String copyrights()
    {
        String nl = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append("LandmarkWarp: Copyright \u00d4\u00f8\u03a92008 by Alex Sample. All Rights Reserved.");
        sb.append(nl);
        sb.append(edu.ucla.loni.ccb.discretedata.About.copyrights());
        return sb.toString();
    }

}
