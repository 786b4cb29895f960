/*
 * Sends authenticated HTTP requests for feeds and files through HttpURLConnection: GETs that
 * return or parse a response body, POST and PUT of Atom or JSON bodies, DELETE, and file uploads
 * named by a Slug header. Each request method attaches Accept-Language and an OAuth token (most
 * also a user-agent), reads the status, and on 401 resets the tokens and retries once on a fresh
 * connection. A 301 or 302 is handled by calling the same method again with the Location header.
 * Other statuses become null, FeedException, AuthorizationException, GenericException or
 * DisconnectException, depending on the method. Shared state is the static user-agent string, and
 * a static initializer registers an https socket factory with commons-httpclient.
 */
package com.ibm.socnet.client.base.atom;

import com.ibm.lconn.client.base.common.platform.HttpRequestHelper;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;
import com.ibm.lconn.client.base.exception.AuthorizationException;
import com.ibm.lconn.client.base.exception.DisconnectException;
import com.ibm.lconn.client.base.exception.GenericException;
import com.ibm.socnet.client.base.Activator;
import com.ibm.socnet.client.base.LcAccount;
import com.ibm.socnet.client.base.Messages;
import com.ibm.socnet.client.base.SocNetPrefEntry;
import com.ibm.socnet.client.base.SocNetSetting;
import com.ibm.socnet.client.base.XpdAccount;
import com.ibm.socnet.client.base.util.AccountsHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Network client that performs feed requests over HttpURLConnection.
 */
public class NetworkUrlClient extends NetworkClient {
	
	
	/**
	 * Returns the user-agent string built once by the static initializer, the same value sent in
	 * the User-agent headers below.
	 */
	public static String getUserAgent() {
		return _userAgent;
	}

	@Override
	public void loadFeed(AtomFeed feed) throws FeedException {
		// When AccountsHelper reports network calls are stopped, the feed is left untouched and no
		// exception is raised.
		if(AccountsHelper.stopNetworkCalls()) return;
		
		HttpURLConnection connection = null;
		try {
			// getConnection has already followed redirects and retried a 401, and it returns a
			// connection only when the final status is 200; every other outcome arrives as a
			// FeedException.
			connection = getConnection(feed.getRequest());
			InputStream in = connection.getInputStream();
			parseFeed(in, feed);
			in.close();
		} catch (IOException ex) {
			throw new FeedException(NLS.bind(Messages.str_load_from,
					feed.getRequest()), ex);
		} finally {
			// Disconnecting in finally releases the connection whether parsing succeeded or threw.
			if(connection != null){
				connection.disconnect();
		}
	}
	}

	@Override
	public InputStream getInputStream(String url)
	throws FeedException{
		// Returns null rather than throwing when calls are stopped, url is null, a redirect has no
		// Location, or the final status is anything but 200, 301, 302 or 403, including a 401 that
		// persists after the retry.
		if(AccountsHelper.stopNetworkCalls()) return null;
		
		InputStream ret = null;
		if (url != null) {
			try {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u
				.openConnection();
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
				AccountsHelper.addOAuthToken(conn, false);
				conn.connect();
				int rc = conn.getResponseCode();
				// A 401 is retried exactly once: the old connection is dropped, tokens are reset
				// so addOAuthToken attaches a fresh one, and the same URL is requested again. A
				// second 401 falls through to the checks below.
				if(rc==401){
					u = new URL(url);
					conn = (HttpURLConnection) u.openConnection();
					conn.setRequestProperty("User-agent", _userAgent);
					conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
					AccountsHelper.resetTokens();
					AccountsHelper.addOAuthToken(conn, false);
					conn.connect();
					rc = conn.getResponseCode();

				}
				// These codes reach here only when HttpURLConnection did not follow the redirect
				// itself, for example across http and https. Recursing with Location follows a
				// chain to its end, with a 401 retry at each hop.
				if (rc == 302 || rc == 301) {
					String newUrl = conn.getHeaderField("Location");
					if (newUrl == null) {
						return null;
					}
					return getInputStream(newUrl);
				} else if(rc == 403) {
					// The catch below takes every Exception, so this FeedException reaches the
					// caller wrapped as the cause of a load-from message.
					throw new FeedException("UserDoesNotExist");
				}  else if (rc != 200) {
					return null;
				}
				// The connection is not disconnected here, because that would end the returned
				// stream; the caller owns the stream and must close it.
				ret = conn.getInputStream();
			} catch (Exception ex) {
				throw new FeedException(NLS.bind(Messages.str_load_from, url),
						ex);
			}
		}

		return ret;
	}
	
