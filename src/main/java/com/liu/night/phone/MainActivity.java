/*
 * Main screen of a screen colour-filter app. It keeps four 0–255 channel values (red, green, blue,
 * alpha) and an optional decor drawable id, and stores them in the "night_mode" SharedPreferences.
 * It copies them into NightModeService's static fields and starts that service. Presets, the
 * colour picker, the seek bars and the decor images all end in saveAndApply, and most paths first
 * require overlay permission on API 23+. The start/stop button's text doubles as the on/off state,
 * and the IS_OPEN extra on the activity's intent decides whether the filter is restored or
 * stopped. The screen also hosts two sound grids sharing one MusicPlayer, with at most one item
 * flagged as playing, plus a torch toggle, several dialogs and back-press prompts driven by an
 * AppPrefs counter.
 */
package com.liu.night.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.filterlight.R;
import com.liu.night.phone.d.MusicAdapter;
import com.liu.night.phone.f.ModeData;
import com.liu.night.phone.g.MusicItem;
import com.liu.night.phone.h.ColorTestDialog;
import com.liu.night.phone.h.InformSetDialog;
import com.liu.night.phone.h.TabooDialog;
import com.liu.night.phone.i.DeviceUtils;
import com.liu.night.phone.i.FlashlightHelper;
import com.liu.night.phone.i.MusicPlayer;
import com.liu.night.phone.i.StatusBarUtils;
import com.liu.night.phone.util.AppLauncher;
import com.liu.night.phone.util.AppPrefs;
import com.liu.night.phone.util.ShareHelper;
import com.liu.night.phone.view.AutoExpandGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and seek-bar listener, so onClick tells sources apart by view id
 * and onProgressChanged by comparing the SeekBar reference.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {


    private ImageView bambooIv;
    private ImageView lotusIv;
    private ImageView orchidIv;
    private ImageView plumBlossomIv;
    private Button wordBtn;
    private LinearLayout recommendAppLl;
    private AutoExpandGridView thinkSleepAgv;
    private MusicAdapter thinkSleepAdapter;
    private AutoExpandGridView wakeUpBrainNurseAgv;
    private MusicAdapter wakeUpAdapter;
    private TextView intellectRemindTv;
    private LinearLayout recommendSmallSleepLl;
    private LinearLayout recommendFourQuadLl;
    private LinearLayout wordLl;
    private LinearLayout torchLl;
    private LinearLayout testLl;
    private LinearLayout undoLl;
    private TextView informSetBtn;

    /**
     * Holds the last overlay-permission dialog so showOverlayPermissionDialog can skip building
     * another while this one is still showing; null until first needed.
     */
    private AlertDialog alerts = null;

    /**
     * Opened lazily by initPrefs and null before restoreSettings runs, so every method that reads
     * them must run after onCreate's restoreSettings. One editor is reused for all writes, and
     * each batch is saved with commit.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor prefsEditor = null;

    private TextView open_close_btn;
    SeekBar sb_red, sb_green, sb_blue, sb_alpha;
    /**
     * Current filter channels, each 0 to 255 to match the seek bars' max; saveAndApply writes them
     * to prefs and to NightModeService. Presets change only red, green and blue, so alpha carries
     * over from one mode to the next.
     */
    int red, green, blue, alpha;
    TextView val_red, val_green, val_blue, val_alpha;

    private LinearLayout classicLl;
    private LinearLayout ancientLl;
    private LinearLayout settingSunLl;
    private LinearLayout springGreenLl;
    private ImageView classicIv;
    private ImageView ancientIv;
    private ImageView settingSunIv;
    private ImageView springGreenIv;
    private ImageView colorSelectIv;
    private ImageView colorSelectTagIv;
    /**
     * Drawable id of the selected decor, or -1 when none is chosen; it is persisted as
     * decor_res_id and copied to NightModeService.decorResId.
     */
    int decorResId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (DeviceUtils.canTintStatusBar()) {
            StatusBarUtils.setStatusBarColor(this, R.color.colorBackground);
        }
        setContentView(R.layout.activity_main);
        // Views must be bound before restoreSettings sets progress and labels on them. Listeners
        // are attached only after that restore, so restoring the bars does not fire
        // onProgressChanged and start a save before applyNightModeState decides whether the filter
        // should run.
        this.bindViews();

        /**
         * 加载持久化变量并设置界面参数
         */
        this.restoreSettings();

        /**
         * 绑定事件
         */
        this.bindListeners();

        /**
         * 开启滤镜
         */
        this.applyNightModeState();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        open_close_btn = (TextView) findViewById(R.id.open_close_btn);    // 开启滤镜
        sb_red = (SeekBar) findViewById(R.id.sb_red);
        sb_blue = (SeekBar) findViewById(R.id.sb_blue);
        sb_green = (SeekBar) findViewById(R.id.sb_green);
        sb_alpha = (SeekBar) findViewById(R.id.sb_alpha);
        val_red = (TextView) findViewById(R.id.val_red);
        val_green = (TextView) findViewById(R.id.val_green);
        val_blue = (TextView) findViewById(R.id.val_blue);
        val_alpha = (TextView) findViewById(R.id.val_alpha);

        classicLl = (LinearLayout) findViewById(R.id.classic_ll);
        ancientLl = (LinearLayout) findViewById(R.id.ancient_ll);
        settingSunLl = (LinearLayout) findViewById(R.id.setting_sun_ll);
        springGreenLl = (LinearLayout) findViewById(R.id.spring_green_ll);
        classicIv = (ImageView) findViewById(R.id.classic_iv);
        ancientIv = (ImageView) findViewById(R.id.ancient_iv);
        settingSunIv = (ImageView) findViewById(R.id.setting_sun_iv);
        springGreenIv = (ImageView) findViewById(R.id.spring_green_iv);
        colorSelectIv = (ImageView) findViewById(R.id.color_select_iv);
        colorSelectTagIv = (ImageView) findViewById(R.id.color_select_tag_iv);

        bambooIv = (ImageView) findViewById(R.id.bamboo_iv);
        lotusIv = (ImageView) findViewById(R.id.lotus_iv);
        orchidIv = (ImageView) findViewById(R.id.orchid_iv);
        plumBlossomIv = (ImageView) findViewById(R.id.plum_blossom_iv);

        wordBtn = (Button) findViewById(R.id.word_btn);
        wordLl = (LinearLayout) findViewById(R.id.word_ll);
        recommendAppLl = (LinearLayout) findViewById(R.id.recommend_app_ll);
        thinkSleepAgv = (AutoExpandGridView) findViewById(R.id.think_sleep_agv);
        wakeUpBrainNurseAgv = (AutoExpandGridView) findViewById(R.id.wake_up_brain_nurse_agv);

        intellectRemindTv = (TextView) findViewById(R.id.intellect_remind_tv);

        recommendSmallSleepLl = (LinearLayout) findViewById(R.id.recommend_small_sleep_ll);
        recommendFourQuadLl = (LinearLayout) findViewById(R.id.recommend_four_quad_ll);

        wordLl = (LinearLayout) findViewById(R.id.word_ll);
        torchLl = (LinearLayout) findViewById(R.id.torch_ll);
        testLl = (LinearLayout) findViewById(R.id.test_ll);
        undoLl = (LinearLayout) findViewById(R.id.undo_ll);
        informSetBtn = (TextView) findViewById(R.id.inform_set_btn);

    }

    /**
     * 恢复参数设置
     */
    private void restoreSettings() {
        // A max of 255 matches the 8-bit channel range of Color, so a bar's progress is the
        // channel value itself.
        sb_red.setMax(255);
        sb_blue.setMax(255);
        sb_green.setMax(255);
        sb_alpha.setMax(255);

        // initPrefs has to run before ensureDefaultPrefs and the reads below, because prefs is
        // null until then.
        initPrefs();
        ensureDefaultPrefs();

        // The 0 defaults are only fallbacks: ensureDefaultPrefs has already written all four keys
        // whenever they were all zero or absent.
        red = prefs.getInt("red", 0);
        green = prefs.getInt("green", 0);
        blue = prefs.getInt("blue", 0);
        alpha = prefs.getInt("alpha", 0);


        sb_red.setProgress(red);
        sb_blue.setProgress(blue);
        sb_green.setProgress(green);
        sb_alpha.setProgress(alpha);

        // Labels show a truncated integer percentage of 255; the first-run alpha of 192 gives
        // 19200 / 255 = 75 %.
        val_red.setText(red * 100 / 255 + " %");
        val_blue.setText(blue * 100 / 255 + " %");
        val_green.setText(green * 100 / 255 + " %");
        val_alpha.setText(alpha * 100 / 255 + " %");

        // Seeds NightModeService's static values from storage; saveAndApply overwrites them on
        // every later change.
        NightModeService.red = red;
        NightModeService.green = green;
        NightModeService.blue = blue;
        NightModeService.alpha = alpha;

        // Both grids are built here, so thinkSleepAdapter and wakeUpAdapter exist before any click
        // handler or clearPlayingState touches them.
        initThinkSleepList();
        initWakeUpList();

    }

    /**
     * 初始化唤醒大脑列表
     */
    private void initWakeUpList() {
        // Reads exactly the first five entries of the three ModeData wake-up arrays by index, so
        // each array must hold at least five elements or an ArrayIndexOutOfBoundsException is
        // thrown.
        List<MusicItem> mList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            MusicItem item = new MusicItem();
            item.title = ModeData.WAKE_UP_TITLES[i];
            item.url = ModeData.WAKE_UP_URLS[i];
            item.iconResId = ModeData.WAKE_UP_ICONS[i];
            mList.add(item);
        }
        wakeUpAdapter = new MusicAdapter(this, mList);
        wakeUpBrainNurseAgv.setAdapter(wakeUpAdapter);
        // The grid position is used directly as the list index in playWakeUpMusic.
        wakeUpBrainNurseAgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playWakeUpMusic(position);
            }
        });
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        classicLl.setOnClickListener(this);
        ancientLl.setOnClickListener(this);
        settingSunLl.setOnClickListener(this);
        springGreenLl.setOnClickListener(this);
        sb_alpha.setOnSeekBarChangeListener(this);
        sb_red.setOnSeekBarChangeListener(this);
        sb_green.setOnSeekBarChangeListener(this);
        sb_blue.setOnSeekBarChangeListener(this);
        open_close_btn.setOnClickListener(this);

        colorSelectIv.setOnClickListener(this);

        bambooIv.setOnClickListener(this);
        lotusIv.setOnClickListener(this);
        orchidIv.setOnClickListener(this);
        plumBlossomIv.setOnClickListener(this);

        wordBtn.setOnClickListener(this);
        recommendAppLl.setOnClickListener(this);
        intellectRemindTv.setOnClickListener(this);
        colorSelectTagIv.setOnClickListener(this);
        recommendSmallSleepLl.setOnClickListener(this);
        recommendFourQuadLl.setOnClickListener(this);
        wordLl.setOnClickListener(this);
        torchLl.setOnClickListener(this);
        testLl.setOnClickListener(this);
        undoLl.setOnClickListener(this);
        informSetBtn.setOnClickListener(this);
    }

    /**
     * 根据调整的滤镜参数来更新滤镜
     */
    private void saveAndApply() {

        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Returning here leaves prefs and the service unchanged, while the red, green, blue,
            // alpha or decorResId fields may already hold new values; the two stay out of step
            // until a later save succeeds.
            showOverlayPermissionDialog();
            return;
        }
        // Writes are staged in the shared editor and saved together by the commit below.
        // decor_res_id is stored with the colours so restoreMode can bring the decor back.
        prefsEditor.putInt("red", red);
        prefsEditor.putInt("green", green);
        prefsEditor.putInt("blue", blue);
        prefsEditor.putInt("alpha", alpha);
        prefsEditor.putInt("decor_res_id", decorResId);

        // The static fields are how the values reach NightModeService, so they are set before
        // startNightMode sends the start request.
        NightModeService.red = red;
        NightModeService.green = green;
        NightModeService.blue = blue;
        NightModeService.alpha = alpha;
        NightModeService.decorResId = decorResId;
        Log.e("asd", red + " " + NightModeService.red);

        prefsEditor.commit();
        // Runs on every change, including each seek-bar step. Calling startService on a service
        // that is already running creates no second instance; it delivers another start request to
        // the same one.
        startNightMode();
    }

    /**
     * 手动调整颜色滤镜
     */
    private void applyDefineMode() {

        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // Custom mode reloads the red, green and blue last saved, for example by the colour picker
        // or the seek bars; alpha keeps its current field value.
        prefsEditor.putString("key_mode", "mode_define").commit();
        clearModeSelection();
        // Set after clearModeSelection has switched the tag to ic_error, so the ic_right image
        // marks the custom colour as the active mode.
        colorSelectTagIv.setImageResource(R.drawable.ic_right);
        red = prefs.getInt("red", 0);
        green = prefs.getInt("green", 0);
        blue = prefs.getInt("blue", 0);
        saveAndApply();
    }

    /**
     * 设置经典模式
     */
    private void applyClassicMode() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // The mode key is committed here because saveAndApply stores only channel and decor
        // values; without this, restoreMode would not know to pick this preset on the next launch.
        prefsEditor.putString("key_mode", "mode_classic").commit();
        clearModeSelection();
        classicIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        // Classic sets all three colour channels to 0 and leaves alpha as it is.
        red = 0;
        green = 0;
        blue = 0;
        saveAndApply();
    }

    /**
     * 设置古籍模式
     */
    private void applyAncientMode() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_ancient").commit();
        clearModeSelection();
        ancientIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        // Fixed preset channels replace the current fields. The seek bars are not moved to match;
        // only the fields, prefs and the service change.
        red = 90;
        green = 60;
        blue = 26;
        saveAndApply();
    }

    /**
     * 设置落日红模式
     */
    private void applySettingSunMode() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_setting_sun").commit();
        clearModeSelection();
        settingSunIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 48;
        green = 0;
        blue = 8;
        saveAndApply();
    }

    /**
     * 设置春草绿模式
     */
    private void applySpringGreenMode() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_spring_green").commit();
        clearModeSelection();
        springGreenIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 63;
        green = 70;
        blue = 25;
        saveAndApply();
    }

    /**
     * 关闭宫灯
     */
    private void resetDecor() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // decor_none is also the default that restoreDecorSelection and onClick use when key_decor
        // is absent, and -1 is the same no-decor value restoreMode uses as the decor_res_id
        // default.
        prefsEditor.putString("key_decor", "decor_none").commit();
        clearDecorSelection();
        decorResId = -1;
        saveAndApply();
    }

    /**
     * 设置青翠竹式宫灯
     */
    private void applyBambooDecor() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // The key_decor string drives the highlight and the toggle check in onClick, while
        // decorResId carries the drawable id to the service; both must change together.
        prefsEditor.putString("key_decor", "decor_bamboo").commit();
        clearDecorSelection();
        bambooIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.bamboo;
        saveAndApply();
    }

    /**
     * 设置碧波荷式宫灯
     */
    private void applyLotusDecor() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_lotus").commit();
        clearDecorSelection();
        lotusIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.lotus;
        saveAndApply();
    }

    /**
     * 设置清香兰式宫灯
     */
    private void applyOrchidDecor() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_orchid").commit();
        clearDecorSelection();
        orchidIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.orchid;
        saveAndApply();
    }

    /**
     * 设置红艳梅式宫灯
     */
    private void applyPlumBlossomDecor() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_plum_blossom").commit();
        clearDecorSelection();
        plumBlossomIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.plum_blossom;
        saveAndApply();
    }

    /**
     * 颜色选择器
     */
    private void showColorPicker() {
        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // Color.RED is passed as the dialog's initial colour; the listener below is what switches
        // to custom mode.
        ColorPickerDialog dialog = new ColorPickerDialog(this, Color.RED, getString(R.string.color_select), new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                prefsEditor.putString("key_mode", "mode_define").commit();
                clearModeSelection();

                // Color.red, green and blue each extract one 0–255 byte; for example 0xFF336699
                // gives red 51, green 102 and blue 153. The picked colour's alpha byte is ignored,
                // so filter alpha stays at its seek-bar value.
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);

                colorSelectTagIv.setImageResource(R.drawable.ic_right);
                // saveAndApply persists these channels, and they are what applyDefineMode later
                // reloads from prefs.
                saveAndApply();
                MobclickAgent.onEvent(MainActivity.this, "filter_set");
            }
        });
        dialog.show();
    }

    /**
     * 开启滤镜
     */
    private void startNightMode() {
        Intent it = new Intent(this, NightModeService.class);
        startService(it);
        // The button text is the on/off state read by onToggleClicked, so it must be switched here
        // and in stopNightMode.
        open_close_btn.setText(getResources().getString(R.string.stop));
        // Both the start and stop paths force AppCompat's default night mode to MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * 停止滤镜
     */
    private void stopNightMode() {
        Intent it = new Intent(this, NightModeService.class);
        stopService(it);
        open_close_btn.setText(getResources().getString(R.string.start));
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * 点击了开启/停止按钮
     */
    private void onToggleClicked() {

        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // True when the button shows the start label, meaning the filter is off, so the click
        // turns it on; any other text turns it off.
        setNightModeEnabled(open_close_btn.getText().toString().equals(getResources().getString(R.string.start)));
    }


    /**
     * 初始化SharedPref变量
     */
    private void initPrefs() {
        // Runs its body once per activity instance; later calls keep the same prefs and editor.
        if (prefs == null) {
            prefs = getSharedPreferences("night_mode", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
    }

    /**
     * 确保prefs变量中已有默认值
     */
    private void ensureDefaultPrefs() {
        // Absent keys read as 0, so a first launch and a stored all-zero state are handled alike:
        // both are reset to colours 0 and alpha 192. Each put is committed on its own.
        if (prefs.getInt("red", 0) == 0
                && prefs.getInt("green", 0) == 0
                && prefs.getInt("blue", 0) == 0
                && prefs.getInt("alpha", 0) == 0) {
            prefsEditor.putInt("red", 0).commit();
            prefsEditor.putInt("green", 0).commit();
            prefsEditor.putInt("blue", 0).commit();
            prefsEditor.putInt("alpha", 192).commit();

        }
    }

    /**
     * 恢复用户已选择的滤镜模式
     */
    private void restoreMode() {
        // Falls back to mode_classic when nothing is stored. decorResId is loaded before the mode
        // is applied because every branch ends in saveAndApply, which writes and publishes it.
        String mode = prefs.getString("key_mode", "mode_classic");
        decorResId = prefs.getInt("decor_res_id", -1);
        restoreDecorSelection();
        // Each branch rechecks overlay permission and ends in saveAndApply, so restoring a mode
        // also starts the service.
        switch (mode) {
            case "mode_classic":
                applyClassicMode();
                break;
            case "mode_ancient":
                applyAncientMode();
                break;

            case "mode_setting_sun":
                applySettingSunMode();
                break;

            case "mode_spring_green":
                applySpringGreenMode();
                break;

            case "mode_define":
                applyDefineMode();
                break;

            // Any unrecognised stored string is treated as classic.
            default:
                applyClassicMode();
                break;


        }
    }

    /**
     * 恢复用户已选择的灯罩
     */
    private void restoreDecorSelection() {

        // Only the highlight is restored here; the drawable id itself comes from decor_res_id in
        // restoreMode. A stored value that matches no case leaves every decor unhighlighted.
        clearDecorSelection();
        String decor = prefs.getString("key_decor", "decor_none");
        switch (decor) {

            case "decor_none":
                break;
            case "decor_bamboo":
                bambooIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                break;

            case "decor_lotus":
                lotusIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                break;
            case "decor_orchid":
                orchidIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                break;
            case "decor_plum_blossom":
                plumBlossomIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                break;
        }
    }


    /**
     * 滤镜开启状态恢复
     */
    private void applyNightModeState() {

        // 6.0以上需要获取悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // IS_OPEN defaults to true, so a plain launch restores and starts the filter.
        // setNightModeEnabled rewrites this extra on the activity's own intent to carry later
        // toggles.
        boolean startMode = getIntent().getBooleanExtra("IS_OPEN", true);
        if (startMode) {
            restoreMode();
        } else {
            // Stopping needs no stored state, only the service stop and the button label.
            stopNightMode();
        }
    }

    /**
     * 显示获取悬浮窗权限的对话框
     */
    private void showOverlayPermissionDialog() {
        // The button is reset to its start label first, so a missing permission reads as "filter
        // off" and the next toggle click tries to start again.
        open_close_btn.setText(getString(R.string.start));

        // Repeated triggers, such as several seek-bar steps in a row, would otherwise stack
        // dialogs; this guard keeps at most one on screen.
        if (null != alerts && alerts.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.need_right);
        builder.setMessage(R.string.opne_right_intro);
        builder.setPositiveButton(R.string.goto_open_right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system overlay-permission page for this package. Request code 1 routes
                // the return to onActivityResult, which restores the mode if permission is now
                // present.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                MainActivity.this.startActivityForResult(intent, 1);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.now_no_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                Toast.makeText(MainActivity.this, getString(R.string.right_not_open), Toast.LENGTH_LONG).show();
            }
        });
        alerts = builder.create();
        // Touches outside the dialog do not close it.
        alerts.setCanceledOnTouchOutside(false);
        alerts.show();
    }

    /**
     * 显示评价对话框
     */
    private void showPraiseDialog() {
        // Offered from onBackPressed. go_praise sets IS_PRAISED_IN_APP_STORE so this prompt is not
        // offered again, cancel just closes the dialog, and quit_app finishes the activity the
        // back press was about to close.
        new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.come_from_developer))
                .setMessage(getString(R.string.praise_dialog_txt))
                .setPositiveButton(getString(R.string.go_praise), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.getInstance().putBoolean("IS_PRAISED_IN_APP_STORE", true);
                        AppLauncher.openAppStore(MainActivity.this);
                    }
                }).setNeutralButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.quit_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // Same three-button pattern as the praise prompt: sharing sets IS_SHARED_TO_FRIEND_CIRCLE
        // so this prompt stops appearing, and quit_app finishes the activity.
        new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.come_from_developer))
                .setMessage(getString(R.string.share_dialog_txt))
                .setPositiveButton(getString(R.string.share_friend_circle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.getInstance().putBoolean("IS_SHARED_TO_FRIEND_CIRCLE", true);
                        ShareHelper.shareToFriendCircle(MainActivity.this);
                    }
                }).setNeutralButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.quit_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * 显示禁忌项对话框
     */
    private void showTabooDialog() {
        new TabooDialog().show(getSupportFragmentManager(), "TabooDialog");
    }

    /**
     * 显示通知设置对话框
     */
    private void showInformSetDialog() {
        new InformSetDialog().show(getSupportFragmentManager(), "InformSetDialog");
    }

    /**
     * 显示颜色闪烁检测对话框
     */
    private void showColorTestDialog() {
        new ColorTestDialog().show(getSupportFragmentManager(), "ColorTestDialog");
    }

    /**
     * 重置所有列表的播放状态
     */
    private void clearPlayingState() {
        // Both lists are cleared because one MusicPlayer serves both grids, so only one track
        // plays across them.
        clearPlayingFlags(thinkSleepAdapter.getItems());
        clearPlayingFlags(wakeUpAdapter.getItems());
    }

    /**
     * 重置列表中正在播放的音乐
     */
    private void clearPlayingFlags(List<MusicItem> list) {

        // Stops at the first flagged item, relying on the play methods to keep at most one flag
        // set per list.
        for (MusicItem item : list) {
            if (item.playing) {
                item.playing = false;
                break;
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshLists() {
        // Redraws both grids so cleared and newly set playing flags show together.
        thinkSleepAdapter.notifyDataSetChanged();
        wakeUpAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化冥想助眠列表
     */
    private void initThinkSleepList() {
        List<MusicItem> mList = new ArrayList<>();
        // Loops over the length of the title array, so the URL and icon arrays must be at least as
        // long.
        for (int i = 0; i < ModeData.THINK_SLEEP_TITLES.length; i++) {
            MusicItem item = new MusicItem();
            item.title = ModeData.THINK_SLEEP_TITLES[i];
            item.url = ModeData.THINK_SLEEP_URLS[i];
            item.iconResId = ModeData.THINK_SLEEP_ICONS[i];
            mList.add(item);
        }
        thinkSleepAdapter = new MusicAdapter(this, mList);
        thinkSleepAgv.setAdapter(thinkSleepAdapter);
        thinkSleepAgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playThinkSleepMusic(position);
            }
        });
    }

    /**
     * 点击了冥想助眠列表
     */
    private void playThinkSleepMusic(int position) {
        MobclickAgent.onEvent(this, "music_play");

        // Tapping the playing item stops it. Tapping any other item clears every flag, stops the
        // current track and starts the new one, so exactly one item is left flagged.
        MusicItem item = thinkSleepAdapter.getItems().get(position);
        if (item.playing) {
            item.playing = false;
            MusicPlayer.getInstance().stop();
        } else {
            clearPlayingState();
            item.playing = true;
            MusicPlayer.getInstance().stop();
            // Passes false as the last argument, where playWakeUpMusic passes true.
            MusicPlayer.getInstance().play(this, item.url, false);
        }
        refreshLists();
    }

    /**
     * 点击了唤醒大脑列表
     */
    private void playWakeUpMusic(int position) {
        MobclickAgent.onEvent(this, "music_play");
        MusicItem item = wakeUpAdapter.getItems().get(position);
        if (item.playing) {
            item.playing = false;
            MusicPlayer.getInstance().stop();
        } else {
            clearPlayingState();
            item.playing = true;
            MusicPlayer.getInstance().stop();
            MusicPlayer.getInstance().play(this, item.url, true);
        }
        refreshLists();
    }

    /**
     * 切换滤镜模式
     */
    private void setNightModeEnabled(Boolean setNightMode) {

        // Stores the wanted state on the activity's intent and reuses the launch path, so a toggle
        // behaves exactly like a launch carrying that IS_OPEN value.
        getIntent().putExtra("IS_OPEN", setNightMode);
        applyNightModeState();
    }

    /**
     * 新增功能监听
     */
    private void onIntellectRemindClick() {
        showInformSetDialog();
    }

    /**
     * 启动推荐的App
     */
    private void openRecommendApp() {
        // Opens the same package as the recommend_four_quad_ll case in onClick.
        AppLauncher.openApp(this, "com.example.memo");
    }


    /**
     * 重置宫灯选择
     */
    private void clearDecorSelection() {
        // Clears every decor highlight before one is set, so at most one decor appears selected.
        bambooIv.setBackground(null);
        lotusIv.setBackground(null);
        plumBlossomIv.setBackground(null);
        orchidIv.setBackground(null);
    }

    /**
     * 重置模式选择
     */
    private void clearModeSelection() {
        classicIv.setBackground(null);
        ancientIv.setBackground(null);
        settingSunIv.setBackground(null);
        springGreenIv.setBackground(null);
        // Marks the custom colour as inactive; applyDefineMode and the picker callback set
        // ic_right again afterwards.
        colorSelectTagIv.setImageResource(R.drawable.ic_error);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; word_btn and word_ll share one case by falling through.
        switch (v.getId()) {

            case R.id.recommend_small_sleep_ll:
                MobclickAgent.onEvent(this, "go_to_small_sleep");
                AppLauncher.openApp(this, "com.psyone.brainmusic");
                break;
            case R.id.recommend_four_quad_ll:
                MobclickAgent.onEvent(this, "go_to_four_quad");
                AppLauncher.openApp(this, "com.example.memo");
                break;
            case R.id.word_btn:
            case R.id.word_ll:
                MobclickAgent.onEvent(this, "famous_word");
                // 6.0以上需要获取悬浮窗权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    showOverlayPermissionDialog();
                    return;
                }
                // Request code 2 is matched in onActivityResult, where RESULT_OK starts the filter
                // service again.
                Intent intent = new Intent(this, MakeWordActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.recommend_app_ll:
                openRecommendApp();
                break;
            case R.id.intellect_remind_tv:
                onIntellectRemindClick();
                break;
            case R.id.bamboo_iv:
                // Tapping the decor that is already stored as selected turns decor off; tapping
                // any other decor replaces it. The check reads the committed key, not the
                // highlight.
                if ("decor_bamboo".equals(prefs.getString("key_decor", "decor_none"))) {
                    resetDecor();
                } else {
                    applyBambooDecor();
                }
                break;
            case R.id.lotus_iv:
                if ("decor_lotus".equals(prefs.getString("key_decor", "decor_none"))) {
                    resetDecor();
                } else {
                    applyLotusDecor();
                }
                break;
            case R.id.orchid_iv:
                if ("decor_orchid".equals(prefs.getString("key_decor", "decor_none"))) {
                    resetDecor();
                } else {
                    applyOrchidDecor();
                }
                break;
            case R.id.plum_blossom_iv:
                if ("decor_plum_blossom".equals(prefs.getString("key_decor", "decor_none"))) {
                    resetDecor();
                } else {
                    applyPlumBlossomDecor();
                }
                break;
            case R.id.classic_ll:
                MobclickAgent.onEvent(this, "mode_change");
                applyClassicMode();
                break;
            case R.id.ancient_ll:
                MobclickAgent.onEvent(this, "mode_change");
                applyAncientMode();
                break;

            case R.id.setting_sun_ll:
                MobclickAgent.onEvent(this, "mode_change");
                applySettingSunMode();
                break;

            case R.id.spring_green_ll:
                MobclickAgent.onEvent(this, "mode_change");
                applySpringGreenMode();
                break;

            case R.id.color_select_iv:
                showColorPicker();
                break;
            case R.id.color_select_tag_iv:
                MobclickAgent.onEvent(this, "filter_cancel");
                // Tapping the custom-colour tag drops the custom colour and returns to classic
                // mode.
                applyClassicMode();
                break;
            case R.id.open_close_btn:
                onToggleClicked();
                break;
            case R.id.torch_ll:
                MobclickAgent.onEvent(this, "torch");
                FlashlightHelper.getInstance().toggle();
                break;
            case R.id.test_ll:
                MobclickAgent.onEvent(this, "color_blink_test");

                showColorTestDialog();
                break;
            case R.id.undo_ll:
                MobclickAgent.onEvent(this, "eye_pro_undo");

                showTabooDialog();
                break;
            case R.id.inform_set_btn:
                showInformSetDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the overlay-permission page. The grant is checked with canDrawOverlays
        // rather than resultCode, and on success restoreMode reapplies the saved mode and starts
        // the filter.
        if (requestCode == 1) {
            // 6.0以上需要获取悬浮窗权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, getString(R.string.right_not_open), Toast.LENGTH_LONG).show();
                } else {
                    restoreMode();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            startNightMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counts this close for the back-press prompts and saves AppPrefs, which the share and praise
        // buttons write to. Then it stops playback and releases the torch helper.
        AppPrefs.getInstance().putInt("MAIN_DESTROY_TIMES", AppPrefs.getInstance().getInt("MAIN_DESTROY_TIMES", 0) + 1);
        AppPrefs.getInstance().release();
        MusicPlayer.getInstance().stop();
        FlashlightHelper.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // MAIN_DESTROY_TIMES is incremented in onDestroy, so it counts earlier closes of this
        // screen. On multiples of 7 the prompts alternate: odd counts such as 7 or 21 offer
        // sharing and even counts such as 14 or 28 offer praise, each only until its flag is set.
        int mainDestroyTimes = AppPrefs.getInstance().getInt("MAIN_DESTROY_TIMES", 0);
        boolean isShared = AppPrefs.getInstance().getBoolean("IS_SHARED_TO_FRIEND_CIRCLE", false);
        if (mainDestroyTimes > 0 && mainDestroyTimes % 7 == 0 && mainDestroyTimes % 2 == 1 && !isShared) {
            showShareDialog();
            return;
        }
        boolean isPraised = AppPrefs.getInstance().getBoolean("IS_PRAISED_IN_APP_STORE", false);
        if (mainDestroyTimes > 0 && mainDestroyTimes % 7 == 0 && mainDestroyTimes % 2 == 0 && !isPraised) {
            showPraiseDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the bar that moved updates its field; all four labels are then redrawn with the
        // same truncated percentage as restoreSettings, so progress 128 shows 12800 / 255 = 50 %.
        if (seekBar == sb_alpha) {
            alpha = progress;
        }
        if (seekBar == sb_red) red = progress;
        if (seekBar == sb_blue) blue = progress;
        if (seekBar == sb_green) green = progress;

        val_red.setText(red * 100 / 255 + " %");
        val_blue.setText(blue * 100 / 255 + " %");
        val_green.setText(green * 100 / 255 + " %");
        val_alpha.setText(alpha * 100 / 255 + " %");
        // fromUser is not checked, so any setProgress made after bindListeners would also save.
        // Each step commits prefs and sends a start request to the service.
        saveAndApply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves once more when the finger lifts, after the per-step saves in onProgressChanged.
        saveAndApply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can track the session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
