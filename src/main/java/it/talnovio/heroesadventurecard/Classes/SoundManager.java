/*
 * Holds one shared instance that loads sound resources into a SoundPool and plays them, plus mute
 * flags for sound effects and music that are kept in shared preferences. initialize must run
 * before getInstance, which otherwise logs a warning and returns null, and before any toggle
 * method, since they write through the editor that initialize sets. Resource ids map to pool
 * sample ids, and sample ids map to their latest stream id, which stop reads. Playing a sound that
 * is not loaded only starts its load, and the load callback then plays it unless sounds are muted.
 */
package it.talnovio.heroesadventurecard.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * Fetch and play sounds.
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener
{
	private static final String TAG = "SoundManager";
	
	private static final int MODE_LOOP_FOREVER = -1;
	
	/**
	 * SoundPool treats a loop value of 0 as playing once with no repeats.
	 */
	private static final int LOOP_MODE = 0;
	private static final int MODE_NO_LOOP = 0;
	private static final int STREAM_PRIORITY = 1;
	private static final int MAX_STREAMS = 10;
	private static final float PLAYBACK_RATE = (float)1.0;
	
	/**
	 * Maps a resource id to the sample id from SoundPool.load; a key counts as loaded as soon as
	 * it is stored, even while the load is still running.
	 */
	private HashMap<Integer, Integer> _soundMap;
	/**
	 * Maps a sample id to the stream id of its latest play, so each new play overwrites the entry
	 * and stop reaches only the newest stream.
	 */
	private HashMap<Integer, Integer> _streamIdMap;

	private static Context sContext;
    private static SharedPreferences sharedpreferences;
	private static final String mypreference = "save_adventure";
	private static SharedPreferences.Editor editor;
	private static final float RIGHT_VOLUME = (float)1.0;
	private static final float LEFT_VOLUME = (float)1.0;

	private static SoundManager _instance;
	
	private static boolean sIsSoundMuted;
	private static boolean sIsMusicMuted;
	
	private SoundPool _soundPool;
	
	private SoundManager()
	{
		_soundMap = new HashMap<>();
		_soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

		_soundPool.setOnLoadCompleteListener(this);
		_streamIdMap = new HashMap<>();
	}
	
	public static SoundManager getInstance()
	{
		if(sContext != null)
		{
			// Creates the instance on the first call after initialize; every later call returns
			// that same object.
			return _instance != null ? _instance : (_instance = new SoundManager());
		}
		else
		{
			Log.w(TAG, "Impossible to get the instance. This class must be initialized before");
			return null;
		}
	}
	
	/**
	 * Initializes the class.
	 * @param context - the context used to load the sounds and the mute preferences.
	 */
	public static void initialize(Context context)
	{
		sContext = context;
        sharedpreferences = sContext.getSharedPreferences(mypreference,0);
        editor = sharedpreferences.edit();
		boolean isMuted = sharedpreferences.getBoolean("isMuted", false);
		// Each flag falls back to the combined isMuted value, so a stored isMuted of true mutes
		// both when their own keys were never written.
		sIsSoundMuted = sharedpreferences.getBoolean("isSoundMuted", isMuted);
		sIsMusicMuted = sharedpreferences.getBoolean("isMusicMuted", isMuted);
	}
	
	public static boolean isMusicMuted()
	{
		return sIsMusicMuted;
	}
	
	public static boolean isSoundMuted()
	{
		return sIsSoundMuted;
	}
	
	public static void toggleMute(boolean mute, MediaPlayer mediaPlayer)
	{
		toggleSoundMute(mute);
		toggleMusicMute(mute, mediaPlayer);
		editor.putBoolean("isMuted", mute);
		// commit writes synchronously, and because all methods share one editor it also flushes
		// the edits the two calls above queued with apply.
		editor.commit();
	}
	
	public static void toggleMusicMute(boolean mute, MediaPlayer mediaPlayer) {
		sIsMusicMuted = mute;
		editor.putBoolean("isMusicMuted", mute);
		editor.apply();
		if (mediaPlayer != null) {
			if (sIsMusicMuted) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} else {
				if (!mediaPlayer.isPlaying()) {
					// Unmuting restarts the music from the beginning rather than from where it was
					// paused.
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				}
			}
		}
	}

	public static void toggleSoundMute(boolean mute) {
		sIsSoundMuted = mute;
		editor.putBoolean("isSoundMuted", mute);
		editor.apply();
	}

	public boolean isSoundLoaded(int soundId)
	{
		return _soundMap.containsKey(soundId);
	}
	
	public void load(int soundId)
	{
		if(!isSoundLoaded(soundId))
			_soundMap.put(soundId, _soundPool.load(sContext, soundId, 1));
	}
	
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
	{
		// Fires after each finished load and plays the sample at once, so the first play of an
		// unloaded sound is heard when loading ends; while muted it only loads.
		if(sIsSoundMuted)
			return;

		int soundID = _soundPool.play(sampleId, (float)1.0, (float)1.0, 1, 0, (float)1.0);
		_streamIdMap.put(sampleId, soundID);
	}
	
	public void play(int soundId)
	{
		if(sIsSoundMuted)
			return;
		
		if(isSoundLoaded(soundId))
		{
			int soundID = _soundPool.play((int) _soundMap.get(soundId), RIGHT_VOLUME, LEFT_VOLUME, STREAM_PRIORITY, LOOP_MODE, PLAYBACK_RATE);
			_streamIdMap.put(_soundMap.get(soundId), soundID);
		}
		else
		{
			load(soundId);
		}
	}
	
	public void play(int soundId, float volume, int loopMode)
	{
		if(sIsSoundMuted)
			return;
		
		if(isSoundLoaded(soundId))
		{
			// volume scales both channels, so 0.5 plays at half on each side; loopMode -1 loops
			// forever and n repeats n extra times.
			int soundID = _soundPool.play((int) _soundMap.get(soundId), RIGHT_VOLUME * volume, LEFT_VOLUME * volume, STREAM_PRIORITY, loopMode, PLAYBACK_RATE);
			_streamIdMap.put(_soundMap.get(soundId), soundID);
		}
		else
		{
			load(soundId);
		}
	}
	
	public void stop(int soundId)
	{
		if(_soundMap.containsKey(soundId))
		{
			// Despite its name this holds the sample id, which is the key of the stream map.
			int streamId = _soundMap.get(soundId); 
			if(_streamIdMap.containsKey(streamId))
				_soundPool.stop(_streamIdMap.get(streamId));
		}
	}
	
	public void unload(int soundId)
	{
		if(_soundMap.containsKey(soundId))
		{
			// Removing the key makes isSoundLoaded false, so a later play reloads the resource.
			int streamId = _soundMap.remove(soundId);
			_soundPool.unload(streamId);
		}
		else
		{
			Log.w(TAG, "sound: " + soundId + " is not loaded!");
		}
	}
}
