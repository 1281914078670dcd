/*
 * Decides whether a bundled asset tree must be copied into a data directory, copies it on a
 * background thread while a progress dialog tracks it, then polls a native update client and
 * mirrors each reported state on screen. onCreate runs init, which builds two UI-thread handlers
 * and then processUpdate; handlers must exist first because every worker thread posts to them. The
 * copy thread, the dialog thread and the polling thread coordinate only through the static
 * volatile flags mCopyFinished, mCopySucceeded and mCheckNetFinished. Polling ends when the native
 * client reports US_Finished and the network check has been answered, and m_EndHandler then closes
 * the activity.
 */
package com.brimemex.saga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;
import com.melmemex.sagaclient.ClientJNI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class UpdateActivity extends Activity {
    /**
     * State codes compared against the integer returned by ClientJNI.CheckUpdated in m_Handler's
     * switch; US_CopyFailed is only ever posted locally by the polling thread when the asset copy
     * failed.
     */
    private static final int US_CopyFailed = -1;
    private static final int US_Finished = 0;
    private static final int US_Start = 1;
    private static final int US_DownloadingServerList = 2;
    private static final int US_DownloadingUpdateInfo = 3;
    private static final int US_QueryPatchSize = 4;
    private static final int US_WaitForComfirm = 5;
    private static final int US_DownloadingPatch = 6;
    private static final int US_ProcessPatch = 7;
    private static final int US_Restart = 8;

    /**
     * Filled as label, downloaded megabytes, total megabytes, for example label + "1.50M /
     * 10.00M".
     */
    private static final String StrProgress = "%s%.2fM / %.2fM";

    /**
     * Set in onCreate before init runs, because init, the handlers and every dialog builder reach
     * the activity through this static reference.
     */
    private static UpdateActivity m_Activity;

    private static ProgressDialog mPDialog;
    private static Thread mThreadDialog;
    private static Thread mThreadUpdate;
    private static Thread mThreadCopy;
    /**
     * Static, so each confirmation or restart dialog is shown at most once while the class stays
     * loaded, even though the same state is posted every 100 ms.
     */
    private static boolean m_bFirstWaitComfirm = true;
    private static boolean m_bFirstWaitRestart = true;

    /**
     * Written by the copy thread (or by processUpdate when no copy is needed) and read by the
     * polling and dialog threads, hence volatile.
     */
    public static volatile boolean mCopyFinished = false;
    public static volatile boolean mCopySucceeded = false;
    public static boolean mCopyFailedAlert = false;
    /**
     * Guards checkNetwork so it runs only once; it is touched only on the UI thread inside
     * m_Handler.
     */
    private static boolean mCheckNetInit = false;
    /**
     * Set by network dialog callbacks on the UI thread and read by the polling thread, which will
     * not stop until it is true.
     */
    private static volatile boolean mCheckNetFinished = false;
    private static boolean mCheckInternalMem = false;

    /**
     * Used as a prefix by plain concatenation (for example with "version.xml"), so it has to end
     * with a path separator.
     */
    private String m_strDataPath = "";
    /**
     * Both handlers are created on the UI thread in handlerInit, so messages sent from worker
     * threads run their handleMessage on the UI thread.
     */
    private Handler m_Handler = null;
    private Handler m_EndHandler = null;

    /**
     * Lets the native assets manager be set up once, on the polling thread, before the first
     * CheckUpdated call.
     */
    private boolean m_bAssetsManagerInited = false;

    private TextView m_TextCurVersion;
    private TextView m_TextUpdateVersion;
    private TextView m_TextState;
    private TextView m_TextProgress;

    private ProgressBar m_ProgressUpdate;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive flags exist only from KITKAT on; the same flags are applied again in
        // onWindowFocusChanged whenever the window regains focus.
        if (MainActivity.getAPIVersion() >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        setContentView(R.layout.activity_update);

        m_Activity = this;
        init();
    }

    private boolean init() {
        // The launching intent has to carry a "datapath" extra; without any extras getExtras()
        // returns null and this line throws.
        m_strDataPath = this.getIntent().getExtras().getString("datapath");

        m_TextCurVersion = (TextView) findViewById(R.id.textViewCurVersion);
        m_TextUpdateVersion = (TextView) findViewById(R.id.textViewUpdateVersion);
        m_TextState = (TextView) findViewById(R.id.textViewState);
        m_TextProgress = (TextView) findViewById(R.id.textViewProgress);

        m_ProgressUpdate = (ProgressBar) findViewById(R.id.progressBarUpdate);

        // Progress text and bar stay hidden until the first US_DownloadingPatch message makes them
        // visible.
        m_TextProgress.setVisibility(View.INVISIBLE);
        m_ProgressUpdate.setVisibility(View.INVISIBLE);

        //加载本地化
        m_TextCurVersion.setText(m_Activity.getText(
                m_Activity.getResources().getIdentifier("cur_version", "string", m_Activity.getPackageName())).
                toString());
        m_TextUpdateVersion.setText(m_Activity.getText(
                m_Activity.getResources().getIdentifier("update_version", "string", m_Activity.getPackageName())).
                toString());
        m_TextState.setText(m_Activity.getText(
                m_Activity.getResources().getIdentifier("update_state_1", "string", m_Activity.getPackageName())).
                toString());

        // Handlers are created before processUpdate starts threads that send messages to them.
        handlerInit();
        processUpdate();

        return true;
    }

    private void handlerInit() {
        // Receives a single message from the polling thread once updating is done and closes the
        // activity.
        m_EndHandler = new Handler() {

            public void handleMessage(Message msg) {
                Log.d("Saga", "m_EndHandler handleMessage");
                // Returns RESULT_CANCELED together with the original intent to whatever started
                // this activity.
                m_Activity.setResult(RESULT_CANCELED, m_Activity.getIntent());
                m_Activity.finish();
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
            }
        };
        m_Handler = new Handler() {

            public void handleMessage(Message msg) {
                int nState = msg.what;

                // Maps a state to a string resource name, for example state 6 becomes
                // "update_state_6"; every posted state other than -1 therefore needs such a
                // resource, and -1 is excluded below.
                String strState = "update_state_" + nState;

                if (nState != US_CopyFailed) {
                    m_TextState.setText(
                            m_Activity.getText(
                                    m_Activity.getResources().getIdentifier(strState, "string", m_Activity.getPackageName())
                            ).
                                    toString());
                } else {
                    m_TextState.setText("");
                }

                switch (nState) {
                    case US_CopyFailed:
                        // Non-cancelable, so the only way out is OK, which kills the process.
                        new AlertDialog.Builder(m_Activity)
                                .setTitle(m_Activity.getResources().getIdentifier("copy_failed", "string", m_Activity.getPackageName()))
                                .setMessage(m_Activity.getResources().getIdentifier("copy_failed_content", "string", m_Activity.getPackageName()))
                                .setPositiveButton(m_Activity.getResources().getIdentifier("text_ok", "string", m_Activity.getPackageName()),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                System.exit(0);
                                            }
                                        }
                                ).setCancelable(false).show();

                        break;
                    case US_Finished:
                        // The network check is deferred until the client first reports Finished or
                        // WaitForComfirm, and mCheckNetInit keeps it from running twice across
                        // both states.
                        if (!mCheckNetInit) {
                            checkNetwork();
                            mCheckNetInit = true;
                        }
                        // The event is logged only after the network dialog was answered, which is
                        // also when the polling thread stops.
                        if (mCheckNetFinished) {
                            Log.d("Saga", "Upate Finished!");
                            trackEvent("FinishUpdate", "");
                        }
                        break;
                    case US_DownloadingServerList:
                        // Refreshes the current-version label with the number reported by the
                        // native client, e.g. label + "12".
                        m_TextCurVersion.setText(String.format("%s%d",
                                m_Activity.getText(
                                        m_Activity.getResources().getIdentifier("cur_version", "string", m_Activity.getPackageName())).
                                        toString(),
                                ClientJNI.GetCurVersion()
                        ));
                        break;
                    case US_DownloadingUpdateInfo:
                        int nCurVersion = ClientJNI.GetCurVersion();
                        int nUpVersion = ClientJNI.GetUpdateVersion();
                        m_TextCurVersion.setText(String.format("%s%d",
                                m_Activity.getText(
                                        m_Activity.getResources().getIdentifier("cur_version", "string", m_Activity.getPackageName())).
                                        toString(),
                                nCurVersion
                        ));
                        m_TextUpdateVersion.setText(String.format("%s%d",
                                m_Activity.getText(
                                        m_Activity.getResources().getIdentifier("update_version", "string", m_Activity.getPackageName())).
                                        toString(),
                                nUpVersion
                        ));
                        break;
                    case US_QueryPatchSize:
                        break;
                    // Shows the size prompt only once the network check was answered; until then
                    // this state keeps arriving and nothing else happens.
                    case US_WaitForComfirm:
                        if (!mCheckNetInit) {
                            checkNetwork();
                            mCheckNetInit = true;
                        }
                        if (mCheckNetFinished) {
                            m_TextUpdateVersion.setText(String.format("%s%d",
                                    m_Activity.getText(
                                            m_Activity.getResources().getIdentifier("update_version", "string", m_Activity.getPackageName())).
                                            toString(),
                                    ClientJNI.GetUpdateVersion()
                            ));

                            // Cleared before the dialog is built so the repeated state messages
                            // cannot open a second prompt.
                            if (m_bFirstWaitComfirm) {
                                m_bFirstWaitComfirm = false;
                                double dTotalSize = ClientJNI.GetTotalSize();
                                // A total below one byte (in practice zero) falls back to the
                                // patch size so the prompt shows a real figure.
                                if (dTotalSize < 1.0) {
                                    dTotalSize = ClientJNI.GetPatchSize();
                                }
                                // Sizes are bytes converted to megabytes, for example 5242880
                                // bytes is shown as "5.00M".
                                new AlertDialog.Builder(m_Activity)
                                        .setTitle(m_Activity.getResources().getIdentifier("sure_download", "string", m_Activity.getPackageName()))
                                        .setMessage(String.format("%s %.2fM %s",
                                                m_Activity.getText(
                                                        m_Activity.getResources().getIdentifier("update_package_1", "string", m_Activity.getPackageName())).
                                                        toString(),
                                                dTotalSize / 1024.0 / 1024.0,
                                                m_Activity.getText(
                                                        m_Activity.getResources().getIdentifier("update_package_2", "string", m_Activity.getPackageName())).
                                                        toString()
                                        ))
                                        .setPositiveButton(
                                                m_Activity.getResources().getIdentifier("text_ok", "string", m_Activity.getPackageName())
                                                , new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The dialog cannot be cancelled, so pressing OK is
                                                        // the only way the native download is confirmed.
                                                        ClientJNI.ComfirmDownload();
                                                    }
                                                }
                                        ).setCancelable(false).show();
                            }
                        }
                        break;
                    case US_DownloadingPatch:
                        m_TextUpdateVersion.setText(String.format("%s%d",
                                m_Activity.getText(
                                        m_Activity.getResources().getIdentifier("update_version", "string", m_Activity.getPackageName())).
                                        toString(),
                                ClientJNI.GetUpdateVersion()
                        ));

                        m_TextProgress.setVisibility(View.VISIBLE);
                        // Both values are bytes; with 2097152 downloaded of 10485760 the text
                        // reads "2.00M / 10.00M" and the bar is at 20%.
                        double nSize = ClientJNI.GetPatchSize();
                        double nProgress = ClientJNI.GetDownloaded();

                        m_TextProgress.setText(String.format(StrProgress,
                                m_Activity.getText(
                                        m_Activity.getResources().getIdentifier("update_progress", "string", m_Activity.getPackageName())).
                                        toString(),
                                nProgress / 1024.0 / 1024.0,
                                nSize / 1024.0 / 1024.0

                        ));

                        m_ProgressUpdate.setVisibility(View.VISIBLE);
                        // The bar counts bytes in an int, so the sizes must stay within int range.
                        m_ProgressUpdate.setMax((int) nSize);
                        m_ProgressUpdate.setProgress((int) nProgress);
                        break;
                    case US_ProcessPatch:
                        // Setting progress equal to max shows a full bar while the patch is
                        // processed.
                        double nPatchSize = ClientJNI.GetPatchSize();
                        m_ProgressUpdate.setMax((int) nPatchSize);
                        m_ProgressUpdate.setProgress((int) nPatchSize);
                        break;
                    case US_Restart:
                        // Flag prevents a second restart dialog from the repeated state messages;
                        // the non-cancelable dialog leaves restart as the only choice.
                        if (m_bFirstWaitRestart) {
                            m_bFirstWaitRestart = false;
                            new AlertDialog.Builder(m_Activity)
                                    .setTitle(m_Activity.getResources().getIdentifier("text_hint", "string", m_Activity.getPackageName()))
                                    .setMessage(m_Activity.getResources().getIdentifier("need_restart", "string", m_Activity.getPackageName()))
                                    .setPositiveButton(m_Activity.getResources().getIdentifier("text_restart", "string", m_Activity.getPackageName()),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    MainActivity.restart();
                                                }
                                            }
                                    ).setCancelable(false).show();
                        }
                        break;
                    default:
                        break;
                }

            }
        };
    }

    private void processUpdate() {

        // When no copy is needed both copy flags are set immediately so the polling thread starts
        // querying the native client at once.
        if (needUnzip()) {
            ProgressInit();
            ProgressRun();
        } else {
            mCopyFinished = true;
            mCopySucceeded = true;
        }

        // Polls every 100 ms; nothing is asked of the native client until the copy has finished,
        // and the loop exits only through bDone.
        mThreadUpdate = new Thread() {

            public void run() {
                for (; ; ) {
                    if (mCopyFinished) {
                        // keep polling until the update is done and the network check was answered
                        boolean bDone = false;
                        if (mCopySucceeded) {
                            // Native setup must happen before CheckUpdated, and only once, so it
                            // is tied to the first loop pass after a successful copy.
                            if (!m_bAssetsManagerInited) {
                                ClientJNI.initAssetsManager(Constants.PlatformType, m_strDataPath, m_strDataPath);
                                ClientJNI.SetCPUABI(MainActivity.CPUABI);
                                Log.d("Saga", String.format("Init AssetsManager with Platform: %d, DataPath: %s, WriteablePath: %s",
                                        0, m_strDataPath, m_strDataPath));

                                m_bAssetsManagerInited = true;
                            }
                            // Every pass posts the current state, so m_Handler sees the same state
                            // many times and relies on its first-time flags.
                            int nState = ClientJNI.CheckUpdated();
                            Message msg = new Message();
                            msg.what = nState;
                            m_Handler.sendMessage(msg);
                            // Both conditions are needed: e.g. state 0 with the network dialog
                            // still open keeps the loop running.
                            bDone = nState == US_Finished && mCheckNetFinished;
                        } else {
                            // A failed copy is reported on every pass, since the loop never ends
                            // on this branch.
                            Message msg = new Message();
                            msg.what = US_CopyFailed;
                            m_Handler.sendMessage(msg);
                        }
                        if (bDone) {
                            Message msg = new Message();
                            msg.what = US_Finished;
                            m_EndHandler.sendMessage(msg);
                            break;
                        }
                    }
                    try {
                        // An interrupt is only logged, so the loop keeps running.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mThreadUpdate.start();
        trackEvent("CheckUpdate", "");
    }

    /**
     * Compares the integer on the first line of the copied version.xml with the one inside the
     * bundled assets; a missing copy, or copied 12 against bundled 13, gives true, equal numbers
     * give false.
     */
    private boolean needUnzip() {
        Log.d("Saga", "UpdateActivity needUnzip");
        trackEvent("CheckInstall", "");
        boolean bNeedUnzip = true;
        File OutVersion = new File(m_strDataPath + "version.xml");

        if (!OutVersion.exists()) {
            Log.d("Saga", String.format("%s not exist!", m_strDataPath + "version.xml"));
            bNeedUnzip = true;
        } else {
            // Both start at 0, so an unreadable or empty file leaves 0; if the bundled version
            // cannot be read, 0 > nOVersion is false and no copy happens.
            int nOVersion = 0;
            int nNVersion = 0;
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(OutVersion));
                BufferedReader br = new BufferedReader(isr);
                String s = br.readLine();

                try {
                    if (s != null) {
                        nOVersion = Integer.parseInt(s);
                    }
                } catch (NumberFormatException ex) {
                    // a partly written file counts as version 0, so the bundled data is copied again
                }
                // Closing the reader also closes the file stream it wraps.
                isr.close();
                Log.d("Saga", String.format("Out Version: %d", nOVersion));

                InputStream inis = getAssets().open("SGCQ/version.xml");
                isr = new InputStreamReader(inis);
                br = new BufferedReader(isr);
                s = br.readLine();

                if (s != null) {
                    nNVersion = Integer.parseInt(s);
                }
                inis.close();
                Log.d("Saga", String.format("In Version: %d", nNVersion));
            } catch (UnsupportedEncodingException ex) {
                Log.d("Saga", String.format("UnsupportedEncodingException %s", ex.getMessage()));
                ex.printStackTrace();
            } catch (FileNotFoundException ex) {
                Log.d("Saga", String.format("FileNotFoundException %s", ex.getMessage()));
                ex.printStackTrace();
            } catch (IOException ex) {
                Log.d("Saga", String.format("IOException %s", ex.getMessage()));
                ex.printStackTrace();
            }
            // Only a strictly newer bundled version triggers a copy, so a downgraded bundle is not
            // copied over newer data.
            if (nNVersion > nOVersion) {
                bNeedUnzip = true;
            } else {
                bNeedUnzip = false;
            }
        }
        return bNeedUnzip;
    }

    private void ProgressInit() {
        // The asset size is in bytes while the dialog counts kilobytes, e.g. 3145728 bytes gives a
        // max of 3072.
        long nSize = getAssetDireSize("SGCQ");
        mPDialog = new ProgressDialog(m_Activity, 0);
        mPDialog.setCancelable(true);
        Log.d("Saga", "contentSize: " + nSize);
        mPDialog.setMax((int) (nSize / 1024));
        mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPDialog.setMessage(m_Activity.getText(m_Activity.getResources().getIdentifier("text_copy", "string", m_Activity.getPackageName())).toString());
        mPDialog.setIcon(R.drawable.ic_launcher);
        mPDialog.setTitle(m_Activity.getResources().getIdentifier("text_unzip", "string", m_Activity.getPackageName()));
        mPDialog.setCancelable(false);
        mPDialog.show();

    }

    private void ProgressRun() {
        mThreadCopy = new Thread() {

            public void run() {
                // Skips the copy when another path already marked it finished.
                if (!mCopyFinished) {
                    mCopySucceeded = CopyAssets("SGCQ", m_strDataPath);
                }
                // Set even when the copy failed, so the polling thread reaches its failure branch
                // and posts US_CopyFailed.
                mCopyFinished = true;
            }

        };
        mThreadCopy.start();

        mThreadDialog = new Thread() {
            /*run()method will decide how to display the progress dialog*/
            public void run() {
                // Progress is estimated by measuring everything under the data path every 100 ms,
                // in kilobytes to match the max set in ProgressInit.
                while (!mCopyFinished) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    File copyedFile = new File(m_strDataPath);
                    int per = (int) getFileSize(copyedFile) / 1024;
                    mPDialog.setProgress(per);

                }
                // Runs once the copy flag is set, whether the copy succeeded or not.
                mPDialog.cancel();
            }
        };

        mThreadDialog.start();

    }

    /**
     * Recursively copies an asset folder into dataDir, returning false on the first error and
     * leaving whatever was copied so far; an empty assetDir means the asset root, so no "/" is
     * prefixed.
     */
    private boolean CopyAssets(String assetDir, String dataDir) {
        Log.d("Saga", String.format("assetDir: %s, dataDir: %s", assetDir, dataDir));
        String[] files;
        try {
            files = this.getResources().getAssets().list(assetDir);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        File dir = new File(dataDir);
        // The directory is created only when missing; a failed mkdirs aborts the whole copy.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("Saga", String.format("CopyAssets: fail to makedir for %s", dataDir));
            return false;
        }

        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // a name without '.' is treated as a folder
                if (!fileName.contains(".")) {
                    boolean ok = false;
                    if (0 == assetDir.length()) {
                        // Subfolders go into dataDir + name + "/", keeping the trailing separator
                        // the concatenations here rely on.
                        ok = CopyAssets(fileName, dataDir + fileName + "/");
                    } else {
                        ok = CopyAssets(assetDir + "/" + fileName, dataDir + fileName + "/");
                    }
                    // A failure deep in the tree propagates up and stops all remaining copying.
                    if (!ok)
                        return false;
                    continue;
                }
                InputStream in;
                if (0 != assetDir.length()) {
                    in = getAssets().open(assetDir + "/" + fileName);
                } else {
                    in = getAssets().open(fileName);
                }
                File outFile = new File(dataDir, fileName);
                // The old file is removed first because the stream below opens in append mode;
                // without the delete, new bytes would be added after the old contents.
                if (outFile.exists() && outFile.isFile()) {
                    outFile.delete();
                }
                OutputStream out = new FileOutputStream(outFile, true);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;

                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Log.d("Saga", "Copy file: " + dataDir + fileName + " OK!");

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return false;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Adds the lengths of all files under a directory recursively; a path that does not exist
     * counts as 0.
     */
    public long getFileSize(File f) {
        long size = 0;
        if (!f.exists()) {
            size = 0;
        } else {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Sums asset sizes with the same folder-by-missing-dot rule as CopyAssets; an entry whose size
     * cannot be read is logged and counts as zero, and a failed listing returns 0.
     */
    public long getAssetDireSize(String assetDir) {
        String[] files;
        try {
            files = this.getResources().getAssets().list(assetDir);
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        // The running total is an int, and each addition is cast back to int.
        int AssetDireSize = 0;
        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // a name without '.' is treated as a folder
                if (!fileName.contains(".")) {
                    long AssetFileSize = 0;
                    if (0 == assetDir.length()) {
                        AssetFileSize = getAssetDireSize(fileName);
                    } else {
                        AssetFileSize = getAssetDireSize(assetDir + "/" + fileName);
                    }
                    AssetDireSize = (int) (AssetDireSize + AssetFileSize);//文件夹大小
                    continue;
                }
                AssetFileDescriptor fds;
                if (0 != assetDir.length()) {
                    fds = getAssets().openFd(assetDir + "/" + fileName);
                } else {
                    fds = getAssets().openFd(fileName);
                }
                long AssetFileSize = fds.getLength();
                // Only the length is needed, so the descriptor is closed straight away.
                fds.close();

                AssetDireSize = (int) (AssetDireSize + AssetFileSize);//文件大小
                Log.d("Saga", "Get File Length: " + assetDir + "/" + fileName + " OK!");

            } catch (FileNotFoundException ex) {
                Log.d("Saga", "FileNotFoundException: " + ex.getMessage());
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return AssetDireSize;
    }


    /**
     * Only logs the event id; the extra arguments are ignored.
     */
    public static void trackEvent(String event_id, String... args) {
        Log.i("Saga", "updateactivity trackEvent event_id=" + event_id);
    }

    /**
     * Returns -1 with no active network, 1 for Wi-Fi, 3 for a mobile network whose extra info
     * equals "cmnet" ignoring case, 2 for any other mobile network and 4 for other types.
     */
    public int getAPNType() {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) m_Activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
        if (networkinfo == null) {
            return netType;
        }
        int nType = networkinfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkinfo.getExtraInfo();
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;
            } else {
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else {
            netType = 4;
        }
        return netType;

    }


    /**
     * Wi-Fi marks the check finished at once; no network or any non-Wi-Fi type shows a hint whose
     * OK or cancel marks it finished, so the update continues after the user answers either way.
     */
    private void checkNetwork() {
        int nApntype = getAPNType();
        if (nApntype == -1) {
            new AlertDialog.Builder(m_Activity)
                    .setTitle(m_Activity.getResources().getIdentifier("text_hint", "string", m_Activity.getPackageName()))
                    .setMessage(m_Activity.getText(
                            m_Activity.getResources().getIdentifier("alert_no_network", "string", m_Activity.getPackageName())).
                            toString()
                    ).setPositiveButton(m_Activity.getResources().getIdentifier("text_ok", "string", m_Activity.getPackageName()),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mCheckNetFinished = true;
                        }
                    }
            ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCheckNetFinished = true;
                }
            })
                    .show();
        } else if (nApntype == 1) {
            mCheckNetFinished = true;
        } else {
            new AlertDialog.Builder(m_Activity)
                    .setTitle(m_Activity.getResources().getIdentifier("text_hint", "string", m_Activity.getPackageName()))
                    .setMessage(m_Activity.getText(
                            m_Activity.getResources().getIdentifier("alert_not_wifi", "string", m_Activity.getPackageName())).
                            toString()
                    ).setPositiveButton(m_Activity.getResources().getIdentifier("text_ok", "string", m_Activity.getPackageName()),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mCheckNetFinished = true;
                        }
                    }
            ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCheckNetFinished = true;
                }
            })
                    .show();
        }
    }

    /**
     * Reapplies the immersive flags each time the window gains focus, matching onCreate.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (MainActivity.getAPIVersion() >= Build.VERSION_CODES.KITKAT && hasFocus){
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
