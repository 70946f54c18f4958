/*
 * Holds one permission code with its display title and whether it is checked.
 */
package dalnetia.v2.sharefolder.model;

public class PermissionItem {
    public String permission;
    public String title;
    public boolean isCheck;

    public PermissionItem(String permission, String title, boolean isCheck) {
        this.permission = permission;
        this.title = title;
        this.isCheck = isCheck;
    }
}
