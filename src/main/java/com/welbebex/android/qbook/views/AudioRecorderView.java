/*
 * Records microphone audio into numbered MP4 part files named by the current language setting and
 * page number, and draws a live level meter and elapsed-time bar on a transparent surface above
 * the window. start() deletes old parts and begins part 1 with a countdown. pause() stops the
 * part. resume() begins the next part with the remaining time. mergeAudioFiles() joins the parts
 * in order into one file and deletes them. A 50 ms countdown tick reads the recorder's amplitude,
 * updates the shared rectangle fields and wakes the paint thread, which waits on the holder's
 * monitor and redraws. The paint thread starts in surfaceCreated and ends in surfaceDestroyed,
 * onFinish or mergeAudioFiles.
 */
package com.welbebex.android.qbook.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.events.FinishRecordingEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The lint check is suppressed because the only constructor takes a page number as well as a
 * Context, so the view must be built in code rather than inflated from a layout.
 */
@SuppressLint("ViewConstructor")
public class AudioRecorderView extends SurfaceView implements Constants, SurfaceHolder.Callback, Runnable {

    private final static String TAG = "AudioRecorderView";
    /**
     * Total recording budget shared across all parts of one take; the elapsed-time bar is scaled
     * against it.
     */
    private final static int MAX_RECORDING_MILLIS = 30000;

    /**
     * Also the monitor the tick and the paint thread use for wait/notify.
     */
    private final SurfaceHolder holder;
    /**
     * Loop flag of the paint thread; volatile so a change made on another thread is seen by run().
     */
    private volatile boolean running = false;
    private Thread paintThread = null;
    /**
     * Surface size in pixels, taken from the surface frame in surfaceCreated; zero until then, and
     * run() draws nothing while either is zero.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Null until the first startRecording and again after surfaceDestroyed releases it; between
     * parts it is reset and reused.
     */
    public MediaRecorder recorder;

    private final Paint borderStroke;
    private final Paint scaleStroke;
    private final Paint backgroundFill;
    private final Paint amplitudeFillGreen;
    private final Paint amplitudeFillOrange;
    private final Paint amplitudeFillRed;
    private final Paint amplitudeFillGreenDark;
    private final Paint amplitudeFillOrangeDark;
    private final Paint amplitudeFillRedDark;
    private final Paint amplitudeFillGray;
    private final Paint maxAmplitudeFill;
    private final Paint elapsedTimeFill;

    private final Path amplitudeScalePath;

    /**
     * Track of the elapsed-time bar; elapsedTimeRect shares its left, top and bottom and grows
     * rightwards over it.
     */
    private final RectF elapsedTimeInstrumentRect;
    private final RectF elapsedTimeRect;
    /**
     * maxAmplitudeRect spans from the meter's left edge to the peak position, and the indicator is
     * the one step of width scaleWidth that ends there; run() compares bars against both.
     */
    private final RectF maxAmplitudeIndicatorRect;
    private final RectF maxAmplitudeRect;
    private final RectF amplitudeRect;

    /**
     * Filled width of the elapsed-time bar in pixels, recomputed on every tick.
     */
    private float elapsedTimeRectValue;
    /**
     * Width the amplitude fraction is scaled to; initInstruments sets it from the elapsed-time
     * track and each frame of run() overwrites it with the rounded meter width.
     */
    private float instrumentWidth;
    private float scaleWidth;

    /**
     * Peak-hold level in the range 0 to 0.99 (0.9 clamp times 1.1), decayed on each tick.
     */
    private float peak = 0;
    private CountDownTimer countDownTimer;
    private final int pageNumber;
    /**
     * Remaining countdown time at the last tick; resume() starts the next part's countdown from
     * it.
     */
    private long millisUntilFinishedSaved = 0;
    /**
     * One-based suffix of the part file getRecordingAudioFile names; start() sets it to 1 and
     * resume() increments it.
     */
    private int videoPartNumber = 1;

