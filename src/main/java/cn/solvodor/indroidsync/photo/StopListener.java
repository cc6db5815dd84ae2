/*
 * Callback contract through which an implementer receives one boolean stop flag.
 */
package cn.solvodor.indroidsync.photo;

public interface StopListener {
	public void setStop(boolean isStop);
}
