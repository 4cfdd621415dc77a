/*
 * Finds the launcher activity through the package manager's launch intent and builds it, then
 * waits until it starts another screen. That screen is built from its intent, and its decor view
 * is drawn into an ARGB bitmap that is saved as PNG.
 */
package ai.garravex.seedtech;

import static ai.garravex.seedtech.Jobs.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.SeedServer;

/**
 * 启动：在宿主 Robolectric 里起服务器替身、设好 "server"，按 MAIN Intent 打开清单里的启动页，
 * 等开屏跑完，把到达的界面存成 target/start.png。命令见 README。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SeedServer server = Jobs.server();
		// getLaunchIntentForPackage returns null when the manifest has no launcher entry, and the
		// next line then throws.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Jobs.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		Jobs.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		// Only the first screen started is opened. Anything that screen starts afterwards is not
		// followed.
		Activity reached = Jobs.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		View root = reached.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("reached " + reached.getClass().getSimpleName() + ", screenshot " + png.getAbsolutePath()
				+ ", server " + server.address());
		server.stop();
	}
}
