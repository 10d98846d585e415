/*
 * Covers how the app starts: the launcher route, licence activation, sign-in and the
 * stored-licence shortcut. Robolectric records started activities instead of launching them, so
 * each test pops the recorded intent, checks its target and opens it with that same intent. The
 * refusal tests type into the fields and press the accept menu item. They then wait for the alert
 * and check that the server received the request and that nothing was saved under "license". show
 * renders the login screen to a PNG and prints its visible texts.
 */
package es.meldatra.geogestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import es.meldatra.geogestion.location.HomeFragment;
import es.meldatra.geogestion.location.MainActivity;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.login.APLLoginActivity;
import es.meldatra.geogestion.login.SignInActivity;
import es.talbetro.mycompany.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The program's start: the launcher, licence activation and sign-in, refused by the stand-in. */
public class StartTest extends AppTest {

    /**
     * Also the README's start command: it leaves target/start-screen.png and prints the screen's
     * texts (the start command asks for Robolectric's native graphics, which draw the picture).
     */
    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        open(MainActivity.class);
        // Advancing the paused looper clock by one second runs delayed tasks, which idle alone
        // would leave queued; the test relies on MainActivity starting the login screen within
        // that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pops the intent recorded for the activity MainActivity started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(APLLoginActivity.class.getName(), next.getComponent().getClassName());
        // Opened with the recorded intent so any extras it carries reach the login screen.
        Activity login = open(APLLoginActivity.class, next);
        assertNotNull(login.findViewById(R.id.editlicensecode));
        show(login);
    }

    @Test
    public void licenceActivationIsRefusedAndTheRefusalShown() throws Exception {
        APLLoginActivity login = open(APLLoginActivity.class);
        ((EditText) login.findViewById(R.id.editPhoneNumber)).setText("600000000");
        ((EditText) login.findViewById(R.id.editlicensecode)).setText("NEW-LICENCE");
        shadowOf(login).clickMenuItem(R.id.action_accept);
        // The expected text comes from the app's own string resource, so the check holds in any
        // locale.
        assertEquals(login.getString(R.string.WS_Service_Error), awaitAlert());
        // Index 0 is the first validateSerial body the server received, which shows that the typed
        // licence was sent.
        assertEquals("NEW-LICENCE", server.received("validateSerial").get(0).getString("serial"));
        // After a refusal, no licence is saved.
        assertTrue(prefs.getString("license", null) == null);
    }

    @Test
    public void signInIsRefusedAndTheRefusalShown() {
        SignInActivity signIn = open(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.user)).setText("marta");
        ((EditText) signIn.findViewById(R.id.pwd)).setText("secreto");
        shadowOf(signIn).clickMenuItem(R.id.action_accept);
        assertEquals(signIn.getString(R.string.WS_Service_Error), awaitAlert());
        // Exactly one signIn request was sent, with no retry after the refusal.
        assertEquals(1, server.received("signIn").size());
        assertTrue(prefs.getString("license", null) == null);
    }

    @Test
    public void storedLicenceOpensTheMainScreenWithItsModulesAndDrawer() {
        // Stored before the login screen opens, so the screen finds it as it is created and moves
        // straight on.
        storeLicence();
        open(APLLoginActivity.class);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        NavigationActivity main = open(NavigationActivity.class, next);
        // The main screen puts HomeFragment in content_frame, and the drawer's NavigationView menu
        // has entries.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertTrue(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nv)).getMenu().size() > 0);
    }

    /** Saves the screen as target/start-screen.png and prints the texts it shows. */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
        // height, which a decor view has if it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + png.getAbsolutePath() + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an empty EditText prints its hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.append("\n  ").append(shown);
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print in the order the layout declares them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
