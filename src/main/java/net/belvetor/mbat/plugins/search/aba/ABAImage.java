package net.belvetor.mbat.plugins.search.aba;

import net.belvetor.mbat.core.datatypes.Image2D;

/**
 * ABAImage contains the url to the image descriptor in the ABA atlas used
 * by the image query.
 * 
 */
public class ABAImage extends Image2D {
    private String atlasURLString = null;

    public ABAImage(String name) {
        super(name);
    }

    /**
     * Stores the string as given; nothing here parses or checks it, so a malformed value only
     * shows up where the URL is used.
     */
    public void setAtlasURL(String urlString) {
        this.atlasURLString = urlString;
    }
    /**
     * Get the URL string to the descriptor of this image in the atlas used
     * by the image query.
     * 
     * @return the atlas URL string, or null if none was set
     */
    public String getAtlasURLString() {
        return atlasURLString;
    }
}
