/*
 * Adapts a MetadataSource to MetadataProvider by casting the source's metadata to MetadataHolder
 * and returning its wrapped metadata field.
 */
package unnamed;

public final class ProviderAdapter implements MetadataProvider {
	
	public final MetadataSource source;
	
	public ProviderAdapter(MetadataSource source) {
		this.source = source;
	}
	
	@Override
	public final Metadata getMetadata() {
		// Unwrap the metadata
		MetadataHolder carrier = (MetadataHolder) source.getMetadata();
		return carrier.metadata;
	}
}