    public AudioRecorderView(Context context, int pageNumber) {
        super(context);
        setZOrderOnTop(true);
        // Throws ClassCastException if the view is created with a Context that is not an Activity.
        Activity activityContext = (Activity) context;
        this.pageNumber = pageNumber;

        holder = getHolder();
        // Translucent format plus setZOrderOnTop lets the surface sit over the window with
        // transparent pixels showing what is beneath.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);

        borderStroke = new Paint();
        scaleStroke = new Paint();
        backgroundFill = new Paint();
        amplitudeFillGreen = new Paint();
        amplitudeFillOrange = new Paint();
        amplitudeFillRed = new Paint();
        amplitudeFillGreenDark = new Paint();
        amplitudeFillOrangeDark = new Paint();
        amplitudeFillRedDark = new Paint();
        amplitudeFillGray = new Paint();
        maxAmplitudeFill = new Paint();
        elapsedTimeFill = new Paint();

        amplitudeScalePath = new Path();

        elapsedTimeInstrumentRect = new RectF();
        elapsedTimeRect  = new RectF();
        maxAmplitudeIndicatorRect = new RectF();
        maxAmplitudeRect = new RectF();
        amplitudeRect = new RectF();

        // Paint colours are fixed once here; instrument geometry waits for surfaceCreated because
        // the size is unknown until then.
        initPaints();
    }

    /**
     * Part files from an earlier take are deleted first so a later merge cannot pick them up.
     */
    public void start() {
        removeExistingFiles();
        videoPartNumber = 1;
        // The first countdown is 100 ms longer than the budget, so early ticks give an elapsed
        // time slightly below zero.
        int startMillsecs = MAX_RECORDING_MILLIS + 100;
        startRecording(startMillsecs);
    }

    /**
     * Only the current part is finalised; the remaining time stays in millisUntilFinishedSaved for
     * resume().
     */
    public void pause() {
        stop();
    }

    /**
     * The next part gets the next suffix and only the time left; e.g. paused with 12000 ms left,
     * the new countdown runs 12000 ms and its first tick shows 18000 ms elapsed.
     */
    public void resume() {
        videoPartNumber ++;
        startRecording(millisUntilFinishedSaved);
    }

    /**
     * Parts are found by consecutive numbers from 1, stopping at the first missing one; the merged
     * file is written to the name without a part suffix, and the parts are deleted afterwards even
     * if merging fails.
     */
    public void mergeAudioFiles() {
        // Lets the paint loop exit after its current wait.
        running = false;
        File externalStorage = Environment.getExternalStorageDirectory();
        String packageName = getContext().getPackageName();
        String dir = externalStorage.getAbsolutePath() + "/Android/data" + File.separatorChar + packageName;

        List<Movie> tracks = new ArrayList<Movie>();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        // The language is read again here, so it must match the setting used while the parts were
        // recorded or no part names will match.
        String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());

        File dataDir = new File(dir);
        try {
            if (dataDir.exists()) {
                // Scans at most 50 parts; the first absent number ends the scan.
                for (int partNumber = 1; partNumber <= 50; partNumber++) {
                    File recordedAudioFile = new File(dataDir, "recording_" + currentLanguage + "_" + pageNumber + "_" + partNumber + ".mp4");

                    if (recordedAudioFile.exists() == false) {
                        break;
                    }

                    Log.i("KIWA_I", recordedAudioFile.getPath());
                    Log.i("KIWA_I", recordedAudioFile.getAbsolutePath());

                    // Each part is parsed into an mp4parser Movie; a parse failure throws
                    // IOException and skips the whole merge.
                    tracks.add(MovieCreator.build(recordedAudioFile.getPath()));
                }
            }

            if (tracks.size() > 0) {
                List<Track> videoTracks = new LinkedList<Track>();
                List<Track> audioTracks = new LinkedList<Track>();
                for (Movie m : tracks) {
                    for (Track t : m.getTracks()) {
                        // "soun" and "vide" are the ISO media handler types for audio and video
                        // tracks; other track types are dropped.
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                    }
                }

                Movie result = new Movie();

                if (audioTracks.size() > 0) {
                    // AppendTrack plays the given tracks back to back in list order, i.e. part 1,
                    // part 2, and so on.
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (videoTracks.size() > 0) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }

                // The merged output replaces any earlier merged file for this language and page.
                File recordedAudioFile = new File(dataDir, "recording_" + currentLanguage + "_" + pageNumber + ".mp4");

                Container out = new DefaultMp4Builder().build(result);
                // Mode "rw" creates the file if needed but does not shorten an existing one, which
                // is why the truncate follows.
                FileChannel fc = new RandomAccessFile(recordedAudioFile, "rw").getChannel();
                fc.truncate(0); // an earlier, longer take's bytes must not remain
                out.writeContainer(fc);
                fc.close();
            }
        } catch (IOException e) {
            // On failure the error is only printed; no merged file may have been written, yet the
            // parts are still removed below.
            e.printStackTrace();
        }

