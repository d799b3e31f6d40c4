/*
 * The password-reset screen. A click disables the button, sends the trimmed username on a
 * background thread, shows the answer and then enables the button again. A disabled button
 * therefore means a request is in flight.
 */
package se.valtatix.android.otg.accountreset;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.APIClient;

/**
 * Asks the service to send a new password to the username typed in, and shows its answer.
 */
public final class ResetPasswordActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpasswordlayout);

		EditText username = findViewById(R.id.reset_username);
		TextView status = findViewById(R.id.reset_status);
		Button sendButton = findViewById(R.id.reset_button);
		sendButton.setOnClickListener(view -> {
			// Disabling the button stops a second send until the answer is shown.
			sendButton.setEnabled(false);
			status.setText(R.string.sending);
			// Surrounding spaces are dropped, so " x " is sent as "x". An empty field is still
			// sent, as an empty name.
			String name = username.getText().toString().trim();
			// The client is fetched at click time, so it uses whatever server property is set at
			// that moment.
			APIClient client = ValtatixApplication.getAPIClient();
			new Thread(() -> {
				String answer;
				try
				{
					answer = client.resetPassword(name);
				}
				catch (APIClient.APIException e)
				{
					// APIClient gives a null message when there was no answer it could use. The
					// screen then shows the no-connection text instead.
					answer = e.getMessage() != null ? e.getMessage() : getString(R.string.no_connection);
				}
				final String shown = answer;
				// Both the status text and the button belong to the main thread, so the answer is
				// posted there.
				runOnUiThread(() -> {
					status.setText(shown);
					sendButton.setEnabled(true);
				});
			}).start();
		});
	}
}
