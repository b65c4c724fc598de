package stubs.taltenor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement for the Taltenor atlas image server (the binary "ACP" protocol over TCP that the
 * viewer's Taltenor layer slices atlases through) and for its transform server (XML requests over
 * a second TCP port). It listens on loopback only and serves the atlases found under a data folder
 * (stubs/data/taltenor/NAME/atlas.xml: channel volumes, a label volume, label and channel lists,
 * and the transforms of the atlas).
 *
 * ACP: a packet is "acp ", a tag count, then tags of four characters, each with a length word.
 * Login (logI) is answered with the atlas list (alst); choosing one (atls) with the geometry
 * (sess); vnam and cnam with the label (vlst) and channel (clst) lists; axis, posn, zoom, vdrw,
 * cdrw, vsel and csel change the view, after which the slice of the volume through the knife
 * (rotated about its centre, X then Y then Z) is drawn with the shown channels and labels and sent
 * back as data blocks of big-endian ARGB pixels at byte offsets into the viewer's slice buffer;
 * logO closes the link. The toggles and logO carry a length word and no data. Each reply goes out
 * as one 4096-byte packet, the rest zero words (the viewer's reader passes over words that are not
 * a packet head), so a list block is always followed by the 8 bytes more that the viewer's list
 * reader waits for.
 *
 * XML: a request <request id="transforms"><atlas>NAME</atlas></request> is answered with the
 * atlas's <transform name><forward/><reverse/></transform> elements.
 *
 * java -cp "target/classes:target/lib/*" stubs.taltenor.TaltenorServer [acpPort [xmlPort [dataDir]]]
 */
public class TaltenorServer {
    static final int PACKET = 4096;

    private final List<Atlas> atlases = new ArrayList<>();
    private final ServerSocket acp;
    private final ServerSocket xml;

    public TaltenorServer(int acpPort, int xmlPort, File dataDir) throws Exception {
        File[] dirs = dataDir.listFiles(f -> new File(f, "atlas.xml").isFile());
        if (dirs == null || dirs.length == 0) {
            throw new IOException("no atlas.xml under " + dataDir);
        }
        for (File d : dirs) {
            atlases.add(new Atlas(new File(d, "atlas.xml")));
        }
        atlases.sort((a, b) -> Integer.compare(a.ref, b.ref));
        InetAddress lo = InetAddress.getLoopbackAddress();
        acp = new ServerSocket(acpPort, 50, lo);
        xml = new ServerSocket(xmlPort, 50, lo);
        accept(acp, true);
        accept(xml, false);
    }

    public int getAcpPort() {
        return acp.getLocalPort();
    }

    public int getXmlPort() {
        return xml.getLocalPort();
    }

    public void close() throws IOException {
        acp.close();
        xml.close();
    }

