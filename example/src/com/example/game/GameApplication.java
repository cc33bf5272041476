package com.example.game;

import com.dorvazo.kinside.KApplication;

/**
 * The game's Application: extends KApplication, which reports crashes through Kinside.
 */
public class GameApplication extends KApplication {
	/**
	 * Prints only; this game sets no parameters here.
	 */
	@Override
	public void setParams() {
		System.out.println("game: setParams");
	}
}
