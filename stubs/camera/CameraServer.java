/*
 * Camera stand-in: a small HTTP server on this machine that plays the IP cameras (devices, not
 * rebuilt). It serves multipart MJPEG on the seeded models' video paths and a freshly made JPEG on
 * their image paths, answers the two pan/tilt requests and keeps the position they set, and asks
 * for basic credentials when it is started with them.
 *
 * Run: java -cp target/classes camera.CameraServer PORT [USER PASSWORD]
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraServer {

    private static final List<String> VIDEO_PATHS = Arrays.asList("/mjpg/video.mjpg", "/img/video.mjpeg", "/video/mjpg.cgi", "/video2.mjpg");
    private static final List<String> IMAGE_PATHS = Arrays.asList("/jpg/image.jpg", "/img/", "/image/jpeg.cgi");
    private static final int FRAME_DELAY_MS = 100;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String authorization;
    private volatile boolean running;
    private int x;
    private int y;
    private int frameNumber;

    /**
     * Listens on the loopback address; port 0 takes a free one. A null user asks for no credentials.
     */
    public CameraServer(int port, String user, String password) throws IOException {
        authorization = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public CameraServer start() {
        running = true;
        server.start();
        return this;
    }

    public void stop() {
        running = false;
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The pan/tilt position, {x, y}, as the move requests have set it.
     */
    public synchronized int[] getPosition() {
        return new int[]{x, y};
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera\"");
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else if (VIDEO_PATHS.contains(path)) {
                stream(exchange);
            } else if (IMAGE_PATHS.contains(path)) {
                send(exchange, 200, "image/jpeg", jpeg());
            } else if (path.equals("/cgi/ptdc.cgi") && query != null && query.contains("command=set_relative_pos")) {
                moveBy(number(query, "posX"), number(query, "posY"));
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cgi-bin/eptzpreset.cgi") && query != null && query.contains("action=goto")) {
                String direction = query.replaceAll(".*direction=([a-z]+).*", "$1");
                moveBy(direction.equals("right") ? 5 : direction.equals("left") ? -5 : 0,
                        direction.equals("up") ? 5 : direction.equals("down") ? -5 : 0);
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    private static int number(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * Frames until the client goes away or the server stops.
     */
    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            while (running) {
                byte[] frame = jpeg();
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(FRAME_DELAY_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away, or the server stops
        }
    }

    /**
     * A new 320x240 picture: the background shade follows the frame count, the square the
     * pan/tilt position.
     */
    private byte[] jpeg() throws IOException {
        int[] position = getPosition();
        int shade;
        synchronized (this) {
            shade = (frameNumber++ * 8) % 256;
        }
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(shade, 96, 160));
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(Color.YELLOW);
        graphics.fillRect(150 + position[0], 110 - position[1], 20, 20);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CameraServer server = new CameraServer(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null).start();
        System.out.println("Camera stand-in on http://127.0.0.1:" + server.getPort());
    }
}
