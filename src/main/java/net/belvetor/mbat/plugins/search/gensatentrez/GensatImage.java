/*
 * Adds an atlas URL string to Image2D. setAtlasURL stores it and getAtlasURLString reads it back,
 * and the name passes straight to the Image2D constructor.
 */
package net.belvetor.mbat.plugins.search.gensatentrez;

import net.belvetor.mbat.core.datatypes.Image2D;

public class GensatImage extends Image2D
{
  private String nisslURLString=null;
  private String atlasURLString=null;

  public GensatImage(String name)
  {
    super(name);
  }

  public void setAtlasURL(String urlString)
  {
    atlasURLString=urlString;
  }

  public String getAtlasURLString()
  {
    return atlasURLString;
  }
}
