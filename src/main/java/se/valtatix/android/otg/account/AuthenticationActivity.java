/*
 * Shows the login screen that the account authenticator launches, reads a username and password,
 * and hands them to an AuthenticationPresenter; the View callbacks loginFailed and loginSuccess
 * report the outcome. Intent extras read in onCreate set two modes. An account name puts the
 * screen in update mode with the username locked. The share flag sends a successful login to the
 * cache loader instead of the startup screen. On success the result bundle goes to the waiting
 * account manager response and the activity finishes, while a typed username survives pause and
 * resume through shared preferences.
 */
package se.valtatix.android.otg.account;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.BuildConfig;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;

public final class AuthenticationActivity extends AccountAuthenticatorActivity implements AuthenticationContract.View {
    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationActivity.class);

    public static final String PARAM_AUTHTOKEN_TYPE = "se.qall.android.authtokenType";
    /**
     * Extra key for a message shown in the status line at start; the service sets it when it asks
     * for updated credentials.
     */
    protected static final String EXTRA_ERRORMESSAGE = "se.qall.android.EXTRA_ERRORMESSAGE";
    private EditText mUsername;
    private EditText mPassword;
    private TextView mStatusMessage;
    private Button mActionButton;

    /**
     * Set in onCreate when the intent carries an account name; while true the username field stays
     * disabled and onResume does not restore the stored username.
     */
    private boolean mIsUpdating = false;
    /**
     * Cleared when the activity starts with the share flag, which makes loginSuccess return the
     * cache loader intent instead of the startup intent.
     */
    private boolean doStartMainAfterSuccess = true;

    private AuthenticationContract.Presenter mPresenter;

    /**
     * Toggles the username field between the phone keypad and email-style text input; e.g. the
     * first tap on a text field switches it to TYPE_CLASS_PHONE and the next tap switches it back.
     * Focus is requested before the keyboard call because the input method opens only for the
     * focused view.
     */
    private void handleDialpadIconClick(EditText editText) {
        if (editText.getInputType() != InputType.TYPE_CLASS_PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.requestFocus();
            forceShowKeyboard(editText);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.requestFocus();
            forceShowKeyboard(editText);
        }
    }

    /**
     * SHOW_IMPLICIT is a non-forced request, so the system may still decline to show the keyboard.
     */
    private void forceShowKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press is reported to the presenter with the current time.
        mPresenter.userInteracted(System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.info("AuthenticationActivity 2 in onCreate");

        super.onCreate(savedInstanceState);

        // The share flag comes from the service's addAccount, which copies it from the caller's
        // options.
        if (this.getIntent().getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false)) {
            doStartMainAfterSuccess = false;
        }

        // The presenter must exist before any listener or onResume can call it.
        mPresenter = new AuthenticationPresenter(this);
        mPresenter.initClient(ValtatixApplication.getAPIClient(), "UNKNOWN", "UNKNOWN");

        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.authenticationlayout);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //These 3 rows put us in fullscreen, with menu bar hidden
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        mUsername = findViewById(R.id.login_username);
        mUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mUsername.setNextFocusForwardId(R.id.login_password);
        // Returning false lets the default editor action run as well, after focus has moved to the
        // password.
        mUsername.setOnEditorActionListener((textView, actionKey, keyEvent) -> {
            if (actionKey == EditorInfo.IME_ACTION_NEXT) {
                mPassword.requestFocus();
            }
            return false;
        });

        mPassword = findViewById(R.id.login_password);
        // The GO action on the password field logs in the same way as the button, with both fields
        // trimmed.
        mPassword.setOnEditorActionListener((textView, actionKey, keyEvent) -> {
            if (actionKey == EditorInfo.IME_ACTION_GO) {
                login(mUsername.getText().toString().trim(), mPassword.getText().toString().trim());
            }
            return false;
        });

        mStatusMessage = findViewById(R.id.login_errormessage);

        ImageButton rightButton = findViewById(R.id.right_button);

        // Only the "valtatix" flavor tints the icon. With FLAVOR "qall" this branch is skipped.
        if (BuildConfig.FLAVOR.compareTo("valtatix") == 0) {
            Drawable drawable = ImageHelperUtils.getDrawableInColor(AuthenticationActivity.this, R.drawable.ic_dialpad_white_24dp, getResources().getColor(R.color.apptheme_base_color));
            rightButton.setImageDrawable(drawable);
        }
        rightButton.setOnClickListener(view -> handleDialpadIconClick(mUsername));

        mActionButton = findViewById(R.id.login_button);

        View forgottenPasswordButton = findViewById(R.id.login_forgotten_password);

        forgottenPasswordButton.setOnClickListener(v -> startResetPasswordActivity());

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(EXTRA_ERRORMESSAGE)) {
                setStatusMessage(intent.getStringExtra(EXTRA_ERRORMESSAGE));
            }
            // An account name means the service asked to update the credentials of an existing
            // account.
            if (intent.getExtras().containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                mIsUpdating = true;
            }
        }

        // In update mode the account name fills the username field and focus goes to the password.
        if (mIsUpdating && intent != null && intent.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
            mUsername.setText(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            mPassword.requestFocus();
        }

        mActionButton.setOnClickListener(view -> {
            login(mUsername.getText().toString().trim(), mPassword.getText().toString().trim());
        });

        // Runs after mIsUpdating is known, so in update mode the username field stays disabled.
        setEnabled(true);
    }

    /**
     * A null message hides the status line; any other text, even an empty one, shows it.
     */
    private void setStatusMessage(String message) {
        mStatusMessage.setText(message);
        if (message != null) {
            mStatusMessage.setVisibility(View.VISIBLE);
        } else {
            mStatusMessage.setVisibility(View.GONE);
        }
    }

    private void startResetPasswordActivity() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        LOG.info("AuthenticationActivity: onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = Utils.getSharedPreferences(this);
        // Keeps a partly typed username across pause and resume; an empty field deletes the stored
        // value so an old one is not restored later.
        if (mUsername != null && mUsername.getText() != null && !mUsername.getText().toString().isEmpty()) {
            prefs.edit().putString("tvx-temp-username", mUsername.getText().toString()).apply();
        } else if (prefs.contains("tvx-temp-username")) {
            prefs.edit().remove("tvx-temp-username").apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming counts as interaction, and the fullscreen flags are applied again on every
        // resume.
        mPresenter.userInteracted(System.currentTimeMillis());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //These 3 rows put us in fullscreen, with menu bar hidden
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        SharedPreferences prefs = Utils.getSharedPreferences(this);
        // Runs after onCreate. A stored username refills the field, but never the account name
        // prefilled there for an update.
        if (mUsername != null && !mIsUpdating && prefs.contains("tvx-temp-username")) {
            mUsername.setText(prefs.getString("tvx-temp-username", ""));
        }
    }

    private void login(String username, String password) {
        LOG.info("AuthenticationActivity: login");

        // The inputs stay disabled until loginFailed or loginSuccess enables them again.
        setEnabled(false);

        setStatusMessage(getString(R.string.logging_in));

        mPresenter.loginRequested(username, password);
    }

    @Override
    public void loginFailed(String errorMessage) {
        // A null message from the presenter falls back to the generic credentials warning.
        if (errorMessage == null) {
            setStatusMessage(getString(R.string.warning_credentials));
        } else {
            setStatusMessage(errorMessage);
        }
        setEnabled(true);
    }

    @Override
    public void loginSuccess(String accountName, String authToken) {
        // The result carries the account name, type and token, the success flag, and under
        // KEY_INTENT the activity to start next.
        Intent res = new Intent();
        res.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AuthenticationService.ACCOUNT_TYPE);
        res.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
        res.putExtra(AuthenticationService.EXTRA_AUTHENTICATION_SUCCESSFUL, true);
        // Normal logins start the app's startup intent in a new task; logins started from a share
        // go to the cache loader and keep the share flag.
        if (doStartMainAfterSuccess) {
            Intent startupIntent = Utils.getStartupIntent(this);
            startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            res.putExtra(AccountManager.KEY_INTENT, startupIntent);
        } else {
            Intent cacheLoaderIntent = new Intent(this, CacheLoaderActivity.class);
            cacheLoaderIntent.putExtra(AuthenticationService.EXTRA_FROM_SHARE, true);
            res.putExtra(AccountManager.KEY_INTENT, cacheLoaderIntent);
        }

        if (Utils.isSonySmartPhone()) {
            LOG.trace("LOGGED IN SUCCESSFULLY");
        }
        // AccountAuthenticatorActivity sends this bundle to the waiting account manager response
        // when it finishes, so it must be set before the finish call below.
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_OK, res);

        setEnabled(true);

        SubscriberErrorHandler.okRequest(AuthenticationActivity.this);

        StatisticsHelper.logLogin(accountName, true);

        finish();
    }

    /**
     * The username field is enabled only outside update mode; e.g. with mIsUpdating true,
     * setEnabled(true) enables the button and the password but not the username.
     */
    private void setEnabled(boolean enabled) {
        mActionButton.setEnabled(enabled);
        mUsername.setEnabled(!mIsUpdating && enabled);
        mPassword.setEnabled(enabled);
    }
}
