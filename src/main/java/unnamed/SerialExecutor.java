/*
 * Executor that passes commands to a delegate executor in serial form, queueing them in a deque
 * that also serves as the lock. When the state is RUNNING or QUEUED, the command is only queued.
 * Otherwise it is queued inside a TaskWrapper, the state becomes QUEUING, and drainRunnable is
 * submitted to the delegate.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class SerialExecutor implements Executor {
	public final Executor delegate;
	public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
	public final TaskRunnable drainRunnable = new TaskRunnable(16, this);
	public RunState state = RunState.IDLE;
	public long generation = 0;

	public SerialExecutor(Executor executor) {
		executor.getClass();
		this.delegate = executor;
	}

	@Override
	public final void execute(Runnable command) {
		command.getClass();
		long oldGeneration;
		TaskWrapper task;
		synchronized (tasks) {
			if (this.state == RunState.RUNNING || this.state == RunState.QUEUED) {
				this.tasks.add(command);
				return;
			}
			// This snapshot is checked after submission: if generation has moved by then, the
			// state is left unchanged.
			oldGeneration = this.generation ;
			task = new TaskWrapper(2, command);
			this.tasks.add(task);
			this.state = RunState.QUEUING;
		}
		try {
			this.delegate.execute(this.drainRunnable);
		} catch (RuntimeException e) {
			synchronized (tasks) {
				boolean removed = (this.state == RunState.IDLE || this.state == RunState.QUEUING)
						&& this.tasks.removeLastOccurrence(task);
				if (!(e instanceof RejectedExecutionException) || removed) {
					throw e;
				}
				return;
			}
		} catch (Error error) {
			synchronized (tasks) {
				if (this.state == RunState.IDLE || this.state == RunState.QUEUING) {
					this.tasks.removeLastOccurrence(task);
				}
				throw error;
			}
		}
		// This read is not locked, so the generation and state are checked again inside the lock
		// before moving to QUEUED.
		if (this.state == RunState.QUEUING) {
			synchronized (tasks) {
				if (this.generation == oldGeneration && this.state == RunState.QUEUING) {
					this.state = RunState.QUEUED;
				}
			}
		}
	}
}
