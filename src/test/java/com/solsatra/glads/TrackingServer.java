package com.solsatra.glads;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Stand-in for the ads tracking server: records the a..i values of every GET on 127.0.0.1. */
final class TrackingServer {
	final LinkedBlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();
	final HttpServer server;

	TrackingServer() throws Exception {
		// Port 0 lets the system pick a free port; url() reads the chosen port back from the
		// server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			Map<String, String> m = new HashMap<>();
			for (String kv : x.getRequestURI().getRawQuery().split("&")) {
				// The limit of 2 keeps any further '=' inside the value.
				String[] p = kv.split("=", 2);
				m.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
			}
			events.add(m);
			// A response length of -1 sends 204 with no body.
			x.sendResponseHeaders(204, -1);
			x.close();
		});
		server.start();
	}

	String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
	}

	/** Next event as "b c d e f g h i", or null after 5 s. */
	String next() throws InterruptedException {
		Map<String, String> m = events.poll(5, TimeUnit.SECONDS);
		if (m == null) return null;
		// The string starts with a's value and then adds b to i, nine fields in all; a missing key
		// appears as "null".
		StringBuilder s = new StringBuilder(m.get("a"));
		for (String k : new String[] {"b", "c", "d", "e", "f", "g", "h", "i"}) s.append(' ').append(m.get(k));
		return s.toString();
	}
}
