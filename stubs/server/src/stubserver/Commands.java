// Stand-in of the web-disk server, used for local runs and tests (not the real server).
// Commands: the XML commands posted to /cgi-bin/cloudXml.cgi, each answered from the Store.
package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubserver.Store.Group;
import stubserver.Store.LogEntry;
import stubserver.Store.Mail;
import stubserver.Store.Memo;
import stubserver.Store.Node;
import stubserver.Store.Session;
import stubserver.Store.Share;
import stubserver.Store.User;
import stubserver.Store.Version;

/**
 * Turns one posted XML command into one XML reply string, reading and changing the shared Store s.
 * Replies built with X always start with <XML>; a bare "-1" or "-3" is the failure answer used
 * where no reply document is built.
 */
final class Commands {
    static final int THUMB_SIZE = 160;
    /**
     * Keys of the virtual folders: rootList and virtualDir hand them out as KEY values, and list()
     * recognises them in place of a real node key.
     */
    static final String STAR = "star", TRASH = "trash", SHARE = "share";
    /**
     * Source of the random bytes for session tokens (login) and download-link tokens (mail).
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Shared with the upload path: handle, thumbnail and finishUpload each take the monitor of s
     * before touching its data.
     */
    final Store s;

    Commands(Store s) { this.s = s; }

    // ---- entry point -------------------------------------------------------------------------

