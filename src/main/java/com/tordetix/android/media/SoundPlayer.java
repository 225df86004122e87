/*
 * Wraps an Android MediaPlayer that plays one sound file, and keeps its own state (idle,
 * preparing, playing, paused) beside the player's. play and playSync start asynchronous
 * preparation from idle, and onPrepared then either starts playback or, if a stop arrived
 * meanwhile, rebuilds the player. Each stop releases the MediaPlayer and builds a new one on a
 * reopened FileInputStream, ending in idle so the next play prepares again. A static list shared
 * by all instances collects every player that has been played, so the static pause, resume and
 * stop loops reach each of them under that list's lock.
 */
package com.tordetix.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import com.tordetix.android.Platform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class SoundPlayer implements OnBufferingUpdateListener, OnCompletionListener, 
	OnPreparedListener, OnErrorListener{
	/**
	 * Holds each instance once after its first play or playSync; close removes it, and play,
	 * playSync, close and the static loops all lock on this list.
	 */
	public static Vector<SoundPlayer> playerMrg = new Vector<SoundPlayer>();
	public static boolean phoneCalling = false;
	public static boolean screenChangeOff = false;
	public static boolean allPaused = false;
	/**
	 * When false, play and playSync return before touching the player.
	 */
	public static boolean canPlay = true;
	
	public MediaPlayer mediaPlayer;
	protected FileInputStream fis;
	protected File file;
	public String soundName;
	
	/**
	 * Always one of the four PlayerState constants; the control methods branch on this value
	 * rather than asking MediaPlayer for its state.
	 */
	protected int playerState = 0;
	/**
	 * Wall-clock time of the last start, compared with getDuration to judge whether the sound
	 * should already have ended.
	 */
	protected long playStartTime;
	
	public int x;
	public int y;
	
	protected static final int PlayerStateIdle = 0;
	protected static final int PlayerStatePreparing = 1;
	protected static final int PlayerStatePlaying = 2;
	protected static final int PlayerStatePaused = 3;
	
	// set when a stop is requested while the player is still preparing
	protected boolean pendingStop = false;

	/**
	 * If getFile returns null, the FileInputStream constructor throws, the catch swallows it and
	 * mediaPlayer stays null, which pause, stop, stopAsync and resume check for.
	 */
	public SoundPlayer(String name){
		file = getFile(name);
		try {
			this.soundName = name;
			fis = new FileInputStream(file);
			mediaPlayer = new MediaPlayer();
			// The descriptor stays open in fis while the player reads from it; each rebuild closes
			// it and opens the file again.
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads straight from the app's files directory with no extraction; type is not used.
	 */
	public SoundPlayer(String name, int type){
		soundName = MIDlet.DEFAULT_ACTIVITY.getApplicationContext().getFilesDir().getAbsolutePath()+"/"+name;
		file = new File(soundName);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			fis = new FileInputStream(file);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play(boolean isLoop) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (!canPlay) {
			return;
		}
		synchronized (playerMrg) {
			mediaPlayer.setLooping(isLoop);

			if (playerState == PlayerStateIdle) {
				try {
					playerState = PlayerStatePreparing;
					// prepareAsync returns at once and onPrepared starts playback later; a player
					// in a state that rejects prepareAsync, such as playback completed, throws
					// IllegalStateException and is started directly instead.
					mediaPlayer.prepareAsync();
				} catch (IllegalStateException e) {
					mediaPlayer.start();
					playerState = PlayerStatePlaying;
					playStartTime = System.currentTimeMillis();
				}

			} else if (playerState == PlayerStatePaused) {
				 // A paused non-looping sound restarts from the beginning, while a looping one
				 // continues where it stopped.
				 if(!isLoop){
					 mediaPlayer.seekTo(0);
				 }
				mediaPlayer.start();
				playerState = PlayerStatePlaying;
				playStartTime = System.currentTimeMillis();
			} else if (playerState == PlayerStatePlaying) {
				// The playing state may be stale: started at 1000 ms with a 3000 ms duration, at
				// 4500 ms it counts as finished, so stop rebuilds the player to idle and it is
				// prepared again.
				if ((!mediaPlayer.isPlaying())
						|| playStartTime + mediaPlayer.getDuration() < System
								.currentTimeMillis()) {
					stop();
					try {
						playerState = PlayerStatePreparing;
						mediaPlayer.prepareAsync();
					} catch (IllegalStateException e) {
						mediaPlayer.start();
						playerState = PlayerStatePlaying;
						playStartTime = System.currentTimeMillis();
					}
				}
			}
			
			if(!playerMrg.contains(this)){
				playerMrg.add(this);
			}
		}
	}
	
	public static void pauseAll() {
		synchronized (playerMrg) {
			for (int i = 0, len = playerMrg.size(); i < len; i++) {
				playerMrg.elementAt(i).pause();
			}
		}
		// Set after the lock is released, so another thread can see the flag change after the loop
		// has finished.
		allPaused = true;
	}
	
	public static void stopAll() {
		synchronized (playerMrg) {
			for (int i = 0, len = playerMrg.size(); i < len; i++) {
				playerMrg.elementAt(i).stop();
			}
		}
	}
	
	public static void stopAllMidi() {
		synchronized (playerMrg) {
			for (int i = 0, len = playerMrg.size(); i < len; i++) {
				// Only players whose file name ends in "mid" are stopped.
				if(playerMrg.elementAt(i).file.getName().endsWith("mid")){
					playerMrg.elementAt(i).stop();
				}
			}
		}
	}
	
	public static void resumeAll() {
		synchronized (playerMrg) {
			for (int i = 0, len = playerMrg.size(); i < len; i++) {
				playerMrg.elementAt(i).resume();
			}
		}
		allPaused = false;
	}
	
	// extracts the bundled resource to a file when it does not exist yet
	public File getFile(String soundName){
		File file = new File(Platform.baseDir, soundName);
		if(file.exists()){
			
		}
		else{
			FileOutputStream fileOutput = null;
			BufferedOutputStream output = null;
			try {
				file.createNewFile();
				// Private mode truncates, and the file is written through the activity's files
				// directory. It returns null when the resource is missing or the write fails, and
				// the file created above is removed.
				fileOutput = Platform.mainActivity.openFileOutput(soundName, Context.MODE_PRIVATE);
				output = new BufferedOutputStream(fileOutput);
				// A null result means there is no bundled resource with this name.
				byte[] data = Platform.findResource(soundName);
				if(data != null){
					output.write(data, 0, data.length);
		             
					output.flush();
				}
				else{
					file.delete();
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				return null;
			}
			finally{
				try {
					if(output != null){
						output.close();
					}
					if(fileOutput != null){
						fileOutput.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	public void pause() {
		if (mediaPlayer == null)
			return;
		// Only a playing player is paused; idle and paused players are left unchanged.
		if (playerState == PlayerStatePlaying) {
			mediaPlayer.pause();
			playerState = PlayerStatePaused;
		}
		else if (playerState == PlayerStatePreparing){
			// A pending stop is dropped. Forcing the state to idle means the later onPrepared, which
			// only acts on the preparing state, does nothing, and the prepared player stays
			// unstarted.
			playerState = PlayerStateIdle;
			pendingStop = false;
		}
	}

	public void stop() {
		if (mediaPlayer == null)
			return;
		// A preparing player is not stopped here; pendingStop defers the stop to onPrepared.
		if (playerState == PlayerStatePreparing){
			pendingStop = true;
		}
		else if(playerState == PlayerStateIdle){
			
		}
		else{
			// The player is released and replaced so the instance can be played again from idle,
			// and the old stream is closed before the file is opened again for the new data
			// source.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			try {
				fis.close();
				fis = new FileInputStream(file);
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnPreparedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			playerState = PlayerStateIdle;
		}
	}
	
	/**
	 * Does the same as stop, but the release and rebuild run on a new thread that locks this
	 * instance, the same monitor onPrepared and playSync hold.
	 */
	public void stopAsync() {
		if (mediaPlayer == null)
			return;
		if (playerState == PlayerStatePreparing){
			pendingStop = true;
		}
		else if(playerState == PlayerStateIdle){

		}
		else{
			new Thread(){
				@Override
				public void run() {
					synchronized (SoundPlayer.this) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.reset();
						try {
							fis.close();
							fis = new FileInputStream(file);
							mediaPlayer.setDataSource(fis.getFD());
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setOnBufferingUpdateListener(SoundPlayer.this);
							mediaPlayer.setOnCompletionListener(SoundPlayer.this);
							mediaPlayer.setOnErrorListener(SoundPlayer.this);
							mediaPlayer.setOnPreparedListener(SoundPlayer.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						playerState = PlayerStateIdle;
					}
				}
			}.start();
		}
	}

	public void resume() {
		if (mediaPlayer == null)
			return;
		// Only a paused player resumes, and playStartTime restarts, so isPlaying measures the full
		// duration from the moment of resuming.
		if (playerState == PlayerStatePaused) {
			mediaPlayer.start();
			playerState = PlayerStatePlaying;
			playStartTime = System.currentTimeMillis();
		}
	}
	

	
	public boolean isLooping(){
		return mediaPlayer.isLooping();
	}
	
	/**
	 * True only when the state, MediaPlayer and elapsed time all agree; a 2000 ms sound started
	 * 2500 ms ago reports false even while a loop keeps it playing.
	 */
	public boolean isPlaying(){
		if(playerState != PlayerStatePlaying){
			return false;
		}
		if(!mediaPlayer.isPlaying()){
			return false;
		}
		return playStartTime + mediaPlayer.getDuration() >= System.currentTimeMillis();
	}
	
	public void reset(){
		mediaPlayer.reset();
	}
	
	public void seekTo(int msec){
		mediaPlayer.seekTo(msec);
	}
	
	public int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	
	public int getDuration(){
		return mediaPlayer.getDuration();
	}
	
	/**
	 * Half the distance to the role is taken from the percentage: volume 80, role at (0,0), sound
	 * at (60,80) gives distance 100 and 30%, which with maxVolume 15 rounds up to 5, a level of
	 * about 0.33.
	 */
	public void setVolume(int volume, int x, int y){
		this.x = x;
		this.y = y;
		int dx = Platform.getRoleX()-x;
	    int dy = Platform.getRoleY()-y;
	    int distance = (int)Math.sqrt(dx * dx + dy * dy);
	    volume -= distance >> 1;
	    volume = getRealVolume(volume);
	    // MediaPlayer takes a share of the stream's volume, from 0 to 1; far away is silent.
	    float level = Math.max(volume, 0) / (float) Platform.maxVolume;
		mediaPlayer.setVolume(level, level);
	}
	
	/**
	 * Takes the percentage as given, with no distance reduction and no clamping at zero.
	 */
	public void setVolume(int volume){
	    volume = getRealVolume(volume);
	    float level = volume / (float) Platform.maxVolume;
		mediaPlayer.setVolume(level, level);
	}

	// scales a percentage to the stream's volume range, rounding up
	public int getRealVolume(int volume){
		// For example, 50% of maxVolume 15 is 750 / 100 = 7 with 50 left over, so 8.
		int v = volume*Platform.maxVolume/100;
		if(volume*Platform.maxVolume%100 > 0){
			v += 1;
		}
		return v;
	}
	
	/**
	 * Converts the system music stream's volume back to a truncated percentage, not this player's
	 * level: 8 of 15 gives 53.
	 */
	public int getVolume(){
		int v = Platform.audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		return  (v*100)/Platform.maxVolume;
	}
	
	/**
	 * Unlike stop, the released player is not replaced, and the instance leaves the shared list.
	 */
	public void close(){
		synchronized (playerMrg) {
			mediaPlayer.stop();
			mediaPlayer.release();
			try {
				fis.close();
			} catch (Exception e) {
			}
			playerMrg.remove(this);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returns to idle so the next play calls prepareAsync, which a completed player rejects,
		// sending play to its direct start fallback.
		playerState = PlayerStateIdle;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("SoundPlayer", "onError "+soundName);
		// Returning false makes MediaPlayer also call onCompletion.
		playerState = PlayerStateIdle;
		pendingStop = false;
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			// Acts only while still preparing; pause may already have set the state to idle.
			if(playerState == PlayerStatePreparing){
				
				// A stop requested during preparation is carried out now, with the same release
				// and rebuild as stop.
				if(pendingStop){
					try {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.reset();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					try {
						fis.close();
						fis = new FileInputStream(file);
						mediaPlayer.setDataSource(fis.getFD());
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setOnBufferingUpdateListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
						mediaPlayer.setOnPreparedListener(this);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					playerState = PlayerStateIdle;
					pendingStop = false;
				}
				else{
					try {
						mediaPlayer.start();
						playerState = PlayerStatePlaying;
						playStartTime = System.currentTimeMillis();
					} catch (Throwable e) {
						// If start fails, the state falls back to idle so the next play prepares
						// again.
						playerState = PlayerStateIdle;
					}
				}

			}
		}
	}
	
	/**
	 * Works like play, but also locks this instance, the monitor onPrepared and stopAsync use, and
	 * checks canPlay inside the lock.
	 */
	public void playSync(boolean isLoop){
		synchronized (playerMrg) {
			synchronized (this) {
				if (!canPlay) {
					return;
				}
				mediaPlayer.setLooping(isLoop);

				if (playerState == PlayerStateIdle) {
					try {
						playerState = PlayerStatePreparing;
						mediaPlayer.prepareAsync();
					} catch (IllegalStateException e) {
						mediaPlayer.start();
						playerState = PlayerStatePlaying;
						playStartTime = System.currentTimeMillis();
					}

				} else if (playerState == PlayerStatePaused) {
					 if(!isLoop){
						 mediaPlayer.seekTo(0);
					 }
					try {
						mediaPlayer.start();
						playerState = PlayerStatePlaying;
						playStartTime = System.currentTimeMillis();
					} catch (Throwable e) {
						playerState = PlayerStateIdle;
					}
				} else if (playerState == PlayerStatePlaying) {
					if ((!mediaPlayer.isPlaying())
							|| playStartTime + mediaPlayer.getDuration() < System
									.currentTimeMillis()) {
						stop();
						try {
							playerState = PlayerStatePreparing;
							mediaPlayer.prepareAsync();
						} catch (IllegalStateException e) {
							mediaPlayer.start();
							playerState = PlayerStatePlaying;
							playStartTime = System.currentTimeMillis();
						}
					}
				}
				else if (playerState == PlayerStatePreparing){
					// A play request during preparation cancels an earlier deferred stop, so
					// onPrepared starts the sound.
					pendingStop = false;
				}
			}
			
			if(!playerMrg.contains(this)){
				playerMrg.add(this);
			}
		}
	}
}
