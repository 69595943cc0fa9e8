/*
 * States of SerialExecutor's drain task: IDLE (none submitted), QUEUING (being submitted to the
 * delegate), QUEUED (submitted, not yet started) and RUNNING (draining the queue).
 */
package unnamed;

public enum RunState {
	IDLE,
	QUEUING,
	QUEUED,
	RUNNING
}
