/*
 * Stands in for Qiniu cloud storage: the upload token the back end signs (qiniu-uptoken), the
 * upload host's form upload (multipart POST to "/" with token, key and file; answers {"hash","key"}
 * with an X-Reqid header, as the Qiniu SDK expects) and the file CDN at sltz.base.qiniuFileBaseUrl
 * ("/file/<key>"; Qiniu's image queries such as ?imageView2/... or ?vframe/... and "-style"
 * suffixes are ignored: the stored file is sent as it is). Files are kept in memory.
 */
package stub.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QiniuStore {

    static final String ACCESS_KEY = "stub-access-key", BUCKET = "guitarmusic";
    static final int BLOCK = 4 << 20;

    final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    final Map<String, byte[]> data = new ConcurrentHashMap<>();
    final Map<String, String> types = new ConcurrentHashMap<>();

    /** Qiniu's token form: accessKey:urlsafeBase64(hmacSha1(policy)):urlsafeBase64(policy), valid 1 hour. */
    String uploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(sign(encoded)) + ":" + encoded;
    }

    boolean tokenValid(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        // Only the signature and the deadline are checked here; Qiniu also enforces the policy's
        // scope and its other fields, such as size limits.
        if (p.length != 3 || !p[0].equals(ACCESS_KEY) || !p[1].equals(b64(sign(p[2])))) return false;
        String policy = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(policy);
        return m.find() && Long.parseLong(m.group(1)) >= System.currentTimeMillis() / 1000;
    }

    void upload(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        Map<String, byte[]> parts = new HashMap<>();
        String fileType = null;
        if (b.find()) fileType = parseMultipart(body, b.group(1), parts);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        JsonObject out = new JsonObject();
        int status = 200;
        if (!parts.containsKey("file")) {
            status = 400;
            out.addProperty("error", "file is empty");
        } else if (!tokenValid(token)) {
            status = 401;
            out.addProperty("error", "bad token");
        } else {
            byte[] file = parts.get("file");
            String hash = etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            // An existing file under the same key is always overwritten here, whereas Qiniu, given
            // a scope that names only the bucket, rejects a different file under an existing key.
            put(key, file, fileType);
            out.addProperty("hash", hash);
            out.addProperty("key", key);
        }
        System.out.println("POST / (upload) -> " + status + " " + out);
        ApiServer.send(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a file under key, as an upload does (type null: application/octet-stream). */
    public void put(String key, byte[] file, String type) {
        data.put(key, file);
        types.put(key, type != null ? type : "application/octet-stream");
    }

    /** GET /file/<key>: the stored file; a "-style" suffix (as in "-center200.jpg") names the same file. */
    void serve(HttpExchange ex, String rawKey) throws IOException {
        String key = URLDecoder.decode(rawKey, "UTF-8");
        if (!data.containsKey(key) && key.lastIndexOf('-') > 0) key = key.substring(0, key.lastIndexOf('-'));
        byte[] file = data.get(key);
        // HEAD and every other method but GET get 404 here, and a Range header is ignored so the
        // whole file is sent, whereas Qiniu's file hosts answer HEAD and byte ranges.
        if (file == null || !"GET".equals(ex.getRequestMethod())) {
            ApiServer.send(ex, 404, "application/json", "{\"error\":\"Document not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = types.get(key);
        if (type.equals("application/octet-stream") && URLConnection.guessContentTypeFromName(key) != null) {
            type = URLConnection.guessContentTypeFromName(key);
        }
        ex.getResponseHeaders().set("Etag", "\"" + etag(file) + "\"");
        ApiServer.send(ex, 200, type, file);
    }

    /** Fills parts with each field's bytes; returns the Content-Type of the "file" part. */
    static String parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String fileType = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                if (name.group(1).equals("file") && type.find()) fileType = type.group(1).trim();
            }
            at = end + 2;
        }
        return fileType;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: 0x16 + SHA-1 for files up to 4 MB, else 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] file) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (file.length <= BLOCK) return b64(concat((byte) 0x16, sha1.digest(file)));
            for (int i = 0; i < file.length; i += BLOCK) {
                MessageDigest block = MessageDigest.getInstance("SHA-1");
                block.update(file, i, Math.min(BLOCK, file.length - i));
                sha1.update(block.digest());
            }
            return b64(concat((byte) 0x96, sha1.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    byte[] sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
