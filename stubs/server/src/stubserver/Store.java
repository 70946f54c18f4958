// Stand-in of the web-disk server, used for local runs and tests (not the real server).
// Store: the server's state (tree, contents, versions, trash, favourites, notification flags,
// activity log, memos, shares, mail records, sessions), kept on disk under the data folder.
package stubserver;

import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Store {

    /** A folder or file. Roots have a KIND (MY, CLOUD, COMPANY) and an owner; others inherit both. */
    static final class Node implements Serializable {
        private static final long serialVersionUID = 1L;
        String key, parent, name, kind = "", owner, creator;
        boolean dir, pending, trashed;
        long size, time;
        String md5 = "", blob;
        String trashedBy;
        List<Version> versions = new ArrayList<>();
    }

    /** An older content of a file, with its own key. */
    static final class Version implements Serializable {
        private static final long serialVersionUID = 1L;
        String key, name, md5, blob, user;
        long size, time;
    }

    static final class LogEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String user, type, msg, key;
        long time;
        List<String> path; // keys of the item and its ancestors when the event happened
    }

    static final class Memo implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String key, user, text;
        long time;
    }

    static final class Share implements Serializable {
        private static final long serialVersionUID = 1L;
        boolean group;
        String id, name, priv, sub;
    }

    static final class Mail implements Serializable {
        private static final long serialVersionUID = 1L;
        int id, downloads;
        String user, title, fileKey, count, expire, text, token;
        List<String> to;
        long time;
    }

    static final class Session implements Serializable {
        private static final long serialVersionUID = 1L;
        String token, user, lang, device, pcName;
        long created;
    }

    static final class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        Map<String, Node> nodes = new LinkedHashMap<>();
        Map<String, Set<String>> stars = new HashMap<>();
        Map<String, Map<String, Long>> notis = new HashMap<>(); // user -> item key -> since (millis)
        Map<String, List<Share>> shares = new HashMap<>();
        Map<String, List<String>> recentMail = new HashMap<>();
        List<LogEntry> log = new ArrayList<>();
        List<Memo> memos = new ArrayList<>();
        List<Mail> mails = new ArrayList<>();
        Map<String, Session> sessions = new HashMap<>();
        int nextKey = 1, nextLog = 1, nextMemo = 1, nextMail = 1, nextBlob = 1;
    }

    /** One user of the settings file. */
    static final class User {
        String id, password, name, email;
        List<String> groups = new ArrayList<>();
    }

    static final class Group {
        String id, name, parent;
    }

    static final String COMPANY_KEY = "org";
    static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    final Path dir, blobs, thumbs, tmp, outbox;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    Data d;
    private transient Map<String, List<Node>> kidsIndex;

    Store(Path dir, Properties p) throws IOException {
        this.dir = dir;
        blobs = dir.resolve("blobs");
        thumbs = dir.resolve("thumbs");
        tmp = dir.resolve("tmp");
        outbox = dir.resolve("outbox");
        for (Path x : List.of(blobs, thumbs, tmp, outbox)) Files.createDirectories(x);
        loadDirectory(p);
        Path state = dir.resolve("state.ser");
        if (Files.exists(state)) {
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(state)))) {
                d = (Data) in.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        } else {
            d = new Data();
        }
        seed();
        save();
    }

    private void loadDirectory(Properties p) {
        for (String g : list(p.getProperty("groups", ""))) {
            Group gr = new Group();
            gr.id = g;
            gr.name = p.getProperty("group." + g + ".name", g);
            gr.parent = p.getProperty("group." + g + ".parent", "").trim();
            groups.put(g, gr);
        }
        for (String u : list(p.getProperty("users", ""))) {
            User us = new User();
            us.id = u;
            us.password = p.getProperty("user." + u + ".password", "");
            us.name = p.getProperty("user." + u + ".name", u);
            us.email = p.getProperty("user." + u + ".email", u + "@localhost");
            us.groups.addAll(list(p.getProperty("user." + u + ".group", "")));
            users.put(u, us);
        }
    }

    static List<String> list(String s) {
        List<String> r = new ArrayList<>();
        for (String x : s.split(",")) if (!x.isBlank()) r.add(x.trim());
        return r;
    }

    /** Each user gets a personal root (MY) and a camera/sync root (CLOUD); all share the company root. */
    private void seed() {
        long now = System.currentTimeMillis();
        if (!d.nodes.containsKey(COMPANY_KEY)) {
            Node c = new Node();
            c.key = COMPANY_KEY; c.parent = ""; c.name = "Company"; c.kind = "COMPANY"; c.owner = "";
            c.dir = true; c.time = now;
            add(c);
        }
        for (User u : users.values()) {
            if (root(u.id, "MY") == null) newRoot(u.id, "MY", "My Folder", now);
            if (root(u.id, "CLOUD") == null) newRoot(u.id, "CLOUD", "Cloud", now);
        }
    }

    private void newRoot(String user, String kind, String name, long now) {
        Node n = new Node();
        n.key = newKey("d"); n.parent = ""; n.name = name; n.kind = kind; n.owner = user; n.dir = true; n.time = now;
        add(n);
    }

    Node root(String user, String kind) {
        for (Node n : kids("")) if (kind.equals(n.kind) && user.equals(n.owner)) return n;
        return null;
    }

    // ---- persistence -------------------------------------------------------------------

    void save() throws IOException {
        Path tmpState = dir.resolve("state.ser.tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(tmpState)))) {
            out.writeObject(d);
        }
        Files.move(tmpState, dir.resolve("state.ser"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    String newKey(String prefix) { return prefix + (d.nextKey++); }

    String newBlob() { return "b" + (d.nextBlob++); }

    Path blob(String name) { return blobs.resolve(name); }

    void dropBlob(String name) {
        if (name == null) return;
        try {
            Files.deleteIfExists(blobs.resolve(name));
            Files.deleteIfExists(thumbs.resolve(name + ".png"));
        } catch (IOException ignored) { }
    }

    // ---- tree ----------------------------------------------------------------------------

    Node node(String key) { return key == null ? null : d.nodes.get(key); }

    void add(Node n) { d.nodes.put(n.key, n); kidsIndex = null; }

    void setParent(Node n, String parent) { n.parent = parent; kidsIndex = null; }

    List<Node> kids(String key) {
        if (kidsIndex == null) {
            kidsIndex = new HashMap<>();
            for (Node n : d.nodes.values()) kidsIndex.computeIfAbsent(n.parent, k -> new ArrayList<>()).add(n);
        }
        return kidsIndex.getOrDefault(key, List.of());
    }

    Node parentOf(Node n) { return n.parent == null || n.parent.isEmpty() ? null : d.nodes.get(n.parent); }

    Node rootOf(Node n) {
        while (parentOf(n) != null) n = parentOf(n);
        return n;
    }

    boolean isRoot(Node n) { return n.parent == null || n.parent.isEmpty(); }

    String ownerOf(Node n) { return rootOf(n).owner; }

    /** Keys of n and all its ancestors, n first. */
    List<String> chain(Node n) {
        List<String> r = new ArrayList<>();
        for (Node x = n; x != null; x = parentOf(x)) r.add(x.key);
        return r;
    }

    boolean isAncestor(Node anc, Node n) {
        for (Node x = n; x != null; x = parentOf(x)) if (x == anc) return true;
        return false;
    }

    /** Visible in the normal tree: uploaded, and neither it nor an ancestor is in the trash. */
    boolean live(Node n) {
        if (n.pending) return false;
        for (Node x = n; x != null; x = parentOf(x)) if (x.trashed) return false;
        return true;
    }

    /** Live children (what a folder listing shows). */
    List<Node> liveKids(String key) {
        List<Node> r = new ArrayList<>();
        for (Node n : kids(key)) if (!n.pending && !n.trashed) r.add(n);
        return r;
    }

    long sizeOf(Node n) {
        if (!n.dir) return n.size;
        long s = 0;
        for (Node k : kids(n.key)) if (!k.pending && !k.trashed) s += sizeOf(k);
        return s;
    }

    Node child(String parent, String name) {
        for (Node n : kids(parent)) if (!n.trashed && name.equals(n.name)) return n;
        return null;
    }

    /** name, or "name (2).ext", "name (3).ext"... whichever is free in the parent. */
    String freeName(String parent, String name) {
        if (child(parent, name) == null) return name;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 2; ; i++) {
            String c = base + " (" + i + ")" + ext;
            if (child(parent, c) == null) return c;
        }
    }

    static String cleanName(String name) {
        if (name == null) return "";
        String s = name.replace('/', '_').replace('\\', '_').replaceAll("[\\x00-\\x1f]", "").trim();
        if (s.equals(".") || s.equals("..")) s = "_" + s;
        return s;
    }

    /** Removes n and everything under it for good (contents, versions, memos, flags, shares). */
    void purge(Node n) {
        for (Node k : new ArrayList<>(kids(n.key))) purge(k);
        dropBlob(n.blob);
        for (Version v : n.versions) dropBlob(v.blob);
        d.nodes.remove(n.key);
        kidsIndex = null;
        d.memos.removeIf(m -> m.key.equals(n.key));
        d.shares.remove(n.key);
        for (Set<String> s : d.stars.values()) s.remove(n.key);
        for (Map<String, Long> s : d.notis.values()) s.remove(n.key);
    }

    /** The file holding version key vk, or null. */
    Node fileOfVersion(String vk) {
        for (Node n : d.nodes.values()) for (Version v : n.versions) if (v.key.equals(vk)) return n;
        return null;
    }

    static Version version(Node n, String vk) {
        for (Version v : n.versions) if (v.key.equals(vk)) return v;
        return null;
    }

    // ---- users, groups, permissions ----------------------------------------------------------

    String userName(String id) {
        User u = users.get(id);
        return u == null ? id : u.name;
    }

    /** Whether user is in group g, or (sub) in a group below g. */
    boolean inGroup(String user, String g, boolean sub) {
        User u = users.get(user);
        if (u == null) return false;
        for (String ug : u.groups) {
            for (String x = ug; x != null && !x.isEmpty(); x = groups.containsKey(x) ? groups.get(x).parent : null) {
                if (x.equals(g)) return true;
                if (!sub) break;
            }
        }
        return false;
    }

    boolean matches(Share s, String user) {
        return s.group ? inGroup(user, s.id, "1".equals(s.sub)) : s.id.equals(user);
    }

    /** Share-list letters granted to user on this very folder, or null. */
    String aclLetters(Node n, String user) {
        String r = null;
        for (Share s : d.shares.getOrDefault(n.key, List.of())) {
            if (matches(s, user)) r = union(r == null ? "" : r, s.priv == null ? "" : s.priv);
        }
        return r;
    }

    static String union(String a, String b) {
        StringBuilder r = new StringBuilder();
        for (char c : "UDMXAS".toCharArray()) if (a.indexOf(c) >= 0 || b.indexOf(c) >= 0) r.append(c);
        return r.toString();
    }

    /**
     * Item permission letters (U upload, D download/copy, M rename, X delete, S share) of user on
     * n, "" for read-only, or null when the user cannot see n at all. Roots only take uploads.
     */
    String priv(String user, Node n) {
        Node root = rootOf(n);
        if ("COMPANY".equals(root.kind) || user.equals(root.owner)) return n == root ? "U" : "UDMXS";
        String letters = null;
        for (Node x = n; x != null && x != root; x = parentOf(x)) {
            String l = aclLetters(x, user);
            if (l != null) {
                if (x == n) l = l.replace("M", "").replace("X", ""); // the shared folder itself stays put
                letters = union(letters == null ? "" : letters, l);
            }
        }
        if (letters == null) return null;
        return letters.replace("A", "");
    }

    /** The top-most folder through which user reaches n by a share, or null. */
    Node shareTop(String user, Node n) {
        Node top = null;
        for (Node x = n; x != null; x = parentOf(x)) if (aclLetters(x, user) != null) top = x;
        return top;
    }

    /** Display path "/My Folder/sub/a.jpg"; items reached through a share start at "/Shared". */
    String path(String user, Node n) {
        Node root = rootOf(n);
        Node top = ("COMPANY".equals(root.kind) || user.equals(root.owner)) ? null : shareTop(user, n);
        List<String> names = new ArrayList<>();
        for (Node x = n; x != null; x = parentOf(x)) {
            names.add(0, x.name);
            if (x == top) { names.add(0, "Shared"); break; }
        }
        return "/" + String.join("/", names);
    }

    /** Whether user sees n in its trash listing: n is a trashed top item they trashed or own. */
    boolean inTrashOf(String user, Node n) {
        if (!n.trashed || n.pending) return false;
        for (Node x = parentOf(n); x != null; x = parentOf(x)) if (x.trashed) return false;
        return user.equals(n.trashedBy) || user.equals(ownerOf(n));
    }

    // ---- log ---------------------------------------------------------------------------------

    void log(String user, String type, Node n, String msg) {
        LogEntry e = new LogEntry();
        e.id = d.nextLog++;
        e.user = user;
        e.type = type;
        e.time = System.currentTimeMillis();
        e.key = n == null ? "" : n.key;
        e.path = n == null ? List.of() : chain(n);
        e.msg = msg;
        d.log.add(e);
    }

    /** Whether user may see the event: their own, or about an item they can still reach. */
    boolean canSee(String user, LogEntry e) {
        if (user.equals(e.user)) return true;
        for (String k : e.path) {
            Node n = node(k);
            if (n != null) return priv(user, n) != null;
        }
        return false;
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME_FMT);
    }

    /** A time for log messages, e.g. 2024-01-31 13:05. */
    static String readable(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String timezone() {
        int secs = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
        return String.format("%s%02d:%02d", secs < 0 ? "-" : "+", Math.abs(secs) / 3600, Math.abs(secs) / 60 % 60);
    }

    static String md5(Path f) throws IOException {
        try (InputStream in = Files.newInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int r; (r = in.read(buf)) > 0; ) md.update(buf, 0, r);
            return HexFormat.of().formatHex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
