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
import org.json.JSONObject;

/**
 * Stand-in server, live bidding: socket.io v2 (Engine.IO 3) at /socket.io/, as the app's
 * socket.io-client 1.0.0 talks it (long polling; no websocket upgrade is served).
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
        });
        ServletHolder holder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                engine.handleRequest(req, resp);
            }
        });
        holder.setAsyncSupported(true);
        context.addServlet(holder, "/socket.io/*");
    }
}
