/*
 * Runs a one-screen flashlight through the legacy Camera API. A toggle lights the flash either
 * steadily or through a background strobe thread when the intensity bar is above zero, and a
 * settings dialog, a floating menu, an optional ongoing notification and two broadcast receivers
 * surround it. The camera, its cached parameters, torchOn and strobeThread are shared state:
 * openCamera fills camera and cameraParams, setTorch and enableTorch read them, disableTorch and
 * the toggle clear torchOn, and onDestroy releases the camera. Four boolean settings live in the
 * default SharedPreferences under checkbox_setting and checkbox_setting1 to checkbox_setting3, and
 * each is read when it is needed rather than cached, so a change made in the dialog applies
 * without a restart.
 */
package com.elrevio.flashlight;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.a.a.d;
import com.a.a.e;
import com.a.a.f;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements d, e {
    static String logTag = "myMessage";
    AppCompatSeekBar brightnessBar;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ToggleButton flashToggle;
    SeekBar intensityBar;
    TextView statusText;
    /**
     * One id is used for both notify and cancel, so a new torch notification replaces the earlier
     * one and a single cancel removes it.
     */
    public static int notificationId = 1;
    /**
     * Mirrors the intensity bar's progress. In setTorch, 0 selects a steady torch and any other
     * value starts a strobe, where it becomes the off time in milliseconds.
     */
    int intensity;

    FloatingActionButton menuButton;
    FloatingActionButton moreAppsButton;
    FloatingActionButton rateButton;
    FloatingActionButton feedbackButton;
    private int lastProgress;
    private SharedPreferences preferences;
    /**
     * These keys belong to the separate preferences file named by preferenceName, while
     * seekProgressKey is stored in the default preferences through prefs.
     */
    private String progressKey = "key_progress";
    private String valueKey = "key_value";
    private String preferenceName = "preference_progress";
    private int dialogProgress;
    private int storedSeekProgress;
    private String seekProgressKey = "seekBar_progress";
    private String brightProgressKey = "seekBar_progress_bright";

    private Camera camera;
    /**
     * Set once in onCreate. onResume checks it before touching flashToggle, which stays null when
     * onCreate returns early for a device without a flash.
     */
    private boolean hasFlash;
    /**
     * Marks the light as on. enableTorch returns at once while it is set, disableTorch and the
     * toggle's off branch clear it, and onBackPressed and onPause branch on it.
     */
    private boolean torchOn;
    /**
     * Filled by openCamera, so null here means the camera was never opened. setTorch edits and
     * applies it, the strobe uses this same object as its off settings, and enableTorch and
     * disableTorch replace it with a fresh copy from the camera.
     */
    private Camera.Parameters cameraParams;
    private MediaPlayer switchSoundPlayer;
    /**
     * Non-null while a strobe is meant to be running. setTorch(false) clears it right after
     * raising the stop flag and does not wait for the thread to end.
     */
    private Thread strobeThread;
    private TorchStrobe strobe;
    private ContentResolver contentResolver;
    public Window window;
    private boolean ready = false;
    private boolean enabled = true;
    private Context appContext;
    FloatingActionButton settingsButton;
    TextView batteryTempText;
    /**
     * Registered on the application context for ACTION_BATTERY_CHANGED in onCreate and
     * unregistered through that same context in onDestroy.
     */
    private BroadcastReceiver temperatureReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The temperature extra is in tenths of a degree Celsius, so 312 becomes 31.2.
            // Dividing by 10.0f keeps the fraction, and a missing extra shows 0.0.
            float temp = intent.getIntExtra("temperature", 0) / 10.0f;
            batteryTempText.setText(temp + " \u00B0C");
        }
    };
    AppCompatCheckBox onStartCheck;
    AppCompatCheckBox notificationCheck;
    AppCompatCheckBox screenOnCheck;
    public SwitchCompat soundSwitch;

    /**
     * Listens for the action that the notification's PendingIntent broadcasts, so tapping the
     * notification turns the flash off and closes the screen; the camera itself is then released
     * in onDestroy.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disableTorch();
            finish();
        }
    };
    LinearLayout layout1, layout2, layout3;
    Animation showButtonAnim, hideButtonAnim, showLayoutAnim, hideLayoutAnim;

    /**
     * Static so it can be called with any context. Callers here pass notificationId when the
     * toggle turns off and in onDestroy.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * Each save method has a matching read method below that uses the same key. apply() updates
     * the in-memory values at once, so a read made right after a save already sees the new value.
     */
    private void saveStartOnLaunch(boolean checked) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("checkbox_setting", checked).apply();
    }

    private void saveScreenOn(boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("checkbox_setting1", checked).apply();
    }

    private void saveNotificationOn(boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("checkbox_setting2", checked).apply();
    }

    private void saveSwitchOn(boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("checkbox_setting3", checked).apply();
    }

    /**
     * Returns its argument on every path, so the toggle's check of setTorch(true) is true whenever
     * it is called. On with intensity 40 starts a strobe lit for 110 ms and dark for 40 ms without
     * touching the camera here. On with intensity 0 sets torch mode on cameraParams and applies it
     * below. Off with a strobe running only raises the stop flag; off without one writes
     * FLASH_MODE_OFF. If camera is null or rejects the settings, the exception is caught and a
     * toast is shown instead.
     */
    private boolean setTorch(boolean torchOn) {
        if (torchOn) {
            if (intensity != 0) {
                // Activate our strobe thread
                strobe = new TorchStrobe();
                // The interval is copied once, so moving the bar does not change a running strobe.
                // The intensity bar's listener stops the strobe when a drag starts and starts a
                // new one when it ends.
                strobe.blinkInterval = intensity;
                strobeThread = new Thread(strobe);
                strobeThread.start();
                return torchOn;
            } else {
                if (cameraParams != null) {
                    cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
                }
            }
        } else {
            if (strobeThread != null) {
                // The flag is volatile, so the strobe thread sees it on its next loop check. The
                // thread is not joined.
                strobe.stopRequested = true;
                strobeThread = null;
                return torchOn;
            } else {
                if (cameraParams != null) {
                    cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
                }
            }
        }
        // Reached only for the steady cases, since both strobe branches return above.
        try {
            camera.setParameters(cameraParams);
            camera.startPreview();
            return torchOn;
        } catch (Exception e) {
            Toast.makeText(this, "App can't run without camera permission! :(", Toast.LENGTH_SHORT).show();
            Log.i(logTag, "camera failed");
        }
        return torchOn;
    }

    /**
     * Like the other read methods, it returns false when the setting was never saved.
     */
    private boolean readStartOnLaunch() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_setting", false);
    }

    private boolean readScreenOn() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_setting1", false);
    }

    private boolean readNotificationOn() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_setting2", false);
    }

    private boolean readSwitchOn() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkbox_setting3", false);
    }

    /**
     * Does nothing when the torch is already marked on, or when the camera or its parameters were
     * never obtained. Parameters are read fresh so that only the flash mode changes. While a strobe
     * runs, only its thread writes the camera, so the torch is just marked on.
     */
    private void enableTorch() {
        if (torchOn || camera == null) {
            return;
        }
        if (cameraParams == null) {
            return;
        }
        if (strobeThread != null) {
            torchOn = true;
            return;
        }
        cameraParams = camera.getParameters();
        cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParams);
        camera.startPreview();
        // Set only after the camera writes succeed. An exception from setParameters is not caught
        // here and passes to the caller.
        torchOn = true;
    }

    private void playSwitchSound() {
        // Called from onCheckedChanged, where isChecked already holds the new state, so switching
        // on plays the "on" sound.
        int resourceToPlay = flashToggle.isChecked() ? R.raw.light_switch_on : R.raw.light_switch_off;
        // A new player is created on each call and releases itself when playback completes; the
        // field holds only the most recent one.
        switchSoundPlayer = MediaPlayer.create(this, resourceToPlay);
        switchSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(final MediaPlayer mp) {
                mp.release();
            }
        });
        switchSoundPlayer.start();
    }

    // Blinks the flash until stopRequested is set
    private class TorchStrobe implements Runnable {
        volatile boolean stopRequested;
        /**
         * Milliseconds the light stays off in each cycle. The on phase lasts 150 minus this value,
         * so one cycle takes 150 ms; for example, 100 gives 50 ms on and 100 ms off.
         */
        int blinkInterval;

        TorchStrobe() {
            stopRequested = false;
        }

        public void run() {
            try {
                // onParams is a fresh copy from the camera, but offParams is the same object as
                // the cameraParams field, so setting it to OFF here also changes the field that
                // the UI thread uses.
                Parameters onParams = camera.getParameters();
                Parameters offParams = cameraParams;

                onParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
                offParams.setFlashMode(Parameters.FLASH_MODE_OFF);

                // The flag is checked once per cycle, after the off phase, so a stopped strobe's
                // last camera write is the off settings, unless an exception ends the loop
                // earlier.
                while (!stopRequested) {
                    // Turn light on
                    camera.setParameters(onParams);
                    camera.startPreview();
                    // blinkInterval must stay within 0 to 150. A larger value makes this sleep
                    // negative, which throws, and the catch then logs it and ends the loop with
                    // the light left on.
                    Thread.sleep(150 - blinkInterval);
                    // Turn light off
                    camera.setParameters(offParams);
                    camera.startPreview();
                    Thread.sleep(blinkInterval);
                }
            } catch (Throwable t) {
                Log.e(logTag, "strobe failed", t);
            }
        }
    }

    private void requestCameraPermission() {
        // Asks for CAMERA with request code 20 and passes this activity as both the e and the d
        // callback; the overrides a, b, c and d below are called back from that chain.
        new com.a.a.a.a(this).a(new String[]{Manifest.permission.CAMERA}).a((e) this).a((d) this).a(20);
    }

    @Override
    public void a(final f request, int requestCode) {
        AlertDialog.Builder dialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this, android.R.style.Widget_Material_Light_ButtonBar_AlertDialog);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog.setMessage("We need camera permissions to use this app.");
        dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.a();
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void b(final f request, int requestCode) {
        AlertDialog.Builder dialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this, android.R.style.Widget_Material_Light_ButtonBar_AlertDialog);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog.setMessage("We need camera permissions for this app. Open setting screen?");
        dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.b();
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void c(int requestCode) {
        openCamera();
    }

    @Override
    public void d(int requestCode) {
        finish();
    }

    /**
     * Builds the dialog fresh on each call. The checkboxes and switch are filled from the saved
     * booleans, and nothing is saved until OK is pressed. The brightness bar and its label are
     * hidden on API 23 and later.
     */
    public void showSettingsDialog() {
        // Make an alert dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        brightnessBar = dialogView.findViewById(R.id.settingsSeekbar);
        TextView brightnessText = dialogView.findViewById(R.id.brightnessText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            brightnessBar.setVisibility(View.GONE);
            brightnessText.setVisibility(View.GONE);
        }
        onStartCheck = dialogView.findViewById(R.id.cbOnStart);
        notificationCheck = dialogView.findViewById(R.id.cbOnNotification);
        screenOnCheck = dialogView.findViewById(R.id.cbScreenOn);
        soundSwitch = dialogView.findViewById(R.id.switchButton);

        onStartCheck.setChecked(readStartOnLaunch());
        screenOnCheck.setChecked(readScreenOn());
        notificationCheck.setChecked(readNotificationOn());
        soundSwitch.setChecked(readSwitchOn());

        brightnessBar.setMax(255);
        // The stored progress is shown only briefly: the progress is set again below from the
        // system brightness, or to 0 when the permission check fails, because currentBrightness
        // starts at 0.
        storedSeekProgress = prefs.getInt(seekProgressKey, 0);
        brightnessBar.setProgress(storedSeekProgress);
        float currentBrightness = 0;
        // On API 23 and later without the WRITE_SETTINGS grant, this check also requests that
        // permission and returns false.
        if (hasWriteSettingsPermission()) {
            try {
                currentBrightness = (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
        }
        int brightness = (int) currentBrightness;

        brightnessBar.setProgress(brightness);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest progress so that the system brightness is written once, when the
            // drag ends, rather than at every step.
            int value = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Set the system brightness to the chosen value
                if (hasWriteSettingsPermission()) {

                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
                }
            }
        });
        alert.setTitle("Settings");
        alert.setView(dialogView);

        // Saves the bar's progress and the four booleans, then reads the screen-on value back and
        // sets or clears FLAG_KEEP_SCREEN_ON at once, so the window follows the new setting
        // without waiting for onResume.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(logTag, "alert.Clicked");
                //**Saving key and value to SharedPreferences**//
                SharedPreferences.Editor editor = prefs.edit();
                dialogProgress = brightnessBar.getProgress();
                editor.putInt(seekProgressKey, dialogProgress);
                editor.apply();

                saveStartOnLaunch(onStartCheck.isChecked());
                saveScreenOn(screenOnCheck.isChecked());
                saveNotificationOn(notificationCheck.isChecked());
                saveSwitchOn(soundSwitch.isChecked());

                if (readScreenOn()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        // Discards the checkbox and switch changes, but a brightness already written when a drag
        // ended is not undone.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.show();
    }

    /**
     * Has a side effect: when the permission is missing on API 23 and later, it also requests it
     * with request code 1 before returning false.
     */
    public boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            Log.v(logTag, "Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
            return false;
        }
        //permission is automatically granted on sdk<23 upon installation
        Log.v(logTag, "Permission is granted");
        return true;
    }

    /**
     * Reads fresh parameters and writes them back only when the current mode is torch. It does not
     * stop a strobe thread or the preview, and it clears torchOn even when camera is null.
     */
    public void disableTorch() {
        if (camera != null) {
            cameraParams = camera.getParameters();
            if (cameraParams.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
            }
        }
        torchOn = false;
    }

    /**
     * Builds an ongoing notification from a custom RemoteViews layout, choosing a separate layout
     * and white icon on API 21 and later. Its content intent broadcasts the action that
     * closeReceiver listens for.
     */
    public void showTorchNotification() {

        RemoteViews contentView = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_lmn);
        } else {
            contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        }

        String textintitle = getString(R.string.customnotificationtitle);
        String textintext = getString(R.string.customnotificationtext);


        NotificationCompat.Builder notificationBuilder = null;

        Intent notificationIntent = new Intent("android.intent.CLOSE_ACTIVITY");
        notificationIntent.putExtra("title", textintitle);
        notificationIntent.putExtra("text", textintext);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the current time cast to int, so successive calls usually
        // get separate PendingIntents instead of reusing an earlier one.
        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(),
                notificationIntent, 0);

        // Use the NotificationCompat.Builder to set the details of the notification
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.widget_icon)
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(20000L)
                .setOnlyAlertOnce(true)
                .setContentIntent(pending)
                .setContent(contentView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.notification_small_lmn);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(0x00222222);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVibrate(new long[0]);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Sets the black icon first, then replaces it with the white one on API 21 and later,
        // which matches the _lmn layout chosen above.
        contentView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_flash_on_black_40dp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            contentView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_flash_on_white_40dp);
        }
        contentView.setTextViewText(R.id.title, getString(R.string.customnotificationtitle));
        contentView.setTextViewText(R.id.text, getString(R.string.customnotificationtext));

        // Get the NotificationManager service
        String ns = Context.NOTIFICATION_SERVICE;
        // Getting references of NotificationManager
        NotificationManager nManager = (NotificationManager) getSystemService(ns);

        Notification note = notificationBuilder.build();

        // Issue the notification with notification manager.
        nManager.notify(notificationId, note);
    }

    /**
     * Opens the camera once and caches its parameters. If opening fails, the exception is logged,
     * camera stays null, and the caller receives null; later calls from onStart or c try again.
     */
    public Camera openCamera() {

        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera error! Falid to open", e.getMessage());
            }
        }
        return camera;
    }

    @Override
    public void onBackPressed() {
        // A lit torch moves the task to the background instead of finishing, so the camera is not
        // released and the light stays on. enableTorch returns at once here because torchOn is
        // already true.
        if (torchOn) {
            enableTorch();
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        startService(new Intent(this, MyService.class));

        appContext = getApplicationContext();
        batteryTempText = findViewById(R.id.batteryTemperature);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the application context, which onDestroy must also use to unregister it.
        appContext.registerReceiver(temperatureReceiver, intentFilter);

        AdView mAdView = findViewById(R.id.adViewFlashlight);
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("E4DD2FDB19C1668143E343CA8845C6B5")
                .build();
        mAdView.loadAd(adRequest);
        // A failed ad request hides the view. The onAdLoaded() callback makes it visible.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }
        });

        // register the receiver to close the activity
        IntentFilter filter = new IntentFilter("android.intent.CLOSE_ACTIVITY");
        // Matches the action string used by showTorchNotification's broadcast.
        registerReceiver(closeReceiver, filter);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();// Editor reference
        settingsButton = findViewById(R.id.alertButton);
        statusText = findViewById(R.id.text);
        intensityBar = findViewById(R.id.seekBar2);
        preferences = getSharedPreferences(preferenceName, MODE_PRIVATE);

        // Retrieving all stored values.....................................................
        lastProgress = preferences.getInt(progressKey, 0);

        // layout1 to layout3 and the animations are assigned later in onCreate, before any click
        // can arrive. The settings dialog opens and the floating menu collapses in the same click.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();

                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                layout1.startAnimation(hideLayoutAnim);
                layout2.startAnimation(hideLayoutAnim);
                layout3.startAnimation(hideLayoutAnim);

                menuButton.startAnimation(hideButtonAnim);

            }
        });

        menuButton = findViewById(R.id.floatingActionButton);
        rateButton = findViewById(R.id.rate);
        feedbackButton = findViewById(R.id.feedback);
        moreAppsButton = findViewById(R.id.more_app);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        showButtonAnim = AnimationUtils.loadAnimation(this, R.anim.show_button);
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_button);
        showLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.show_layout);
        hideLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.hide_layout);


        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu counts as expanded only when all three layouts are visible; any other
                // mix, including a partial one, expands all three.
                if (layout1.getVisibility() == View.VISIBLE && layout2.getVisibility() == View.VISIBLE &&
                        layout3.getVisibility() == View.VISIBLE) {

                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    layout3.setVisibility(View.GONE);

                    layout1.startAnimation(hideLayoutAnim);
                    layout2.startAnimation(hideLayoutAnim);
                    layout3.startAnimation(hideLayoutAnim);

                    menuButton.startAnimation(hideButtonAnim);

                } else {

                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);

                    layout1.startAnimation(showLayoutAnim);
                    layout2.startAnimation(showLayoutAnim);
                    layout3.startAnimation(showLayoutAnim);

                    menuButton.startAnimation(showButtonAnim);

                }

            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                layout1.startAnimation(hideLayoutAnim);
                layout2.startAnimation(hideLayoutAnim);
                layout3.startAnimation(hideLayoutAnim);

                menuButton.startAnimation(hideButtonAnim);

                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("market://details?id=com.example.flashlight"));
                // If no app handles the market scheme, startActivity throws; the catch then
                // retries with the web address of the same store page.
                try {

                    startActivity(rateIntent);

                } catch (Exception e) {
                    rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.flashlight"));
                    startActivity(rateIntent);
                }
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                layout1.startAnimation(hideLayoutAnim);
                layout2.startAnimation(hideLayoutAnim);
                layout3.startAnimation(hideLayoutAnim);

                menuButton.startAnimation(hideButtonAnim);

                // ACTION_SENDTO with a mailto address limits the chooser to apps that handle mail
                // addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto: developer@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Flashlight");
                startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
            }
        });

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);

                layout1.startAnimation(hideLayoutAnim);
                layout2.startAnimation(hideLayoutAnim);
                layout3.startAnimation(hideLayoutAnim);

                menuButton.startAnimation(hideButtonAnim);

                Intent viewMoreApp = new Intent(Intent.ACTION_VIEW);
                viewMoreApp.setData(Uri.parse("market://search?q=pub:\"+Example Apps"));
                try {

                    startActivity(viewMoreApp);

                } catch (Exception e) {
                    viewMoreApp.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en"));
                    startActivity(viewMoreApp);
                }

            }
        });

        // Only API 23 and later ask at runtime; earlier versions grant the camera permission at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasFlash) {
            AlertDialog.Builder alert = new
                    AlertDialog.Builder(this);
            alert.setTitle("Error!");

            alert.setIcon(android.R.drawable.ic_dialog_alert);

            alert.setMessage("Sorry your device doesn't support FlashLight!");

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.show();
            // Skips the camera and toggle setup, so flashToggle stays null on these devices.
            return;
        }

        // On API 23 and later the permission may not be granted yet; a failed open here leaves
        // camera null until c or onStart calls openCamera again.
        openCamera();

        flashToggle = findViewById(R.id.flashLight);
        flashToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Plays the sound, then sets the light, then shows the notification. For a steady
            // light, setTorch lights it and enableTorch reads fresh parameters, writes them and
            // sets torchOn. For a strobe, enableTorch only sets torchOn. If camera is null,
            // enableTorch returns early and torchOn stays false.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (readSwitchOn()) {
                    playSwitchSound();
                }

                if (isChecked) {
                    if (setTorch(true)) {
                        if (readNotificationOn()) {
                            showTorchNotification();
                        }

                        enableTorch();
                        statusText.setText(getResources().getString(R.string.turn_on));
                    }
                } else {
                    // Stops a strobe or writes FLASH_MODE_OFF, then clears torchOn and removes the
                    // notification even if notifications were never enabled.
                    setTorch(false);
                    torchOn = false;
                    statusText.setText(getResources().getString(R.string.turn_off));
                    cancelNotification(MainActivity.this, notificationId);
                }
            }
        });

        Log.i(logTag, "onCreate");
        // A drag turns the light off when it starts and back on with the new intensity when it
        // ends, but only while the toggle is checked and torchOn is set. For example, dragging
        // from 0 to 60 on a steady light writes OFF, then starts a strobe lit for 90 ms and dark
        // for 60 ms.
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (flashToggle.isChecked() && torchOn) {
                    setTorch(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (flashToggle.isChecked() && torchOn) {
                    setTorch(false);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                intensity = progress;
            }
        });

        contentResolver = getContentResolver();
        window = getWindow();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cancelNotification(this, notificationId);
        appContext.unregisterReceiver(temperatureReceiver);
        unregisterReceiver(closeReceiver);
        super.onDestroy();

        Log.i(logTag, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (torchOn) {
            enableTorch();
        }
        Log.i(logTag, "onPause");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked(true) fires the toggle listener only when the toggle was unchecked, and that
        // listener then replaces the literal "Torch On" with the string resource.
        if (readStartOnLaunch()) {
            if (hasFlash) {
                enableTorch();
                statusText.setText("Torch On");
                flashToggle.setChecked(true);
            }
        }

        // Only adds the flag; clearing it happens in the settings dialog's OK handler.
        if (readScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Log.i(logTag, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Retries opening the camera if an earlier attempt failed or none was made.
        openCamera();

        Log.i(logTag, "onStart");
    }

    @Override
    protected void onStop() {
        // The camera stays held after onStop; only onDestroy releases it.
        super.onStop();
        if (camera == null) {
            camera = null;
        }
        Log.i(logTag, "onStop");
    }
}
