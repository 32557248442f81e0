/*
 * Stand-in for the mail-sending web API (Elastic Email v2, POST /v2/email/send), which is not
 * served here; only the request this app makes. A small local HTTP server: it takes the
 * form-encoded send request, refuses one without apikey or to ({"success":false,"error":...}),
 * keeps each accepted message in memory (messages(), awaitMessages()) and appends it to an
 * outbox file (target/mail/outbox.txt unless another path is given), and answers with new ids.
 * Run alone: java -cp target/classes mailapi.MailApiStub [port] [outbox file]
 */
package mailapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Local stand-in for the mail-sending API's /v2/email/send.
 */
public class MailApiStub {
    public static final String PATH = "/v2/email/send";

    /** One accepted message. */
    public static class Message {
        public final String from, fromName, to, subject, body, messageId;

        Message(String from, String fromName, String to, String subject, String body, String messageId) {
            this.from = from;
            this.fromName = fromName;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.messageId = messageId;
        }
    }

    private final Path outbox;
    private final List<Message> messages = new ArrayList<>();
    private HttpServer server;

    public MailApiStub() {
        this(Paths.get("target", "mail", "outbox.txt"));
    }

    public MailApiStub(Path outbox) {
        this.outbox = outbox;
    }

    /** Starts listening on localhost; port 0 takes any free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to put in the app's "mail_api_url" preference. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** Waits until at least count messages were accepted or the timeout passes; returns them. */
    public synchronized List<Message> awaitMessages(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left;
        while (messages.size() < count && (left = end - System.currentTimeMillis()) > 0) {
            wait(left);
        }
        return new ArrayList<>(messages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"success\":false,\"error\":\"POST required\"}";
        } else {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            // Any non-empty apikey is accepted in this stub, whereas the real service checks the
            // key against an account and refuses an unknown one.
            if (isEmpty(form.get("apikey"))) {
                answer = "{\"success\":false,\"error\":\"apikey is required\"}";
            } else if (isEmpty(form.get("to"))) {
                answer = "{\"success\":false,\"error\":\"to is required\"}";
            } else {
                String messageId = UUID.randomUUID().toString();
                String body = form.containsKey("bodyText") ? form.get("bodyText") : form.get("bodyHtml");
                // Nothing is delivered here: the message is only kept in memory and appended to
                // the outbox file, where the real service would send it to the recipient.
                keep(new Message(form.get("from"), form.get("fromName"), form.get("to"),
                        form.get("subject"), body, messageId));
                answer = "{\"success\":true,\"data\":{\"transactionid\":\"" + UUID.randomUUID()
                        + "\",\"messageid\":\"" + messageId + "\"}}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized void keep(Message message) throws IOException {
        messages.add(message);
        notifyAll();
        String entry = "--- " + message.messageId + "\nFrom: " + message.fromName + " <" + message.from + ">\n"
                + "To: " + message.to + "\nSubject: " + message.subject + "\n\n" + message.body + "\n\n";
        Path dir = outbox.toAbsolutePath().getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        Files.write(outbox, entry.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String data) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : data.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        MailApiStub stub = args.length > 1 ? new MailApiStub(Paths.get(args[1])) : new MailApiStub();
        stub.start(port);
        System.out.println("Mail API stand-in listening at " + stub.getUrl());
        System.out.println("Outbox: " + stub.outbox.toAbsolutePath());
    }
}
