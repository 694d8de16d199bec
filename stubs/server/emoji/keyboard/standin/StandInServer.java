package emoji.keyboard.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (every .example host the code names): serves the files of a data
 * folder, <data>/<host>/<path>, and for a request with a query the file named by path and query,
 * <data>/<host>/<path>?<query>. It listens where the code's URLs point: http on 7080 and 80, https
 * on 443 with a key pair made at start, whose certificate goes into a trust store for runs
 * (javax.net.ssl.trustStore, password "changeit"). The host names reach it through stubs/hosts.
 *
 * Start: java stubs/server/emoji/keyboard/standin/StandInServer.java DATA [TRUST_STORE]
 * (TRUST_STORE defaults to target/stand-in-truststore.p12).
 */
public final class StandInServer {

    public static final String STORE_PASSWORD = "changeit";

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer DATA [TRUST_STORE]");
            System.exit(2);
        }
        File data = new File(args[0]);
        File trustStore = new File(args.length > 1 ? args[1] : "target/stand-in-truststore.p12");
        serve(data, 7080);
        serve(data, 80);
        serveHttps(data, 443, trustStore);
        System.out.println("Serving " + data + " on 7080, 80 and 443; trust store " + trustStore);
    }

    /**
     * Starts plain http on the port, on this machine's loopback address; a port another run still
     * holds is waited for, up to a minute.
     */
    public static HttpServer serve(File data, int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                start(server, data);
                return server;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /**
     * Starts https on the port with a new key pair for the hosts of the data folder (its
     * sub-folders), and writes that certificate to the trust store.
     */
    public static HttpsServer serveHttps(File data, int port, File trustStore) throws Exception {
        File keyStore = File.createTempFile("stand-in-key", ".p12");
        File certificate = File.createTempFile("stand-in-cert", ".pem");
        keyStore.delete();
        trustStore.delete();
        File parent = trustStore.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        StringBuilder names = new StringBuilder("dns:localhost");
        File[] hosts = data.listFiles(File::isDirectory);
        if (hosts != null) {
            for (File host : hosts) {
                names.append(",dns:").append(host.getName());
            }
        }
        keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=stand-in", "-ext", "SAN=" + names, "-keystore", keyStore.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "stand-in", "-keystore", keyStore.getPath(),
                "-storepass", STORE_PASSWORD, "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", certificate.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        keyStore.delete();
        certificate.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        start(server, data);
        return server;
    }

    private static void start(HttpServer server, File data) {
        server.createContext("/", exchange -> answer(exchange, data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String name = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            name += "?" + query;
        }
        File file = new File(new File(data, String.valueOf(host)), name);
        try (OutputStream out = exchange.getResponseBody()) {
            if (host == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), out);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
