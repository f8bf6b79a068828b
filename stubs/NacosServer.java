// A stand-in for a Nacos server, not the real one: it answers the login, get and publish
// calls of nacos-client 1.4.8 and keeps configs in memory.
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.util.*;

public class NacosServer {
    public static void main(String[] args) throws Exception {
        String user = args.length > 1 ? args[1] : null, token = UUID.randomUUID().toString();
        Map<String, String> configs = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/nacos/v1/", ex -> {
            Map<String, String> p = new HashMap<>();
            for (String pair : (ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes())).split("&")) {
                String[] kv = URLDecoder.decode(pair, "UTF-8").split("=", 2);
                p.put(kv[0], kv[kv.length - 1]);
            }
            String id = p.get("tenant") + "/" + p.get("group") + "/" + p.get("dataId"), body = "";
            int code = 403;
            if (ex.getRequestURI().getPath().endsWith("/login")) {
                if ((p.get("username") + ":" + p.get("password")).equals(user)) {
                    code = 200;
                    // The token never expires in this stub, although the reply advertises a TTL.
                    body = "{\"accessToken\":\"" + token + "\",\"tokenTtl\":18000}";
                }
            } else if (user == null || token.equals(p.get("accessToken"))) {
                body = configs.getOrDefault(id, "");
                // Any POST anywhere under /nacos/v1/ publishes here, whatever the path; real Nacos
                // routes each endpoint separately.
                if (ex.getRequestMethod().equals("POST")) {
                    configs.put(id, p.get("content"));
                    body = "true";
                }
                code = configs.containsKey(id) ? 200 : 404;
            }
            ex.sendResponseHeaders(code, 0);
            ex.getResponseBody().write(body.getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }
}
