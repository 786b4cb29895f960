/*
 * Runs feed requests over a commons-httpclient HttpClient. loadFeed gets a feed URL and parses the
 * body into the feed, getInputStream gets a URL and returns an in-memory copy of its body, and
 * postFeed posts an Atom body and turns an error status into a FeedException built from the parsed
 * error body. Each method releases its connection in finally, so every body is read before the
 * method returns, and close drops the idle pooled connections.
 */
package com.ibm.socnet.client.base.atom;

import com.ibm.socnet.client.base.Activator;
import com.ibm.socnet.client.base.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.osgi.util.NLS;

/**
 * Network client that performs feed requests over a commons-httpclient
 * HttpClient, which holds the proxy, the credentials and the cookies.
 */
public class NetworkHttpClient extends NetworkClient {

	private HttpClient _client = null;

	public NetworkHttpClient(HttpClient client) {
		_client = client;
	}

	@Override
	public void loadFeed(AtomFeed feed) throws FeedException {
		String url = feed.getRequest();
		GetMethod get = new GetMethod(url);

		try {
			int rc = _client.executeMethod(get);
			// Only 200 and 201 count as success; any other status, such as 204, fails with the URL
			// and the status.
			if (rc != 200 && rc != 201) {
				throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
			}
			InputStream in = get.getResponseBodyAsStream();
			// The feed is parsed from the live response stream, before finally releases the
			// connection.
			parseFeed(in, feed);
			in.close();
		} catch (IOException ex) {
			throw new FeedException(NLS.bind(Messages.str_load_from, url), ex);
		} finally {
			get.releaseConnection();
		}
	}

	@Override
	public InputStream getInputStream(String url) throws FeedException {
		if (url == null)
			return null;

		GetMethod get = new GetMethod(url);

		try {
			int rc = _client.executeMethod(get);
			if (rc != 200 && rc != 201) {
				throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
			}

			// Keep the body, the connection is released before the caller reads it
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = get.getResponseBodyAsStream();
			if (in != null) {
				// Copies the body in 1 KB chunks; a null body stream gives an empty stream rather
				// than null.
				byte[] bits = new byte[1024];
				int readCnt = 0;
				while ((readCnt = in.read(bits)) > 0) {
					body.write(bits, 0, readCnt);
				}
				in.close();
			}
			return new ByteArrayInputStream(body.toByteArray());
		} catch (IOException ex) {
			throw new FeedException(NLS.bind(Messages.str_load_from, url), ex);
		} finally {
			get.releaseConnection();
		}
	}

	@Override
	public void postFeed(String url, InputStream data) throws FeedException {
		PostMethod post = new PostMethod(url);

		try {
			if (data != null) {
				// Without data the POST is sent with no request entity.
				post.setRequestEntity(new InputStreamRequestEntity(data, "application/atom+xml")); //$NON-NLS-1$
			}

			int rc = _client.executeMethod(post);
			if (rc != 200 && rc != 201) {
				// error
				InputStream err = post.getResponseBodyAsStream();
				// The log shows the HTTP status in place of the error code when the body has no
				// code element.
				ErrorHandler handler = parseError(err);
				err.close();
				Activator.getLogger().log(Level.FINE, "err.post.full", //$NON-NLS-1$
						new Object[] {
								(handler.getCode() == null ? Integer.toString(rc) : handler.getCode()),
								handler.getMessage(),
								handler.getTrace()
						});
				throw new FeedException(handler.getMessage() + "\n" //$NON-NLS-1$
						+ handler.getTrace());
			}
		} catch (IOException ex) {
			throw new FeedException(Messages.str_error_post, ex);
		} finally {
			post.releaseConnection();
		}
	}

	@Override
	public void close() {
		// An idle timeout of 0 closes every idle connection held by the client's connection
		// manager.
		_client.getHttpConnectionManager().closeIdleConnections(0);
	}

}
