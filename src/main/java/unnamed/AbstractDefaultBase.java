/*
 * Result base that passes null and zero to its parent and has zero default flags.
 */
package unnamed;

public abstract class AbstractDefaultBase extends ResultBase implements Flaggable {
	
	public static final int DEFAULT_FLAGS;
	
	static
	{
		DEFAULT_FLAGS = 0;
	}
	
	
	protected AbstractDefaultBase() {
		super(null, 0);
	}
	
}
