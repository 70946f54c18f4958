package dalnetia.v2.model;

/**
 * One row of the settings screen: a key telling which setting it opens and its title. Key -1 is
 * the empty row that separates sections.
 */
public class DalneTiaSettingModel {

    public static final int PROFILE = 0;
    public static final int GENERAL = 1;
    public static final int UPLOADPHOTO = 2;
    public static final int LOCALACCSESS = 3;
    public static final int SYSTEMSETTING = 4;
    public static final int VERSION = 5;

    private int key;
    private String title;

    public DalneTiaSettingModel(int key) {
        this(key, "");
    }

    public DalneTiaSettingModel(int key, String title) {
        this.key = key;
        this.title = title;
    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
