package solvinix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web servers the app names (www.timetable.example, files.blog.example,
 * updates.example, www.railtimes.example), which cannot be reached here. It listens on 127.0.0.1 at
 * a free port and serves the bodies it is given (update XML, aLinks.txt, an APK ...), each under the
 * host + path of its absolute URL, e.g. "updates.example/app/ad-update.xml"; anything else gets 404.
 * The app's addresses stay as they are: a run or test sets the JVM's proxy settings around the app's
 * calls, http.proxyHost=127.0.0.1 and http.proxyPort=port(), so HttpURLConnection sends the app's
 * requests here. Only runs and tests use it, never the app's own code.
 */
public class StubServers {
	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();

	public StubServers() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** Serves body under hostAndPath ("host/path", no scheme); a null body stops serving it. */
	public void put(String hostAndPath, byte[] body) {
		if (body == null)
			bodies.remove(hostAndPath);
		else
			bodies.put(hostAndPath, body);
	}

	public void put(String hostAndPath, String body) {
		put(hostAndPath, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		// Sent to a proxy, the request line holds the absolute URL, host included.
		URI uri = ex.getRequestURI();
		byte[] body = bodies.get(uri.getHost() + uri.getPath());
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}
}
