/*
 * Talks to the service over HTTP. Every call goes through post, which form-encodes name and value
 * pairs, sends them to baseUrl plus the path, and parses the reply body as JSON. Every failure
 * becomes an APIException whose message is the service's error text, or null when no usable answer
 * came back. Each request opens its own connection, and the client keeps no state but the base
 * URL.
 */
package se.valtatix.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * HTTP client of the service. Requests are form posts, and every answer is a JSON object, with an
 * "error" message when the request failed.
 */
public class APIClient
{
	/**
	 * Used for both the connect limit and the read limit, and each limit applies on its own.
	 */
	private static final int TIMEOUT_MS = 15000;

	private final String baseUrl;

	public APIClient(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public LoginResult login(String username, String password, String deviceId, String deviceName) throws APIException
	{
		// All four values must be non-null, because URLEncoder.encode throws NullPointerException
		// on null, and that is not turned into an APIException.
		JSONObject answer = post("/api/login", "username", username, "password", password, "deviceId", deviceId, "deviceName", deviceName);
		try
		{
			// All three fields are required. A missing field, or one of the wrong type, throws
			// JSONException, which becomes an APIException with a null message.
			return new LoginResult(new ExtensionEntityKey(answer.getString("extensionKey")), answer.getString("authToken"), answer.getBoolean("showContacts"));
		}
		catch (JSONException e)
		{
			throw new APIException(null, e);
		}
	}

	/**
	 * Asks the service to send the user a new password, and returns the service's message.
	 */
	public String resetPassword(String username) throws APIException
	{
		// optString gives an empty string when the answer has no "message" field.
		return post("/api/password/reset", "username", username).optString("message");
	}

	/**
	 * fields must have an even length, with names and values alternating.
	 */
	private JSONObject post(String path, String... fields) throws APIException
	{
		JSONObject answer;
		int status;
		try
		{
			StringBuilder form = new StringBuilder();
			// fields holds names and values in turn.
			for (int i = 0; i < fields.length; i += 2)
			{
				// The pair ("username", "a b") becomes "username=a+b", and later pairs are joined
				// with '&'.
				form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// The base URL and path are joined exactly as given.
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Enabling output makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body stream is closed before the response code is asked for, so the form has
			// been sent in full.
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(form.toString().getBytes("UTF-8"));
			}
			status = connection.getResponseCode();
			// On any status but 200, the error stream is read, so the service's error JSON is
			// still parsed. A missing body becomes an IOException in read.
			answer = new JSONObject(read(status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()));
		}
		catch (IOException | JSONException e)
		{
			// No connection, or an answer that is not the service's: there is no message to show.
			throw new APIException(null, e);
		}
		// Parsing happens before this check, so a failed request with a body that is not JSON ends
		// in the catch above with a null message.
		if (status != HttpURLConnection.HTTP_OK)
		{
			// A missing "error" field gives a null message.
			throw new APIException(answer.optString("error", null), null);
		}
		return answer;
	}

	private static String read(InputStream in) throws IOException
	{
		if (in == null)
		{
			throw new IOException("The answer has no body");
		}
		// The stream is closed whichever way reading ends.
		try (InputStream input = in)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = input.read(buffer)) > 0; )
			{
				bytes.write(buffer, 0, n);
			}
			// Decoding once at the end keeps multi-byte characters intact even when they are split
			// across buffer reads.
			return bytes.toString("UTF-8");
		}
	}

	/**
	 * Built only by login, with fields that never change.
	 */
	public static final class LoginResult
	{
		public final ExtensionEntityKey key;
		public final String authToken;
		public final boolean showContacts;

		LoginResult(ExtensionEntityKey key, String authToken, boolean showContacts)
		{
			this.key = key;
			this.authToken = authToken;
			this.showContacts = showContacts;
		}
	}

	/**
	 * A failed request. The message is the service's, or null where the service gave none, as
	 * when it could not be reached.
	 */
	public static final class APIException extends Exception
	{
		/**
		 * Package-private, so only this package creates these exceptions.
		 */
		APIException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}
}
