/*
 * Stand-in of net.sqlcipher.SQLException for running the app under Robolectric on the JVM.
 * The stand-in net.sqlcipher.database classes hand on to Android's own android.database.sqlite
 * classes and raise this in place of the android.database.SQLException those throw.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

	public SQLException(String error, Throwable cause) {
		super(error, cause);
	}
}
