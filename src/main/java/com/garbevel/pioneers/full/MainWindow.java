/*
 * Hosts an OpenGL surface and relays its input to native code. Touch events arrive on the UI
 * thread and are reduced to a pointer id and integer coordinates. They are then queued onto the
 * render thread with queueEvent, so the nativeTouch calls run there. Key presses become
 * nativeKeyEvent calls carrying either a control code or a Unicode character. The keyboard state
 * set by showKeyboard is kept in bKeyboard, so stopActivity can close the keyboard and report an
 * Escape.
 */
package com.garbevel.pioneers.full;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

class MainWindow extends GLSurfaceView {
    MainRender	mRender;

    /**
     * Last state requested through showKeyboard; stopActivity reads it.
     */
    boolean bKeyboard = false;

    public MainWindow(Context context)
    {
        super(context);
        // True asks for an EGL config with a depth buffer; this must come before setRenderer,
        // which starts the render thread.
        setEGLConfigChooser(true);
        setRenderer(mRender = new MainRender());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // Runs on every measure pass on the UI thread, so native code gets the new size each time
        // layout changes it.
        initWindow(this, getMeasuredWidth(), getMeasuredHeight());
    }


    private static native void nativeTouchInit(int id, int x_, int y_);
    private static native void nativeTouchMove(int id, int x_, int y_);
    private static native void nativeTouchStop(int id, int x_, int y_);
    private static native void nativeTouchDrop(int id);
    private static native void nativeKeyEvent(int key, int chr);
    private static native void initWindow(Object window, int width, int height);

    @Override public boolean onTouchEvent(final MotionEvent e)
    {
        int nAction = e.getAction();

        switch (nAction & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
        {
            // Example: a second finger landing gives action 0x0105; 0x0105 & 0xFF is
            // ACTION_POINTER_DOWN and (0x0105 & 0xFF00) >> 8 is index 1. For plain ACTION_DOWN the
            // index is 0.
            int i = (nAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // The pointer id is passed on because it stays fixed for a finger during the gesture,
            // while indices shift as other fingers lift.
            final int m = e.getPointerId(i);
            final int x = (int)e.getX(i);
            final int y = (int)e.getY(i);

            // The values are copied into finals first because the runnable runs later on the
            // render thread, when the MotionEvent may already be recycled.
            queueEvent(new Runnable() { public void run()
            {
                nativeTouchInit(m, x, y);
            }});

            break;
        }

        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        {
            int i = (nAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int m = e.getPointerId(i);
            final int x = (int)e.getX(i);
            final int y = (int)e.getY(i);

            queueEvent(new Runnable() { public void run()
            {
                nativeTouchStop(m, x, y);
            }});

            break;
        }

        case MotionEvent.ACTION_MOVE:
        {
            // A move event carries the current positions of all pointers that are down, so one
            // call is queued per pointer.
            int n = e.getPointerCount();

            for (int i=0; i<n; i++)
            {
                final int m = e.getPointerId(i);
                final int x = (int)e.getX(i);
                final int y = (int)e.getY(i);

                queueEvent(new Runnable() { public void run()
                {
                    nativeTouchMove(m, x, y);
                }});
            }

            break;
        }

        case MotionEvent.ACTION_CANCEL:
        {
            // A cancel ends the whole gesture, so every pointer still down is dropped.
            for (int i=0; i<e.getPointerCount(); i++)
            {
                final int m = e.getPointerId(i);

                queueEvent(new Runnable() { public void run()
                {
                    nativeTouchDrop(m);
                }});
            }

            break;
        }
        }

        // Consuming every event, including the first down, is what makes the system deliver the
        // later move and up events to this view.
        return true;
    }

    @Override public boolean dispatchKeyEvent(KeyEvent e)
    {
        int cAction = e.getAction();

        // Releases are not forwarded.
        if (cAction == KeyEvent.ACTION_DOWN || cAction == KeyEvent.ACTION_MULTIPLE)
        {
            // Unlike the touch calls, these run directly on the UI thread. getUnicodeChar gives 0
            // for keys with no character, so such keys arrive as (0, 0).
            int k = e.getKeyCode();

            // Enter and Delete are passed as ASCII CR and BS
            if (k == KeyEvent.KEYCODE_ENTER)
                nativeKeyEvent(0x0D, 0);
            else if (k == KeyEvent.KEYCODE_DEL)
                nativeKeyEvent(0x08, 0);
            else
                nativeKeyEvent(0, e.getUnicodeChar(e.getMetaState()));
        }

        // The superclass result is returned, so the event still gets its normal handling after
        // being forwarded.
        return super.dispatchKeyEvent(e);
    }

    /**
     * Runs before the input method sees the key, so the back release is taken even while the soft
     * keyboard is open, and returning true stops anything else acting on it. Every other event,
     * including the back press going down, goes to the superclass dispatch.
     */
    @Override public boolean onKeyPreIme(int keyCode, KeyEvent e)
    {
        boolean res = true;
        int cAction = e.getAction();

        // Back key is passed as ASCII ESC
        if (cAction == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        {
            queueEvent(new Runnable() { public void run()
            {
                nativeKeyEvent(0x1B, 0);
            }});
        }
        else res = super.dispatchKeyEvent(e);

        return res;
    }

    public void resizeOutput(int w, int h)
    {
        // Fixes the surface buffer at w by h pixels; the system scales it to the view, so the
        // render size can differ from the view size.
        getHolder().setFixedSize(w, h);
    }

    public void showKeyboard(boolean show)
    {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the else branch
        // does through this view's window token.
        if (show)
            ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, InputMethodManager.SHOW_FORCED);
        else
        {
            InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        bKeyboard = show;
    }

    public void stopActivity()
    {
        // Only if the keyboard was left open: it is hidden and an Escape (0x1B) is sent, the same
        // code the back key sends, but directly on the caller's thread.
        if (bKeyboard)
        {
            showKeyboard(false);
            nativeKeyEvent(0x1B, 0);
        }
    }
}
