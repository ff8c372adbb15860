/*
 * Handles a finished in-app purchase. On success it matches the string from info.b() against six
 * product names and updates the shared game profile, refreshes the HUD and plays the cash sound.
 * On failure it only logs.
 */
package com.android.vending.billing;

import android.util.Log;

import com.velriza.armada.main.SpaceGame;

public class IabListener implements IabHelper.OnIabPurchaseFinishedListener{

	@Override
	public final void onIabPurchaseFinished(IabResult result, Purchase info) {
		
		boolean bought=result.b();
			if(bought)
			{
				Log.i("iab", "!Bought "+result.a()+ " "+info.b());
				SpaceGame game=SpaceGame.getInstance();
				// Names are compared with equals, so case must match exactly; an unlisted name is
				// logged above but grants nothing.
				if(info.b().equals("credits_small"))
				{
					game.profile.setCredits(game.profile.getCredits()+2000);
					game.hud.updateUser();
					game.playSound(game.sfxCash);
				}
				else if(info.b().equals("credits_medium"))
				{
					game.profile.setCredits(game.profile.getCredits()+7000);
					game.hud.updateUser();
					game.playSound(game.sfxCash);
				}
				else if(info.b().equals("credits_big"))
				{
					game.profile.setCredits(game.profile.getCredits()+12000);
					game.hud.updateUser();
					game.playSound(game.sfxCash);
				}
				else if(info.b().equals("credits_large"))
				{
					game.profile.setCredits(game.profile.getCredits()+25000);
					game.hud.updateUser();
					game.playSound(game.sfxCash);
				}
				else if(info.b().equals("repair_10"))
				{
					game.profile.setRepairs(game.profile.getRepairs()+10);
					game.hud.updateUser();
					game.playSound(game.sfxCash);
				}
				else if(info.b().equals("repair_all"))
				{
					// Unlike the other branches, this sets repairs outright instead of adding to
					// them.
					game.profile.setRepairs(1000000);
					game.hud.updateUser();
					game.playSound(game.sfxCash);
				}
			}
			else
			{
				Log.e("iab", result.b);
			}
		}

}
