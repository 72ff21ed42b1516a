/*
 * Drives the app in Robolectric from a plain main: main runs Run through JUnitCore and exits with
 * its outcome. Run keeps a stack of ActivityControllers, whose head is the current screen. A
 * second stack holds the intents of activities the app started, so a finished activity's result
 * can go back to the one below. Steps come from -Dsteps, separated by ';' with fields separated by
 * ':'. After each step, settle runs the app until the screen is stable, and show prints the texts,
 * the checked tab and newly logged analytics events.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.google.android.material.navigation.NavigationBarView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as Android would (Robolectric starts only through its JUnit runner):
 * the Application, then the launcher activity or the one for a VIEW intent of -Duri; runs the given
 * -Dsteps, printing what the screen shows after each, and saves a PNG of the window to -Dscreenshot.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		// Each failure's trace is printed first, and the exit code is 1 if any test failed, so a
		// script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		/**
		 * The head is the activity on screen; push, peek and pop all work at the head.
		 */
		final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
		/**
		 * Holds only intents the app itself started, so a non-empty stack means the top activity
		 * has a caller waiting for its result.
		 */
		final Deque<Intent> requests = new ArrayDeque<>();

		@Test
		public void start() throws Exception {
			// An empty uri starts the launcher activity. A steps value looks like
			// "click:<id>;tap:<id>:left;swipe:<id>:-200;pick:3;back".
			String uri = System.getProperty("uri", ""), steps = System.getProperty("steps", "");
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			launch(uri.isEmpty() ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg));
			show("start " + (uri.isEmpty() ? "(launcher)" : uri));
			// Checked for empty because "".split(";") would yield one empty step.
			for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
				step(step.trim().split(":"));
				show(step.trim());
			}
			try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screen.png"))) {
				draw().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + System.getProperty("screenshot"));
		}

		void launch(Intent intent) throws Exception {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// The covered activity is paused and stopped but kept, and settle restarts and resumes
			// it when the one above finishes.
			if (!stack.isEmpty()) stack.peek().pause().stop();
			// Robolectric's setup runs create, start, postCreate, resume and visible.
			stack.push(Robolectric.buildActivity(type, intent).setup());
		}

		Activity top() {
			return stack.peek().get();
		}

		void step(String[] s) throws Exception {
			if (s[0].equals("back")) {
				top().onBackPressed();
			} else if (s[0].equals("pick")) {
				// pick:<n> clicks adapter position n in the first RecyclerView found. It scrolls
				// and settles first, because findViewHolderForAdapterPosition returns null for a
				// position that is not laid out.
				RecyclerView list = find(top().getWindow().getDecorView(), RecyclerView.class);
				list.scrollToPosition(Integer.parseInt(s[1]));
				settle();
				list.findViewHolderForAdapterPosition(Integer.parseInt(s[1])).itemView.performClick();
			} else {
				// Other steps name a view by its id resource name. When findViewById finds
				// nothing, the id is looked up among the navigation bar's item views, which carry
				// the menu item ids.
				int id = top().getResources().getIdentifier(s[1], "id", top().getPackageName());
				View view = top().findViewById(id);
				if (view == null) {
					NavigationBarView nav = find(top().getWindow().getDecorView(), NavigationBarView.class);
					view = ((NavigationBarMenuView) nav.getMenuView()).findItemView(id);
				}
				float w = view.getWidth(), y = view.getHeight() / 2f;
				long t = SystemClock.uptimeMillis();
				if (s[0].equals("click")) {
					view.performClick();
				} else if (s[0].equals("tap")) {
					// tap:<id>:left touches a quarter of the way across, and any other side three
					// quarters. With width 400 that is x 100 or 300, with DOWN and UP 50 ms apart.
					float x = s[2].equals("left") ? w / 4 : w * 3 / 4;
					touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
					touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
				} else if (s[0].equals("swipe")) {
					float dx = Float.parseFloat(s[2]);
					touch(view, t, t, MotionEvent.ACTION_DOWN, w / 2, y);
					// swipe:<id>:dx moves from the centre in five equal MOVEs 20 ms apart. With
					// width 400 and dx -200, x goes 200, 160, 120, 80, 40, 0, then UP at 0 at 120
					// ms.
					for (int i = 1; i <= 5; i++) touch(view, t, t + 20 * i, MotionEvent.ACTION_MOVE, w / 2 + dx * i / 5, y);
					touch(view, t, t + 120, MotionEvent.ACTION_UP, w / 2 + dx, y);
				} else {
					throw new IllegalArgumentException("unknown step " + String.join(":", s));
				}
			}
		}

		void touch(View view, long down, long time, int action, float x, float y) {
			// Events come from a shared pool, so each is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}

		// Runs the main looper (and lets Dispatchers.IO work finish) until the screen stays the same; follows
		// activities that the app starts, and hands a finished one's result back to the one below it.
		void settle() throws Exception {
			String last = "";
			// The loop stops after 10 rounds in a row with an unchanged screen and no busy worker,
			// or after 400 rounds.
			for (int i = 0, same = 0; i < 400 && same < 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// idleFor only advances the main looper's clock, so the real sleep gives
				// background threads time to run.
				Thread.sleep(30);
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (started != null) {
					System.out.println("started: " + started);
					ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
					// Only activities of this package are pushed; an intent for another app, such
					// as the sticker imports, is only printed.
					if (info != null && info.activityInfo.packageName.equals(top().getPackageName())) {
						launch(started);
						requests.push(started);
					}
				}
				// A finished top activity that the app started is destroyed. Its result code and
				// data go to the activity below, together with the intent that started it, and the
				// one below is restarted and resumed.
				if (top().isFinishing() && requests.size() > 0) {
					Activity done = stack.pop().pause().stop().destroy().get();
					shadowOf(top()).receiveResult(requests.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
					stack.peek().restart().resume();
				}
				// DefaultDispatcher is the thread-name prefix of the Kotlin coroutine worker pool.
				// A runnable worker means background work is still going, so the round does not
				// count as stable.
				boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(
						t -> t.getName().startsWith("DefaultDispatcher") && t.getState() == Thread.State.RUNNABLE);
				// The fingerprint is the printed text plus a hash of every pixel, so a change in
				// either resets the count.
				String now = texts() + Arrays.hashCode(pixels(draw()));
				same = now.equals(last) && !busy ? same + 1 : 0;
				last = now;
			}
		}

		void show(String title) throws Exception {
			settle();
			System.out.println("== " + title + " -> " + top().getClass().getSimpleName() + (top().isFinishing() ? " (finished)" : ""));
			System.out.print(texts());
			// The events the app logged since the last print (kept by the analytics stand-in).
			for (; logged < FirebaseAnalytics.getLoggedEventNames().size(); logged++)
				System.out.println("event: " + FirebaseAnalytics.getLoggedEventNames().get(logged) + " " + FirebaseAnalytics.getLoggedEventParams().get(logged));
		}

		/**
		 * Index of the next logged event to print; it carries over between show calls so each
		 * event is printed once.
		 */
		int logged;

		String texts() {
			StringBuilder out = new StringBuilder();
			if (top() instanceof AppCompatActivity && ((AppCompatActivity) top()).getSupportActionBar() != null)
				out.append("action bar: ").append(((AppCompatActivity) top()).getSupportActionBar().getTitle()).append('\n');
			walk(top().getWindow().getDecorView(), out);
			return out.toString();
		}

		void walk(View view, StringBuilder out) {
			// isShown is false when the view or any ancestor is not visible, so hidden subtrees
			// are skipped whole.
			if (!view.isShown()) return;
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				out.append("text: ").append(((TextView) view).getText()).append('\n');
			if (view.getContentDescription() != null) out.append("description: ").append(view.getContentDescription()).append('\n');
			if (view instanceof NavigationBarView) {
				Menu menu = ((NavigationBarView) view).getMenu();
				for (int i = 0; i < menu.size(); i++)
					if (menu.getItem(i).isChecked()) out.append("checked: ").append(menu.getItem(i).getTitle()).append('\n');
			}
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i), out);
		}

		/**
		 * Searches depth-first, the view itself before its children, and returns the first match
		 * or null.
		 */
		static <T> T find(View view, Class<T> type) {
			if (type.isInstance(view)) return type.cast(view);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
			return null;
		}

		Bitmap draw() {
			View decor = top().getWindow().getDecorView();
			// Clamped to 1 because createBitmap throws for a zero width or height, as a decor view
			// has before layout.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			return bitmap;
		}

		static int[] pixels(Bitmap bitmap) {
			// getPixels fills the array row by row, with the bitmap's width as the stride.
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			return pixels;
		}
	}
}
