/*
 * Starts the download of an update package by binding to HBDownloadingService and relays the
 * service's replies to a DownloadListener. start() only binds; once the connection is up, the
 * ServiceConnection copies the fields captured at construction into a DownloadItem, turns it into
 * a Bundle and sends it with a reply Messenger. IncomingHandler receives the service's status
 * messages, keeps mIsDownloading current, forwards them to the listener and unbinds on completion.
 * DownloadItem is the Bundle format shared by both sides, and fromBundle reads back exactly the
 * keys toBundle writes.
 */
package com.valsaro.android.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeltaUtils;

import java.lang.ref.WeakReference;

public class HBDownloadAgent {
    private final static String TAG = "HBDownloadAgent";
    private final Context mContext;
    private final String mTitle;
    private final String mPath;
    private final String mSourcePath;
    private final String mMd5;
    private final String m4kMd5;
    private final int mSize;
    private final boolean mDelta;
    private final String mPatchPath;
    private final String mMd5Patch;
    private final String m4kMd5Patch;
    private final int mPatchSize;

    // from service
    private final Messenger mClientMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Set when the service connects and cleared on disconnect; the reply channel above,
     * mClientMessenger, is attached to every request so the service can answer IncomingHandler.
     */
    private Messenger mServiceMessenger;
    private DownloadListener mDownloadListener = null;

    /**
     * Static, and holds the agent only weakly, so the handler (kept alive by the Messenger) does
     * not keep the agent reachable; once the agent is collected, incoming messages are dropped.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<HBDownloadAgent> mAgent;

        public IncomingHandler(HBDownloadAgent agent) {
            this.mAgent = new WeakReference<HBDownloadAgent>(agent);
        }

        @Override
        public void handleMessage(Message msg) {
            HBDownloadAgent agent = mAgent.get();
            if (agent == null)
                return;
            try {
                Log.d(TAG, "HBDownloadAgent.handleMessage(" + msg.what + "): ");
                switch (msg.what) {
                    case 1: // download started
                        // arg2 equal to 1 clears the flag and any other value sets it, e.g. arg2 =
                        // 0 gives mIsDownloading = true.
                        agent.mIsDownloading = (msg.arg2 != 1);
                        if (agent.mDownloadListener != null) {
                            agent.mDownloadListener.onDownloadStart();
                        }
                        break;
                    case 2: // download state
                        // Only state messages whose arg1 is 2 touch the flag; other state values
                        // are ignored.
                        if (msg.arg1 == 2) {
                            agent.mIsDownloading = (msg.arg2 != 1);
                        }
                        break;
                    case 3: // download complete
                        // Completion ends the binding made in start(); the result code in arg1
                        // goes to the listener unchanged.
                        agent.mContext.unbindService(agent.mConnection);
                        agent.mIsDownloading = false;
                        if (agent.mDownloadListener != null) {
                            agent.mDownloadListener.onDownloadComplete(msg.arg1);
                        }
                        break;
                    case 4: // download progress
                        if (agent.mDownloadListener != null) {
                            agent.mDownloadListener.onDownloadProgress(msg.arg1);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                // Exceptions from unbinding or from listener callbacks are logged and dropped, so
                // a failing callback cannot escape handleMessage and crash the thread running this
                // handler.
                e.printStackTrace();
                Log.d(TAG, "HBDownloadAgent.handleMessage(" + msg.what + "): " + e.getMessage());
                // ignore
            }
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            Log.d(TAG, "ServiceConnection.onServiceConnected");
            mServiceMessenger = new Messenger(iBinder);
            // Send the title to downloading service
            try {
                Message msg = Message.obtain();
                // The item is sent with code 4; the silent flag is read from HBUpdateConfig when
                // the connection is made, not when the agent was built.
                msg.what = 4;
                // Put to service
                DownloadItem downloadItem = new DownloadItem(mTitle, mPath, mSourcePath, mMd5,
                        m4kMd5, mSize, mDelta, mPatchPath, mMd5Patch, m4kMd5Patch, mPatchSize, HBUpdateConfig.isUpdateSilent());
                msg.setData(downloadItem.toBundle());
                // Without replyTo the service would have no channel back to IncomingHandler, and
                // no listener callbacks would fire.
                msg.replyTo = mClientMessenger;
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                // If the send fails, the binding stays open and the listener hears nothing.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "ServiceConnection.onServiceDisconnected");
            mServiceMessenger = null;
        }
    };

    /**
     * The delta flag is kept only when the response asks for delta and DeltaUtils.isReady() is
     * true; both sizes are narrowed from the response to int.
     */
    public HBDownloadAgent(Context context, String title, UpdateResponse response) {
        this.mContext = context;
        this.mTitle = title;
        this.mPath = response.path;
        this.mSourcePath = response.source_path;
        this.mMd5 = response.md5;
        this.m4kMd5 = response.md5_4k;
        this.mSize = (int) response.size;
        this.mDelta = response.delta && DeltaUtils.isReady();
        this.mPatchPath = response.patch_path;
        this.mMd5Patch = response.patch_md5;
        this.m4kMd5Patch = response.patch_md5_4k;
        this.mPatchSize = (int) response.patch_size;
    }

