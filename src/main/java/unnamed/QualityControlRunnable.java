/*
 * Watches that a Looper's thread keeps running posted work: each round posts an empty task through
 * a Handler, waits for it, then sleeps 1000/pollingRate ms. A late task stores the looper thread's
 * stack in mReport and pauses checks until mReportSent is set or resume() is called. stop() or an
 * interrupt ends the loop, and run() must run on another thread, since blocking the looper's own
 * thread would time out every ping.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QualityControlRunnable implements Runnable {

    private final Handler mHandler;
    private final int mPollingRate, mFrameDropThreshold;
    /**
     * mStopped starts true, so isStopped() is true before run() begins.
     */
    private volatile boolean mStopped = true, mPaused;

    public volatile String mReport;
    public volatile boolean mReportSent;

    public QualityControlRunnable(final Looper looper, final int pollingRate, final int frameDropThreshold){
        mHandler = new Handler(looper);
        mPollingRate = pollingRate;
        mFrameDropThreshold = frameDropThreshold;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void stop() {
        mStopped = true;
    }

    public void resume() {
        mPaused = false;
    }

    @Override
    public void run() {
        mStopped = mPaused = false;
        try {
            while(!mStopped) {
                // A sent report clears the pause, so checks restart this same round.
                if(mReportSent) mReportSent = mPaused = false;
                if(!mPaused) {
                    // A fresh latch each round stops a late answer to an earlier ping from
                    // counting; with threshold 3 the wait is 48 ms.
                    CountDownLatch ping = new CountDownLatch(1);
                    mHandler.post(ping::countDown);
                    // A ping not run within the threshold's 16 ms frames is a frame drop.
                    if(!ping.await(mFrameDropThreshold * 16, TimeUnit.MILLISECONDS)) {
                        mReport = "Frame drop at " + Arrays.toString(mHandler.getLooper().getThread().getStackTrace());
                        mPaused = true;
                    }
                }
                Thread.sleep(1000 / mPollingRate);
            }
        } catch (InterruptedException e) {
            mStopped = true;
        }
    }
}
