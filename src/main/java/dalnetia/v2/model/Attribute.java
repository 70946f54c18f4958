package dalnetia.v2.model;

/**
 * The "attributes" object of a contact tree node: whether it is a user or a group, its names and
 * numbers, and the address-book folder it belongs to.
 */
public class Attribute {

    private String type;
    private String cn;
    private String userno;
    private String groupno;
    private boolean top;
    private boolean share;
    private String folder;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public void setGroupno(String groupno) {
        this.groupno = groupno;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
