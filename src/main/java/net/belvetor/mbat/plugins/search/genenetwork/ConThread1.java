/*
 * Runs one keyword search on the GN_url form for a single dataset and turns the HTML result rows
 * into annotated objects. ini fills in the uri and form fields from a GNMenuItem and picks
 * phenotype mode. The inherited run then posts the request and calls parse. parse matches each row
 * with a regex, builds a Phenotype or a GeneExpression from it, and puts the list under
 * "mbAnnotatedObjects" in the shared response, where DataSourceGN reads it. getStrains separately
 * scrapes one record page into GN_Strain values.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Phenotype;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ConThread1 extends ConThread implements GNConstant {
	private GNMenuItem menuItem;
	/**
	 * True when the dataset's tissue is "Phenotypes" in any letter case; parse uses it to pick its
	 * pattern and object type, and DataSourceGN uses it to pick the target list.
	 */
	private boolean isPhenotype;

	/**
	 * Must run before the job is started. The menu item's tissue must be non-null, since
	 * equalsIgnoreCase is called on it.
	 */
	public void ini(GNMenuItem menuItem, String keyword) {
		setUri(GN_url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("FormID", "asearchResult"));
		nvps.add(new BasicNameValuePair("species", menuItem.getSpecies()));
		nvps.add(new BasicNameValuePair("cross", menuItem.getCross()));
		nvps.add(new BasicNameValuePair("tissue", menuItem.getTissue()));
		nvps.add(new BasicNameValuePair("database", menuItem.getDatabase()));
		nvps.add(new BasicNameValuePair("ORkeyword", keyword));
		setNvps(nvps);
		this.menuItem = menuItem;
		setPhenotype(menuItem.getTissue().equalsIgnoreCase("Phenotypes"));
	}

	public boolean isPhenotype() {
		return isPhenotype;
	}

	private void setPhenotype(boolean isPhenotype) {
		this.isPhenotype = isPhenotype;
	}

	/**
	 * The patterns expect tags written back to back with exact attribute text, which fits a body
	 * that request has joined without line breaks. A row whose markup differs simply does not
	 * match, and it adds nothing to the list.
	 */
	public void parse(String content) throws Exception {
		// regular expression pattern implement here, one pattern per result row type
		StringBuffer regex = new StringBuffer();
		// Phenotype groups: 1 is the checkbox value, 2 the source part, 3 the linked source name
		// (null for an Unpublished row), 4 to 7 the showDatabase3 arguments, 8 the RecordID
		// digits, 9 the text after " - ", and 10 the author.
		if (isPhenotype()) {
			regex.append("<TR>");
			regex.append("<TD align=\"right\" valign=\"top\">\\d+\\.</TD>");
			regex.append("<TD align=\"center\" valign=\"top\" width=\"30\">");
			regex.append("<INPUT TYPE=\"checkbox\" NAME=\"searchResult\" class=\"checkbox\" VALUE=\"([^\"]+)\"></TD>");
			regex.append("<TD valign=\"top\"><SPAN>");
			regex.append("(");
			regex.append("<SPAN class=\"fs15\">Unpublished : </SPAN>");
			regex.append("|");
			regex.append("<A HREF=\"[^\"]+\" TARGET=\"_blank\">([^:]+) : </A>");
			regex.append(")");
			regex.append("<A HREF=\"javascript:showDatabase3\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)\"");
			regex.append(" class=\"fs14\">");
			regex.append("RecordID/(\\d+) - ([^<]*) by <EM>([^<]*)</EM></A></SPAN></TD></TR>");
		} else {
			// Gene groups: 1 to 4 are the showDatabase3 arguments, 5 the text before " [", 6 the
			// symbol, 7 the text before " @", 8 the Mb value, and 9 the description. The checkbox
			// value is not captured here.
			regex.append("<TR>");
			regex.append("<TD align=\"right\" valign=\"top\">\\d+\\.</TD>");
			regex.append("<TD align=\"center\" valign=\"top\" width=\"30\">");
			regex.append("<INPUT TYPE=\"checkbox\" NAME=\"searchResult\" class=\"checkbox\" VALUE=\"[^\"]+\"></TD>");
			regex.append("<TD valign=\"top\"><SPAN><A HREF=\"javascript:showDatabase3\\(");
			regex.append("'([^']*)','([^']*)','([^']*)','([^']*)'");
			regex.append("\\)\" class=\"fs14\">");
			regex.append("([^\\[]+) \\[<EM class=\"cdg fwb\">");
			regex.append("([^<]+)</EM> on ");
			regex.append("([^@]+) @");
			regex.append(" ([^ ]+) Mb\\]: ([^<]+)");
			regex.append("</A></SPAN></TD></TR>");
		}
		Pattern pattern = Pattern.compile(regex.toString());
		Matcher matcher = pattern.matcher(content);


		//GN: used for mb metadata
		Vector<mbAnnotatedObject> mbAnnotatedObjects = new Vector<mbAnnotatedObject>();
		while (matcher.find()) {
			mbAnnotatedObject mbAnnotatedObject1 = null;
			if (isPhenotype()) {
				Phenotype phenotype = new Phenotype();
				Vector<String> values = new Vector<String>();
				// Group 0, the whole row, is added first, so each index in values equals its group
				// number.
				for (int i = 0; i < matcher.groupCount() + 1; i++) {
					String value = matcher.group(i);
					values.add(value);
					DataSourceGN.prt("[" + i + "] " + value);
				}
				// For example, RecordID/10001 gives the name "RecordID/10001 by GN".
				phenotype.setName("RecordID/" + values.get(8) + " by GN");
				String source = values.get(3);
				// An Unpublished row leaves group 3 null, so the source falls back to
				// "Unpublished"; a linked row keeps the text before " : ".
				if (source == null || source.length() <= 0) source = "Unpublished";
				phenotype.addAnnotation(new Annotation("Source", source));
				phenotype.addAnnotation(new Annotation("Annotation", values.get(9)));
				phenotype.addAnnotation(new Annotation("Author", values.get(10)));
				mbAnnotatedObject1 = phenotype;
			} else {
				GeneExpression geneExpression = new GeneExpression();
				Vector<String> values = new Vector<String>();
				for (int i = 0; i < matcher.groupCount() + 1; i++) {
					String value = matcher.group(i);
					values.add(value);
					DataSourceGN.prt("[" + i + "] " + value);
				}
				geneExpression.setGeneName(values.get(5));
				// Tissue and dataset come from the menu item, not the row; databaseL is the
				// element text from the dataset list.
				geneExpression.addAnnotation(new Annotation("Tissue/Cell", menuItem.getTissue()));
				geneExpression.addAnnotation(new Annotation("Dataset", menuItem.getDatabaseL()));
				geneExpression.addAnnotation(new Annotation("Gene symbol", values.get(6)));
				geneExpression.setGeneSymbol(values.get(6));
				geneExpression.addAnnotation(new Annotation("Chromosome", values.get(7)));
				geneExpression.addAnnotation(new Annotation("Mb", values.get(8)));
				geneExpression.addAnnotation(new Annotation("Gene description", values.get(9)));
				mbAnnotatedObject1 = geneExpression;
			}
			mbAnnotatedObject1.setDataSource(getDataSourceGN());

			mbAnnotatedObjects.add(mbAnnotatedObject1);
		}
		// Put even when no row matched, so the listener then gets an empty list rather than none.
		response.put("mbAnnotatedObjects", mbAnnotatedObjects);
	}

	/**
	 * Posts FormID showDatabase with the database and ProbeSetID to GN_url, then scrapes each
	 * strain row: group 1 is the name, 2 the value and 3 the SE. It uses its own client rather
	 * than request, so nothing lands in the shared response.
	 */
	private Vector<GN_Strain> getStrains(String database, String ProbeSetID) throws Exception {
		HttpPost httpost = new HttpPost(GN_url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("database", database));
		nvps.add(new BasicNameValuePair("FormID", "showDatabase"));
		nvps.add(new BasicNameValuePair("ProbeSetID", ProbeSetID));
		httpost.setEntity(new UrlEncodedFormEntity(nvps));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpost);
		String buffer = null;
		String content = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		while ((buffer = in.readLine()) != null) {
			content = content.concat(buffer);
		}
		DataSourceGN.prt(content);
		StringBuffer regex = new StringBuffer();
		regex.append("<TD align=\"CENTER\"><SPAN class=\"fs14 fwn ffl\">([^<]+)</SPAN></TD>");
		regex.append("<TD width=\"75\">");
		regex.append("<INPUT TYPE=\"TEXT\" NAME=\"[^\"]+\" VALUE=\"([^\"]+)\" SIZE=8 MAXLENGTH=8");
		regex.append("[^>]*></TD>");
		regex.append("<TD width=\"10\">&plusmn;</TD>");
		regex.append("<TD width=\"75\">");
		regex.append("<INPUT TYPE=\"TEXT\" NAME=\"[^\"]+\" VALUE=\"([^\"]+)\" SIZE=8 MAXLENGTH=8");
		regex.append("[^>]*></TD>");
		Pattern pattern = Pattern.compile(regex.toString());
		Matcher matcher = pattern.matcher(content);
		int count = 0;
		Vector<GN_Strain> strains = new Vector<GN_Strain>();
		while (matcher.find()) {
			DataSourceGN.prt("hit GN_Strain: " + (++count));
			Vector<String> values = new Vector<String>();
			for (int i = 0; i < matcher.groupCount() + 1; i++) {
				String value = matcher.group(i);
				values.add(value);
				DataSourceGN.prt("[" + i + "] " + value);
			}
			GN_Strain strain = new GN_Strain();
			strain.setName(values.get(1));
			// An unparsable number becomes NaN instead of failing the whole page; the avgDensity
			// annotation then reads "NaN".
			double d;
			try {
				d = Double.parseDouble(values.get(2));
			} catch (Exception e) {
				d = Double.NaN;
			}
			strain.setValue(d);
			strain.addAnnotation(new Annotation("avgDensity", String.valueOf(d)));
			try {
				d = Double.parseDouble(values.get(3));
			} catch (Exception e) {
				d = Double.NaN;
			}
			strain.setSE(d);
			strains.add(strain);
		}
		return strains;
	}
}
