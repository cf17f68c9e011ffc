/*
 * Mutable per-level record. The constructor sets the fixed settings and the five Gem Mania
 * targets, and setTileProbabilities fills the gem weights afterwards. The Left and Done fields
 * start at 0 and false until other code sets them during play. All fields are public, and the
 * arrays are allocated with the object, so they are never null unless reassigned.
 */
package com.ralrozo.swiped;

/**
 * One level's settings (GameBoard.levelConfigs, levels 1 to 15), and the goal counts left while
 * that level is played.
 */
public class LevelConfig {
	/** Seconds on the clock. */
	public int timeLimit;
	/** Number of gem types in play. */
	public int gemTypeCount;
	/** The four goals; their sum divides the bar (barMax / (sum + 1)). */
	public int firstGoal;
	public int secondGoal;
	public int thirdGoal;
	public int fourthGoal;
	/** Score target of the level. */
	public int scoreTarget;
	/** Range of a special gem's kind. */
	public int minValue;
	public int maxValue;
	/** Gem Mania: how many gems of each of the five goal types to collect. */
	public int[] goalTargets = new int[5];
	/** Relative weights of gem types 1 to 8 when a new gem is rolled. */
	public int[] tileProbabilities = new int[8];

	/** Goal counts left, and whether each goal is done. */
	public int firstLeft;
	public int secondLeft;
	public int thirdLeft;
	public int fourthLeft;
	public boolean firstDone;
	public boolean secondDone;
	public boolean thirdDone;
	public boolean fourthDone;

	public LevelConfig(int timeLimit, int gemTypeCount, int firstGoal, int secondGoal, int thirdGoal,
			int fourthGoal, int scoreTarget, int minValue, int maxValue, int goal1, int goal2, int goal3,
			int goal4, int goal5) {
		this.timeLimit = timeLimit;
		this.gemTypeCount = gemTypeCount;
		this.firstGoal = firstGoal;
		this.secondGoal = secondGoal;
		this.thirdGoal = thirdGoal;
		this.fourthGoal = fourthGoal;
		this.scoreTarget = scoreTarget;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// goal1 to goal5 land at indexes 0 to 4 in order.
		goalTargets[0] = goal1;
		goalTargets[1] = goal2;
		goalTargets[2] = goal3;
		goalTargets[3] = goal4;
		goalTargets[4] = goal5;
	}

	public void setTileProbabilities(int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) {
		// Every weight is 0 until this runs. p1 goes to index 0, so index i holds the weight of
		// gem type i + 1.
		tileProbabilities[0] = p1;
		tileProbabilities[1] = p2;
		tileProbabilities[2] = p3;
		tileProbabilities[3] = p4;
		tileProbabilities[4] = p5;
		tileProbabilities[5] = p6;
		tileProbabilities[6] = p7;
		tileProbabilities[7] = p8;
	}
}
