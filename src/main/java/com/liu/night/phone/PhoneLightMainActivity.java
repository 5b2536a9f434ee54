/*
 * Drives a screen-filter overlay. The user's choices of tint mode, intensity and decoration are
 * written to a private preference file and copied into static fields of NightModeService, and then
 * that service is started; it is stopped when the user switches the filter off. onCreate binds
 * views, loads stored values into sliders and fields, attaches listeners and then replays the
 * stored on/off state. That state lives as a boolean extra on the activity's own intent and in the
 * open/close label text. Mode, decoration and slider paths end in applyNightFilter, which persists
 * everything with one commit and picks the alpha to send from the stored mode key, so that key is
 * committed first. On Android M and later most paths first check overlay permission and divert to
 * a settings dialog whose result returns through onActivityResult.
 */
package com.liu.night.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liu.filterlight.R;
import com.liu.night.phone.util.ActivityHelper;
import com.liu.night.phone.util.AppLauncher;
import com.liu.night.phone.util.AppPrefs;
import com.liu.night.phone.util.ShareHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Main screen of the phone night-light app.
 * <p>
 * Lets the user pick filter colours, intensity and decorations, stores them in
 * {@link SharedPreferences}, hands them to {@link NightModeService} and starts or
 * stops that service.
 * </p>
 */
