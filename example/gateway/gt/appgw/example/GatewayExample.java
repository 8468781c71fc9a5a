/*
 * Runs a local HTTP server that turns each request path into a call on AppApiFactory. main reads
 * JSON settings from the file named by the first argument. The servlet, mapped to every path,
 * looks up the factory method named by the path after its leading slash and invokes it with the
 * configured AppApiConfig, the request and an empty custom-parameter map. It then writes the
 * returned entity as JSON, and a path that names no such method answers 404.
 */
package gt.appgw.example;

import gt.appgw.app.AppApiFactory;
import gt.appgw.app.entity.AppApiEntity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import zcore.utilities.CommonUtil;

/**
 * The caller's part, as an app gateway's HTTP handler does it: a request to
 * /<operation>?<parameters> calls the AppApiFactory method of that name for the one app set up in
 * the settings file, and the entity it returns is written as JSON. An unknown operation answers 404.
 */
public class GatewayExample {

    /**
     * Filled from the settings JSON by field name. config goes to every operation, and the other
     * fields are passed to AppApiFactory.getInstance on each request.
     */
    public static class Settings {
        public int port;
        public String appID;
        public String directory;
        public String jarName;
        public String className;
        public String proxyHost;
        public Integer proxyPort;
        public int readTimeout;
        public int connectTimeout;
        public AppApiEntity.AppApiConfig config;
        public HashMap<String, Object> extraConfig;
    }

    public static void main(String[] args) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        Settings settings = CommonUtil.jsonToObject(json, Settings.class);

        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                AppApiFactory factory = AppApiFactory.getInstance(settings.appID, settings.directory, settings.jarName, settings.className,
                        settings.proxyHost, settings.proxyPort, settings.readTimeout, settings.connectTimeout, settings.extraConfig);
                Method method;
                try {
                    // For example, "/getRoles?userID=u1" looks up getRoles(AppApiConfig,
                    // HttpServletRequest, LinkedHashMap). A path of just "/" becomes the empty
                    // name and ends in 404.
                    method = AppApiFactory.class.getMethod(req.getPathInfo().substring(1),
                            AppApiEntity.AppApiConfig.class, HttpServletRequest.class, LinkedHashMap.class);
                } catch (NoSuchMethodException ex) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                try {
                    // An exception thrown inside the operation arrives as
                    // InvocationTargetException and is rethrown as IOException, so the container
                    // reports it instead of a JSON body.
                    Object entity = method.invoke(factory, settings.config, req, new LinkedHashMap<String, String>());
                    resp.setContentType("application/json;charset=UTF-8");
                    resp.getWriter().write(CommonUtil.objectToString(entity));
                } catch (ReflectiveOperationException ex) {
                    throw new IOException(ex);
                }
            }
        }), "/*");

        // Bound to the loopback address only; join blocks main until the server stops.
        Server server = new Server(new InetSocketAddress("127.0.0.1", settings.port));
        server.setHandler(context);
        server.start();
        server.join();
    }
}
