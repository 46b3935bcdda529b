/*
 * Holds the state that every screen shares and builds it in create in a fixed order: world size,
 * Preferences and settings, texts, assets, fonts, music, billing, and then the batch, HUD camera,
 * input and screen stack. The stack comes last, so it starts with everything loaded. Each frame,
 * render ticks and draws the stack, overlays a short message while its timer runs, and then calls
 * TouchState.savePrevious. Progress lives in Preferences: loadSettings reads it, recordLevelResult
 * and the life clock write it as they change, and pause saves the rest. Ads and billing go through
 * the services a launcher passes in.
 */
package com.strict.mkenin.melletia;

import java.util.List;
import java.util.Locale;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Align;

import app.game.AssetManager;
import app.game.GameScreenStack;
import app.game.TextBundle;
import app.game.TouchInputHandler;
import app.game.TouchState;

/**
 * The game: global assets, fonts and sizes, settings and progress kept in Preferences, lives,
 * music, ads and billing, and the screen stack it runs every frame.
 */
public class MelleTiaGame extends ApplicationAdapter {
    /**
     * The lives cap; updateLivesTimer stops refilling at this count and clears nextLifeTime.
     */
    public static final int MAX_LIVES = 5;
    /** Seconds until a lost life comes back. */
    public static final int LIFE_SECONDS = 600;
    /**
     * Sizes the per-level arrays and the Preferences keys stars0 to stars41, score0 to score41 and
     * time0 to time41 that loadSettings reads.
     */
    public static final int LEVEL_COUNT = 42;
    /**
     * Each key loads from images/<key>.png and is stored under the same key.
     */
    static final String[] TEXTURES = {"levelsback", "levelsButtons", "OneLevelMaket", "spikeballpresent", "plusIcon",
            "gameOverMaket", "ratingicon", "lock", "skull", "panel", "panelButton", "fadeback", "promoclose", "promo",
            "startback", "menuback", "playButton", "magnet", "triangle", "attack", "health", "gameliverect", "allText",
            "pausePlay", "video", "heartBoss", "stwindow"};
    /**
     * Each key loads from sounds/<key>.wav, and playSoundByName finds it by that key.
     */
    static final String[] SOUNDS = {"changescreen", "checkpoint", "extralive", "fail", "failround", "kost", "balloon",
            "moneta", "spike", "star", "ups", "winner", "lauch", "jump"};

    /** Textures of the level objects that no level loader loads. */
    static final String[] OBJECT_TEXTURES = {"tiles", "beachball", "moneta", "spider", "checkpoint", "finishflag",
            "foldplatform", "spike", "lamp", "lampoff", "adsIcon", "button", "destroy", "smoke", "sparkle"};

    /**
     * Static so the static sound helpers can reach it; it is set in create, so they need create to
     * have run first.
     */
    public static AssetManager assetManager;
    public static BitmapFont senseiFont, gothicFont;
    /**
     * Computed once in create from the window size at start; resize passes the new size only to
     * the screens.
     */
    public static float worldWidth, worldHalfWidth, worldHalfHeight, aspectRatio, screenOffset;
    /** Stars needed for each page of the levels screen. */
    public static int defaultLimit = 60;
    /**
     * Static so the sound helpers can check it without a game instance; it is stored under the key
     * sound.
     */
    public static boolean soundEnabled = true;

    /** Told the result of a purchase or a restore. */
    public interface PurchaseCallback {
        void onPurchase(Transaction result);
    }

    public final AdsService ads;
    public final PurchaseManager billing;
    /**
     * The standing reward listener; while it is null, checkRewardedReady does nothing and a
     * rewarded video shown by id pays no one on Android.
     */
    public AdsService.RewardCallback pendingReward;
    /**
     * The callback of the latest purchase or restore; a newer request replaces the listener of an
     * older one.
     */
    PurchaseCallback purchaseCallback;
    /** The localized price of the ad removal, once the store gave it. */
    public String lastMessage;

    /**
     * adsEnabled, stored under the key ads, gates interstitials and banners; fullscreenEnabled
     * gates only interstitials.
     */
    public boolean adsEnabled = true, showBannerInGame = false, fullscreenEnabled = true, newFullscreenType = false;
    public boolean skipFullscreenLevels0and1 = true;
    public int fullscreenSkipWin = 2, fullscreenAfterDead = 3, bonusCount = 0;
    public float minSecondsToFullscreen = 60, secondsToFirstFullscreen = 60;

