// Stand-in for the app's backend, written for this app: one JDK-only program serving, from one data
// folder, the SOAP gateway (https://soap-gateway.example:443/JAGWS/services/JavaGramService), the sync
// service (https://sync.example:4984/syncdb), and on plain HTTP port 80 the connectivity probes and the
// time service the app calls. Host names reach this machine through a hosts file
// (-Djdk.net.hosts.file=stubs/server/hosts); TLS uses the self-made certificate in stubs/server/server.p12.
//
// Properties: stubserver.data (seed folder, default stubs/server/data), stubserver.keystore (default
// stubs/server/server.p12, password "changeit"). The seed is copied to a fresh temporary working folder
// at start, so a run never changes it.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	/** Set (JVM-wide, so also across class loaders) once the server runs. */
	static final String RUNNING = "stubserver.running";

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stubserver running, data in " + System.getProperty(RUNNING));
		Thread.currentThread().join();
	}

	/** Starts the three servers once; later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null)
			return;
		try {
			Path seed = Paths.get(System.getProperty("stubserver.data", "stubs/server/data")).toAbsolutePath();
			Path work = Files.createTempDirectory("stubserver");
			try (Stream<Path> files = Files.walk(seed)) {
				for (Path p : (Iterable<Path>) files::iterator)
					if (!p.equals(seed))
						Files.copy(p, work.resolve(seed.relativize(p).toString()));
			}
			Store store = new Store(work);

			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubserver.keystore", "stubs/server/server.p12")))) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			HttpsServer soap = HttpsServer.create(new InetSocketAddress(443), 50);
			soap.setHttpsConfigurator(new HttpsConfigurator(ssl));
			soap.createContext("/JAGWS/services/JavaGramService", new Soap(store));
			HttpsServer sync = HttpsServer.create(new InetSocketAddress(4984), 50);
			sync.setHttpsConfigurator(new HttpsConfigurator(ssl));
			sync.createContext("/syncdb", new Sync(store));
			HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
			http.createContext("/", StubServer::plainHttp);
			// Started from a daemon thread, so the servers' own threads are daemons too and an
			// in-process caller's JVM can still exit; main() keeps running by waiting.
			Thread starter = new Thread(() -> {
				for (HttpServer s : new HttpServer[] {soap, sync, http}) {
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}));
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty(RUNNING, work.toString());
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: " + e, e);
		}
	}

	/**
	 * Port 80: the time service (host vip.timezonedb.com: local epoch seconds with gmtOffset 0), the
	 * generate_204 probe, files.example serving the working folder's files/, and 200 for the other probes.
	 */
	static void plainHttp(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		// Any request to this host gets status OK with the current time and gmtOffset 0, whatever
		// zone or key it names. The real TimeZoneDB service answers for the requested zone and
		// reports failures such as an invalid key.
		if (host.equals("vip.timezonedb.com"))
			send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><status>OK</status><timestamp>"
					+ new Date().getTime() / 1000 + "</timestamp><gmtOffset>0</gmtOffset></result>");
		else if (path.equals("/generate_204"))
			send(ex, 204, null, null);
		else if (host.equals("files.example")) {
			Path f = Paths.get(System.getProperty(RUNNING), "files", path).normalize();
			if (f.startsWith(Paths.get(System.getProperty(RUNNING), "files")) && Files.isRegularFile(f))
				send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
			else
				send(ex, 404, "text/plain", "not found");
		} else
			send(ex, 200, "text/html", "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
	}

	static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] b = body == null ? null : body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b == null ? -1 : b.length);
		if (b != null)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		ex.close();
	}
}
