// Stand-in for the account server (a sign-in service, not rebuilt): the /v1/user.* calls of the
// login module, with accounts held in memory. Replies carry code 0 on success and the module's
// own server texts (res/values/lm_arrays.xml) as msg; an unknown token gives 99997. Verification
// codes are "sent" by keeping them here, where the user (a test) reads them.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class AccountServer {

    private static final int NO_ACCOUNT = 0, WRONG_PASSWORD = 1, WRONG_CODE = 2, REGISTERED = 3, EXPIRED = 4, BAD_REQUEST = 5;
    private static final int LOGGED_IN = 0, SIGNED_UP = 1, CODE_SENT = 2, SAVED = 3, UPLOADED = 4, LOGGED_OUT = 5;

    /** An account, by phone number or e-mail address. */
    public static class Account {
        public final int id;
        public final String login;
        public volatile String pwd;
        public volatile String token = "";
        public volatile String nickname = "";
        public volatile String trueName = "";
        public volatile String birthday = "";
        public volatile int sex;
        public volatile String email = "";
        public volatile String mobile = "";
        public volatile String avatar = "";
        public volatile String country = "";
        public volatile byte[] avatarBytes;
        public final List<String> robots = new CopyOnWriteArrayList<>();

        Account(int id, String login, String pwd) {
            this.id = id;
            this.login = login;
            this.pwd = pwd;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last verification code sent to each phone number or e-mail address. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** While set, each answer is sent only once the latch is opened, as a slow server would send it. */
    public volatile java.util.concurrent.CountDownLatch replyGate;
    private final String[] errors;
    private final String[] successes;
    private final Random random = new Random();
    private int nextId = 1000;

    public AccountServer(File res) {
        errors = array(new File(res, "values/lm_arrays.xml"), "lm_server_return_error_msg_cn");
        successes = array(new File(res, "values/lm_arrays.xml"), "lm_server_return_success_msg_cn");
    }

    private static String[] array(File file, String name) {
        try {
            NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("string-array");
            for (int i = 0; i < arrays.getLength(); i++) {
                Element array = (Element) arrays.item(i);
                if (name.equals(array.getAttribute("name"))) {
                    NodeList items = array.getElementsByTagName("item");
                    String[] texts = new String[items.getLength()];
                    for (int k = 0; k < texts.length; k++) {
                        texts[k] = items.item(k).getTextContent();
                    }
                    return texts;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no array " + name);
    }

    /** Adds an account as a registration would. */
    public synchronized Account add(String login, String pwd) {
        Account account = new Account(nextId++, login, pwd);
        if (login.contains("@")) {
            account.email = login;
        } else {
            account.mobile = login;
        }
        accounts.put(login, account);
        return account;
    }

    private Account byToken(Map<String, String> q) {
        String token = q.get("token");
        for (Account account : accounts.values()) {
            if (!account.token.isEmpty() && account.token.equals(token)
                    && String.valueOf(account.id).equals(q.get("user_id"))) {
                return account;
            }
        }
        return null;
    }

    private String reply(int code, String msg, String extra) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (extra == null ? "" : "," + extra) + "}";
    }

    private String ok(int success, String extra) {
        return reply(0, successes[success], extra);
    }

    private String error(int error) {
        return reply(error == EXPIRED ? 99997 : 1 + error, errors[error], null);
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> q = new HashMap<>();
        byte[][] file = new byte[1][];
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), q, file);
        } else {
            form(new String(body, StandardCharsets.UTF_8), q);
        }
        String answer = answer(method, q, file[0]);
        java.util.concurrent.CountDownLatch gate = replyGate;
        if (gate != null) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        StoreServer.sendJson(exchange, answer);
    }

    private synchronized String answer(String method, Map<String, String> q, byte[] file) {
        switch (method) {
            case "user.login":
            case "user.login_en": {
                Account account = accounts.get(q.getOrDefault(method.equals("user.login") ? "mobile" : "email", ""));
                if (account == null) {
                    return error(NO_ACCOUNT);
                }
                if (!account.pwd.equals(q.get("pwd"))) {
                    return error(WRONG_PASSWORD);
                }
                account.token = UUID.randomUUID().toString();
                return ok(LOGGED_IN, "\"user_id\":" + account.id + ",\"token\":" + quote(account.token)
                        + ",\"data\":{\"nick_name\":" + quote(account.nickname) + "}");
            }
            case "user.mobileverify":
            case "user.emailverify": {
                String to = q.get(method.equals("user.mobileverify") ? "mobile" : "email");
                boolean known = to != null && accounts.containsKey(to);
                if (to == null || ("reg".equals(q.get("type")) && known) || ("repwd".equals(q.get("type")) && !known)) {
                    return error(to == null ? BAD_REQUEST : known ? REGISTERED : NO_ACCOUNT);
                }
                codes.put(to, String.format("%06d", random.nextInt(1000000)));
                return ok(CODE_SENT, null);
            }
            case "user.signup_v":
            case "user.signup_en": {
                String login = q.getOrDefault(method.equals("user.signup_v") ? "mobile" : "email", "");
                if (accounts.containsKey(login)) {
                    return error(REGISTERED);
                }
                if (!q.getOrDefault("verify_code", "").equals(codes.get(login))) {
                    return error(WRONG_CODE);
                }
                codes.remove(login);
                add(login, q.get("pwd")).country = q.getOrDefault("country_name", "");
                return ok(SIGNED_UP, null);
            }
            case "user.modifypassword_v":
            case "user.modifypassword_en": {
                String login = q.getOrDefault(method.equals("user.modifypassword_v") ? "mobile" : "email", "");
                Account account = accounts.get(login);
                if (account == null) {
                    return error(NO_ACCOUNT);
                }
                if (!q.getOrDefault("verify_code", "").equals(codes.get(login))) {
                    return error(WRONG_CODE);
                }
                codes.remove(login);
                account.pwd = q.get("pwd");
                account.token = "";
                return ok(SAVED, null);
            }
            case "user.changepassword": {
                Account account = byToken(q);
                if (account == null) {
                    return error(EXPIRED);
                }
                if (!account.pwd.equals(q.get("old_pwd"))) {
                    return error(WRONG_PASSWORD);
                }
                account.pwd = q.get("pwd");
                return ok(SAVED, null);
            }
            case "user.updateuserinformation":
            case "user.updateuserinformation_en": {
                Account account = byToken(q);
                if (account == null) {
                    return error(EXPIRED);
                }
                account.trueName = q.getOrDefault("true_name", "");
                account.nickname = q.getOrDefault("nickname", "");
                account.birthday = q.getOrDefault("birthday", "");
                account.sex = Integer.parseInt(q.getOrDefault("sex", "0"));
                if (method.endsWith("_en")) {
                    account.mobile = q.getOrDefault("mobile", account.mobile);
                } else {
                    account.email = q.getOrDefault("email", account.email);
                }
                return ok(SAVED, null);
            }
            case "user.getuser": {
                Account account = byToken(q);
                if (account == null) {
                    return error(EXPIRED);
                }
                return ok(LOGGED_IN, "\"data\":{\"avatar\":" + quote(account.avatar) + ",\"birthday\":" + quote(account.birthday)
                        + ",\"nickname\":" + quote(account.nickname) + ",\"true_name\":" + quote(account.trueName)
                        + ",\"mobile_2\":" + quote(account.mobile) + ",\"email\":" + quote(account.email) + ",\"sex\":" + account.sex + "}");
            }
            case "user.updateuseravatar": {
                Account account = byToken(q);
                if (account == null) {
                    return error(EXPIRED);
                }
                if (file == null || file.length == 0) {
                    return error(BAD_REQUEST);
                }
                account.avatarBytes = file;
                account.avatar = "http://api.learning-center.example:81/v1/avatar/" + account.id + "-" + file.length + ".jpg";
                return ok(UPLOADED, "\"data\":{\"avatar\":" + quote(account.avatar) + "}");
            }
            case "user.logout": {
                Account account = byToken(q);
                if (account == null) {
                    return error(EXPIRED);
                }
                account.token = "";
                return ok(LOGGED_OUT, null);
            }
            case "user.userrobot": {
                Account account = byToken(q);
                if (account == null) {
                    return error(EXPIRED);
                }
                account.robots.add(q.get("robot") + ":" + q.get("sn"));
                return ok(SAVED, null);
            }
            default:
                return error(BAD_REQUEST);
        }
    }

    /** An uploaded avatar, by the address that user.updateuseravatar gave it. */
    byte[] avatar(String name) {
        for (Account account : accounts.values()) {
            if (account.avatar.endsWith("/" + name)) {
                return account.avatarBytes;
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void form(String body, Map<String, String> q) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data: text fields into q, the file part's bytes into file[0]. */
    private static void multipart(byte[] body, String boundary, Map<String, String> q, byte[][] file) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, marker, 0);
        while (at >= 0) {
            int start = at + marker.length + 2;
            int next = indexOf(body, marker, start);
            if (next < 0 || start >= body.length) {
                return;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename=")) {
                file[0] = value;
            } else {
                q.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
