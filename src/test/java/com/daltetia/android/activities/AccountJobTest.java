/*
 * Checks login, account creation and password reset against one DaltetiaStubServer that serves the
 * whole class. Before any test runs, a tag is registered for the EMAIL account and a second user
 * reports it found over plain HTTP, so the account already has a conversation with one message
 * when login loads it. Each test rebuilds the SDK first, then fills the screens' fields, clicks
 * their buttons and waits for the dialogs or finished screens that the server's answers lead to.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.stub.server.DaltetiaStubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Conscrypt is turned off for this class, so Robolectric uses the JVM's own security provider for
 * the connections made here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountJobTest {

    private static final long SERIAL = 163248648096L;
    /**
     * Shared by all tests: it is started once before the class and stopped once after it, so
     * accounts created by one test stay registered for the tests that follow.
     */
    private static DaltetiaStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTests.startServer();
        server.addTag(JobTests.EMAIL, SERIAL, "00112233445566778899AABBCCDDEEFF", "Keys");
        // Bob reports Ann's tag found: the server opens a conversation with a first message.
        server.addUser("bob@example.com", "bob-pass", "Bob", "Cole");
        String token = post("/login", "{\"email\":\"bob@example.com\",\"password\":\"bob-pass\"}", null);
        // The token is cut out of the JSON body with a regex: the whole body is replaced by the
        // text between the quotes after auth_token, so {"auth_token":"abc",…} becomes abc. If the
        // key is missing, the body comes back unchanged.
        token = token.replaceAll(".*\"auth_token\":\"([^\"]+)\".*", "$1");
        // The found report is sent with the second user's token and opens the conversation that
        // the login test later expects to hold one message.
        post("/wistikis/" + SERIAL + "/found", "{}", token);
    }

    private static String post(String path, String body, String token) throws Exception {
        // path is appended to the server's base URL as given, so it must begin with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // Closing the stream ends the request body before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the class setup here; for an error status getInputStream
        // would throw anyway.
        assertEquals(200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A pattern matches only at the start of the input, so next returns the whole
            // body as one token; an empty body would make next throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        JobTests.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets SDK singletons on its own Application while
        // the server and its accounts stay the same.
        JobTests.freshSdk();
    }

    /**
     * The fields are set directly and the real button is clicked, so the screen's own checks and
     * request run.
     */
    private static void logInWith(LoginActivity login, String email, String password) {
        login.email.setText(email);
        login.password.setText(password);
        JobTests.click(login.findViewById(R.id.btnLogin));
    }

    /** J3: logging in loads the conversations, their messages and the tags, then opens main. */
    @Test
    public void loginLoadsThreadsMessagesAndTagsThenOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email has surrounding spaces and different case, yet the test expects the stored
        // user email to equal EMAIL afterwards.
        logInWith(login, " Ann@Example.com ", JobTests.PASSWORD);

        // Login finishing is taken as the end of the flow; the started screen and stored data are
        // checked only after it.
        JobTests.await("main opened", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DaltetiaManager.getInstance().isLoggedIn());
        assertEquals(JobTests.EMAIL, DaltetiaManager.getInstance().getUserEmail());
        // The alias comes from addTag in startServer, and the single message from the found
        // report, stored in the thread whose id is the tag's serial.
        assertEquals("Keys", DaoManager.getInstance().getDaltetia(SERIAL).getAlias());
        assertEquals(1, DaoManager.getInstance().getThread(SERIAL).getMessagesList().size());
    }

    /** J3 errors: a malformed email is refused on the phone; a wrong password gets its own message. */
    @Test
    public void loginErrorsAreShown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "ann@" has no domain, so it is refused before any request: the error is set on the email
        // field and no MaterialDialog has appeared.
        logInWith(login, "ann@", JobTests.PASSWORD);
        assertEquals(login.getString(R.string.error_message_email_wrongFormat), login.emailLayout.getError());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        logInWith(login, JobTests.EMAIL, "wrong-password");

        // awaitDialogText passes over the progress dialog and returns the error dialog's content
        // once the server refuses the password.
        assertEquals(login.getString(R.string.BAD_CREDENTIALS_ERROR), JobTests.awaitDialogText());
        assertFalse(login.isFinishing());
        assertFalse(DaltetiaManager.getInstance().isLoggedIn());
    }

    private static void signUp(CreateAccountActivity create, String email, String password, String confirmation, String phone) {
        create.firstname.setText("Carl");
        create.lastname.setText("Dee");
        create.email.setText(email);
        create.password.setText(password);
        create.password_confirmation.setText(confirmation);
        create.phoneNumber.setText(phone);
        JobTests.click(create.findViewById(R.id.btnSignup));
    }

    /** J4: an account made from login (names, email, password, phone) comes back to login and can log in. */
    @Test
    public void createdAccountReturnsToLoginAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JobTests.click(login.findViewById(R.id.btnSignup));
        // Login starts the create screen for a result. Its intent is captured here so that it can
        // be handed back in receiveResult below.
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CreateAccountActivity.class.getName(), opened.getComponent().getClassName());

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, opened).setup().get();
        signUp(create, "carl@example.com", "carl-pass", "carl-pass", "+33612345678");
        assertEquals(create.getString(R.string.dialog_message_createAccount_confirm), JobTests.awaitDialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the confirmation dialog finishes the screen with RESULT_OK. The
        // two activities are built separately, so the result is passed to login by hand.
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // Login fills its email field from the result intent.
        assertEquals("carl@example.com", login.email.getText().toString());

        login.password.setText("carl-pass");
        JobTests.click(login.findViewById(R.id.btnLogin));
        // The wait needs both the screen finishing and the new user's local record, so the reads
        // below do not find null.
        JobTests.await("logged in", () -> login.isFinishing() && DaoManager.getInstance().getUser("carl@example.com") != null);
        assertEquals("Carl", DaoManager.getInstance().getUser("carl@example.com").getFirst_name());
        assertEquals("+33612345678", DaoManager.getInstance().getUser("carl@example.com").getPhone_number());
    }

    /** J4 errors: mismatched passwords and a bad phone are refused on the phone; a taken email by the server. */
    @Test
    public void createAccountErrorsAreShown() throws Exception {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // The phone is left empty and the confirmation differs by one letter, so only the
        // confirmation field carries an error.
        signUp(create, "dan@example.com", "dan-pass", "dan-pazz", "");
        assertEquals(create.getString(R.string.error_message_password_mismatch), create.passwordConfirmationLayout.getError());
        // The passwords now match, and "12" is refused by the phone check, so only the phone field
        // errs.
        signUp(create, "dan@example.com", "dan-pass", "dan-pass", "12");
        assertEquals(create.getString(R.string.error_message_phone_wrongFormat), create.phoneNumberLayout.getError());
        // Neither refusal reaches the server, so no MaterialDialog has been shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // EMAIL is already registered by JobTests.startServer, so this request passes the phone's
        // checks and the server's refusal comes back as a dialog.
        signUp(create, JobTests.EMAIL, "other-pass", "other-pass", "");

        assertEquals(create.getString(R.string.USER_ALREADY_EXISTS), JobTests.awaitDialogText());
        assertFalse(create.isFinishing());
    }

    private static void askReset(ForgotPasswordActivity forgot, String email) {
        forgot.email.setText(email);
        JobTests.click(forgot.findViewById(R.id.btnSend));
    }

    /** J5: login's forgot-password link opens the screen; a reset for a known email is confirmed and closes it. */
    @Test
    public void passwordResetIsConfirmed() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JobTests.click(login.findViewById(R.id.btnForgotPassword));
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The reset screen is built on its own; login's intent was only checked for the class it
        // names.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        askReset(forgot, JobTests.EMAIL);

        // The confirmation dialog appears only after the server accepts the reset, and its
        // positive button closes the screen.
        assertEquals(forgot.getString(R.string.dialog_message_forgotPassword_confirm), JobTests.awaitDialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(forgot.isFinishing());
    }

    /** J5 errors: a malformed email is refused on the phone; an unknown one gets its own message. */
    @Test
    public void passwordResetErrorsAreShown() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // "nobody" has no @, so the screen refuses it itself and shows no dialog.
        askReset(forgot, "nobody");
        assertEquals(forgot.getString(R.string.error_message_email_wrongFormat), forgot.emailLayout.getError());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // The address is well formed but has no account on the server, so the server's refusal is
        // shown.
        askReset(forgot, "nobody@example.com");

        assertEquals(forgot.getString(R.string.EMAIL_NOT_FOUND), JobTests.awaitDialogText());
        assertFalse(forgot.isFinishing());
    }
}