	/**
	 * Follows the same flow as getInputStream, except that 404 and 500 raise DisconnectException
	 * so callers can tell a missing or failing server apart. Other non-200 codes still yield null.
	 */
	public InputStream getInputStreamWithDisconnectException(String url)
	throws FeedException, DisconnectException{
		if(AccountsHelper.stopNetworkCalls()) return null;
		
		InputStream ret = null;
		if (url != null) {
			try {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u
				.openConnection();
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
				AccountsHelper.addOAuthToken(conn, false);
				conn.connect();
				int rc = conn.getResponseCode();
				if(rc==401){
					u = new URL(url);
					conn = (HttpURLConnection) u.openConnection();
					conn.setRequestProperty("User-agent", _userAgent);
					conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
					AccountsHelper.resetTokens();
					AccountsHelper.addOAuthToken(conn, false);
					conn.connect();
					rc = conn.getResponseCode();

				}
				if (rc == 302 || rc == 301) {
					String newUrl = conn.getHeaderField("Location");
					if (newUrl == null) {
						return null;
					}
					return getInputStreamWithDisconnectException(newUrl);
				} else if(rc == 403) {
					throw new FeedException("UserDoesNotExist");
				}
				else if (rc != 200) {
					//When there is a 404 response code or a Server Error, throw the DisconnectException exception
					if(rc == 404 || rc == 500)
						throw new DisconnectException();
					else
						return null;
				}
				ret = conn.getInputStream();
			}catch (DisconnectException od){
				// Rethrown unchanged, because the generic catch below would otherwise wrap it into
				// a FeedException.
				throw od;
			} catch (Exception ex) {
				throw new FeedException(NLS.bind(Messages.str_load_from, url),
						ex);
			}
		}

		return ret;
	}

