/*
 * Thread factory that either delegates to Util.b or builds a plain thread carrying the given name
 * and daemon flag.
 */
package unnamed;

import com.applovin.shadow.okhttp3.internal.Util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final String namePrefix;
	public final boolean daemon;
	public final byte kind;
	public NamedThreadFactory(String namePrefix, boolean daemon, byte kind)
	{
		this.kind=kind;
		this.namePrefix = namePrefix;
		this.daemon = daemon;
	}
	@Override public final Thread newThread(Runnable runnable) {
		// Kind 0 uses Util.b; any other kind gives every thread the same name, namePrefix, with no
		// counter appended.
		switch (kind)
		{
			case 0: return Util.b(namePrefix, daemon, runnable);
			default:
				Thread result = new Thread(runnable, namePrefix);
				result.setDaemon(daemon);
				return result;
		}
	}
}
