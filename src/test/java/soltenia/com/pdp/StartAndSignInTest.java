/*
 * Runs the app's first screens under Robolectric, against the in-memory Firebase classes. The
 * launcher activity must hand off to LoginActivity. A filled-in login must sign in and open
 * PersonProfileActivity for the signed-in user's uid, which then shows the name stored under that
 * uid. A login with an empty field must show a toast and start nothing.
 */
package soltenia.com.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static soltenia.com.pdp.TestSupport.freshDatabase;
import static soltenia.com.pdp.TestSupport.idle;
import static soltenia.com.pdp.TestSupport.started;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import soltenia.com.pdp.activities.LoginActivity;
import soltenia.com.pdp.activities.PersonProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    /** Starts the manifest's launcher activity, as the home screen does. README: the start command. */
    @Test
    public void launcherOpensLogin() throws Exception {
        // The launcher is looked up in the merged manifest by its MAIN/LAUNCHER filter rather than
        // named. If no activity has that filter, resolveActivity gives null and the forName line
        // throws.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> splash = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        // setup() runs creation through resume, so only a hand-off that the launcher starts by
        // then is seen by started below.
        Activity activity = Robolectric.buildActivity(splash, launch).setup().get();

        Intent next = started(activity, LoginActivity.class);
        System.out.println("Started " + splash.getSimpleName() + ", which opened " + next.getComponent().getShortClassName());
    }

    @Test
    public void signInOpensOwnProfile() throws Exception {
        // The returned root is kept to write profile data into the same new tree that the screens
        // built after this point will read.
        DatabaseReference root = freshDatabase();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");

        login.findViewById(R.id.login_button).performClick();
        // Callbacks added to the sign-in task run on the main looper, so nothing is started until
        // this idle.
        idle();

        Intent profile = started(login, PersonProfileActivity.class);
        // Comparing with the current user proves that the profile is opened for the signed-in
        // account, not for some other id.
        String uid = profile.getStringExtra("visit_user_id");
        assertEquals(uid, com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Written before the profile screen is built, so the screen's listener gets the name in
        // its very first event.
        root.child("Users").child(uid).child("fullname").setValue("Ana Lima");
        PersonProfileActivity screen = Robolectric.buildActivity(PersonProfileActivity.class, profile).setup().get();
        // Database events are posted, not delivered during setup, so the name appears only after
        // this idle.
        idle();
        assertEquals("Ana Lima", ((TextView) screen.findViewById(R.id.my_profile_full_name)).getText().toString());
    }

    @Test
    public void emptyFieldShowsToastAndSignsNobodyIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ana@example.com");

        login.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals("Please write your password...", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_email)).setText("");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals("Please write your email...", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes what it returns, so this one null check shows that
        // neither click started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
