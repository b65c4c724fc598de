package stubs.mbl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the Mouse Brain Library server that the viewer's MBL layer reads its catalog
 * (http://HOST/downloads/mbl/catalog.xml), section-set linkage documents, section images and
 * section contours from. The sets are described in stubs/data/mbl/sets.xml: each is cut along one
 * axis of an atlas volume into evenly spaced sections; an image is the section of the volume's
 * channel, enlarged, and the contours are the outlines of the atlas labels found in that section.
 * Every document is made from those files when it is asked for.
 *
 * It listens on loopback and answers for the host that sets.xml names (by the request's Host header
 * or absolute URI) and for its own address. Reach it from the viewer either as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) or on port 80 with -Djdk.net.hosts.file
 * mapping the host to 127.0.0.1.
 *
 * java -cp "target/classes:target/lib/*" stubs.mbl.MBLServer [port [sets.xml]]
 */
public class MBLServer {
    private static final Pattern SET = Pattern.compile("/downloads/mbl/sets/(\\d+)\\.xml");
    private static final Pattern IMAGE = Pattern.compile("/sections/(\\d+)/([^/]+)/\\1_(\\d+)\\.png");
    private static final Pattern CONTOURS = Pattern.compile("/downloads/mbl/contours/(\\d+)/(\\d+)\\.xml");

    private final HttpServer server;
    private final String host;
    private final Element config;
    private final Map<String, List<Element>> strains = new LinkedHashMap<>();
    private final Map<Integer, Element> sets = new HashMap<>();
    private final Map<Integer, String> labelNames = new HashMap<>();
    private final int xDim, yDim, zDim, scale;
    private final byte[] channel;
    private final short[] labels;
    private final String atlasName;

