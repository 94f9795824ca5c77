package info.zenromex.theotown.theotownmod.stapel2d.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background working thread, that can only hold one task.
 * If a task is started while the last run didn't finish yet, the new run is skipped.
 */
public class CyclicWorker {
	/**
	 * One pool shared by all workers. Any constructor recreates it after dispose().
	 */
	private static ExecutorService executor;

	private Runnable task;
	private String name;

	/** Should the worker skip running when it is already running? */
	private boolean allowSkipping = true;

	/**
	 * True while no run is in progress. It is false from start() until the task returns.
	 */
	boolean done;

	public static synchronized void dispose() {
		if (executor != null) {
			executor.shutdown();

			executor = null;
		}
	}

	public CyclicWorker(Runnable task) {
		this();

		setTask(task);
	}

	/**
	 * Same as the one-argument constructor; the byte is ignored.
	 */
	public CyclicWorker(Runnable task, byte unused) {
		this();

		setTask(task);
	}


	public CyclicWorker() {
		if (executor == null)
			executor = Executors.newCachedThreadPool();
	}

	/**
	 * An interrupt only prints the trace and returns without waiting further.
	 */
	public final synchronized void join() {
		try {
			// Wait that the task is finished
			while (!done)
				wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void setTask(final Runnable task) {
		this.name = task.getClass().getName();
		this.task = new Runnable() {
			@Override
			public void run() {
				task.run();

				synchronized (CyclicWorker.this) {
					done = true;
					CyclicWorker.this.notifyAll();
				}
			}
		};
		// Marked done so the first start() runs.
		done = true;
	}

	/** Run the task one time */
	public final synchronized void start () {
		// Without skipping, start waits for the previous run and logs waits over 5 ms.
		if (!allowSkipping) {
			long s = SystemClock.uptimeMillis();
			join();
			long e = SystemClock.uptimeMillis() - s;
			if (e > 5) {
				Log.e("CyclicWorker", "Worker " + name + " needed " + e + " to join!");
			}
		}

		// After dispose() the executor is null, so the run is skipped and logged.
		if (done && executor != null) { // The task isn't currently executed
			done = false;
			executor.execute(task);
		} else
			Log.i("CyclicWorker", "Worker " + name + " skipped");
	}
}
