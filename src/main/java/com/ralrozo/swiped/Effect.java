package com.ralrozo.swiped;

/**
 * An entry of GameBoard.effects. The board declares the array but never fills or reads it.
 */
public class Effect {
}
