package com.ibm.socnet.client.base;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP server for tests on 127.0.0.1: answers a path with the answers registered for it, in turn
 * (the last one repeats; 404 when there is none), and records every request.
 */
public class TestServer implements HttpHandler {

	/** a request received */
	public static class Request {
		public String method, path, body;
		public Headers headers;
	}

	/**
	 * Created on first use by http() and https() and never stopped.
	 */
	static TestServer _http, _https;

	/** the key and trust of the https server: its self-signed certificate */
	static SSLContext SSL;

	/**
	 * Kept so url() can read the scheme and the bound port.
	 */
	final HttpServer _server;
	/**
	 * Each answer is { Integer status, String body or null, String[] header names and values in
	 * pairs }, in the order registered.
	 */
	final Map<String, List<Object[]>> _answers = new HashMap<String, List<Object[]>>();
	/**
	 * Every request in arrival order, across all paths.
	 */
	final List<Request> _requests = new ArrayList<Request>();

	TestServer(HttpServer server) {
		_server = server;
		// Context "/" matches every path, so all requests reach handle().
		server.createContext("/", this);
		server.start();
	}

	public static synchronized TestServer http() throws Exception {
		if (_http == null)
			_http = new TestServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		return _http;
	}

	/** an https server with a key made by the JDK's keytool */
	public static synchronized TestServer https() throws Exception {
		if (_https == null) {
			File ks = File.createTempFile("testserver", ".p12");
			// keytool creates the keystore itself, so only the unique temporary name is kept and
			// the empty file goes.
			ks.delete();
			ks.deleteOnExit();
			char[] pw = "secret".toCharArray();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "t",
					"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
			KeyStore store = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(ks);
			store.load(in, pw);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Trust comes from the same store, so a client using SSL accepts this self-signed
			// certificate.
			tmf.init(store);
			SSL = SSLContext.getInstance("TLS");
			SSL.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSL));
			_https = new TestServer(server);
		}
		return _https;
	}

	public String url(String path) {
		// The port is read from the bound address, because the server was created with port 0.
		return (_server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + _server.getAddress().getPort() + path;
	}

	/** registers the next answer of a path: status, body (null for none), header names and values */
	public synchronized TestServer on(String path, int status, String body, String... headers) {
		if (!_answers.containsKey(path))
			_answers.put(path, new ArrayList<Object[]>());
		_answers.get(path).add(new Object[] { Integer.valueOf(status), body, headers });
		return this;
	}

	/** the requests received on a path */
	public synchronized List<Request> got(String path) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : _requests)
			if (r.path.equals(path))
				list.add(r);
		return list;
	}

	/** the last request received on a path */
	public Request last(String path) {
		List<Request> list = got(path);
		// Null when nothing came on the path.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public void handle(HttpExchange ex) {
		try {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.headers = ex.getRequestHeaders();
			// The body is read fully and decoded as UTF-8 before any answer is chosen.
			r.body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			Object[] a = null;
			synchronized (this) {
				_requests.add(r);
				List<Object[]> list = _answers.get(r.path);
				if (list != null)
					a = list.size() > 1 ? list.remove(0) : list.get(0);
			}
			if (a == null)
				a = new Object[] { Integer.valueOf(404), null, new String[0] };
			String[] headers = (String[]) a[2];
			// Headers go in name/value pairs; a trailing name without a value is skipped.
			for (int i = 0; i + 1 < headers.length; i += 2)
				ex.getResponseHeaders().add(headers[i], headers[i + 1]);
			byte[] body = a[1] == null ? null : ((String) a[1]).getBytes("UTF-8");
			// A length of -1 tells HttpExchange that no body follows; an empty string gives length
			// 0, which that API treats as a chunked body.
			ex.sendResponseHeaders(((Integer) a[0]).intValue(), body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally ends the exchange even after a failure, so the client is not left
			// waiting.
			ex.close();
		}
	}
}
