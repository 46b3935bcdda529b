/*
 * Opens a 1280 by 720 window titled Melletia and runs the game in it, with the desktop ad service
 * and the same purchase manager the Android launcher passes.
 */
package com.strict.mkenin.melletia;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** Starts the game in a desktop window. */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Melletia");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new MelleTiaGame(new DesktopAdsService(), new UnpaidPurchaseManager()), config);
    }
}
