// Stand-in for the game's online score server (games.example/scores/gamescore_swp_an_v1.php), which is
// not here. It listens on 127.0.0.1 at a free port and answers each request with the weekly (type=2) or
// monthly (type=1) list of the table named by game_mode and sub_mode, made from the rows it was given,
// in the order given and at most count of them, as GameActivity.fetchScores reads it: name, time and
// level, one value a line. It keeps the query of the last request.
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScoreServer {

	private final HttpServer server;
	private final List<Object[]> rows = new ArrayList<>();
	private volatile String lastQuery;
	private volatile CountDownLatch held;

	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A row of the list of the given type (1 monthly, 2 weekly) for the table (gameMode, subMode). */
	public synchronized void addRow(int type, int gameMode, int subMode, String name, long time, int level) {
		rows.add(new Object[] {type, gameMode, subMode, name, time, level});
	}

	/** The query of the last request, or null before the first one. */
	public String lastQuery() {
		return lastQuery;
	}

	/** Holds the answers back until release(), as a slow connection would. */
	public void hold() {
		held = new CountDownLatch(1);
	}

	public void release() {
		held.countDown();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		lastQuery = query;
		Map<String, String> p = new HashMap<>();
		if (query != null) for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		CountDownLatch h = held;
		if (h != null) {
			try {
				h.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		StringBuilder body = new StringBuilder();
		int count = Integer.parseInt(p.getOrDefault("count", "10"));
		synchronized (this) {
			for (Object[] r : rows) {
				if (count == 0) break;
				if (String.valueOf(r[0]).equals(p.get("type")) && String.valueOf(r[1]).equals(p.get("game_mode"))
						&& String.valueOf(r[2]).equals(p.get("sub_mode"))) {
					body.append(r[3]).append('\n').append(r[4]).append('\n').append(r[5]).append('\n');
					count--;
				}
			}
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
