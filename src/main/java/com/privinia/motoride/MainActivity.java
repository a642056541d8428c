/*
 * Plays a looping engine sound whose playback rate follows the device's tilt, with a menu screen,
 * a selection screen of three engines and a play screen. Every screen change goes through
 * showScreen, which counts changes to show an interstitial on every second one, cancels any switch
 * still pending and posts the new one on a Handler. mainScreen and isStarted together decide
 * whether accelerometer events change the sound, and choose selects both the sample and the
 * play-screen image. The sound stops in onStop, restarts in onStart if the engine was on, and the
 * sensor listener and SoundPool are released in onDestroy.
 */
package com.privinia.motoride;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private static final String TAG = "MainActivity";

    private GAdv adv;

    private boolean mainScreen = true;
    private int countGames = 0;
    /**
     * One-based engine index 1 to 3, used as soundList position choose - 1 and in the drawable
     * name handler_0 plus choose.
     */
    private int choose = 1;
    private boolean isStarted = false;
    /**
     * Last computed rate, also the starting rate when playback begins.
     */
    private float currentPitch = 1;

    private ArrayList<Integer> soundList = new ArrayList<>();
    private SoundPool sp;
    /**
     * Stream ID returned by SoundPool.play; stopMusic and setRate act on this stream.
     */
    private int streamId;
    private int displayW;
    private int displayH;
    private float x;
    private float y;
    private float z;
    private SensorManager sensorManager;
    private ProgressBar progress;
    private Runnable run;
    final Handler startHdl = new Handler();
    final Runnable startRun = new Runnable() {
        public void run() {
            findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
            startMusic();
        }
    };
    private SFun sFun;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(!mainScreen && isStarted) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                x=event.values[0];
                y=event.values[1];
                z=event.values[2];
                // Engine pitch follows the tilt, clamped to [0.5, 2.0]
                currentPitch = Math.abs(x/7f);
                if(currentPitch < 0.5f) currentPitch = 0.5f;
                if(currentPitch > 2.0f) currentPitch = 2.0f;
                // The bar reads 0 at x = 3 and grows with distance from it: x = 9.8 gives 102, x =
                // -3 gives 90.
                progress.setProgress((int) (Math.abs(x-3)*15));
                // Changing the rate of the running loop alters its pitch without restarting the
                // sound.
                sp.setRate(streamId, currentPitch);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // GAdv searches the content view for its banner, so it must be created after
        // setContentView.
        adv = new GAdv(this);
        sFun = new SFun(this);

        setSizes();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Events arrive on every screen at the fastest rate; onSensorChanged ignores them until
        // the play screen is shown and the engine is on.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);

        for (int i = 1; i <= 3; i++) {
            final int chooseIndex = i;
            // The buttons are found by the names choose1 to choose3, and each listener keeps its
            // own copy of the index.
            int chooseId = getResources().getIdentifier("choose"+i, "id", getPackageName());
            findViewById(chooseId).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setChoose(chooseIndex);
                }
            });
        }

        // The three samples are loaded in order, so their sample IDs sit at positions 0 to 2 of
        // soundList.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        soundList.add(sp.load(this, R.raw.en1, 1));
        soundList.add(sp.load(this, R.raw.en2, 1));
        soundList.add(sp.load(this, R.raw.en3, 1));

        progress=findViewById(R.id.progress);
        progress.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.scale_field, null));

    }

    /**
     * Records the default display's size in pixels.
     */
    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;
    }

    /**
     * The change of screen goes through showScreen, so picking an engine also counts toward an
     * interstitial.
     */
    private void setChoose(int ch) {
        choose = ch;
        showScreen(2);
    }

    private void startMusic() {
        // Stopping the previous stream first keeps a single loop playing; loop -1 repeats the
        // sample until it is stopped.
        stopMusic();
        streamId = sp.play(soundList.get(choose - 1), 1, 1, 0,-1, currentPitch);
    }

    private void stopMusic() {
        sp.stop(streamId);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startengine:
                // Turning the engine off also resets the bar to 0.
                if(isStarted) {
                    isStarted = false;
                    progress.setProgress(0);
                    stopMusic();
                } else {
                    isStarted = true;
                    startMusic();
                }

                break;
            case R.id.button1_start:
                showScreen(1);
                break;
            case R.id.button2_more:
                // The market scheme needs a store app; if none can handle it,
                // ActivityNotFoundException switches to the web address.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Studio")));
                }
                break;
        }
    }

    /**
     * Screen 0 is the menu, 1 is engine selection and 2 is play; any other value switches nothing
     * but still counts for the ad.
     */
    private void showScreen(final int screen) {
        showAd();
        // Removing pending callbacks means only the most recent request to change screens runs.
        hdl.removeCallbacksAndMessages(null);
        run = new Runnable() {
            public void run() {
                switch (screen) {
                    case 0:
                        showStart();
                        break;
                    case 1:
                        showSelect();
                        break;
                    case 2:
                        showPlay();
                        break;
                }
            }
        };
        hdl.post(run);
    }

    private Handler hdl = new Handler();
    private void showSelect() {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
    }

    private void showPlay() {
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
        // For example, choose 2 looks up the drawable handler_02; getIdentifier returns 0 when no
        // such name exists.
        int chooseIdBack = getResources().getIdentifier("handler_0"+choose, "drawable", getPackageName());
        ((ImageView)findViewById(R.id.image)).setImageResource(chooseIdBack);
        // Clearing mainScreen lets sensor events change the sound once the engine is started.
        mainScreen = false;
    }

    private void showStart() {
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.menu).requestLayout();
        findViewById(R.id.menu).invalidate();
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.INVISIBLE);
        // Going back to the menu stops the sound and resets the state, so sensor events are
        // ignored again.
        stopMusic();
        progress.setProgress(0);
        mainScreen = true;
        isStarted = false;
    }

    public void showAd() {
        // The first call sees 0 and shows nothing, the second sees 1 and shows the ad, so every
        // second screen change shows the interstitial without delay.
        if(countGames % 2 != 0) {
            adv.showAD(0);
        }
        countGames++;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The accelerometer listener registered in onCreate and the sound pool are released only here.
        sensorManager.unregisterListener(this);
        sp.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the engine sound again if it was running when onStop silenced it.
        if(isStarted) startMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStarted is left unchanged here so that onStart can resume the sound.
        stopMusic();
    }

    @Override
    public void onBackPressed() {
        // The menu is hidden on the selection and play screens, so Back returns to the menu there;
        // on the menu it falls through to the default Back behaviour.
        if(findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            showScreen(0);
        } else {
            super.onBackPressed();
        }
    }

}
