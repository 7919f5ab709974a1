package com.mg;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	
	private Hashtable cache = new Hashtable();
	private Object player = null;
	private ByteArrayInputStream stream = null;
	private byte[] data = null;
	private boolean cacheEnabled = true;
	private String currentType = null;
	
	public SoundPlayer() {
		
		if (!cacheEnabled) {
			
			cache = null;
			System.gc();
		}
	}
	
	public void play(String fileName, int nrOfLoops, int volumePercent) {
		
		boolean isLoad = true;
		int volume = 0;
		int loops = 0;
		
		String type = "mid";
		
		//if the file name has an extension, use it as the type
		if (fileName != null && fileName.indexOf(".") > 0) {
			
			// Any extension becomes the type, but only "mid" and "ott" are played; other types
			// load nothing.
			type = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		} else {
			
			fileName += "." + type;
		}
		
		// Stops the previous sound before currentType is replaced, because stop() casts the player
		// according to the old type.
		stop();
		currentType = type;
		
		//if volume is 0
		if (volumePercent <= 0) {
			
			// A volume of zero or less stops the current sound and plays nothing.
			return;
		} else {
			
			//if volume percent is >100
			if (volumePercent > 100) {
				
				volume = 100;
			} else {
				
				volume = volumePercent;
			}
		}
		
		//if loop is 0 or >99
		if (0 < nrOfLoops && nrOfLoops <= 99) {
			
			loops = nrOfLoops;
		} else {
			
			loops = 99;
		}
		
		//if there is cache
		try {
			
			if (cacheEnabled) {
				
				//if the sound is already in cache
				if (cache.containsKey(fileName)) {
					
					//midi
					if (type.equals("mid")) {
						
						//if there is player
						if (player != null) {
							
							((Player)player).stop();
							((Player)player).deallocate();
							
							System.gc();
						}
						
						//gets sound from cache, realizes, prefetches and plays
						stream = new ByteArrayInputStream((byte[])cache.get(fileName));
						player = Manager.createPlayer(stream, "audio/midi");
						((Player)player).setLoopCount(loops <= 0 ? 99 : loops);
						((Player)player).realize();
						
						VolumeControl vc = (VolumeControl) (((Player)player).getControl("VolumeControl"));
						vc.setLevel(volume);
						
						((Player)player).prefetch();
						((Player)player).start();
					} else if (type.equals("ott")) {
						
						// Cached ott entries are Sound objects, while cached mid entries are raw
						// bytes that need a new Player each time.
						player = cache.get(fileName);
						((Sound)player).setGain(250 * volume / 100);
						((Sound)player).play(loops);
					}
					
					isLoad = false;
				}
			}
			
			//if there is no cache or if there is and it is a new sound then load it
			if (isLoad) {
				
				//midi
				if (type.equals("mid")) {
					
					data = GameCanvas.readResource(fileName);
					
					stream = new ByteArrayInputStream(data);
					Player p = Manager.createPlayer(stream, "audio/midi");
					// Kept at once, so that stop() releases it even when a later step fails.
					player = p;
					
					p.setLoopCount(loops);
					p.realize();
					p.prefetch();
					
					VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
					vc.setLevel(volume);
					
					p.start();
					
					// MIDI is cached as bytes so that each play gets a new stream positioned at
					// the start.
					if (cacheEnabled) cache.put(fileName, data);
				} else if (type.equals("ott")) {
					
					data = GameCanvas.readResource(fileName);
					
					Sound s = new Sound(data, Sound.FORMAT_TONE);
					s.setGain(250 * volume / 100);
					s.play(loops);
					
					player = s;
					
					if (cacheEnabled) cache.put(fileName, player);
					
					data = null;
				}
			}
		} catch (Exception e) {
			
			// Any failure while loading or playing is printed, and the sound stays silent.
			e.printStackTrace();
		}
	}
	
	public void stop() {
		
		if (player != null && currentType != null) {
			
			//midi
			if (currentType.equals("mid")) {
				
				//stop and deallocate
				try {
					
					((Player)player).stop();
					((Player)player).deallocate();
					
					System.gc();
				} catch (Exception e) { }
			} else if (currentType.equals("ott")) {
				
				//stop
				try {
					
					((Sound)player).stop();
				} catch (Exception e) { }
			}
			
			player = null;
		}
	}
}
