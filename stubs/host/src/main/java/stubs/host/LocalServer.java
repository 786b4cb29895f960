/*
 * Stands in for the social-network server: answers GET /<service>/serviceconfigs with the Atom feed of
 * the services named by setting server.services (a generator carrying server.version, the email-hidden
 * category when server.emailHidden is true, one entry with plain and secure links per service). Every
 * other request gets 404. Host and port come from settings server.host and server.port.
 */
package stubs.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.StringTokenizer;

public class LocalServer {

	private static final String CONFIGS = "/serviceconfigs"; //$NON-NLS-1$

	private static HttpServer _server = null;

	public static void start() throws IOException {
		String host = HostSettings.get("server.host"); //$NON-NLS-1$
		int port = Integer.parseInt(HostSettings.get("server.port")); //$NON-NLS-1$
		_server = HttpServer.create(new InetSocketAddress(host, port), 0);
		_server.createContext("/", new HttpHandler() { //$NON-NLS-1$
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		_server.start();
	}

	public static void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] services = services();
		byte[] body = null;
		if ("GET".equals(exchange.getRequestMethod()) && path.endsWith(CONFIGS)) { //$NON-NLS-1$
			String service = path.substring(1, path.length() - CONFIGS.length());
			for (int i = 0; i < services.length; i++) {
				if (services[i].equals(service))
					body = feed(services).getBytes("UTF-8"); //$NON-NLS-1$
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String[] services() {
		StringTokenizer tok = new StringTokenizer(HostSettings.get("server.services", ""), ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] services = new String[tok.countTokens()];
		for (int i = 0; i < services.length; i++)
			services[i] = tok.nextToken().trim();
		return services;
	}

	private static String feed(String[] services) {
		String hostPort = HostSettings.get("server.host") + ":" + _server.getAddress().getPort(); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"); //$NON-NLS-1$
		sb.append("<generator version=\"").append(HostSettings.get("server.version", "")).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (Boolean.valueOf(HostSettings.get("server.emailHidden", "false")).booleanValue()) //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<category term=\"email-hidden\" scheme=\"http://www.ibm.com/xmlns/prod/sn/configuration\"/>\n"); //$NON-NLS-1$
		for (int i = 0; i < services.length; i++) {
			sb.append("<entry>\n"); //$NON-NLS-1$
			sb.append("<title>").append(services[i]).append("</title>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<link rel=\"alternate\" href=\"http://").append(hostPort).append('/').append(services[i]).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<link rel=\"http://www.ibm.com/xmlns/prod/sn/alternate-ssl\" href=\"https://").append(hostPort).append('/') //$NON-NLS-1$
					.append(services[i]).append("\"/>\n"); //$NON-NLS-1$
			sb.append("</entry>\n"); //$NON-NLS-1$
		}
		sb.append("</feed>\n"); //$NON-NLS-1$
		return sb.toString();
	}
}
