/*
 * Plays a raw video resource on its own surface and reports through IVideoPlayOverCallback when
 * playback finishes or fails. The surface lifecycle drives playback: surfaceCreated builds a
 * MediaPlayer and prepares it asynchronously, onPrepared resizes the view to the video's aspect
 * ratio and starts it, and surfaceDestroyed releases the player. A completion, a player error, or
 * an exception during setup or start each ends in sendPlayOver, so the owner can remove the
 * overlay in every one of these cases.
 */
package com.ixriza.sdk.launch.base.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixriza.sdk.launch.base.IVideoPlayOverCallback;
import com.ixriza.sdk.launch.base.LaunchVideoPayOverManager;

public class LaunchVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private final String TAG = LaunchVideoSurfaceView.class.getSimpleName();
    private SurfaceHolder mediaSurfaceHolder;
    private MediaPlayer mediaPlayer;
    private Context context;
    private IVideoPlayOverCallback mCallback;
    private int vidoeResId;

    private float density;

    /**
     * Video size taken from the prepared player. It is zero until onPrepared runs, and defaults
     * replace it when the player reports zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public LaunchVideoSurfaceView(Context context, int vidoeId, IVideoPlayOverCallback overCallback) {
        super(context);
        this.context = context;
        this.mCallback = overCallback;
        this.vidoeResId = vidoeId;
        mediaSurfaceHolder = getHolder();
        mediaSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the display awake while this surface is shown. Registering the callback on the
        // next line makes surface creation and destruction start and stop playback.
        mediaSurfaceHolder.setKeepScreenOn(true);
        mediaSurfaceHolder.addCallback(this);
        density = context.getResources().getDisplayMetrics().density;
    }

    //用于调整视频大小
    private void setSurfaceViewSize() {
        int origWidth = 0;
        int origHeight = 0;

        int finalWidth = 0;
        int finalHeight = 0;

        //获取手机方向
        int orientation = context.getResources().getConfiguration().orientation;
        //确认手机首次方向
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            // Defaults for a video that reports no size; they also keep the ratio below from
            // dividing by zero.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVideoWidth = 960;
                mVideoHeight = 640;
            } else {
                mVideoWidth = 640;
                mVideoHeight = 960;
            }
        }
        //原始宽，高
        origWidth = mVideoWidth;
        origHeight = mVideoHeight;

        //默认采用原始尺寸
        finalWidth = origWidth;
        finalHeight = origHeight;

        // The point has the shorter side first, so point.x is the screen's shorter side in either
        // orientation.
        Point point = LaunchVideoPayOverManager.getDisplayResolution(context);

        if (point != null) {
            //判断当前方向，获取宽高与原宽高的比例，根据比例获得另一个视频值
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape: height is 66% of the shorter side and width follows the video ratio.
                // For example, a 1080-pixel side and a 960x640 video give a height of 712 and a
                // width of 960 × 712 / 640 = 1068.
                finalHeight = (int) (point.x * 0.66f);
                finalWidth = (int) (origWidth * ((float) finalHeight / origHeight));
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: width is 66% of the shorter side, so 1080 and a 640x960 video give a
                // width of 712 and a height of 1068. Any other orientation, or a null point, keeps
                // the raw video size.
                finalWidth = (int) (point.x * 0.66f);
                finalHeight = (int) (origHeight * ((float) finalWidth / origWidth));
            }
        }

        // Layout params must already be set; the manager sets them when it adds this view to its
        // RelativeLayout.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        setLayoutParams(layoutParams);
    }

    //利用MediaPlayer进行播放
    private void startMediaPlayer(SurfaceHolder surfaceHolder) {
        // A new player is created whenever the field is null, for example after surfaceDestroyed
        // has released the previous one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {

            String uri = "android.resource://" + getContext().getPackageName() + "/" + vidoeResId;
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            mediaPlayer.setLooping(false);

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);

            /*异步准备*/
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure ends the splash at once instead of leaving a blank overlay on
            // screen.
            sendPlayOver();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        sendPlayOver();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        Log.d(TAG, "Error occurred with MediaPlayer.\n(int)What: " + String.valueOf(i));
        sendPlayOver();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it and the callback is sent only once.
        return true;
    }

    /*这三个方法是addCallback引起的*/
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startMediaPlayer(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Frees the player when the surface goes away, for example when the overlay is removed
        // from its parent.
        releaseMediaPlayer();
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Read from the prepared player before resizing, because setSurfaceViewSize uses these
            // values.
            mVideoWidth = mediaPlayer.getVideoWidth();
            mVideoHeight = mediaPlayer.getVideoHeight();

            setSurfaceViewSize();
            this.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            sendPlayOver();
        }
    }


    /**
     * Synchronized and null-checked, so a second call does nothing. stop is called only while
     * playing, and an IllegalStateException from stop or release is printed while the field is
     * still cleared.
     */
    public synchronized void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer = null;
    }

    public void sendPlayOver() {
        if (mCallback != null) {
            mCallback.OnMoviePlayOver();
        }
    }

}
