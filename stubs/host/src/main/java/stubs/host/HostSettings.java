/*
 * Stand-in for the host chat client's configuration: every stand-in reads its settings from one
 * properties file named by the system property stubs.settings, loaded once on first use. A missing
 * property or file gives empty settings; tests may change a value at run time.
 */
package stubs.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class HostSettings {

	private static Properties _settings = null;

	private static synchronized Properties settings() {
		if (_settings == null) {
			_settings = new Properties();
			String path = System.getProperty("stubs.settings"); //$NON-NLS-1$
			if (path != null) {
				try {
					InputStream in = new FileInputStream(path);
					try {
						_settings.load(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return _settings;
	}

	/** the value of a setting, null when absent */
	public static String get(String key) {
		return settings().getProperty(key);
	}

	public static String get(String key, String def) {
		return settings().getProperty(key, def);
	}

	/** changes a setting at run time; null removes it */
	public static void set(String key, String value) {
		if (value == null)
			settings().remove(key);
		else
			settings().setProperty(key, value);
	}

	/** the names of all settings, a snapshot */
	public static Set names() {
		return settings().stringPropertyNames();
	}
}
