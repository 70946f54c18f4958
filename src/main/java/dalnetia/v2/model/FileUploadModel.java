package dalnetia.v2.model;

/**
 * One upload source in the chooser: its id (handled by MainActivity), its title and its icon
 * glyph text.
 */
public class FileUploadModel {

    private int id;
    private String name;
    private String iconRes;

    public FileUploadModel(int id, String name, String iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconRes() {
        return iconRes;
    }
}
