/*
 * Background service that chooses its work from the string extra stored under
 * ServerHelper.filterExtraKey. The download value starts a worker thread that runs UpdateTask when
 * a network is present, or PeriodicUpdateTask when it is not. The analytic value schedules the
 * next check through UpdateScheduler and runs UpdateChecker with this service as listener, while
 * the share value only schedules the next check. The UpdateListener callbacks log in debug builds,
 * and onUpdateAvailable posts a notification once per distinct server extra value. onDestroy drops
 * the runnables, interrupts the worker and unregisters the scheduler.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.update.UpdateScheduler;
import com.evrotia.goscreenlock.theme.typeplan.update2.UpdateChecker;
import com.evrotia.goscreenlock.theme.typeplan.update2.UpdateInfo;
import com.evrotia.goscreenlock.theme.typeplan.update2.UpdateListener;

public class PicDowmloadService extends Service implements UpdateListener {

    /**
     * Package-visible so PeriodicUpdateTask can set it when a network appears and clear it when
     * its loop ends, from the worker thread.
     */
    boolean updateDone = false;
    private Thread workerThread = null;
    private UpdateScheduler scheduler = null;
    private UpdateChecker updateChecker = null;
    /**
     * Both runnables are created once per service instance and reused for every download start.
     */
    private Runnable updateRunnable = new UpdateTask(this);
    private Runnable periodicRunnable = new PeriodicUpdateTask(this);

    @Override
    public final void onUpToDate() {
        if (AppConfig.DEBUG) {
            Log.d("versionUpdate", "onNoNewVersion()");
        }
    }

    @Override
    public final void onUpdateAvailable(UpdateInfo updateinfo) {

        String versionCode = HiWorldUtil.getVersionCode(this);
        // The extra value is saved after notifying, so a later check that reports the same value
        // posts no second notification.
        if (!versionCode.equals(updateinfo.extra)) {
            HiWorldUtil.sendNotification(getApplicationContext(), updateinfo.url, updateinfo.content);
            HiWorldUtil.saveVersionCode(this, updateinfo.extra);
        }
        if (AppConfig.DEBUG) {
            Log.d("versionUpdate", "onVersionUpdate()");
        }
    }

    @Override
    public final void onForceUpdate() {
        if (AppConfig.DEBUG) {
            Log.d("versionUpdate", "onVersionForceUpdate()");
        }
    }

    @Override
    public final void onCancelled() {
        if (AppConfig.DEBUG) {
            Log.d("versionUpdate", "onSystemPrompt()");
        }
    }

    @Override
    public final void onFailed() {
        if (AppConfig.DEBUG) {
            Log.d("versionUpdate", "onError()");
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        updateRunnable = null;
        periodicRunnable = null;
        // Interrupting wakes a worker sleeping in PeriodicUpdateTask; the scheduler exists only if
        // an analytic or share start created it.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (scheduler != null) {
            scheduler.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String filterString = intent.getStringExtra(ServerHelper.filterExtraKey);
            if (filterString != null) {
                if (filterString.equals(ServerHelper.downloadExtraValue)) {
                    // A new download start replaces any running worker and interrupts the old one
                    // first.
                    if (workerThread != null) {
                        workerThread.interrupt();
                        workerThread = null;
                    }
                    // The network is checked once here to pick the task: -1 selects the polling
                    // task, and any other value selects the immediate one.
                    workerThread = new Thread(HiWorldUtil.getNetworkType(this) == -1 ? periodicRunnable : updateRunnable);
                    workerThread.start();

                }
                if (filterString.equals(ServerHelper.uploadAnalyticValue)) {
                    if (scheduler == null) {
                        scheduler = new UpdateScheduler(this);
                    }
                    // The analytic path passes false and the share path passes true; scheduler and
                    // checker are created lazily, so repeated starts reuse them.
                    scheduler.scheduleNextCheck(false);
                    if (updateChecker == null) {
                        updateChecker = new UpdateChecker();
                    }
                    updateChecker.checkUpdate(this, this);
                }
                if (filterString.equals(ServerHelper.uploadShareValue)) {
                    if (scheduler == null) {
                        scheduler = new UpdateScheduler(this);
                    }
                    scheduler.scheduleNextCheck(true);
                }
            }
        }
        // Not sticky: the system does not recreate the service after it is killed unless start
        // intents are still pending.
        return Service.START_NOT_STICKY;
    }

}
