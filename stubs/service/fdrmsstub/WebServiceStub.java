/*
 * Stand-in for the app's web service, which cannot be had here: JSON over HTTPS on 127.0.0.1:9004,
 * answering from service-data.txt beside this file the calls the app makes under
 * /feederdetails/Service1.svc/Rest/ (matched case-insensitively; path segments percent-decoded), and
 * an empty array to anything else. A changed password lasts while the service runs.
 *
 * Alone: java stubs/service/fdrmsstub/WebServiceStub.java [keystore.p12] (default
 * target/tls/server.p12, made by the build; password changeit). The tests start it in their own JVM.
 */
package fdrmsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStub {

    static final String DATA = "stubs/service/fdrmsstub/service-data.txt";
    static final String PREFIX = "/feederdetails/service1.svc/rest/";
    private static HttpsServer server;

    private final List<String[]> records = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();

    WebServiceStub(List<String> lines) {
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] r = line.split("\\|", -1);
                records.add(r);
                if (r[0].equals("user")) {
                    passwords.put(r[1], r[2]);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "target/tls/server.p12");
        System.out.println("web-service stand-in on https://127.0.0.1:9004" + PREFIX);
    }

    /** Starts the service once; a second call, or a port already held by it, leaves it as it is. */
    public static synchronized void start(String keystore) throws Exception {
        if (server != null) {
            return;
        }
        WebServiceStub stub = new WebServiceStub(Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8));
        try {
            server = httpsServer(keystore);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", stub::handle);
        server.start();
    }

    /** An HTTPS server on 127.0.0.1:9004 with the key pair in keystore, not yet started. */
    public static HttpsServer httpsServer(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9004), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    /** Stops the service started here, so that callers find it unreachable. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String body = "[]";
        if (path.toLowerCase().startsWith(PREFIX)) {
            String[] p = path.substring(PREFIX.length()).split("/", -1);
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), "UTF-8");
            }
            body = answer(p[0].toLowerCase(), Arrays.copyOfRange(p, 1, p.length));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(String call, String[] a) {
        if (call.equals("userdata") && a.length == 2) {
            return "{\"UserDataResult\":" + (passwords.containsKey(a[0]) && passwords.get(a[0]).equals(a[1])) + "}";
        }
        if (call.equals("changeuserpwd") && a.length == 3) {
            boolean ok = passwords.containsKey(a[0]) && passwords.get(a[0]).equals(a[1]);
            if (ok) {
                passwords.put(a[0], a[2]);
            }
            return "{\"changeuserpwdResult\":" + ok + "}";
        }
        List<String> rows = new ArrayList<>();
        if (call.equals("circles") && a.length == 1) {
            for (String[] r : find("user", 1, a[0])) {
                for (String circle : r[3].split(",")) {
                    rows.add(object("Circle", circle));
                }
            }
            return array("Circles", rows);
        }
        if (call.equals("mla") && a.length == 2) {
            for (String[] r : find("mla", 1, a[1])) {
                rows.add(object("MLA_CONST", r[2].replace(' ', '@')));
            }
            return array("MLAs", rows);
        }
        if (call.equals("substations") && a.length == 3) {
            String mla = a[2].replace('@', ' ');
            for (String[] r : find("substation", 1, a[1])) {
                if (mla.equals("ALL") || r[2].equals(mla)) {
                    rows.add(object("SubStation", r[3]));
                }
            }
            return array("SubStations", rows);
        }
        if (call.equals("getfeeders") && a.length == 1) {
            for (String[] r : find("feeder", 1, a[0].replace('~', ' ').replace('@', '/'))) {
                rows.add(object("FeederName", r[2], "FeederNo", r[3], "MeterNo", r[4]));
            }
            return array("SubstnFeeders", rows);
        }
        if (call.equals("supplydata") && a.length == 3) {
            return supply(a[0], LocalDate.parse(a[1]), LocalDate.parse(a[2]));
        }
        if (call.equals("instants") && a.length == 1) {
            String[] latest = null;
            for (String[] r : find("instant", 1, a[0])) {
                if (latest == null || r[9].compareTo(latest[9]) > 0) {
                    latest = r;
                }
            }
            if (latest != null) {
                rows.add(object("AvgCurrent", latest[2], "AvgVoltage", latest[3], "CUMKWH", latest[4],
                        "EventStatus", latest[5], "Freq", latest[6], "KW", latest[7], "MDKW", latest[8],
                        "MDate", latest[9], "QA", latest[10]));
            }
            return array("Instant", rows);
        }
        if (call.equals("sms") && a.length == 1) {
            for (String[] r : find("sms", 1, a[0])) {
                rows.add(object("SMSStatus", r[2], "SupplyStatus", r[3]));
            }
            return array("SMS", rows);
        }
        return "[]";
    }

    /** One row a day from {from} to {to}, none after today; days take the feeder's records in turn. */
    private String supply(String feederNo, LocalDate from, LocalDate to) {
        List<String[]> feeder = find("feeder", 3, feederNo);
        List<String[]> cycle = find("supply", 1, feederNo);
        LocalDate today = LocalDate.now();
        if (to.isAfter(today)) {
            to = today;
        }
        if (feeder.isEmpty() || cycle.isEmpty() || from.isAfter(to)) {
            return "{\"SupplyStatus\":null}";
        }
        String[] f = feeder.get(0);
        List<String> rows = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String[] s = cycle.get((int) (day.toEpochDay() % cycle.size()));
            rows.add(object("FeederType", f[5], "FeederName", f[2], "Substation", f[1],
                    "SupplyDate", day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                    "TotalDur", s[2], "ThreePhSupplyDur", s[3], "ThreePhTripps", s[4], "TotalTripps", s[5]));
        }
        return array("SupplyStatus", rows);
    }

    private List<String[]> find(String kind, int field, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) {
            if (r[0].equals(kind) && r[field].equals(value)) {
                found.add(r);
            }
        }
        return found;
    }

    private static String object(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String array(String name, List<String> rows) {
        return "{" + quote(name) + ":[" + String.join(",", rows) + "]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
