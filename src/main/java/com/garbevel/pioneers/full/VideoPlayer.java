/*
 * Plays a video bundled in the app's assets full screen on a SurfaceView, then closes. onCreate
 * prepares the player synchronously, and playback starts once the surface exists. Playback ends
 * through onCompletion at the natural end, on a load error or when a finger lifts, and the player
 * is released before the activity finishes.
 */
package com.garbevel.pioneers.full;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VideoPlayer extends Activity implements View.OnTouchListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
    
    private static String FILE_NAME = "file";
    
    private MediaPlayer mPlayer;
    private SurfaceView mWindow;
    
    static void playVideo(Context context, String fileName) {
        Intent intent = new Intent(context, VideoPlayer.class);
        intent.putExtra(FILE_NAME, fileName);
        
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // The asset path given to playVideo; the extras are assumed to exist.
        String fileName = extra.getString(FILE_NAME);
        
        AssetFileDescriptor afd = null;
        try {
            afd = getAssets().openFd(fileName);
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mPlayer.setOnCompletionListener(this);
            // Prepared synchronously so the player is ready when surfaceCreated starts it.
            mPlayer.prepare();
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A load failure releases any created player and finishes the activity at once.
            onCompletion(mPlayer);
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception closeError) {
                }
            }
        }
        
        mWindow = new SurfaceView(this);
        mWindow.setOnTouchListener(this);
        mWindow.getHolder().addCallback(this);
        setContentView(mWindow);
        
    }
    
    @Override
    protected void onDestroy() {
        // Leaving by back or by the system stops playback too.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display can only be attached once the surface exists, so playback starts here rather
        // than in onCreate.
        mPlayer.setDisplay(holder);
        mPlayer.start();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        
        // The null check lets touch, error and natural completion all call this without releasing
        // twice.
        if (mPlayer != null) {
            Log.i("pioneers", "video - completion");
            mPlayer.release();
            mPlayer = null;
        }
        
        finish();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index bits so multi-touch releases match ACTION_POINTER_UP.
        int nAction = event.getAction() & MotionEvent.ACTION_MASK;
        
        if (mPlayer != null) {
            if ((nAction == MotionEvent.ACTION_UP) || (nAction == MotionEvent.ACTION_POINTER_UP)) {
                Log.i("pioneers", "video - touch");
                onCompletion(mPlayer);
            }
        }
        
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the later
        // release events.
        return true;
    }
}