    public MBLServer(int port, File setsFile) throws Exception {
        config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(setsFile).getDocumentElement();
        host = config.getAttribute("host");
        scale = Integer.parseInt(config.getAttribute("scale"));
        NodeList sl = config.getElementsByTagName("strain");
        for (int i = 0; i < sl.getLength(); i++) {
            Element s = (Element) sl.item(i);
            List<Element> list = new ArrayList<>();
            NodeList el = s.getElementsByTagName("set");
            for (int j = 0; j < el.getLength(); j++) {
                Element e = (Element) el.item(j);
                list.add(e);
                sets.put(Integer.valueOf(e.getAttribute("id")), e);
            }
            strains.put(s.getAttribute("name"), list);
        }
        File atlasFile = new File(setsFile.getParentFile(), config.getAttribute("atlas"));
        Element atlas = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(atlasFile).getDocumentElement();
        atlasName = atlas.getAttribute("name");
        String[] d = atlas.getAttribute("dims").trim().split("\\s+");
        xDim = Integer.parseInt(d[0]);
        yDim = Integer.parseInt(d[1]);
        zDim = Integer.parseInt(d[2]);
        File dir = atlasFile.getParentFile();
        byte[] ch = null;
        NodeList cl = atlas.getElementsByTagName("channel");
        for (int i = 0; i < cl.getLength(); i++) {
            Element c = (Element) cl.item(i);
            if (c.getAttribute("name").equals(config.getAttribute("channel"))) {
                ch = read(new File(dir, c.getAttribute("file")));
            }
        }
        if (ch == null) {
            throw new IOException("no channel " + config.getAttribute("channel") + " in " + atlasFile);
        }
        channel = ch;
        Element le = (Element) atlas.getElementsByTagName("labels").item(0);
        byte[] lv = read(new File(dir, le.getAttribute("file")));
        labels = new short[lv.length / 2];
        ByteBuffer.wrap(lv).asShortBuffer().get(labels);
        NodeList ll = le.getElementsByTagName("label");
        for (int i = 0; i < ll.getLength(); i++) {
            Element l = (Element) ll.item(i);
            labelNames.put(Integer.valueOf(l.getAttribute("ref")), l.getAttribute("name"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private static byte[] read(File f) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(f.toPath()))) {
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String h = ex.getRequestURI().getHost();
            if (h == null) {
                h = ex.getRequestHeaders().getFirst("Host");
                h = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = null;
            String type = "text/xml; charset=utf-8";
            if (h.equalsIgnoreCase(host) || h.equals("127.0.0.1") || h.equalsIgnoreCase("localhost")) {
                Matcher m;
                if (path.equals("/downloads/mbl/catalog.xml")) {
                    body = catalog().getBytes(StandardCharsets.UTF_8);
                } else if ((m = SET.matcher(path)).matches() && sets.containsKey(Integer.valueOf(m.group(1)))) {
                    body = linkage(Integer.parseInt(m.group(1))).getBytes(StandardCharsets.UTF_8);
                } else if ((m = IMAGE.matcher(path)).matches() && section(m.group(1), m.group(3)) >= 0) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    ImageIO.write(image(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3))), "png", b);
                    body = b.toByteArray();
                    type = "image/png";
                } else if ((m = CONTOURS.matcher(path)).matches() && section(m.group(1), m.group(2)) >= 0) {
                    body = contours(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** The section number if the set has it, else -1. */
    private int section(String set, String n) {
        Element e = sets.get(Integer.valueOf(set));
        int s = Integer.parseInt(n);
        return e != null && s >= 0 && s < Integer.parseInt(e.getAttribute("sections")) ? s : -1;
    }

    private String base() {
        return "http://" + host + "/";
    }

    String catalog() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<catalog>\n <hierarchy tag=\"Strains:\">\n");
        for (Map.Entry<String, List<Element>> s : strains.entrySet()) {
            b.append("  <hierarchy tag=\"").append(esc(s.getKey())).append("\">\n");
            for (Element e : s.getValue()) {
                b.append("   <set><animal-id>").append(e.getAttribute("id")).append("</animal-id><location>").append(base())
                        .append("downloads/mbl/sets/").append(e.getAttribute("id")).append(".xml</location><tool-tip>")
                        .append(esc(e.getAttribute("tip"))).append("</tool-tip></set>\n");
            }
            b.append("  </hierarchy>\n");
        }
        return b.append(" </hierarchy>\n</catalog>\n").toString();
    }

    /** 1 = sagittal (x), 2 = horizontal (y), 3 = coronal (z), as the linkage documents code it. */
    private static int axis(Element set) {
        String a = set.getAttribute("axis");
        return a.equals("sagittal") ? 1 : a.equals("horizontal") ? 2 : 3;
    }

    private int dim(int axis) {
        return axis == 1 ? xDim : axis == 2 ? yDim : zDim;
    }

    /** The atlas knife offset of a section: the centres of equal slabs across the axis. */
    double knifeOffset(Element set, int n) {
        int count = Integer.parseInt(set.getAttribute("sections"));
        double span = dim(axis(set)) / (double) xDim;
        return -span + (2 * n + 1) * span / count;
    }

    String linkage(int id) {
        Element set = sets.get(id);
        int count = Integer.parseInt(set.getAttribute("sections"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<document>\n <mbl-taltenor-linkage>\n");
        b.append("  <taltenor><server><address>").append(config.getAttribute("taltenor-address")).append("</address><bin-port>")
                .append(config.getAttribute("bin-port")).append("</bin-port><xml-port>").append(config.getAttribute("xml-port"))
                .append("</xml-port></server><atlas>").append(esc(atlasName)).append("</atlas></taltenor>\n");
        b.append("  <axis>").append(set.getAttribute("axis")).append("</axis>\n  <rotation-tolerance>5</rotation-tolerance>\n");
        b.append("  <mbl><mbl-url>").append(base()).append("</mbl-url><mbl-set-data><dataset-base-name>sections/").append(id)
                .append("</dataset-base-name><dataset-image-options><image-dir>nissl</image-dir></dataset-image-options></mbl-set-data></mbl>\n");
        for (int n = 0; n < count; n++) {
            b.append("  <mbl-image><image-id>").append(id).append('_').append(n).append(".png</image-id><axis>")
                    .append(set.getAttribute("axis")).append("</axis><knife><x-rot>0</x-rot><y-rot>0</y-rot><z-rot>0</z-rot><offset>")
                    .append(String.format(Locale.ROOT, "%.6f", -knifeOffset(set, n))).append("</offset></knife><contour>").append(base())
                    .append("downloads/mbl/contours/").append(id).append('/').append(n).append(".xml</contour></mbl-image>\n");
        }
        return b.append(" </mbl-taltenor-linkage>\n</document>\n").toString();
    }

    /** Section n of a set as a grid of voxel indices, [row][column], dorsal (or posterior) row first. */
    private int[][] sectionVoxels(int id, int n) {
        Element set = sets.get(id);
        int axis = axis(set);
        int index = (int) Math.floor((knifeOffset(set, n) + dim(axis) / (double) xDim) * xDim / 2.0);
        index = Math.max(0, Math.min(dim(axis) - 1, index));
        int w = axis == 1 ? zDim : xDim;
        int h = axis == 2 ? zDim : yDim;
        int[][] v = new int[h][w];
        for (int r = 0; r < h; r++) {
            int up = h - 1 - r;
            for (int c = 0; c < w; c++) {
                int x = axis == 1 ? index : c;
                int y = axis == 2 ? index : up;
                int z = axis == 1 ? c : axis == 2 ? up : index;
                v[r][c] = x + xDim * (y + yDim * z);
            }
        }
        return v;
    }

    BufferedImage image(int id, int n) {
        int[][] v = sectionVoxels(id, n);
        BufferedImage img = new BufferedImage(v[0].length * scale, v.length * scale, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int g = channel[v[y / scale][x / scale]] & 0xff;
                img.getRaster().setSample(x, y, 0, g);
            }
        }
        return img;
    }

    /** The outline of each connected part of each label in the section, in image pixels. */
    String contours(int id, int n) {
        int[][] v = sectionVoxels(id, n);
        int h = v.length, w = v[0].length;
        int[][] lab = new int[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                lab[r][c] = labels[v[r][c]] & 0xffff;
            }
        }
        Map<Integer, List<boolean[][]>> parts = new java.util.TreeMap<>();
        boolean[][] seen = new boolean[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                if (lab[r][c] != 0 && !seen[r][c]) {
                    boolean[][] part = new boolean[h][w];
                    ArrayDeque<int[]> q = new ArrayDeque<>();
                    q.add(new int[] { r, c });
                    seen[r][c] = true;
                    while (!q.isEmpty()) {
                        int[] p = q.poll();
                        part[p[0]][p[1]] = true;
                        int[][] nb = { { p[0] - 1, p[1] }, { p[0] + 1, p[1] }, { p[0], p[1] - 1 }, { p[0], p[1] + 1 } };
                        for (int[] q2 : nb) {
                            if (q2[0] >= 0 && q2[1] >= 0 && q2[0] < h && q2[1] < w && !seen[q2[0]][q2[1]]
                                    && lab[q2[0]][q2[1]] == lab[r][c]) {
                                seen[q2[0]][q2[1]] = true;
                                q.add(q2);
                            }
                        }
                    }
                    parts.computeIfAbsent(lab[r][c], k -> new ArrayList<>()).add(part);
                }
            }
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<contours set=\"" + id + "\" section=\"" + n + "\">\n");
        for (Map.Entry<Integer, List<boolean[][]>> e : parts.entrySet()) {
            String name = labelNames.getOrDefault(e.getKey(), "Label " + e.getKey());
            int k = 0;
            for (boolean[][] part : e.getValue()) {
                b.append(" <contour name=\"").append(esc(name)).append(k++ > 0 ? " (" + k + ")" : "").append("\">");
                for (int[] p : outline(part)) {
                    b.append("<vertex>").append(p[0] * scale).append(',').append(p[1] * scale).append("</vertex>");
                }
                b.append("</contour>\n");
            }
        }
        return b.append("</contours>\n").toString();
    }

    /** The longest closed path of pixel edges between the part and the rest, corners only. */
    static List<int[]> outline(boolean[][] part) {
        int h = part.length, w = part[0].length;
        Map<Long, ArrayDeque<int[]>> from = new HashMap<>();
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                if (!part[r][c]) {
                    continue;
                }
                if (r == 0 || !part[r - 1][c]) edge(from, c, r, c + 1, r);
                if (c == w - 1 || !part[r][c + 1]) edge(from, c + 1, r, c + 1, r + 1);
                if (r == h - 1 || !part[r + 1][c]) edge(from, c + 1, r + 1, c, r + 1);
                if (c == 0 || !part[r][c - 1]) edge(from, c, r + 1, c, r);
            }
        }
        List<int[]> best = new ArrayList<>();
        while (!from.isEmpty()) {
            List<int[]> loop = new ArrayList<>();
            long start = from.keySet().iterator().next();
            long at = start;
            do {
                ArrayDeque<int[]> out = from.get(at);
                int[] e = out.poll();
                if (out.isEmpty()) {
                    from.remove(at);
                }
                loop.add(new int[] { e[0], e[1] });
                at = key(e[2], e[3]);
            } while (at != start && from.containsKey(at));
            if (loop.size() > best.size()) {
                best = loop;
            }
        }
        List<int[]> corners = new ArrayList<>();
        for (int i = 0; i < best.size(); i++) {
            int[] a = best.get((i + best.size() - 1) % best.size()), p = best.get(i), c = best.get((i + 1) % best.size());
            if ((p[0] - a[0]) * (c[1] - p[1]) != (p[1] - a[1]) * (c[0] - p[0])) {
                corners.add(p);
            }
        }
        return corners;
    }

    private static void edge(Map<Long, ArrayDeque<int[]>> from, int x0, int y0, int x1, int y1) {
        from.computeIfAbsent(key(x0, y0), k -> new ArrayDeque<>()).add(new int[] { x0, y0, x1, y1 });
    }

    private static long key(int x, int y) {
        return ((long) x << 32) | (y & 0xffffffffL);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File sets = new File(args.length > 1 ? args[1] : "stubs/data/mbl/sets.xml");
        MBLServer s = new MBLServer(port, sets);
        System.out.println("MBL replacement on 127.0.0.1:" + s.getPort() + " for http://" + s.host + "/");
    }
}
