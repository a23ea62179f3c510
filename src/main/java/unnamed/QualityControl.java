/*
 * Keeps one process-wide supervisor, built on the main looper with a polling rate of 3 and a
 * frame-drop threshold of 5, and runs it on one background thread. create must run before start or
 * stop, because both dereference the instance without a null check, while getReport and reportSent
 * return quietly when it is missing.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QualityControl {

    static QualityControl instance;

    public final QualityControlRunnable mSupervisorRunnable;

    /**
     * With a single thread, a resubmitted supervisor waits behind any run still in progress
     * instead of running alongside it.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public QualityControl(final Looper looper, final int pollingRate, final int frameDropThreshold){
        mSupervisorRunnable = new QualityControlRunnable(looper, pollingRate, frameDropThreshold);
    }

    public static void create() {
        final int POLLING_RATE = 3;
        final int FRAMEDROP_THRESHOLD = 5;
        // Later calls keep the first instance and its settings.
        if(instance == null) {
            instance = new QualityControl(Looper.getMainLooper() , POLLING_RATE, FRAMEDROP_THRESHOLD);
        }
    }

    public static synchronized void start() {
        // Holding the runnable's lock keeps the stopped check and the choice between submit and
        // resume together for any code locking the same object.
        synchronized (instance.mSupervisorRunnable) {
            // A stopped supervisor is scheduled again; a paused one is resumed in place.
            if(instance.mSupervisorRunnable.isStopped()) {
                instance.mExecutor.execute(instance.mSupervisorRunnable);
            } else {
                instance.mSupervisorRunnable.resume();
            }
        }
    }

    public static synchronized  void stop() {
        instance.mSupervisorRunnable.stop();
    }

    // Hands out the pending report once and clears it.
    public static String getReport(){
        if(instance == null) return null;
        QualityControlRunnable mSupervisorRunnable = instance.mSupervisorRunnable;
        if(mSupervisorRunnable == null) return null;
        if(mSupervisorRunnable.mReport == null) return null;

        String report = instance.mSupervisorRunnable.mReport;
        instance.mSupervisorRunnable.mReport = null;
        return report;
    }

    public static void reportSent() {
        if(instance == null) return;
        QualityControlRunnable mSupervisorRunnable = instance.mSupervisorRunnable;
        if(mSupervisorRunnable == null) return;
        mSupervisorRunnable.mReportSent = true;
    }

}
