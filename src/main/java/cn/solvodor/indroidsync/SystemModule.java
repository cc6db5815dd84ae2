package cn.solvodor.indroidsync;

/**
 * The framework's own module: every Config("SYSTEM") command goes to it.
 */
public class SystemModule extends Module {
	public static final String NAME = "SYSTEM";

	public SystemModule() {
		super(NAME);
	}

	@Override
	protected Transaction createTransaction() {
		return new SystemTransaction();
	}
}
