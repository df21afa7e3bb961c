// Stand-in for the sync server behind http://wap.portail.example/sync_V3.php, reached as an HTTP proxy on 127.0.0.1.
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {
    public volatile String lastId;
    public volatile String lastTime;
    public volatile String lastTracking;

    private final int port;
    private final File dataDir;
    private ServerSocket server;
    private Thread thread;
    private volatile boolean stopped;

    public SyncServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File dir = new File(args.length > 1 ? args[1] : "stubs/syncdata");
        SyncServer s = new SyncServer(port, dir);
        s.bind();
        System.out.println("SyncServer listening on 127.0.0.1:" + s.getPort() + ", data " + dir.getAbsolutePath());
        s.serve();
    }

    public void start() throws IOException {
        bind();
        thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "SyncServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        stopped = true;
        try {
            if (server != null) {
                server.close();
            }
            if (thread != null) {
                thread.join(2000);
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return server != null ? server.getLocalPort() : port;
    }

    private void bind() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    private void serve() {
        while (!stopped) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                if (!stopped) {
                    System.err.println("SyncServer: accept failed: " + e);
                }
                return;
            }
            try {
                handle(client);
            } catch (IOException e) {
                System.err.println("SyncServer: request failed: " + e);
            } finally {
                try {
                    client.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void handle(Socket client) throws IOException {
        client.setSoTimeout(10000);
        InputStream in = new BufferedInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        System.out.println(requestLine);

        String length = headers.get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(in).readFully(body);

        if (body.length > 0) {
            try {
                int[] pos = new int[1];
                String id = readString(body, pos);
                String time = readString(body, pos);
                String tracking = readString(body, pos);
                lastId = id;
                lastTime = time;
                lastTracking = tracking;
                System.out.println("id=" + id);
                System.out.println("time=" + time);
                System.out.println("tracking=" + tracking);
            } catch (IOException e) {
                System.err.println("SyncServer: bad body of " + body.length + " bytes: " + e.getMessage());
            }
        }
        System.out.flush();

        byte[] answer;
        try {
            answer = settings();
        } catch (IOException e) {
            System.err.println("SyncServer: cannot build settings: " + e);
            send(out, "500 Internal Server Error", new byte[0]);
            return;
        }
        send(out, "200 OK", answer);
    }

    private byte[] settings() throws IOException {
        String config = new String(Files.readAllBytes(new File(dataDir, "config.txt").toPath()), StandardCharsets.ISO_8859_1).trim();
        int imageCount = Integer.parseInt(config.substring(4, 6));
        int linkCount = Integer.parseInt(config.substring(6, 8));
        List<String> links = Files.readAllLines(new File(dataDir, "links.txt").toPath(), StandardCharsets.ISO_8859_1);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeString(out, "RIPCURLSYNC_01");
        writeString(out, "SETTINGS");
        writeString(out, "");
        writeString(out, "");
        writeString(out, config);
        writeString(out, "VIDEO");
        writeBytes(out, new byte[0]);
        writeString(out, "IMAGE");
        for (int i = 0; i < imageCount; i++) {
            writeBytes(out, image(i));
        }
        writeString(out, "LINK");
        for (int i = 0; i < linkCount; i++) {
            writeString(out, i < links.size() ? links.get(i).trim() : "");
        }
        writeString(out, "END");
        return out.toByteArray();
    }

    private byte[] image(int i) throws IOException {
        File png = new File(dataDir, "images/" + i + ".png");
        if (png.isFile()) {
            return Files.readAllBytes(png.toPath());
        }
        File jpg = new File(dataDir, "images/" + i + ".jpg");
        if (jpg.isFile()) {
            return Files.readAllBytes(jpg.toPath());
        }
        return new byte[0];
    }

    private static void send(OutputStream out, String status, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] b) {
        writeInt(out, b.length);
        out.write(b, 0, b.length);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        writeBytes(out, s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readString(byte[] body, int[] pos) throws IOException {
        int p = pos[0];
        if (p + 4 > body.length) {
            throw new EOFException("no length at " + p);
        }
        int len = (body[p] & 0xff) | (body[p + 1] & 0xff) << 8 | (body[p + 2] & 0xff) << 16 | (body[p + 3] & 0xff) << 24;
        p += 4;
        if (len < 0 || p + len > body.length) {
            throw new EOFException("length " + len + " at " + (p - 4) + " runs past the end");
        }
        pos[0] = p + len;
        return new String(body, p, len, StandardCharsets.ISO_8859_1);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
