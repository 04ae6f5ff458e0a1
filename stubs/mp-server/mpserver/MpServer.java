/*
 * Stand-in for the app's backend ("mp" service), which cannot be had: a small working replacement
 * on 127.0.0.1 (JDK com.sun.net.httpserver), started in-process by tests and the start command on
 * the port it is given, or on a free one for port 0. It speaks DataManager's envelope: a form or
 * multipart field sdk_json {isencryt, protocolversion, iscompress, data} plus token; data is
 * encrypted with DataManager's default key, or with the user's dynamic key once the token is known;
 * replies are {"result":"1"|"0"|code, "msg":..., "data":...} encoded the same way (errors carry no
 * data, so the client shows ErrorCode's text). Users, the offered update and the served files come
 * from mp-server.properties beside this file.
 *
 * Paths (HttpConst's, GCMService's and UpdateManager's; the file service's are chosen here):
 *   /mp/login/sdklogin.do        login: username, MD5 password -> userid, username, usernickname,
 *                                dynamickey, token, uploadfileservice, downloadfileservice
 *   /mp/login/sdklogout.do       logout: the token ends
 *   /mp/login/mobile/upgrade.do  the update from the settings, for the app named update.appname
 *   /mp/mobimsg/send.do          push: queues msg for user_id
 *   /mp/mobimsg/pull.do          pull: returns and removes up to "number" of the token's user's
 *                                messages as a data array; an unknown token gets l9900000001
 *   /mp/log/run/add.do           log upload (plain form fields): stored, plain {"result":"1"}
 *   /mp/file/download            POST guid -> {filesize, fileurl}; unknown guid: result 10040010
 *   /mp/file/download/GUID       GET the file, with Range: bytes=a-b or a- (206)
 *   /mp/file/upload              multipart sdk_json {guid, blockno (from 1), blockcount, crc32}
 *                                and filecontent; blocks are stored and, once all are in,
 *                                assembled into the file served under its guid
 */
package mpserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.cipher.CipherFactory;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.zip.GZipUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipInputStream;

public class MpServer implements HttpHandler {
  /** DataManager's default key, used until a login hands out the user's dynamic key */
  private static final String DEFAULT_KEY = "LANYOUAPLANYOUAP";
  private static final String EXPIRED = "l9900000001";
  private static final String DOWNLOAD = "/mp/file/download";
  private static final String UPLOAD = "/mp/file/upload";
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
  private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

  private final Properties mSettings = new Properties();
  private final ObjectMapper mMapper = JsonUtil.createJsonObjectMapper();
  private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
  private final Map<String, List<String>> mQueues = new HashMap<>();
  private final Map<String, File> mFiles = new ConcurrentHashMap<>();
  private final List<Map<String, String>> mLogs = new CopyOnWriteArrayList<>();
  private final SecureRandom mRandom = new SecureRandom();
  private HttpServer mServer;
  private ExecutorService mExecutor;
  private File mDir;

  /** Settings from stubs/mp-server/mp-server.properties (paths are from the project root). */
  public MpServer() throws IOException {
    this(new File("stubs/mp-server/mp-server.properties"));
  }

  public MpServer(File settings) throws IOException {
    try (InputStream in = new FileInputStream(settings)) {
      mSettings.load(in);
    }
    for (String name : mSettings.stringPropertyNames()) {
      if (name.startsWith("file.")) {
        mFiles.put(name.substring(5), new File(mSettings.getProperty(name)));
      }
    }
  }

