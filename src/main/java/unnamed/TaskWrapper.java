/*
 * Runnable that runs a wrapped command. The code names who made it (2: SerialExecutor, for the
 * command that starts a drain); as a fresh object it can be found and removed again from a queue
 * even when the same command was queued more than once.
 */
package unnamed;

public final class TaskWrapper implements Runnable {
	public final int code;
	public final Runnable command;

	public TaskWrapper(int code, Runnable command) {
		this.code = code;
		this.command = command;
	}

	@Override
	public final void run() {
		command.run();
	}
}