	/**
	 * The status after the optional retry is not checked here. HttpURLConnection.getInputStream
	 * throws an IOException for error codes, which becomes a FeedException, and the connection is
	 * disconnected only on that failure path.
	 */
	public InputStream getSimpleInputStream(String url) throws FeedException {
		HttpURLConnection connection = null;
		  
		try {
			if(AccountsHelper.stopNetworkCalls()) return null;
			
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			connection.setRequestProperty("User-agent", _userAgent);
			connection.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); // $NON-NLS-N$
			AccountsHelper.addOAuthToken(connection, false);
			connection.connect();

			if (connection.getResponseCode() == 401) {
				u = new URL(url);
				connection = (HttpURLConnection) u.openConnection();
				connection.setRequestProperty("User-agent", _userAgent);
				connection.setRequestProperty("Accept-Language",
						HttpRequestHelper.getAcceptLanguageHeader()); // $NON-NLS-N$
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(connection, false);
				// getResponseCode sends the request implicitly, so the retry needs no explicit
				// connect().
				connection.getResponseCode();

			}
			return connection.getInputStream();
		} catch (IOException ex) {
			if (connection != null) {
				connection.disconnect();
			}
			throw new FeedException(NLS.bind(Messages.str_load_from, url), ex);
		}
	}
	
	/**
	 * Issues a GET and returns only a connection whose final status is 200. Any other final
	 * status, a blank Location, or a malformed URL becomes a FeedException.
	 */
	private HttpURLConnection getConnection(String url) throws FeedException {
		if(AccountsHelper.stopNetworkCalls()) return null;
		
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// With automatic redirects off, 301 and 302 reach this method, so the Location host
			// can be inspected below.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$ 
			conn.setRequestProperty("User-agent", _userAgent);
			AccountsHelper.addOAuthToken(conn, false);
			// getResponseCode connects implicitly, so this first attempt needs no connect() call.
			int rc = conn.getResponseCode();
			if(rc==401){
				u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$ 
				conn.setRequestProperty("User-agent", _userAgent);
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				conn.connect();
				rc = conn.getResponseCode();
			}
			
			if (rc == 302 || rc == 301) {
				String redirectLocation = conn.getHeaderField("Location");
				if (redirectLocation == null
						|| redirectLocation.trim().equals("")) {
					throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
				}
				// Only host parts are compared. A redirect that changes just the path or the
				// scheme keeps the same host and skips the account step.
				String redirectHost, hostname;
				URL newURL =  new URL(redirectLocation);
				redirectHost =newURL.getHost();
				newURL =  new URL(url);
				hostname =newURL.getHost();
				if (!redirectHost.equals(hostname)){
					// When the redirect leaves the host, each configured service whose URL points
					// at the requesting host gets a child account holding the redirect location.
					// The child is named after the service's account name with _RedirectionUrl
					// appended, and only XpdAccount instances take one.
					SocNetPrefEntry[] prefEntries =
						SocNetSetting.getSettings();
					for (int i = 0; i < prefEntries.length; i++) {
						// a service without a URL is not the one asked
						if (prefEntries[i].getSetting().getUrl() == null)
							continue;
						// A malformed stored service URL throws MalformedURLException here, which
						// the catch below reports as a failure to load the requested url.
						URL prefURL = new URL(prefEntries[i].getSetting().getUrl());
						if (prefURL.getHost().equals(hostname)){
							LcAccount account = Activator.getAccountManager().getAccount(prefEntries[i]);
							if(account instanceof XpdAccount){
								((XpdAccount)account).createChildAccount(prefEntries[i].getAccountName()+"_RedirectionUrl", redirectLocation);
							}
						}
					}
				}
				// The whole procedure, including the 401 retry and this host check, runs again
				// against the new location on a new connection.
				return getConnection(redirectLocation);
			} else if (rc == 200){
				return conn;
			} else {
				// Any other final status, such as a 401 that persists after the retry or a 404,
				// ends here.
				throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
			}
		} catch (MalformedURLException ex) {
			throw new FeedException(NLS.bind(Messages.str_load_from,
					url), ex);
		} catch (IOException e) {
			throw new FeedException(NLS.bind(Messages.str_load_from, url), e);
		}
	}

	/**
	 * Posts an Atom body and treats 200 or 201 as success. For the 401 retry and redirects, the
	 * body stream must support reset() back to its start, as ByteArrayInputStream does; otherwise
	 * reset throws and the post fails with a FeedException.
	 */
	@Override
	public void postFeed(String url, InputStream data) throws FeedException {
		HttpURLConnection conn = null;
		
	    try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only redirects that HttpURLConnection declines to follow reach the 301/302 branch
			// below.
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("User-agent", _userAgent);
			conn.setRequestProperty("Accept-Language",
					HttpRequestHelper.getAcceptLanguageHeader());
			conn.setRequestProperty("Content-Type", "application/atom+xml");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			AccountsHelper.addOAuthToken(conn, false);
			
			//Send Data
			if (data != null) {
				// getOutputStream opens the connection, so every request property must be set
				// before this line. The body is copied in 1 KB chunks until a read returns 0 or
				// -1.
				OutputStream os = conn.getOutputStream();
				byte[] bits = new byte[1024];
				int readCnt = 0;
				while ((readCnt = data.read(bits)) > 0) {
					os.write(bits, 0, readCnt);
				}
			}
				
			// Reading the status completes the request, so the retry and redirect decisions below
			// depend on it.
			int rc = conn.getResponseCode();
			if(rc==401){
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
				conn.setRequestProperty("Content-Type", "application/atom+xml");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				
				//Re-Send Data
				if (data != null) {
					// Rewinds the body so the retry sends the same bytes from the beginning.
					data.reset();
					OutputStream os = conn.getOutputStream();
					byte[] bits = new byte[1024];
					int readCnt = 0;
					while ((readCnt = data.read(bits)) > 0) {
						os.write(bits, 0, readCnt);
					}
				}
				rc = conn.getResponseCode();
			}
			

			if (rc == 302 || rc == 301) {
				String redirectLocation = conn.getHeaderField("Location");
				if (redirectLocation == null
						|| redirectLocation.trim().equals("")) {
					throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
				}
				
				// Nulling the reference after disconnecting keeps the finally block from touching
				// this connection again.
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				// The body was consumed by the send above, so it is rewound before the recursive
				// post resends it.
				if (data != null)
					data.reset();
				postFeed(redirectLocation, data);
				return;
			}
			
			if (rc != 200 && rc != 201) {
				// error
				InputStream err = conn.getErrorStream();
				ErrorHandler handler = parseError(err);
				err.close();
				Activator.getLogger().log(Level.FINE, "err.post.full",
						new Object[] { 
						      (handler.getCode() == null ? Integer.toString(rc) : handler.getCode()),
						      handler.getMessage(),
						      handler.getTrace()
						});
				throw new FeedException(handler.getMessage() + "\n" //$NON-NLS-N$
						+ handler.getTrace());
			}
		} catch (Exception ex) {
			// Every failure, including the FeedExceptions thrown above, reaches the caller wrapped
			// in a FeedException with the generic post-error message.
			throw new FeedException(Messages.str_error_post, ex);
		} finally {
			if(conn != null){
				conn.disconnect();
		}
	}
	}
	
	/**
	 * Posts a JSON body with the same replay rules as postFeed. Automatic redirects are off, so
	 * every 301 or 302 is handled by recursion. A 403 becomes AuthorizationException, which the
	 * first catch rethrows unwrapped; any other status except 200 or 201 is parsed from the error
	 * body.
	 */
	public void postJsonFeed(String url, InputStream data)
			throws FeedException, AuthorizationException {
		if(AccountsHelper.stopNetworkCalls()) return;
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("User-agent", _userAgent);
			conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			AccountsHelper.addOAuthToken(conn, false);
			
			//Send Data
			if (data != null) {
				OutputStream os = conn.getOutputStream();
				byte[] bits = new byte[1024];
				int readCnt = 0;
				while ((readCnt = data.read(bits)) > 0) {
					os.write(bits, 0, readCnt);
				}
			}
				
			int rc = conn.getResponseCode();
			if(rc==401){
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); 
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				
				//Re-Send Data
				if (data != null) {
					data.reset();
					OutputStream os = conn.getOutputStream();
					byte[] bits = new byte[1024];
					int readCnt = 0;
					while ((readCnt = data.read(bits)) > 0) {
						os.write(bits, 0, readCnt);
					}
				}
				rc = conn.getResponseCode();
			}

			if (rc == 302 || rc == 301) {
				String redirectLocation = conn.getHeaderField("Location");
				if (redirectLocation == null
						|| redirectLocation.trim().equals("")) {
					throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
				}
				
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				if (data != null)
					data.reset();
				// The recursive call applies the same retry, redirect and 403 rules to the new
				// location.
				postJsonFeed(redirectLocation, data);
				return;
			}
			
			// Forbidden
			if (rc == 403){
				throw new AuthorizationException();
			} else if (rc != 200 && rc != 201) {
				// error
				InputStream err = conn.getErrorStream();
				ErrorHandler handler = parseError(err);
				err.close();
				Activator.getLogger().log(Level.FINE, "err.post.full",
						new Object[] { 
						      (handler.getCode() == null ? Integer.toString(rc) : handler.getCode()),
						      handler.getMessage(),
						      handler.getTrace()
						});
				throw new FeedException(handler.getMessage() + "\n" //$NON-NLS-N$
						+ handler.getTrace());
			}
		} catch (AuthorizationException ex){
			throw ex;
		}catch (Exception ex) {
			throw new FeedException(Messages.str_error_post, ex);
		} finally {
			if(conn != null){
				conn.disconnect();
			}
		}
	}

	/**
	 * The PUT counterpart of postFeed, with the same body replay, redirect recursion and
	 * error-body parsing. Success is 200 or 201, and failures are logged under the same post error
	 * key.
	 */
	public void putFeed(String url, InputStream data) throws FeedException {
		if(AccountsHelper.stopNetworkCalls()) return;
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("User-agent", _userAgent);
			conn.setRequestProperty("Accept-Language",
					HttpRequestHelper.getAcceptLanguageHeader());
			conn.setRequestProperty("Content-Type",
					"application/atom+xml");
			conn.setDoOutput(true);
			
			conn.setRequestMethod("PUT");
			AccountsHelper.addOAuthToken(conn, false);
			
			//Send Data
			if (data != null) {
				OutputStream os = conn.getOutputStream();
				byte[] bits = new byte[1024];
				int readCnt = 0;
				while ((readCnt = data.read(bits)) > 0) {
					os.write(bits, 0, readCnt);
				}
			}
				
			int rc = conn.getResponseCode();
			if(rc==401){
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language",
						HttpRequestHelper.getAcceptLanguageHeader()); 
				conn.setRequestProperty("Content-Type",
						"application/atom+xml");
				conn.setDoOutput(true);
				conn.setRequestMethod("PUT");
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				
				//Re-Send Data
				if (data != null) {
					data.reset();
					OutputStream os = conn.getOutputStream();
					byte[] bits = new byte[1024];
					int readCnt = 0;
					while ((readCnt = data.read(bits)) > 0) {
						os.write(bits, 0, readCnt);
					}
				}
				rc = conn.getResponseCode();
			}

			if (rc == 302 || rc == 301) {
				String redirectLocation = conn.getHeaderField("Location");
				if (redirectLocation == null
						|| redirectLocation.trim().equals("")) {
					throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
				}
				
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				if (data != null)
					data.reset();
				putFeed(redirectLocation, data);
				return;
			}
			if (rc != 200 && rc != 201) {
				// error
				InputStream err = conn.getErrorStream();
				ErrorHandler handler = parseError(err);
				err.close();
				Activator.getLogger().log(Level.FINE, "err.post.full",
						new Object[] { 
								(handler.getCode() == null ? Integer.toString(rc) : handler.getCode()),
								handler.getMessage(),
								handler.getTrace()
						});
				throw new FeedException(handler.getMessage() + "\n" //$NON-NLS-N$
						+ handler.getTrace());
			}
		} catch (Exception ex) {
			throw new FeedException(Messages.str_error_post, ex);
		} finally {
			if(conn != null){
				conn.disconnect();
		}
	}
	}

	/**
	 * Each request opens its own connection, so there is no shared connection for this method to
	 * release.
	 */
	@Override
	public void close() {
	}

	/**
	 * Sends DELETE without a body and without a user-agent header, and reads no response body.
	 */
	public void delete(String url) throws FeedException {
		if(AccountsHelper.stopNetworkCalls()) return;
		
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("DELETE");
			conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
			AccountsHelper.addOAuthToken(conn, false);
			conn.connect();

			int rc = conn.getResponseCode();
			if(rc==401){
				u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("DELETE");
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				conn.connect();

				rc = conn.getResponseCode();
			}
			// Accepts any 2xx status. For example, 204 passes, while 301 or a 401 that persists
			// after the retry throws.
			if (rc < 200 || rc > 299) {
				throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {url, rc}));
			}

		} catch (Exception e) {
			// This catch also wraps the FeedException thrown just above, so callers always see the
			// generic post-error message with the real cause attached.
			throw new FeedException(Messages.str_error_post, e);
		} finally {
			if(conn != null){
				conn.disconnect();
		}

		}
	}
	
	/**
	 * The null initializer comes before the static block in source order, so it runs first. Moving
	 * this line below the block would reset the user agent to null.
	 */
	private static String _userAgent = null;

	static {
		// Built once per class load and shared by every request in this class.
		_userAgent = UserAgentHelper.getUserAgent("BizCard");
		AcceptConnectionSocketFactory factory = new AcceptConnectionSocketFactory();

		// Registers the factory with commons-httpclient under the id https on port 443. The
		// registration is process-wide and affects code that looks up that protocol through
		// HttpClient; the HttpURLConnection calls in this class do not use it.
		Protocol.registerProtocol("https", new Protocol("https", factory, 443));
	}

	/**
	 * Creates SSL sockets for commons-httpclient from one SSLContext built in the constructor.
	 * Each createSocket variant fetches that context's socket factory and delegates to the
	 * matching call.
	 */
	protected static class AcceptConnectionSocketFactory implements SecureProtocolSocketFactory{
		SSLContext _sslContext = null;

		protected class AcceptTrustManager implements X509TrustManager{

			@Override
			public void checkClientTrusted(X509Certificate[] certificates,
					String authType){
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certificates,
					String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers(){
				return null;
			}

		}

		public AcceptConnectionSocketFactory() {
			super();

			try{
				// The protocol name comes from AccountsHelper. Passing null to init selects the
				// JVM's default key managers, trust managers and random source. If getInstance or
				// init throws, the exception is dropped and _sslContext stays null.
				_sslContext = SSLContext.getInstance(AccountsHelper.getSslProtocol()); //$NON-NLS-N$

				_sslContext.init(null, null, null);

			}catch(Exception e){
			}
		}


		/**
		 * Layers SSL over an already-connected socket; autoClose decides whether closing the SSL
		 * socket also closes the underlying one.
		 */
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException{
			SSLSocketFactory factory = _sslContext.getSocketFactory();
			return factory.createSocket(
					socket,
					host,
					port,
					autoClose);
		}

		public Socket createSocket(String host, int port, InetAddress clientHost,
				int clientPort) throws IOException, UnknownHostException{

			SSLSocketFactory factory = _sslContext.getSocketFactory();
			return factory.createSocket(
					host,
					port,
					clientHost,
					clientPort);
		}

		public Socket createSocket(String host, int port) throws IOException,
				UnknownHostException{
			SSLSocketFactory factory = _sslContext.getSocketFactory();
			return factory.createSocket(host, port);

		}
		
		/**
		 * Delegates to the four-argument form with the same host, port and local address.
		 */
		public Socket createSocket(String host, int port,
	            InetAddress clientHost, int clientPort,
	            HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException{
			SSLSocketFactory factory = _sslContext.getSocketFactory();
			return factory.createSocket(host,port,clientHost,clientPort);

		}
	}

	/**
	 * Uploads raw bytes with a Slug header carrying the encoded file name and a generic content
	 * type, and returns the open response stream for 200 or 201. A 403 maps to
	 * AuthorizationException and any other final status to GenericException, both rethrown
	 * unwrapped. The caller's stream must support mark and reset for the retry and redirect paths.
	 */
	public InputStream postFileToServer(String fileURL, InputStream in, String filename)
					throws FeedException,AuthorizationException,GenericException{
		
		//Read limit used when marking the stream: the whole stream, so that it can be sent again
		int length=Integer.MAX_VALUE;
		
		if(AccountsHelper.stopNetworkCalls()) return null;
		
		HttpURLConnection conn = null;
		URL u = null;
		
		try {
			
			//Encode the filename in a string like Header
			String name = encodeHeader(filename);
			
			//Create the request using URL and HTTP
			URL url = new URL(fileURL);
			conn = (HttpURLConnection) url
					.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("User-agent", _userAgent);
			conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
			conn.setRequestProperty("Slug", name);
			conn.setRequestProperty("Content-Type",
					"unknown/unknown");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			AccountsHelper.addOAuthToken(conn, false);
			
			//Set the request content from the given stream
			if (in != null) {
				// Get the data
				OutputStream os = conn.getOutputStream();
				// Marks the start before the first read. With a read limit of Integer.MAX_VALUE,
				// reset() can rewind even after the whole body has been read.
				in.mark(length);  // mark the beginning
				byte[] bits = new byte[1024];
				int readCnt = 0;
				while ((readCnt = in.read(bits)) > 0) {
					os.write(bits, 0, readCnt);
				}
			}
				
			int rc = conn.getResponseCode();
			if(rc==401){
				u = new URL(fileURL);
				conn = (HttpURLConnection) u.openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
				conn.setRequestProperty("Slug", name);
				conn.setRequestProperty("Content-Type",
				"unknown/unknown");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				
				//Re-Sending data
				if (in != null) {
					in.reset();
					OutputStream os = conn.getOutputStream();
					// The stream is marked again after the rewind, so a later redirect can also
					// return to the start.
					in.mark(length);  // mark the beginning
					byte[] bits = new byte[1024];
					int readCnt = 0;
					while ((readCnt = in.read(bits)) > 0) {
						os.write(bits, 0, readCnt);
					}
				}
				rc = conn.getResponseCode();
			}

			if (rc == 302 || rc == 301) {
				String redirectLocation = conn.getHeaderField("Location");
				if (redirectLocation == null
						|| redirectLocation.trim().equals("")) {
					throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {fileURL, rc}));
				}
				
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				if (in != null)
					in.reset();
				// Resending through recursion repeats the mark, the retry and the status mapping
				// at the new location.
				return postFileToServer(redirectLocation, in, filename);
			}
			
			if (rc != 200 && rc != 201) {
				if (rc == 403){
					//Forbidden
					throw new AuthorizationException();
				}else{
					//error
					throw new GenericException();
				}
			}

			// Get the response data
			return conn.getInputStream();
		}catch(AuthorizationException ae){
			throw ae;
		}
		catch(GenericException ge){
			throw ge;
		}
		catch (Exception ex) {
			throw new FeedException(Messages.str_error_post, ex);
		}
	}
	
	/**
	 * Uploads a file read from filepath. Instead of rewinding a stream, it reopens the file for
	 * the 401 retry and, by passing the path on recursion, for redirects. Opening the file happens
	 * before the try, so FileNotFoundException reaches the caller directly, before any request is
	 * sent.
	 */
	public InputStream postFileByNameToServer(String fileURL, String filepath, String filename)
	throws FeedException,AuthorizationException,GenericException, FileNotFoundException {
		
		if(AccountsHelper.stopNetworkCalls()) return null;
		
		//Open the file at the given path
		InputStream in = new BufferedInputStream(new FileInputStream(filepath));
		
		HttpURLConnection conn = null;
		URL u = null;
		
		try {
				
			//Encode the filename in a string like Header
			String name = encodeHeader(filename);
			
			//Create the request using URL and HTTP
			URL url = new URL(fileURL);
			conn = (HttpURLConnection) url
					.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("User-agent", _userAgent);
			conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
			conn.setRequestProperty("Slug", name);
			conn.setRequestProperty("Content-Type",
					"unknown/unknown");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			AccountsHelper.addOAuthToken(conn, false);
			
			//Set the request content from the file
			if (in != null) {
				// Get the data
				OutputStream os = conn.getOutputStream();
				byte[] bits = new byte[1024];
				int readCnt = 0;
				while ((readCnt = in.read(bits)) > 0) {
					os.write(bits, 0, readCnt);
				}
			}
				
			int rc = conn.getResponseCode();
			if(rc==401){
				u = new URL(fileURL);
				conn = (HttpURLConnection) u.openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
				conn.setRequestProperty("Slug", name);
				conn.setRequestProperty("Content-Type",
				"unknown/unknown");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				AccountsHelper.resetTokens();
				AccountsHelper.addOAuthToken(conn, false);
				
				//Re-Sending data
				if (in != null) {
					// The first stream was fully consumed, so the file is opened again to send the
					// same bytes.
					in.close();
					in = new BufferedInputStream(new FileInputStream(filepath));
					OutputStream os = conn.getOutputStream();
					byte[] bits = new byte[1024];
					int readCnt = 0;
					while ((readCnt = in.read(bits)) > 0) {
						os.write(bits, 0, readCnt);
					}
				}
				rc = conn.getResponseCode();
			}
			// The stream is no longer needed after the response, because any redirect reopens the
			// file from its path.
			in.close();
			
			if (rc == 302 || rc == 301) {
				String redirectLocation = conn.getHeaderField("Location");
				if (redirectLocation == null
						|| redirectLocation.trim().equals("")) {
					throw new FeedException(NLS.bind(Messages.str_invalid_request, new Object[] {fileURL, rc}));
				}
				
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				// the file is opened again from its path
				return postFileByNameToServer(redirectLocation, filepath, filename);
			}
						
			if (rc != 200 && rc != 201) {
				if (rc == 403){
					//Forbidden
					throw new AuthorizationException();
				}else{
					//error
					throw new GenericException();
				}
			}
			
			// Get the response data
			return conn.getInputStream();
		}catch(AuthorizationException ae){
			throw ae;
		}
		catch(GenericException ge){
			throw ge;
		}
		catch (Exception ex) {
			// in may already have been closed above; closing a closed buffered file stream again
			// has no effect.
			try {
				in.close();
			} catch (IOException e) {
			}
			throw new FeedException(Messages.str_error_post, ex);
		}
	}
	
	/**
	 * A GET that looks up an existing file. A 404 returns null, a 400 throws FeedException
	 * MultipleFilesMatched, and any other final status is read through getInputStream, which
	 * throws for error codes. Unlike most methods here, it does not consult stopNetworkCalls.
	 */
	public InputStream getStreamForAlreadyExistingFile(String url)
	throws FeedException{
		InputStream is = null;
		if (url != null) {
			try {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u
				.openConnection();
				conn.setRequestProperty("User-agent", _userAgent);
				conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
				AccountsHelper.addOAuthToken(conn, false);
				conn.connect();
				int rc = conn.getResponseCode();
				if(rc==401){
					u = new URL(url);
					conn = (HttpURLConnection) u.openConnection();
					conn.setRequestProperty("User-agent", _userAgent);
					conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader()); //$NON-NLS-N$
					AccountsHelper.resetTokens();
					AccountsHelper.addOAuthToken(conn, false);
					conn.connect();
					rc = conn.getResponseCode();

				}
				if (rc == 302 || rc == 301) {
					String newUrl = conn.getHeaderField("Location");
					if (newUrl == null) {
						return null;
					}
					return getStreamForAlreadyExistingFile(newUrl);
				} else if (rc == 404) {
					return null;
				} else if (rc == 400){
					conn.getResponseMessage();
					throw new FeedException("MultipleFilesMatched");
				}else {
					is = conn.getInputStream();
				}
			} catch (FeedException fe){
				// Rethrown unwrapped so callers see MultipleFilesMatched as the exception's own
				// message.
				throw fe;
			}
			catch (Exception ex) {
				throw new FeedException(NLS.bind(Messages.str_load_from, url),
						ex);
			}
		}
		return is;
	}
	
	///////////////////////////////////////
	//       Helper Method               //
	///////////////////////////////////////

	  /**
	   * Encode the header text as an RFC 2047 style UTF-8 "Q" encoded word
	   * to allow UTF-8 header values
	   *
	   * @param hdrText the header text to encode
	   * @return encoded header text as ascii
	   */
	  protected static String encodeHeader(String hdrText) {
	    try {
	      // Twice the character count is only a starting capacity, and the buffer grows as needed.
	      StringBuffer sb = new StringBuffer(hdrText.length()*2);
	      String
	      fileEnc = "UTF-8";
	
	      // Output has the form =?UTF-8?Q?, then every byte as = plus hex digits, then ?=. Plain
	      // ASCII is escaped too, so "A" (byte 65) gives =?UTF-8?Q?=41?=.
	      sb.append("=?");
	      sb.append(fileEnc);
	      sb.append("?Q?");
	
	      byte[] bytes = hdrText.getBytes(fileEnc);
	      for (int i=0, cnt=bytes.length; i < cnt; i++) {
	        sb.append('=');
	        int b = bytes[i];
	        // Java bytes are signed, so bytes above 127 arrive negative. Adding 256 maps them back
	        // into 128..255; for example, -61 becomes 195, written as c3.
	        if (b < 0)
	          b += 256;
	        sb.append(Integer.toHexString(b));
	      }
	
	      sb.append("?=");
	      return sb.toString();
	    } catch (UnsupportedEncodingException uee) {
	    }
	    // Reached only if UTF-8 is unsupported, which every Java runtime must support. In that
	    // case the text is returned unencoded.
	    return hdrText;
	  }

}
