/*
 * Settings screen with four on/off switches backed by shared preferences. initLayout loads the
 * flags under the keys "voice", "save_gprs", "zjzdgx" and "rjzdgx", and bindViews paints each
 * button from its flag. Each tap in onClick flips the flag, writes the new value back and swaps
 * the icon. The remaining rows open the feedback or about screens, or run cacheClearTask.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;

public class SettingActivity extends MyBaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RelativeLayout fontLayout;
	private RelativeLayout spacingLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout cacheLayout;
	private ImageButton gprsButton;
	private ImageButton voiceButton;
	private ImageButton appUpdateButton;
	private ImageButton chapterUpdateButton;
	private Button completeButton;
	/**
	 * These starting values are overwritten in initLayout, where the defaults are true for voice,
	 * false for save_gprs and true for both update keys.
	 */
	private Boolean saveGprs = false;
	private Boolean voiceOn = false;
	private Boolean appAutoUpdate = false;
	private Boolean chapterAutoUpdate = false;
	private RelativeLayout feedbackLayout;
	/**
	 * Built once with the activity; each tap on rl_btn_hc calls execute on this same instance.
	 */
	LoadTask cacheClearTask = new CacheClearTask(this, taskExecutor);

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_set);
		// bindViews reads these flags, so they must be loaded before initViews runs for the icons
		// to match the stored values.
		voiceOn = prefs.getBoolean("voice", true);
		saveGprs = prefs.getBoolean("save_gprs", false);
		chapterAutoUpdate = prefs.getBoolean("zjzdgx", true);
		appAutoUpdate = prefs.getBoolean("rjzdgx", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete:
			finish();
			break;
		case R.id.btn_zj:
			// Every switch follows one pattern: a false flag turns on (icon, pref true, flag true)
			// and a true flag turns off, with the pref written before the field changes.
			if (!chapterAutoUpdate) {
				chapterUpdateButton.setImageResource(R.drawable.ic_on_click);
				putBooleanPref("zjzdgx", true);
				LogUtil.log("开启章节自动更新");
				chapterAutoUpdate = true;
			} else {
				chapterUpdateButton.setImageResource(R.drawable.ic_off_click);
				putBooleanPref("zjzdgx", false);
				LogUtil.log("关闭章节自动更新");
				chapterAutoUpdate = false;
			}
			break;
		case R.id.btn_rj:
			if (!appAutoUpdate) {
				appUpdateButton.setImageResource(R.drawable.ic_on_click);
				putBooleanPref("rjzdgx", true);
				LogUtil.log("开启软件自动更新");
				appAutoUpdate = true;
			} else {
				appUpdateButton.setImageResource(R.drawable.ic_off_click);
				putBooleanPref("rjzdgx", false);
				LogUtil.log("关闭软件自动更新");
				appAutoUpdate = false;
			}
			break;
		case R.id.btn_sll:
			if (!saveGprs) {
				gprsButton.setImageResource(R.drawable.ic_on_click);
				putBooleanPref("save_gprs", true);
				LogUtil.log("开启省流量");
				saveGprs = true;
			} else {
				gprsButton.setImageResource(R.drawable.ic_off_click);	
				LogUtil.log("关闭省流量");
				putBooleanPref("save_gprs", false);
				saveGprs = false;
			}
			break;
		case R.id.btn_sy:
			if (!voiceOn) {
				voiceButton.setImageResource(R.drawable.ic_on_click);
				putBooleanPref("voice", true);
				LogUtil.log("开启声音");
				voiceOn = true;
			} else {
				voiceButton.setImageResource(R.drawable.ic_off_click);
				putBooleanPref("voice", false);
				LogUtil.log("关闭声音");
				voiceOn = false;
			}
			break;
		case R.id.rl_btn_tickling:
			// The feedback and about rows each open a new screen without finishing this one.
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.rl_btn_hc:
			cacheClearTask.execute();
			break;
		case R.id.rl_btn_bb:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	@Override
	protected void initListeners() {
		aboutLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		gprsButton.setOnClickListener(this);
		chapterUpdateButton.setOnClickListener(this);
		appUpdateButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		spacingLayout.setOnClickListener(this);
		fontLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		bindViews();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initExtras() {
	}

	private void bindViews() {
		fontLayout = (RelativeLayout) findViewById(R.id.rl_btn_fz);
		spacingLayout = (RelativeLayout) findViewById(R.id.rl_btn_sx);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_btn_bb);
		cacheLayout = (RelativeLayout) findViewById(R.id.rl_btn_hc);
		chapterUpdateButton = (ImageButton) findViewById(R.id.btn_zj);
		appUpdateButton = (ImageButton) findViewById(R.id.btn_rj);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_btn_tickling);
		gprsButton = (ImageButton) findViewById(R.id.btn_sll);
		voiceButton = (ImageButton) findViewById(R.id.btn_sy);

		// Each icon shows ic_on_click for a true flag and ic_off_click for a false one, matching
		// what onClick sets.
		if (saveGprs) {
			gprsButton.setImageResource(R.drawable.ic_on_click);
		} else {
			gprsButton.setImageResource(R.drawable.ic_off_click);
		}
		if (voiceOn) {
			voiceButton.setImageResource(R.drawable.ic_on_click);
		} else {
			voiceButton.setImageResource(R.drawable.ic_off_click);
		}
		if (appAutoUpdate) {
			appUpdateButton.setImageResource(R.drawable.ic_on_click);
		} else {
			appUpdateButton.setImageResource(R.drawable.ic_off_click);
		}
		if (chapterAutoUpdate) {
			chapterUpdateButton.setImageResource(R.drawable.ic_on_click);
		} else {
			chapterUpdateButton.setImageResource(R.drawable.ic_off_click);
		}

		completeButton = (Button) findViewById(R.id.complete);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

}
