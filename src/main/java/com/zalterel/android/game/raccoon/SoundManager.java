/*
 * Plays short game sounds through a SoundPool of up to 11 music streams. initSounds must run
 * first, then addSound maps caller indexes to loaded samples, which playSound plays once and
 * playLoopedSound repeats. Volume follows the device's current music volume as a ratio of its
 * maximum.
 */
package com.zalterel.android.game.raccoon;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager 
{
	private SoundPool mSoundPool; 
	private HashMap<Integer, Integer> mSoundPoolMap; 
	private AudioManager  mAudioManager;
	private Context mContext;
	private int mLoopedStreamID;	// stream of the last looped sound, for stopLoopedSound
	
	public void initSounds(Context theContext) { 
		mContext = theContext;
		mSoundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 0); 
		mSoundPoolMap = new HashMap<Integer, Integer>(); 
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
	} 
 
	public void addSound(int Index,int SoundID) 
	{ 
		// The map stores the SoundPool sample ID, not the resource ID, under the caller's index.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1)); 
	} 
	
	public void playSound(int index) 
	{
		
		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		// Converts the music volume to SoundPool's 0 to 1 range, for example 7 of 15 gives about
		// 0.47.
		float streamVolume = streamVolumeCurrent / streamVolumeMax;
		// An index never passed to addSound gives null from the map, which fails when unboxed to
		// int.
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f); 
	}
	
	public void playLoopedSound(int index) 
	{
		
		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		float streamVolume = streamVolumeCurrent / streamVolumeMax; 
 
		// A loop value of -1 repeats until the stream is stopped by stopLoopedSound.
		mLoopedStreamID = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f); 
	}	
	
	/**
	 * Only the most recently started looped stream is stopped, since each loop overwrites the
	 * stored stream ID.
	 */
	public void stopLoopedSound() 
	{
		mSoundPool.stop(mLoopedStreamID);
	}
}
