/*
 * Record kinds; CmdProjo uses CMD, while ProjoList and SyncData use DATA.
 */
package cn.solvodor.indroidsync.data;

public enum ProjoType {
	CMD, DATA, CONTROL
}
