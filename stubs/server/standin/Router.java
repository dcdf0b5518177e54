package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The stand-in server's router: matches a call by its path, whatever the host and the prefix
 * (/xy/, /api/, /app/ or none), reads its fields, checks the token of /token/ paths and writes the
 * handler's answer (a map as JSON, a string as HTML). A token or password is taken over https alone.
 * Pictures are served from the upload folders.
 */
public class Router {
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Paths whose callers read another code than 1316 for an unknown token. */
    public static final Map<String, Integer> expiredCodes = new HashMap<>();
    static final List<String> PICTURE_FOLDERS = Arrays.asList("upload", "Upload", "uploads", "ElnoVikUpload");

    /** A path such as "user/send/{mobile}/{type}", without prefix and .json. */
    public static void add(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static JSONObject answer(int code, String message, Object object) {
        JSONObject jo = new JSONObject(true);
        jo.put("code", code);
        jo.put("success", code == 200 || code == 0);
        jo.put("message", message);
        if (object != null) {
            jo.put("object", object);
        }
        return jo;
    }

    static void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        String uri = URLDecoder.decode(req.getRequestURI(), "UTF-8").trim();
        int slash = uri.indexOf('/', 1);
        if (slash > 0 && PICTURE_FOLDERS.contains(uri.substring(1, slash))) {
            byte[] picture = Store.pictures.get(uri.substring(slash + 1));
            if (picture == null) {
                resp.sendError(404);
            } else {
                resp.setContentType(uri.endsWith(".png") ? "image/png" : "image/jpeg");
                resp.getOutputStream().write(picture);
            }
            return;
        }
        Call call = new Call(uri.replaceFirst("\\.json$", "").replaceFirst("^/+((xy|api|app)/)?", ""));
        Handler handler = match(call);
        if (handler == null) {
            System.out.println("[stand-in] no handler for " + uri);
            write(resp, 404, answer(404, "没有这个接口", null));
            return;
        }
        String type = req.getContentType();
        if (type != null && type.startsWith("multipart/")) {
            for (Part part : req.getParts()) {
                byte[] bytes = part.getInputStream().readAllBytes();
                if (part.getSubmittedFileName() != null) {
                    call.fileName = part.getSubmittedFileName();
                    call.file = bytes;
                } else {
                    call.fields.put(part.getName(), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
        for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
            call.fields.putIfAbsent(e.getKey(), e.getValue()[0]);
        }
        if (req.getCookies() != null) {
            for (Cookie cookie : req.getCookies()) {
                if ("sid".equals(cookie.getName())) {
                    call.sessionId = cookie.getValue();
                }
            }
        }
        Object result;
        try {
            synchronized (Store.class) {
                call.user = Store.tokens.get(call.get("token"));
                if (!req.isSecure() && (call.fields.containsKey("token") || call.fields.containsKey("password"))) {
                    result = answer(403, "请使用https连接", null);
                } else if (("/" + call.path + "/").contains("/token/") && call.user == null) {
                    Integer code = expiredCodes.get(call.path);
                    result = answer(code == null ? 1316 : code, "登录过期，请重新登录", null);
                } else {
                    result = handler.handle(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = answer(500, "异常操作", null);
        }
        if (call.sessionIsNew) {
            resp.setHeader("Set-Cookie", "sid=" + call.sessionId + "; Path=/");
        }
        if (result instanceof String) {
            resp.setContentType("text/html;charset=UTF-8");
            resp.getOutputStream().write(((String) result).getBytes(StandardCharsets.UTF_8));
        } else {
            write(resp, 200, result);
        }
    }

    private static void write(HttpServletResponse resp, int status, Object json) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getOutputStream().write(JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Handler match(Call call) {
        String[] parts = call.path.split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pattern = route.getKey().split("/");
            if (pattern.length != parts.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                if (pattern[i].startsWith("{")) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                } else {
                    same = pattern[i].equals(parts[i]);
                }
            }
            if (same) {
                call.vars.putAll(vars);
                return route.getValue();
            }
        }
        return null;
    }
}
