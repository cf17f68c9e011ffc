package com.ralrozo.swiped;

/**
 * The object GameBoard.currentLevelData holds. The board creates it once and never reads it.
 */
public class GameLevelData {
}
