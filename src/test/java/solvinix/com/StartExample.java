package solvinix.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not part of the test suite: starts the app as Android would (PreRun, then the main screen),
 * prints what the main screen shows and saves it as target/main-screen.png; ringCall opens 电话抢票 from
 * the launcher's entries and saves target/ringcall.png. README tells how.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void run() throws Exception {
		solvinix_2 main = StartTest.start();
		TabHost tabs = main.getTabHost();
		System.out.println("Main screen, " + main.getString(R.string.app_name) + " " + main.getString(R.string.softver));
		for (int i = 0; i < 4; i++) {
			View tab = shadowOf(shadowOf(tabs).getSpecByTag(String.valueOf(i))).getIndicatorAsView();
			System.out.println("  tab " + i + ": " + ((TextView) tab.findViewById(R.id.tab_label)).getText());
		}
		System.out.println("  from: " + ((TextView) main.findViewById(R.id.tStart)).getText()
				+ "  to: " + ((TextView) main.findViewById(R.id.tEnd)).getText()
				+ "  stations loaded: " + vars.dataLoader_zmhzsy1);
		// Robolectric's TabHost keeps every tab's content shown: hide the ones a device would hide
		for (int id : new int[] { R.id.cccx, R.id.czcx, R.id.jptj })
			main.findViewById(id).setVisibility(View.GONE);
		save(main, "target/main-screen.png");
	}

	@Test
	public void ringCall() throws Exception {
		Activity ring = StartTest.launch("电话抢票");
		System.out.println("Launcher entry 电话抢票 opened " + ring.getClass().getName());
		System.out.println("  title: " + ((TextView) ring.findViewById(R.id.title)).getText());
		System.out.println("  phone number: [" + ((TextView) ring.findViewById(R.id.EditText_phoneNumber)).getText() + "]");
		ViewGroup buttons = (ViewGroup) ring.findViewById(R.id.btn_Start).getParent();
		System.out.println("  buttons: " + ((Button) buttons.getChildAt(0)).getText() + ", " + ((Button) buttons.getChildAt(1)).getText());
		save(ring, "target/ringcall.png");
	}

	private static void save(Activity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file);
	}
}