public class PhoneLightMainActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    // ── Views: mode panel ────────────────────────────────────────────────────────
    private ImageView classicIv, ancientIv, settingSunIv, springGreenIv;
    private ImageView nobleIv, foreignIv, inkIv, harvestIv;
    private LinearLayout classicLl, ancientLl, settingSunLl, springGreenLl;
    private LinearLayout nobleLl, foreignLl, inkLl, harvestLl;
    /**
     * colorSelectIv opens the colour picker; colorSelectTagIv shows a tick while the custom colour
     * mode is active and a cross otherwise.
     */
    private ImageView colorSelectIv, colorSelectTagIv;

    // ── Views: decor panel ───────────────────────────────────────────────────────
    private ImageView bambooIv, lotusIv, orchidIv, plumBlossomIv;
    private ImageView beautyOneIv, beautyTwoIv, beautyThreeIv, beautyFourIv;
    private LinearLayout writingOneLl, writingTwoLl;
    /**
     * Opens MakeWordActivity for a result, after the same overlay-permission check as the other
     * actions.
     */
    Button wordBtn;

    // ── Views: seek bars ─────────────────────────────────────────────────────────
    SeekBar alphaSeekBar, redSeekBar, greenSeekBar, blueSeekBar;
    private SeekBar blueGoneSeekBar, coldWarmSeekBar;

    // ── Views: value labels ──────────────────────────────────────────────────────
    TextView alphaValueTv, redValueTv, greenValueTv, blueValueTv;
    private TextView blueGoneValueTv, coldWarmValueTv;
    private TextView lightValueTv;
    /**
     * Its text doubles as the on/off state of the filter: the start text means off and the stop
     * text means on; see onOpenCloseClicked.
     */
    TextView openCloseBtn;

    // ── Misc views ───────────────────────────────────────────────────────────────
    private ImageView boatIv;
    /**
     * Panel holding the cold/warm slider, made visible by selectColdWarmMode and hidden for every
     * other mode.
     */
    private View coldWarmView;
    private TextView userFeedbackTv, privacyTv;

    // ── State ────────────────────────────────────────────────────────────────────
    int red, green, blue, alpha;
    /**
     * Intensities for the blue-gone and cold/warm modes, kept at two-thirds of their slider
     * progress (0 to 170) and sent instead of alpha while those modes are active.
     */
    int blueGoneAlpha, coldWarmAlpha;
    /**
     * Drawable id of the chosen decoration, or -1 for none; persisted as decor_res_id.
     */
    int decorResId = -1;
    /**
     * Set by the first updateSliders call so that stored values are pushed into the sliders only
     * once per activity instance.
     */
    private boolean sliderSynced = false;
    /**
     * Permission dialog currently or last shown, kept so showOverlayPermissionDialog can avoid
     * stacking a second one.
     */
    private AlertDialog dialog = null;

    // ── SharedPreferences ────────────────────────────────────────────────────────
    SharedPreferences prefs = null;
    /**
     * One editor shared by all writes in this class; see initPreferences.
     */
    SharedPreferences.Editor prefsEditor = null;

    // ── Light sensor ─────────────────────────────────────────────────────────────
    private SensorManager sensorManager;
    /**
     * Counts light readings so onSensorChanged can refresh the label on every third one.
     */
    long sensorEventCount = 0;

    // ═════════════════════════════════════════════════════════════════════════════
    //  Lifecycle
    // ═════════════════════════════════════════════════════════════════════════════

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_phone_light_main);
        // Order matters here: views must be bound before loadPreferences sets slider maxima and
        // progress, and listeners are attached only after that, so those first setProgress calls
        // do not reach onProgressChanged and restart the service.
        bindViews();
        loadPreferences();
        bindListeners();
        // Runs last because it may call select methods that need prefs, bound views and attached
        // listeners; with no IS_OPEN extra on a fresh launch it treats the filter as on and
        // reapplies the stored mode.
        applyNightModeState();
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The listener is removed here and added again in onResume, so light readings arrive only
        // while this screen is in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // sensorManager is assigned in loadPreferences during onCreate, which always runs before
        // onResume; SENSOR_DELAY_UI is a rate suited to refreshing the lux label.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Counts how many times this activity has been destroyed; onBackPressed reads the total to
        // decide when to show the share or rating prompt. The increment happens before release()
        // is called on the same instance.
        AppPrefs.getInstance().putInt("MAIN_DESTROY_TIMES", AppPrefs.getInstance().getInt("MAIN_DESTROY_TIMES", 0) + 1);
        AppPrefs.getInstance().release();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  View binding
    // ═════════════════════════════════════════════════════════════════════════════

    private void bindViews() {
        // Each view field used by the other methods is looked up here, and loadPreferences and
        // bindListeners use these references right after, so this must run first after
        // setContentView.
        openCloseBtn   = (TextView) findViewById(R.id.open_close_btn);
        redSeekBar     = (SeekBar) findViewById(R.id.sb_red);
        blueSeekBar    = (SeekBar) findViewById(R.id.sb_blue);
        greenSeekBar   = (SeekBar) findViewById(R.id.sb_green);
        alphaSeekBar   = (SeekBar) findViewById(R.id.sb_alpha);
        redValueTv     = (TextView) findViewById(R.id.val_red);
        greenValueTv   = (TextView) findViewById(R.id.val_green);
        blueValueTv    = (TextView) findViewById(R.id.val_blue);
        alphaValueTv   = (TextView) findViewById(R.id.val_alpha);

        classicLl        = (LinearLayout) findViewById(R.id.classic_ll);
        ancientLl        = (LinearLayout) findViewById(R.id.ancient_ll);
        settingSunLl     = (LinearLayout) findViewById(R.id.setting_sun_ll);
        springGreenLl    = (LinearLayout) findViewById(R.id.spring_green_ll);
        classicIv        = (ImageView) findViewById(R.id.classic_iv);
        ancientIv        = (ImageView) findViewById(R.id.ancient_iv);
        settingSunIv     = (ImageView) findViewById(R.id.setting_sun_iv);
        springGreenIv    = (ImageView) findViewById(R.id.spring_green_iv);

        nobleLl          = (LinearLayout) findViewById(R.id.noble_ll);
        foreignLl        = (LinearLayout) findViewById(R.id.foreign_ll);
        inkLl            = (LinearLayout) findViewById(R.id.ink_ll);
        harvestLl        = (LinearLayout) findViewById(R.id.harvest_ll);
        nobleIv          = (ImageView) findViewById(R.id.noble_iv);
        foreignIv        = (ImageView) findViewById(R.id.foreign_iv);
        inkIv            = (ImageView) findViewById(R.id.ink_iv);
        harvestIv        = (ImageView) findViewById(R.id.harvest_iv);

        colorSelectIv    = (ImageView) findViewById(R.id.color_select_iv);
        colorSelectTagIv = (ImageView) findViewById(R.id.color_select_tag_iv);

        bambooIv         = (ImageView) findViewById(R.id.bamboo_iv);
        lotusIv          = (ImageView) findViewById(R.id.lotus_iv);
        orchidIv         = (ImageView) findViewById(R.id.orchid_iv);
        plumBlossomIv    = (ImageView) findViewById(R.id.plum_blossom_iv);

        beautyOneIv      = (ImageView) findViewById(R.id.beauty_one_iv);
        beautyTwoIv      = (ImageView) findViewById(R.id.beauty_two_iv);
        beautyThreeIv    = (ImageView) findViewById(R.id.beauty_three_iv);
        beautyFourIv     = (ImageView) findViewById(R.id.beauty_four_iv);

        writingOneLl     = (LinearLayout) findViewById(R.id.writing_one_ll);
        writingTwoLl     = (LinearLayout) findViewById(R.id.writing_two_ll);
        wordBtn          = (Button) findViewById(R.id.word_btn);

        blueGoneSeekBar  = (SeekBar) findViewById(R.id.sb_blue_gone);
        blueGoneValueTv  = (TextView) findViewById(R.id.val_blue_gone);
        coldWarmSeekBar  = (SeekBar) findViewById(R.id.sb_cold_warm);
        coldWarmValueTv  = (TextView) findViewById(R.id.val_cold_warm);
        coldWarmView     = findViewById(R.id.cold_warm_view);

        lightValueTv     = (TextView) findViewById(R.id.light_value_tv);
        boatIv           = (ImageView) findViewById(R.id.boat_iv);
        userFeedbackTv   = (TextView) findViewById(R.id.user_feedback_tv);
        privacyTv        = (TextView) findViewById(R.id.privacy_tv);
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Discrete click handlers
    // ═════════════════════════════════════════════════════════════════════════════

    /** Toggles the night mode overlay on or off */
    private void onOpenCloseClicked() {
        // Without overlay permission the dialog is shown instead and the label is reset to the
        // start text, so the next tap tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // The label is the state: if it reads the start text the filter is off, so isOpen is true
        // and the filter is turned on. Example: the label shows the stop text, isOpen is false,
        // and toggleNightMode ends in stopNightService.
        Boolean isOpen = openCloseBtn.getText().toString().equals(getResources().getString(R.string.start_night_mode));
        toggleNightMode(isOpen);
    }

    /** Restores the stored decoration and mode from preferences and applies them */
    private void applyStoredMode() {
        // updateSliders does nothing after its first call, so the alpha and the two mode sliders
        // are synced from fields only once per instance.
        updateSliders();
        // Re-reads the decoration id that applyNightFilter last persisted, so the mode applied
        // below sends the same decoration as before.
        decorResId = prefs.getInt("decor_res_id", -1);
        highlightStoredDecor();
        // A missing or unknown mode key falls back to classic. Only the cold/warm case leaves the
        // cold/warm panel alone, because selectColdWarmMode makes it visible itself.
        switch (prefs.getString("key_mode", "mode_classic")) {
            case "mode_classic":      hideColdWarmView(); selectClassicMode();     break;
            case "mode_ancient":      hideColdWarmView(); selectAncientMode();    break;
            case "mode_setting_sun":  hideColdWarmView(); selectSettingSunMode(); break;
            case "mode_cold_warm":    selectColdWarmMode();    break;
            case "mode_spring_green": hideColdWarmView(); selectSpringGreenMode(); break;
            case "mode_noble":        hideColdWarmView(); selectNobleMode();       break;
            case "mode_foreign":      hideColdWarmView(); selectForeignMode();     break;
            case "mode_ink":          hideColdWarmView(); selectInkMode();         break;
            case "mode_harvest":      hideColdWarmView(); selectHarvestMode();     break;
            case "mode_define":       hideColdWarmView(); selectDefineMode();      break;
            case "mode_blue_gone":    hideColdWarmView(); selectBlueGoneMode();    break;
            default:                  hideColdWarmView(); selectClassicMode();     break;
        }
    }

    /** Registers click and seek-bar listeners on all interactive views */
    private void bindListeners() {
        classicLl.setOnClickListener(this);
        ancientLl.setOnClickListener(this);
        settingSunLl.setOnClickListener(this);
        springGreenLl.setOnClickListener(this);
        nobleLl.setOnClickListener(this);
        foreignLl.setOnClickListener(this);
        inkLl.setOnClickListener(this);
        harvestLl.setOnClickListener(this);

        // All six sliders share one onProgressChanged, which tells them apart by comparing the
        // SeekBar reference.
        alphaSeekBar.setOnSeekBarChangeListener(this);
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
        blueGoneSeekBar.setOnSeekBarChangeListener(this);
        coldWarmSeekBar.setOnSeekBarChangeListener(this);

        openCloseBtn.setOnClickListener(this);

        colorSelectIv.setOnClickListener(this); // colour picker

        bambooIv.setOnClickListener(this);
        lotusIv.setOnClickListener(this);
        orchidIv.setOnClickListener(this);
        plumBlossomIv.setOnClickListener(this);

        beautyOneIv.setOnClickListener(this);
        beautyTwoIv.setOnClickListener(this);
        beautyThreeIv.setOnClickListener(this);
        beautyFourIv.setOnClickListener(this);

        writingOneLl.setOnClickListener(this);
        writingTwoLl.setOnClickListener(this);
        wordBtn.setOnClickListener(this);

        userFeedbackTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the overlay-permission settings page opened by
        // showOverlayPermissionDialog. If permission is now granted the stored mode is reapplied,
        // which starts the service; otherwise a toast says it is still off.
        if (requestCode == 1) {
            // The dialog that issues request 1 is only shown on M and later, so older versions
            // never reach this branch with a pending grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, getString(R.string.right_not_open), Toast.LENGTH_LONG).show();
                } else {
                    applyStoredMode();
                }
            }
        } else if (requestCode == 2) {
            // Request 2 is MakeWordActivity; on RESULT_OK the service is started again with the
            // values already in its static fields, without running applyNightFilter.
            if (resultCode == Activity.RESULT_OK) startNightService();
        }
    }

    @Override public void onBackPressed() {
        // Raised by each onDestroy of this activity and only read here, never reset.
        int mainDestroyTimes = AppPrefs.getInstance().getInt("MAIN_DESTROY_TIMES", 0);
        boolean isSharedToFriendCircle = AppPrefs.getInstance().getBoolean("IS_SHARED_TO_FRIEND_CIRCLE", false);
        // The count must be a multiple of 7. Odd multiples (7, 21, 35) offer sharing and even
        // multiples (14, 28, 42) offer rating, each until its flag is set. The count is not
        // changed here, so cancelling the dialog makes the next back press show it again.
        if (mainDestroyTimes > 0 && mainDestroyTimes % 7 == 0 && mainDestroyTimes % 2 == 1 && !isSharedToFriendCircle) {
            showShareDialog();
            return; // Do not quit app immediately
        }
        // Example: a count of 14 fails the odd test above and, if the rating flag is unset, shows
        // the rating prompt here; a count of 15 fails the multiple-of-7 test in both checks and
        // the back press goes through.
        boolean isPraisedInAppStore = AppPrefs.getInstance().getBoolean("IS_PRAISED_IN_APP_STORE", false);
        if (mainDestroyTimes > 0 && mainDestroyTimes % 7 == 0 && mainDestroyTimes % 2 == 0 && !isPraisedInAppStore) {
            showPraiseDialog();
            return; // Do not quit app immediately
        }
        super.onBackPressed();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Click dispatcher
    // ═════════════════════════════════════════════════════════════════════════════

    @Override public void onClick(View v) {
        // Mode, picker and decoration taps call updateSliders first, so the first of them also
        // pushes stored slider values into the widgets; open/close, feedback and privacy skip it.
        switch (v.getId()) {
            case R.id.open_close_btn:   onOpenCloseClicked();        break;
            case R.id.classic_ll:      updateSliders(); selectClassicMode();      break;
            case R.id.ancient_ll:      updateSliders(); selectAncientMode();      break;
            case R.id.setting_sun_ll:  updateSliders(); selectSettingSunMode();   break;
            case R.id.spring_green_ll: updateSliders(); selectSpringGreenMode();  break;
            case R.id.noble_ll:        updateSliders(); selectNobleMode();        break;
            case R.id.foreign_ll:      updateSliders(); selectForeignMode();      break;
            case R.id.ink_ll:          updateSliders(); selectInkMode();          break;
            case R.id.harvest_ll:      updateSliders(); selectHarvestMode();      break;
            case R.id.color_select_iv:  updateSliders(); showColorPicker();        break;

            // Each decoration works as a toggle against the stored key: tapping bamboo while
            // key_decor is decor_bamboo clears it to decor_none, and any other stored value
            // selects bamboo. The writing and beauty entries below follow the same pattern through
            // selectDecor.
            case R.id.bamboo_iv: {
                updateSliders();
                if ("decor_bamboo".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectBambooDecor();
                break;
            }
            case R.id.lotus_iv: {
                updateSliders();
                if ("decor_lotus".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectLotusDecor();
                break;
            }
            case R.id.orchid_iv: {
                updateSliders();
                if ("decor_orchid".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectOrchidDecor();
                break;
            }
            case R.id.plum_blossom_iv: {
                updateSliders();
                if ("decor_plum_blossom".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectPlumBlossomDecor();
                break;
            }

            case R.id.writing_one_ll: {
                updateSliders();
                if ("decor_writing_one".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectDecor("decor_writing_one");
                break;
            }
            case R.id.writing_two_ll: {
                updateSliders();
                if ("decor_writing_two".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectDecor("decor_writing_two");
                break;
            }
            case R.id.word_btn: {
                // Permission is checked before the word screen opens; its outcome comes back as
                // request 2 in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    showOverlayPermissionDialog();
                    break;
                }
                updateSliders();
                Intent intent = new Intent(this, MakeWordActivity.class);
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.beauty_one_iv: {
                updateSliders();
                if ("decor_beauty_one".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectDecor("decor_beauty_one");
                break;
            }
            case R.id.beauty_two_iv: {
                updateSliders();
                if ("decor_beauty_two".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectDecor("decor_beauty_two");
                break;
            }
            case R.id.beauty_three_iv: {
                updateSliders();
                if ("decor_beauty_three".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectDecor("decor_beauty_three");
                break;
            }
            case R.id.beauty_four_iv: {
                updateSliders();
                if ("decor_beauty_four".equals(prefs.getString("key_decor", "decor_none")))
                    selectNoDecor();
                else
                    selectDecor("decor_beauty_four");
                break;
            }

            case R.id.user_feedback_tv: {
                // Feedback and privacy screens are plain starts with no result expected and no
                // change to filter state.
                Intent intent = new Intent(this, UserFeedbackActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.privacy_tv: {
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Mode selection
    // ═════════════════════════════════════════════════════════════════════════════

    /** Plain black dimming tone */
    private void selectClassicMode() {
        // This guard is repeated in each select method, so any entry point, including
        // applyStoredMode, stops at the permission dialog before writing preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // key_mode is committed before applyNightFilter because that method reads key_mode back to
        // choose which alpha to send; for classic it falls to the main alpha.
        prefsEditor.putString("key_mode", "mode_classic").commit();
        clearModeBackgrounds();
        classicIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        // Only the tint changes; the alpha field keeps whatever the alpha slider last set, so
        // classic dims with pure black at that strength.
        red = 0; green = 0; blue = 0;
        applyNightFilter();
    }

    /** Warm amber/gold ancient-texture tone */
    private void selectAncientMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_ancient").commit();
        clearModeBackgrounds();
        ancientIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 90; green = 60; blue = 26;
        applyNightFilter();
    }

    /** Deep red/maroon sunset filter */
    private void selectSettingSunMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_setting_sun").commit();
        clearModeBackgrounds();
        settingSunIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        // Fixed per-mode tints are persisted under the same red, green and blue keys as a custom
        // colour, so applying any preset overwrites the stored custom colour.
        red = 48; green = 0; blue = 8;
        applyNightFilter();
    }

    /** Forest-green tranquil tone */
    private void selectSpringGreenMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_spring_green").commit();
        clearModeBackgrounds();
        springGreenIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 63; green = 70; blue = 25;
        applyNightFilter();
    }

    /** Pink/magenta elegant tone */
    private void selectNobleMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_noble").commit();
        clearModeBackgrounds();
        nobleIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 229; green = 142; blue = 247;
        applyNightFilter();
    }

    /** Blue/teal cosmopolitan tone */
    private void selectForeignMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_foreign").commit();
        clearModeBackgrounds();
        foreignIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 72; green = 152; blue = 233;
        applyNightFilter();
    }

    /** Dark teal/green ink-wash tone */
    private void selectInkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_ink").commit();
        clearModeBackgrounds();
        inkIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 3; green = 75; blue = 114;
        applyNightFilter();
    }

    /** Orange/amber harvest tone */
    private void selectHarvestMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_harvest").commit();
        clearModeBackgrounds();
        harvestIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        red = 223; green = 126; blue = 13;
        applyNightFilter();
    }

    /** User-picked custom RGBA tone */
    private void selectDefineMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_mode", "mode_define").commit();
        clearModeBackgrounds();
        // Shows the tick on the colour-select tag, which clearModeBackgrounds has just reset to
        // the cross, instead of highlighting a mode icon.
        colorSelectTagIv.setImageResource(R.drawable.ic_right);
        // Reads the RGB last written by applyNightFilter; because every mode writes those same
        // keys, these match the picked colour only if no other mode has been applied since.
        red = prefs.getInt("red", 0);
        green = prefs.getInt("green", 0);
        blue = prefs.getInt("blue", 0);
        applyNightFilter();
    }

    /** Cold/warm tone with its own intensity slider */
    private void selectColdWarmMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // The cold/warm panel is shown only for this mode; applyNightFilter hides it whenever
        // key_mode is anything else.
        if (coldWarmView.getVisibility() != View.VISIBLE) {
            coldWarmView.setVisibility(View.VISIBLE);
        }
        clearModeBackgrounds();
        prefsEditor.putString("key_mode", "mode_cold_warm").commit();
        // Reloads this mode's stored intensity, default 50, which applyNightFilter sends as the
        // overlay alpha for this mode in place of the main alpha.
        coldWarmAlpha = prefs.getInt("alpha_cold_warm", 50);
        red = 255; green = 65; blue = 0;
        applyNightFilter();
    }

    /** Blue-light filter tone with its own intensity slider */
    private void selectBlueGoneMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        clearModeBackgrounds();
        prefsEditor.putString("key_mode", "mode_blue_gone").commit();
        // Blue-gone keeps its own stored intensity, default 50. Unlike cold/warm it does not
        // reveal the cold/warm panel, and applyNightFilter hides that panel in this mode.
        blueGoneAlpha = prefs.getInt("alpha_blue_gone", 50);
        red = 255; green = 125; blue = 0;
        applyNightFilter();
    }

    /** Hides the cold/warm slider panel */
    private void hideColdWarmView() {
        if (coldWarmView.getVisibility() != View.GONE) {
            coldWarmView.setVisibility(View.GONE);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Decoration selection
    // ═════════════════════════════════════════════════════════════════════════════

    private void selectNoDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // A decorResId of -1 is the no-decoration marker; it is persisted as decor_res_id and set
        // on the service like any other id.
        prefsEditor.putString("key_decor", "decor_none").commit();
        clearDecorBackgrounds();
        decorResId = -1;
        applyNightFilter();
    }

    private void selectBambooDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_bamboo").commit();
        clearDecorBackgrounds();
        bambooIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        // decorResId holds a drawable resource id; applyNightFilter persists it and passes it to
        // the service, and in this class -1 stands for none.
        decorResId = R.drawable.bamboo;
        applyNightFilter();
    }

    private void selectLotusDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_lotus").commit();
        clearDecorBackgrounds();
        lotusIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.lotus;
        applyNightFilter();
    }

    private void selectOrchidDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_orchid").commit();
        clearDecorBackgrounds();
        orchidIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.orchid;
        applyNightFilter();
    }

    private void selectPlumBlossomDecor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        prefsEditor.putString("key_decor", "decor_plum_blossom").commit();
        clearDecorBackgrounds();
        plumBlossomIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
        decorResId = R.drawable.plum_blossom;
        applyNightFilter();
    }

    private void selectDecor(String decorKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // The key is committed and highlights are cleared before the switch, so a key not listed
        // below is still stored but leaves every view unhighlighted and decorResId unchanged.
        prefsEditor.putString("key_decor", decorKey).commit();
        clearDecorBackgrounds();
        switch (decorKey) {
            case "decor_beauty_one":
                beautyOneIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                decorResId = R.drawable.beauty_one_big;
                break;
            case "decor_beauty_two":
                beautyTwoIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                decorResId = R.drawable.beauty_two_big;
                break;
            case "decor_beauty_three":
                beautyThreeIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                decorResId = R.drawable.beauty_three_big;
                break;
            case "decor_beauty_four":
                beautyFourIv.setBackgroundResource(R.drawable.mode_change_btn_bg);
                decorResId = R.drawable.beauty_four_big;
                break;
            case "decor_writing_one":
                writingOneLl.setBackgroundResource(R.drawable.mode_change_btn_bg);
                decorResId = R.drawable.handwriting_1;
                break;
            case "decor_writing_two":
                writingTwoLl.setBackgroundResource(R.drawable.mode_change_btn_bg);
                decorResId = R.drawable.handwriting_2;
                break;
        }
        applyNightFilter();
    }

    /**
     * Image and layout decoration views are all reset, so only the one the caller highlights next
     * stays marked.
     */
    private void clearDecorBackgrounds() {
        bambooIv.setBackground(null);
        lotusIv.setBackground(null);
        plumBlossomIv.setBackground(null);
        orchidIv.setBackground(null);
        beautyOneIv.setBackground(null);
        beautyTwoIv.setBackground(null);
        beautyThreeIv.setBackground(null);
        beautyFourIv.setBackground(null);
        writingOneLl.setBackground(null);
        writingTwoLl.setBackground(null);
    }

    /** Highlights whichever decoration view matches the stored key */
    private void highlightStoredDecor() {
        clearDecorBackgrounds();
        View target = null;
        switch (prefs.getString("key_decor", "decor_none")) {
            case "decor_bamboo":        target = bambooIv;      break;
            case "decor_lotus":         target = lotusIv;       break;
            case "decor_plum_blossom":  target = plumBlossomIv; break;
            case "decor_orchid":        target = orchidIv;      break;
            case "decor_beauty_one":    target = beautyOneIv;   break;
            case "decor_beauty_two":    target = beautyTwoIv;   break;
            case "decor_beauty_three":  target = beautyThreeIv; break;
            case "decor_beauty_four":   target = beautyFourIv;  break;
            case "decor_writing_one":   target = writingOneLl;  break;
            case "decor_writing_two":   target = writingTwoLl;  break;
        }
        // decor_none or any unlisted key leaves target null, so no decoration view is highlighted.
        if (target != null) target.setBackgroundResource(R.drawable.mode_change_btn_bg);
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Slider synchronisation
    // ═════════════════════════════════════════════════════════════════════════════

    /** Pushes stored slider values into the SeekBar widgets exactly once */
    @SuppressLint("SetTextI18n")
    private void updateSliders() {
        // After the first call this returns at once, so later taps never overwrite slider
        // positions the user has since changed.
        if (sliderSynced) return;
        sliderSynced = true;

        // Listeners are attached before this first runs, so each progress change here reaches
        // onProgressChanged with fromUser false; that skips the alpha and mode-slider branches but
        // still calls applyNightFilter.
        alphaSeekBar.setProgress(alpha);
        // Labels show progress as a truncated percentage of 255: the default alpha 192 gives 19200
        // / 255 = 75 %.
        alphaValueTv.setText(alpha * 100 / 255 + " %");

        // Mode intensities are stored at two-thirds of slider progress, so they are shown times
        // 3/2: the default 50 becomes progress 75 and a label of 7500 / 255 = 29 %.
        blueGoneSeekBar.setProgress(blueGoneAlpha * 3 / 2);
        blueGoneValueTv.setText(blueGoneAlpha * 3 / 2 * 100 / 255 + " %");

        coldWarmSeekBar.setProgress(coldWarmAlpha * 3 / 2);
        coldWarmValueTv.setText(coldWarmAlpha * 3 / 2 * 100 / 255 + " %");
    }

    /** Resets mode panel backgrounds and marks the colour-select tag as unselected */
    private void clearModeBackgrounds() {
        classicIv.setBackground(null);
        ancientIv.setBackground(null);
        settingSunIv.setBackground(null);
        springGreenIv.setBackground(null);
        nobleIv.setBackground(null);
        foreignIv.setBackground(null);
        inkIv.setBackground(null);
        harvestIv.setBackground(null);
        // The cross marks the custom colour as not selected; selectDefineMode and the
        // colour-picker callback switch it back to the tick afterwards.
        colorSelectTagIv.setImageResource(R.drawable.ic_error);
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Persistence helpers
    // ═════════════════════════════════════════════════════════════════════════════

    private void initPreferences() {
        // Creates the preference handle and one shared editor only on the first call. All later
        // puts go through that editor, so any commit also writes puts still pending from other
        // methods.
        if (prefs == null) {
            prefs = this.getSharedPreferences("night_mode", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
    }

    private void ensureDefaults() {
        // Unset keys read as 0, so all four at zero is treated as a first run; a saved black tint
        // with zero alpha looks the same and is also reset to alpha 192.
        if (prefs.getInt("red", 0) == 0
                && prefs.getInt("green", 0) == 0
                && prefs.getInt("blue", 0) == 0
                && prefs.getInt("alpha", 0) == 0) {
            prefsEditor.putInt("red",   0).commit();
            prefsEditor.putInt("green", 0).commit();
            prefsEditor.putInt("blue",  0).commit();
            prefsEditor.putInt("alpha", 192).commit();
        }
        // Only alpha, the two mode intensities and the decoration are read here; loadPreferences
        // reads the RGB values right after this returns.
        alpha = prefs.getInt("alpha", 0);
        blueGoneAlpha = prefs.getInt("alpha_blue_gone", 50);
        coldWarmAlpha = prefs.getInt("alpha_cold_warm", 50);
        // -1 when no decoration has ever been saved.
        decorResId = prefs.getInt("decor_res_id", -1);
    }

    /** Persists current colour state and starts the overlay service */
    private void applyNightFilter() {
        // Slider ticks, mode changes and decoration changes all end here, so this guard also stops
        // a drag from writing preferences while permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // Puts are batched on the shared editor and written by the single commit below.
        prefsEditor.putInt("red", red);
        prefsEditor.putInt("green", green);
        prefsEditor.putInt("blue", blue);
        prefsEditor.putInt("alpha", alpha);
        prefsEditor.putInt("alpha_blue_gone", blueGoneAlpha);
        prefsEditor.putInt("alpha_cold_warm", coldWarmAlpha);
        prefsEditor.putInt("decor_res_id", decorResId);

        // Values reach the service through its static fields, which are set before the start
        // request below rather than passed as intent extras.
        NightModeService.red = red;
        NightModeService.green = green;
        NightModeService.blue = blue;
        // Only alpha depends on mode: blue-gone sends blueGoneAlpha, cold/warm sends coldWarmAlpha
        // and every other mode sends alpha. Example: cold/warm with coldWarmAlpha 50 and alpha 192
        // sends 50.
        int alphaValue = alpha;
        if ("mode_blue_gone".equals(prefs.getString("key_mode", "mode_classic"))) {
            alphaValue = blueGoneAlpha;
            hideColdWarmView();
        } else if ("mode_cold_warm".equals(prefs.getString("key_mode", "mode_classic"))) {
            alphaValue = coldWarmAlpha;
        } else {
            hideColdWarmView();
        }
        NightModeService.alpha = alphaValue;
        NightModeService.decorResId = decorResId;
        Log.e("asd", red + " " + NightModeService.red);
        prefsEditor.commit();

        // Issues startService on every call that passes the permission check, including each
        // slider tick, and sets the label to the stop text.
        startNightService();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Night mode state machine
    // ═════════════════════════════════════════════════════════════════════════════

    /** Stores the requested on/off state in the intent extra and applies it */
    private void toggleNightMode(Boolean open) {
        // The extra is stored on this activity's own intent, so it lasts for the life of this
        // instance and is what applyNightModeState reads.
        getIntent().putExtra("IS_OPEN", open);
        applyNightModeState();
    }

    /**
     * Reads the intent extra and either applies the stored mode or stops the overlay service.
     * Shows a permission dialog when needed.
     */
    private void applyNightModeState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }

        Intent intent = getIntent();
        // A missing extra defaults to true, so a plain launch turns the filter on with the stored
        // mode.
        if (intent.getBooleanExtra("IS_OPEN", true)) {
            applyStoredMode();
        } else {
            stopNightService();
        }
    }

    private void startNightService() {
        // The label is the on/off state read by onOpenCloseClicked, so it is updated together with
        // the start request.
        startService(new Intent(this, NightModeService.class));
        openCloseBtn.setText(getResources().getString(R.string.stop_night_mode));
    }

    private void stopNightService() {
        // Besides stopping the service and resetting the label, this hides the cold/warm panel
        // because no mode is being applied.
        stopService(new Intent(this, NightModeService.class));
        openCloseBtn.setText(getResources().getString(R.string.start_night_mode));
        hideColdWarmView();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Dialogs
    // ═════════════════════════════════════════════════════════════════════════════

    /** Displays the overlay permission dialog if one is not already showing */
    private void showOverlayPermissionDialog() {
        // This path never starts the service, so the label is set to the start text to keep
        // onOpenCloseClicked's state test in step.
        openCloseBtn.setText(getString(R.string.start_night_mode));
        // Several checks can fire for one action, for example a first decoration tap passes
        // through updateSliders, onProgressChanged and then the select method; this check keeps a
        // single dialog on screen.
        if (dialog != null && dialog.isShowing()) return;

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.need_right)
                .setMessage(R.string.opne_right_intro)
                .setPositiveButton(R.string.goto_open_right, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dlg, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        // Opens the system overlay-permission page for this package; the outcome
                        // comes back as request code 1 in onActivityResult.
                        startActivityForResult(intent, 1);
                        dlg.cancel();
                    }
                })
                .setNegativeButton(R.string.now_no_open, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dlg, int which) {
                        dlg.cancel();
                        Toast.makeText(PhoneLightMainActivity.this,
                                getString(R.string.right_not_open), Toast.LENGTH_LONG).show();
                    }
                })
                .create();
        // Touches outside the dialog do not close it, so the user has to pick one of its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** Shows a praise dialog asking user to rate the app in the app store */
    private void showPraiseDialog() {
        // Built with the framework dialog class, unlike the support dialog used for the permission
        // prompt.
        new android.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.praise_dialog_txt))
                .setPositiveButton(getString(R.string.go_praise), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The flag is stored on tap, before the store opens, so onBackPressed
                        // stops offering this prompt from then on.
                        AppPrefs.getInstance().putBoolean("IS_PRAISED_IN_APP_STORE", true);
                        AppLauncher.openAppStore(PhoneLightMainActivity.this);
                    }
                })
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the flag unset and keeps the activity open.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.quit_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Quit finishes the activity directly instead of going through
                        // super.onBackPressed.
                        finish();
                    }
                })
                .create()
                .show();
    }

    /** Shows a share dialog asking user to share the app */
    private void showShareDialog() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.share_dialog_txt))
                .setPositiveButton(getString(R.string.share_friend_circle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // As with the rating prompt, the flag is set on tap, so the share prompt
                        // is not offered again whatever the share call does.
                        AppPrefs.getInstance().putBoolean("IS_SHARED_TO_FRIEND_CIRCLE", true);
                        ShareHelper.shareToFriendCircle(PhoneLightMainActivity.this);
                    }
                })
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.quit_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Animations
    // ═════════════════════════════════════════════════════════════════════════════

    /** Plays the boat frame animation and the boat and open/close button slide animations */
    private void startAnimations() {
        // Two frames at 600 ms each, looping because oneShot is false, give a 1.2 s flip cycle on
        // the boat image.
        AnimationDrawable boatAnimationDrawable = new AnimationDrawable();
        boatAnimationDrawable.setOneShot(false);
        boatAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.boat_one), 600);
        boatAnimationDrawable.addFrame(getResources().getDrawable(R.drawable.boat_two), 600);
        boatIv.setImageDrawable(boatAnimationDrawable);
        boatAnimationDrawable.start();

        Animation boatAnimation = AnimationUtils.loadAnimation(this, R.anim.boat_translate);
        // clearAnimation drops any running tween on the view before the new one starts.
        boatIv.clearAnimation();
        boatIv.startAnimation(boatAnimation);

        Animation openCloseBtnAnimation = AnimationUtils.loadAnimation(this, R.anim.open_close_btn_translate);
        openCloseBtn.clearAnimation();
        openCloseBtn.startAnimation(openCloseBtnAnimation);
    }

    private void loadPreferences() {
        // Maxima are raised to 255 before any setProgress, since a SeekBar defaults to a max of
        // 100 and would clamp colour values above it.
        redSeekBar.setMax(255);
        blueSeekBar.setMax(255);
        greenSeekBar.setMax(255);
        alphaSeekBar.setMax(255);
        blueGoneSeekBar.setMax(255);
        coldWarmSeekBar.setMax(255);

        // prefs must exist before ensureDefaults and the reads below use it.
        initPreferences();
        ensureDefaults();

        red = prefs.getInt("red", 0);
        green = prefs.getInt("green", 0);
        blue = prefs.getInt("blue", 0);
        // Listeners are not attached yet, so these setProgress calls do not reach
        // onProgressChanged or start the service.
        redSeekBar.setProgress(red);
        blueSeekBar.setProgress(blue);
        greenSeekBar.setProgress(green);
        redValueTv.setText(red * 100 / 255 + " %");
        blueValueTv.setText(blue * 100 / 255 + " %");
        greenValueTv.setText(green * 100 / 255 + " %");

        // Seeds the service's static fields from storage before any mode is applied; alpha here is
        // the main alpha from ensureDefaults, even if the stored mode uses its own intensity.
        NightModeService.red = red;
        NightModeService.green = green;
        NightModeService.blue = blue;
        NightModeService.alpha = alpha;
        // Assigned here because onResume and onPause register and remove the light listener on it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        startAnimations();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Seek bar callbacks
    // ═════════════════════════════════════════════════════════════════════════════

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moving the alpha slider while blue-gone or cold/warm is active first switches to classic
        // mode, since those modes send their own intensity instead of alpha; the new alpha then
        // applies to a black tint.
        if (seekBar == alphaSeekBar && fromUser) {
            if ("mode_blue_gone".equals(prefs.getString("key_mode", "mode_classic"))
                    || "mode_cold_warm".equals(prefs.getString("key_mode", "mode_classic"))) {
                selectClassicMode();
            }
            alpha = progress;
            alphaValueTv.setText(alpha * 100 / 255 + " %");
        }
        // The colour branches do not test fromUser, so programmatic progress changes also update
        // the fields and labels.
        if (seekBar == redSeekBar) {
            red = progress;
            redValueTv.setText(red * 100 / 255 + " %");
        }
        if (seekBar == blueSeekBar) {
            blue = progress;
            blueValueTv.setText(blue * 100 / 255 + " %");
        }
        if (seekBar == greenSeekBar) {
            green = progress;
            greenValueTv.setText(green * 100 / 255 + " %");
        }
        // Dragging either mode slider switches to its mode first. That switch already runs
        // applyNightFilter with the stored intensity, and the call at the end of this method then
        // applies the new one.
        if (seekBar == blueGoneSeekBar && fromUser) {
            if (!"mode_blue_gone".equals(prefs.getString("key_mode", "mode_classic"))) {
                selectBlueGoneMode();
            }
            // Integer truncation stores two-thirds of progress, capping it at 170 for progress
            // 255. Example: progress 100 gives 66, and the label shows 66 * 3 / 2 = 99, then 9900
            // / 255 = 38 %.
            blueGoneAlpha = progress * 2 / 3;
            blueGoneValueTv.setText(blueGoneAlpha * 3 / 2 * 100 / 255 + " %");
        }
        if (seekBar == coldWarmSeekBar && fromUser) {
            if (!"mode_cold_warm".equals(prefs.getString("key_mode", "mode_classic"))) {
                selectColdWarmMode();
            }
            coldWarmAlpha = progress * 2 / 3;
            coldWarmValueTv.setText(coldWarmAlpha * 3 / 2 * 100 / 255 + " %");
        }
        // Runs for every slider callback, including programmatic ones and the colour sliders, so
        // each tick persists state and issues startService again.
        applyNightFilter();
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies and commits the values once more when the drag ends.
        applyNightFilter();
    }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Light sensor
    // ═════════════════════════════════════════════════════════════════════════════

    @Override public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            sensorEventCount++;
            // only refresh the label on every third reading
            if (sensorEventCount % 3 == 0) {
                // For this sensor type values[0] is ambient light in lux; the cast truncates, so
                // 12.9 lx shows as 12.
                float lux = event.values[0];
                lightValueTv.setText("" + (int) lux);
            }
        }
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    // ═════════════════════════════════════════════════════════════════════════════
    //  Colour picker
    // ═════════════════════════════════════════════════════════════════════════════

    private void showColorPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        // Color.RED is only the picker's starting colour; the stored custom colour is not passed
        // in.
        ColorPickerDialog dialog = new ColorPickerDialog(this, Color.RED,
                getString(R.string.color_select), new ColorPickerDialog.OnColorSelectedListener() {
            @Override public void onColorSelected(int pickedColor) {
                // Same steps as selectDefineMode, but RGB comes from the picked colour instead of
                // preferences; its alpha byte is ignored and intensity stays on the alpha field.
                // Example: 0xFF3366CC gives red 51, green 102, blue 204.
                prefsEditor.putString("key_mode", "mode_define").commit();
                clearModeBackgrounds();
                red   = Color.red(pickedColor);
                green = Color.green(pickedColor);
                blue  = Color.blue(pickedColor);
                colorSelectTagIv.setImageResource(R.drawable.ic_right);
                // applyNightFilter persists the picked components under red, green and blue, which
                // selectDefineMode reads back on restore.
                applyNightFilter();
            }
        });
        dialog.show();
    }
}