    /** Answers one command body. host is the Host header, used for mailed links. */
    String handle(byte[] body, String host) {
        Element cmd;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations refused, a body that carries one fails to parse and is
            // answered with "-1". No entity can be declared, so none can be expanded.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(new String(body, StandardCharsets.UTF_8))));
            // The command is the first element child of the root element. The root's own tag name
            // is not checked.
            cmd = firstChild(doc.getDocumentElement(), null);
        } catch (Exception e) {
            return "-1";
        }
        // A well-formed body whose root has no element child is not a command.
        if (cmd == null) return "-1";
        String name = cmd.getTagName();
        try {
            // THUMBNAIL changes nothing, so it skips the save that every other command gets.
            if (name.equals("THUMBNAIL")) return thumbnail(cmd); // locks only while looking up
            // Running the command and the save under one lock keeps requests from seeing or saving
            // half-made changes. The save also runs after reads and after commands that answered
            // "-1". If dispatch throws, the save is skipped, and whatever it had already changed
            // in memory waits for the next save.
            synchronized (s) {
                String reply = dispatch(name, cmd, host);
                s.save();
                return reply;
            }
        } catch (Exception e) {
            // Every failure reaches the client only as "-1"; the detail goes to standard error.
            System.err.println("stub-server: " + name + " failed: " + e);
            e.printStackTrace();
            return "-1";
        }
    }

    private String dispatch(String name, Element cmd, String host) throws IOException {
        // LOGIN is the only command handled without a valid SESSION attribute.
        if (name.equals("LOGIN")) return login(cmd);
        String u = user(cmd.getAttribute("SESSION"));
        if (u == null) {
            Element file = name.equals("PUT") ? firstChild(cmd, "FILE") : null;
            // The upload-key parsers read FILE's text as the status; a bare number would be read
            // as "name exists" and retried forever, so they get a FILE with -3 instead.
            return file != null ? fileStatus(file.getAttribute("NAME"), "", "", null, -3) : "-3";
        }
        // Each handler receives the user id resolved from the session. Unknown command names fall
        // through to "-1".
        switch (name) {
            case "LIST": return list(u, cmd);
            case "FIND": return find(u, cmd);
            case "INFO": return info(u, cmd);
            case "PUT": return put(u, cmd);
            case "DEL": return del(u, cmd);
            case "RENAME": return rename(u, cmd);
            case "FAVORITE": return favorite(u, cmd);
            case "COPY": case "MOVE": return copyMove(u, cmd, name.equals("MOVE"));
            case "RESTORE": return restore(u, cmd);
            case "EMPTYTRASH": return emptyTrash(u);
            case "SETNOTIFICATION": return setNotification(u, cmd);
            case "LOG": return log(u, cmd);
            case "LOGRECENT": return logRecent(u);
            case "MEMO": return memos(u, cmd);
            case "MEMOWRITE": return memoWrite(u, cmd);
            case "MEMODEL": return memoDel(u, cmd);
            case "HISTORY": return history(u, cmd);
            case "HISTORYRESTORE": return historyRestore(u, cmd);
            case "SHAREGET": return shareGet(u, cmd);
            // ORG needs a valid session, but what it answers does not depend on which user asks.
            case "ORG": return org(cmd);
            case "SHARESET": return shareSet(u, cmd);
            case "RECENTMAIL": return recentMail(u);
            case "MAIL": return mail(u, cmd, host);
            default: return "-1";
        }
    }

    /** The user of a session token, or null. */
    String user(String token) {
        // The token is trimmed before lookup. DOM's getAttribute gives "" for a missing attribute,
        // so through dispatch this only misses; the null test covers other callers.
        Session ses = token == null ? null : s.d.sessions.get(token.trim());
        // A session whose user is no longer in s.users is treated as no session at all.
        return ses != null && s.users.containsKey(ses.user) ? ses.user : null;
    }

    // ---- LOGIN -------------------------------------------------------------------------------

    private String login(Element c) {
        String id = c.getAttribute("ID").trim();
        String pw = c.getAttribute("PASSWORD");
        // With ENCODE="base64", PASSWORD holds Base64 of the UTF-8 password. Whitespace is
        // stripped first, so line-wrapped Base64 still decodes.
        if ("base64".equalsIgnoreCase(c.getAttribute("ENCODE"))) {
            try {
                pw = new String(Base64.getDecoder().decode(pw.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // Undecodable Base64 yields null. equals(null) is false, so the attempt ends up as
                // a wrong password, code 110.
                pw = null;
            }
        }
        User user = s.users.get(id);
        X x = new X();
        // An unknown ID answers CODE 102, and a wrong password answers CODE 110 on the next line;
        // RESULT is -1 in both cases.
        if (user == null) return x.open("LOGIN").a("RESULT", "-1").a("CODE", "102").end().close("LOGIN").doc();
        if (!user.password.equals(pw)) return x.open("LOGIN").a("RESULT", "-1").a("CODE", "110").end().close("LOGIN").doc();
        Session ses = new Session();
        byte[] r = new byte[16];
        RANDOM.nextBytes(r);
        // The token is "S" followed by 32 lowercase hex digits taken from 16 random bytes.
        ses.token = "S" + HexFormat.of().formatHex(r);
        ses.user = id;
        ses.lang = c.getAttribute("LANGUAGE");
        ses.device = c.getAttribute("DEVICEID");
        ses.pcName = c.getAttribute("PCNAME");
        ses.created = System.currentTimeMillis();
        s.d.sessions.put(ses.token, ses);
        // RESULT carries the new session token, which later commands send back as SESSION.
        return x.open("LOGIN").a("RESULT", ses.token).a("ID", id).a("MAIL", user.email)
                .a("TIMEZONE", Store.timezone()).end().close("LOGIN").doc();
    }

    // ---- LIST / FIND / INFO --------------------------------------------------------------------

    private String list(String u, Element c) {
        Element dk = firstChild(c, "DIRKEY");
        // DIRKEY's text is the folder key; its OFFSET and LIMIT attributes page the rows. A LIMIT
        // of 0 or less means all rows.
        String key = dk == null ? "" : dk.getTextContent().trim();
        int offset = dk == null ? 0 : num(dk.getAttribute("OFFSET"), 0);
        int limit = dk == null ? 0 : num(dk.getAttribute("LIMIT"), 0);
        Element sort = firstChild(c, "SORT");
        X x = new X();
        // An empty or missing DIRKEY lists the fixed root rows instead of a folder.
        if (key.isEmpty()) return rootList(u, x, offset, limit);

        List<Node> items = new ArrayList<>();
        String lpriv = "";
        boolean trash = false;
        if (key.equals(STAR)) {
            // Favourite keys that no longer resolve, are not live, or are no longer accessible are
            // skipped in the listing but stay in the set.
            for (String k : s.d.stars.getOrDefault(u, Set.of())) {
                Node n = s.node(k);
                if (n != null && s.live(n) && s.priv(u, n) != null) items.add(n);
            }
        } else if (key.equals(TRASH)) {
            // Scans every node in the store. trash=true makes item() show each of these rows with
            // the fixed privilege "UX".
            for (Node n : s.d.nodes.values()) if (s.inTrashOf(u, n)) items.add(n);
            trash = true;
        } else if (key.equals(SHARE)) {
            items.addAll(sharedWith(u));
        } else {
            Node dir = s.node(key);
            // lpriv is assigned inside the condition. It becomes the reply's PRIV for a real
            // folder and stays "" for the three virtual lists.
            if (dir == null || !dir.dir || !s.live(dir) || (lpriv = s.priv(u, dir)) == null) return "-1";
            items.addAll(s.liveKids(key));
            // Children the user has no privilege on are dropped before sorting and counting.
            items.removeIf(n -> s.priv(u, n) == null);
        }
        // Without a SORT element the order is by name, ascending. The field is SORT's text and the
        // direction is its ORDER attribute.
        sort(items, sort == null ? "name" : sort.getTextContent().trim(), sort == null ? "ASC" : sort.getAttribute("ORDER"));
        // COUNT is the total before paging, so the client can tell how many rows remain.
        x.open("LIST").a("PRIV", lpriv).a("COUNT", items.size()).end();
        // For 7 items, OFFSET 5 and LIMIT 5, end is 7 and rows 5 and 6 are written. A negative
        // offset only takes part in end: OFFSET -2 with LIMIT 5 gives end 3, so rows 0 to 2.
        int end = limit <= 0 ? items.size() : Math.min(items.size(), offset + limit);
        for (int i = Math.max(0, offset); i < end; i++) item(x, u, items.get(i), trash);
        return x.close("LIST").doc();
    }

    /** Root: the user's folder, the sync folder, the company folder, shared, trash, and favourites. */
    private String rootList(String u, X x, int offset, int limit) {
        // A missing MY root leaves my null, and the Shared and Trash rows then fail when they read
        // my.time.
        Node my = s.root(u, "MY"), cloud = s.root(u, "CLOUD"), org = s.node(Store.COMPANY_KEY);
        // COUNT is always 5: the pageable rows. Favorites is written after them and is not
        // counted.
        x.open("LIST").a("PRIV", "").a("COUNT", 5).end();
        List<Runnable> rows = List.of(
                () -> item(x, u, my, false),
                () -> item(x, u, cloud, false),
                () -> item(x, u, org, false),
                () -> virtualDir(x, u, "Shared", SHARE, "PUBLIC", my.time),
                () -> virtualDir(x, u, "Trash", TRASH, "TRASH", my.time));
        // Paging works the same way as in list(), but over the five fixed rows.
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        for (int i = Math.max(0, offset); i < end; i++) rows.get(i).run();
        // Favorites is written whatever OFFSET and LIMIT say.
        virtualDir(x, u, "Favorites", STAR, "FAVORITE", my.time);
        return x.close("LIST").doc();
    }

    private void virtualDir(X x, String u, String name, String key, String kind, long time) {
        // These rows have size 0, no sync, empty PRIV and no share mark. Their KEY is STAR, TRASH
        // or SHARE, which list() maps back to the matching branch.
        x.open("DIR").a("NAME", name).a("TIME", Store.time(time)).a("SIZE", 0).a("KEY", key).a("PKEY", "")
                .a("KIND", kind).a("SYNC", 0).a("MEMO", 0).a("PRIV", "").a("NOTIFICATION", "N").a("SHARE", 0)
                .a("INTRASH", "N").a("STAR", "N").selfClose();
    }

    /** Top-most live folders of other users shared with u. */
    private List<Node> sharedWith(String u) {
        List<Node> r = new ArrayList<>();
        // Only folders that have a share list are candidates.
        for (String k : s.d.shares.keySet()) {
            Node n = s.node(k);
            // Skips files, folders that are not live, folders the user owns, and folders under the
            // company root, which rootList already offers.
            if (n == null || !n.dir || !s.live(n) || u.equals(s.ownerOf(n)) || "COMPANY".equals(s.rootOf(n).kind)) continue;
            // aclLetters must grant u something. Requiring shareTop to return n itself keeps a
            // shared folder out of the list when a shared folder above it already appears there.
            if (s.aclLetters(n, u) != null && s.shareTop(u, n) == n) r.add(n);
        }
        return r;
    }

    /** Folders first, then files; each by name, size or time, ASC or DESC. */
    private void sort(List<Node> items, String field, String order) {
        // Caches each node's size for this sort only, so sizeOf runs once per node rather than
        // once per comparison.
        Map<Node, Long> sizes = new HashMap<>();
        Comparator<Node> by;
        if (field.equals("size")) by = Comparator.comparingLong(n -> sizes.computeIfAbsent(n, s::sizeOf));
        else if (field.equals("time")) by = Comparator.comparingLong(n -> n.time);
        else by = Comparator.comparing((Node n) -> n.name, String.CASE_INSENSITIVE_ORDER);
        by = by.thenComparing(n -> n.name);
        // Reversing covers both the chosen field and the exact-name tie-break, but not the
        // folders-first rule added on the next line.
        if ("DESC".equalsIgnoreCase(order)) by = by.reversed();
        // false orders before true, so folders (!dir false) always come first. With DESC by size,
        // folders lead, and within each group the largest comes first.
        items.sort(Comparator.comparing((Node n) -> !n.dir).thenComparing(by));
    }

    /** One DIR or FILE row as LIST, FIND and the favourites/trash listings show it. */
    private void item(X x, String u, Node n, boolean inTrash) {
        // Rows in the trash listing always show "UX", whatever privilege the user would otherwise
        // have.
        String priv = inTrash ? "UX" : s.priv(u, n);
        // Counts the memos on this key by scanning the whole memo list.
        int memos = (int) s.d.memos.stream().filter(m -> m.key.equals(n.key)).count();
        boolean star = s.d.stars.getOrDefault(u, Set.of()).contains(n.key);
        boolean noti = s.d.notis.getOrDefault(u, Map.of()).containsKey(n.key);
        x.open(n.dir ? "DIR" : "FILE").a("NAME", n.name).a("TIME", Store.time(n.time)).a("SIZE", s.sizeOf(n));
        // Only files carry MD5, and only folders carry KIND and SYNC.
        if (!n.dir) x.a("MD5", n.md5);
        // Root nodes have no parent and get an empty PKEY.
        x.a("KEY", n.key).a("PKEY", n.parent == null ? "" : n.parent);
        if (n.dir) x.a("KIND", n.kind).a("SYNC", "CLOUD".equals(n.kind) ? 1 : 0);
        x.a("MEMO", memos).a("PRIV", priv == null ? "" : priv).a("NOTIFICATION", noti ? "Y" : "N");
        // SHARE is 1 when the folder's share list is non-empty.
        if (n.dir) x.a("SHARE", s.d.shares.getOrDefault(n.key, List.of()).isEmpty() ? 0 : 1);
        x.a("INTRASH", n.trashed ? "Y" : "N").a("STAR", star ? "Y" : "N");
        // HISTORY is the number of earlier versions kept for the file, not counting the current
        // content.
        if (!n.dir) x.a("HISTORY", n.versions.size());
        x.selfClose();
    }

    private String find(String u, Element c) {
        // The keyword is lower-cased with the root locale, and the names it is tested against are
        // lowered the same way, so matching ignores case.
        String kw = c.getAttribute("KEYWORD").trim().toLowerCase(Locale.ROOT);
        String pkey = c.getAttribute("PKEY").trim();
        List<Node> scope = new ArrayList<>();
        // With no PKEY the search covers the user's two roots, the company root and the top shared
        // folders.
        if (pkey.isEmpty()) {
            scope.add(s.root(u, "MY"));
            scope.add(s.root(u, "CLOUD"));
            scope.add(s.node(Store.COMPANY_KEY));
            scope.addAll(sharedWith(u));
        } else {
            Node p = s.node(pkey);
            // A given PKEY must be a live folder the user has access to, or the answer is "-1".
            if (p == null || !p.dir || !s.live(p) || s.priv(u, p) == null) return "-1";
            scope.add(p);
        }
        List<Node> hits = new ArrayList<>();
        // An empty keyword returns no hits, with COUNT 0, rather than everything.
        if (!kw.isEmpty()) {
            for (Node root : scope) {
                // A scope folder itself becomes a hit only when it is not a root and not the PKEY
                // folder being searched in, for example a shared folder whose own name matches.
                if (!s.isRoot(root) && root.key != null && !root.key.equals(pkey) && root.name.toLowerCase(Locale.ROOT).contains(kw)) hits.add(root);
                collect(u, root, kw, hits);
            }
        }
        // Hits are shown folders first, then by name, whatever order the tree walk found them in.
        sort(hits, "name", "ASC");
        X x = new X().open("FIND").a("COUNT", hits.size()).end();
        for (Node n : hits) item(x, u, n, false);
        return x.close("FIND").doc();
    }

    private void collect(String u, Node dir, String kw, List<Node> hits) {
        // Depth-first over live children. A child without privilege is skipped together with
        // everything below it.
        for (Node n : s.liveKids(dir.key)) {
            if (s.priv(u, n) == null) continue;
            if (n.name.toLowerCase(Locale.ROOT).contains(kw)) hits.add(n);
            if (n.dir) collect(u, n, kw, hits);
        }
    }

    private String info(String u, Element c) {
        // The key comes from the text of a KEY child element.
        Node n = s.node(text(c, "KEY"));
        String priv = n == null ? null : s.priv(u, n);
        // Answers for live items and for items in this user's trash; anything else gets "-1".
        if (priv == null || !(s.live(n) || s.inTrashOf(u, n))) return "-1";
        // PATH must sit on the last start tag: one of the two client parsers keeps the last one.
        return new X().open("RESULT").a("RESULT", 1).a("NAME", n.name).a("TIME", Store.time(n.time))
                .a("SIZE", s.sizeOf(n)).a("MD5", n.md5).a("KEY", n.key).a("PKEY", n.parent)
                .a("MEMO", s.d.memos.stream().filter(m -> m.key.equals(n.key)).count()).a("PRIV", priv)
                .a("INTRASH", n.trashed ? "Y" : "N")
                .a("STAR", s.d.stars.getOrDefault(u, Set.of()).contains(n.key) ? "Y" : "N")
                .a("PATH", s.path(u, n)).selfClose().doc();
    }

    // ---- THUMBNAIL -------------------------------------------------------------------------------

    private String thumbnail(Element c) throws IOException {
        // Only the lookup runs under the lock. The decoding and scaling in thumb() run after the
        // lock is released.
        String key = text(c, "KEY"), blob = null;
        synchronized (s) {
            String u = user(c.getAttribute("SESSION"));
            // Answers "-3" for a bad session, as dispatch does for other commands.
            if (u == null) return "-3";
            Node n = s.node(key);
            // A key that is no node may be a version key; the thumbnail is then made from that
            // version's content, and n becomes the file that owns it.
            if (n == null && (n = s.fileOfVersion(key)) != null) {
                blob = Store.version(n, key).blob;
            } else if (n != null && !n.dir && !n.pending) {
                blob = n.blob;
            }
            // The privilege check is on the node, or on the owning file for a version, and clears
            // the blob when it fails.
            if (n == null || s.priv(u, n) == null) blob = null;
        }
        byte[] png = blob == null ? null : thumb(blob);
        // A missing item, no access, or content that is not an image all give the same reply: an
        // empty KEY and no text.
        if (png == null) return new X().open("THUMBNAIL").a("KEY", "").end().close("THUMBNAIL").doc();
        return new X().open("THUMBNAIL").a("KEY", key).end().text(Base64.getEncoder().encodeToString(png))
                .close("THUMBNAIL").doc();
    }

    /** A PNG of at most THUMB_SIZE px a side, made once per content and cached; null if not an image. */
    private byte[] thumb(String blob) {
        // The cache is keyed by blob id, so each stored content is scaled at most once until its
        // cache file is removed.
        Path cache = s.thumbs.resolve(blob + ".png");
        try {
            if (Files.exists(cache)) return Files.readAllBytes(cache);
            BufferedImage img = ImageIO.read(s.blob(blob).toFile());
            if (img == null) return null;
            // k is never above 1, so images are only shrunk. A 640×480 image gives k = 160/640 =
            // 0.25, which makes it 160×120.
            double k = Math.min(1.0, (double) THUMB_SIZE / Math.max(img.getWidth(), img.getHeight()));
            // Each side is at least 1 px. For 4000×10, k = 0.04, so the height rounds to 0 and is
            // raised to 1.
            int w = Math.max(1, (int) Math.round(img.getWidth() * k)), h = Math.max(1, (int) Math.round(img.getHeight() * k));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bytes);
            // The result is cached before it is returned. A failed cache write throws into the
            // catch and yields null.
            Files.write(cache, bytes.toByteArray());
            return bytes.toByteArray();
        } catch (Exception e) {
            // Any read, decode or write failure is treated as "not an image".
            return null;
        }
    }

    // ---- PUT: new folder, upload key, camera upload key -----------------------------------------

    private String put(String u, Element c) {
        Element dir = firstChild(c, "DIR"), file = firstChild(c, "FILE");
        // A DIR child creates a folder; otherwise a FILE child asks for an upload key.
        if (dir != null) return newFolder(u, dir);
        if (file == null) return "-1";
        // KIND="SYNC" marks a camera auto-upload, which picks its own folder instead of using
        // PKEY.
        if ("SYNC".equals(file.getAttribute("KIND"))) return cameraKey(u, c, file);
        return uploadKey(u, file);
    }

    private String newFolder(String u, Element e) {
        String name = Store.cleanName(e.getAttribute("NAME")), pkey = e.getAttribute("PKEY").trim();
        Node p = s.node(pkey);
        long now = System.currentTimeMillis();
        X x = new X().open("DIR");
        // The parent must be a live folder, and priv is the user's privilege on it.
        String priv = p == null || !p.dir || !s.live(p) ? null : s.priv(u, p);
        // Creating needs U on the parent, a non-empty cleaned name, and no child of that name,
        // whether folder or file.
        if (priv == null || !priv.contains("U") || name.isEmpty() || s.child(pkey, name) != null) {
            // Failure still echoes the name and parent, with an empty KEY and text 0.
            return x.a("KEY", "").a("NAME", name).a("PKEY", pkey).a("TIME", Store.time(now))
                    .a("TIMEZONE", Store.timezone()).end().text("0").close("DIR").doc();
        }
        Node n = newNode(u, p, name, true);
        s.log(u, "FOLDER", n, "Folder " + n.name + " created in " + s.path(u, p));
        // Success has text 1 and carries the new folder's key.
        return x.a("KEY", n.key).a("NAME", n.name).a("PKEY", p.key).a("TIME", Store.time(n.time))
                .a("TIMEZONE", Store.timezone()).end().text("1").close("DIR").doc();
    }

    private Node newNode(String u, Node parent, String name, boolean dir) {
        Node n = new Node();
        n.key = s.newKey(dir ? "d" : "f");
        n.parent = parent.key;
        n.name = name;
        n.dir = dir;
        // A new file stays pending until finishUpload stores its content. A folder is complete at
        // once.
        n.pending = !dir;
        n.creator = u;
        n.time = System.currentTimeMillis();
        s.add(n);
        // Only a folder bumps its parent's time here; for files, finishUpload bumps it once the
        // content arrives.
        if (dir) parent.time = n.time;
        return n;
    }

    /** Reserves the key a new file's bytes are then uploaded to; a file of the same name is overwritten (kept as a version). */
    private String uploadKey(String u, Element e) {
        String name = Store.cleanName(e.getAttribute("NAME")), pkey = e.getAttribute("PKEY").trim();
        Node p = s.node(pkey);
        // Status codes here: 3 no such folder, 2 no permission, 4 no name, -1 name taken by a
        // folder, and 1 key granted.
        if (p == null || !p.dir || !s.live(p)) return fileStatus(name, "", pkey, "No such folder", 3);
        String priv = s.priv(u, p);
        if (priv == null || !priv.contains("U")) return fileStatus(name, "", pkey, "No permission", 2);
        if (name.isEmpty()) return fileStatus(name, "", pkey, "No file name", 4);
        Node n = s.child(pkey, name);
        if (n != null && n.dir) return fileStatus(name, "", pkey, "A folder has this name", -1);
        // A pending file, even one someone else reserved, is handed out again without a write
        // check. finishUpload later requires the creator or write access on the parent.
        if (n != null && !n.pending && !canWrite(u, n)) return fileStatus(name, "", pkey, "No permission", 2);
        // An existing file keeps its key, so the upload replaces its content, and finishUpload
        // keeps the old content as a version.
        if (n == null) n = newNode(u, p, name, false);
        return fileStatus(n.name, n.key, pkey, null, 1);
    }

    /** Camera auto-upload: into the sync folder, under the path the client sends ("/Camera/model/name"). */
    private String cameraKey(String u, Element put, Element e) {
        // Camera uploads always start from the user's CLOUD root.
        Node dir = s.root(u, "CLOUD");
        // Strips one leading and one trailing double quote from the path text.
        String raw = e.getTextContent().trim().replaceAll("^\"|\"$", "");
        List<String> parts = new ArrayList<>();
        // "/Camera/Pixel/img.jpg" becomes [Camera, Pixel, img.jpg]. Empty segments from the
        // slashes are dropped, and each remaining segment is cleaned.
        for (String p : raw.split("/")) if (!p.isBlank()) parts.add(Store.cleanName(p));
        String name = Store.cleanName(e.getAttribute("NAME"));
        // With no NAME attribute, the last path segment is the file name. It is then removed from
        // the folder list in either case.
        if (name.isEmpty() && !parts.isEmpty()) name = parts.get(parts.size() - 1);
        if (!parts.isEmpty()) parts.remove(parts.size() - 1);
        // When only a file name was sent, the folder path becomes Camera/<PCNAME of the PUT>.
        if (parts.isEmpty()) parts = List.of("Camera", Store.cleanName(put.getAttribute("PCNAME")));
        if (name.isEmpty()) return fileStatus(name, "", dir.key, "No file name", 4);
        for (String folder : parts) {
            // A cleaned segment can still be empty, for example when PCNAME is missing, and is
            // then skipped rather than made into a folder.
            if (folder.isEmpty()) continue;
            Node next = s.child(dir.key, folder);
            // Missing folders along the path are created and logged one by one.
            if (next == null) {
                next = newNode(u, dir, folder, true);
                s.log(u, "FOLDER", next, "Folder " + folder + " created in " + s.path(u, dir));
            }
            // A file sitting where a folder is needed stops the upload with status 4.
            if (!next.dir) return fileStatus(name, "", dir.key, "A file has this name", 4);
            dir = next;
        }
        Node n = s.child(dir.key, name);
        if (n != null && n.dir) return fileStatus(name, "", dir.key, "A folder has this name", 4);
        // An existing file of that name is reused, as in uploadKey, so its old content becomes a
        // version.
        if (n == null) n = newNode(u, dir, name, false);
        // SIZE is how much the server already holds; the client always sends the whole file.
        return new X().open("FILE").a("NAME", n.name).a("SIZE", 0).a("KEY", n.key).a("PKEY", dir.key).end()
                .text("1").close("FILE").doc();
    }

    /**
     * The status goes in the FILE element's text, which the client reads as a number. MSG is
     * written only when one is given.
     */
    private static String fileStatus(String name, String key, String pkey, String msg, int status) {
        X x = new X().open("FILE").a("NAME", name).a("KEY", key).a("PKEY", pkey);
        if (msg != null) x.a("MSG", msg);
        return x.end().text(String.valueOf(status)).close("FILE").doc();
    }

    /**
     * Write access means the privilege string contains M or U.
     */
    boolean canWrite(String u, Node n) {
        String p = s.priv(u, n);
        return p != null && (p.contains("M") || p.contains("U"));
    }

    /**
     * Stores uploaded bytes (already in tmp) as the content of key. Returns an HTTP status:
     * 200 stored, 403 no permission, 404 no such key.
     */
    int finishUpload(String u, String key, Path tmp, long offset) throws IOException {
        // Takes the lock itself, because this path does not go through handle's lock and save.
        synchronized (s) {
            Node n = s.node(key);
            // Folders and unknown keys answer 404.
            if (n == null || n.dir) return 404;
            // A pending file may be filled by its creator or by anyone who can write to its
            // parent. An existing file needs write access on itself and must be live.
            if (n.pending ? !u.equals(n.creator) && !canWrite(u, s.parentOf(n)) : !canWrite(u, n) || !s.live(n)) return 403;
            // Resuming at offset N keeps the first N bytes of the current content and appends the
            // new upload. If the current content is shorter than N, all of it is kept.
            if (offset > 0 && n.blob != null) { // resume: keep the first offset bytes already held
                Path joined = s.tmp.resolve(tmp.getFileName() + ".join");
                try (OutputStream out = Files.newOutputStream(joined); InputStream old = Files.newInputStream(s.blob(n.blob))) {
                    // This wrapper passes on only the first offset bytes and drops the rest. With
                    // offset 1000 and 5000 old bytes, 1000 are written.
                    old.transferTo(new FilterOutputStream(out) {
                        long left = offset;
                        @Override public void write(byte[] b, int off, int len) throws IOException {
                            int k = (int) Math.min(len, left);
                            if (k > 0) { out.write(b, off, k); left -= k; }
                        }
                    });
                    // Appends the newly uploaded part behind the kept bytes, on the underlying
                    // stream.
                    Files.copy(tmp, out);
                }
                // The joined file takes tmp's place, so the steps below work the same for a
                // resumed upload and a fresh one.
                Files.move(joined, tmp, StandardCopyOption.REPLACE_EXISTING);
            }
            // New content always gets a new blob id, so the previous blob stays intact for the
            // version made below.
            String blob = s.newBlob();
            Files.move(tmp, s.blob(blob), StandardCopyOption.REPLACE_EXISTING);
            long now = System.currentTimeMillis();
            boolean isNew = n.pending;
            // Only an existing file that had content gets a version. Its user is the previous
            // creator, the one who uploaded that content.
            if (!isNew && n.blob != null) {
                Version v = new Version();
                v.key = s.newKey("v");
                v.name = n.name; v.md5 = n.md5; v.blob = n.blob; v.size = n.size; v.time = n.time;
                v.user = n.creator;
                n.versions.add(v);
            }
            n.blob = blob;
            n.size = Files.size(s.blob(blob));
            n.md5 = Store.md5(s.blob(blob));
            n.time = now;
            // The uploader becomes the file's creator from now on.
            n.creator = u;
            n.pending = false;
            Node p = s.parentOf(n);
            if (p != null) p.time = now;
            // The number in the message counts the current content: after two earlier versions it
            // reads "(version 3)".
            if (isNew) s.log(u, "UPLOAD", n, n.name + " uploaded to " + s.path(u, p));
            else s.log(u, "EDIT", n, n.name + " updated in " + s.path(u, p) + " (version " + (n.versions.size() + 1) + ")");
            // Saved here because handle's save does not cover this path.
            s.save();
            return 200;
        }
    }

    // ---- DEL / RENAME / FAVORITE / COPY / MOVE / RESTORE / EMPTYTRASH / SETNOTIFICATION ---------

    private String del(String u, Element c) {
        // Only PERMANENT="Y", in any case, deletes for good; otherwise items go to the trash.
        boolean permanent = "Y".equalsIgnoreCase(c.getAttribute("PERMANENT"));
        X x = new X();
        // Each KEY child gets its own RESULT, with the status as text and MSG as an attribute.
        for (Element k : children(c, "KEY")) {
            String key = k.getTextContent().trim();
            Node n = s.node(key), owner;
            String msg = "", status = "1";
            // A key that is no node but a version key deletes that version. This needs write
            // access on the owning file, and the version's blob is dropped.
            if (n == null && (owner = s.fileOfVersion(key)) != null) {
                if (!canWrite(u, owner)) { status = "2"; msg = "No permission"; }
                else {
                    Version v = Store.version(owner, key);
                    owner.versions.remove(v);
                    s.dropBlob(v.blob);
                    s.log(u, "DELETE", owner, "Version of " + owner.name + " from " + Store.readable(v.time) + " deleted");
                }
            } else if (n == null || n.pending) {
                status = "3"; msg = "No such item";
            } else if (s.inTrashOf(u, n)) {
                if (permanent) {
                    s.log(u, "DELETE", n, n.name + " deleted permanently");
                    s.purge(n);
                }
            } else {
                // Items that are not live, for example inside a trashed folder, are reported as
                // missing.
                String priv = s.live(n) ? s.priv(u, n) : null;
                if (priv == null) { status = "3"; msg = "No such item"; }
                else if (s.isRoot(n) || !priv.contains("X")) { status = "2"; msg = "No permission"; }
                else if (permanent) {
                    s.log(u, "DELETE", n, n.name + " deleted permanently from " + s.path(u, s.parentOf(n)));
                    s.purge(n);
                } else {
                    // Moving to the trash only sets the flags on this node; its children are not
                    // touched here.
                    n.trashed = true;
                    n.trashedBy = u;
                    s.log(u, "DELETE", n, n.name + " moved to the trash from " + s.path(u, s.parentOf(n)));
                }
            }
            x.open("RESULT").a("KEY", key).a("MSG", msg).end().text(status).close("RESULT");
        }
        // With no KEY children the reply is just an empty XML document.
        return x.doc();
    }

    private String rename(String u, Element c) {
        X x = new X();
        for (Element k : children(c, "KEY")) {
            String key = k.getTextContent().trim(), name = Store.cleanName(k.getAttribute("NAME"));
            Node n = s.node(key);
            String priv = n == null || !s.live(n) ? null : s.priv(u, n);
            String msg = "", status = "1";
            // Unknown, not live or inaccessible items answer 3, missing M or a root answer 2, and
            // an empty name answers 4.
            if (priv == null) { status = "3"; msg = "No such item"; }
            else if (s.isRoot(n) || !priv.contains("M")) { status = "2"; msg = "No permission"; }
            else if (name.isEmpty()) { status = "4"; msg = "Empty name"; }
            else if (!name.equals(n.name)) {
                // Any existing child of the same parent with that name blocks the rename.
                if (s.child(n.parent, name) != null) { status = "4"; msg = "That name is already in use"; }
                else {
                    String old = n.name;
                    n.name = name;
                    s.log(u, "RENAME", n, old + " renamed to " + name + " in " + s.path(u, s.parentOf(n)));
                }
            }
            x.open("RESULT").a("KEY", key).a("MSG", msg).end().text(status).close("RESULT");
        }
        return x.doc();
    }

    private String favorite(String u, Element c) {
        // Any MODE other than DEL, including none, adds to the favourites.
        boolean add = !"DEL".equalsIgnoreCase(c.getAttribute("MODE"));
        // Creates the user's favourite set on first use, even for a removal.
        Set<String> stars = s.d.stars.computeIfAbsent(u, k -> new LinkedHashSet<>());
        X x = new X();
        for (Element k : children(c, "KEY")) {
            String key = k.getTextContent().trim();
            Node n = s.node(key);
            boolean ok = n != null && s.live(n) && s.priv(u, n) != null;
            if (ok && add) stars.add(key);
            // remove runs first so it always happens. A stale key can be unstarred even when its
            // node is gone, and that still reports success.
            if (!add) ok = stars.remove(key) || ok;
            result(x, key, ok ? 1 : 3, ok ? "" : "No such item");
        }
        return x.doc();
    }

    private String copyMove(String u, Element c, boolean move) {
        X x = new X();
        for (Element k : children(c, "KEY")) {
            // Each KEY element carries SRC and DEST attributes. The reply uses the SRC key.
            String key = k.getAttribute("SRC").trim();
            Node src = s.node(key), dest = s.node(k.getAttribute("DEST").trim());
            String sp = src == null || !s.live(src) ? null : s.priv(u, src);
            String dp = dest == null || !dest.dir || !s.live(dest) ? null : s.priv(u, dest);
            // The source must be live and accessible, and the destination must be a live folder
            // the user can access.
            if (sp == null || dp == null) { result(x, key, 3, "No such item or folder"); continue; }
            // Both copy and move need D on the source, a move also needs X, and the destination
            // needs U. Roots never move or copy.
            if (s.isRoot(src) || !sp.contains("D") || (move && !sp.contains("X")) || !dp.contains("U")) {
                result(x, key, 2, "No permission"); continue;
            }
            // Refused when s.isAncestor(src, dest) holds for a folder source.
            if (src.dir && s.isAncestor(src, dest)) { result(x, key, 4, "A folder cannot go into itself"); continue; }
            // Moving into the folder it is already in succeeds without doing anything.
            if (move && src.parent.equals(dest.key)) { result(x, key, 1, ""); continue; }
            // freeName gives a name not taken in the destination. If that differs from the source
            // name, the operation stops with 5 unless FORCE="2", and then goes ahead under the
            // free name.
            String name = s.freeName(dest.key, src.name);
            if (!name.equals(src.name) && !"2".equals(k.getAttribute("FORCE"))) { result(x, key, 5, "That name is already in use"); continue; }
            // The old location is read before setParent changes it, for the log message.
            String from = s.path(u, s.parentOf(src));
            if (move) {
                s.setParent(src, dest.key);
                src.name = name;
                dest.time = System.currentTimeMillis();
                s.log(u, "MOVE", src, src.name + " moved from " + from + " to " + s.path(u, dest));
            } else {
                Node copy = copyTree(u, src, dest, name);
                s.log(u, "COPY", copy, src.name + " copied from " + from + " to " + s.path(u, dest));
            }
            result(x, key, 1, "");
        }
        return x.doc();
    }

    private Node copyTree(String u, Node src, Node dest, String name) {
        Node n = newNode(u, dest, name, src.dir);
        if (!src.dir) {
            try {
                n.blob = s.newBlob();
                // Each copied file gets its own blob holding a copy of the bytes, so dropping one
                // file's blob cannot affect the other.
                Files.copy(s.blob(src.blob), s.blob(n.blob));
            } catch (IOException e) {
                // Turns the IOException into an unchecked one. handle catches it and replies "-1",
                // and nodes already created stay in memory unsaved.
                throw new UncheckedIOException(e);
            }
            n.size = src.size;
            n.md5 = src.md5;
            n.pending = false;
        }
        // Recurses over a copy of the live children, skipping those the user cannot access, so
        // inaccessible parts of the tree are not copied.
        if (src.dir) for (Node k : new ArrayList<>(s.liveKids(src.key))) if (s.priv(u, k) != null) copyTree(u, k, n, k.name);
        return n;
    }

    private String restore(String u, Element c) {
        X x = new X();
        for (Element k : children(c, "KEY")) {
            // DSTKEY is optional; when it is empty the item goes back to its current parent.
            String key = k.getTextContent().trim(), dst = k.getAttribute("DSTKEY").trim();
            Node n = s.node(key);
            // Only items in this user's trash can be restored.
            if (n == null || !s.inTrashOf(u, n)) { result(x, key, 3, "Not in the trash"); continue; }
            Node dest = dst.isEmpty() ? s.parentOf(n) : s.node(dst);
            String dp = dest == null || !dest.dir || !s.live(dest) ? null : s.priv(u, dest);
            // Restoring needs U on a live destination folder, and the destination must not lie
            // inside the item being restored.
            if (dp == null || !dp.contains("U") || s.isAncestor(n, dest)) { result(x, key, 2, "Cannot restore into that folder"); continue; }
            n.name = s.freeName(dest.key, n.name); // n is still trashed, so it does not clash with itself
            n.trashed = false;
            n.trashedBy = null;
            // The name is made free first and only then is the parent set, so the item never
            // clashes with a sibling in the destination.
            s.setParent(n, dest.key);
            s.log(u, "RECOVER", n, n.name + " restored from the trash to " + s.path(u, dest));
            result(x, key, 1, "");
        }
        return x.doc();
    }

    private String emptyTrash(String u) {
        List<Node> items = new ArrayList<>();
        // Items are gathered first, so purge does not run while s.d.nodes is being iterated.
        for (Node n : s.d.nodes.values()) if (s.inTrashOf(u, n)) items.add(n);
        for (Node n : items) {
            s.log(u, "DELETE", n, n.name + " deleted permanently (trash emptied)");
            s.purge(n);
        }
        // The text reports how many trash items were purged.
        return new X().open("EMPTYTRASH").a("RESULT", 1).end().text(items.size() + " deleted").close("EMPTYTRASH").doc();
    }

    private String setNotification(String u, Element c) {
        String key = c.getAttribute("KEY").trim();
        // Text "1" turns notifications on; anything else turns them off.
        boolean on = "1".equals(c.getTextContent().trim());
        Node n = s.node(key);
        boolean ok = n != null && s.live(n) && s.priv(u, n) != null;
        Map<String, Long> set = s.d.notis.computeIfAbsent(u, k -> new LinkedHashMap<>());
        // putIfAbsent keeps the time the flag was first set, so turning it on again does not move
        // the start of the notice window.
        if (ok && on) set.putIfAbsent(key, System.currentTimeMillis());
        if (ok && !on) set.remove(key);
        // On failure RESULT is 3 and the text says why; on success the text is empty.
        return new X().open("SETNOTIFICATION").a("KEY", key).a("RESULT", ok ? 1 : 3).end()
                .text(ok ? "" : "No such item").close("SETNOTIFICATION").doc();
    }

    private static void result(X x, String key, int status, String msg) {
        // Unlike del and rename, this puts the status in the RESULT attribute and the message in
        // the text.
        x.open("RESULT").a("KEY", key).a("RESULT", status).end().text(msg).close("RESULT");
    }

    // ---- LOG / LOGRECENT ---------------------------------------------------------------------------

    private String log(String u, Element c) {
        // TYPE keeps one log type and KEYWORD keeps messages containing it, ignoring case. Either
        // filter is off when empty.
        String type = c.getAttribute("TYPE").trim(), kw = c.getAttribute("KEYWORD").trim().toLowerCase(Locale.ROOT);
        // LIMIT defaults to 20; 0 or less means no limit.
        int limit = num(c.getAttribute("LIMIT"), 20);
        List<LogEntry> rows = new ArrayList<>();
        if ("Y".equalsIgnoreCase(c.getAttribute("NOTI"))) {
            // Notices: events, since the flag was set, on items (or inside folders) the user
            // turned notifications on for.
            Map<String, Long> watched = s.d.notis.getOrDefault(u, Map.of());
            // STARTTIME and ENDTIME are yyyyMMdd days, and each side is unbounded when it is
            // missing or unparseable.
            long from = day(c.getAttribute("STARTTIME"), false), to = day(c.getAttribute("ENDTIME"), true);
            for (LogEntry e : s.d.log) {
                // Entries outside the window, or ones the user may not see, are skipped.
                if (e.time < from || e.time > to || !s.canSee(u, e)) continue;
                // An entry counts as a notice when some key in its path is watched and was watched
                // no later than the entry's time.
                if (e.path.stream().noneMatch(k -> watched.containsKey(k) && watched.get(k) <= e.time)) continue;
                if (keep(e, type, kw)) rows.add(e);
            }
            // Reversed so the last-appended entries come first.
            Collections.reverse(rows);
            int offset = Math.max(0, num(c.getAttribute("OFFSET"), 0));
            int end = limit <= 0 ? rows.size() : Math.min(rows.size(), offset + limit);
            // ROWS is the match count before paging. An offset past the end gives no rows.
            return logRows("LOG", rows.size(), offset < end ? rows.subList(offset, end) : List.of());
        }
        // A non-empty KEY asks for one item's log; otherwise the whole log the user may see.
        boolean one = c.hasAttribute("KEY") && !c.getAttribute("KEY").trim().isEmpty();
        String key = c.getAttribute("KEY").trim();
        if (one) {
            Node n = s.node(key);
            // A node the user cannot access is refused. A key with no node left still lists the
            // entries recorded for it.
            if (n != null && s.priv(u, n) == null) return "-1";
        }
        for (LogEntry e : s.d.log) {
            // For one item, entries are picked by the key in their path, with no canSee check.
            if (one ? !e.path.contains(key) : !s.canSee(u, e)) continue;
            if (keep(e, type, kw)) rows.add(e);
        }
        Collections.reverse(rows);
        // total is taken before the ID cursor, so ROWS counts every match, not just the ones after
        // the cursor.
        int total = rows.size(), cursor = num(c.getAttribute("ID"), 0);
        // ID pages backwards: with cursor 50, only entries with id 49 or lower remain.
        if (cursor > 0) rows.removeIf(e -> e.id >= cursor);
        if (limit > 0 && rows.size() > limit) rows = rows.subList(0, limit);
        return logRows("LOG", total, rows);
    }

    private static boolean keep(LogEntry e, String type, String kw) {
        return (type.isEmpty() || type.equals(e.type)) && (kw.isEmpty() || e.msg.toLowerCase(Locale.ROOT).contains(kw));
    }

    private String logRecent(String u) {
        List<LogEntry> rows = new ArrayList<>();
        // Walks from the end of the log and stops after 20 entries the user may see.
        for (int i = s.d.log.size() - 1; i >= 0 && rows.size() < 20; i--) {
            if (s.canSee(u, s.d.log.get(i))) rows.add(s.d.log.get(i));
        }
        return logRows("LOGRECENT", rows.size(), rows);
    }

    private String logRows(String tag, int total, List<LogEntry> rows) {
        X x = new X().open(tag).a("ROWS", total).end();
        for (LogEntry e : rows) {
            // USER is shown through s.userName rather than as the raw user id.
            x.open("ROW").a("ID", e.id).a("USER", s.userName(e.user)).a("TIME", Store.time(e.time)).a("TYPE", e.type)
                    .end().text(e.msg).close("ROW");
        }
        return x.close(tag).doc();
    }

    /** Start (or end) of a yyyyMMdd day in local time, in millis; open-ended when unparseable. */
    private static long day(String v, boolean end) {
        try {
            LocalDate d = LocalDate.parse(v.trim(), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDateTime t = end ? d.plusDays(1).atStartOfDay().minusNanos(1) : d.atStartOfDay();
            return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            // An unparseable day leaves that side of the window open.
            return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    // ---- MEMO / MEMOWRITE / MEMODEL --------------------------------------------------------------------

    private String memos(String u, Element c) {
        // Memos are listed for any accessible item, whether or not it is live.
        String key = c.getAttribute("KEY").trim();
        Node n = s.node(key);
        String priv = n == null ? null : s.priv(u, n);
        if (priv == null) return "-1";
        int cursor = num(c.getAttribute("ID"), 0), limit = num(c.getAttribute("LIMIT"), 20);
        // An ID cursor keeps memos with smaller ids; the list is newest id first.
        List<Memo> rows = s.d.memos.stream().filter(m -> m.key.equals(key) && (cursor <= 0 || m.id < cursor))
                .sorted(Comparator.comparingInt((Memo m) -> m.id).reversed()).collect(Collectors.toList());
        int total = rows.size();
        if (limit > 0 && rows.size() > limit) rows = rows.subList(0, limit);
        X x = new X().open("MEMO").a("ROWS", total).end();
        for (Memo m : rows) {
            // PRIV "D" follows the same rule memoDel checks: the memo's author, or anyone with X
            // on the item.
            boolean mayDelete = m.user.equals(u) || priv.contains("X");
            x.open("ROW").a("ID", m.id).a("USER", s.userName(m.user)).a("TIME", Store.time(m.time))
                    .a("PRIV", mayDelete ? "D" : "").end().text(m.text).close("ROW");
        }
        return x.close("MEMO").doc();
    }

    private String memoWrite(String u, Element c) {
        Node n = s.node(c.getAttribute("KEY").trim());
        String text = c.getTextContent().trim();
        // Writing needs a live, accessible item and non-blank text.
        boolean ok = n != null && s.live(n) && s.priv(u, n) != null && !text.isEmpty();
        if (ok) {
            Memo m = new Memo();
            // Memo ids come from the store counter nextMemo, which rises by one for each memo.
            m.id = s.d.nextMemo++;
            m.key = n.key; m.user = u; m.text = text; m.time = System.currentTimeMillis();
            s.d.memos.add(m);
            // The log quotes at most the first 60 characters of the memo, followed by "...".
            s.log(u, "COMMENT", n, "Memo on " + n.name + ": " + (text.length() > 60 ? text.substring(0, 60) + "..." : text));
        }
        return new X().open("MEMOWRITE").a("RESULT", ok ? 1 : 0).selfClose().doc();
    }

    private String memoDel(String u, Element c) {
        // KEY here is the memo's numeric id, not a node key. Unparseable text becomes -1.
        int id = num(c.getAttribute("KEY"), -1);
        Memo m = s.d.memos.stream().filter(x -> x.id == id).findFirst().orElse(null);
        Node n = m == null ? null : s.node(m.key);
        String priv = n == null ? null : s.priv(u, n);
        // Fails when the memo or its item is gone or inaccessible; otherwise the author or an X
        // holder may delete it.
        boolean ok = priv != null && (m.user.equals(u) || priv.contains("X"));
        if (ok) {
            s.d.memos.remove(m);
            s.log(u, "COMMENT", n, "Memo removed from " + n.name);
        }
        return new X().open("MEMODEL").a("RESULT", ok ? 1 : 0).selfClose().doc();
    }

    // ---- HISTORY / HISTORYRESTORE (versions) -----------------------------------------------------------

    private String history(String u, Element c) {
        Node n = s.node(text(c, "KEY"));
        // Only files have versions; a folder key answers "-1".
        String priv = n == null || n.dir ? null : s.priv(u, n);
        if (priv == null) return "-1";
        // The version list is wrapped in a LOG element.
        X x = new X().open("LOG").end();
        List<Version> vs = new ArrayList<>(n.versions);
        // Newest version first, assuming versions are appended as they are made, as finishUpload
        // does.
        Collections.reverse(vs);
        for (Version v : vs) {
            // The fields after MD5 are fixed values; only key, name, time, size, md5, privilege
            // and user vary.
            x.open("FILE").a("KEY", v.key).a("NAME", v.name).a("TIME", Store.time(v.time)).a("TIMEZONE", Store.timezone())
                    .a("SIZE", v.size).a("MD5", v.md5).a("CRYPT", "N").a("LINKKEY", "").a("MEMO", 0).a("HISTORY", 0)
                    .a("PRIV", priv).a("SYNC", 0).a("STAR", "N").a("NOTIFICATION", "N").a("USER", s.userName(v.user))
                    .selfClose();
        }
        return x.close("LOG").doc();
    }

    private String historyRestore(String u, Element c) {
        String vk = text(c, "KEY");
        Node n = s.fileOfVersion(vk);
        X x = new X();
        // Fails with 3 for an unknown version key or a file that is not live, and with 2 without
        // write access.
        if (n == null || !s.live(n)) { result(x, vk, 3, "No such version"); return x.doc(); }
        if (!canWrite(u, n)) { result(x, n.key, 2, "No permission"); return x.doc(); }
        Version v = Store.version(n, vk);
        // The current content becomes a new version and the chosen version leaves the list, so the
        // two swap. With versions [v1, v2], restoring v1 gives [v2, cur], and the file then holds
        // v1's content.
        Version cur = new Version();
        cur.key = s.newKey("v");
        cur.name = n.name; cur.md5 = n.md5; cur.blob = n.blob; cur.size = n.size; cur.time = n.time; cur.user = n.creator;
        n.versions.remove(v);
        n.versions.add(cur);
        // The restored content takes the current time and the restoring user as creator; its blob
        // now belongs to the file itself.
        n.blob = v.blob; n.md5 = v.md5; n.size = v.size; n.time = System.currentTimeMillis(); n.creator = u;
        s.log(u, "EDIT", n, n.name + " reverted to the version of " + Store.readable(v.time));
        result(x, n.key, 1, "");
        return x.doc();
    }

    // ---- SHAREGET / ORG / SHARESET ---------------------------------------------------------------------

    private String shareGet(String u, Element c) {
        // The folder key is in the FOLDER attribute.
        String key = c.getAttribute("FOLDER").trim();
        Node n = s.node(key);
        if (n == null || !n.dir || !s.live(n) || s.priv(u, n) == null) return "-1";
        X x = new X().open("SHAREGET").a("FOLDER", key).end();
        for (Share sh : s.d.shares.getOrDefault(key, List.of())) {
            if (sh.group) {
                // Group and user rows show the current name when the group or user still exists,
                // and otherwise the name stored with the share.
                Group g = s.groups.get(sh.id);
                x.open("GROUP").a("ID", sh.id).a("NAME", g == null ? sh.name : g.name).a("SUB", "1".equals(sh.sub) ? "1" : "0")
                        .a("PRIV", sh.priv).selfClose();
            } else {
                User us = s.users.get(sh.id);
                x.open("USER").a("ID", sh.id).a("NAME", us == null ? sh.name : us.name).a("EMAIL", us == null ? "" : us.email)
                        .a("PRIV", sh.priv).selfClose();
            }
        }
        return x.close("SHAREGET").doc();
    }

    /** ID="ID" gives the top of the directory; a group ID gives its sub-groups and members. */
    private String org(Element c) {
        String id = c.getAttribute("ID").trim();
        // An empty ID or the literal "ID" asks for the top level.
        boolean top = id.isEmpty() || id.equals("ID");
        X x = new X().open("ORG").end();
        for (Group g : s.groups.values()) {
            // A top-level group has no parent, or a parent that is not a known group.
            boolean isTop = g.parent.isEmpty() || !s.groups.containsKey(g.parent);
            if (top ? isTop : g.parent.equals(id)) x.open("GROUP").a("ID", g.id).a("NAME", g.name).selfClose();
        }
        for (User us : s.users.values()) {
            // At the top level, users are listed when none of their groups exists; otherwise the
            // members of the asked group are listed.
            boolean member = top ? us.groups.stream().noneMatch(s.groups::containsKey) : us.groups.contains(id);
            if (member) x.open("USER").a("ID", us.id).a("NAME", us.name).a("EMAIL", us.email).selfClose();
        }
        return x.close("ORG").doc();
    }

    /** Replaces the folder's share list with the listed users and groups (an empty list unshares). */
    private String shareSet(String u, Element c) {
        String key = c.getAttribute("FOLDER").trim();
        Node n = s.node(key);
        String priv = n == null || !n.dir || !s.live(n) ? null : s.priv(u, n);
        X x = new X().open("SHARESET").a("FOLDER", key).end();
        // Changing shares needs the S letter on a live folder that is not a root; failure answers
        // text 2.
        if (priv == null || !priv.contains("S") || s.isRoot(n)) return x.text("2").close("SHARESET").doc();
        List<Share> acl = new ArrayList<>();
        NodeList all = c.getChildNodes();
        // Reads every element child, keeping only known users and known groups.
        for (int i = 0; i < all.getLength(); i++) {
            if (!(all.item(i) instanceof Element)) continue;
            Element e = (Element) all.item(i);
            Share sh = new Share();
            sh.group = e.getTagName().equals("GROUP");
            sh.id = e.getAttribute("ID").trim();
            sh.name = e.getAttribute("NAME");
            sh.sub = e.getAttribute("SUB").trim();
            sh.priv = Store.union("", e.getAttribute("PRIV").toUpperCase(Locale.ROOT));
            boolean known = sh.group ? s.groups.containsKey(sh.id) : s.users.containsKey(sh.id);
            // Unknown ids are skipped, and so are tags other than USER and GROUP.
            if (!known || !(sh.group || e.getTagName().equals("USER"))) continue;
            // A later entry for the same user or group replaces the earlier one, so each appears
            // once.
            acl.removeIf(o -> o.group == sh.group && o.id.equals(sh.id));
            acl.add(sh);
        }
        // An empty list removes the folder's share entry altogether.
        if (acl.isEmpty()) s.d.shares.remove(key);
        else s.d.shares.put(key, acl);
        // get(sh.id) is not null here, because only known groups made it into acl.
        String who = acl.stream().map(sh -> (sh.group ? s.groups.get(sh.id).name : s.userName(sh.id)) + " (" + sh.priv + ")")
                .collect(Collectors.joining(", "));
        s.log(u, "SHARE", n, acl.isEmpty() ? "Sharing of " + n.name + " stopped" : n.name + " shared with " + who);
        return x.text("1").close("SHARESET").doc();
    }

    // ---- RECENTMAIL / MAIL -----------------------------------------------------------------------------

    private String recentMail(String u) {
        X x = new X().open("RECENTMAIL").end();
        // Addresses come in the order kept by mail(): most recent first.
        for (String a : s.d.recentMail.getOrDefault(u, List.of())) x.open("MAIL").end().text(a).close("MAIL");
        return x.close("RECENTMAIL").doc();
    }

    /** Records a download-link mail (written to the outbox folder, not sent) and its recipients. */
    private String mail(String u, Element c, String host) throws IOException {
        Node n = s.node(c.getAttribute("FILEKEY").trim());
        // Only a live file with D can be mailed.
        String priv = n == null || n.dir || !s.live(n) ? null : s.priv(u, n);
        List<String> to = new ArrayList<>();
        // ADDRESS is split on ; or , and each part is trimmed; blanks and duplicates are dropped.
        for (String a : c.getAttribute("ADDRESS").split("[;,]")) if (!a.isBlank() && !to.contains(a.trim())) to.add(a.trim());
        // A missing file, no D, or no address answers RESULT 0 and records nothing.
        if (priv == null || !priv.contains("D") || to.isEmpty()) return new X().open("MAIL").a("RESULT", 0).end().close("MAIL").doc();
        Mail m = new Mail();
        m.id = s.d.nextMail++;
        m.user = u; m.title = c.getAttribute("TITLE"); m.fileKey = n.key; m.to = to;
        m.count = c.getAttribute("COUNT").trim(); m.expire = c.getAttribute("EXPIRE").trim();
        // Strips one leading and one trailing double quote from the message text.
        m.text = c.getTextContent().trim().replaceAll("^\"|\"$", "");
        m.time = System.currentTimeMillis();
        byte[] r = new byte[12];
        RANDOM.nextBytes(r);
        // The link token is 24 lowercase hex digits taken from 12 random bytes.
        m.token = HexFormat.of().formatHex(r);
        s.d.mails.add(m);
        List<String> recent = s.d.recentMail.computeIfAbsent(u, k -> new ArrayList<>());
        // The addresses move to the front of the recent list without duplicates, and the list is
        // cut to 20 entries.
        recent.removeAll(to);
        recent.addAll(0, to);
        while (recent.size() > 20) recent.remove(recent.size() - 1);
        // The link uses the request's Host header, or localhost when it is missing.
        String link = "https://" + (host == null || host.isBlank() ? "localhost" : host) + "/cgi-bin/cloudXml.cgi?do=link&id=" + m.token;
        User from = s.users.get(u);
        String eml = "From: " + from.name + " <" + from.email + ">\nTo: " + String.join(", ", to) + "\nSubject: " + m.title
                + "\nDate: " + Store.readable(m.time) + "\n\n" + m.text + "\n\n" + n.name + ": " + link
                + "\n(at most " + m.count + " downloads, until " + m.expire + ")\n";
        // The message is written as text to mail-<id>.txt in the outbox folder.
        Files.writeString(s.outbox.resolve("mail-" + m.id + ".txt"), eml);
        s.log(u, "LINK", n, "Link to " + n.name + " mailed to " + String.join(", ", to));
        return new X().open("MAIL").a("RESULT", 1).end().close("MAIL").doc();
    }

    // ---- XML helpers -----------------------------------------------------------------------------------

    static Element firstChild(Element e, String tag) {
        // Looks only at direct children and skips text nodes. A null tag matches the first element
        // of any name.
        for (org.w3c.dom.Node k = e.getFirstChild(); k != null; k = k.getNextSibling()) {
            if (k instanceof Element && (tag == null || ((Element) k).getTagName().equals(tag))) return (Element) k;
        }
        return null;
    }

    /**
     * Direct children only, in document order; deeper descendants with the same tag are ignored.
     */
    static List<Element> children(Element e, String tag) {
        List<Element> r = new ArrayList<>();
        for (org.w3c.dom.Node k = e.getFirstChild(); k != null; k = k.getNextSibling()) {
            if (k instanceof Element && ((Element) k).getTagName().equals(tag)) r.add((Element) k);
        }
        return r;
    }

    static String text(Element e, String tag) {
        Element k = firstChild(e, tag);
        // A missing child gives "", which no lookup by key matches.
        return k == null ? "" : k.getTextContent().trim();
    }

    static int num(String v, int def) {
        try {
            // Blank, non-numeric or null input falls back to def; a null makes trim throw, which
            // is caught.
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A tiny writer for reply documents: no whitespace anywhere, so status texts parse as numbers. */
    static final class X {
        /**
         * Every reply is wrapped in <XML>, and doc() adds the closing tag. X checks nothing, so
         * callers must pair open with end or selfClose, and end with close.
         */
        final StringBuilder b = new StringBuilder("<XML>");

        X open(String tag) { b.append('<').append(tag); return this; }

        /**
         * Values go through String.valueOf, so numbers and longs can be passed directly.
         */
        X a(String name, Object v) { b.append(' ').append(name).append("=\"").append(esc(String.valueOf(v), true)).append('"'); return this; }

        X end() { b.append('>'); return this; }

        X selfClose() { b.append("/>"); return this; }

        X text(String t) { b.append(esc(t, false)); return this; }

        X close(String tag) { b.append("</").append(tag).append('>'); return this; }

        /**
         * doc() does not modify the builder, so it can be called more than once.
         */
        String doc() { return b + "</XML>"; }

        static String esc(String s, boolean attr) {
            StringBuilder r = new StringBuilder(s.length());
            for (char ch : s.toCharArray()) {
                switch (ch) {
                    case '&': r.append("&amp;"); break;
                    case '<': r.append("&lt;"); break;
                    case '>': r.append("&gt;"); break;
                    case '"': r.append("&quot;"); break;
                    // Inside attributes, line breaks and tabs are written as character references,
                    // so they survive attribute-value normalisation. In text they stay literal.
                    case '\n': r.append(attr ? "&#10;" : "\n"); break;
                    case '\r': r.append(attr ? "&#13;" : "\r"); break;
                    case '\t': r.append(attr ? "&#9;" : "\t"); break;
                    // All other control characters below 0x20 are dropped, since XML 1.0 does not
                    // allow them.
                    default: if (ch >= 0x20) r.append(ch);
                }
            }
            return r.toString();
        }
    }
}
