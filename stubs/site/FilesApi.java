/*
 * Stand-in for the WordPress site's media library: the attachment files the seed posts name
 * (/files/<name>, bytes generated deterministically at the seed's size, with Content-Length, ETag and
 * Range support so downloads can resume), images (/img/<name>.png, a solid-colour PNG per name), and the
 * images the app uploads (/uploads/<n>.jpg, the bytes it sent).
 */
package site;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FilesApi {
    private final Map<String, Integer> sizes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    FilesApi(SiteServer site) throws JSONException {
        JSONObject f = site.data.getJSONObject("files");
        for (Iterator<String> it = f.keys(); it.hasNext(); ) {
            String k = it.next();
            sizes.put(k, f.getInt(k));
        }
        site.route("files/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            Integer size = sizes.get(name);
            return size == null ? SiteServer.Reply.text(404, "no such file") : ranged(r, fileBytes(name, size), type(name), name + "-" + size);
        });
        site.route("img/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            // Any name gets a picture here, so an image the site does not hold still comes back
            // 200 as a PNG coloured by the name's hash, where a real media library answers 404.
            return ranged(r, png(name.hashCode()), "image/png", name);
        });
        site.route("uploads/*", r -> {
            byte[] b = uploads.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            return b == null ? SiteServer.Reply.text(404, "no such upload") : ranged(r, b, "image/jpeg", "u" + b.length);
        });
    }

    /** The bytes of a seed file: the same for the same name and size on every run. */
    public static byte[] fileBytes(String name, int size) {
        byte[] b = new byte[size];
        long x = name.hashCode() * 0x9E3779B97F4A7C15L;
        for (int i = 0; i < size; i++) {
            x ^= x << 13; x ^= x >>> 7; x ^= x << 17;
            b[i] = (byte) x;
        }
        return b;
    }

    public String saveUpload(byte[] b) {
        String name = (uploads.size() + 1) + ".jpg";
        uploads.put(name, b);
        return name;
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** 200 with the whole body, or 206 for "Range: bytes=a-b" (a- or -n too), 416 when out of range. */
    static SiteServer.Reply ranged(SiteServer.Req r, byte[] all, String type, String tag) {
        // Only the Range header is read: If-Range and If-None-Match are ignored, so a range is
        // served even after the ETag changed and no 304 is ever sent, unlike an HTTP server that
        // honours them.
        String range = r.range;
        SiteServer.Reply reply = new SiteServer.Reply(200, type, all);
        reply.header("Accept-Ranges", "bytes").header("ETag", "\"" + tag + "\"");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // A list of ranges such as "bytes=0-9,20-29" gets the whole body with 200, not the
        // multipart reply many web servers give.
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) return reply;
        long n = all.length, from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, n - Long.parseLong(m.group(2)));
            to = n - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
        }
        if (from >= n || from > to) {
            return SiteServer.Reply.text(416, "range not satisfiable").header("Content-Range", "bytes */" + n);
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, part, 0, part.length);
        reply.status = 206;
        reply.body = part;
        return reply.header("Content-Range", "bytes " + from + "-" + to + "/" + n);
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** A 96x64 PNG in one colour taken from seed (kept mid-light so text over it stays readable). */
    static byte[] png(int seed) throws IOException {
        int w = 96, h = 64, r = 96 + (seed & 0x7f), g = 96 + ((seed >> 8) & 0x7f), b = 96 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) r, (byte) g, (byte) b});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(hdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", hdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
