/*
 * Drives MainActivity under Robolectric and checks each thing a user can do: answer the camera
 * prompt and its dialogs, switch or strobe the torch, hear the switch sounds, see and tap the
 * notification, change settings, open the menu links, press back, read the battery and close the
 * app. Every test builds the activity through start(), which keeps the controller for lifecycle
 * steps. Every click or dialog press idles the main looper, so posted work has run before the
 * asserts. DeviceCamera replaces the camera shadow so flash modes are read as a device reports
 * them.
 */
package com.elrevio.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric gives each test a new application, so preferences and package-manager settings made
 * in one test start over in the next; the Config installs DeviceCamera for every Camera these
 * tests open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceCamera.class)
public class MainActivityTest {
    private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;
    private static final String OFF = Camera.Parameters.FLASH_MODE_OFF;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences MainActivity reads and writes; a test must put its keys here before
     * start() so that creating and resuming the activity see them.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by each start(); a test that starts twice holds only the second controller, and the
     * first activity is never destroyed.
     */
    private ActivityController<MainActivity> controller;

    /** A device's camera hands out and takes copies of its parameters, where Robolectric's shares one object. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The shadowed Camera, injected by Robolectric; copy() needs it because every Parameters
         * object is built for a camera.
         */
        @RealObject
        private Camera camera;
        /**
         * Every thread that called setParameters, in call order, duplicates included; it is a
         * copy-on-write list because the strobe thread adds while the test thread reads.
         */
        final List<Thread> writers = new CopyOnWriteArrayList<>();

        /**
         * Returns a copy, so changing the returned object leaves the camera alone until
         * setParameters. A mode change therefore shows in flashMode() only once it is written.
         * Synchronized because the strobe thread and the test thread call in at the same time.
         */
        @Implementation
        protected synchronized Camera.Parameters getParameters() {
            return copy(super.getParameters());
        }

        @Implementation
        protected synchronized void setParameters(Camera.Parameters params) {
            // Recorded before the write, so a caller is listed even if the write fails.
            writers.add(Thread.currentThread());
            super.setParameters(copy(params));
        }

