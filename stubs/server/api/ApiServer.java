// Stands in for the app's own HTTP API server, which can't be had here. All state is kept in
// memory; it is for development and tests only. JDK only (com.sun.net.httpserver), Java 8 syntax.
//   standalone: java stubs/server/api/ApiServer.java [port]   (default 8700, 127.0.0.1 only)
//   in-process: ApiServer server = ApiServer.Start(0); ... server.GetPort() ... server.Stop();
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request goes through Handle, which reads the body, lets Route pick an endpoint by method
 * and path, and turns a BadRequest into a 400 reply and any other runtime exception into a 500
 * before writing the reply. Registration creates or reuses a user by name and gives it a new code
 * from 1000 to 9999, logged as an SMS; UserActivation checks that code and hands out a token,
 * which Route then requires as "Authorization: JWT <token>" for PersonInfoUpdate and every
 * /api/Flow/ POST. Messages are kept both by sender number and by guid, so a resend with a known
 * guid is not stored twice, and GetConversation lists them for one number. Json reads request
 * bodies and writes reply bodies, and the synchronized getters let tests read the state.
 */
public class ApiServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String SMS_PREFIX = "Your 112 code:"; // 14 characters; the app reads the code at 14..17
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private final HttpServer _server;
    private final ExecutorService _executor;
    private final SecureRandom _random = new SecureRandom();

    // All state below is guarded by "this".
    private final Map<String, User> _usersByName = new HashMap<String, User>();
    private final Map<Long, User> _usersById = new HashMap<Long, User>();
    private final Map<String, Long> _tokens = new HashMap<String, Long>();
    private final Map<String, String> _lastSms = new HashMap<String, String>();
    private final Map<String, List<Message>> _messagesByNumber = new HashMap<String, List<Message>>();
    private final Map<String, Message> _messagesByGuid = new HashMap<String, Message>();
    private final Map<Long, Map<String, String>> _profiles = new HashMap<Long, Map<String, String>>();
    private final List<String> _deliveries = new ArrayList<String>();
    private long _nextUserId = 1;

    private static final class User {
        long Id; String Username, AccessCode; boolean Activated;
        final List<String> Contacts = new ArrayList<String>(); // "ContactType:contact"
    }

    private static final class Message { String Guid, Text, Number; LocalDateTime Time; }

    /** A response: status, content type and body (null body means none). */
    private static final class Reply {
        final int Status; final String Type; final String Body;
        Reply(int status, String type, String body) { Status = status; Type = type; Body = body; }
        static Reply Json(Object value) { return new Reply(200, JSON_TYPE, Json.Write(value)); }
        static Reply Empty(int status) { return new Reply(status, null, null); }
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) { super(message); }
    }

    private ApiServer(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newFixedThreadPool(8);
        _server.setExecutor(_executor);
        _server.createContext("/", this::Handle);
    }

    public static ApiServer Start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server._server.start();
            Log("listening on http://127.0.0.1:" + server.GetPort());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public int GetPort() { return _server.getAddress().getPort(); }

    public void Stop() {
        _server.stop(0);
        _executor.shutdownNow();
        Log("stopped");
    }

    public static void main(String[] args) {
        Start(args.length > 0 ? Integer.parseInt(args[0]) : 8700);
    }

    // ---- read-only views for tests ----

    public synchronized String GetLastSms(String username) { return _lastSms.get(username); }

    public synchronized List<String> GetMessages(String number) {
        List<String> texts = new ArrayList<String>();
        List<Message> list = _messagesByNumber.get(number);
        if (list != null) for (Message m : list) texts.add(m.Text);
        return Collections.unmodifiableList(texts);
    }

    public synchronized Map<String, String> GetProfile(long userId) {
        Map<String, String> profile = _profiles.get(userId);
        return profile == null ? null : Collections.unmodifiableMap(new LinkedHashMap<String, String>(profile));
    }

    public synchronized List<String> GetContacts(long userId) {
        User user = _usersById.get(userId);
        return Collections.unmodifiableList(user == null ? new ArrayList<String>() : new ArrayList<String>(user.Contacts));
    }

    public synchronized List<String> GetDeliveries() { return Collections.unmodifiableList(new ArrayList<String>(_deliveries)); }

    // ---- HTTP plumbing ----

    private void Handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            String body = ReadBody(exchange.getRequestBody());
            reply = Route(method, path, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (BadRequest e) {
            Log("bad request: " + e.getMessage());
            reply = Reply.Empty(400);
        } catch (RuntimeException e) {
            Log("error: " + e);
            reply = Reply.Empty(500);
        }
        try {
            if (reply.Type != null) exchange.getResponseHeaders().set("Content-Type", reply.Type);
            byte[] bytes = reply.Body == null ? new byte[0] : reply.Body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.Status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) { OutputStream out = exchange.getResponseBody(); out.write(bytes); out.close(); }
        } finally {
            exchange.close();
            Log(method + " " + path + " -> " + reply.Status + (reply.Body == null ? "" : " " + reply.Body));
        }
    }

    private static String ReadBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private Reply Route(String method, String path, String body, String authorization) {
        if (method.equals("GET") && path.equals("/api/values")) return new Reply(200, "text/plain", "qwerty");
        if (method.equals("GET") && path.startsWith("/api/Flow/GetConversation/"))
            return GetConversation(path.substring("/api/Flow/GetConversation/".length()));
        if (!method.equals("POST")) return Reply.Empty(404);
        if (path.equals("/api/Registration")) return Registration(AsObject(body));
        if (path.equals("/api/UserActivation")) return UserActivation(AsObject(body));
        if (path.equals("/api/UserContacts")) return UserContacts(AsObject(body));
        boolean isFlow = path.startsWith("/api/Flow/");
        if (!isFlow && !path.equals("/api/PersonInfoUpdate")) return Reply.Empty(404);
        Long caller = AuthorizedUser(authorization);
        if (caller == null) return Reply.Empty(401);
        if (path.equals("/api/PersonInfoUpdate")) return PersonInfoUpdate(AsObject(body), caller);
        if (path.equals("/api/Flow/SendChatMessage")) return SendChatMessage(AsObject(body));
        if (path.equals("/api/Flow/CheckDeliveredMessages")) return CheckDeliveredMessages(Json.Parse(body));
        if (path.equals("/api/Flow/SendChatMessageDelivery")) return SendChatMessageDelivery(AsObject(body));
        return Reply.Empty(404);
    }

    // ---- endpoints ----

    private synchronized Reply Registration(Map<String, Object> request) {
        String username = Str(request.get("USERNAME"));
        if (username == null || username.trim().isEmpty()) throw new BadRequest("USERNAME missing");
        User user = _usersByName.get(username);
        if (user == null) {
            user = new User();
            user.Id = _nextUserId++;
            user.Username = username;
            _usersByName.put(username, user);
            _usersById.put(user.Id, user);
            Log("registered " + username + " as user " + user.Id);
        }
        user.AccessCode = String.valueOf(1000 + _random.nextInt(9000));
        String sms = SMS_PREFIX + user.AccessCode;
        _lastSms.put(username, sms);
        Log("SMS to " + username + ": " + sms);
        return Reply.Json(user.Id);
    }

    private synchronized Reply UserActivation(Map<String, Object> request) {
        String username = Str(request.get("UserName"));
        Long userId = ToLong(request.get("UserId"));
        User user = userId != null ? _usersById.get(userId) : username != null ? _usersByName.get(username) : null;
        if (user != null && username != null && !username.equals(user.Username)) user = null;
        String code = Str(request.get("ActivationCode"));
        int state;
        String token = "";
        if (user == null) {
            state = 1;
        } else if (user.AccessCode != null && code != null && code.trim().equals(user.AccessCode)) {
            state = 0;
            user.Activated = true;
            token = NewToken();
            _tokens.put(token, user.Id);
            Log("activated user " + user.Id + ", token " + token);
        } else {
            state = 2;
        }
        return Reply.Json(Obj("ActivationStates", state, "Token", token));
    }

    private synchronized Reply UserContacts(Map<String, Object> request) {
        Long userId = ToLong(request.get("UserId"));
        User user = userId == null ? null : _usersById.get(userId);
        if (user == null) return Reply.Json(false);
        Object contacts = request.get("Contacts");
        String type = Str(request.get("ContactType"));
        if (contacts instanceof List) {
            for (Object contact : (List<?>) contacts) user.Contacts.add(type + ":" + Str(contact));
        } else if (contacts != null) {
            user.Contacts.add(type + ":" + Str(contacts));
        }
        Log("contacts of user " + user.Id + ": " + user.Contacts);
        return Reply.Json(true);
    }

    private synchronized Reply PersonInfoUpdate(Map<String, Object> request, long caller) {
        Long userId = ToLong(request.get("UserId"));
        if (userId == null) userId = caller; // the app always sends UserId; fall back to the token's user
        Map<String, String> profile = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> field : request.entrySet()) profile.put(field.getKey(), Str(field.getValue()));
        _profiles.put(userId, profile);
        Log("profile of user " + userId + ": " + profile);
        return Reply.Json(true);
    }

    private synchronized Reply SendChatMessage(Map<String, Object> request) {
        Message message = new Message();
        message.Number = Str(request.get("Number"));
        message.Text = Str(request.get("Message"));
        message.Guid = Str(request.get("MessageGuid"));
        if (message.Guid == null) message.Guid = UUID.randomUUID().toString();
        if (_messagesByGuid.containsKey(message.Guid)) { // the app resends a failed message with the same guid
            Log("message " + message.Guid + " already held");
            return Reply.Json(true);
        }
        message.Time = LocalDateTime.now();
        List<Message> list = _messagesByNumber.get(message.Number);
        if (list == null) _messagesByNumber.put(message.Number, list = new ArrayList<Message>());
        list.add(message);
        _messagesByGuid.put(message.Guid, message);
        Log("message " + message.Guid + " from " + message.Number + ": " + message.Text);
        return Reply.Json(true);
    }

    private synchronized Reply CheckDeliveredMessages(Object request) {
        if (!(request instanceof List)) throw new BadRequest("expected an array of guids");
        List<Object> held = new ArrayList<Object>();
        for (Object guid : (List<?>) request) if (guid != null && _messagesByGuid.containsKey(Str(guid))) held.add(Str(guid));
        return Reply.Json(held);
    }

    private synchronized Reply SendChatMessageDelivery(Map<String, Object> request) {
        String guid = Str(request.get("Guid"));
        if (guid == null) throw new BadRequest("Guid missing");
        _deliveries.add(guid);
        Log("delivery receipt " + guid + " from " + Str(request.get("Number")));
        return Reply.Json(true);
    }

    private synchronized Reply GetConversation(String number) {
        List<Object> items = new ArrayList<Object>();
        List<Message> list = _messagesByNumber.get(number);
        if (list != null)
            for (Message m : list) items.add(Obj("IsInitiator", true, "Text", m.Text, "DateCreated", DATE_FORMAT.format(m.Time)));
        return Reply.Json(Obj("GetConversationResult", items));
    }

    // ---- helpers ----

    /** The id of the activated user whose token is in "Authorization: JWT <token>", or null. */
    private synchronized Long AuthorizedUser(String header) {
        if (header == null || !header.startsWith("JWT ")) return null;
        Long userId = _tokens.get(header.substring(4).trim());
        User user = userId == null ? null : _usersById.get(userId);
        return user != null && user.Activated ? userId : null;
    }

    private String NewToken() { return String.format("%048x", new BigInteger(192, _random)); }

    private static Map<String, Object> Obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> AsObject(String body) {
        Object value = Json.Parse(body);
        if (!(value instanceof Map)) throw new BadRequest("expected a JSON object");
        return (Map<String, Object>) value;
    }

    private static String Str(Object value) { return value == null ? null : value.toString(); }

    private static Long ToLong(Object value) {
        if (value instanceof Long) return (Long) value;
        if (value instanceof String && ((String) value).trim().matches("-?\\d{1,18}")) return Long.valueOf(((String) value).trim());
        return null;
    }

    private static void Log(String line) {
        System.out.println("[ApiServer] " + line.replace("\r", "\\r").replace("\n", "\\n"));
        System.out.flush();
    }

    /** A tiny JSON reader/writer: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, Boolean, null. */
    static final class Json {
        private final String _text;
        private int _pos;

        private Json(String text) { _text = text; }

        static Object Parse(String text) {
            Json reader = new Json(text);
            reader.SkipSpace();
            Object value = reader.ReadValue();
            reader.SkipSpace();
            if (reader._pos != text.length()) throw reader.Error("trailing characters");
            return value;
        }

        private Object ReadValue() {
            if (_pos >= _text.length()) throw Error("unexpected end");
            char c = _text.charAt(_pos);
            if (c == '{') return ReadObject();
            if (c == '[') return ReadArray();
            if (c == '"') return ReadString();
            if (c == '-' || (c >= '0' && c <= '9')) return ReadNumber();
            if (_text.startsWith("true", _pos)) { _pos += 4; return Boolean.TRUE; }
            if (_text.startsWith("false", _pos)) { _pos += 5; return Boolean.FALSE; }
            if (_text.startsWith("null", _pos)) { _pos += 4; return null; }
            throw Error("unexpected character");
        }

        private Map<String, Object> ReadObject() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            _pos++;
            SkipSpace();
            if (Peek() == '}') { _pos++; return map; }
            do {
                SkipSpace();
                if (Peek() != '"') throw Error("expected a key");
                String key = ReadString();
                SkipSpace();
                Expect(':');
                SkipSpace();
                map.put(key, ReadValue());
                SkipSpace();
            } while (Accept(','));
            Expect('}');
            return map;
        }

        private List<Object> ReadArray() {
            List<Object> list = new ArrayList<Object>();
            _pos++;
            SkipSpace();
            if (Peek() == ']') { _pos++; return list; }
            do {
                SkipSpace();
                list.add(ReadValue());
                SkipSpace();
            } while (Accept(','));
            Expect(']');
            return list;
        }

        private String ReadString() {
            StringBuilder sb = new StringBuilder();
            _pos++;
            while (true) {
                if (_pos >= _text.length()) throw Error("unterminated string");
                char c = _text.charAt(_pos++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw Error("control character in string");
                if (c != '\\') { sb.append(c); continue; }
                if (_pos >= _text.length()) throw Error("unterminated escape");
                char e = _text.charAt(_pos++);
                int simple = "\"\\/bfnrt".indexOf(e);
                if (simple >= 0) { sb.append("\"\\/\b\f\n\r\t".charAt(simple)); continue; }
                if (e != 'u' || _pos + 4 > _text.length() || !_text.substring(_pos, _pos + 4).matches("[0-9a-fA-F]{4}"))
                    throw Error("bad escape");
                sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16));
                _pos += 4;
            }
        }

        private Object ReadNumber() {
            int start = _pos;
            if (Peek() == '-') _pos++;
            while (_pos < _text.length() && "0123456789+-.eE".indexOf(_text.charAt(_pos)) >= 0) _pos++;
            String number = _text.substring(start, _pos);
            if (!number.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) throw Error("bad number");
            try { return Long.valueOf(number); } catch (NumberFormatException ex) { return Double.valueOf(number); }
        }

        private void SkipSpace() { while (_pos < _text.length() && " \t\r\n".indexOf(_text.charAt(_pos)) >= 0) _pos++; }

        private char Peek() { return _pos < _text.length() ? _text.charAt(_pos) : '\0'; }

        private boolean Accept(char c) { if (Peek() != c) return false; _pos++; return true; }

        private void Expect(char c) { if (!Accept(c)) throw Error("expected '" + c + "'"); }

        private BadRequest Error(String what) { return new BadRequest("bad JSON: " + what + " at " + _pos); }

        static String Write(Object value) {
            StringBuilder sb = new StringBuilder();
            Write(sb, value);
            return sb.toString();
        }

        private static void Write(StringBuilder sb, Object value) {
            if (value == null || value instanceof Boolean || value instanceof Number) { sb.append(value); return; }
            if (value instanceof Map) {
                String separator = "{";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(separator);
                    separator = ",";
                    WriteString(sb, String.valueOf(entry.getKey()));
                    sb.append(':');
                    Write(sb, entry.getValue());
                }
                sb.append(separator.equals("{") ? "{}" : "}");
            } else if (value instanceof List) {
                String separator = "[";
                for (Object item : (List<?>) value) {
                    sb.append(separator);
                    separator = ",";
                    Write(sb, item);
                }
                sb.append(separator.equals("[") ? "[]" : "]");
            } else {
                WriteString(sb, value.toString());
            }
        }

        private static void WriteString(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
