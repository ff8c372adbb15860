package com.velriza.armada.main;

/**
 * Another pilot's record, offered as a wingman: the ship as updateship.php stored it (catalog ids
 * plus one, 0 = none) and the pilot's statistics.
 */
public final class Projectile
{
	public String pilotName, shipName;
	public int shipType, shieldLevel, boostLevel;
	public int[] moduleLevels = new int[5];
	public int[] gunLevels = new int[6];
	public int missions, missionsWon, kills, msKills, shotsFired, shotsHit, balance;
	public int experience;

	/** The rank 0..10 from experience, as PlayerStats counts it online */
	public final int rank()
	{
		// Natural log of experience/100 + 1, capped at 10: 1000 experience gives ln 11, about 2.4,
		// so rank 2.
		return experience == 0 ? 0 : Math.min(10, (int)Math.log((experience/100.0) + 1));
	}
}
