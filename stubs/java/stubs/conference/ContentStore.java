/*
 * Part of the stand-in for the DTS/CSS conference servers, which can't be had here: the CSS, the
 * content share server. Login (C8/2 -> C8/3, C8/4 -> C8/5, C8/8 -> C8/9), the content list
 * (CA/1 -> CA/2 per content, CA/3 -> CA/4 per file, CA/5 to the others after an upload, CA/6 after
 * a delete), upload (C9/1 -> C9/4, C9/5 -> C9/8, C9/12 data -> C9/8 7 every 10 blocks / 6 when the
 * file is in, C9/7, C9/3) and download (C9/9 -> C9/10 1 + size, C9/12 blocks of at most 8171 bytes,
 * ten per C9/10 3 from the client, then C9/10 2). Files are opaque bytes, kept in memory.
 *
 * Seeded contents come from a plain data folder: contents.txt lists "type|title|file" lines, type 1
 * a whiteboard (an image file, sent as it is), type 3 a poll (a text file of title= / anonymous= /
 * multiple= / item= lines, turned into the client's poll file per session, since its strings are
 * SEED-sealed with the session key).
 */
package stubs.conference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.conference.ConferenceServer.Session;
import stubs.conference.Wire.Conn;
import stubs.conference.Wire.In;
import stubs.conference.Wire.Out;

final class ContentStore {

    private static final int BLOCK = Wire.MAX - 21;   // C9/12 header is 21 bytes
    private static final String POLL_HEADER = "TommsFactory Polling Data File Ver 1.7";

    private final ConferenceServer server;
    private final Map<Integer, Content> contents = new LinkedHashMap<>();
    private final List<CssUser> users = new ArrayList<>();
    private int nextContent = 0x101;
    private int nextCode = 0x2001;

    static final class Content {
        final int id, type;
        final String title;          // seeded: plain, sealed per session
        final byte[] titleBlob;      // uploaded: as the uploader sent it
        final List<FileEntry> files = new ArrayList<>();
        final int expectedFiles;

