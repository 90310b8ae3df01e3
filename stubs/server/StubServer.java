/*
 * Small working replacement of the app's REST server for this project. It listens on 127.0.0.1:80 (http)
 * and 127.0.0.1:443 (https) with one handler set, the API (/api/v1/) over https only. It starts from
 * stubs/server/data.json and keeps what the app posts in memory. stubs/hosts points every host name of the
 * app's code at this machine.
 */
package server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {

	// set once listening; a system property, so that every class loader of the JVM sees it
	private static final String STARTED = "server.StubServer.started";
	// a test may name here the one path that answers as a failing server does (500)
	public static final String FAILING = "server.StubServer.failing";

	private StubServer() {
	}

	/** starts the server once per JVM on daemon threads; returns when both ports listen */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null)
			return;
		try {
			listen();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		System.setProperty(STARTED, "true");
	}

	private static void listen() throws Exception {
		Store db = new Store(Paths.get("stubs/server/data.json"));
		Api api = new Api(db);
		Web web = new Web(db);
		Object lock = new Object();

		// replies go out at once: without it, TLS records wait on the client's delayed acknowledgements
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.setExecutor(pool);
			s.createContext("/", ex -> serve(ex, api, web, lock));
		}
		// the servers' own threads inherit the daemon flag of the thread that starts them
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443");
		new CountDownLatch(1).await();
	}

	private static void serve(HttpExchange ex, Api api, Web web, Object lock) throws IOException {
		Res res;
		try {
			Req r = new Req(ex);
			synchronized (lock) {
				res = r.path.equals(System.getProperty(FAILING)) ? Res.error(500, "failing")
						: !r.path.startsWith("/api/v1/") ? web.handle(r)
						: ex instanceof HttpsExchange ? api.handle(r) : Res.error(403, "https only");
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = Res.error(500, String.valueOf(e));
		}
		try {
			if (res.cookie != null)
				ex.getResponseHeaders().add("Set-Cookie", res.cookie);
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		} finally {
			ex.close();
		}
	}

	/** the key store the build makes (target/stubs.p12); the app trusts the same file */
	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