  /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
  public synchronized int start(int port) throws IOException {
    mDir = Files.createTempDirectory("mp-server").toFile();
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mServer.createContext("/", this);
    mExecutor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "mp-server");
      t.setDaemon(true);
      return t;
    });
    mServer.setExecutor(mExecutor);
    mServer.start();
    return getPort();
  }

  public synchronized void stop() {
    if (mServer != null) {
      mServer.stop(0);
      mExecutor.shutdownNow();
      mServer = null;
    }
  }

  public int getPort() {
    return mServer.getAddress().getPort();
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort();
  }

  /** The log uploads received, one map of form fields each. */
  public List<Map<String, String>> getLogs() {
    return mLogs;
  }

  /** Serves a file under guid, as the settings' file.GUID entries do. */
  public void putFile(String guid, File file) {
    mFiles.put(guid, file);
  }

  /** The file stored or assembled under guid, or null. */
  public File getFile(String guid) {
    return mFiles.get(guid);
  }

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if ("GET".equals(ex.getRequestMethod()) && path.startsWith(DOWNLOAD + "/")) {
        sendFile(ex, mFiles.get(path.substring(DOWNLOAD.length() + 1)));
        return;
      }
      Map<String, byte[]> form = readForm(ex);
      if ("/mp/log/run/add.do".equals(path)) {
        Map<String, String> log = new HashMap<>();
        for (Map.Entry<String, byte[]> e : form.entrySet()) {
          log.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
        }
        boolean ok = log.get("msg") != null && !log.get("msg").isEmpty();
        if (ok) {
          mLogs.add(log);
        }
        send(ex, 200, ("{\"result\":\"" + (ok ? "1\",\"msg\":\"\"}" : "0\",\"msg\":\"l9900000004\"}"))
            .getBytes(StandardCharsets.UTF_8));
        return;
      }
      if (!path.startsWith("/mp/") || form.get("sdk_json") == null) {
        send(ex, 404, new byte[0]);
        return;
      }
      Call call = new Call(ex, form);
      boolean needsUser = path.equals("/mp/mobimsg/pull.do") || path.equals("/mp/login/sdklogout.do")
          || path.equals(UPLOAD);
      if (needsUser && call.session == null) {
        call.reply("0", EXPIRED, null);
      } else if (!call.decode()) {
        call.reply("0", "l9900000015", null);
      } else {
        dispatch(path, call);
      }
    } catch (Exception e) {
      send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  private void dispatch(String path, Call call) throws Exception {
    Map<String, String> data = call.data;
    Map<String, Object> out = new LinkedHashMap<>();
    switch (path) {
      case "/mp/login/sdklogin.do": {
        String account = data.get("username");
        String user = account == null ? null : mSettings.getProperty("user." + account);
        if (account == null || account.isEmpty()) {
          call.reply("0", "l0100100001", null);
        } else if (user == null) {
          call.reply("0", "l0100100002", null);
        } else if (!md5(user.split(",", 3)[1]).equalsIgnoreCase(data.get("password"))) {
          call.reply("0", "l0100100004", null);
        } else {
          String[] fields = user.split(",", 3);
          // a new sign-in ends the account's earlier token
          mSessions.values().removeIf(s -> s.account.equals(account));
          Session session = new Session(fields[0], account, randomKey());
          mSessions.put(session.token, session);
          out.put("userid", fields[0]);
          out.put("username", account);
          out.put("usernickname", fields[2]);
          out.put("dynamickey", session.key);
          out.put("token", session.token);
          out.put("uploadfileservice", getBaseUrl() + UPLOAD);
          out.put("downloadfileservice", getBaseUrl() + DOWNLOAD);
          call.reply("1", "", out);
        }
        break;
      }
      case "/mp/login/sdklogout.do":
        mSessions.remove(call.session.token);
        call.reply("1", "", out);
        break;
      case "/mp/login/mobile/upgrade.do": {
        String guid = mSettings.getProperty("update.fileguid");
        if (!mSettings.getProperty("update.appname").equals(data.get("appname"))) {
          call.reply("0", "l9900000014", null);
          break;
        }
        out.put("serverurl", getBaseUrl() + DOWNLOAD);
        out.put("fileguid", guid);
        out.put("filepath", "/" + guid);
        out.put("filesize", mFiles.get(guid).length());
        for (String key : new String[] {"latestversion", "description", "mandatory", "upgradeflag"}) {
          out.put(key, mSettings.getProperty("update." + key));
        }
        call.reply("1", "", out);
        break;
      }
      case "/mp/mobimsg/send.do": {
        String userId = data.get("user_id");
        String msg = data.get("msg");
        if (userId == null || msg == null) {
          call.reply("0", "l9900000004", null);
          break;
        }
        synchronized (mQueues) {
          mQueues.computeIfAbsent(userId, k -> new ArrayList<>()).add(msg);
        }
        call.reply("1", "", out);
        break;
      }
      case "/mp/mobimsg/pull.do": {
        String number = data.get("number");
        List<String> messages = new ArrayList<>();
        synchronized (mQueues) {
          List<String> queue = mQueues.getOrDefault(call.session.userId, new ArrayList<String>());
          int n = Math.min(queue.size(), number == null ? queue.size() : Integer.parseInt(number));
          messages.addAll(queue.subList(0, n));
          queue.subList(0, n).clear();
        }
        call.reply("1", "", messages);
        break;
      }
      case DOWNLOAD: {
        String guid = data.get("guid");
        File file = guid == null ? null : mFiles.get(guid);
        if (file == null || !file.isFile()) {
          call.reply("10040010", "l9900000032", out);
          break;
        }
        out.put("filesize", file.length());
        out.put("fileurl", getBaseUrl() + DOWNLOAD + "/" + guid);
        call.reply("1", "", out);
        break;
      }
      case UPLOAD:
        upload(call);
        break;
      default:
        send(call.exchange, 404, new byte[0]);
    }
  }

  private void upload(Call call) throws Exception {
    Map<String, String> data = call.data;
    String guid = data.get("guid");
    int blockNo = Integer.parseInt(data.get("blockno"));
    int blockCount = Integer.parseInt(data.get("blockcount"));
    byte[] block = call.form.get("filecontent");
    if (block != null && call.encrypt) {
      block = call.cipher().decrypt(block);
    }
    if (block != null && call.compress) {
      block = unzip(block);
    }
    CRC32 crc = new CRC32();
    if (block != null) {
      crc.update(block);
    }
    if (guid == null || blockNo < 1 || blockNo > blockCount) {
      call.reply("0", "l9900000019", null);
      return;
    }
    if (block == null || !String.valueOf(crc.getValue()).equals(data.get("crc32"))) {
      call.reply("0", "l9900000022", null);
      return;
    }
    File parts = new File(mDir, guid + ".parts");
    parts.mkdirs();
    Files.write(new File(parts, String.valueOf(blockNo)).toPath(), block);
    boolean complete = true;
    for (int i = 1; i <= blockCount; i++) {
      complete &= new File(parts, String.valueOf(i)).isFile();
    }
    if (complete) {
      File file = new File(mDir, guid);
      try (OutputStream out = new FileOutputStream(file)) {
        for (int i = 1; i <= blockCount; i++) {
          File part = new File(parts, String.valueOf(i));
          Files.copy(part.toPath(), out);
          part.delete();
        }
      }
      parts.delete();
      mFiles.put(guid, file);
    }
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("guid", guid);
    out.put("blockno", String.valueOf(blockNo));
    call.reply("1", "", out);
  }

  /** Undoes ZipUtil.zipBuffer (a zip of one entry) for a compressed upload block. */
  private static byte[] unzip(byte[] zipped) throws IOException {
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped));
    zip.getNextEntry();
    return readAll(zip);
  }

  private void sendFile(HttpExchange ex, File file) throws IOException {
    if (file == null || !file.isFile()) {
      send(ex, 404, new byte[0]);
      return;
    }
    long length = file.length();
    long from = 0;
    long to = length - 1;
    int code = 200;
    String range = ex.getRequestHeaders().getFirst("Range");
    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    if (range != null) {
      Matcher m = RANGE.matcher(range.trim());
      if (!m.matches() || Long.parseLong(m.group(1)) >= length) {
        ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
        send(ex, 416, new byte[0]);
        return;
      }
      code = 206;
      from = Long.parseLong(m.group(1));
      to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
      ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
    }
    long count = Math.max(0, to - from + 1);
    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
    ex.sendResponseHeaders(code, count == 0 ? -1 : count);
    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      raf.seek(from);
      OutputStream out = ex.getResponseBody();
      byte[] buffer = new byte[8192];
      for (int n; count > 0 && (n = raf.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; ) {
        out.write(buffer, 0, n);
        count -= n;
      }
    }
  }

  private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
  }

  /** Form fields of a url-encoded or multipart/form-data body. */
  private static Map<String, byte[]> readForm(HttpExchange ex) throws IOException {
    Map<String, byte[]> form = new HashMap<>();
    byte[] body = readAll(ex.getRequestBody());
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    int b = type.indexOf("boundary=");
    if (type.startsWith("multipart/") && b >= 0) {
      byte[] all = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
      byte[] sep = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
      byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
      for (int pos = indexOf(all, sep, 0); pos >= 0; ) {
        int start = pos + sep.length;
        int head = indexOf(all, blank, start);
        int next = head < 0 ? -1 : indexOf(all, sep, head + 4);
        if (next < 0) {
          break;
        }
        Matcher m = PART_NAME.matcher(new String(all, start, head - start, StandardCharsets.UTF_8));
        if (m.find()) {
          form.put(m.group(1), Arrays.copyOfRange(all, head + 4, next));
        }
        pos = next;
      }
    } else {
      for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
              URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    return form;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static String md5(String text) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  private String randomKey() {
    String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    StringBuilder key = new StringBuilder();
    for (int i = 0; i < 16; i++) {
      key.append(chars.charAt(mRandom.nextInt(chars.length())));
    }
    return key.toString();
  }

  private static class Session {
    final String userId;
    final String account;
    final String key;
    final String token = UUID.randomUUID().toString().replace("-", "");

    Session(String userId, String account, String key) {
      this.userId = userId;
      this.account = account;
      this.key = key;
    }
  }

  /** One enveloped request: its flags, the caller's session (by token) and the decoded data. */
  private class Call {
    final HttpExchange exchange;
    final Map<String, byte[]> form;
    final Session session;
    final JsonNode sdkJson;
    final boolean encrypt;
    final boolean compress;
    Map<String, String> data;

    Call(HttpExchange exchange, Map<String, byte[]> form) throws IOException {
      this.exchange = exchange;
      this.form = form;
      byte[] token = form.get("token");
      session = token == null ? null : mSessions.get(new String(token, StandardCharsets.UTF_8));
      sdkJson = mMapper.readTree(form.get("sdk_json"));
      encrypt = "1".equals(sdkJson.path("isencryt").asText());
      compress = "1".equals(sdkJson.path("iscompress").asText());
    }

    BaseCipher cipher() {
      return CipherFactory.getCipher(CipherType.AES, session == null ? DEFAULT_KEY : session.key);
    }

    /** Decrypts and decompresses data; false when it cannot be read. */
    boolean decode() {
      try {
        JsonNode node = sdkJson.path("data");
        String text = node.isTextual() ? node.asText() : node.toString();
        if (encrypt) {
          text = cipher().decrypt(text);
        }
        // DataManager.build sends the flag without compressing; FileUploadHttpTask compresses
        if (compress && !text.trim().startsWith("{")) {
          text = GZipUtils.decompress(Base64.getMimeDecoder().decode(text));
        }
        data = mMapper.readValue(text, Map.class);
        return data != null;
      } catch (Exception e) {
        return false;
      }
    }

    void reply(String result, String msg, Object data) throws Exception {
      Map<String, Object> body = new LinkedHashMap<>();
      body.put("result", result);
      body.put("msg", msg);
      if (data != null && !encrypt && !compress) {
        body.put("data", data);
      } else if (data != null) {
        String text = mMapper.writeValueAsString(data);
        if (compress) {
          text = Base64.getEncoder().encodeToString(GZipUtils.compress(text.getBytes(StandardCharsets.UTF_8)));
        }
        body.put("data", encrypt ? cipher().encrypt(text) : text);
      }
      send(exchange, 200, mMapper.writeValueAsBytes(body));
    }
  }
}
