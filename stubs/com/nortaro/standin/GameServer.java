// Stand-in for the game's server and its promotion service, neither of which can be had: a plain
// HTTP server on a loopback port. Update.aspx hands out the newer level files of a folder,
// StatisticS.aspx prints the won levels it is told of, and Service1.asmx answers the promotion
// list from a small data file and serves its images.
package com.nortaro.standin;

import com.nortaro.fruitlink.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
	private static final Pattern DATA_PARAM = Pattern.compile("<dataParam>([^<]*)</dataParam>");

	private final HttpServer server;
	private final int version;
	private final File levels;
	private final File promotions;
	/** The fields of each StatisticS.aspx query, as received. */
	public final List<String[]> statistics = new CopyOnWriteArrayList<String[]>();
	/** The decrypted Update.aspx queries, as received. */
	public final List<String> updates = new CopyOnWriteArrayList<String>();

	/**
	 * Serves the level files of levels as the given version, and the promotions listed in the
	 * file apps.txt of the folder promotions, with their images.
	 */
	public GameServer(int version, File levels, File promotions) throws IOException {
		this.version = version;
		this.levels = levels;
		this.promotions = promotions;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/Update.aspx", exchange -> answer(exchange, 200, update(info(exchange))));
		server.createContext("/StatisticS.aspx", exchange -> answer(exchange, 200, statistics(info(exchange))));
		server.createContext("/Service1.asmx", exchange -> answer(exchange, 200, promotionList(exchange)));
		server.createContext("/pr/", exchange -> image(exchange));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private static String info(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		try {
			String info = URLDecoder.decode(query.substring(query.indexOf("info=") + 5), "UTF-8");
			Cipher cipher = Cipher.getInstance(Crypto.CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Crypto.KEY, "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(info)), StandardCharsets.US_ASCII);
		} catch (Exception e) {
			throw new IOException("bad info", e);
		}
	}

	/** Query: game id||version. Answers version###LevelN.xml@@@content... when newer. */
	private byte[] update(String info) throws IOException {
		updates.add(info);
		StringBuilder body = new StringBuilder();
		if (version > Integer.parseInt(info.split("\\|\\|")[1])) {
			body.append(version);
			for (File level : levels.listFiles()) {
				body.append("###").append(level.getName()).append("@@@")
						.append(new String(Files.readAllBytes(level.toPath()), StandardCharsets.UTF_8));
			}
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Query: game id||level||user||mode||score||fails||version. */
	private byte[] statistics(String info) {
		String[] fields = info.split("\\|\\|");
		statistics.add(fields);
		System.out.println("Game server: game " + fields[0] + " level " + fields[1] + " won by user " + fields[2]
				+ ", mode " + fields[3] + ", score " + fields[4] + ", fails " + fields[5] + ", version " + fields[6]);
		return new byte[0];
	}

	/** The SOAP answer: the app's promotions as image URL and store id pairs. */
	private byte[] promotionList(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher matcher = DATA_PARAM.matcher(request);
		String appId = matcher.find() ? matcher.group(1) : "";
		StringBuilder list = new StringBuilder();
		for (String line : Files.readAllLines(new File(promotions, "apps.txt").toPath())) {
			String[] app = line.trim().split("\\s+");
			if (app.length == 3 && app[0].equals(appId)) {
				list.append(list.length() == 0 ? "" : "@__@").append(url()).append("pr/").append(app[1])
						.append("@__@").append(app[2]);
			}
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetPrAppsResponse xmlns=\""
				+ "http://tempuri.org/\"><GetPrAppsResult>" + list + "</GetPrAppsResult></GetPrAppsResponse>"
				+ "</soap:Body></soap:Envelope>";
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		return envelope.getBytes(StandardCharsets.UTF_8);
	}

	private void image(HttpExchange exchange) throws IOException {
		File file = new File(promotions, new File(exchange.getRequestURI().getPath()).getName());
		if (file.isFile()) {
			answer(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
