package standin;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A stand-in for the app's backend, which can't be had: one Jetty server for every host the app
 * names (stubs/hosts points them at 127.0.0.1, or the standin.address a copy of it names), on port 80 and on 443 with the certificate that
 * build/tls.sh makes for the https hosts. Its store is seeded from stubs/data.json.
 */
public class Server {
    private static org.eclipse.jetty.server.Server jetty;

    /** Starts the server once; the project folder is standin.basedir, else the working folder. */
    public static synchronized void start() throws Exception {
        if (jetty != null) {
            return;
        }
        File base = new File(System.getProperty("standin.basedir", "."));
        Store.load(new File(base, "stubs/data.json"));
        Account.install();
        Common.install();
        Requirements.install();
        Products.install();
        Notices.install();
        Member.install();
        Home.install();
        Seller.install();
        Buyer.install();
        Money.install();
        Auction.install();

        String address = System.getProperty("standin.address", "127.0.0.1");
        jetty = new org.eclipse.jetty.server.Server();
        ServerConnector http = new ServerConnector(jetty);
        http.setHost(address);
        http.setPort(80);
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(new File(base, "target/tls/server.p12").getAbsolutePath());
        ssl.setKeyStorePassword("standin");
        HttpConfiguration config = new HttpConfiguration();
        config.addCustomizer(new SecureRequestCustomizer());
        ServerConnector https = new ServerConnector(jetty, ssl, new HttpConnectionFactory(config));
        https.setHost(address);
        https.setPort(443);
        jetty.setConnectors(new Connector[] {http, https});

        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp)
                    throws IOException, ServletException {
                Router.serve(req, resp);
            }
        });
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(holder, "/");
        Bidding.install(context);
        jetty.setHandler(context);
        jetty.start();
        System.out.println("[stand-in] serving the app's hosts on " + address + ":80 and :443");
    }

    /** The store: its collections by name, with "codes" (phone/type to SMS code) and "tokens". */
    public static Map<String, Object> data() {
        return Store.data;
    }
}
