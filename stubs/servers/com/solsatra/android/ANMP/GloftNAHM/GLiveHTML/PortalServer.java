package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Encrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stands in for the game portal's web server (the host the system property glive.portal names):
 * plain HTTP on 127.0.0.1. settings.php tells the orientations the portal allows and its popup
 * images; ckecklogin.php greets a user whose name and password match an account given to it;
 * unlock.php decodes its data with the game's Encrypter and unlocks a trophy once per user (or
 * device); /img/NAME.png are the images it names; /glive3d/ is the portal page.
 */
public final class PortalServer {
	public volatile boolean portrait, landscape = true;
	/** Accounts the portal knows: user name -> password. */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** Every request as path?query, unlock data decoded. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Set<String> unlocked = ConcurrentHashMap.newKeySet();
	private final HttpServer http;

	public PortalServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		Map<String, String> q = params(query);
		if (path.endsWith("/unlock.php"))
			q = params(query = Encrypter.decrypt(q.get("data")));
		requests.add(path + "?" + query);
		String user = q.getOrDefault("username", ""), type = "text/plain", text = "0";
		byte[] body = null;
		if (path.startsWith("/img/")) {
			int w = path.contains("header") ? 64 : 16;
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(w, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
			body = png.toByteArray();
			type = "image/png";
		} else if (path.endsWith("/settings.php"))
			text = "Orientation:\nPortrait: " + (portrait ? "YES" : "NO") + "\nLandscape: " + (landscape ? "YES" : "NO") + "\n" + images();
		else if (path.endsWith("/ckecklogin.php")) {
			if (!user.isEmpty() && q.get("password").equals(accounts.get(user)))
				text = images() + "Message: Welcome back, " + user + "!\nTrophies: " + unlocked.stream().filter(t -> t.startsWith(user + "#")).count();
		} else if (path.endsWith("/unlock.php")) {
			String n = q.get("trophy");
			if (unlocked.add((user.isEmpty() ? q.get("identifier") : user) + "#" + n))
				text = images() + "Message: Trophy " + n + " unlocked!";
		} else if (path.startsWith("/glive3d/")) {
			text = "<html><body>GLive " + q.get("lg") + ": " + (user.isEmpty() ? "guest" : Encrypter.decrypt(user)) + "</body></html>";
			type = "text/html";
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		if (body == null)
			body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String images() {
		return "Header: " + base() + "/img/header.png\nIcon: " + base() + "/img/icon.png\n";
	}

	/** The game puts values into its queries as they are: no form-decoding. */
	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.contains("="))
				map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return map;
	}
}
