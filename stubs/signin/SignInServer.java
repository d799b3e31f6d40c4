/*
 * Stand-in for the service's sign-in API, for runs and tests on this machine; not the real
 * service. A small HTTP server on loopback that knows only the users given to it, each as
 * username:password, or username:password:contacts for a user whose contacts are shown.
 *
 * Run by itself: java stubs/signin/SignInServer.java <port> <user> [<user> ...]
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInServer
{
	/** Starts the server on the port, or on a free one for port 0. */
	public static HttpServer start(int port, String... users) throws IOException
	{
		// username -> password, extension key, whether contacts are shown
		Map<String, String[]> known = new HashMap<>();
		for (int i = 0; i < users.length; i++)
		{
			String[] user = users[i].split(":", 3);
			known.put(user[0], new String[] { user[1], String.valueOf(1001 + i), String.valueOf(user.length > 2 && user[2].equals("contacts")) });
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/login", exchange -> {
			Map<String, String> form = form(exchange);
			String[] user = known.get(form.get("username"));
			if (user == null || !user[0].equals(form.get("password")))
			{
				answer(exchange, 401, "error", "Wrong username or password");
			}
			else
			{
				answer(exchange, 200, "extensionKey", user[1], "authToken", UUID.randomUUID().toString(), "showContacts", user[2]);
			}
		});
		server.createContext("/api/password/reset", exchange -> {
			String username = form(exchange).get("username");
			if (known.containsKey(username))
			{
				answer(exchange, 200, "message", "A new password has been sent to " + username);
			}
			else
			{
				answer(exchange, 404, "error", "Unknown user: " + username);
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server)
	{
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		try (InputStream in = exchange.getRequestBody())
		{
			for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] nameValue = field.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	/** Answers a JSON object of the names and values given in turn. */
	private static void answer(HttpExchange exchange, int status, String... namesAndValues) throws IOException
	{
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':').append(quote(namesAndValues[i + 1]));
		}
		byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Sign-in stand-in on " + url(server));
	}
}
