/*
 * Reads accounts (email, password, member id) and members (id, nickname, photo flag, friend ids)
 * from a tab-separated file, then serves them on a loopback socket, one connection at a time on a
 * daemon thread. A login with a matching password stores a random session and sets the BF_SESSION
 * and BF_STAMP cookies. list_friend.pl lists a page of friends only for a known member whose
 * request carries a stored session, and otherwise sends an empty list. Photos are PNGs drawn on
 * request, and any other path gets 404.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Mixi web server, which can't be had here. It serves the members of a member
 * file (stubs/mixi-members.txt) on a loopback port and is reached as the JVM's HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so MixiChart's http://mixi.jp/ URLs stay
 * as written. It answers login.pl, list_friend.pl (50 friends a page, in EUC-JP) and member
 * photos, drawn from the member's data. It writes its responses itself because MixiChart reads
 * the header name "Set-Cookie" case by case.
 *
 * java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT MixiServer MEMBER-FILE [MixiChartMain's arguments]
 * starts the stand-in on PORT, then the program.
 */
public class MixiServer {
	static final String PHOTO_URL = "http://img.mixi.jp/photo/member/";
	static final String NOIMAGE_URL = "http://img.mixi.jp/img/basic/common/noimage_member76.gif";

	/** email -> { password, member id } */
	private Map<String,String[]> accounts = new HashMap<String,String[]>();
	/** member id -> { nickname, photo|none, friend ids } */
	private Map<Integer,String[]> members = new LinkedHashMap<Integer,String[]>();
	private Set<String> sessions = new HashSet<String>();
	private ServerSocket socket;

	public MixiServer(String memberFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(memberFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("account"))
				accounts.put(f[1], new String[] { f[2], f[3] });
			else if (f[0].equals("member"))
				members.put(Integer.valueOf(f[1]), new String[] { f[2], f[3], f.length > 4 ? f[4] : "" });
		}
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						serve(client);
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	private void serve(Socket client) throws IOException {
		InputStream in = new BufferedInputStream(client.getInputStream());
		String[] request = readLine(in).split(" ");
		Map<String,String> headers = new HashMap<String,String>();
		for (String line; !(line = readLine(in)).isEmpty();) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		URI uri = URI.create(request[1]);
		Map<String,String> params = parseForm(uri.getRawQuery());
		OutputStream out = client.getOutputStream();
		String path = uri.getPath();

		if (path.equals("/login.pl")) {
			params = parseForm(new String(body, StandardCharsets.ISO_8859_1).trim());
			String[] account = accounts.get(params.get("email"));
			if (account == null || !account[0].equals(params.get("password"))) {
				respond(out, "text/html", "".getBytes());
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			respond(out, "text/html", "".getBytes(),
					"Set-Cookie: BF_SESSION=" + session + "; path=/",
					"Set-Cookie: BF_STAMP=" + System.currentTimeMillis() + "; path=/");
		} else if (path.equals("/list_friend.pl")) {
			String[] member = members.get(Integer.valueOf(params.get("id")));
			StringBuilder html = new StringBuilder("<html><head><title>[mixi] 友人の一覧</title></head><body>\n");
			if (member != null && sessions.contains(cookie(headers.get("cookie"), "BF_SESSION"))) {
				String[] friends = member[2].trim().split(" +");
				int page = Integer.parseInt(params.get("page"));
				for (int i = (page - 1) * 50; i < Math.min(page * 50, friends.length); i++) {
					String[] friend = members.get(Integer.valueOf(friends[i]));
					String photo = friend[1].equals("photo") ? PHOTO_URL + friends[i] + ".png" : NOIMAGE_URL;
					html.append("<a href=\"show_friend.pl?id=" + friends[i] + "\" style=\"background: url("
							+ photo + "); text-indent: -9999px\"></a><span>" + friend[0] + "</span>\n");
				}
			}
			html.append("</body></html>\n");
			respond(out, "text/html; charset=EUC-JP", html.toString().getBytes("EUC-JP"));
		} else if (path.startsWith("/photo/member/")) {
			Integer id = Integer.valueOf(path.substring("/photo/member/".length(), path.length() - ".png".length()));
			respond(out, "image/png", photo(id, members.get(id)[0]));
		} else {
			out.write("HTTP/1.0 404 Not Found\r\nConnection: close\r\n\r\n".getBytes());
		}
	}

	/** a photo made from the member's data: its nickname on a colour taken from its id */
	private byte[] photo(int id, String nickname) throws IOException {
		BufferedImage image = new BufferedImage(76, 76, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.getHSBColor(id * 0.618f % 1, 0.4f, 0.95f));
		g2.fillRect(0, 0, 76, 76);
		g2.setColor(Color.black);
		g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		g2.drawString(nickname, 4, 42);
		g2.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void respond(OutputStream out, String type, byte[] body, String... headers) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\n");
		for (String header : headers)
			head.append(header).append("\r\n");
		head.append("Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				throw new IOException("connection closed");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private static Map<String,String> parseForm(String form) {
		Map<String,String> params = new HashMap<String,String>();
		if (form != null)
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private static String cookie(String header, String name) {
		if (header != null)
			for (String pair : header.split(";"))
				if (pair.trim().startsWith(name + "="))
					return pair.trim().substring(name.length() + 1);
		return null;
	}

	public static void main(String[] args) throws Exception {
		new MixiServer(args[0], Integer.getInteger("http.proxyPort"));
		MixiChartMain.main(List.of(args).subList(1, args.length).toArray(new String[0]));
	}
}
