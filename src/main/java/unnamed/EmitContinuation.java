package unnamed;

/**
 * <p>Continuation used while suspended in the emitter's emit method.</p>
 */
public final class EmitContinuation extends ContinuationImpl
{
	public FlowEmitter flowEmitter;
	public int label;
	public Object result;
	public final FlowEmitter emitter;
	
	public EmitContinuation(FlowEmitter flowEmitter, Continuation continuation)
	{
		super(continuation);
		this.emitter = flowEmitter;
	}
	
	/**
	 * @param obj The result from the last suspension point.
	 **/
	@Override
	public final Object invokeSuspend(Object obj)
	{
		// The result is stored before emit is re-entered so that it can be read there.
		result = obj;
		int label = this.label;
		// Sets the sign bit and keeps the lower bits, so the saved step survives alongside the
		// flag.
		this.label = (label | 0x80000000);
		return emitter.emit(null, this);
	}
}
