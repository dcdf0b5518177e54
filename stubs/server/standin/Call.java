package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One call to the stand-in: its path (no host, prefix or .json), fields, file, user and session. */
public class Call {
    public final String path;
    /** The {name} parts of the matched path. */
    public final Map<String, String> vars = new HashMap<>();
    /** Multipart, url-encoded and query fields alike. */
    public final Map<String, String> fields = new HashMap<>();
    public String fileName;
    public byte[] file;
    /** The caller's user, on /token/ paths. */
    public JSONObject user;
    String sessionId;
    boolean sessionIsNew;

    Call(String path) {
        this.path = path;
    }

    public String get(String name) {
        String value = fields.get(name);
        return value != null ? value : vars.get(name);
    }

    /** The caller's session (cookie "sid"), made on first use. */
    public Map<String, String> session() {
        Map<String, String> session = sessionId == null ? null : Store.sessions.get(sessionId);
        if (session == null) {
            sessionId = Store.randomHex(16);
            sessionIsNew = true;
            session = new HashMap<>();
            Store.sessions.put(sessionId, session);
        }
        return session;
    }
}
