/*
 * Builds a friend graph from a remote site. A form login stores two session cookies. Each scan
 * runs on a new thread: it fetches a node's friend-list pages and feeds the HTML to a parser
 * callback, which adds nodes, links and face-image URLs to the chart. Paging goes on while a page
 * yields exactly 50 completed entries, and then the chart is laid out again. Thumbnails load on
 * their own threads and mark their node changed before a redraw. The cookie fields are shared by
 * all scanner threads, and node ids are Integers throughout.
 */
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class MixiChart extends NvChart {

	/** login name */
	String email = null;

	/** login password */
	String password = null;

	/** session cookies */
	String BF_SESSION = null;
	/**
	 * Each of the two cookie fields holds only the name=value part of its Set-Cookie header. Both
	 * are sent on every friend-list request and are replaced whenever a response sets them again.
	 */
	String BF_STAMP = null;

	/** make thumbnail of all the linked nodes  */
	boolean allThumbnails = false;

	public MixiChart(NvLayout layouter, String email, String password) {
		super(layouter);
		this.email = email;
		this.password = password;

		// Orders nodes by ascending Integer id, e.g. 12 before 40 because 12 - 40 is negative; a
		// non-Integer id fails the cast.
		comparator = new Comparator<NvNode>() {
			public int compare(NvNode left, NvNode right) {
				return (Integer)left.getId() - (Integer)right.getId();
			}
		};
	}

	/**
	 * The id must be an Integer, as every id in this chart is.
	 */
	protected NvNode createNode(Object oid, String label) {
		return new MixiNode(this, (Integer) oid, label);
	}

	protected NvLink createLink(NvNode src, NvNode dest, String label) {
		return new MixiLink((MixiNode)src, (MixiNode)dest, label);
	}

	/**
	 * Posts the credentials as a URL-encoded form and then reads the response headers. It returns
	 * true when at least one of the two session cookies was captured, and false when neither was
	 * or when any step throws.
	 */
	public boolean login() {
        URL url = null;
        HttpURLConnection conn = null;

        try {
        	// A null email or password is sent as the text null, through String.valueOf.
        	String postMsg = "email=" + URLEncoder.encode(String.valueOf(email), "UTF-8") +
        		             "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8") +
        		             "&next_url=/home.pl\r\n";
        	url = new URL("http://mixi.jp/login.pl");
        	conn = (HttpURLConnection) url.openConnection();
        	conn.setRequestMethod("POST");
        	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        	conn.setRequestProperty("Content-Length", ""+postMsg.length());
        	conn.setRequestProperty("Referer", "http://mixi.jp");
        	conn.setDoOutput(true);

        	// Writing and closing the body sends the request; the header reads below then wait for
        	// the response.
        	PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()));
        	out.println(postMsg);
        	out.close();

            String readKey;
            // Header 0 is the status line and has no key, so the loop starts at 1 and stops at the
            // first missing key.
            System.err.println(conn.getHeaderField(0));
            for(int i = 1; (readKey = conn.getHeaderFieldKey(i)) != null; i++) {
            	String readValue = conn.getHeaderField(i);
            	if (readKey.equals("Set-Cookie")) {
            		// Keeps the part before the first semicolon, e.g. A=1; path=/ becomes A=1.
            		String cookie = readValue.substring(0, readValue.indexOf(";"));
            		if (readValue.indexOf("BF_SESSION") >= 0)
            			BF_SESSION = cookie;
            		else if (readValue.indexOf("BF_STAMP") >= 0)
            			BF_STAMP = cookie;
            		System.err.print("*");
            	}
            	// Cookie values are masked in the log, while other headers print in full.
            	System.err.println(readKey + ": " + (readKey.equals("Set-Cookie") ? "(hidden)" : readValue));
            }
            conn.disconnect();

            if (BF_SESSION == null && BF_STAMP == null)
            	return false;

            return true;
        } catch (Exception e) {
            return false;
        }
	}

	/**
	 * Fetches every friend-list page of one source node and then re-lays out the chart.
	 */
	class LinkScanner implements Runnable {
		MixiNode			source;

		LinkScanner(MixiNode node) {
			source = node;
		}

		public void run() {
			// Set before any network work, so the time is recorded even when login fails.
			source.lastScan = System.currentTimeMillis();

			// Either missing cookie triggers a login, though login succeeds with just one; a
			// failed login ends the scan with no layout.
			if (BF_SESSION == null || BF_STAMP == null) {
				// need to login
				if (!login())
					return;
			}

			// a full page holds 50 friends; keep paging while pages are full
			for (int pageno = 1;;pageno++) {
				int ret = scan(pageno);
				if (ret != 50)
					break;
			}

			// Runs once after the last page, so new nodes get positions; layout also asks the
			// drawer to redraw.
			layout();
		}

		/**
		 * Returns the number of entries the parser completed on this page, or 0 when anything
		 * throws, which also stops the paging loop.
		 */
		private int scan(int pageno) {
			URL url = null;
			HttpURLConnection conn = null;
			try {
				url = new URL("http://mixi.jp/list_friend.pl?page="+pageno+"&id="+source.getId().toString());
				conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("GET");
		    	conn.setRequestProperty("Referer", "http://mixi.jp/login.pl");
		    	// Both cookies are joined into one header, e.g. S=a; T=b.
		    	conn.setRequestProperty("Cookie", BF_SESSION+"; "+BF_STAMP);
		    	conn.setRequestProperty("User-Agent", NvSettings.userAgent);

	        	/* Get cookies again, wow! */
	        	String readKey;
	            // Reading header keys makes the connection send the GET. Split keeps the text
	            // before the first semicolon even when there is none.
	            for(int i = 1; (readKey = conn.getHeaderFieldKey(i)) != null; i++) {
	            	String readValue = conn.getHeaderField(i);
	            	if (readKey.equals("Set-Cookie")) {
	            		String cookie = readValue.split(";")[0];
	            		if (readValue.indexOf("BF_SESSION") >= 0)
	            			BF_SESSION = cookie;
	            		else if (readValue.indexOf("BF_STAMP") >= 0)
	            			BF_STAMP = cookie;
	            		System.err.print("*");
	            	}
	            	System.err.println(readKey + ": " + (readKey.equals("Set-Cookie") ? "(hidden)" : readValue));
	            }

	            // Now read the content
				BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "JISAutoDetect"));
				// The reader decodes with Java's JISAutoDetect charset, which detects among
				// Japanese encodings.
				System.err.println(url+" : analyzing...");

				MixiParserCallback parserCallback = new MixiParserCallback(source);
				// Passing true makes the parser ignore the page's charset declaration, so the
				// reader's decoding stands.
				new ParserDelegator().parse(in, parserCallback, true);

				in.close();
				conn.disconnect();
				System.err.println(url+" : done!");
				return parserCallback.mymixies;
			} catch(Exception e) {
				e.printStackTrace();
				if (conn != null) conn.disconnect();
			}

			return 0;
		}
	}

	/**
	 * Each call starts a new thread, so scans of different nodes can overlap and share the cookie
	 * fields.
	 */
	public void startScanningLinks(NvNode node) {
		LinkScanner scanner = new LinkScanner((MixiNode)node);
		new Thread(scanner).start();
	}

	/**
	 * Anchors queue friend ids and face-image URLs, and a span collects a name. Each closing span
	 * pairs the oldest queued id with the oldest queued image.
	 */
	class MixiParserCallback extends HTMLEditorKit.ParserCallback {
		MixiNode source;
		int mymixies = 0;
		boolean facerow = false;
		Queue<Integer>		idList = new LinkedList<Integer>();
		Queue<String>		imageList = new LinkedList<String>();
		StringBuffer text = null;

		MixiParserCallback(MixiNode node) {
			source = node;
		}

		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			if(t.equals(HTML.Tag.A)) {
				String href  = (String) a.getAttribute(HTML.Attribute.HREF);
				String style = (String) a.getAttribute(HTML.Attribute.STYLE);
				// For show_friend.pl?id=123 the id is 123. The source's own id is skipped, so it
				// is never queued.
				if (href != null && href.indexOf("show_friend.pl?id=")==0) {
					int id = Integer.parseInt(href.substring("show_friend.pl?id=".length()));
					if (!source.id.equals(id)) {
						idList.add(id);
						System.err.println(id);
					}
				}
				// A style of background: url(P); text-indent yields P, the text after the
				// 16-character prefix and up to the closing parenthesis.
				if (style != null && style.indexOf("background: url(")==0) {
					int urlEnd = style.indexOf("); text-indent");
					String imageURL = style.substring("background: url(".length(), urlEnd);
					imageList.add(imageURL);
					System.err.println(imageURL);
				}
			}
			if(t.equals(HTML.Tag.SPAN)) {
				// Each span start drops any gathered text and starts a fresh buffer.
				text = new StringBuffer();
			}
		}

		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		}

		public void handleEndTag(HTML.Tag t, int pos) {
			// A span that closes while no id is queued is ignored.
			if(t.equals(HTML.Tag.SPAN) && !idList.isEmpty()) {
				Integer id = idList.remove();
				System.err.print(id.toString());
				String image = imageList.remove();
				System.err.println(": " + image);
				// A known node is reused and relabeled; a new one is placed by the layouter near
				// the source.
				MixiNode node = (MixiNode)findNode(id);
				if (node == null) {
					node = (MixiNode)addNode(id, text.toString());
					layouter.locateNewNode(node, source);
				}
				node.setLabel(text.toString());

				// callback function will update node.changed
				if (node.faceUrl == null && image.indexOf("noimage") == -1) {
					// The face URL is set at most once per node, never for URLs containing
					// noimage; a malformed URL leaves it null.
					try {
						node.faceUrl = new URL(image);
						if (allThumbnails) {
							startFetchingThumbnail(node);
						}
					} catch (Exception e) {	// invalid URL
					}
				}

				// When the node's z is below source.doi - 1, its doi is raised to that value, e.g.
				// a source at 3 lifts the friend to 2.
				if (node.z < source.doi-1) {
					liftUp(node, source.doi-1);
				}

				// addLink reuses an existing link, so rescans do not duplicate edges.
				if (source != node) {
					addLink(source, node, text.toString());
				}

				text = null;
				// scan returns this count to decide whether another page follows.
				mymixies++;
			}
		}

		public void handleText(char[] data, int pos) {
			if (text != null) {
				text.append(data);
			}
		}
	}

	class ThumbnailLoader implements Runnable {
		MixiNode node;
		ThumbnailLoader(MixiNode n) { node = n; }
		public void run() {
			try {
				// Toolkit's createImage returns at once and loads pixels in the background, so
				// drawing may begin before the image is complete.
				node.thumbnail = Toolkit.getDefaultToolkit().createImage(node.faceUrl);
				// render with thumbnail
				node.renderingMode = 1;
				node.changed = true;
				drawer.update();
			} catch(Exception e) {	/* give up */ }
		}
	}

	/**
	 * Without a face URL no thread is started.
	 */
	public void startFetchingThumbnail(NvNode node) {
		if (((MixiNode)node).faceUrl == null)
			return;
		ThumbnailLoader loader = new ThumbnailLoader((MixiNode)node);
		new Thread(loader).start();
	}
}