        // Deletes the parts, leaving only the merged file.
        removeExistingFiles();
    }

    /**
     * Reuses one MediaRecorder across parts. Source, then output format, then encoder, then output
     * file, then prepare, then start is the order MediaRecorder requires. If setup fails, an
     * error is logged and the countdown does not start (the recorder is not recording).
     */
    public void startRecording(long startMillsecs) {
        // The file name uses the current videoPartNumber, so start() or resume() must set it
        // before this call.
        File audioFile = getRecordingAudioFile();

        // A released recorder was set to null, so a fresh one is made here after surfaceDestroyed.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(192000);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());

            recorder.prepare();
            recorder.start();

            Log.i("KIWA_I", "Set Can Stop True 3");
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            return;
        }

        // Ticks every 50 ms until startMillsecs run out; stop() cancels it, so no more ticks and
        // no onFinish.
        countDownTimer = new CountDownTimer(startMillsecs, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saved on every tick so pause() can hand the remaining time to resume().
                millisUntilFinishedSaved = millisUntilFinished;
                float elapsedTime = MAX_RECORDING_MILLIS - millisUntilFinished;
                // Width is proportional to elapsed budget; e.g. a 666 px track at 15000 ms
                // remaining gives 666 × 15000 / 30000 = 333 px.
                elapsedTimeRectValue = (elapsedTimeInstrumentRect.right - elapsedTimeInstrumentRect.left) * (elapsedTime) / MAX_RECORDING_MILLIS;
                elapsedTimeRect.right = elapsedTimeInstrumentRect.left + elapsedTimeRectValue;

                boolean paintRequired = true;

                if (paintRequired) {
                    // getMaxAmplitude gives the highest sample since the last call (0 to 32767),
                    // so dividing by 32768 yields a fraction below 1, then clamped to 0.02..0.9.
                    float amplitude = (float) recorder.getMaxAmplitude() / 32768;

                    if (amplitude < 0.02f) {
                        amplitude = 0.02f;
                    } else if (amplitude > 0.9f) {
                        amplitude = 0.9f;
                    }

                    // Peak jumps up immediately and decays slowly towards the current amplitude
                    peak = (amplitude * 1.1f) > peak ? (amplitude * 1.1f) : peak - ((peak - amplitude) * 0.1f);

                    // The peak is turned into whole meter steps; e.g. instrumentWidth 678, peak
                    // 0.47, scaleWidth 13.958 gives round(22.83) = 23 steps, so the right edge is
                    // left + 321 px.
                    int steps = Math.round(instrumentWidth * peak / scaleWidth);
                    maxAmplitudeRect.right = Math.round(maxAmplitudeRect.left + steps * scaleWidth);
                    maxAmplitudeIndicatorRect.right = maxAmplitudeRect.right;
                    maxAmplitudeIndicatorRect.left = maxAmplitudeRect.right - scaleWidth;

                    // Same step rounding for the current, undecayed amplitude.
                    steps = Math.round(instrumentWidth * amplitude / scaleWidth);
                    amplitudeRect.right = Math.round(amplitudeRect.left + steps * scaleWidth);

                    // Wakes the paint thread so the new values are drawn without waiting for the
                    // 2500 ms timeout.
                    paintNotifcation();
                }
            }

            @Override
            public void onFinish() {
                // Stops the paint loop; the recorder is not stopped here, only the finish event is
                // posted on the application's event bus.
                running = false;
                QBookApplication.getEventBus().post(new FinishRecordingEvent());
            }
        };
        countDownTimer.start();
    }

    @Override
    public void run() {
        // The running flag is checked only between frames, so a thread sleeping in the wait exits
        // once it is notified or the timeout passes.
        while (running) {
            // wait() inside waitForPaintNotification needs this monitor, and it releases it while
            // waiting so paintNotifcation can get in.
            synchronized (holder) {
                if (holder != null && holder.getSurface().isValid()) {
                    Canvas canvas = holder.lockCanvas();
                    if (canvas != null && width > 0 && height > 0) {
                        // Clearing to transparent each frame avoids drawing over the previous
                        // frame.
                        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

                        // Amplitude-Scale
                        float left = width * 224 / 950;
                        // The ints divide before conversion; e.g. width 950 and height 185 give
                        // left 224, top 100, bottom 128, meter width 678.
                        float top = height * 100 / 185;
                        float bottom = top + (height * 28 / 185);
                        float amplitudeWidth = width * 678 / 950;
                        float amplitudeHeight = Math.round(height * 0.07f);
                        float right = left + amplitudeWidth;

                        float rectWidth = Math.round(right - left);

                        // The meter is divided into 48 equal steps; e.g. 678 / 48 = 14.125 px per
                        // step.
                        float scaleStep = amplitudeWidth / 48f;

                        // Overwrites the value initInstruments set, so ticks after the first frame
                        // scale against this rounded meter width.
                        instrumentWidth = rectWidth;
                        scaleStroke.setStrokeWidth(scaleWidth);

                        // Every second step is drawn, leaving gaps: steps 0 to 26 make 14 green
                        // bars, 28 and 30 make 2 orange, 32 to 46 make 8 red, 24 bars in all.
                        for (int i = 0; i < 28; i += 2) {
                            RectF rect = new RectF();
                            rect.left = (left + (i * scaleStep));
                            rect.top = top;
                            rect.right = rect.left + scaleStep;
                            rect.bottom = bottom;

                            // Bars reaching past the peak indicator are gray; bars strictly inside
                            // the peak span use the dark shade; others, such as the first bar,
                            // whose left equals the span's left, use the bright shade.
                            if (rect.right > maxAmplitudeIndicatorRect.right) {
                                canvas.drawRect(rect, amplitudeFillGray);
                            } else if (rect.left > maxAmplitudeRect.left && rect.right < maxAmplitudeRect.right) {
                                canvas.drawRect(rect, amplitudeFillGreenDark);
                            } else {
                                canvas.drawRect(rect, amplitudeFillGreen);
                            }
                        }

                        // Same colour rule, orange band.
                        for (int i = 28; i < 32; i += 2) {
                            RectF rect = new RectF();
                            rect.left = (left + (i * scaleStep));
                            rect.top = top;
                            rect.right = rect.left + scaleStep;
                            rect.bottom = bottom;

                            if (rect.right > maxAmplitudeIndicatorRect.right) {
                                canvas.drawRect(rect, amplitudeFillGray);
                            } else if (rect.left > maxAmplitudeRect.left && rect.right < maxAmplitudeRect.right) {
                                canvas.drawRect(rect, amplitudeFillOrangeDark);
                            } else {
                                canvas.drawRect(rect, amplitudeFillOrange);
                            }

                        }
                        // Same colour rule, red band.
                        for (int i = 32; i < 48; i += 2) {
                            RectF rect = new RectF();
                            rect.left = (left + (i * scaleStep));
                            rect.top = top;
                            rect.right = rect.left + scaleStep;
                            rect.bottom = bottom;

                            if (rect.right > maxAmplitudeIndicatorRect.right) {
                                canvas.drawRect(rect, amplitudeFillGray);
                            } else if (rect.left > maxAmplitudeRect.left && rect.right < maxAmplitudeRect.right) {
                                canvas.drawRect(rect, amplitudeFillRedDark);
                            } else {
                                canvas.drawRect(rect, amplitudeFillRed);
                            }
                        }

                        // Elapsed-time track first, then its filled part on top.
                        canvas.drawRect(elapsedTimeInstrumentRect, backgroundFill);
                        canvas.drawRect(elapsedTimeRect, elapsedTimeFill);
                        // Posting happens only when a canvas was locked and the size is known; an
                        // unlocked canvas is not posted.
                        holder.unlockCanvasAndPost(canvas);
                    }
                    // Sleeps until the next tick's notify or 2500 ms, so the meter is redrawn at
                    // least that often even without ticks.
                    waitForPaintNotification();
                }
            }
        }
    }

    /**
     * Deletes consecutive parts from 1 and stops at the first missing number, so a part after a
     * gap is left in place; delete results are ignored.
     */
    private void removeExistingFiles() {
        File externalStorage = Environment.getExternalStorageDirectory();
        String packageName = getContext().getPackageName();
        String dir = externalStorage.getAbsolutePath() + "/Android/data" + File.separatorChar + packageName;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());

        File dataDir = new File(dir);
        if (dataDir.exists()) {
            for (int partNumber = 1; partNumber <= 50; partNumber++) {
                File recordedAudioFile = new File(dataDir, "recording_" + currentLanguage + "_" + pageNumber + "_" + partNumber + ".mp4");

                if (recordedAudioFile.exists() == false) {
                    break;
                }

                recordedAudioFile.delete();
            }
        }
    }

    /**
     * Creates the app data directory on external storage when absent and returns the path of the
     * current part.
     */
    private File getRecordingAudioFile() {
        File externalStorage = Environment.getExternalStorageDirectory();
        String packageName = getContext().getPackageName();
        String dir = externalStorage.getAbsolutePath() + "/Android/data" + File.separatorChar + packageName;

        File dataDir = new File(dir);
        if (dataDir.exists() == false) {
            dataDir.mkdirs();
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
        // The logged name lacks the part suffix that the returned path carries.
        Log.d("getRecordingAudioFile", "Audio-FileName: recording_" + currentLanguage + "_" + pageNumber + ".mp4");

        return new File(dataDir, "recording_" + currentLanguage + "_" + pageNumber + "_" + videoPartNumber + ".mp4");
    }

    /**
     * Cancelling the countdown first keeps ticks from calling getMaxAmplitude on a recorder that
     * is stopping.
     */
    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Nothing was ever recorded if the recorder was never created or has been released.
        if (recorder == null) {
            return;
        }
        // MediaRecorder.stop throws if it was not recording or no data was captured; the error is
        // logged and the recorder is still reset.
        try {
            recorder.stop();
        } catch (Exception e) {
            Log.w(TAG, "Error: " + e.toString());
        }
        // Reset returns the recorder to its idle state so startRecording can configure it again.
        recorder.reset();
    }

    // ############################
    // ###   Private Methods    ###
    // ############################

    private void paintNotifcation() {
        // notify must be called while holding the monitor; it wakes the paint thread waiting in
        // run().
        synchronized (holder) {
            holder.notify();
        }
    }

    /**
     * Callers must hold the holder monitor, as run() does, or wait() throws
     * IllegalMonitorStateException.
     */
    private void waitForPaintNotification() {
        try {
            // Times out after 2500 ms; an interrupt is only logged and the loop goes on while
            // running is true.
            holder.wait(2500);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // ##############################################
    // ###   SurfaceHolder.Callback-Listeners   #####
    // ##############################################

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Size is taken once here; surfaceChanged ignores later size changes.
        height = holder.getSurfaceFrame().bottom - holder.getSurfaceFrame().top;
        width = holder.getSurfaceFrame().right - holder.getSurfaceFrame().left;

        // Geometry must be set before the paint thread starts drawing with it.
        initInstruments(width, height);

        // Set before the thread starts so run() does not exit at once.
        running = true;
        paintThread = new Thread(this);
        paintThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the paint loop (and waits for it), stops recording, and releases the recorder's
        // native resources.
        running = false;
        paintNotifcation();
        stop();
        if (recorder != null) {
            recorder.release();
            recorder = null; // a later start or resume makes a new one
        }
        try {
            paintThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sets only colour, style and stroke; each Paint is built once in the constructor and reused
     * for every frame.
     */
    private void initPaints() {
        borderStroke.setColor(Color.BLACK);
        borderStroke.setStrokeWidth(3f);
        borderStroke.setStyle(Paint.Style.STROKE);
        borderStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        scaleStroke.setColor(Color.BLACK);
        scaleStroke.setStrokeWidth(5f);
        scaleStroke.setStyle(Paint.Style.STROKE);
        scaleStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        backgroundFill.setColor(Color.argb(255, 235, 255, 213));
        backgroundFill.setStyle(Paint.Style.FILL);

        elapsedTimeFill.setColor(Color.BLACK);
        elapsedTimeFill.setStyle(Paint.Style.FILL);

        amplitudeFillGreen.setColor(Color.GREEN);
        amplitudeFillGreen.setStyle(Paint.Style.FILL);

        amplitudeFillGray.setColor(Color.GRAY);
        amplitudeFillGray.setStyle(Paint.Style.FILL);

        amplitudeFillGreenDark.setColor(Color.argb(255, 0, 185, 0));
        amplitudeFillGreenDark.setStyle(Paint.Style.FILL);

        amplitudeFillOrange.setColor(Color.argb(255, 255, 146, 0));
        amplitudeFillOrange.setStyle(Paint.Style.FILL);

        amplitudeFillOrangeDark.setColor(Color.argb(255, 199, 114, 0));
        amplitudeFillOrangeDark.setStyle(Paint.Style.FILL);

        amplitudeFillRed.setColor(Color.RED);
        amplitudeFillRed.setStyle(Paint.Style.FILL);

        amplitudeFillRedDark.setColor(Color.argb(255, 203, 0, 0));
        amplitudeFillRedDark.setStyle(Paint.Style.FILL);

        maxAmplitudeFill.setColor(Color.rgb(0, 102, 0));
        maxAmplitudeFill.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets geometry on a 950 by 185 design grid scaled to the surface; e.g. width 950, height 185
     * gives the time track from x 224 to 890 and y 60 to 79.
     */
    private void initInstruments(float width, float height) {
        float left = 224f * width / 950;
        // The meter width here is 670 units, while run() draws with 678, so tick steps use a
        // slightly narrower step size than the bars.
        float amplitudeWidth = 670f * width / 950;

        elapsedTimeInstrumentRect.left = left;
        elapsedTimeInstrumentRect.top = 60f * height / 185;
        elapsedTimeInstrumentRect.bottom = 79f * height / 185;
        elapsedTimeInstrumentRect.right = 890f * width / 950;

        elapsedTimeRect.left = left;
        elapsedTimeRect.top = 60f * height / 185;
        elapsedTimeRect.bottom = 79f * height / 185;
        elapsedTimeRect.right = left;

        // Amplitude-Scale
        float amplitudeHeight = Math.round(height * 0.35f);
        // Meter band for the peak rectangles; e.g. height 185 gives top round(12.95) = 13 and
        // height round(64.75) = 65, so bottom 78.
        float top = Math.round(height * 0.07f);
        float right = left + amplitudeWidth;
        float bottom = top + amplitudeHeight;

        // e.g. width 950 gives 670 / 48 ≈ 13.958 px per step.
        scaleWidth = amplitudeWidth / 48f;
        // e.g. width 950 gives 890 − 224 = 666 px until run() overwrites it.
        instrumentWidth = elapsedTimeInstrumentRect.right - left;
        scaleStroke.setStrokeWidth(scaleWidth);

        // The peak span, its indicator and the amplitude rectangle all start with zero width at
        // the left edge until the first tick.
        maxAmplitudeIndicatorRect.left = left;
        maxAmplitudeIndicatorRect.top = top;
        maxAmplitudeIndicatorRect.right = maxAmplitudeIndicatorRect.left;
        maxAmplitudeIndicatorRect.bottom = bottom;

        maxAmplitudeRect.left = left;
        maxAmplitudeRect.top = top;
        maxAmplitudeRect.right = left;
        maxAmplitudeRect.bottom = bottom;

        amplitudeRect.left = left;
        amplitudeRect.top = top;
        amplitudeRect.right = left;
        amplitudeRect.bottom = bottom;
    }
}
