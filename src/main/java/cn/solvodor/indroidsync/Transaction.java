package cn.solvodor.indroidsync;

import cn.solvodor.indroidsync.data.Projo;

import android.content.Context;

import java.util.ArrayList;

/**
 * Handles one batch from the peer. Its module makes a new one per batch; the manager sets
 * mContext to the application and calls onStart on the main thread. datas may be null.
 */
public class Transaction {
	protected Context mContext;

	public void onStart(ArrayList<Projo> datas) {
	}
}