    public int numLives = MAX_LIVES;
    /** When the next life comes back, in milliseconds since the epoch; 0 while lives are full. */
    public long nextLifeTime;
    /**
     * totalStars is the sum of levelStars; loadSettings rebuilds it and recordLevelResult keeps it
     * in step.
     */
    public int totalStars, rating, levelsPage, currentLevel, skin, selectedSkin = -1;
    public int activeMagnets, magnetCount, magnetCooldown;
    public boolean inMenu, musicEnabled = true, lowGraph, hudOnRight;
    public TextureRegion magnetImage;
    /**
     * Indexed by level from 0 to LEVEL_COUNT - 1; the getters index directly, so callers must stay
     * in that range.
     */
    int[] levelStars = new int[LEVEL_COUNT], levelScores = new int[LEVEL_COUNT];
    /**
     * A time above zero marks a passed level; isLevelCompleted and getEarnedSkinIndex both rely on
     * that.
     */
    float[] levelTimes = new float[LEVEL_COUNT];
    boolean specialLevel;

    public Preferences prefs;
    TextBundle texts;
    GameScreenStack screens;
    public SpriteBatch batch;
    OrthographicCamera hudCamera;
    /**
     * music is the track last passed to play: one of the other three, or null.
     */
    Music menuMusic, gameMusic, bossMusic, music;
    String message;
    /**
     * Seconds the message stays up; render counts it down by the frame time.
     */
    float messageTimer;

    /**
     * Only stores the services; billing may be null, in which case create skips the store and
     * getProductPrice returns null.
     */
    public MelleTiaGame(AdsService ads, PurchaseManager billing) {
        this.ads = ads;
        this.billing = billing;
    }

