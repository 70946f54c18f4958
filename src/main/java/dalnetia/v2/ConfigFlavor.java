/*
 * Build-variant switches and identifiers, read as fixed constants by the rest of the app.
 */
package dalnetia.v2;

public class ConfigFlavor {

    public static final boolean mIsGroupwareFlavor = true;

    public static final String DEFAULT_DOMAIN = "";

    public static final String CHANNEL_ID = "DALNETIA_MIRARIA";

    public static final String CHANNEL_KEEP_ID = "DALNETIA_MIRARIA_KEEP";

}
