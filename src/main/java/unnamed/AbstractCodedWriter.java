/*
 * Abstract coded writer whose subclasses supply field, varint and raw-byte output, joined to one
 * untyped delegate that each constructor fills with a different object. Every concrete method
 * casts that delegate to the single type it needs: ad request settings for the parameter, extras
 * and content URL methods, a key-to-executor map for event dispatch, a concurrent map for cached
 * instances, a bundle handler for lifecycle state, and so on. A method only works on an instance
 * built with the matching constructor, because a delegate of another type fails the cast with a
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.logging.Level;

public abstract class AbstractCodedWriter implements LifecycleHost, SessionHolder
{
	/**
	 * Public and reassignable; its runtime type is whatever the chosen constructor stored, so each
	 * reader must match that type.
	 */
	public Object delegate;
	
	@Override
	public Clock getClock()
	{
		throw null;
	}
	
	/**
	 * Like restoreState and onCreate, this forwards to the delegate, which must be a
	 * BundleHandler.
	 */
	@Override
	public void saveState(Bundle outState)
	{
		((BundleHandler)delegate).saveState(outState);
	}
	
	@Override
	public void restoreState(Bundle savedInstanceState)
	{
		((BundleHandler)delegate).restoreState(savedInstanceState);
	}
	
	/**
	 * Only logs the exception under a fixed tag; unknownFields is ignored and nothing is rethrown,
	 * so a logging failure does not reach the caller.
	 */
	public void handleLoggingError(RuntimeException e, UnknownFields unknownFields) {Log.e("AbstractAndroidBackend","Internal logging error",e);}
	
	
	
	public void addCustomParameter(String key,String value)
	{
		// A comma does not stop the write: the value is logged as a warning and still stored, so
		// "a,b" is logged and then saved under key. Null or empty values skip the check.
		if (!TextUtils.isEmpty(value) && value.contains(","))
		{
			int length = value.length();
			// The builder's capacity is the value length plus room for the fixed message text.
			LogUtil.i(new StringBuilder(length + 108)
			.append("Value ").append(value).append(" contains invalid character ',' (comma). ")
			.append("The server will parse it as a list of comma-separated values.")
			.toString());
		}
		((AdRequestConfig)delegate).params.putString(key, value);
	}
	
	
	/**
	 * Synchronized on this, like dispatchToAll, so registration cannot change the map while it is
	 * being iterated; a repeated key replaces its earlier executor.
	 */
	public synchronized void addExecutor(Object eventKey, Executor executor)
	{
		((HashMap<Object,Executor>)delegate).put(eventKey, executor);
	}
	
	
	/**
	 * Hands the event to every registered key on that key's executor.
	 */
	public synchronized void dispatchToAll(ListenerEvent event)
	{
		// Each task carries the event, the key and the constant kind 25; when it runs depends on
		// that key's executor, so tasks may run after this method returns.
		for (Map.Entry<Object,Executor> entry : ((HashMap<Object,Executor>)delegate).entrySet())
		{
			Object key = entry.getKey();
			entry.getValue().execute(new ListenerTask(event, key, (byte) 25));
		}
	}
	
	
	public AbstractCodedWriter(byte kind)
	{
		// Kind selects the delegate: 9 gives a ConfigStore for buildSettings, 12 a SharedState,
		// and 14 a ConcurrentHashMap for getOrCreateInstance. Any other value, such as 0, gives
		// the ad request settings used by the parameter and URL methods.
		switch (kind)
		{
			case 9:
				delegate = new ConfigStore(this, (byte) 0);
				return;
			case 12:
				delegate = new SharedState();
				return;
			case 14:
				delegate = new ConcurrentHashMap<>();
				return;
			default:
				AdRequestConfig config = new AdRequestConfig();
				delegate = config;
				// The default ad request starts with this one fixed test device ID, and
				// withAdBundle can remove it again.
				config.testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		}
	}
	
	
	
	
	public AbstractCodedWriter withAdBundle(Bundle params)
	{
		AdRequestConfig config = ((AdRequestConfig)delegate);
		Bundle adapterExtras = config.adapterExtras;
		// The bundle is stored under the adapter class's fully qualified name, replacing any
		// bundle put there before.
		adapterExtras.putBundle(AdMobAdapter.class.getName(), params);
		// The class is compared with itself, so the "_emulatorLiveAds" flag in params alone
		// decides whether the preset test device ID is dropped; a missing key reads as false.
		if (AdMobAdapter.class.equals(AdMobAdapter.class) && params.getBoolean("_emulatorLiveAds"))
		{
			config.testDeviceIds.remove("B3EEABB8EE11C2BE770B684D95219ECB");
		}
		// Returns this instance so calls can be chained.
		return self();
	}
	
	
	@Override
	public Tracker getTracker()
	{
		throw null;
	}
	
	@Override
	public Context getApplicationContext()
	{
		throw null;
	}

	public String getBigPictureStyleName() {
		return "androidx.core.app.NotificationCompat$BigPictureStyle";
	}
	
	@Override
	public StatusInfo getStatusInfo()
	{
		throw null;
	}

	public boolean isLoggable(Level level)
	{
		// Every level is reported as loggable.
		return true;
	}
	
	public void flush()
	{
		// Needs an instance built from an ErrorHandlerHolder; the tracker is passed to
		// ErrorHandlerHolder.ensure before flush is called on it.
		Tracker tracker = ((ErrorHandlerHolder)delegate).tracker;
		ErrorHandlerHolder.ensure(tracker);
		tracker.flush();
	}
	
	
	public AbstractCodedWriter(ErrorHandlerHolder handler)
	{
		// A null handler throws NullPointerException here, so this constructor never leaves
		// delegate null.
		Preconditions.checkNotNull(handler);
		delegate = handler;
	}
	
	
	public AbstractCodedWriter(View view)
	{
		// Holds the view weakly, so this object does not keep it from being garbage collected; the
		// reference may later read as null.
		delegate = new WeakReference<View>(view);
	}
	
	
	/**
	 * Leaves delegate null until the public field is assigned.
	 */
	public AbstractCodedWriter()
	{
	}
	
	
	/**
	 * <p>Registers every key and executor pair of the given set.</p>
	 */
	public AbstractCodedWriter(Set executors)
	{
		// A plain HashMap backs addExecutor and dispatchToAll; thread safety comes from
		// synchronizing on this instance.
		delegate = new HashMap<Object, Executor>();
		synchronized (this)
		{
			// Each element must be a KeyValuePair or the cast fails; when keys are duplicated, the
			// later pair's executor wins.
			for (KeyValuePair kvp : (Set<KeyValuePair>) executors)
			{
				synchronized (this)
				{
					addExecutor(kvp.key, kvp.value);
				}
			}
		}
	}

	
	
	public AbstractCodedWriter(Object object)
	{
		// Stored as given, so the caller must pass the type expected by the methods it will call,
		// such as a BundleHandler or a ValueSupplier.
		delegate = object;
	}
	
	public abstract void setUnknownFields(UnknownFields unknownFields);
	
	public abstract void writeInt64(int fieldNumber, long value) throws IOException;
	
	public abstract void writeUInt32(int fieldNumber, int value) throws IOException;
	
	public abstract void writeFixed32Field(int fieldNumber, int value) throws IOException;
	
	public abstract void writeFixed64Field(int fieldNumber, long value);
	
	public abstract void writeSFixed32Field(int fieldNumber, int value) throws IOException;
	
	public abstract void setSchema(Schema schema);
	
	public abstract void setNames(String[] names, int size);
	
	public abstract NodeResult resolveNodes(NodeResult primaryNode, List secondaryNodes);
	
	public abstract void clearState();
	
	public abstract OutputBuilder getBuilder();
	
	public abstract boolean isFlushed();
	
	public abstract Context getContext();
	
	public abstract void flushBuffer();
	
	public abstract int getSerializedSize();
	
	public abstract void writeRawVarint32(int value) throws IOException;
	
	public abstract void writeUnknownFieldSet(UnknownFieldSet unknownFields) throws IOException;
	
	public abstract FieldValue setFieldValue(FieldDescriptor field, FieldValue value);
	
	public abstract void writeStringNoTag(String value) throws IOException;
	
	public abstract void writeRawByte(byte value) throws IOException;
	
	public abstract void clear();
	
	public abstract int getPosition();
	
	public abstract void writeString(int fieldNumber, String value) throws IOException;
	
	public abstract int getBytesUsed();
	
	public abstract void writeRawBytes(byte[] data, int offset, int length) throws IOException;
	
	public abstract void sendEvent(String category, String action, String label, String... entries);
	
	public abstract void writeRawLittleEndian64(long value) throws IOException;
	
	public abstract void writeVarint32(int value) throws IOException;
	
	public abstract void registerField(FieldDescriptor field);
	
	/**
	 * Returns the value cached for the key, creating and caching a default one when absent.
	 * When a new value is stored, every entry of the list whose key matches the marker is visited.
	 */
	public Object getOrCreateInstance(CacheKey key, ItemList list)
	{
		// Needs the delegate built with kind 14.
		ConcurrentHashMap<Object, Object> map = (ConcurrentHashMap<Object, Object>)delegate;
		Object existing = map.get(key);
		// Fast path: a cached value is returned without calling createDefault.
		if (existing != null)
		{
			return existing;
		}
		Object created = createDefault();
		// Two racing threads may both create a value, but putIfAbsent keeps only the first. The
		// losing thread discards its own value and returns the stored one, so the list walk runs
		// only for the thread whose value was stored.
		Object previous = map.putIfAbsent(key, created);
		if (previous == null)
		{
			int size = list.size();
			for (int index = 0; index < size; index++)
			{
				if (ItemKey.MARKER.equals(list.keyAt(index)))
				{
					list.valueAt(index);
				}
			}
			return created;
		}
		return previous;
	}

	public abstract boolean hasField(String desktopPath);

	public abstract Object createDefault();

	public abstract void writeMessageNoTag(Message value) throws IOException;

	public abstract void writeRawVarint64(long value) throws IOException;

	public abstract void writeRawLittleEndian32(int value) throws IOException;

	public abstract void writeMessage(int fieldNumber, Message value) throws IOException;

	public abstract void writeBytes(int fieldNumber, byte[] data) throws IOException;

	public abstract void writeFixed64(int fieldNumber, long value) throws IOException;

	public abstract void writeBool(int fieldNumber, boolean value) throws IOException;

	public abstract void unregisterField(FieldDescriptor field);

	public abstract void writeSFixed32(int fieldNumber, int value) throws IOException;

	public int spaceLeft2()
	{
		// Throws on every call here; verifyWrittenSize relies on this method, so it only works
		// where a subclass overrides it.
		throw new UnsupportedOperationException("spaceLeft() can only be called on CodedOutputStreams that are writing to a flat array or ByteBuffer.");
	}
	
	/**
	 * <p>Returns this instance.</p>
	 */
	public AbstractCodedWriter self() {return this;}
	
	
	/**
	 * Set the URL for the page or screen to which this request is related. This URL must not be
	 * longer than 512 characters.
	 */
	public void setContentUrl(String contentUrl)
	{
		Preconditions.checkNotNull(contentUrl, "Content URL must be non-null.");
		Preconditions.checkNotEmpty(contentUrl, "Content URL must be non-empty.");
		// The 512 bound is inclusive: 512 characters pass, while 513 throws
		// IllegalArgumentException with both numbers in the message.
		Preconditions.checkArgument(contentUrl.length() <= 512,
		"Content URL must not exceed %d in length.  Provided length was %d.",
		512, contentUrl.length());
		((AdRequestConfig)delegate).contentUrl = contentUrl;
	}
	
	
	/**
	 * <p>Replaces the neighboring content URLs with the given ones, skipping null or empty entries.</p>
	 * @see #setContentUrl(String)
	 */
	public void setNeighboringContentUrls(List list)
	{
		// A null list is only logged and returns before the clear, so the previously stored URLs
		// stay.
		if (list==null)
		{
			LogUtil.i("neighboring content URLs list should not be null");
			return;
		}
		
		ArrayList<String> neighboringContentUrls = ((AdRequestConfig)delegate).neighboringContentUrls;
		// The old entries are dropped before the new ones are added, so ["a", "", null, "b"]
		// leaves ["a", "b"]; null entries count as empty and are skipped.
		neighboringContentUrls.clear();
		for (String url : (List<String>) list)
		{
			if (TextUtils.isEmpty(url))
			{
				LogUtil.i("neighboring content URL should not be null or empty");
			}
			else neighboringContentUrls.add(url);
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) { ((BundleHandler)delegate).onCreate(savedInstanceState); }
	
	
	public void verifyWrittenSize()
	{
		// A positive space left means fewer bytes were written than reserved, and a negative one
		// means more; exactly zero returns quietly. spaceLeft2 is read again for each later check.
		if (spaceLeft2() > 0)
		{
			LogCompat.reportIllegalState("Did not write as much data as expected.");
		}
		else if (spaceLeft2() >= 0)
		{
			return;
		}
		else
		{
			LogCompat.reportIllegalState("Wrote more data than expected.");
		}
	}
	
	
	public Settings buildSettings()
	{
		// Needs the delegate built with kind 9.
		return ConfigFactory.INSTANCE.build((ConfigStore)delegate);
	}
	
	
	public ResultHolder getValue()
	{
		// Runs the supplier on each call and casts whatever it returns to ResultHolder.
		return (ResultHolder) ((ValueSupplier)delegate).invoke();
	}
	
	
	@Override
	public Reporter getReporter()
	{
		throw null;
	}
	
}
