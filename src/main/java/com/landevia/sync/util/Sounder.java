/*
 * Plays either the default ringtone or a given resource through a single MediaPlayer, applying the
 * volume and loop settings each time playback starts. playing, stop and isPlaying synchronize on
 * the instance and do nothing once release has set the player to null.
 */
package com.landevia.sync.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;

public class Sounder {
	private MediaPlayer mediaPlayer;
	private boolean isLoop = true;
	/**
	 * Holds a stream level, not a 0..1 gain. Both constructors and setVolumeToMax set it to the
	 * music stream's maximum, which gives full gain.
	 */
	private float mVolume;
	private Context mContext;

	public Sounder(Context context) {
		super();
		mContext = context;
		Uri alert = Settings.System.DEFAULT_RINGTONE_URI;  
		// MediaPlayer.create returns null when the sound cannot be prepared; the methods that use
		// the player check for null.
		mediaPlayer = MediaPlayer.create(context, alert);
		AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	}
	
	public Sounder(Context context, int resId) {
		super();
		mContext = context;
		mediaPlayer = MediaPlayer.create(context, resId);
		AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	}
	
	public void setVolume(int volume) {
		 mVolume = volume;
	}
	public void setVolumeToMax() {
		AudioManager audiomanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	}

	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}
	public boolean getLoop() {
		return isLoop;
	}

	public boolean isPlaying() {
		synchronized (this) {
			return mediaPlayer != null && mediaPlayer.isPlaying();
		}
	}

	public void playing() {
		synchronized (this) {
			// Calls while the player is already playing are ignored, so volume or loop changes
			// take effect only at the next start.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				LogUtil.d("playing sound begin ====");
				// the player takes 0..1: the stream level over the stream's maximum
				AudioManager audiomanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				// With a maximum of 15 and setVolume(5), both channels get 5/15 ≈ 0.33.
				float scale = mVolume / audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mediaPlayer.setVolume(scale, scale);
				mediaPlayer.setLooping(isLoop);
				mediaPlayer.start();
			}
		}
	}

	public void stop() {
		synchronized (this) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				LogUtil.d("stop play ====");
				mediaPlayer.stop();
			}
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
