/*
 * Turns each Projo of a camera batch that carries a requestId into a start of CameraWindowService,
 * with requestId and, when present, maxBound as int extras.
 */
package cn.solvodor.indroidsync.camera;

import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.data.Projo;

import java.util.ArrayList;

/**
 * A request of the watch's camera client: hands its requestId (and maxBound) to
 * CameraWindowService as start extras.
 */
public class CameraTransaction extends Transaction {

	@Override
	public void onStart(ArrayList<Projo> datas) {
		if (datas == null) {
			return;
		}
		for (Projo p : datas) {
			Integer requestId = (Integer) p.get(CameraColumn.requestId);
			// A Projo without a requestId starts no service, but the rest of the batch is still
			// handled.
			if (requestId == null) {
				continue;
			}
			Log.i(CameraModule.TAG, "request " + requestId);
			Intent intent = new Intent(mContext, CameraWindowService.class);
			intent.putExtra("requestId", requestId.intValue());
			Integer maxBound = (Integer) p.get(CameraColumn.maxBound);
			if (maxBound != null) {
				intent.putExtra("maxBound", maxBound.intValue());
			}
			mContext.startService(intent);
		}
	}
}
