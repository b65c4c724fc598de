/*
 * Builds a modal About dialog with six tabs: four HTML pages read from class-path resources, a
 * plugin-credit page generated from the plugin registry, and a panel of build, memory and
 * system-property tables. Each time the dialog is shown, setVisible refreshes the memory figures
 * and rebuilds the plugin credits before the modal call blocks. The plugin credits are gathered as
 * XML, turned into HTML by an XSL resource, styled with a CSS resource and set into an editor
 * pane. A hyperlink activated on any HTML tab is passed to BrowserOpener.openURL as a URL string.
 */
package net.belvetor.mbat.about;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.belvetor.common.util.BrowserOpener;
import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * This dialog displays system property and readme info.
 */
public class JDialogAbout extends JDialog implements HyperlinkListener {

    /**
     * Re-reads its memory table through its own setVisible, which the dialog's setVisible calls.
     */
    private SystemPropertyPanel m_panelSystemProperty;
    private JTabbedPane m_tabbedPane;
    private JEditorPane m_editorPaneAbout;
    private JEditorPane m_editorPaneCredit;
    /**
     * Declared as a JEditorPane but always created as a PluginCreditEditor, which setVisible
     * relies on when it casts it.
     */
    private JEditorPane m_editorPluginCredit;
    private JEditorPane m_editorPaneLicense;
    private JEditorPane m_editorPaneThirdPartyLicense;

    /**
     * ctor.
     * @param owner the <code>Frame</code> from which the dialog is displayed
     */
    public JDialogAbout(Frame owner) {
        // Modal, so making the dialog visible blocks the caller until it is hidden again.
        super(owner, "About", true);

        // The four static pages are read in this order; an IOException from any of them skips the
        // pages after it, leaves those fields null, and only prints a message.
        try {
            m_editorPaneAbout = page(getClass().getResource("/net/belvetor/mbat/about/resources/about.html"));
            // Read-only panes are needed for link clicks to reach hyperlinkUpdate, since an
            // editable HTML pane does not fire activation events.
            m_editorPaneAbout.setEditable(false);
            m_editorPaneAbout.addHyperlinkListener(this);

            m_editorPaneCredit = page(getClass().getResource("/net/belvetor/mbat/about/resources/credit.html"));
            m_editorPaneCredit.setEditable(false);
            m_editorPaneCredit.addHyperlinkListener(this);

            m_editorPaneLicense = page(getClass().getResource("/net/belvetor/mbat/about/resources/mbat_license.html"));
            m_editorPaneLicense.setEditable(false);
            m_editorPaneLicense.addHyperlinkListener(this);

            m_editorPaneThirdPartyLicense = page(getClass().getResource("/net/belvetor/mbat/about/resources/thirdPartyLicenses.html"));
            m_editorPaneThirdPartyLicense.setEditable(false);
            m_editorPaneThirdPartyLicense.addHyperlinkListener(this);

        } catch(IOException e) {
            System.err.println("JDialogAbout(): Error opening about.html. ");
        }

        m_tabbedPane = new JTabbedPane();
        m_tabbedPane.add("About", new JScrollPane(m_editorPaneAbout));
        m_tabbedPane.add("Credits", new JScrollPane(m_editorPaneCredit));
        // Created outside the try block because its content comes from the plugin registry, not
        // from a resource; its constructor already fills it once.
        m_editorPluginCredit = new PluginCreditEditor();
        m_editorPluginCredit.addHyperlinkListener(this);
        m_tabbedPane.add("Plugin Credits", new JScrollPane(m_editorPluginCredit));
        m_tabbedPane.add("License", new JScrollPane(m_editorPaneLicense));
        m_tabbedPane.add("3rdParty", new JScrollPane(m_editorPaneThirdPartyLicense));
        m_panelSystemProperty = new SystemPropertyPanel();
        m_tabbedPane.add("System", new JScrollPane(m_panelSystemProperty));

        this.add(m_tabbedPane);
        this.setSize(950, 600);
    }

    /**
     * The HTML page at the URL, read before it is shown: setPage reads a page on a worker thread,
     * which builds its views while the dialog lays them out on the event thread.
     */
    private static JEditorPane page(URL url) throws IOException {
        // Starting with an empty text/html pane installs an HTML kit, so read parses the stream as
        // HTML; the URL passed as description becomes the document base that relative links and
        // images resolve against. The stream is closed by try-with-resources even when read
        // throws, and the exception goes to the caller.
        JEditorPane pane = new JEditorPane("text/html", "");
        try (InputStream in = url.openStream()) {
            pane.read(in, url);
        }
        return pane;
    }

