/*
 * Command record: a CMD-typed DefaultProjo that also carries a one-byte code fixed at
 * construction.
 */
package cn.solvodor.indroidsync.data;

import cn.solvodor.indroidsync.Column;

import java.util.EnumSet;

/**
 * A command: a CMD Projo with a code (SystemCmds under SYSTEM).
 */
@SuppressWarnings("rawtypes")
public class CmdProjo extends DefaultProjo {
	private static final long serialVersionUID = -1839474826310566013L;
	protected final byte mCode;

	public CmdProjo(EnumSet<? extends Column> c, byte code) {
		super(c, ProjoType.CMD);
		mCode = code;
	}

	public CmdProjo(byte code) {
		this(null, code);
	}

	public byte getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		// With code 5 and no values, a plain CmdProjo prints "Cmd5CmdProjoCMD{}".
		return "Cmd" + mCode + super.toString();
	}
}
