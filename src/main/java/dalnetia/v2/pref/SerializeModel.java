/*
 * Abstract Serializable base whose fixed serialVersionUID keeps saved streams readable after
 * compatible class changes.
 */
package dalnetia.v2.pref;

import java.io.Serializable;

public abstract class SerializeModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
