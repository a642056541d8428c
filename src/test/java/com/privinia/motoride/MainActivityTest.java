/*
 * Robolectric tests that drive MainActivity through its menu, bike-choice and play screens by
 * clicks, back presses and accelerometer events, then check visibility, started intents, ad log
 * lines and the sound pool. setUp puts a fake accelerometer into the sensor service before the
 * activity is built, and every test starts from that freshly set-up activity. The SoundPool shadow
 * records the last stopped stream and the last rate, so engine sound can be checked without audio.
 * Ad activity is read back from the log lines under the "AdView" and "InterstitialAd" tags.
 */
package com.privinia.motoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingSoundPool.class)
public class MainActivityTest {

    /** The host's SoundPool, which also keeps the last stream stopped and the last rate set. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * -1 means nothing has been stopped yet; the tests expect stream 1 once the engine is
         * stopped.
         */
        int stoppedStream = -1;
        /**
         * Starts at 0, so a test can show that a tilt left the rate untouched.
         */
        float rate;

        @Implementation
        protected void stop(int streamId) {
            stoppedStream = streamId;
        }

        @Implementation
        protected void setRate(int streamId, float rate) {
            this.rate = rate;
        }
    }

    /**
     * Created once per test instance and registered in setUp before the activity exists, so the
     * sensor is already there when the activity's lifecycle runs.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        // setup() runs the activity through create, start, resume and visible, so each test begins
        // on the menu screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs any work posted by the click before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // A full back press needs both the down and the up event, as a real key press sends.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tilt(float x) {
        // Only x varies; z carries about one g of gravity and y stays 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
    }

    private RecordingSoundPool soundPool() {
        // Reads the activity's field "sp" by reflection; the @Config shadows entry makes
        // Shadow.extract return a RecordingSoundPool.
        return Shadow.extract(ReflectionHelpers.getField(activity, "sp"));
    }

    private int progress() {
        return ((ProgressBar) activity.findViewById(R.id.progress)).getProgress();
    }

    /**
     * Hidden screens are expected to be INVISIBLE, not GONE, so a GONE view fails this check.
     */
    private void assertShown(int shown, int... hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        for (int id : hidden) assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void launchShowsTheMenuFullScreenAndLoadsBothAds() {
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertShown(R.id.menu, R.id.choose_layout, R.id.inner_layout);
        String devices = Arrays.asList(activity.getResources().getStringArray(R.array.devices_id)).toString();
        // Comparing whole lists checks there is exactly one banner load, made with every
        // configured test device.
        assertEquals(Arrays.asList("banner loaded, test devices " + devices), logs("AdView"));
        assertEquals(Arrays.asList(activity.getString(R.string.adv_inter) + " loaded, test devices " + devices),
                logs("InterstitialAd"));
    }

    @Test
    public void startShowsTheBikeChoice() {
        click(R.id.button1_start);
        assertShown(R.id.choose_layout, R.id.menu, R.id.inner_layout);
        for (int id : new int[] {R.id.choose1, R.id.choose2, R.id.choose3}) assertTrue(activity.findViewById(id).isShown());
    }

    @Test
    public void theChosenBikeIsShownOnThePlayScreen() {
        click(R.id.button1_start);
        click(R.id.choose1);
        assertShown(R.id.inner_layout, R.id.menu, R.id.choose_layout);
        ImageView image = activity.findViewById(R.id.image);
        assertEquals(R.drawable.handler_01, shadowOf(image.getDrawable()).getCreatedFromResId());
        back();
        click(R.id.button1_start);
        click(R.id.choose3);
        assertEquals(R.drawable.handler_03, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void moreOpensTheStoreSearchOrElseTheWebStore() {
        click(R.id.button2_more);
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Example+Studio", store.getDataString());

        // Only a browser is installed: the market: intent finds no app.
        ComponentName browser = new ComponentName("browser", "browser.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        // With activity checks on, starting an intent that no installed activity resolves throws,
        // so the market intent now fails and only the http one can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.button2_more);
        Intent webStore = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://play.google.com/store/search?q=pub:Example+Studio", webStore.getDataString());
        // Null proves the http intent was the only one started by the second click.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backReturnsToTheMenuWithTheEngineStoppedAndFromTheMenuFinishes() {
        click(R.id.button1_start);
        back();
        assertShown(R.id.menu, R.id.choose_layout, R.id.inner_layout);
        click(R.id.button1_start);
        click(R.id.choose2);
        click(R.id.startengine);
        // Tilting while the engine runs moves the bar, so the later 0 shows that back reset it.
        tilt(9);
        back();
        assertShown(R.id.menu, R.id.choose_layout, R.id.inner_layout);
        // The stream id 1 is the one the test expects from the first playback.
        assertEquals(1, soundPool().stoppedStream);
        assertEquals(0, progress());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterstitialShowsOnEverySecondScreenChange() {
        String unit = activity.getString(R.string.adv_inter);
        // Starts with the single load line from launch. The screen changes then are start (1st, no
        // ad), choose2 (2nd: shown, then reload), back (3rd, no ad), start (4th: shown, then
        // reload).
        List<String> expected = new ArrayList<>(logs("InterstitialAd"));
        click(R.id.button1_start);
        assertEquals(expected, logs("InterstitialAd"));
        click(R.id.choose2);
        expected.add(unit + " shown");
        // After each show a new load logs the same unit and devices, so its line equals the launch
        // line.
        expected.add(expected.get(0));
        assertEquals(expected, logs("InterstitialAd"));
        back();
        assertEquals(expected, logs("InterstitialAd"));
        click(R.id.button1_start);
        expected.add(unit + " shown");
        expected.add(expected.get(0));
        assertEquals(expected, logs("InterstitialAd"));
    }

    @Test
    public void theEngineButtonLoopsTheChosenBikesSoundAndStopsIt() {
        click(R.id.button1_start);
        click(R.id.choose3);
        click(R.id.startengine);
        // Choosing the third bike must play the raw resource en3 exactly once; a loop value of -1
        // makes SoundPool repeat the sound until stopped.
        List<ShadowSoundPool.Playback> played = soundPool().getResourcePlaybacks(R.raw.en3);
        assertEquals(1, played.size());
        assertEquals(-1, played.get(0).loop);
        tilt(9);
        click(R.id.startengine);
        assertEquals(1, soundPool().stoppedStream);
        assertEquals(0, progress());
    }

    @Test
    public void tiltSetsTheRateAndTheBarOnlyWhileTheEngineRunsOnThePlayScreen() {
        // This tilt comes on the menu and the next one comes before the engine starts; the asserts
        // after both expect rate and bar still at 0.
        tilt(9);
        click(R.id.button1_start);
        click(R.id.choose1);
        tilt(9);
        assertEquals(0, soundPool().rate, 0);
        assertEquals(0, progress());
        click(R.id.startengine);
        tilt(9);
        // For x = 9 the expected rate is 9/7 (about 1.286) and the bar reads 90.
        assertEquals(9 / 7f, soundPool().rate, 1e-6);
        assertEquals(90, progress());
        // For x = 3 the test expects rate 0.5, not 3/7 (about 0.43), and an empty bar.
        tilt(3);
        assertEquals(0.5f, soundPool().rate, 0);
        assertEquals(0, progress());
        // For x = -21 the test expects rate 2.0.
        tilt(-21);
        assertEquals(2.0f, soundPool().rate, 0);
    }

    @Test
    public void stopSilencesTheEngineAndDestroyUnregistersTheSensor() {
        click(R.id.button1_start);
        click(R.id.choose1);
        click(R.id.startengine);
        // Pausing and stopping must stop the engine stream while the accelerometer listener stays
        // registered; only destroy removes it.
        controller.pause().stop();
        assertEquals(1, soundPool().stoppedStream);
        assertTrue(sensors.hasListener(activity, accelerometer));
        controller.destroy();
        // The overload without a sensor checks that no listener of the activity remains on any
        // sensor.
        assertFalse(sensors.hasListener(activity));
    }
}
