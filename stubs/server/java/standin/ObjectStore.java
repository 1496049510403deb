/*
 * Stands in for the cloud object store (Aliyun OSS) that com.tool.MyCouldUnit reaches through the
 * OSS Android SDK 2.9.21. It answers the path-style requests the SDK sends to an IP endpoint such
 * as http://127.0.0.1:PORT: HEAD, PUT, GET and DELETE /bucket/key, and the bucket listing
 * GET /bucket/?prefix=&marker=&max-keys= with a ListBucketResult (NextMarker and IsTruncated
 * when more keys follow). Objects are files in folder/<bucket>/, each named by its URL-encoded
 * key. It checks no signature: any access key is let in.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class ObjectStore {

	private final HttpServer server;
	private final File folder;

	/** Starts on 127.0.0.1:port (0 = any free port), keeping objects under folder. */
	public static ObjectStore start(int port, File folder) throws IOException {
		return new ObjectStore(port, folder);
	}

	private ObjectStore(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** The endpoint for MyCouldUnit (system property cherish.oss). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			int slash = path.indexOf('/');
			String bucket = slash < 0 ? path : path.substring(0, slash);
			String key = slash < 0 ? "" : path.substring(slash + 1);
			exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
			if (bucket.length() == 0) {
				error(exchange, 400, "InvalidBucketName", "No bucket named.");
				return;
			}
			File dir = new File(folder, fileName(bucket));
			if (key.length() == 0) {
				if ("GET".equals(method)) {
					list(exchange, bucket, dir);
				} else {
					// Bucket-level requests other than the listing get 405 here, whereas OSS also
					// serves bucket operations such as creating and deleting a bucket.
					error(exchange, 405, "MethodNotAllowed", "Only the listing is served on a bucket.");
				}
				return;
			}
			File file = new File(dir, fileName(key));
			if ("PUT".equals(method)) {
				// The bucket folder is created on the first PUT, so any bucket name is accepted;
				// OSS answers 404 NoSuchBucket for a bucket that was never created.
				dir.mkdirs();
				File tmp = new File(dir, ".put-" + UUID.randomUUID());
				InputStream in = exchange.getRequestBody();
				OutputStream out = new FileOutputStream(tmp);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
				if (!tmp.renameTo(file)) {
					tmp.delete();
					error(exchange, 500, "InternalError", "Cannot store the object.");
					return;
				}
				exchange.getResponseHeaders().set("ETag", etag(file));
				exchange.sendResponseHeaders(200, -1);
			} else if ("DELETE".equals(method)) {
				file.delete();
				exchange.sendResponseHeaders(204, -1);
			} else if ("HEAD".equals(method) || "GET".equals(method)) {
				if (!file.isFile()) {
					error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
					return;
				}
				Headers h = exchange.getResponseHeaders();
				// Content-Type is always application/octet-stream and no x-oss-meta-* headers are
				// kept or returned, unlike OSS, which returns the type and user metadata given at
				// upload.
				h.set("Content-Type", "application/octet-stream");
				h.set("ETag", etag(file));
				h.set("Last-Modified", httpDate(file.lastModified()));
				if ("HEAD".equals(method)) {
					h.set("Content-Length", String.valueOf(file.length()));
					exchange.sendResponseHeaders(200, -1);
				} else {
					// Any Range header is ignored and the whole object is sent with 200, where OSS
					// answers a range request with 206 and just that slice.
					exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
					InputStream in = new FileInputStream(file);
					OutputStream out = exchange.getResponseBody();
					try {
						copy(in, out);
					} finally {
						in.close();
						out.close();
					}
				}
			} else {
				error(exchange, 405, "MethodNotAllowed", "The method is not served.");
			}
		} finally {
			exchange.close();
		}
	}

	/** Keys in order, those starting with prefix and after marker, at most max-keys (100 by default, 1000 at most). */
	private void list(HttpExchange exchange, String bucket, File dir) throws IOException {
		Map<String, String> query = AppServer.parseForm(
				exchange.getRequestURI().getRawQuery() == null ? new byte[0]
						: exchange.getRequestURI().getRawQuery().getBytes("UTF-8"));
		String prefix = query.containsKey("prefix") ? query.get("prefix") : "";
		String marker = query.containsKey("marker") ? query.get("marker") : "";
		int maxKeys = 100;
		if (query.containsKey("max-keys")) {
			maxKeys = Math.min(1000, Integer.parseInt(query.get("max-keys")));
		}
		TreeMap<String, File> objects = new TreeMap<String, File>();
		File[] files = dir.listFiles();
		// A bucket whose folder does not exist lists as empty here instead of failing with
		// NoSuchBucket as OSS does.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(".put-")) {
					continue;
				}
				String key = URLDecoder.decode(files[i].getName(), "UTF-8");
				if (key.startsWith(prefix) && key.compareTo(marker) > 0) {
					objects.put(key, files[i]);
				}
			}
		}
		StringBuilder contents = new StringBuilder();
		String last = null;
		int count = 0;
		boolean truncated = false;
		for (Map.Entry<String, File> e : objects.entrySet()) {
			if (count == maxKeys) {
				truncated = true;
				break;
			}
			File f = e.getValue();
			contents.append("<Contents><Key>").append(xml(e.getKey())).append("</Key>")
					.append("<LastModified>").append(isoDate(f.lastModified())).append("</LastModified>")
					.append("<ETag>").append(xml(etag(f))).append("</ETag>")
					.append("<Type>Normal</Type>")
					.append("<Size>").append(f.length()).append("</Size>")
					.append("<StorageClass>Standard</StorageClass>")
					.append("<Owner><ID>standin</ID><DisplayName>standin</DisplayName></Owner>")
					.append("</Contents>");
			last = e.getKey();
			count++;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
		// The delimiter parameter is ignored and the Delimiter element is always empty with no
		// CommonPrefixes, unlike OSS, which groups keys by the delimiter.
		sb.append("<Name>").append(xml(bucket)).append("</Name>")
				.append("<Prefix>").append(xml(prefix)).append("</Prefix>")
				.append("<Marker>").append(xml(marker)).append("</Marker>")
				.append("<MaxKeys>").append(maxKeys).append("</MaxKeys>")
				.append("<Delimiter></Delimiter>")
				.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
		if (truncated) {
			sb.append("<NextMarker>").append(xml(last)).append("</NextMarker>");
		}
		sb.append(contents).append("</ListBucketResult>");
		send(exchange, 200, sb.toString());
	}

	private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		send(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
				+ "</Code><Message>" + xml(message) + "</Message><RequestId>"
				+ exchange.getResponseHeaders().getFirst("x-oss-request-id")
				+ "</RequestId><HostId>127.0.0.1</HostId></Error>");
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] body = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The URL-encoded name, with a leading dot encoded too so that no name is "." or "..". */
	private static String fileName(String name) throws IOException {
		String s = URLEncoder.encode(name, "UTF-8");
		return s.startsWith(".") ? "%2E" + s.substring(1) : s;
	}

	private static String etag(File file) throws IOException {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					md5.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder("\"");
			byte[] d = md5.digest();
			for (int i = 0; i < d.length; i++) {
				sb.append(String.format("%02X", d[i] & 0xff));
			}
			return sb.append('"').toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String isoDate(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	private static String httpDate(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(ms));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
