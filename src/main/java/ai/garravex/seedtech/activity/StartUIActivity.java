package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.util.PreferenceUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class StartUIActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);
		// Timer calls run() on a background thread after 3000 ms. The "isFirst" read defaults to
		// true: the first run opens the welcome pages, later runs open LoginActivity.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent;
				boolean isFirst = PreferenceUtil.readBoolean(
						getApplicationContext(), "isFirst", true);
				if (isFirst) {
					intent = new Intent(StartUIActivity.this,
							WelcomeActivity.class);
				} else {
					intent = new Intent(StartUIActivity.this,
							LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 3000);
	}


}