    /**
     * Written only by IncomingHandler, so it reflects the last status message received, not the
     * state of the service itself.
     */
    private boolean mIsDownloading = false;

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the download request is sent only
     * later, from onServiceConnected.
     */
    public void start() {
        Intent intent = new Intent(mContext, HBDownloadingService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Value object carried across the Messenger as a Bundle; isSilent is the only field that is
     * not final.
     */
    public static class DownloadItem {
        public final String title;
        public final String path;
        public final String sourcePath;
        public final String sign;
        public final String sign4k;
        public final int size;
        public final boolean delta;
        public final String patchPath;
        public final String signPatch;
        public final String sign4kPatch;
        public final int patchSize;
        public boolean isSilent;

        public DownloadItem(String title, String path, String sourcePath, String sign,
                            String sign4k, int size, boolean delta, String patchPath, String signPatch, String sign4kPatch,
                            int patchSize, boolean isSilent) {
            this.title = title;
            this.path = path;
            this.sourcePath = sourcePath;
            this.sign = sign;
            this.sign4k = sign4k;
            this.size = size;
            this.delta = delta;
            this.patchPath = patchPath;
            this.signPatch = signPatch;
            this.sign4kPatch = sign4kPatch;
            this.patchSize = patchSize;
            this.isSilent = isSilent;
        }

        /**
         * Keys missing from the bundle come back as null strings, 0 ints and false booleans, the
         * Bundle defaults.
         */
        public static DownloadItem fromBundle(Bundle bundle) {
            String title = bundle.getString("title");
            String path = bundle.getString("path");
            String sourcePath = bundle.getString("source_path");
            String sign = bundle.getString("md5");
            String sign4k = bundle.getString("md5_4k");
            int size = bundle.getInt("size");
            boolean delta = bundle.getBoolean("delta");
            String patchPath = bundle.getString("patch_path");
            String signPatch = bundle.getString("md5_patch");
            String sign4kPatch = bundle.getString("md5_4k_patch");
            int patchSize = bundle.getInt("patch_size");
            boolean isSilent = bundle.getBoolean("silent");
            return new DownloadItem(title, path, sourcePath, sign, sign4k, size, delta, patchPath, signPatch, sign4kPatch, patchSize, isSilent);
        }

        /**
         * Keys differ from the field names (sign is stored as "md5", signPatch as "md5_patch"),
         * and they must stay in step with fromBundle.
         */
        public Bundle toBundle() {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("path", path);
            args.putString("source_path", sourcePath);
            args.putString("md5", sign);
            args.putString("md5_4k", sign4k);
            args.putInt("size", size);
            args.putBoolean("delta", delta);
            args.putString("patch_path", patchPath);
            args.putString("md5_patch", signPatch);
            args.putString("md5_4k_patch", sign4kPatch);
            args.putInt("patch_size", patchSize);
            args.putBoolean("silent", isSilent);
            return args;
        }
    }
}
