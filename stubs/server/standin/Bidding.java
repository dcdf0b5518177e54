package standin;

import io.socket.engineio.server.EngineIoServer;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server, live bidding: socket.io v2 (Engine.IO 3) at /socket.io/, as the app's
 * socket.io-client 1.0.0 talks it (long polling; no websocket upgrade is served), over https alone,
 * since bids carry the token.
 */
public class Bidding {
    static SocketIoServer io;

    static void install(ServletContextHandler context) {
        final EngineIoServer engine = new EngineIoServer();
        io = new SocketIoServer(engine);
        io.namespace("/").on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            // "login" brings userid, username and changci (the trade site): the bidder joins its room.
            socket.on("login", data -> {
                String changci = ((JSONObject) data[0]).optString("changci");
                socket.joinRoom(changci);
                System.out.println("[stand-in] socket " + socket.getId() + " joined " + changci);
            });
            // "message" is a bid (tsId, sessionId the token, content the amount): a taken bid goes to the whole room.
            socket.on("message", data -> {
                try {
                    JSONObject news;
                    synchronized (Store.class) {
                        news = bid((JSONObject) data[0]);
                    }
                    if (news == null) {
                        System.out.println("[stand-in] bid refused: " + data[0]);
                    } else {
                        io.namespace("/").broadcast(news.getString("changci"), "message", news);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        });
        ServletHolder holder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                if (!req.isSecure()) {
                    resp.sendError(403);
                    return;
                }
                engine.handleRequest(req, resp);
            }
        });
        holder.setAsyncSupported(true);
        context.addServlet(holder, "/socket.io/*");
    }

    /**
     * Takes a bid from a member whose deposit is paid, while the session is under way, of at least
     * the highest bid plus the increment (the starting price for the first); else null. A taken bid
     * is recorded and answered as AuctionActivity reads it: content, userid, tsEndTime and date (ms).
     */
    static JSONObject bid(JSONObject message) throws JSONException {
        com.alibaba.fastjson.JSONObject user = Store.tokens.get(message.optString("sessionId"));
        com.alibaba.fastjson.JSONObject site = Store.find("tradeSites", "tsId", message.optString("tsId"));
        if (user == null || site == null) {
            return null;
        }
        String now = Requirements.now();
        com.alibaba.fastjson.JSONObject deposit = Auction.deposit(site.getString("tsId"), user);
        if (now.compareTo(site.getString("tsStartTime")) < 0 || now.compareTo(site.getString("tsEndTime")) >= 0
                || deposit == null || !"1".equals(deposit.getString("diIsCheck"))) {
            return null;
        }
        com.alibaba.fastjson.JSONObject top = Notices.highest(site.getString("tsId"));
        long least = top == null ? site.getLongValue("tsMinPrice") : top.getLongValue("tspMoney") + site.getLongValue("tsAddPrice");
        long price = message.optLong("content");
        if (price < least) {
            return null;
        }
        com.alibaba.fastjson.JSONObject bid = new com.alibaba.fastjson.JSONObject(true);
        bid.put("tspId", Store.nextId("bids", "tspId"));
        bid.put("tsId", site.getString("tsId"));
        bid.put("userId", user.getString("codeId"));
        bid.put("bidNo", deposit.getString("bidNo"));
        bid.put("tspMoney", String.valueOf(price));
        bid.put("tspBuyTime", now);
        Store.list("bids").add(bid);
        JSONObject news = new JSONObject();
        news.put("userid", user.getString("loginName"));
        news.put("username", user.getString("caseName"));
        news.put("changci", site.getString("tsTradeNo"));
        news.put("tsId", site.getString("tsId"));
        news.put("content", price);
        news.put("tsEndTime", Auction.millis(site.getString("tsEndTime")));
        news.put("date", System.currentTimeMillis());
        return news;
    }
}