    /**
     * The value with the characters that are markup in XML text replaced by entity references.
     */
    private static String xmlText(String s) {
        // The ampersand must be replaced first: for "a<b" this gives "a&lt;b", whereas replacing
        // it last would turn the new reference into "a&amp;lt;b". Quotes are left as they are,
        // which is enough for element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Only ACTIVATED events, that is clicks, open the link; hover events of type ENTERED and
     * EXITED are ignored.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            BrowserOpener.openURL(e.getURL().toString());
        }
    }

    /**
     * The refreshes must run before super.setVisible, because for this modal dialog
     * super.setVisible(true) does not return until the dialog is closed. Plugin credits are
     * rebuilt only on showing; hiding just forwards the flag.
     */
    public void setVisible(boolean visible) {
        m_panelSystemProperty.setVisible(visible);
        if(visible)
            ((PluginCreditEditor)m_editorPluginCredit).updateInfo();
        super.setVisible(visible);
    }

    /**
     * Stacks the build, memory and system-property tables vertically in that order, each directly
     * below its header.
     */
    public class SystemPropertyPanel extends JPanel {

        private MemoryPropertyTable m_memoryPanel;

        public SystemPropertyPanel() {

            this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            // MBAT build info etc.
            MBATInfoTable mbatInfoTable = new MBATInfoTable();
            // A JTable shows its header only when placed in a JScrollPane, so with this BoxLayout
            // each header is added as its own component just above its table.
            add(mbatInfoTable.getTableHeader());
            add(mbatInfoTable);
            // memory info
            m_memoryPanel = new MemoryPropertyTable();
            add(m_memoryPanel.getTableHeader());
            add(m_memoryPanel);
            // system property
            SystemPropertyTable systemPropertyTable = new SystemPropertyTable();
            add(systemPropertyTable.getTableHeader());
            add(systemPropertyTable);
        }

        /**
         * Forwards the visibility change so the memory table re-reads Runtime before the panel is
         * shown.
         */
        public void setVisible(boolean visible) {
            m_memoryPanel.setVisible(visible);
            super.setVisible(visible);
        }
        
    }

    /**
     * Read-only table of three rows, version, build and date, taken from the BuildInfo constants,
     * with two String columns.
     */
    public class MBATInfoTable extends JTable {
        
        final public String[] TITLES = { "MBAT Property", "Value"};
        private final Object[][] m_value = {
             {"Version", BuildInfo.sVersion},
             {"Build", BuildInfo.sSVNRevisionNumber},
             {"Date", BuildInfo.sTimeStamp},
        };

        private final ObjectArrayTableModel m_model = new ObjectArrayTableModel(m_value, TITLES);

        public MBATInfoTable() {
            m_model.setColumnClass(new Class[] { String.class, String.class });
            this.setModel(m_model);
            
        }

    }

    /**
     * HTML pane whose content is regenerated from the plugin manager's descriptors when it is
     * built and each time the dialog is shown.
     */
    public class PluginCreditEditor extends JEditorPane {

        public PluginCreditEditor() {
            this.setEditorKit(new HTMLEditorKit());
            this.setContentType("text/html");
            updateInfo();
        }

        public void setVisible(boolean visible) {
            super.setVisible(visible);
        }

        /**
         * Walks every plugin descriptor, each of its extension points and each extension connected
         * to that point, writes one plugin element per extension, transforms the XML with the XSL
         * resource, and sets the resulting HTML into a fresh document styled by the CSS resource.
         * Any exception is printed and ends the method.
         */
        public void updateInfo() {
            try {
                Collection<PluginDescriptor> colDescriptors = mbManagerPlugin.getInstance().getDescriptors();
                Iterator<PluginDescriptor> it = colDescriptors.iterator();
                String sDisplayName, sPluginDesc, sContact, sAuthor, sProvider, sVersion, sAcknowledgement;
                String pluginInfo = "";
                while (it.hasNext()) {
                    PluginDescriptor desc = it.next();
                    String id = desc.getId();
                    Collection<ExtensionPoint> extPoints = desc.getExtensionPoints();
                    Iterator<ExtensionPoint> extPointIt = extPoints.iterator();
                    while(extPointIt.hasNext()) {
                        ExtensionPoint point = extPointIt.next();
                        if(point != null) {
                            String pointDesc = point.getId();
                            String parentPluginId = point.getParentPluginId();
                            Iterator<Extension> extIt = point.getConnectedExtensions().iterator();
                            while (extIt.hasNext()) {
                                Extension ext = extIt.next();
                                String extName = ext.getId();
                                // Each of the seven parameters becomes an empty string when the
                                // extension does not declare it, so every plugin element always
                                // has all nine child elements.
                                sDisplayName = ext.getParameter("displayName") == null ? "" : ext.getParameter("displayName").valueAsString();
                                sPluginDesc = ext.getParameter("pluginDesc") == null ? "" : ext.getParameter("pluginDesc").valueAsString();
                                sContact = ext.getParameter("contact") == null ? "" : ext.getParameter("contact").valueAsString();
                                sAuthor = ext.getParameter("author") == null ? "" : ext.getParameter("author").valueAsString();
                                sProvider = ext.getParameter("provider") == null ? "" : ext.getParameter("provider").valueAsString();
                                sVersion = ext.getParameter("version") == null ? "" : ext.getParameter("version").valueAsString();
                                sAcknowledgement = ext.getParameter("acknowledgement") == null ? "" : ext.getParameter("acknowledgement").valueAsString();
                                // Extensions of a point whose id is "Workspace" in any letter
                                // case, such as "workspace", are left out of the credits.
                                if(!"Workspace".equalsIgnoreCase(pointDesc)) {
                                    pluginInfo += "<plugin>";
                                    // Free-text parameters go through xmlText so their characters
                                    // stay text: "R&D <lab>" is written as "R&amp;D &lt;lab&gt;".
                                    pluginInfo += "<name>"+xmlText(sDisplayName)+"</name>";
                                    pluginInfo += "<workspace>"+pointDesc+"</workspace>";
                                    pluginInfo += "<id>"+extName+"</id>";
                                    pluginInfo += "<desc>"+xmlText(sPluginDesc)+"</desc>";
                                    pluginInfo += "<version>"+xmlText(sVersion)+"</version>";
                                    pluginInfo += "<provider>"+xmlText(sProvider)+"</provider>";
                                    pluginInfo += "<author>"+xmlText(sAuthor)+"</author>";
                                    pluginInfo += "<contact>"+xmlText(sContact)+"</contact>";
                                    pluginInfo += "<acknowledgement>"+xmlText(sAcknowledgement)+"</acknowledgement>";
                                    pluginInfo += "</plugin>";
                                }
                            }
                        }
                    }        
                }
                // With no qualifying extensions the document is just an empty plugins element,
                // which is still transformed.
                String xml = "<?xml version=\"1.0\" ?>"+"<plugins>"+pluginInfo+"</plugins>";
                // The declaration names no encoding, so an XML parser reads the bytes as UTF-8,
                // matching how they are encoded here.
                java.io.InputStream isXML = new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                java.net.URL url = getClass().getResource("/net/belvetor/mbat/about/resources/plugin_credit.xsl");
                // Without the stylesheet resource the method returns early and the pane keeps
                // whatever content it had before.
                if(url == null)
                    return;
                java.io.InputStream isXSL = url.openStream();
                String htmlResult = XMLHelper.transform(isXML, isXSL);

                java.net.URL urlCSS = null;
                String resource = "/net/belvetor/mbat/about/resources/about.css";
                urlCSS = getClass().getResource("/net/belvetor/mbat/about/resources/about.css");
                java.io.InputStream stream = getClass().getResourceAsStream(resource);
                java.io.Reader reader = new java.io.BufferedReader(new java.io.InputStreamReader(stream));
                StyleSheet styleSheet = new StyleSheet();
                // The CSS URL is passed as the reference so relative references inside the rules
                // resolve against the resource location.
                styleSheet.loadRules(reader, urlCSS);

                this.setContentType("text/html");
                // The cast relies on the HTMLEditorKit installed by the constructor for the
                // text/html type.
                HTMLEditorKit editor = (HTMLEditorKit)this.getEditorKit();
                editor.setStyleSheet(styleSheet);
                // The style sheet is set first because createDefaultDocument copies the kit's
                // style sheet into the new document when it creates it.
                HTMLDocument doc = (HTMLDocument)editor.createDefaultDocument();
                this.setEditorKit(editor);
                this.setDocument(doc);
                this.setEditable(false);

                // Each match runs from "<meta" in any letter case to the last ">" on the same
                // line, since "." stops at line breaks and ".*" is greedy; matches are removed
                // before the text is set.
                Pattern pattern = Pattern.compile("<(m|M)(e|E)(t|T)(a|A).*>");
                Matcher matcher = pattern.matcher(htmlResult);
                String tmpOut = matcher.replaceAll("");
                this.setText(tmpOut);
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