        /**
         * Builds a new Parameters for the same camera and fills it from the flattened key=value
         * string of params, so the two share no state.
         */
        private Camera.Parameters copy(Camera.Parameters params) {
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, camera));
            copy.unflatten(params.flatten());
            return copy;
        }
    }

    /**
     * The flash feature is set before the activity is built because the activity checks it while
     * starting. setup() runs the activity through create, start and resume, and idle() then runs
     * what those steps posted.
     */
    private MainActivity start(boolean flash) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets dialogs, started activities and other posted work settle before
     * the caller asserts.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Answers the last prompt by calling the activity's result method directly, with one result
     * because only the camera is asked for; it throws if no prompt was made.
     */
    private static void answerPrompt(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{result});
        idle();
    }

    private static AlertDialog dialog() {
        // The latest dialog of the whole test, which may belong to an earlier start(); any dialog
        // that is not a support AlertDialog fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes a DialogInterface button constant such as BUTTON_POSITIVE.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Camera camera(MainActivity activity) {
        // Reads the private field by name, so renaming it in MainActivity breaks every test that
        // uses this helper.
        return ReflectionHelpers.getField(activity, "camera");
    }

    private static String flashMode(MainActivity activity) {
        // Goes through getParameters, which DeviceCamera copies, so this is the last mode written
        // with setParameters.
        return camera(activity).getParameters().getFlashMode();
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    private Notification torchNotification() {
        // Null when no notification is posted under the activity's id.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(MainActivity.notificationId);
    }

    private Uri startedUri() {
        // Takes the started intent off Robolectric's queue, so each call reads the next one, and
        // throws when none is left.
        return shadowOf(app).getNextStartedActivity().getData();
    }

    /** The flash modes seen over a while, sampled every few ms. */
    private static Set<String> modesOver(MainActivity activity, long millis) throws InterruptedException {
        Set<String> seen = new HashSet<>();
        // Sampling every 5 ms gives about 90 samples over 450 ms; a mode held for less than one
        // step can be missed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
            seen.add(flashMode(activity));
        }
        return seen;
    }

    /** A device with a browser and no market app. */
    private void browserOnly() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The browser is added only to answer https links.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // From here on, startActivity throws for an intent that nothing resolves, such as a market
        // link, so the app must take its https fallback.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void startShowsTheMainScreenAndAsksForTheCamera() {
        MainActivity activity = start(true);

        assertNotNull(activity.findViewById(R.id.flashLight));
        // The service is started while the activity is created.
        assertEquals(new ComponentName(app, MyService.class), shadowOf(app).getNextStartedService().getComponent());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        // A receiver for this action is registered at start.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("android.intent.CLOSE_ACTIVITY")));
        assertEquals(View.GONE, activity.findViewById(R.id.adViewFlashlight).getVisibility());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantedCameraIsOpenedAndDeniedFinishes() {
        MainActivity activity = start(true);
        // Clearing the field means the next assertNotNull passes only if granting opens a camera.
        ReflectionHelpers.setField(activity, "camera", null);
        answerPrompt(activity, PackageManager.PERMISSION_GRANTED);
        assertNotNull(camera(activity));
        assertFalse(activity.isFinishing());

        activity = start(true);
        // After a denial, with a rationale still due, the app closes; without one, the next test
        // shows that the settings dialog opens instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPrompt(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleOkAsksAgainAndCancelOnlyCloses() {
        // Set before start, so the activity shows the rationale dialog in place of a prompt; it
        // also still holds for the second start below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = start(true);
        assertEquals("We need camera permissions to use this app.", message());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Cancel only closes the dialog: no prompt follows and the activity stays open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        activity = start(true);
        // OK on the rationale dialog makes the prompt.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void dontAskAgainOffersTheAppSettings() {
        MainActivity activity = start(true);
        answerPrompt(activity, PackageManager.PERMISSION_DENIED);
        // A denial with no rationale due is taken as the user's "don't ask again", so the app
        // offers its settings screen.
        assertEquals("We need camera permissions for this app. Open setting screen?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settingsScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsScreen.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settingsScreen.getData());
        assertFalse(activity.isFinishing());

        activity = start(true);
        answerPrompt(activity, PackageManager.PERMISSION_DENIED);
        // Declining the settings screen closes the app.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFlashShowsTheErrorAndOkFinishes() {
        MainActivity activity = start(false);
        // Shown in place of the prompt when the feature is missing, and OK closes the app.
        assertEquals("Sorry your device doesn't support FlashLight!", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleSwitchesTheTorch() {
        MainActivity activity = start(true);
        click(activity, R.id.flashLight);
        // The mode is read back from the camera, so this proves it was written and not just set on
        // a local copy.
        assertEquals(TORCH, flashMode(activity));
        assertEquals(activity.getString(R.string.turn_on), status(activity));
        click(activity, R.id.flashLight);
        assertEquals(OFF, flashMode(activity));
        assertEquals(activity.getString(R.string.turn_off), status(activity));
    }

    @Test
    public void strobeBlinksUntilStoppedAndTouchingTheBarRestartsIt() throws Exception {
        MainActivity activity = start(true);
        SeekBar bar = activity.findViewById(R.id.seekBar2);
        // setProgress does not call the touch callbacks, so the test keeps the listener and calls
        // them itself.
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(50);
        // Any strobe progress makes the toggle start the blinking thread.
        click(activity, R.id.flashLight);
        // The strobe's thread may not have written the camera yet, which still holds its first mode.
        for (int i = 0; i < 200 && !TORCH.equals(flashMode(activity)); i++) Thread.sleep(5);
        // A 450 ms window must show both modes, so each blink cycle has to fit inside it.
        assertEquals(Set.of(TORCH, OFF), modesOver(activity, 450));

        touch.onStartTrackingTouch(bar);
        // The wait lets the strobe finish its current step after a touch begins, so the sample
        // that follows sees the torch off only.
        Thread.sleep(300);
        assertEquals(Set.of(OFF), modesOver(activity, 300));
        // A new speed is set while the bar is held, and blinking resumes when the touch ends.
        bar.setProgress(100);
        touch.onStopTrackingTouch(bar);
        assertEquals(Set.of(TORCH, OFF), modesOver(activity, 450));

        click(activity, R.id.flashLight);
        // Turning the toggle off ends the strobe, with the same settle time before sampling.
        Thread.sleep(300);
        assertEquals(Set.of(OFF), modesOver(activity, 300));
    }

    @Test
    public void strobeAloneWritesTheCameraAndSurvivesAMissingOne() throws Exception {
        MainActivity activity = start(true);
        // The shadow of this activity's own camera, where DeviceCamera lists who wrote it.
        List<Thread> writers = ((DeviceCamera) Shadow.extract(camera(activity))).writers;
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(50);
        click(activity, R.id.flashLight);
        // While strobing, only the strobe thread writes the camera, never the main thread that
        // clicked.
        assertFalse(writers.contains(Thread.currentThread()));
        // Turning the toggle off stops that strobe before the second activity is built.
        click(activity, R.id.flashLight);

        activity = start(true);
        ReflectionHelpers.setField(activity, "camera", null);
        // Both fields are cleared, as on a device whose camera never opened; the strobe thread
        // must cope without them.
        ReflectionHelpers.setField(activity, "cameraParams", null);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The strobe thread's uncaught exceptions are collected rather than lost on a background
        // thread; the old handler is restored before the assert, so a failing assert leaves it in
        // place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(50);
        click(activity, R.id.flashLight);
        ((Thread) ReflectionHelpers.getField(activity, "strobeThread")).join();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void switchSoundPlaysOnAndOff() {
        // This key turns the switch sounds on; the settings test shows the same key behind the
        // switchButton box.
        settings.edit().putBoolean("checkbox_setting3", true).apply();
        List<DataSource> sounds = new ArrayList<>();
        for (int sound : new int[]{R.raw.light_switch_on, R.raw.light_switch_off}) {
            // The URI has to match the one the activity builds from the raw resource ids, or the
            // registered media info is never found.
            DataSource source = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound);
            // Each sound is a 100 ms clip with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
            sounds.add(source);
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order, so index 0 is the on sound and index 1 the off
        // sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = start(true);

        click(activity, R.id.flashLight);
        click(activity, R.id.flashLight);
        assertEquals(2, players.size());
        assertEquals(sounds.get(0), players.get(0).getDataSource());
        assertEquals(sounds.get(1), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void notificationFollowsTheTorchAndItsTapCloses() throws Exception {
        // This key turns the torch notification on.
        settings.edit().putBoolean("checkbox_setting2", true).apply();
        MainActivity activity = start(true);
        click(activity, R.id.flashLight);
        assertEquals(R.layout.custom_notification_lmn, torchNotification().contentView.getLayoutId());
        click(activity, R.id.flashLight);
        // Switching the torch off takes the notification away.
        assertNull(torchNotification());

        click(activity, R.id.flashLight);
        // Sending the content intent is the tap; it turns the torch off and closes the activity
        // once the looper is idled.
        torchNotification().contentIntent.send();
        idle();
        assertEquals(OFF, flashMode(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingTheTaskCancelsTheNotification() {
        settings.edit().putBoolean("checkbox_setting2", true).apply();
        MainActivity activity = start(true);
        click(activity, R.id.flashLight);
        assertNotNull(torchNotification());
        // The service is built on its own, and calling onTaskRemoved directly shows that the
        // cancel does not depend on the activity.
        Robolectric.buildService(MyService.class).create().get().onTaskRemoved(activity.getIntent());
        assertNull(torchNotification());
    }

    @Test
    public void settingsDialogOkSavesAndCancelKeeps() {
        settings.edit().putBoolean("checkbox_setting", true).putBoolean("checkbox_setting2", true).apply();
        // Granting this permission lets the dialog's brightness bar write the system setting.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The starting brightness, which the bar is expected to show when the dialog opens.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        MainActivity activity = start(true);

        click(activity, R.id.alertButton);
        SeekBar brightness = dialog().findViewById(R.id.settingsSeekbar);
        assertEquals(120, brightness.getProgress());
        brightness.setProgress(200);
        // The bar writes brightness when a touch ends, not on every change, so the test calls that
        // callback itself; the value is saved to preferences only on OK.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(200, settings.getInt("seekBar_progress", 0));

        // The boxes match the keys below in the same order: cbOnStart checkbox_setting,
        // cbOnNotification checkbox_setting2, cbScreenOn checkbox_setting1, switchButton
        // checkbox_setting3.
        int[] boxes = {R.id.cbOnStart, R.id.cbOnNotification, R.id.cbScreenOn, R.id.switchButton};
        // In the first round every box is flipped and then cancelled, so the second round must
        // find them unchanged (true, true, false, false) before flipping them again and pressing
        // OK.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            click(activity, R.id.alertButton);
            for (int i = 0; i < boxes.length; i++) {
                CompoundButton box = dialog().findViewById(boxes[i]);
                assertEquals(i < 2, box.isChecked());
                box.toggle();
            }
            press(button);
        }
        String[] keys = {"checkbox_setting", "checkbox_setting2", "checkbox_setting1", "checkbox_setting3"};
        for (int i = 0; i < keys.length; i++) {
            // Each default is the opposite of the expected value, so a key that was never written
            // fails: the first two must read false, the last two true.
            assertEquals(i >= 2, settings.getBoolean(keys[i], i < 2));
        }
        // Keep-screen-on was turned on by the second round and applies as soon as OK is pressed.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void turnOnAtStartLightsOnEveryResume() {
        // This key lights the torch at start.
        settings.edit().putBoolean("checkbox_setting", true).apply();
        MainActivity activity = start(true);
        assertEquals(TORCH, flashMode(activity));
        click(activity, R.id.flashLight);
        assertEquals(OFF, flashMode(activity));
        // Leaving and coming back relights the torch and checks the toggle again, even though the
        // user had switched it off.
        controller.pause().resume();
        assertEquals(TORCH, flashMode(activity));
        assertTrue(((CompoundButton) activity.findViewById(R.id.flashLight)).isChecked());
    }

    @Test
    public void keepScreenOnAddsTheFlagOnResume() {
        // This key makes the activity add the keep-screen-on flag when it resumes.
        settings.edit().putBoolean("checkbox_setting1", true).apply();
        MainActivity activity = start(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void menuShowsAndHidesTheRows() {
        MainActivity activity = start(true);
        int[] rows = {R.id.layout1, R.id.layout2, R.id.layout3};
        // The floating button toggles the three rows: the first click shows them, the second hides
        // them.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            click(activity, R.id.floatingActionButton);
            for (int row : rows) {
                assertEquals(visibility, activity.findViewById(row).getVisibility());
            }
        }
        // Each menu action also hides the rows it was opened from.
        for (int button : new int[]{R.id.alertButton, R.id.rate, R.id.feedback, R.id.more_app}) {
            click(activity, R.id.floatingActionButton);
            click(activity, button);
            for (int row : rows) {
                assertEquals(View.GONE, activity.findViewById(row).getVisibility());
            }
        }
    }

    @Test
    public void rateOpensTheMarketOrTheStorePage() throws Exception {
        MainActivity activity = start(true);
        // With no activity check in place, Robolectric accepts any started intent, so the market
        // link goes through first.
        click(activity, R.id.rate);
        assertEquals("market://details?id=com.example.flashlight", startedUri().toString());
        browserOnly();
        // Now that market links cannot resolve, the app falls back to the store web page.
        click(activity, R.id.rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.flashlight", startedUri().toString());
    }

    @Test
    public void feedbackOffersAnEmailChooser() {
        MainActivity activity = start(true);
        click(activity, R.id.feedback);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels inside the chooser as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Feedback about Flashlight", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void moreAppsOpensTheMarketSearchOrTheDeveloperPage() throws Exception {
        MainActivity activity = start(true);
        click(activity, R.id.more_app);
        // Only the scheme is checked for the market search link.
        assertEquals("market", startedUri().getScheme());
        browserOnly();
        click(activity, R.id.more_app);
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=en", startedUri().toString());
    }

    @Test
    public void backWithTheTorchOnKeepsTheActivity() {
        MainActivity activity = start(true);
        click(activity, R.id.flashLight);
        // With the torch on, back only moves the task to the back, so the activity stays alive and
        // the torch stays lit.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        activity = start(true);
        click(activity, R.id.flashLight);
        click(activity, R.id.flashLight);
        // With the torch off, back closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryTemperatureShowsInCelsius() {
        // Sent before start so the receiver gets it as soon as it registers; the value is in
        // tenths of a degree, so 325 shows as 32.5 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 325));
        MainActivity activity = start(true);
        assertEquals("32.5 \u00B0C", ((TextView) activity.findViewById(R.id.batteryTemperature)).getText().toString());
    }

    @Test
    public void destroyReleasesTheCameraAndCancelsTheNotification() {
        settings.edit().putBoolean("checkbox_setting2", true).apply();
        MainActivity activity = start(true);
        click(activity, R.id.flashLight);
        Camera camera = camera(activity);
        // A full teardown must release the camera, stop its preview, cancel the notification and
        // unregister the battery receiver.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertNull(torchNotification());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }
}
