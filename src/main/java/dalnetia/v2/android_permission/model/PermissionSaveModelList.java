/*
 * String-keyed map of permission outcomes whose lookup treats a missing or null entry as not
 * agreed.
 */
package dalnetia.v2.android_permission.model;

import java.util.HashMap;

public class PermissionSaveModelList extends HashMap<String, Boolean> {

    public boolean hasAgreePermission(String key) {
        Boolean value = get(key);
        return value != null && value;
    }
}
