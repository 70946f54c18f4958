package dalnetia.v2.util;

import dalnetia.v2.controller.ExtMapping;

/**
 * File-type icons.
 */
public class IconUtils {

    /**
     * Icon resource for a file extension without its dot ("pdf"); an unknown or empty extension
     * gives the default file icon.
     */
    public static int getIconFromExtension(String extension) {
        return ExtMapping.getResourceExt(extension == null ? "" : extension);
    }
}
