/*
 * Owns at most one MediaRecorder and one MediaPlayer, and both may exist at once. Starting either
 * one releases the previous one of its kind. A main-thread Handler reposts levelTask while
 * recording and progressTask while playing, and each task ends itself once its field is null. A
 * recording ends through stopRecord, the recorder's own max-duration event or the poll's
 * elapsed-time check, all of which go through releaseRecorder, so onRecordStop or onRecordAutoStop
 * fires at most once. Playback ends through stopPlay, completion or an error, and each of these
 * reaches stopPlay.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.File;

/**
 * Records voices with MediaRecorder (AMR narrow band, the .amr files the manager names) and plays
 * them with MediaPlayer. Levels and playback progress are polled on the main thread; all events go
 * to one OnEventListener.
 */
public class MsgVoiceAudioHelper {

    /** OnCaptureListener.onFailed code: the recorder could not start. */
    public static final int ERROR_RECORD_START = 2;
    /**
     * The poll period in ms for both tasks, which gives about ten level or progress events a
     * second.
     */
    private static final int POLL_INTERVAL = 100;

    public interface OnEventListener {
        void onRecordUpdateMicState(float db);

        void onRecordStop();

        void onRecordAutoStop();

        void onPlayStart();

        void onPlayStop();

        void onPlayProgress(int currentPosition, int duration);
    }

    /**
     * Bound to the main looper, so the polling tasks and the listener calls they make run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * The uptimeMillis value at start, used as the base for the elapsed-time check in levelTask.
     */
    private long recordStart;
    /**
     * The limit in ms, where 0 or less means no limit. It is read when a recording starts and on
     * every poll.
     */
    private int maxDuration;
    private OnEventListener listener;

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            // A backup for the recorder's own limit. For example, with maxDuration 60000, the
            // first poll at or after 60 s from the start stops the recording.
            if (maxDuration > 0 && SystemClock.uptimeMillis() - recordStart >= maxDuration) {
                autoStop();
                return;
            }
            float db = 0;
            try {
                // getMaxAmplitude returns the peak since its previous call, so each poll sees only
                // about the last 100 ms.
                int amplitude = recorder.getMaxAmplitude();
                // Level in dB of the peak amplitude since the last poll (1..32767 gives 0..90).
                db = amplitude > 1 ? (float) (20 * Math.log10(amplitude)) : 0;
            } catch (RuntimeException e) {
                IxriZaLogger.logError(e);
            }
            if (listener != null) {
                listener.onRecordUpdateMicState(db);
            }
            // Reposting keeps the loop alive; the early returns above end it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (listener != null) {
                // The position and duration are in ms and come from the live player.
                listener.onPlayProgress(player.getCurrentPosition(), player.getDuration());
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** Starts recording to path; on failure tells the capture listener (ERROR_RECORD_START). */
    public boolean startRecord(String path, MsgVoiceCallback.OnCaptureListener captureListener) {
        // A recording still running is dropped without an onRecordStop event, because the result
        // of releaseRecorder is ignored here.
        releaseRecorder();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The format and encoder must be set after the source and before prepare. Otherwise
            // MediaRecorder throws, and the catch below handles it.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            if (maxDuration > 0) {
                // The recorder enforces the limit itself too, and reports it as
                // MAX_DURATION_REACHED through the info listener.
                mediaRecorder.setMaxDuration(maxDuration);
            }
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // Whichever comes first, this event or the poll, stops the recorder; the
                        // other then finds it null and does nothing.
                        autoStop();
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            // The failed recorder is freed and its partial file removed, so a failed start leaves
            // neither a recorder nor a file.
            mediaRecorder.release();
            VoiceFileUtils.deleteFile(path);
            if (captureListener != null) {
                captureListener.onFailed(ERROR_RECORD_START);
            }
            return false;
        }
        // Stored only after start() succeeds, so isRecording stays false when starting fails.
        recorder = mediaRecorder;
        recordStart = SystemClock.uptimeMillis();
        // The first level event comes one interval after the start.
        handler.postDelayed(levelTask, POLL_INTERVAL);
        return true;
    }

    public void stopRecord() {
        // Only a recording that was actually running reports onRecordStop, so a second call does
        // nothing.
        if (releaseRecorder() && listener != null) {
            listener.onRecordStop();
        }
    }

    private void autoStop() {
        if (releaseRecorder() && listener != null) {
            listener.onRecordAutoStop();
        }
    }

    /** Stops and frees the recorder; false when none was running. */
    private boolean releaseRecorder() {
        if (recorder == null) {
            return false;
        }
        // Removed first, so a queued poll cannot touch the recorder being released.
        handler.removeCallbacks(levelTask);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after the start: the file holds no audio
            IxriZaLogger.logError(e);
        }
        recorder.release();
        // isRecording and levelTask both check this field.
        recorder = null;
        return true;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public boolean play(String path) {
        // A new play always replaces the current one, which reports onPlayStop before the new
        // onPlayStart.
        stopPlay();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setDataSource(path);
            // prepare is synchronous here, so a file that cannot be read throws into the catch
            // before any listener runs.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The natural end and errors both go through stopPlay, so the listener hears
                    // onPlayStop once.
                    stopPlay();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlay();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // onCompletion.
                    return true;
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            mediaPlayer.release();
            return false;
        }
        // As with the recorder, the field is set only after start() succeeds.
        player = mediaPlayer;
        if (listener != null) {
            listener.onPlayStart();
        }
        // Posted with no delay, so the first progress event comes right after onPlayStart.
        handler.post(progressTask);
        return true;
    }

    public void stopPlay() {
        if (player == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        try {
            // stop can throw when the player is in an error state; the player is still released
            // below.
            player.stop();
        } catch (IllegalStateException e) {
            IxriZaLogger.logError(e);
        }
        player.release();
        player = null;
        if (listener != null) {
            listener.onPlayStop();
        }
    }

    public boolean isPlaying() {
        return player != null;
    }

    /** The length of an audio file in ms, 0 when it is missing or can't be read. */
    public int getDuration(String path) {
        // Checked first, so a missing path costs no MediaPlayer.
        if (!new File(path).isFile()) {
            return 0;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // MediaPlayer reports -1 when the duration is unknown, and max turns that into 0.
            return Math.max(0, mediaPlayer.getDuration());
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return 0;
        } finally {
            // A throwaway player, released on every path, including the returns above.
            mediaPlayer.release();
        }
    }
}
