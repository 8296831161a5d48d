package com.taltato.ketchum;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.taltato.thirdparty.IGlyphService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide singleton that forwards drawing commands to the bound remote glyph service.
 */
public class GlyphMatrixManager {
    private static final String TAG = "GlyphMatrixManager";
    private static final int NO_LIGHT = 0;
    /**
     * Later getInstance calls return this first instance and ignore their context argument.
     */
    private static GlyphMatrixManager mInstance;
    private Context mContext;
    private IGlyphService mService;
    private RemoteServiceConnection mConnection = new RemoteServiceConnection();
    private boolean mHasAuthorized = false;
    private Callback mCallback;
    private ExecutorService mExecutor;
    /**
     * The last task submitted to the executor. It is cancelled before each new draw so a queued
     * turnOff cannot overwrite a newer frame.
     */
    private Future mTask = null;
    private String mDevice = null;

    public interface Callback {
        public void onServiceConnected(ComponentName componentName);

        public void onServiceDisconnected(ComponentName componentName);
    }

    private GlyphMatrixManager(Context context) {
        mContext = context;
        // A single thread, so queued frame tasks run one at a time in submission order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * @param context used for binding service and do some utils.
     * @return The instance of the GlyphMatrixManager.
     */
    public static GlyphMatrixManager getInstance(Context context) {
        if (null == mInstance) {
            // The application context, so the singleton holds no activity alive.
            mInstance = new GlyphMatrixManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Binding the Nothing service.
     *
     * @param callback used for receive onServiceConnected or onServiceDisconnected callback.
     */
    public void init(Callback callback) {
        // Binding is asynchronous. mService stays null, and the draw methods throw GlyphException,
        // until onServiceConnected runs.
        mCallback = callback;
        Intent intent = new Intent();
        intent.setPackage("com.taltato.thirdparty");
        intent.setAction("com.taltato.thirdparty.bind_glyphservice");
        intent.setComponent(new ComponentName("com.taltato.thirdparty", "com.taltato.thirdparty.GlyphService"));
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service; call this method if application is exiting.
     */
    public void unInit() {
        mContext.unbindService(mConnection);
    }

    /**
     * Registers with the service for the given target device.
     *
     * @param device used for choose the aim model.
     * @return whether the registration was authorized.
     */
    public boolean register(String device) {
        // The device name is stored even when the remote call fails. On failure the earlier
        // authorization result is returned unchanged.
        try {
            mDevice = device;
            mHasAuthorized = mService.registerMatrixSDK(device);
        } catch (RemoteException ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        } catch (Exception f) {
            Log.e(TAG, f.getMessage(), f);
        }
        // Logged whether or not registration succeeded.
        Log.w(TAG, "You are targeting " + device + " as your device.");
        return mHasAuthorized;
    }


    /**
     * use the {@link GlyphMatrixObject} and then use {@link GlyphMatrixFrame.Builder} to build the frame. draw the frame
     *
     * @param frame which used for this light frame.
     * @throws GlyphException when the service is not connected.
     */
    public void setMatrixFrame(GlyphMatrixFrame frame) throws GlyphException {
        // The frame is rendered on the caller's thread. A RemoteException is only logged, never
        // rethrown.
        if (mService == null) {
            throw new GlyphException("Please use it after service connected.");
        }
        try {
            // Cancels any pending turnOff so it cannot blank this frame afterwards.
            stopCurrentTask();
            mService.setMatrixColors(frame.render());
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * use {@link GlyphMatrixUtils} for finding and use your favorite matrix
     *
     * @param frame the frame which used for this light
     * @throws GlyphException when the service is not connected.
     */
    public void setMatrixFrame(int[] frame) throws GlyphException {
        if (mService == null) {
            throw new GlyphException("Please use it after service connected.");
        }
        try {
            stopCurrentTask();
            mService.setMatrixColors(frame);
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * This method functions identically to {@link GlyphMatrixManager#setMatrixFrame(GlyphMatrixFrame)} draw the frame
     *
     * @param frame which used for this light
     * @throws GlyphException when the service is not connected.
     */
    public void setAppMatrixFrame(GlyphMatrixFrame frame) throws GlyphException {
        // Same flow as setMatrixFrame, but sent through the service's app-specific colour call.
        if (mService == null) {
            throw new GlyphException("Please use it after service connected.");
        }
        try {
            stopCurrentTask();
            mService.setAppMatrixColors(frame.render());
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * This method functions identically to {@link GlyphMatrixManager#setMatrixFrame(int[])}
     *
     * @param frame which used for this light
     * @throws GlyphException when the service is not connected.
     */
    public void setAppMatrixFrame(int[] frame) throws GlyphException {
        if (mService == null) {
            throw new GlyphException("Please use it after service connected.");
        }
        try {
            stopCurrentTask();
            mService.setAppMatrixColors(frame);
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * close the light component
     *
     * @throws GlyphException when the service is not connected.
     */
    public void closeAppMatrix() throws GlyphException {
        if (mService == null) {
            throw new GlyphException("Please use it after service connected.");
        }
        try {
            stopCurrentTask();
            mService.closeAppMatrix();
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * set the light timeout or not
     *
     * @param isOpen whether the light should time out
     * @throws GlyphException when the service is not connected.
     */
    public void setGlyphMatrixTimeout(boolean isOpen) throws GlyphException {
        // Unlike the draw calls, this leaves any pending executor task running.
        if (mService == null) {
            throw new GlyphException("Please use it after service connected.");
        }
        try {
            mService.setGlyphMatrixTimeout(isOpen);
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Android delivers these callbacks on the main thread. The user callback fires after mService
     * is updated, so it can draw immediately.
     */
    private class RemoteServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "Service connected");
            mService = IGlyphService.Stub.asInterface(iBinder);
            if (mCallback != null) {
                mCallback.onServiceConnected(componentName);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "Service disconnected");
            mService = null;
            if (mCallback != null) {
                mCallback.onServiceDisconnected(componentName);
            }
        }
    }

    /**
     * An empty builder renders all-zero pixels, which gives a dark frame. It is sent from the
     * executor thread, not the caller's.
     */
    public void turnOff() {
        stopCurrentTask();
        executeFrame(new Runnable() {
            @Override
            public void run() {
                try {
                    GlyphMatrixFrame frame = new GlyphMatrixFrame.Builder().build(mContext);
                    mService.setMatrixColors(frame.render());
                } catch (RemoteException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private GlyphFrame.Builder getGlyphFrameBuilder() {
        if (mDevice == null) {
            return null;
        }
        return new GlyphFrame.Builder(mDevice);
    }

    /**
     * Only the latest submission is kept. stopCurrentTask can cancel just that one task.
     */
    private void executeFrame(Runnable mRunnable) {
        mTask = mExecutor.submit(mRunnable);
    }

    /**
     * cancel(true) interrupts a running task but cannot undo a binder call already made.
     * Cancelling a finished task has no effect.
     */
    private void stopCurrentTask() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
