/*
 * Stands in for the host chat client's launcher: starts the framework and the application named in
 * config.ini with EclipseStarter.run, which shuts the framework down when the application returns, then
 * exits with the application's exit code.
 */
package stubs.host;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Main {

	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? ((Integer) result).intValue() : 0);
	}
}
