package com.elvalio.itelmobiledialer.stubs;

import static com.elvalio.itelmobiledialer.stubs.SwitchWire.WIRE;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.md5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stand-in for the operator's profile-picture server, which cannot be had here: the multipart HTTP POST protocol of
// ims.ProfilePicManager / ProfilePicUploadTask / ProfilePicDownloadTask (notes/ims.md J7) on 127.0.0.1.
// Accounts, single-use nonces and each user's picture with its hash are kept in memory.
public final class ProfilePictureServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Map<String, String> hashes = new ConcurrentHashMap<>();
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	// nonce -> the user it was handed to
	private final Map<String, String> nonces = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public ProfilePictureServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void addAccount(String user, String password) {
		passwords.put(user, password);
	}

	/** The picture held for user, or null. */
	public byte[] picture(String user) {
		return pictures.get(user);
	}

	/** The hash user's picture was uploaded with, or null. */
	public String hash(String user) {
		return hashes.get(user);
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, read);
			}
		}
		byte[] reply = answer(fields(exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray()));
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The form fields of a multipart/form-data body, each value as ISO-8859-1 text (one char per byte). */
	private static Map<String, String> fields(String contentType, byte[] body) {
		Map<String, String> fields = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return fields;
		}
		String delimiter = "\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
		String text = "\r\n" + new String(body, WIRE);
		for (int at = text.indexOf(delimiter), next; at >= 0 && (next = text.indexOf(delimiter, at + delimiter.length())) >= 0; at = next) {
			String part = text.substring(at + delimiter.length(), next);
			int headersEnd = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part.substring(0, Math.max(headersEnd, 0)));
			if (name.find()) {
				fields.put(name.group(1), part.substring(headersEnd + 4));
			}
		}
		return fields;
	}

	private byte[] answer(Map<String, String> fields) {
		String type = fields.get("requesttype");
		String user = fields.get("username");
		if (type == null || user == null) {
			return status(113);
		}
		if (!passwords.containsKey(user)) {
			return status(109);
		}
		if (type.equals("getNonce")) {
			String nonce = new BigInteger(64, random).toString(16);
			nonces.put(nonce, user);
			String hash = fields.get("hash");
			int code = hash == null ? 110 : hash.equals(hashes.get(user)) ? 111 : 112;
			return ("status=" + code + ",nonce=" + nonce).getBytes(WIRE);
		}
		String nonce = fields.get("nonce");
		String password = fields.get("password");
		if (nonce == null || password == null) {
			return status(113);
		}
		if (!user.equals(nonces.remove(nonce))) {
			return status(106);
		}
		if (!password.equals(md5(nonce + user + passwords.get(user)))) {
			return status(108);
		}
		if (type.equals("uploadImage")) {
			String hash = fields.get("hash");
			String image = fields.get("imageFile");
			if (hash == null || image == null && !hash.equals(hashes.get(user))) {
				return status(113);
			}
			if (image != null) {
				pictures.put(user, image.getBytes(WIRE));
				hashes.put(user, hash);
			}
			return status(0);
		}
		if (type.equals("downloadImage")) {
			byte[] picture = pictures.get(fields.getOrDefault("targetUsername", user));
			return picture == null ? status(115) : picture;
		}
		return status(114);
	}

	private static byte[] status(int code) {
		return ("status=" + code).getBytes(WIRE);
	}
}
