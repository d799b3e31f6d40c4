/*
 * Starts a loopback sign-in server at most once per JVM, because the static field is only filled
 * while null, and points the app's server property at it. useStopped instead points the app at a
 * server that is already stopped, so sign-in requests get no answer.
 */
package se.valtatix.android.otg;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.robolectric.util.ReflectionHelpers;

import se.valtatix.android.otg.account.AuthenticationService;
import signin.SignInServer;

/** The sign-in stand-in on loopback, started once a run, with the app pointed at it. */
public final class SignInStandIn
{
	private static HttpServer server;

	public static void use() throws IOException
	{
		if (server == null)
		{
			server = SignInServer.start(0, "alice:secret", "bob:pw:contacts");
		}
		System.setProperty(ValtatixApplication.SERVER_PROPERTY, SignInServer.url(server));
		// The service keeps one authenticator a process, and each test is a new process.
		ReflectionHelpers.setStaticField(AuthenticationService.class, "sAccountAuthenticator", null);
	}

	/** Points the app at a server that has stopped, so that no answer comes. */
	public static void useStopped() throws IOException
	{
		// Port 0 lets the system pick a free port, and stopping the server at once leaves that URL
		// with nothing listening.
		HttpServer stopped = SignInServer.start(0);
		stopped.stop(0);
		System.setProperty(ValtatixApplication.SERVER_PROPERTY, SignInServer.url(stopped));
	}
}
