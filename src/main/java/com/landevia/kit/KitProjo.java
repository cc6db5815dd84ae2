/*
 * Command-type projo that carries a one-byte code alongside the key-value fields of DefaultProjo.
 * GeakKitMsgReceiver creates one with a code and fields, and KitTransaction casts incoming CMD
 * projos to this type to read the code.
 */
package com.landevia.kit;

import cn.solvodor.indroidsync.Column;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.ProjoType;

import java.util.EnumSet;

@SuppressWarnings("rawtypes")
public class KitProjo extends DefaultProjo {
	private static final long serialVersionUID = 8583924063981503359L;
	protected final byte mCode;

	public KitProjo(EnumSet<? extends Column> c, byte code) {
		super(c, ProjoType.CMD);
		mCode = code;
	}

	public KitProjo(byte code) {
		// Passes null as the column set; the fields are added afterwards through put.
		this(null, code);
	}

	public byte getCode() {
		return mCode;
	}
}