    private void accept(ServerSocket ss, boolean binary) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread w = new Thread(() -> {
                        try (Socket c = s) {
                            if (binary) {
                                new AcpSession(c).run();
                            } else {
                                serveXml(c);
                            }
                        } catch (EOFException e) {
                            // the viewer closed the link
                        } catch (IOException e) {
                            System.err.println("TaltenorServer: " + e.getMessage());
                        }
                    }, "taltenor-" + (binary ? "acp" : "xml"));
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "taltenor-accept");
        t.setDaemon(true);
        t.start();
    }

    Atlas atlasByName(String name) {
        for (Atlas a : atlases) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- XML transforms

    private void serveXml(Socket c) throws IOException {
        InputStream in = c.getInputStream();
        OutputStream out = c.getOutputStream();
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            req.write(b);
            String s = req.toString(StandardCharsets.UTF_8);
            if (s.endsWith("</request>")) {
                out.write(answerXml(s).getBytes(StandardCharsets.UTF_8));
                out.flush();
                req.reset();
            }
        }
    }

    String answerXml(String request) {
        try {
            Document q = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
            Element root = q.getDocumentElement();
            Document r = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element resp = r.createElement("response");
            resp.setAttribute("id", root.getAttribute("id"));
            r.appendChild(resp);
            NodeList names = root.getElementsByTagName("atlas");
            String name = names.getLength() > 0 ? names.item(0).getTextContent().trim() : "";
            Atlas a = atlasByName(name);
            if (!"transforms".equals(root.getAttribute("id"))) {
                addText(r, resp, "error", "unknown request " + root.getAttribute("id"));
            } else if (a == null) {
                addText(r, resp, "error", "unknown atlas " + name);
            } else {
                addText(r, resp, "atlas", a.name);
                for (Element t : a.transforms) {
                    resp.appendChild(r.importNode(t, true));
                }
            }
            StringWriter w = new StringWriter();
            javax.xml.transform.Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            tf.transform(new DOMSource(r), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><error>bad request</error></response>";
        }
    }

    private static void addText(Document d, Element parent, String tag, String text) {
        Element e = d.createElement(tag);
        e.setTextContent(text);
        parent.appendChild(e);
    }

    // ---------------------------------------------------------------- atlas data

    static class Label {
        int ref;
        String abbr;
        String name;
        int rgb;
    }

    static class Channel {
        int ref;
        String name;
        int rgb;
        boolean show;
        byte[] voxels;
    }

    static class Atlas {
        int ref;
        String name;
        int xDim, yDim, zDim;
        float[] scale = new float[3];
        List<Channel> channels = new ArrayList<>();
        List<Label> labels = new ArrayList<>();
        short[] labelVoxels;
        List<Element> transforms = new ArrayList<>();

        Atlas(File file) throws Exception {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            File dir = file.getParentFile();
            ref = Integer.parseInt(root.getAttribute("ref"));
            name = root.getAttribute("name");
            String[] d = root.getAttribute("dims").trim().split("\\s+");
            xDim = Integer.parseInt(d[0]);
            yDim = Integer.parseInt(d[1]);
            zDim = Integer.parseInt(d[2]);
            String[] s = root.getAttribute("scale").trim().split("\\s+");
            for (int i = 0; i < 3; i++) {
                scale[i] = Float.parseFloat(s[i]);
            }
            int n = xDim * yDim * zDim;
            NodeList cl = root.getElementsByTagName("channel");
            for (int i = 0; i < cl.getLength(); i++) {
                Element e = (Element) cl.item(i);
                Channel c = new Channel();
                c.ref = Integer.parseInt(e.getAttribute("ref"));
                c.name = e.getAttribute("name");
                c.rgb = Integer.parseInt(e.getAttribute("color"), 16);
                c.show = Boolean.parseBoolean(e.getAttribute("show"));
                c.voxels = read(new File(dir, e.getAttribute("file")), n);
                channels.add(c);
            }
            Element le = (Element) root.getElementsByTagName("labels").item(0);
            byte[] lv = read(new File(dir, le.getAttribute("file")), 2 * n);
            labelVoxels = new short[n];
            ByteBuffer.wrap(lv).asShortBuffer().get(labelVoxels);
            NodeList ll = le.getElementsByTagName("label");
            for (int i = 0; i < ll.getLength(); i++) {
                Element e = (Element) ll.item(i);
                Label l = new Label();
                l.ref = Integer.parseInt(e.getAttribute("ref"));
                l.abbr = e.getAttribute("abbr");
                l.name = e.getAttribute("name");
                l.rgb = Integer.parseInt(e.getAttribute("color"), 16);
                labels.add(l);
            }
            NodeList tl = root.getElementsByTagName("transform");
            for (int i = 0; i < tl.getLength(); i++) {
                transforms.add((Element) tl.item(i));
            }
        }

        private static byte[] read(File f, int size) throws IOException {
            byte[] b;
            try (InputStream in = new GZIPInputStream(Files.newInputStream(f.toPath()))) {
                b = in.readAllBytes();
            }
            if (b.length != size) {
                throw new IOException(f + ": " + b.length + " bytes, expected " + size);
            }
            return b;
        }
    }

    // ---------------------------------------------------------------- ACP session

    static final int ACP = tag("acp "), LOGI = tag("logI"), LOGO = tag("logO"), ATLS = tag("atls"), VNAM = tag("vnam"),
            CNAM = tag("cnam"), AXIS = tag("axis"), POSN = tag("posn"), ZOOM = tag("zoom"), VDRW = tag("vdrw"),
            CDRW = tag("cdrw"), VSEL = tag("vsel"), CSEL = tag("csel");

    static int tag(String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.wrap(b).getInt();
    }

    /** The view state of one viewer link. */
    class AcpSession {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        Atlas atlas;
        int axis = 2;
        double[] knife = new double[4]; // x, y, z rotation (radians), offset
        int frame;
        float zoom = 1f;
        boolean drawLabels = false;
        boolean drawChannels = true;
        Map<Integer, int[]> labelState = new LinkedHashMap<>();   // ref -> display bits, rgb
        Map<Integer, int[]> channelState = new LinkedHashMap<>(); // ref -> display bits, rgb
        ByteBuffer packet = ByteBuffer.allocate(PACKET);
        int packetTags;

        AcpSession(Socket s) throws IOException {
            socket = s;
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        void run() throws IOException {
            while (true) {
                if (in.readInt() != ACP) {
                    continue; // out of step: look for the next packet head
                }
                int tags = in.readInt();
                boolean redraw = false;
                for (int i = 0; i < tags; i++) {
                    int t = in.readInt();
                    int len = in.readInt();
                    if (t == LOGO) {
                        return;
                    } else if (t == VDRW) {
                        drawLabels = !drawLabels;
                        redraw = true;
                        continue;
                    } else if (t == CDRW) {
                        drawChannels = !drawChannels;
                        redraw = true;
                        continue;
                    } else if (t == LOGI) {
                        // the viewer's name, which may fall up to three bytes short of the length word
                        in.readFully(new byte[Math.max(0, len - 3)]);
                        in.readFully(new byte[Math.min(Math.min(3, len), in.available())]);
                        sendAtlasList();
                        continue;
                    }
                    byte[] payload = new byte[len];
                    in.readFully(payload);
                    redraw |= handle(t, ByteBuffer.wrap(payload));
                }
                if (redraw && atlas != null) {
                    sendSlice();
                }
                flush();
            }
        }

        /** Applies one tag; true when the slice changes. */
        boolean handle(int t, ByteBuffer p) {
            if (t == ATLS) {
                int ref = p.getInt();
                atlas = null;
                for (Atlas a : atlases) {
                    if (a.ref == ref) {
                        atlas = a;
                    }
                }
                if (atlas == null) {
                    begin(tag("err "), 0);
                    return false;
                }
                labelState.clear();
                for (Label l : atlas.labels) {
                    labelState.put(l.ref, new int[] { 2, l.rgb });
                }
                channelState.clear();
                for (Channel c : atlas.channels) {
                    channelState.put(c.ref, new int[] { c.show ? 2 : 0, c.rgb });
                }
                sendGeometry();
                return true;
            } else if (atlas == null) {
                return false;
            } else if (t == VNAM) {
                sendLabelList();
            } else if (t == CNAM) {
                sendChannelList();
            } else if (t == AXIS) {
                int a = p.getInt();
                axis = (a == 0 || a == 1) ? a : 2; // the opening offer sends the viewer's own code, 3 for coronal
                return true;
            } else if (t == POSN) {
                frame = p.getInt();
                p.getInt();
                p.getInt();
                for (int i = 0; i < 4; i++) {
                    knife[i] = p.getFloat();
                }
                return true;
            } else if (t == ZOOM) {
                zoom = p.getFloat();
                return true;
            } else if (t == VSEL || t == CSEL) {
                Map<Integer, int[]> state = t == VSEL ? labelState : channelState;
                int count = p.getInt();
                for (int i = 0; i < count; i++) {
                    int ref = p.getInt();
                    p.getInt(); // entry length
                    int display = p.getInt();
                    int rgb = (p.getInt() >> 8 & 0xff) << 16 | (p.getInt() >> 8 & 0xff) << 8 | (p.getInt() >> 8 & 0xff);
                    if (state.containsKey(ref)) {
                        state.put(ref, new int[] { display, rgb });
                    }
                }
                return true;
            }
            return false;
        }

        // -------- replies

        void begin(int tag, int len) {
            if (packet.position() + 8 + len > PACKET - 8) {
                flush();
            }
            if (packet.position() == 0) {
                packet.putInt(ACP).putInt(0);
            }
            packet.putInt(tag).putInt(len);
            packetTags++;
        }

        void flush() {
            if (packet.position() == 0) {
                return;
            }
            packet.putInt(4, packetTags);
            try {
                out.write(packet.array(), 0, PACKET);
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            java.util.Arrays.fill(packet.array(), (byte) 0);
            packet.clear();
            packetTags = 0;
        }

        void sendAtlasList() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (Atlas a : atlases) {
                putInt(b, a.ref);
                byte[] n = a.name.getBytes(StandardCharsets.ISO_8859_1);
                b.write(n.length);
                b.write(n, 0, n.length);
                pad(b);
            }
            begin(tag("alst"), 4 + b.size());
            packet.putInt(atlases.size()).put(b.toByteArray());
        }

        void sendGeometry() {
            begin(tag("sess"), 36);
            packet.putInt(atlas.ref).putInt(atlas.xDim).putInt(atlas.yDim).putInt(atlas.zDim);
            packet.putFloat(atlas.scale[0]).putFloat(atlas.scale[1]).putFloat(atlas.scale[2]);
            int[] hv = sliceSize();
            packet.putInt(hv[0]).putInt(hv[1]);
        }

        void sendLabelList() {
            List<byte[]> entries = new ArrayList<>();
            for (Label l : atlas.labels) {
                int[] st = labelState.get(l.ref);
                entries.add(entry(l.ref, st, l.abbr, l.name));
            }
            sendList(tag("vlst"), entries);
        }

        void sendChannelList() {
            List<byte[]> entries = new ArrayList<>();
            for (Channel c : atlas.channels) {
                entries.add(entry(c.ref, channelState.get(c.ref), null, c.name));
            }
            sendList(tag("clst"), entries);
        }

        byte[] entry(int ref, int[] st, String abbr, String name) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            putInt(b, ref);
            putInt(b, st[0]);
            for (int shift = 16; shift >= 0; shift -= 8) {
                putInt(b, (st[1] >> shift & 0xff) * 257); // 16-bit components
            }
            if (abbr != null) {
                cString(b, abbr);
            }
            cString(b, name);
            pad(b);
            return b.toByteArray();
        }

        /** A list in as many blocks as the packets need; the viewer adds each block's entries. */
        void sendList(int tag, List<byte[]> entries) {
            int i = 0;
            while (i < entries.size()) {
                flush();
                int room = PACKET - 8 - 8 - 12 - 8;
                int j = i, size = 0;
                while (j < entries.size() && size + entries.get(j).length <= room) {
                    size += entries.get(j++).length;
                }
                begin(tag, 12 + size);
                packet.putInt(j - i).putInt(i).putInt(entries.size());
                for (int k = i; k < j; k++) {
                    packet.put(entries.get(k));
                }
                i = j;
            }
        }

        /** Width (padded as the viewer's buffers are) and height of the slice on the current axis. */
        int[] sliceSize() {
            int h = axis == 0 ? atlas.zDim : atlas.xDim;
            int v = axis == 1 ? atlas.zDim : atlas.yDim;
            return new int[] { 4 * (1 + h / 4), v, h };
        }

        void sendSlice() {
            int[] px = render();
            int chunk = (PACKET - 8 - 8 - 12 - 8) / 4;
            for (int start = 0; start < px.length; start += chunk) {
                int n = Math.min(chunk, px.length - start);
                flush();
                begin(tag("data"), 12 + 4 * n);
                packet.putInt(frame).putInt(4 * n).putInt(4 * start);
                for (int i = 0; i < n; i++) {
                    packet.putInt(px[start + i]);
                }
            }
        }

        /** The knife's slice through the volume as ARGB pixels, rows of the padded width. */
        int[] render() {
            Atlas a = atlas;
            int[] size = sliceSize();
            int stride = size[0], rows = size[1], width = size[2];
            int[] px = new int[stride * rows];
            double half = a.xDim / 2.0;
            double ry = a.yDim / (double) a.xDim, rz = a.zDim / (double) a.xDim;
            double[][] r = rotation(knife[0], knife[1], knife[2]);
            double off = knife[3];
            double[] c = new double[3];
            c[axis] = off;
            for (int v = 0; v < rows; v++) {
                for (int h = 0; h < width; h++) {
                    double hz = width / 2.0 + (h + 0.5 - width / 2.0) / zoom;
                    double vz = rows / 2.0 + (v + 0.5 - rows / 2.0) / zoom;
                    double[] p = new double[3];
                    if (axis == 0) {
                        p[0] = off; p[1] = vz / half - ry; p[2] = hz / half - rz;
                    } else if (axis == 1) {
                        p[0] = hz / half - 1; p[1] = off; p[2] = vz / half - rz;
                    } else {
                        p[0] = hz / half - 1; p[1] = vz / half - ry; p[2] = off;
                    }
                    double[] q = new double[3];
                    for (int i = 0; i < 3; i++) {
                        q[i] = c[i];
                        for (int j = 0; j < 3; j++) {
                            q[i] += r[i][j] * (p[j] - c[j]);
                        }
                    }
                    int x = (int) Math.floor((q[0] + 1) * half);
                    int y = (int) Math.floor((q[1] + ry) * half);
                    int z = (int) Math.floor((q[2] + rz) * half);
                    int argb = 0xff000000;
                    if (x >= 0 && y >= 0 && z >= 0 && x < a.xDim && y < a.yDim && z < a.zDim) {
                        argb = colour(x + a.xDim * (y + a.yDim * z));
                    }
                    px[v * stride + h] = argb;
                }
            }
            return px;
        }

        int colour(int voxel) {
            double[] rgb = new double[3];
            if (drawChannels) {
                for (Channel ch : atlas.channels) {
                    int[] st = channelState.get(ch.ref);
                    if ((st[0] & 2) != 0) {
                        double val = (ch.voxels[voxel] & 0xff) / 255.0;
                        for (int k = 0; k < 3; k++) {
                            rgb[k] += val * (st[1] >> (16 - 8 * k) & 0xff);
                        }
                    }
                }
            } else {
                double val = atlas.channels.get(0).voxels[voxel] & 0xff;
                rgb[0] = rgb[1] = rgb[2] = val;
            }
            int label = atlas.labelVoxels[voxel] & 0xffff;
            int[] st = labelState.get(label);
            if (drawLabels && st != null && (st[0] & 2) != 0) {
                double mix = (st[0] & 1) != 0 ? 0.25 : 0.5;
                for (int k = 0; k < 3; k++) {
                    rgb[k] = (1 - mix) * rgb[k] + mix * (st[1] >> (16 - 8 * k) & 0xff);
                }
            }
            int argb = 0xff000000;
            for (int k = 0; k < 3; k++) {
                argb |= (int) Math.min(255, Math.round(rgb[k])) << (16 - 8 * k);
            }
            return argb;
        }
    }

    /** Rz * Ry * Rx, each as the viewer's knife drawing builds it. */
    static double[][] rotation(double ax, double ay, double az) {
        double[][] rx = { { 1, 0, 0 }, { 0, Math.cos(ax), Math.sin(ax) }, { 0, -Math.sin(ax), Math.cos(ax) } };
        double[][] ry = { { Math.cos(ay), 0, -Math.sin(ay) }, { 0, 1, 0 }, { Math.sin(ay), 0, Math.cos(ay) } };
        double[][] rz = { { Math.cos(az), Math.sin(az), 0 }, { -Math.sin(az), Math.cos(az), 0 }, { 0, 0, 1 } };
        return mul(rz, mul(ry, rx));
    }

    private static double[][] mul(double[][] a, double[][] b) {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    r[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return r;
    }

    private static void putInt(ByteArrayOutputStream b, int v) {
        b.write(v >>> 24);
        b.write(v >>> 16);
        b.write(v >>> 8);
        b.write(v);
    }

    private static void cString(ByteArrayOutputStream b, String s) {
        byte[] n = s.getBytes(StandardCharsets.ISO_8859_1);
        b.write(n, 0, n.length);
        b.write(0);
    }

    private static void pad(ByteArrayOutputStream b) {
        while (b.size() % 4 != 0) {
            b.write(0);
        }
    }

    public static void main(String[] args) throws Exception {
        int acpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8098;
        int xmlPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        File data = new File(args.length > 2 ? args[2] : "stubs/data/taltenor");
        TaltenorServer s = new TaltenorServer(acpPort, xmlPort, data);
        System.out.println("Taltenor replacement: ACP on 127.0.0.1:" + s.getAcpPort() + ", transforms on 127.0.0.1:"
                + s.getXmlPort() + ", atlases from " + data);
        Thread.currentThread().join();
    }
}
