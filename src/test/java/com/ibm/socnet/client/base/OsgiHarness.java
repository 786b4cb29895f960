/*
 * Starts a single OSGi framework for the test JVM. It first writes a settings file that names a
 * free local port and publishes its path as a system property, then builds the framework
 * configuration. Every class-path entry whose manifest has a Bundle-SymbolicName is installed in
 * place, with the framework's own jar skipped. Each installed entry is also recorded in
 * ClasspathFrameworkUtilHelper.BY_PATH by its absolute path, the same key that the helper builds
 * from a class's code source. Once the framework starts, bundles are ordered by their required
 * wires, with four core bundles taken first, and every bundle that is not a fragment is started.
 * Tests call start from @BeforeClass and may call waitForJobs afterwards.
 */
package com.ibm.socnet.client.base;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Test harness: starts Equinox once per test JVM with every bundle of the test class path (the
 * plug-in, the stand-ins, Eclipse), bootdelegation=* so that bundles and tests share one copy of
 * every class, and every bundle started, dependencies first, as the host starts them. The
 * stand-ins' settings are written first, with a free port for the local server stand-in.
 */
public final class OsgiHarness {

	/**
	 * A non-null value marks the framework as started; it is never cleared, so start does its work
	 * only once.
	 */
	static Framework _fw;

	/** URL of the local social-network server stand-in */
	public static String SERVER;

	public static synchronized void start() throws Exception {
		if (_fw != null)
			return;
		// The work directory is wiped first so that no framework storage from an earlier run is
		// reused.
		File work = new File(System.getProperty("osgi.work", "target/osgi")).getAbsoluteFile();
		deleteTree(work);
		work.mkdirs();
		// The settings are written before any bundle is installed, so the stubs.settings property
		// is already set when bundles start.
		writeSettings(new File(work, "stubs.properties"));

		Map cfg = new HashMap();
		cfg.put(Constants.FRAMEWORK_STORAGE, new File(work, "configuration").getPath());
		cfg.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		// Makes the application class loader the bundles' parent, so the classes delegated there
		// are the same ones the tests load.
		cfg.put("osgi.parentClassloader", "app");
		cfg.put("osgi.instance.area", new File(work, "workspace").toURI().toString());
		cfg.put("osgi.user.area", new File(work, "user").toURI().toString());
		// Uses the first FrameworkFactory found on the class path; if there is none, next()
		// throws.
		_fw = ((FrameworkFactory) ServiceLoader.load(FrameworkFactory.class).iterator().next()).newFramework(cfg);
		_fw.init();
		BundleContext ctx = _fw.getBundleContext();
		// Surefire's own class-path property is preferred; outside Surefire, java.class.path is
		// used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List installed = new ArrayList();
		String[] entries = cp.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			File f = new File(entries[i]).getAbsoluteFile();
			String bsn = symbolicName(f);
			// Skips plain jars without a symbolic name, and the framework's jar, which is already
			// the system bundle.
			if (bsn == null || bsn.equals("org.eclipse.osgi"))
				continue;
			// A reference: URL installs the bundle in place, so its code source stays the
			// class-path entry itself.
			Bundle b = ctx.installBundle("reference:" + f.toURI());
			synchronized (ClasspathFrameworkUtilHelper.BY_PATH) {
				ClasspathFrameworkUtilHelper.BY_PATH.put(f.getPath(), b);
			}
			installed.add(b);
		}
		_fw.start();
		List ordered = new ArrayList();
		Set seen = new HashSet();
		// These four bundles and their dependencies are ordered first, so they start before
		// everything else.
		String[] early = { "org.apache.felix.scr", "org.eclipse.equinox.event", "org.eclipse.equinox.common", "org.eclipse.core.runtime" };
		for (int i = 0; i < early.length; i++) {
			Bundle[] all = ctx.getBundles();
			for (int j = 0; j < all.length; j++)
				if (early[i].equals(all[j].getSymbolicName()))
					visit(all[j], seen, ordered);
		}
		for (int i = 0; i < installed.size(); i++)
			visit((Bundle) installed.get(i), seen, ordered);
		for (int i = 0; i < ordered.size(); i++) {
			Bundle b = (Bundle) ordered.get(i);
			// Fragments cannot be started, so any bundle with a Fragment-Host header is skipped.
			if (b.getHeaders().get(Constants.FRAGMENT_HOST) == null)
				b.start();
		}
		// On JVM exit the framework is stopped, with a wait of up to 20 seconds; any error is
		// ignored.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					_fw.stop();
					_fw.waitForStop(20000);
				} catch (Exception e) {
				}
			}
		});
	}

	/** the settings of the stand-ins; the managed server is the local server stand-in */
	static void writeSettings(File file) throws Exception {
		Properties p = new Properties();
		p.load(OsgiHarness.class.getResourceAsStream("/stubs.properties"));
		// Binding port 0 lets the system choose a free port, which is read and released before the
		// server in the bundles binds it.
		ServerSocket socket = new ServerSocket(0);
		SERVER = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		// The port is the text after the last colon of SERVER.
		p.setProperty("server.port", SERVER.substring(SERVER.lastIndexOf(':') + 1));
		p.setProperty("managed.com.ibm.lconn.client.base.server", SERVER);
		FileOutputStream out = new FileOutputStream(file);
		p.store(out, null);
		out.close();
		System.setProperty("stubs.settings", file.getPath());
	}

	/** waits until no background job is left */
	public static void waitForJobs() throws Exception {
		// The first sleep gives start-up jobs time to be scheduled; after that the job manager is
		// polled every 50 ms until it is idle.
		Thread.sleep(200);
		while (!Job.getJobManager().isIdle())
			Thread.sleep(50);
	}

	/**
	 * Walks dependencies depth-first and adds a bundle only after its providers, so the list holds
	 * providers before the bundles that need them. The seen set stops cycles and duplicates, while
	 * self-wires and the system bundle (id 0) are not followed. A bundle with no wiring is added
	 * without dependencies.
	 */
	static void visit(Bundle b, Set seen, List out) {
		if (!seen.add(b))
			return;
		BundleWiring w = (BundleWiring) b.adapt(BundleWiring.class);
		if (w != null) {
			List wires = w.getRequiredWires(null);
			for (int i = 0; i < wires.size(); i++) {
				Bundle dep = ((BundleWire) wires.get(i)).getProvider().getBundle();
				if (dep != b && dep.getBundleId() != 0)
					visit(dep, seen, out);
			}
		}
		out.add(b);
	}

	/**
	 * Reads the manifest from a directory or a jar and returns the symbolic name without its
	 * directives, e.g. "a.b; singleton:=true" gives "a.b". Any failure returns null, so the entry
	 * is skipped.
	 */
	static String symbolicName(File f) {
		try {
			Manifest mf;
			if (f.isDirectory()) {
				File m = new File(f, "META-INF/MANIFEST.MF");
				if (!m.isFile())
					return null;
				java.io.FileInputStream in = new java.io.FileInputStream(m);
				mf = new Manifest(in);
				in.close();
			} else {
				JarFile jf = new JarFile(f);
				mf = jf.getManifest();
				jf.close();
			}
			String v = mf == null ? null : mf.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			return v == null ? null : v.split(";")[0].trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes children before their parent. A missing path yields null from listFiles and a quiet
	 * false from delete.
	 */
	static void deleteTree(File f) {
		File[] kids = f.listFiles();
		if (kids != null)
			for (int i = 0; i < kids.length; i++)
				deleteTree(kids[i]);
		f.delete();
	}
}