    @Override
    public void create() {
        // Worked example: a 1280x720 window gives aspectRatio 1.7778 and worldWidth about 1516.4,
        // so the world is 853 units tall and its width follows the screen shape.
        aspectRatio = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        worldWidth = 853 * aspectRatio;
        worldHalfWidth = worldWidth / 2;
        worldHalfHeight = 853 / 2f;

        prefs = Gdx.app.getPreferences("melletia");
        // Settings must load before loadMusic, which loads no tracks while musicEnabled is false.
        loadSettings();
        texts = new TextBundle(getLanguage());

        assetManager = new AssetManager();
        for (String key : TEXTURES)
            assetManager.loadTexture("images/" + key + ".png", key);
        for (String key : SOUNDS)
            assetManager.loadSound("sounds/" + key + ".wav", key);
        for (String key : OBJECT_TEXTURES)
            assetManager.loadTexture("images/" + key + ".png", key);
        assetManager.loadTexture("extralive.png", "extralive");
        assetManager.loadSpriter("playerball/playerball.scml", "playerball");
        assetManager.loadSpriter("Monsters/butterfly/butterfly.scml", "butterfly");
        assetManager.loadSpriter("Monsters/ghost/ghost.scml", "ghost");
        assetManager.keepLoaded();
        // Must come after the loads above, since magnet is one of the TEXTURES keys.
        magnetImage = new TextureRegion(assetManager.getTexture("magnet"));
        senseiFont = loadFont("fonts/sensei.ttf");
        gothicFont = loadFont("fonts/gothic.ttf");
        loadMusic();

        if (billing != null) {
            PurchaseManagerConfig config = new PurchaseManagerConfig();
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("com.ads.melletia.disable"));
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("com.ads.melletia2.disable"));
            // The true flag asks the store for product information at install, which
            // getProductPrice reads.
            billing.install(new StoreObserver(), config, true);
        }

        batch = new SpriteBatch();
        hudCamera = new OrthographicCamera();
        // The HUD camera spans worldWidth by 853 with y up; the touch handler and the message
        // overlay use this same camera.
        hudCamera.setToOrtho(false, worldWidth, 853);
        Gdx.input.setInputProcessor(new TouchInputHandler(hudCamera));
        // Built last, after every field above is set, since it is given this game.
        screens = new GameScreenStack(this);
    }

    /**
     * Renders at 64 px the library's default characters plus the Cyrillic alphabet, so Russian
     * texts can draw; the generator is disposed once the font is built.
     */
    static BitmapFont loadFont(String path) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(path));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 64;
        parameter.characters = FreeTypeFontGenerator.DEFAULT_CHARS
                + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";
        BitmapFont font = generator.generateFont(parameter);
        generator.dispose();
        return font;
    }

    @Override
    public void render() {
        float dt = Gdx.graphics.getDeltaTime();
        screens.tick(dt);
        screens.render();
        // The message draws over the screens, centred across worldWidth at y 140 in HUD units.
        if (messageTimer > 0) {
            messageTimer -= dt;
            batch.setProjectionMatrix(hudCamera.combined);
            batch.begin();
            senseiFont.draw(batch, message, 0, 140, worldWidth, Align.center, false);
            batch.end();
        }
        // Called once per frame, after the screens have ticked and drawn.
        TouchState.savePrevious();
    }

    @Override
    public void pause() {
        // Music pauses and every setting is flushed on each pause, so progress is on disk before
        // the app leaves the foreground.
        screens.pause();
        pauseMusic();
        saveAllSettings();
    }

    @Override
    public void resize(int width, int height) {
        screens.resize(width, height);
    }

    // ---- settings and progress, kept in Preferences

    public void loadSettings() {
        // Each key has a default, so a first run starts with full lives, page and level 0, and
        // ads, sound and music on.
        numLives = prefs.getInteger("lives", MAX_LIVES);
        nextLifeTime = prefs.getLong("timeToLive", 0);
        levelsPage = prefs.getInteger("page", 0);
        currentLevel = prefs.getInteger("level", 0);
        adsEnabled = prefs.getBoolean("ads", true);
        soundEnabled = prefs.getBoolean("sound", true);
        musicEnabled = prefs.getBoolean("music", true);
        lowGraph = prefs.getBoolean("lowGraph", false);
        hudOnRight = prefs.getBoolean("hudOnRight", false);
        skin = prefs.getInteger("skin", 0);
        rating = prefs.getInteger("rating", 0);
        magnetCount = prefs.getInteger("magnets", 0);
        magnetCooldown = prefs.getInteger("magnetCooldown", 0);
        // Reset first, because the loop adds to it and loadSettings may run more than once.
        totalStars = 0;
        for (int i = 0; i < LEVEL_COUNT; ++i) {
            levelStars[i] = prefs.getInteger("stars" + i, 0);
            levelScores[i] = prefs.getInteger("score" + i, 0);
            levelTimes[i] = prefs.getFloat("time" + i, 0);
            totalStars += levelStars[i];
        }
        // With ads off, pages of the levels screen need no stars.
        if (!adsEnabled)
            defaultLimit = 0;
    }

    /**
     * Per-level data isn't written here; recordLevelResult writes and flushes it itself.
     */
    public void saveAllSettings() {
        prefs.putInteger("page", levelsPage);
        prefs.putInteger("level", currentLevel);
        prefs.putBoolean("ads", adsEnabled);
        prefs.putBoolean("sound", soundEnabled);
        prefs.putBoolean("music", musicEnabled);
        prefs.putBoolean("lowGraph", lowGraph);
        prefs.putBoolean("hudOnRight", hudOnRight);
        prefs.putInteger("skin", skin);
        prefs.putInteger("rating", rating);
        prefs.putInteger("magnets", magnetCount);
        prefs.putInteger("magnetCooldown", magnetCooldown);
        // Only saveLifeSettings flushes, so this call must stay last to commit the puts above.
        saveLifeSettings();
    }

    public void saveLifeSettings() {
        prefs.putInteger("lives", numLives);
        prefs.putLong("timeToLive", nextLifeTime);
        prefs.flush();
    }

    public int getMaxLevels() {
        return LEVEL_COUNT;
    }

    public int getLevelStars(int level) {
        return levelStars[level];
    }

    public int getLevelScore(int level) {
        return levelScores[level];
    }

    /** A level counts as passed once a result with a time was stored, a skip or unlock included. */
    public boolean isLevelCompleted(int level) {
        return levelTimes[level] > 0;
    }

    /** The cell frame of a level: one per star count, 0 to 3. */
    public int getLevelFrameIndex(int level) {
        // More than 3 stars still uses frame 3; for example, 5 stars gives min(5, 3) = 3.
        return Math.min(levelStars[level], 3);
    }

    /** Keeps the best stars and score of a level and the time of its first pass. */
    public void recordLevelResult(int level, int score, byte stars, float time) {
        // Only a better star count counts: with 1 star stored and 3 new, totalStars grows by 2.
        if (stars > levelStars[level]) {
            totalStars += stars - levelStars[level];
            levelStars[level] = stars;
            prefs.putInteger("stars" + level, stars);
        }
        if (score > levelScores[level]) {
            levelScores[level] = score;
            prefs.putInteger("score" + level, score);
        }
        // Only the first pass sets the time; a later, faster run keeps the old one.
        if (levelTimes[level] <= 0) {
            levelTimes[level] = time;
            prefs.putFloat("time" + level, time);
        }
        prefs.flush();
    }

    /** The highest ball skin earned by progress: one more for every five levels passed. */
    public int getEarnedSkinIndex() {
        // Example: 12 passed levels give 12 / 5 = 2, while 4 give 0.
        int passed = 0;
        for (float time : levelTimes)
            if (time > 0) ++passed;
        return passed / 5;
    }

    // ---- lives

    /** Runs the lives timer; returns true when it gave a life back. */
    public boolean updateLivesTimer(float dt) {
        // With full lives the clock is cleared, so the next loss starts a fresh 600-second
        // countdown.
        if (numLives >= MAX_LIVES) {
            nextLifeTime = 0;
            return false;
        }
        long now = System.currentTimeMillis();
        // The first call after a loss starts the clock and saves it, so the deadline is kept
        // across restarts.
        if (nextLifeTime == 0) {
            nextLifeTime = now + LIFE_SECONDS * 1000L;
            saveLifeSettings();
            return false;
        }
        if (now < nextLifeTime)
            return false;
        // Catches up on every period at once: with 2 lives, 25 minutes past nextLifeTime gives
        // back 3 lives (at 0, 10 and 20 minutes past) and stops at MAX_LIVES.
        while (numLives < MAX_LIVES && now >= nextLifeTime) {
            ++numLives;
            nextLifeTime += LIFE_SECONDS * 1000L;
        }
        // Periods past the cap are dropped by clearing the clock.
        if (numLives >= MAX_LIVES)
            nextLifeTime = 0;
        saveLifeSettings();
        return true;
    }

    /** The time to the next life, as "mm:ss". */
    public String getCountdownText() {
        // Rounds up to whole seconds: 61200 ms left gives (61200 + 999) / 1000 = 62, shown as
        // 01:02; with no clock running it shows 10:00.
        long secs = nextLifeTime == 0 ? LIFE_SECONDS : Math.max(0, (nextLifeTime - System.currentTimeMillis() + 999) / 1000);
        return String.format(Locale.ROOT, "%02d:%02d", secs / 60, secs % 60);
    }

    // ---- texts

    /** 0 for Russian, else 1 (English, the texts' fallback). */
    public int getLanguage() {
        return "ru".equals(Locale.getDefault().getLanguage()) ? 0 : 1;
    }

    public String getLocalizedString(String key) {
        List<String> lines = texts.getTexts(key);
        // A key with no texts comes back as itself, and of several lines only the first is
        // returned.
        return lines.isEmpty() ? key : lines.get(0);
    }

    public List<String> getLocalizedStrings(String key) {
        return texts.getTexts(key);
    }

    public void showMessage(String text) {
        message = text;
        // A new message replaces the old one and restarts the 2.5 seconds.
        messageTimer = 2.5f;
    }

    public void trackEvent(String category, String action, String label) {
        // Events only go to the app log.
        Gdx.app.log(category, action + " " + label);
    }

    public void reportError(Exception e) {
        Gdx.app.error("MelleTiaGame", "screen failed", e);
    }

    // ---- sounds and music

    public static void playSoundByName(String key) {
        playSoundByNameWithVolume(key, 1);
    }

    public static void playSoundByNameWithVolume(String key, float volume) {
        Sound sound = assetManager.getSound(key);
        // A null sound plays nothing, whether or not sound is on.
        if (soundEnabled && sound != null)
            sound.play(volume);
    }

    public static void playSound(Sound sound) {
        if (soundEnabled && sound != null)
            sound.play();
    }

    /** (Re)loads the tracks; with music off there are none. */
    public void loadMusic() {
        // Old tracks are disposed first, so calling this again after the music setting changes
        // leaves no tracks behind; with music off, all four fields stay null.
        disposeMusic();
        if (!musicEnabled)
            return;
        menuMusic = Gdx.audio.newMusic(Gdx.files.internal("music/menu.wav"));
        gameMusic = Gdx.audio.newMusic(Gdx.files.internal("music/game.wav"));
        bossMusic = Gdx.audio.newMusic(Gdx.files.internal("music/boss.wav"));
    }

    void disposeMusic() {
        for (Music m : new Music[]{menuMusic, gameMusic, bossMusic})
            if (m != null) m.dispose();
        // music is cleared too, since it points at one of the disposed tracks.
        menuMusic = gameMusic = bossMusic = music = null;
    }

    void play(Music track) {
        // Only a different current track is stopped; the new one becomes current even when it is
        // null or music is off, so pause and stop then act on it.
        if (music != null && music != track)
            music.stop();
        music = track;
        if (track != null && musicEnabled) {
            track.setLooping(true);
            track.play();
        }
    }

    public void playMenuMusic() {
        // Skips a track that is already playing, so repeated calls don't restart it.
        if (menuMusic != null && !menuMusic.isPlaying())
            play(menuMusic);
    }

    public void stopMenuMusic() {
        // Stops menuMusic directly and leaves music pointing at it.
        if (menuMusic != null)
            menuMusic.stop();
    }

    /** Starts the level's track: the boss track on special levels. */
    public void playLevelMusic() {
        play(specialLevel ? bossMusic : gameMusic);
    }

    public void setSpecialLevel(boolean special) {
        // Switches track only while a track plays; otherwise the flag waits for the next
        // playLevelMusic.
        if (special != specialLevel) {
            specialLevel = special;
            if (music != null && music.isPlaying())
                playLevelMusic();
        }
    }

    /** Plays the level's track again from its start. */
    public void restartLevelMusic() {
        // Stopping first makes the track start over, since play only stops a different track.
        if (music != null)
            music.stop();
        playLevelMusic();
    }

    public void resumeMusic(boolean boss) {
        // The caller chooses the track here, and specialLevel is ignored.
        play(boss ? bossMusic : gameMusic);
    }

    public void pauseMusic() {
        if (music != null)
            music.pause();
    }

    public void stopMusic() {
        if (music != null)
            music.stop();
    }

    // ---- ads

    /** Tells the standing listener when a rewarded video is ready. */
    public void checkRewardedReady() {
        // Only checks once; a caller waiting for a video must call it again until one is loaded.
        if (ads.isRewardedLoaded() && pendingReward != null)
            pendingReward.onAdReady();
    }

    /** Asks for a rewarded video to be loaded. */
    public void loadRewardedVideo() {
        ads.loadRewarded();
    }

    /** Shows a rewarded video whose reward goes to the standing listener. */
    public void showRewardedAdById(String placement) {
        ads.showRewarded(placement, pendingReward);
    }

    public void showRewardedAd(AdsService.RewardCallback callback) {
        // On Android, the placement "reward" comes back as the type in onReward.
        ads.showRewarded("reward", callback);
    }

    public boolean showFullscreenAd(String placement) {
        // Short-circuits: with ads or fullscreen off, the service is never asked and the result is
        // false.
        return adsEnabled && fullscreenEnabled && ads.showInterstitial(placement);
    }

    public void showBannerAds() {
        if (adsEnabled)
            ads.showBanner();
    }

    public void hideBannerAds() {
        // Hides whatever adsEnabled is, so a banner shown before ads were turned off can still be
        // removed.
        ads.hideBanner();
    }

    // ---- billing

    /** The store's localized price of a product, or null while the store doesn't know it. */
    public String getProductPrice(String productId) {
        // Also null before the store has finished installing.
        if (billing == null || !billing.installed())
            return null;
        Information information = billing.getInformation(productId);
        // Both null and UNAVAILABLE mean the store has no data yet for this id.
        return information == null || information == Information.UNAVAILABLE ? null : information.getLocalPricing();
    }

    /** Buys a product; the callback hears of the purchase. */
    public void registerPurchaseCallback(String productId, PurchaseCallback callback) {
        // Set before the purchase starts, so its result finds this callback; billing must not be
        // null here.
        purchaseCallback = callback;
        billing.purchase(productId);
    }

    /** Restores the purchases; the callback hears of each one restored. */
    public void setPurchaseCallback(PurchaseCallback callback) {
        // As with a purchase, the callback is set before the restore starts; each restored
        // purchase reaches it.
        purchaseCallback = callback;
        billing.purchaseRestore();
    }

    /**
     * Routes the store's replies: purchases and restores end at purchaseCallback, purchase and
     * restore errors at showMessage, and install errors at the log, while install and cancel do
     * nothing.
     */
    class StoreObserver implements PurchaseObserver {
        @Override
        public void handleInstall() {
        }

        @Override
        public void handleInstallError(Throwable e) {
            Gdx.app.error("billing", "install failed", e);
        }

        @Override
        public void handleRestore(Transaction[] transactions) {
            // Each restored transaction goes through the same check as a new purchase.
            for (Transaction transaction : transactions)
                handlePurchase(transaction);
        }

        @Override
        public void handleRestoreError(Throwable e) {
            showMessage(e.getMessage());
        }

        @Override
        public void handlePurchase(Transaction transaction) {
            // Transactions that are not in the purchased state are dropped, as are all
            // transactions while no callback is set.
            if (purchaseCallback != null && transaction.isPurchased())
                purchaseCallback.onPurchase(transaction);
        }

        @Override
        public void handlePurchaseError(Throwable e) {
            showMessage(e.getMessage());
        }

        @Override
        public void handlePurchaseCanceled() {
        }
    }
}
