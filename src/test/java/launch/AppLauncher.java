/*
 * Starts MainActivity under Robolectric, lets queued work and back-end replies settle, then prints
 * each visible text on screen in a depth-first walk, with clickable ones in brackets.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavia.guitarmusic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users run it here (run.sh): does the host's part only. Robolectric creates
 * the application of the manifest (MyApplication); this starts MainActivity as the launcher icon
 * does, runs the main looper for two seconds while the back end answers, and prints the texts of
 * the screen, taps in [brackets]. Not a test: surefire's name patterns leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds of a looper run and a 20 ms sleep give about two seconds of real time, so
        // replies arriving on other threads can post back and be run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("\n======== " + activity.getTitle() + " ========");
        print(activity.getWindow().getDecorView());
        System.out.println("========\n");
    }

    static void print(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank views print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view.isClickable() ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            // Children print in child order, depth first, so the output follows the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
