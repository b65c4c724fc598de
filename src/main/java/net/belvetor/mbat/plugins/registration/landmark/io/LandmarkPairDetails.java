/*
 * Holds one matched pair of landmarks, one on the source and one on the template, and writes the
 * pair as an XML fragment. The pair is built either from raw coordinates and annotations or from
 * two existing details objects. toXML emits a pair element holding two landmark elements, source
 * first, then template, with annotations passed through escapeQuotes because every attribute value
 * is single-quoted.
 */
package net.belvetor.mbat.plugins.registration.landmark.io;

public class LandmarkPairDetails implements Storable {
	
	private LandmarkDetails sourceDetails;
	private LandmarkDetails templateDetails;
	
	/**
	 * Taken from the platform, so the line endings in the XML differ between operating systems.
	 */
	private static String NEWLINE_CHAR = System.getProperty("line.separator");
	 
	
	public LandmarkPairDetails(float sourceX, float sourceY, float sourceZ, String sourceAnnotation,
			float templateX, float templateY, float templateZ, String templateAnnotation) {
		this.sourceDetails = new LandmarkDetails(sourceX, sourceY, sourceZ, sourceAnnotation);
		this.templateDetails = new LandmarkDetails(templateX, templateY, templateZ, templateAnnotation);
	}
	
	/**
	 * Keeps the given references as they are; a null one surfaces as an exception once toXML reads
	 * its annotation.
	 */
	public LandmarkPairDetails(LandmarkDetails source, LandmarkDetails template) {
		this.sourceDetails = source;
		this.templateDetails = template;
	}
	
	public LandmarkDetails getSourceDetails() {
		return this.sourceDetails;
	}
	
	public LandmarkDetails getTemplateDetails() {
		return this.templateDetails;
	}
	
	@Override
	public String toXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("  <pair>" + NEWLINE_CHAR);
		buffer.append("   <landmark type='source' descr='" + LandmarkDetails.escapeQuotes(this.sourceDetails.getAnnotation()) + "' ");
		buffer.append("x='" + this.sourceDetails.getX() + "' ");
		buffer.append("y='" + this.sourceDetails.getY() + "' ");
		buffer.append("z='" + this.sourceDetails.getZ() + "'/>" + NEWLINE_CHAR);
		buffer.append("   <landmark type='template' descr='" + LandmarkDetails.escapeQuotes(this.templateDetails.getAnnotation()) + "' ");
		buffer.append("x='" + this.templateDetails.getX() + "' ");
		buffer.append("y='" + this.templateDetails.getY() + "' ");
		buffer.append("z='" + this.templateDetails.getZ() + "'/>" + NEWLINE_CHAR);
		buffer.append("  </pair>" + NEWLINE_CHAR);
		return buffer.toString();
	}
}
