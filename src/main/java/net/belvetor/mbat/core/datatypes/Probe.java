package net.belvetor.mbat.core.datatypes;

/** Encapsulates data for a gene probe
 *  This class encapsulates data for a probe
 *  Member names match the naming used for data write api IO
 */

//todo move from probeSeq
public class Probe extends mbAnnotatedObject
{
  // todo: code right parens (there is a mix up of code/algorithm)

  /** Data members **/

  protected String geneSymbol;
  /**
   * Shared with subclasses. This class has no accessors for these two fields.
   */
  protected String geneName;

  // template 6
  private String probeID;
  private String probeName;
  /**
   * seqLen and seq are ints defaulting to 0, so an unset length reads as 0.
   */
  private int seqLen; // todo: should be long?
  private int seq;
  private String forwardprimersequence;
  private String reverseprimersequence;
  private String arrayVendor;
  private String orientation; // here as String, originally this is an integer (-1 or 1)

    /** mbObject methods */

  public String getName() { return probeName; }

  public String getTypeDescription() { return "Probe"; }


  /** Probes methods */

  public Probe() { }

    /**
     * Sets only the ID. getName() returns probeName, so it stays null until setProbeName() is
     * called.
     */
    public Probe(String probeID)
    {
        this.probeID = probeID;
    }


    /**
     * @return the probeID
     */
    public String getProbeID()
    {
        return probeID;
    }

    /**
     * @param probeID the probeID to set
     */
    public void setProbeID(String probeID)
    {
        this.probeID = probeID;
    }

    /**
     * @return the probeName
     */
    public String getProbeName()
    {
        return probeName;
    }

    /**
     * @param probeName the probeName to set
     */
    public void setProbeName(String probeName)
    {
        this.probeName = probeName;
    }

    /**
     * @return the seqLen
     */
    public int getSeqLen()
    {
        return seqLen;
    }

    /**
     * @param seqLen the seqLen to set
     */
    public void setSeqLen(int seqLen)
    {
        this.seqLen = seqLen;
    }

    /**
     * @return the seq
     */
    public int getSeq()
    {
        return seq;
    }

    /**
     * @param seq the seq to set
     */
    public void setSeq(int seq)
    {
        this.seq = seq;
    }

    /**
     * @return the forwardprimersequence
     */
    public String getForwardprimersequence()
    {
        return forwardprimersequence;
    }

    /**
     * @param forwardprimersequence the forwardprimersequence to set
     */
    public void setForwardprimersequence(String forwardprimersequence)
    {
        this.forwardprimersequence = forwardprimersequence;
    }

    /**
     * @return the reverseprimersequence
     */
    public String getReverseprimersequence()
    {
        return reverseprimersequence;
    }

    /**
     * @param reverseprimersequence the reverseprimersequence to set
     */
    public void setReverseprimersequence(String reverseprimersequence)
    {
        this.reverseprimersequence = reverseprimersequence;
    }

    /**
     * @return the arrayVendor
     */
    public String getArrayVendor()
    {
        return arrayVendor;
    }

    /**
     * @param arrayVendor the arrayVendor to set
     */
    public void setArrayVendor(String arrayVendor)
    {
        this.arrayVendor = arrayVendor;
    }

    /**
     * @return the orientation
     */
    public String getOrientation()
    {
        return orientation;
    }

    /**
     * @param orientation the orientation to set
     */
    public void setOrientation(String orientation)
    {
        // Stored as given. Nothing here checks it against -1 or 1.
        this.orientation = orientation;
    }

}
