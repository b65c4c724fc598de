package net.belvetor.common.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Loading, saving, XPath searching and XSL transforming of DOM documents. */
public class XMLHelper
{
    /** Reads the document at the URL; an empty file gives an empty document. */
    public static Document loadFromURL(URL url) throws Exception
    {
        byte[] pBytes;
        InputStream in = url.openStream();
        try
        {
            // The whole body is read first so that an empty source can be told apart before
            // parsing.
            pBytes = in.readAllBytes();
        }
        finally
        {
            in.close();
        }
        // The default factory is not namespace aware.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A zero-byte source gives a new document with no root element instead of a parse error.
        if (pBytes.length == 0)
            return factory.newDocumentBuilder().newDocument();
        // The URL is passed as the system id, so relative references in the document resolve
        // against it.
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(pBytes), url.toString());
    }

    /** Writes the document to the file, indented. */
    public static void save(Document doc, File file) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // A StreamResult on a File creates the file or overwrites it.
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }

    /** Applies the XSL style sheet to the XML and returns the output as text. */
    public static String transform(InputStream xml, InputStream xsl) throws Exception
    {
        // A new transformer is compiled from the style sheet on every call.
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
        StringWriter writer = new StringWriter();
        transformer.transform(new StreamSource(xml), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * The nodes the XPath expression selects from the node (or document); an empty list when it
     * selects none, null when the expression is not valid.
     */
    public static NodeList search(Node node, String xpath)
    {
        try
        {
            // evaluate also throws when the result is not a node set, as with "count(a)", and that
            // case returns null too.
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
        }
        catch (XPathExpressionException e)
        {
            System.err.println("XMLHelper.search: " + xpath + ": " + e);
            return null;
        }
    }

    /**
     * The text of what the XPath expression selects from the node (the first node's text for a
     * node set); "" when it selects nothing, null when the expression is not valid. A bare element
     * name that no child has also finds the node itself or an element further down, as the data
     * sources read it: a field by its own name (BM), a field of a document's root (ABA, GENSAT).
     */
    public static String searchElement(Node node, String xpath)
    {
        try
        {
            XPath path = XPathFactory.newInstance().newXPath();
            // Only a bare name matches, such as "title" (letters, digits, underscore, dot or
            // hyphen). If no child matches it, "descendant-or-self::title" searches the node and
            // everything below it.
            if (xpath.matches("[\\w.-]+") && ((NodeList) path.evaluate(xpath, node, XPathConstants.NODESET)).getLength() == 0)
                xpath = "descendant-or-self::" + xpath;
            // Without a return type, evaluate gives the string value: the first node's text, or ""
            // when nothing is selected.
            return path.evaluate(xpath, node);
        }
        catch (XPathExpressionException e)
        {
            // By now xpath may already carry the descendant-or-self prefix.
            System.err.println("XMLHelper.searchElement: " + xpath + ": " + e);
            return null;
        }
    }
}
