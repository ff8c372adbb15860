/*
 * Holds the pilot's progress counters and derives rank and level thresholds from total credits.
 * Experience is totalCredits minus the game's current reward amount. Online, rank grows with the
 * natural log of experience counted in hundreds and is capped at 10; offline, rank is taken
 * directly from stars. saveRepairTime writes repairTime alone to a file that
 * ServerConnection.connect reads back.
 */
package com.velriza.armada.main;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class PlayerStats
{
	private int
		credits,
		repairs;	
	private int totalCredits;
	public long repairTime;
	int[] unlocked = new int[64];
	public int level;
	public int startLevel = 5;
	public int startCredits = 9;
	public String callsign;
	
	public int totalRepairs;
	
	public int stars;
	
	public int medals;
	public int missionsWon;
	public int missionsPlayed;
	public int kills;
	public int planetsVisited;
	public int maxLevel;
	/* statistics shown on the pilot screen */
	public int leaderMissions, leaderSuccesses, wingmanMissions, balance;
	public int mothershipKills, otherKills, shotsFired, shotsHit;
	
	public final int getExperience()
	{
		// Reads rewardAmount from the SpaceGame singleton on every call, so the result changes
		// whenever that amount changes.
		return totalCredits - SpaceGame.getInstance().rewardAmount;
	}
	
	public final void setTotal(int total)
	{
		this.totalCredits = total;
	}
	
	public final int getCredits()
	{
		return credits;
	}
	
	public final void setCredits(int credits)
	{
		this.credits = credits;
	}
		
	public final int getRepairs()
	{				
		return repairs;
	}
	
	public final void setRepairs(int repairs)
	{
		this.repairs = repairs;
	}
	
	public final int getRank()
	{
		// Experience 2000 gives log(20 + 1) ≈ 3.04, so rank 3, while experience 0 gives rank 0.
		return SpaceGame.getInstance().offline ? stars : (getExperience() == 0 ? 0 : Math.min(10, (int)Math.log((getExperience()/100.0) + 1)));
	}
	
	public final int getLevelThreshold()
	{
		// Inverts the rank formula for the current rank: rank 3 starts at (e^3 - 1) * 100 ≈ 1908.
		return (int)((Math.exp(getRank()) - 1) * 100);
	}
	
	public final int getNextLevelThreshold()
	{
		// At the cap of 10 the next threshold is a fixed 1000000000, because the rank cannot rise;
		// otherwise the formula is applied to rank + 1.
		return getRank() == 10 ? 1000000000 :  (int)((Math.exp(getRank()+1) - 1) * 100);
	}
	
	final void saveRepairTime()
	{
	    String path = SpaceActivity.appContext.getFilesDir() + "/space_user.dat";
	    
		File saveFile = new File(path);
		
		
		// Overwrites the file with a single line holding repairTime in milliseconds; a write
		// failure is only logged.
		try (FileWriter fw = new FileWriter(saveFile)) {
			 String l = String.valueOf(repairTime);
			 l = l + System.getProperty("line.separator");
			 fw.write(l);
		 } catch (IOException e) {
			 Log.e("saveInstaRepairs", e.getMessage());
			 
		 }
		
	}

}
