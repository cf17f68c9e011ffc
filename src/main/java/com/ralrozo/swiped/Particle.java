/*
 * Holds only whether one particle slot is in use.
 */
package com.ralrozo.swiped;

/**
 * One slot of GameBoard.particles. A slot is in use while active is set; starting a game clears
 * every slot.
 */
public class Particle {
	public boolean active;
}