        Content(int id, int type, String title, byte[] titleBlob, int expectedFiles) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.titleBlob = titleBlob;
            this.expectedFiles = expectedFiles;
        }
    }

    static final class FileEntry {
        final int id;
        final String name;         // seeded
        final byte[] nameBlob;     // uploaded
        byte[] data;               // null for a seeded poll: made per session from poll
        List<String> poll;
        int received, blocks;

        FileEntry(int id, String name, byte[] nameBlob, byte[] data) {
            this.id = id;
            this.name = name;
            this.nameBlob = nameBlob;
            this.data = data;
        }
    }

    final class CssUser {
        final Conn conn;
        int code, keyCode;
        String userID = "";
        Session session;
        Content upload;
        FileEntry uploadFile;
        FileEntry download;
        int downloadContent, downloadSession, downloadPos;
        byte[] downloadData;

        CssUser(Conn conn) { this.conn = conn; }
    }

    ContentStore(ConferenceServer server, Path dataDir) throws IOException {
        this.server = server;
        Path index = dataDir.resolve("contents.txt");
        if (!Files.exists(index)) return;
        for (String line : Files.readAllLines(index, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            int type = Integer.parseInt(f[0].trim());
            Path file = dataDir.resolve(f[2].trim());
            Content c = new Content(nextContent++, type, f[1].trim(), null, 1);
            FileEntry e = new FileEntry(1, file.getFileName().toString(), null, null);
            if (type == 3) e.poll = Files.readAllLines(file, StandardCharsets.UTF_8);
            else e.data = Files.readAllBytes(file);
            c.files.add(e);
            contents.put(c.id, c);
        }
    }

    void open(Conn c, String name) {
        CssUser u = new CssUser(c);
        synchronized (server) {
            users.add(u);
        }
        c.start(name, p -> onCss(u, p), () -> {
            server.forget(c);
            synchronized (server) {
                users.remove(u);
            }
        });
    }

    void send(String userID, byte[] p) {
        for (CssUser u : users) if (u.userID.equals(userID)) u.conn.send(p);
    }

    private void onCss(CssUser u, byte[] p) {
        synchronized (server) {
            int cmd = p[1] & 0xFF, sub = p[4] & 0xFF;
            server.log("CSS", u.code, u.userID, p);
            try {
                In in = new In(p);
                if (cmd == 0xC8) login(u, sub, in);
                else if (cmd == 0xCA) list(u, sub, in);
                else if (cmd == 0xC9) control(u, sub, in);
                else if (cmd == 6 && sub == 41) onContentListUpdate(p);   // from a CSS reporter
                // 16 keepalive, 6/6 6/7 drawings copied to the CSS: not kept
            } catch (RuntimeException e) {
                System.err.println("conference stand-in: CSS packet " + cmd + "/" + sub + " from " + u.code + ": " + e);
            }
        }
    }

    private void login(CssUser u, int sub, In in) {
        switch (sub) {
            case 2:
                u.keyCode = server.random.nextInt(0x7FFFFFFF) + 1;
                u.conn.send(new Out(0xC8, 3).d(0x10001).d(u.keyCode).done());
                break;
            case 4: {   // d keyCode, d cssSessionID, b 1, A userID [, b 1, d lastContentUserCode]
                in.d();
                in.d();
                in.b();
                u.userID = in.a();
                int last = in.left() >= 5 && in.b() == 1 ? in.d() : 0;
                for (CssUser o : users) if (o != u && o.code == last && !o.userID.equals(u.userID)) last = 0;
                u.code = last > 0 ? last : nextCode++;
                nextCode = Math.max(nextCode, u.code + 1);
                u.session = server.sessionOf(u.userID);
                u.conn.send(new Out(0xC8, 5).d(u.code).b(0).done());   // no CSS reporter byte: nobody reports
                break;
            }
            case 8:   // E session check, E password
                u.conn.send(new Out(0xC8, 9).d(1).done());
                break;
            default:
                break;
        }
    }

    private byte[] title(CssUser u, Content c) {
        return c.titleBlob != null ? c.titleBlob : u.session == null ? null : u.session.seal(c.title);
    }

    private void list(CssUser u, int sub, In in) {
        if (sub == 1) {   // list request: one CA/2 per content, each with the total
            for (Content c : contents.values())
                u.conn.send(new Out(0xCA, 2).d(contents.size()).d(0).d(c.id).b(c.type).d(c.files.size())
                        .b(0).b(1).e(title(u, c)).b(0).done());
        } else if (sub == 3) {   // file list request: d cssSessionID, d contentID
            in.d();
            Content c = contents.get(in.d());
            if (c == null) return;
            for (FileEntry f : c.files) {
                byte[] name = f.nameBlob != null ? f.nameBlob : u.session == null ? null : u.session.seal(f.name);
                byte[] shown = f.nameBlob != null ? f.nameBlob : title(u, c);
                u.conn.send(new Out(0xCA, 4).d(c.files.size()).d(0).d(c.id).d(f.id).d(0).b(0).d(0)
                        .e(name).e(shown).d(0).done());
            }
        }
    }

    private void control(CssUser u, int sub, In in) {
        switch (sub) {
            case 1: {   // upload prepare: d 0, b kind, d files, b, b, b, E title, b group
                in.d();
                int kind = in.b();
                int files = in.d();
                in.b();
                in.b();
                in.b();
                u.upload = new Content(nextContent++, kind, null, in.e(), files);
                u.conn.send(new Out(0xC9, 4).d(u.code).d(0).d(u.upload.id).d(1).done());
                break;
            }
            case 5: {   // file prepare: d cid, d fid, d page, d size, b kind, E name
                int cid = in.d(), fid = in.d();
                in.d();
                int size = in.d();
                in.b();
                boolean ok = u.upload != null && u.upload.id == cid;
                if (ok) u.uploadFile = new FileEntry(fid, null, in.e(), new byte[size]);
                u.conn.send(new Out(0xC9, 8).d(u.code).d(cid).d(fid).d(ok ? 1 : 2).done());
                break;
            }
            case 12: {   // file data: d cid, d fid, d offset, d len, bytes
                int cid = in.d(), fid = in.d(), offset = in.d(), len = in.d();
                FileEntry f = u.uploadFile;
                if (f == null || f.id != fid || u.upload.id != cid) return;
                System.arraycopy(in.p, in.pos, f.data, offset, len);
                f.received += len;
                f.blocks++;
                if (f.received >= f.data.length) u.conn.send(new Out(0xC9, 8).d(u.code).d(cid).d(fid).d(6).done());
                else if (f.blocks % 10 == 0) u.conn.send(new Out(0xC9, 8).d(u.code).d(cid).d(fid).d(7).done());
                break;
            }
            case 7: {   // file upload complete: d cid, d fid
                int cid = in.d(), fid = in.d();
                if (u.upload != null && u.upload.id == cid && u.uploadFile != null && u.uploadFile.id == fid)
                    u.upload.files.add(u.uploadFile);
                u.uploadFile = null;
                break;
            }
            case 6:   // file upload abort
                u.uploadFile = null;
                break;
            case 3: {   // upload complete: d cid -> the others get it in their list
                Content c = u.upload;
                u.upload = null;
                if (c == null || c.id != in.d() || c.files.isEmpty()) return;
                contents.put(c.id, c);
                for (CssUser o : users)
                    if (o != u) o.conn.send(new Out(0xCA, 5).d(0).d(0).d(c.id).b(c.type).d(c.files.size())
                            .b(0).b(1).e(c.titleBlob).done());
                break;
            }
            case 2:   // upload abort
                u.upload = null;
                u.uploadFile = null;
                break;
            case 9: {   // download request: d cssSessionID, d cid, d fid, b annotation, int blocks
                int session = in.d(), cid = in.d(), fid = in.d(), annotation = in.b();
                u.download = null;
                Content c = contents.get(cid);
                FileEntry f = null;
                if (c != null) for (FileEntry e : c.files) if (e.id == fid) f = e;
                int result = c == null ? 7 : f == null ? 8 : annotation != 0 ? 9 : 1;   // no annotations kept
                if (result != 1) {
                    u.conn.send(new Out(0xC9, 10).d(session).d(cid).d(fid).d(result).done());
                    return;
                }
                u.download = f;
                u.downloadContent = cid;
                u.downloadSession = session;
                u.downloadPos = 0;
                u.downloadData = f.data != null ? f.data : pollFile(u.session, f.poll);
                u.conn.send(new Out(0xC9, 10).d(session).d(cid).d(fid).d(1).d(u.downloadData.length).done());
                blocks(u);
                break;
            }
            case 10: {   // download result from the client: 3 = send the next ten
                in.d();
                int cid = in.d(), fid = in.d(), result = in.d();
                if (result == 3 && u.download != null && u.downloadContent == cid && u.download.id == fid) blocks(u);
                break;
            }
            case 11:   // download abort
                u.download = null;
                break;
            default:
                break;   // C9/18 breakout status
        }
    }

    /** Ten C9/12 blocks of the current download, then C9/10 2 once all is sent. */
    private void blocks(CssUser u) {
        byte[] data = u.downloadData;
        for (int i = 0; i < 10 && u.downloadPos < data.length; i++) {
            int n = Math.min(BLOCK, data.length - u.downloadPos);
            u.conn.send(new Out(0xC9, 12).d(u.downloadContent).d(u.download.id).d(u.downloadPos).d(n)
                    .bytes(data, u.downloadPos, n).done());
            u.downloadPos += n;
        }
        if (u.downloadPos >= data.length) {
            u.conn.send(new Out(0xC9, 10).d(u.downloadSession).d(u.downloadContent).d(u.download.id).d(2).done());
            u.download = null;
        }
    }

    /**
     * DTS 6/41 content list update: d 0, d 0, d socketKey, d unique, d cid, b, b, b regist (1 =
     * delete), E title. A delete leaves the store and every CSS client gets CA/6 with the delete flag.
     */
    void onContentListUpdate(byte[] p) {
        synchronized (server) {
            if (p.length < 28 || p[27] != 1) return;
            Content c = contents.remove(Wire.dword(p, 21));
            if (c == null) return;
            byte[] update = new Out(0xCA, 6).d(0).d(0).d(c.id).b(c.type).b(1).b(1).w(0).done();
            for (CssUser o : users) o.conn.send(update);
        }
    }

    /**
     * The poll file TFXPollContent reads: the header as 76 bytes UTF-16LE, int enable, int
     * anonymous, int multiple answers, then the title and each item as [hdr][DWORD len][SEED data].
     */
    private static byte[] pollFile(Session s, List<String> spec) {
        String title = "";
        int anonymous = 0, multiple = 0;
        List<String> items = new ArrayList<>();
        for (String line : spec) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String k = line.substring(0, eq).trim(), v = line.substring(eq + 1).trim();
            if (k.equals("title")) title = v;
            else if (k.equals("anonymous")) anonymous = Integer.parseInt(v);
            else if (k.equals("multiple")) multiple = Integer.parseInt(v);
            else if (k.equals("item")) items.add(v);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(POLL_HEADER.getBytes(StandardCharsets.UTF_16LE));
        for (int v : new int[] {1, anonymous, multiple}) {
            byte[] x = new byte[4];
            Wire.setDword(x, 0, v);
            b.writeBytes(x);
        }
        List<String> strings = new ArrayList<>();
        strings.add(title);
        strings.addAll(items);
        for (String str : strings) {
            byte[] blob = s == null ? null : s.seal(str);
            b.writeBytes(blob != null ? blob : new byte[5]);   // without SEED: a null string, the list ends
        }
        return b.toByteArray();
    }
}
