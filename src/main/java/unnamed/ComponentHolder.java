/*
 * Builds a single CombinedProvider from two instance providers and a lazy provider, tagged with a
 * fixed byte, and exposes it as transport.
 */
package unnamed;

public final class ComponentHolder
{
    public final CombinedProvider transport;
    
    public ComponentHolder(final InstanceProvider primaryProvider, final InstanceProvider secondaryProvider, final LazyProvider lazyProvider) {
        this.transport = new CombinedProvider(primaryProvider, secondaryProvider, lazyProvider, (byte)14);
    }
}
