/*
 * Runnable whose job is picked by code. 15: PolyDreamService's refresh, which redraws the dream's
 * view and, while dreaming, posts itself again after refreshIntervalMs. 16: SerialExecutor's drain
 * loop, which runs the queued tasks one at a time on the delegate's thread until the queue is
 * empty, then sets the state back to IDLE.
 */
package unnamed;

import android.view.View;

import com.norvania.poly_music.PolyDreamService;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class TaskRunnable implements Runnable {
	public final int code;
	public final Object target;

	public TaskRunnable(int code, Object target) {
		this.code = code;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (code) {
			case 15: {
				PolyDreamService dream = (PolyDreamService) target;
				View view = dream.contentView;
				if (view != null) { view.invalidate(); }
				if (dream.isDreaming) { dream.handler.postDelayed(this, dream.refreshIntervalMs); }
				break;
			}
			case 16:
				drain((SerialExecutor) target);
				break;
			default:
				throw new IllegalStateException("Unknown task code " + code);
		}
	}

	private static void drain(SerialExecutor executor) {
		boolean interrupted = false;
		boolean started = false;
		try {
			while (true) {
				Runnable task;
				synchronized (executor.tasks) {
					if (!started) {
						// Another drain already runs this queue; two must never pull from it.
						if (executor.state == RunState.RUNNING) { return; }
						// Tells a pending execute() not to move the state to QUEUED any more.
						executor.generation++;
						executor.state = RunState.RUNNING;
						started = true;
					}
					task = executor.tasks.poll();
					if (task == null) {
						executor.state = RunState.IDLE;
						return;
					}
				}
				// An interrupt meant for one task is not passed on to the next; it is restored at the end.
				interrupted |= Thread.interrupted();
				try {
					task.run();
				} catch (RuntimeException e) {
					Logger.getLogger(SerialExecutor.class.getName()).log(Level.SEVERE, "Exception while executing runnable " + task, e);
				}
			}
		} catch (Error error) {
			synchronized (executor.tasks) { executor.state = RunState.IDLE; }
			throw error;
		} finally {
			if (interrupted) { Thread.currentThread().interrupt(); }
		}
	}
}
