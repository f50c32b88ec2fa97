package feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the feedback server: takes the app's POSTs at /feedback on 127.0.0.1 and stores
 * each one, as "question: text", in {@link #recibidos}, and prints it.
 * Run: java -cp target/classes feedback.ServidorFeedback [port, 8089]
 */
public final class ServidorFeedback {
    public final List<String> recibidos = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ServidorFeedback(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feedback", ex -> {
            String question = "", text = "";
            for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = par.split("=", 2);
                String v = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (kv[0].equals("question")) question = v; else if (kv[0].equals("text")) text = v;
            }
            String linea = question + ": " + text;
            recibidos.add(linea);
            System.out.println(linea);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ServidorFeedback(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }
}
