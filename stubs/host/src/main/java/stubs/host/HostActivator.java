/*
 * Stand-in for the host chat client's own bundle activator: registers the secure store as the OS
 * service, its file in the user area (which -clean keeps), and, when the setting server.port is
 * present, starts the local social-network server.
 */
package stubs.host;

import com.ibm.rcp.services.os.OSService;

import java.io.File;
import java.net.URL;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class HostActivator implements BundleActivator {

	private boolean _serverStarted = false;

	public void start(BundleContext context) throws Exception {
		context.registerService(OSService.class.getName(),
				new HostOSService(new File(new URL(context.getProperty("osgi.user.area")).getPath(), "secure.properties")), null); //$NON-NLS-1$ //$NON-NLS-2$
		if (HostSettings.get("server.port") != null) { //$NON-NLS-1$
			LocalServer.start();
			_serverStarted = true;
		}
	}

	public void stop(BundleContext context) throws Exception {
		if (_serverStarted) {
			_serverStarted = false;
			LocalServer.stop();
		}
	}
}
