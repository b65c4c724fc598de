package edu.ucla.loni.map.graph_io;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers shared by the graph readers, writers and tests: XML documents and
 * schemas, color strings, file name extensions and resource directories.
 */
public class Util {

  /**
   * Returns the color as an XML color value "#rrggbb".
   */
  public static String ColorToXML(Color color) {
    // Masking with 0xFFFFFF drops the alpha byte so there are always six hex digits; opaque red,
    // getRGB 0xFFFF0000, gives "#ff0000".
    return String.format("#%06x", color.getRGB() & 0xFFFFFF);
  }

  /**
   * Returns the color as a C style hex value "0xrrggbb"; a missing color is
   * written as black.
   */
  public static String ColortoC(Color color) {
    // Same masking as ColorToXML, so the result is always eight characters, e.g. "0x00ff00".
    return String.format("0x%06x", color == null ? 0 : color.getRGB() & 0xFFFFFF);
  }

  /**
   * Returns the extension of a file name without the dot; for a name of the
   * form name.xxx.xml it returns "xxx.xml" (e.g. "atlas.xml"). A name without a
   * dot gives an empty string.
   */
  public static String getFilenameExtension(File file) {
    String name = file.getName();
    int index = name.lastIndexOf('.');
    if (index < 0) {
      return "";
    }
    // The "xml" test ignores case; "a.b.xml" gives "b.xml", "a.XML" gives "XML", "notes.txt" gives
    // "txt".
    if (name.substring(index + 1).equalsIgnoreCase("xml") && index > 0) {
      // The search starts just before the last dot, so it finds the dot before it.
      int index2 = name.lastIndexOf('.', index - 1);
      if (index2 >= 0) {
        index = index2;
      }
    }
    return name.substring(index + 1);
  }

  /**
   * Creates a validator for the given XML schema.
   */
  public static Validator createValidator(URL schemaURL) throws SAXException {
    return loadSchema(schemaURL).newValidator();
  }

  /**
   * Returns the parsed file, validated against the schema when one is given,
   * or a new empty document when the file is null.
   */
  public static Document createDocument(URL schemaURL, File file) throws SAXException, IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    if (schemaURL != null) {
      // With a schema set, parse validates the file against it.
      factory.setSchema(loadSchema(schemaURL));
    }
    try {
      // These keep parse from reading external entities or an external DTD named in the document.
      // A parser that lacks one of the features throws ParserConfigurationException, rethrown
      // below.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // A new document returns before the error handler is set, and no schema check applies to it.
      if (file == null) {
        return builder.newDocument();
      }
      // report validation errors as exceptions instead of printing them
      builder.setErrorHandler(new DefaultHandler() {
        // DefaultHandler already throws on fatal errors and ignores warnings; overriding error
        // makes schema violations fail the parse as well.
        @Override
        public void error(SAXParseException ex) throws SAXException {
          throw ex;
        }
      });
      return builder.parse(file);
    } catch (ParserConfigurationException ex) {
      // Wrapped so callers only see SAXException or IOException.
      throw new SAXException(ex);
    }
  }

  private static Schema loadSchema(URL schemaURL) throws SAXException {
    // the JDK's own schema factory, whatever other parsers are on the class path
    return SchemaFactory.newDefaultInstance().newSchema(schemaURL);
  }

  /**
   * Lists the files of a resource directory (found through the given class)
   * that the filter accepts. A directory inside a jar is first copied to a
   * temporary directory.
   */
  public static File[] readFiles(String resourceDir, FileFilter filter, Class<?> cls)
          throws URISyntaxException, IOException {
    // Resolved relative to the package of cls unless resourceDir starts with '/'.
    URL url = cls.getResource(resourceDir);
    if (url == null) {
      throw new IOException("Resource directory not found: " + resourceDir);
    }
    File dir;
    if (url.getProtocol().equals("jar")) {
      JarURLConnection connection = (JarURLConnection) url.openConnection();
      // The trailing slash keeps "dir" from also matching entries under "dir2/".
      String prefix = connection.getEntryName() + "/";
      dir = Files.createTempDirectory("graph_io").toFile();
      // deleteOnExit runs in reverse order of registration, so the files registered later are
      // deleted before the then-empty directory.
      dir.deleteOnExit();
      JarFile jar = connection.getJarFile();
      for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
        JarEntry entry = e.nextElement();
        String name = entry.getName();
        // Only files directly in the directory are copied; subdirectories and their contents are
        // skipped.
        if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0 && !entry.isDirectory()) {
          File out = new File(dir, name.substring(prefix.length()));
          out.deleteOnExit();
          try (InputStream in = jar.getInputStream(entry)) {
            // The directory is new, so Files.copy never finds an existing target.
            Files.copy(in, out.toPath());
          }
        }
      }
    } else {
      // new File(URI) accepts only "file" URIs; any other protocol throws
      // IllegalArgumentException.
      dir = new File(url.toURI());
    }
    // listFiles returns null if dir is not a readable directory; a null filter accepts every file.
    return dir.listFiles(filter);
  }
}
