package com.jalvirel.mad;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound slots played through MMAPI.
 * 
 * <p>
 * Each slot holds one player made from raw MIDI data. A phone without a sound
 * device leaves the slot empty and the game goes on silently.
 * </p>
 */
public final class SoundPlayer {

	/** Players of the slots */
	private static Player[] slots = new Player[1];

	/** Number of slots in use */
	private static int count = 0;

	/** Stops and frees every slot, then makes room for the given number of slots */
	public static final void reset(int size) {

		// Only the first count entries were ever filled.
		for(int i = 0; i < count; i++)
		{
			if(slots[i] != null)
			slots[i].close();
		}
		slots = new Player[size];
		count = 0;
	}

	/** Makes a player for the data in the next slot */
	public static final void load(byte[] data) {

		// Once the table is full, further loads are ignored, so the numbers of earlier slots stay
		// put.
		if(count >= slots.length)
		return;

		Player p = null;
		try
		{
			p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			p.realize();
			p.prefetch();
			slots[count] = p;
		} catch (Exception e)
		{
			//No sound device: the slot stays empty, and the player made for it is freed
			System.out.println("UMAD -->> SoundPlayer.load error: " + e.toString());
			if(p != null)
			p.close();
		}
		// Counted even when the load failed, so later loads keep their slot numbers and the failed
		// slot stays null.
		count++;
	}

	/** Plays the slot */
	public static final void play(int slot) {

		try
		{
			// Slots past count, or left empty by a failed load, are skipped silently.
			if(slot < count && slots[slot] != null)
			slots[slot].start();
		} catch (Exception e)
		{
			System.out.println("UMAD -->> SoundPlayer.play error: " + e.toString());
		}
	}

	/** Stops the slot */
	public static final void stop(int slot) {

		try
		{
			if(slot < count && slots[slot] != null)
			slots[slot].stop();
		} catch (Exception e)
		{
			System.out.println("UMAD -->> SoundPlayer.stop error: " + e.toString());
		}
	}

	/** Stops every slot */
	public static final void stopAll() {

		for(int i = 0; i < count; i++)
		stop(i);
	}
}
