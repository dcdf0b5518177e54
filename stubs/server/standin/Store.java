package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's memory: the seed (stubs/data.json) as collections of plain JSON objects, the
 * tokens handed out at login, the SMS codes and their sessions, and the pictures.
 */
public class Store {
    public static JSONObject data;
    public static final Map<String, JSONObject> tokens = new HashMap<>();
    /** "phone/type" to the code last sent. */
    public static final Map<String, String> codes = new HashMap<>();
    /** session id to (type to phone) of the codes sent in that session. */
    public static final Map<String, Map<String, String>> sessions = new HashMap<>();
    public static final Map<String, byte[]> pictures = new HashMap<>();
    public static final SecureRandom random = new SecureRandom();

    static void load(File seed) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
        relativeTimes(data);
        data.put("codes", codes);
        data.put("tokens", tokens);
        int i = 0;
        for (Object name : list("pictures")) {
            pictures.put((String) name, png(Color.getHSBColor(i++ * 0.17f, 0.5f, 0.9f)));
        }
    }

    /** Seed times written as "now+2d", "now-3h" or "now+30m" become "yyyy-MM-dd HH:mm:ss" from the start. */
    @SuppressWarnings("unchecked")
    static Object relativeTimes(Object value) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                e.setValue(relativeTimes(e.getValue()));
            }
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(Store::relativeTimes);
        } else if (value instanceof String && ((String) value).matches("now[+-]\\d+[dhm]")) {
            String time = (String) value;
            long amount = Long.parseLong(time.substring(3, time.length() - 1));
            long unit = time.endsWith("d") ? 86400000L : time.endsWith("h") ? 3600000L : 60000L;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + amount * unit));
        }
        return value;
    }

    public static JSONArray list(String name) {
        return data.getJSONArray(name);
    }

    /** The first object of the collection whose field equals the value, or null. */
    public static JSONObject find(String name, String field, Object value) {
        for (Object o : list(name)) {
            JSONObject jo = (JSONObject) o;
            if (String.valueOf(value).equals(jo.getString(field))) {
                return jo;
            }
        }
        return null;
    }

    /** One more than the largest numeric value of the field in the collection. */
    public static String nextId(String name, String field) {
        long max = 0;
        for (Object o : list(name)) {
            max = Math.max(max, ((JSONObject) o).getLongValue(field));
        }
        return String.valueOf(max + 1);
    }

    public static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? color.getRGB() : color.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
