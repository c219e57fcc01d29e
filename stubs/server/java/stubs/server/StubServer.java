/*
 * Stand-in for the app's web-service server, its branding host, its media host and its PlayReady
 * licence server (test scope; the real ones cannot be had). HTTPS on services.localhost:18443 (the
 * address stubs/server/hosts gives it, 127.0.0.1) with the test certificate in the PKCS12 keystore
 * named by -Dstub.keystore (password changeit); the host names services./metadata./branding.localhost
 * reach it through stubs/server/hosts (-Djdk.net.hosts.file).
 *   POST /Subscriber/<ServiceName>                 core calls (JSON body in and out)
 *   GET  /<Resource>/SystemId/<id>/<Name>/<value>/  metadata calls
 *   GET  /branding.json                             the branding file
 *   GET  /media/<mediaId>/{master.m3u8,media.m3u8,seg<n>.ts}  small clear HLS made in code; a media with
 *        "_Audio"/"_Subtitles" languages gets audio and WebVTT subtitle renditions (audio-<lang>-media.m3u8...)
 *   GET  /media/<mediaId>/<mediaId>.mp4             the same clip as one progressive MP4 (downloads), a file name per media
 *   GET  /img/<name>.png                            a 1x1 placeholder image
 *   GET  /{about,faq,terms,privacy,support}         the settings' web pages (plain HTML)
 *   POST /current/PlayReadyRightsManager.asmx       licence acquisition: always refused (SOAP fault)
 * Faults travel in the body as the client reads them. Data: stubs/server/store.json (see Store).
 * Run alone: main(); in a test or the start command: StubServer.start() (idempotent) / stop().
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 18443;
    static final int SEGMENT_SECONDS = 2;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The settings' web pages (the app's url_* strings on branding.localhost): path, title. */
    private static final Map<String, String> PAGES = Map.of("about", "About", "faq", "FAQ",
            "terms", "Terms of use", "privacy", "Privacy policy", "support", "Customer support");

    private static HttpsServer server;
    private static Store store;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Web-service stand-in on https://" + server.getAddress().getHostString() + ":" + PORT
                + " (services.localhost, metadata.localhost, branding.localhost); Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            String ks = System.getProperty("stub.keystore", "target/stub-tls/server.p12");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(ks)) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, "changeit".toCharArray());
            // Under Robolectric, Conscrypt is put first before each test, and its EC parameters
            // break the JDK's TLS tables if those are first built then: take Conscrypt's engine when
            // it is there, else build the JDK's tables now (creating one engine does it).
            SSLContext ssl = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            store = new Store();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("services.localhost"), PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("Stub server could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        store = null;
    }

    /** Billing stand-in: the next order holding this product is paid (orders are declined otherwise). */
    public static void markPaid(int productId) {
        synchronized (store) { store.paidProducts.add(productId); }
    }

    /** Lets every open session run out, so the next call with one gets SessionExpired (109). */
    public static void expireSessions() {
        synchronized (store) { store.expireAll(); }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.toLowerCase().startsWith("/current/playreadyrightsmanager.asmx")) {
                send(ex, 500, "text/xml; charset=utf-8", licenceRefused().getBytes(StandardCharsets.UTF_8));
            } else if (seg[0].equals("Subscriber") && seg.length == 2 && ex.getRequestMethod().equals("POST")) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                JsonObject res;
                try {
                    res = store.core(seg[1], req, ex.getRequestHeaders().getFirst("CD-SessionId"), host);
                } catch (Store.Fault f) {
                    res = f.toJson();
                }
                res.addProperty("ServiceName", seg[1]);
                json(ex, res);
            } else if (seg[0].equals("branding.json")) {
                JsonObject res = new JsonObject();
                res.add("Brandings", store.data.get("Branding"));
                json(ex, res);
            } else if (seg[0].equals("img") && seg.length == 2) {
                send(ex, 200, "image/png", PNG);
            } else if (seg.length == 1 && PAGES.containsKey(seg[0])) {
                String title = PAGES.get(seg[0]);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + title + " of the Tordavia video store.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (seg[0].equals("media") && seg.length == 3) {
                media(ex, seg[1], seg[2]);
            } else if (seg.length >= 3 && seg[1].equals("SystemId") && ex.getRequestMethod().equals("GET")) {
                Map<String, String> args = new HashMap<>();
                for (int i = 1; i + 1 < seg.length; i += 2)
                    args.put(URLDecoder.decode(seg[i], "UTF-8"), URLDecoder.decode(seg[i + 1], "UTF-8"));
                JsonObject res;
                try {
                    res = store.metadata(seg[0], args, host);
                } catch (Store.Fault f) {
                    res = f.toJson();
                }
                if (res == null) send(ex, 404, "text/plain", ("No resource " + seg[0]).getBytes(StandardCharsets.UTF_8));
                else json(ex, res);
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Store.Fault f = new Store.Fault(24, "TechnicalDifficulties", "Server error: " + e);
            json(ex, f.toJson());
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Media as a media host sends it: a "Range: bytes=a-b" request gets that part (206, Content-Range). */
    private static void sendRange(HttpExchange ex, String type, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m == null || !m.matches() || m.group(1).isEmpty()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
    }

    /** PlayReady licence server stand-in: every acquisition (and domain join) is refused. */
    private static String licenceRefused() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode>"
                + "<faultstring>Licence refused: this licence server grants no licences.</faultstring>"
                + "<faultactor>https://services.localhost:" + PORT + "/current/PlayReadyRightsManager.asmx</faultactor>"
                + "<detail><Exception><StatusCode>0x8004C604</StatusCode></Exception></detail>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---------------------------------------------------------------- HLS media

    private static void media(HttpExchange ex, String mediaId, String file) throws IOException {
        JsonObject m;
        try {
            m = store.media.get(Integer.valueOf(mediaId));
        } catch (NumberFormatException e) {
            m = null;
        }
        if (m == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int segments = m.get("_Segments").getAsInt();
        List<String> audio = languages(m, "_Audio"), subtitles = languages(m, "_Subtitles");
        // The main stream's files are media.m3u8 and seg<n>.ts; a rendition's carry the prefix
        // "audio-<lang>-" (.ts segments) or "subs-<lang>-" (.vtt segments).
        java.util.regex.Matcher f = java.util.regex.Pattern.compile("((audio|subs)-(\\w+)-)?(?:media\\.m3u8|seg(\\d+)\\.(ts|vtt))").matcher(file);
        boolean known = f.matches() && (f.group(2) == null || (f.group(2).equals("audio") ? audio : subtitles).contains(f.group(3)));
        String prefix = known && f.group(1) != null ? f.group(1) : "", ext = "subs".equals(known ? f.group(2) : null) ? "vtt" : "ts";
        if (file.equals("master.m3u8")) {
            StringBuilder pl = new StringBuilder("#EXTM3U\n");
            for (String l : audio) pl.append(rendition("AUDIO", "aud", l, audio.indexOf(l) == 0, "audio-"));
            for (String l : subtitles) pl.append(rendition("SUBTITLES", "subs", l, false, "subs-"));
            pl.append("#EXT-X-STREAM-INF:BANDWIDTH=64000,RESOLUTION=16x16,CODECS=\"avc1.42e00a").append(audio.isEmpty() ? "\"" : ",mp4a.40.2\",AUDIO=\"aud\"")
                    .append(subtitles.isEmpty() ? "" : ",SUBTITLES=\"subs\"").append("\nmedia.m3u8\n");
            send(ex, 200, "application/vnd.apple.mpegurl", pl.toString().getBytes(StandardCharsets.US_ASCII));
        } else if (known && f.group(4) == null) {
            StringBuilder pl = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < segments; i++) pl.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(prefix).append("seg").append(i).append('.').append(ext).append('\n');
            pl.append("#EXT-X-ENDLIST\n");
            send(ex, 200, "application/vnd.apple.mpegurl", pl.toString().getBytes(StandardCharsets.US_ASCII));
        } else if (known && ext.equals(f.group(5)) && Integer.parseInt(f.group(4)) < segments) {
            int n = Integer.parseInt(f.group(4));
            if (ext.equals("vtt")) sendRange(ex, "text/vtt", webVtt(m.get("Name").getAsString(), f.group(3), n));
            else sendRange(ex, "video/mp2t", prefix.isEmpty() ? segment(n, 0x1B, 0xE0) : segment(n, 0x0F, 0xC0));
        } else if (file.equals(mediaId + ".mp4")) {
            sendRange(ex, "video/mp4", mp4(segments * SEGMENT_SECONDS));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static List<String> languages(JsonObject m, String name) {
        List<String> out = new ArrayList<>();
        if (m.has(name)) for (JsonElement e : m.getAsJsonArray(name)) out.add(e.getAsString());
        return out;
    }

    /** An EXT-X-MEDIA line of the master playlist: one rendition of a group, named in English. */
    private static String rendition(String type, String group, String language, boolean isDefault, String prefix) {
        return "#EXT-X-MEDIA:TYPE=" + type + ",GROUP-ID=\"" + group + "\",LANGUAGE=\"" + language + "\",NAME=\""
                + new Locale(language).getDisplayLanguage(Locale.ENGLISH) + "\",DEFAULT=" + (isDefault ? "YES" : "NO")
                + ",AUTOSELECT=YES,URI=\"" + prefix + language + "-media.m3u8\"\n";
    }

    /** The WebVTT segment n of a subtitles rendition: one cue over the segment's time, naming the media, the language and the time. */
    static byte[] webVtt(String name, String language, int n) {
        int from = n * SEGMENT_SECONDS, to = from + SEGMENT_SECONDS;
        return String.format(Locale.ROOT, "WEBVTT\n\n%d\n00:00:%02d.000 --> 00:00:%02d.000\n%s [%s] %d s\n",
                n + 1, from, to, name, language, from).getBytes(StandardCharsets.UTF_8);
    }

    /** A progressive MP4: ftyp, moov holding the movie header (timescale 1000, the duration) and an mdat of filler. */
    static byte[] mp4(int seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 116 + 8 + 16384);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100).position(b.position() + 10);
        for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.position(b.position() + 24).putInt(1);
        b.putInt(8 + 16384).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /** One MPEG-TS segment: PAT, PMT (one stream on PID 0x100: 0x1B H.264 video, 0x0F AAC audio) and one PES (stream id 0xE0 or 0xC0) with a PTS. */
    static byte[] segment(int n, int streamType, int streamId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(packet(0x0000, section(new int[]{0x00, 0xB0, 13, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00})), 0, 188);
        out.write(packet(0x1000, section(new int[]{0x02, 0xB0, 18, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
                streamType, 0xE1, 0x00, 0xF0, 0x00})), 0, 188);
        long pts = 90000L * SEGMENT_SECONDS * n;
        int[] pes = {0x00, 0x00, 0x01, streamId, 0x00, 0x00, 0x80, 0x80, 0x05,
                (int) (0x21 | ((pts >> 29) & 0x0E)), (int) ((pts >> 22) & 0xFF), (int) (((pts >> 14) & 0xFE) | 1),
                (int) ((pts >> 7) & 0xFF), (int) (((pts << 1) & 0xFE) | 1),
                0x00, 0x00, 0x00, 0x01, 0x09, 0xF0};   // an access unit delimiter (video) or filler
        byte[] p = new byte[188];
        p[0] = 0x47; p[1] = 0x41; p[2] = 0x00; p[3] = (byte) (0x30 | (n & 0x0F));
        int stuffing = 184 - pes.length;                 // adaptation field fills the packet
        p[4] = (byte) (stuffing - 1);
        p[5] = 0x00;
        for (int i = 6; i < 4 + stuffing; i++) p[i] = (byte) 0xFF;
        for (int i = 0; i < pes.length; i++) p[4 + stuffing + i] = (byte) pes[i];
        out.write(p, 0, 188);
        return out.toByteArray();
    }

    private static byte[] section(int[] head) {
        byte[] s = new byte[head.length + 5];
        s[0] = 0;                                        // pointer field
        for (int i = 0; i < head.length; i++) s[i + 1] = (byte) head[i];
        int crc = 0xFFFFFFFF;                            // CRC-32/MPEG-2 over the section
        for (int i = 1; i <= head.length; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[head.length + 1 + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    private static byte[] packet(int pid, byte[] payload) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47; p[1] = (byte) (0x40 | (pid >> 8)); p[2] = (byte) pid; p[3] = 0x10;
        System.arraycopy(payload, 0, p, 4, payload.length);
        return p;
    }
}
