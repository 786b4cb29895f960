package com.ibm.socnet.client.base;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Test harness: with bootdelegation=* every class is defined by the application class loader, so
 * FrameworkUtil.getBundle asks this helper (META-INF/services), which maps a class's jar or folder
 * to the bundle installed from it.
 */
public class ClasspathFrameworkUtilHelper implements FrameworkUtilHelper {

	static final Map BY_PATH = new HashMap();

	public Optional<Bundle> getBundle(Class<?> c) {
		CodeSource cs = c.getProtectionDomain().getCodeSource();
		URL u = cs == null ? null : cs.getLocation();
		if (u == null || !"file".equals(u.getProtocol()))
			return Optional.empty();
		synchronized (BY_PATH) {
			return Optional.ofNullable((Bundle) BY_PATH.get(new File(u.getPath()).getAbsolutePath()));
		}
	}
}
