/*
 * Seven fixed int codes, numbered 1 through 7, one per kind of search term, with no state or
 * behavior of their own.
 */
package net.belvetor.mbat.plugins.search.ccdb;

public class CCDBTermType {
    public static final int ANATOMICAL_DETAIL = 1;
    public static final int PROTEIN_NAME = 2;
    public static final int RECON_IMAGE = 3;
    public static final int RECON_DESC = 4;
    public static final int RECON_THUMBNAIL = 5;
    public static final int FULL_IMAGE = 6;
    public static final int KEYWORD = 7;
}
