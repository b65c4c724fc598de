package net.belvetor.mbat.core.datatypes;

import java.math.BigDecimal;

//todo: add documentation
/** Encapsulates data on Gene Expression
 *  Member names match the naming used for data write api IO
 */


public class GeneExpression extends mbAnnotatedObject
{
	//todo Calculations for ISHGRid


  /** Data members **/

  private String geneSymbol;
  private String geneName;
  private Double avgDensity; // colorMapPixelValue in ISHGRID
  private Double avgLevel; // densityPixelValue in ISHGRID
  private String valDensityDesc;
  private String valLevelDesc;
  
  
  /** mbObject methods */

  public String getName() { return geneName; }

  public String getTypeDescription() { return "Gene Expression"; }


  /** GeneExpression methods */

  public GeneExpression() { }

  /**
   * Argument order is symbol, then name. getName() returns the name, not the symbol.
   */
  public GeneExpression(String geneSymbol, String geneName)
  {
    this.geneName = geneName;
    this.geneSymbol = geneSymbol;
  }

  public String getGeneSymbol()
  {
    return geneSymbol;
  }

  public void setGeneSymbol(String geneSymbol)
  {
    this.geneSymbol = geneSymbol;
  }

  public void setGeneName(String geneName)
  {
    this.geneName = geneName;
  }

  /**
   * Getters, setters
   */

 public Double getAvgDensity() {
		return avgDensity;
	}

	public void setAvgDensity(Double avgDensity) {
		this.avgDensity = avgDensity;
	}

	public Double getAvgLevel() {
		return avgLevel;
	}

	public void setAvgLevel(Double avgLevel) {
		this.avgLevel = avgLevel;
	}
	
    public String getDensityValDesc()
    {
        return valDensityDesc;
    }

    public void setDensityValDesc(String valDensityDesc)
    {
      this.valDensityDesc = valDensityDesc;
    }
    
    public String getLevelValDesc()
    {
        return valLevelDesc;
    }

    public void setLevelValDesc(String valLevelDesc)
    {
      this.valLevelDesc = valLevelDesc;
    } 
    
    // Rounds avgDensity half-up to the given number of decimal places
    public Double getRoundedValue(int sigDigits){
    	
        // avgDensity must be set, or unboxing throws NullPointerException. new BigDecimal(double)
        // takes the exact binary value: 0.12345 with sigDigits 2 gives 0.12, but 2.675 gives 2.67.
        // A negative sigDigits rounds left of the point: 123.4 with -1 gives 120.
        BigDecimal bd = new BigDecimal(avgDensity.doubleValue());
        BigDecimal rd = bd.setScale(sigDigits, BigDecimal.ROUND_HALF_UP);    			
    	return rd.doubleValue();
    }

}
