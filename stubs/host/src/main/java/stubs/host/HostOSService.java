/*
 * Stand-in for the host chat client's secure store: keeps the values in a properties file, so a
 * restart reads them again.
 */
package stubs.host;

import com.ibm.rcp.services.os.OSService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class HostOSService implements OSService {

	private File _file;
	private Properties _values = new Properties();

	public HostOSService(File file) {
		_file = file;
		_file.getParentFile().mkdirs();
		if (_file.exists()) {
			try {
				InputStream in = new FileInputStream(_file);
				try {
					_values.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public synchronized String secureRead(String alias) {
		return _values.getProperty(alias);
	}

	/** stores the value (null removes it) and writes the file; false when it cannot be written */
	public synchronized boolean secureWrite(String alias, String value) {
		if (value == null)
			_values.remove(alias);
		else
			_values.setProperty(alias, value);
		try {
			OutputStream out = new FileOutputStream(_file);
			try {
				_values.store(out, null);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
