/*
 * Shows a consent screen and records the choice before the game goes on. A checkbox gates the
 * agree button: checking it attaches a click handler, and unchecking it detaches that handler, so
 * agree does nothing while the box is clear. Two buttons swap the shared text view between the
 * privacy and user agreement strings. Agree stores the "IsYes" flag, toasts the checkbox label and
 * closes this screen. Disagree closes both this screen and MainActivity.mActivity. All handlers
 * reach the views through the static Instance set in onCreate.
 */
package com.brimemex.saga;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;

public class Agreement extends Activity {
	/**
	 * Stays null until the first onCreate, so getInstance returns null before then; afterwards it
	 * points at the most recently created screen.
	 */
	private static Agreement Instance = null;
	/**
	 * Cached from the first context passed to saveBoolean or getBoolean; later calls reuse it and
	 * ignore their own context.
	 */
	private static SharedPreferences sp;
	public static final String SP_NAME = "config123";

	public static Agreement getInstance() {
		return Instance;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Instance = this;
		// Layout and view ids are resolved by name at runtime; getIdentifier returns 0 for an
		// unknown name, so findViewById yields null and the next setOn...Listener call throws.
		setContentView(ResourceUtil.getLayoutId(this, "agreement"));

		// 选中
		CheckBox checkBox = (CheckBox) this.findViewById(this.getResources()
				.getIdentifier("check", "id", getPackageName()));
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Looks the box up again through Instance instead of using buttonView; both are
				// the same view while Instance is this screen.
				final CheckBox checkBox = (CheckBox) Agreement.Instance
						.findViewById(Agreement.this.getResources()
								.getIdentifier("check", "id",
										Agreement.this.getPackageName()));
				// Checking the box attaches the agree handler, and unchecking it removes the handler.
				if (checkBox.isChecked()) {
					Button btn_agree = (Button) Agreement.Instance.findViewById(Agreement.this.getResources()
							.getIdentifier("agreeButton", "id",
									Agreement.this.getPackageName()));
					// Each check installs a new listener that replaces the old one, so repeated
					// toggling leaves at most one agree handler.
					btn_agree.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View view) {

							// commit writes synchronously, so the value is stored before finish
							// runs.
							saveBoolean(Agreement.getInstance(),"IsYes",false);
							final CheckBox checkBox = (CheckBox) Agreement.Instance
									.findViewById(Agreement.this.getResources()
											.getIdentifier("check", "id",
													Agreement.this.getPackageName()));
							String str = checkBox.getText().toString();
							Toast.makeText(Agreement.Instance, str, Toast.LENGTH_LONG).show();
							Agreement.Instance.finish();

						}
					});

				} else {
					Agreement.Instance.findViewById(Agreement.this.getResources()
							.getIdentifier("agreeButton", "id",
									Agreement.this.getPackageName())).setOnClickListener(null);
				}
			}
		});

		// 协议
		Button btn_privacy = (Button) this.findViewById(this.getResources().getIdentifier("privacy_button", "id", this.getPackageName()));
		btn_privacy.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {

				TextView textView = (TextView) Agreement.this.findViewById(Agreement.this.getResources()
						.getIdentifier("agreement_textview", "id",
								Agreement.this.getPackageName()));

				// Both text buttons write into the same text view, so each click replaces whatever
				// agreement was shown before.
				String privacy_txt = Agreement.getInstance().getResources().getString(R.string.privacyagreement);
				textView.setText(privacy_txt);



			}
		});

		// 用户
		Button btn_user = (Button) this.findViewById(this.getResources().getIdentifier("user_button", "id", this.getPackageName()));
		btn_user.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView textView = (TextView) Agreement.this.findViewById(Agreement.this.getResources()
						.getIdentifier("agreement_textview", "id",
								Agreement.this.getPackageName()));
				String user_txt = Agreement.getInstance().getResources().getString(R.string.useragreement);
				textView.setText(user_txt);

			}
		});

		// 点击取消
		Button btn_disagree = (Button) Agreement.this.findViewById(Agreement.this.getResources()
				.getIdentifier("disagreeButton", "id",
						Agreement.this.getPackageName()));
		btn_disagree.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(final View view) {
				Agreement.getInstance().finish();
				// Closing MainActivity.mActivity as well ends the whole visible flow rather than
				// returning to it.
				MainActivity.mActivity.finish();
			}
		});
	}

	/**
	 * Re-requests landscape every time the screen resumes, only calling setRequestedOrientation
	 * when the current request differs.
	 */
	protected void onResume() {
		int nCur = getRequestedOrientation();
		if (nCur != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		if (sp == null)
			sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// The boolean returned by commit is ignored, so a failed write goes unnoticed.
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		if (sp == null)
			sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Returns defValue when the key has never been written.
		return sp.getBoolean(key, defValue);
	}
}
