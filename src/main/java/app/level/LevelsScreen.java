/*
 * Shows the level-select screen: a paged grid of level cells with a header for lives, stars and
 * rating, plus modal panels for running out of lives, unlocking a level by video, buying the
 * ad-free upgrade, a star quota and rating the game. onLoad builds the sprites and then calls
 * buildLevelCells, and onResume rebuilds the cells and refreshes the counters when the screen
 * returns. Each update runs a deferred level start, retries the price fetch, runs handleInput,
 * animates the cells and ticks the lives timer; draw renders the current page and then any visible
 * panels. A RewardListener installed as game.pendingReward sets videoReady and, on a reward,
 * either unlocks the cell in unlockLevel or refills lives. The visibility flags of the four panels
 * decide which one takes touches, and draw and update do nothing until onLoad has set background.
 */
package app.level;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import app.melletia.enemy.MovingSprite;

import com.strict.mkenin.melletia.MelleTiaGame;
import com.strict.mkenin.melletia.AdsService.RewardCallback;
import app.game.GameScreenStack;
import app.game.TouchState;
import melletia.ui.AlignedText;

/**
 * Cells are laid out in pages of levelsPerPage. Each page after the first needs a running star
 * total, and while ads are enabled a cell is locked until the level before it is completed.
 */
public class LevelsScreen extends BaseScreen {

    Sprite background, backButton, livesIcon, starIcon, ratingIcon, lockFront, lockBack, lockStarIcon, plusIcon;
    AlignedText livesText, timerText, watchText, starsText, premiumButtonText, ratingText, lockStarsText;
    Sprite livesPanel, watchButton, premiumButton, ratePanel, rateButton;
    Sprite pageArrows[] = new Sprite[2];
    /**
     * cellsStarted holds back cell animation for the first update. loading shows loadingText once
     * a level has been chosen.
     */
    boolean cellsStarted = false, loading = false;
    /**
     * Only the reward handler touches this field, resetting it to zero.
     */
    long lifeTimer = 0;
    /**
     * Seconds left until the next ad-free price fetch. It starts at one second, so the first retry
     * comes about a second after construction.
     */
    float billingRetryTimer = 1.0f;

    boolean ratePanelVisible = false;

    boolean livesPanelVisible = false;

    boolean premiumPanelVisible = false;

    boolean starsPanelVisible = false;
    AlignedText starsPanelTexts[];

    AlignedText rateTexts[];

    AlignedText livesPanelTexts[];
    List<String> livesPanelStrs;

    AlignedText premiumTexts[];

    AlignedText loadingText;
    Sprite premiumPanel, buyButton, restoreButton, starsPanel, starsOkButton;
    /**
     * A value of -1 means no level is waiting. handleInput stores the tapped index here, and the
     * next update starts the level and resets it.
     */
    int pendingLevel = -1;

    /**
     * Set when a level is started from this screen. onResume reads it to decide whether a player
     * with zero lives needs a free life or the out-of-lives panel.
     */
    public boolean levelStarted = false;

    /**
     * With 21 per page, buildLevelCells asks for 21 / 3 = 7 columns, which gives 3 rows.
     */
    int levelsPerPage = 21;
    /**
     * Placeholder value; buildLevelCells recomputes it from game.getMaxLevels().
     */
    int pageCount = 1;

    /**
     * Restored from game.levelsPage, which handleInput saves when a level starts, so the player
     * comes back to the same page.
     */
    int currentPage;
    /**
     * Holds four cell background frames; game.getLevelFrameIndex picks one for each level.
     */
    TextureRegion levelFrames[];
    TextureRegion lockedFrame;
    LevelCell cells[];
    boolean videoReady;
    /**
     * Zero means the next reward refills lives. A positive value is the index of the locked cell
     * that was tapped, and the reward unlocks that cell instead.
     */
    int unlockLevel;

    /**
     * Installs the reward listener, asks for a rewarded video, fetches the ad-free price once and,
     * for players without ads, fills lives and removes the star quota.
     */
    public LevelsScreen(GameScreenStack screens) {
        super(screens);

        currentPage = game.levelsPage;
        levelFrames = new TextureRegion[4];

        videoReady = false;

        unlockLevel = 0;

        // the listener reports through videoReady whether a rewarded video is available
        game.pendingReward = new RewardListener();
        // Readiness reaches this screen only through RewardListener.onAdReady. If videoReady is
        // still false after the check, a load is requested.
        game.checkRewardedReady();
        if (!videoReady) {
            game.loadRewardedVideo();
        }

        // The price is fetched only when billing exists, no price is cached yet and ads are still
        // on. The product id depends on whether the app runs on Android.
        if (game.billing != null && game.lastMessage == null && game.adsEnabled) {
            if (Gdx.app.getType() == Application.ApplicationType.Android)
                game.lastMessage = game.getProductPrice("com.ads.melletia.disable");
            else
                game.lastMessage = game.getProductPrice("com.ads.melletia2.disable");

            // A null price is only logged here; update retries the fetch through
            // billingRetryTimer.
            if (game.lastMessage != null)
                Gdx.app.log("billing ads info - ", game.lastMessage);
            else
                Gdx.app.log("billing ads info - ", "null");

        }

        // A defaultLimit of 0 makes starsNeededForPage equal to -totalStars, which is never
        // positive, so no page is star-locked. Lives are pinned at 5.
        if (!game.adsEnabled) {
            game.numLives = 5;

            MelleTiaGame.defaultLimit = 0;
        }
    }

    @Override
    public void onShow() {

    }

    /**
     * Also called from onResume, so the icon follows the current skin selection each time the
     * screen returns.
     */
    void createLivesIcon() {
        int skinIndex = game.skin;
        if (game.selectedSkin >= 0) skinIndex = game.selectedSkin;

        // Picks a 128x128 tile from a sheet that is 5 tiles wide. For example, index 7 gives row
        // 1, column 2, at pixel (256, 128). selectedSkin takes precedence over skin
        // when it is not negative.
        int ys = skinIndex / 5;
        int xs = skinIndex - ys * 5;

        livesIcon = new Sprite(MelleTiaGame.assetManager.getTexture("spikeballpresent"), xs * 128, ys * 128, 128, 128);
        livesIcon.setSize(70, 70);
        // Placed 210 units left of the right edge, on the 803 header line shared with the star and
        // rating icons.
        livesIcon.setCenter(MelleTiaGame.worldWidth - 210, 803);
    }

    /**
     * Builds every sprite and text of the screen. If the background texture is missing, the app
     * exits and background stays null, so draw and update return at once.
     */
    @Override
    public void onLoad() {

        if (MelleTiaGame.assetManager.getTexture("levelsback") == null) {
            Gdx.app.exit();
            return;
        }

        // Crops the background to the screen aspect. For example, aspect 1.6 gives h = 640, which
        // is above 600, so the crop starts at row 0. Aspect 1.78 gives h = 575, so the crop starts
        // 100 texture rows down.
        int h = (int) (1024 / MelleTiaGame.aspectRatio);

        int offset = 100;

        if (h > 600) offset = 0;

        TextureRegion back = new TextureRegion(MelleTiaGame.assetManager.getTexture("levelsback"), 0, offset, 1024, h);
        background = new Sprite(back);
        background.setSize(MelleTiaGame.worldWidth, 853f);

        backButton = new Sprite(MelleTiaGame.assetManager.getTexture("levelsButtons"), 256, 0, 128, 128);
        backButton.setSize(89.789474f, 94.77778f);
        backButton.setPosition(20, 833 - backButton.getHeight());

        Texture cellTexture = MelleTiaGame.assetManager.getTexture("OneLevelMaket");
        // Frames sit 210 pixels apart and are 209 wide, so frame 3 starts at x = 630. The locked
        // frame follows at x = 853.
        for (int i = 0; i < levelFrames.length; ++i) {
            levelFrames[i] = new TextureRegion(cellTexture, i * 210, 0, 209, 256);
        }

        lockedFrame = new TextureRegion(cellTexture, 853, 0, 170, 256);


        createLivesIcon();


        livesText = new AlignedText(MelleTiaGame.senseiFont, "x" + game.numLives);
        livesText.setScale(1.1f);
        // Counter text starts 5 units right of the icon and is vertically centered on it.
        livesText.align(livesIcon.getX() + livesIcon.getWidth() + 5, livesIcon.getY() + livesIcon.getHeight() / 2.0f, Align.left);
        livesText.setColorRgba(1, 1, 1, 0.9f);

        timerText = new AlignedText(MelleTiaGame.senseiFont, "");
        timerText.setScale(0.7f);
        // The countdown is right-aligned 10 units left of the icon, so it grows leftward as its
        // text changes.
        timerText.align(livesIcon.getX() - 10, livesIcon.getY() + livesIcon.getHeight() / 2.0f, Align.right);
        timerText.setColor(Color.LIGHT_GRAY);


        plusIcon = new Sprite(MelleTiaGame.assetManager.getTexture("plusIcon"));
        plusIcon.setSize(45, 45);
        // The plus sits 80 units past the icon's right edge and is centered on the icon's bottom
        // edge.
        plusIcon.setCenter(livesIcon.getX() + livesIcon.getWidth() + 80, livesIcon.getY());


        starIcon = new Sprite(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 414, 9, 171, 160);
        starIcon.setSize(65, 65);
        starIcon.setCenter(MelleTiaGame.worldHalfWidth / 4, 803);

        ratingIcon = new Sprite(MelleTiaGame.assetManager.getTexture("ratingicon"));
        ratingIcon.setSize(60, 60);
        ratingIcon.setCenter(MelleTiaGame.worldHalfWidth / 2.0f, 803);


        ratingText = new AlignedText(MelleTiaGame.senseiFont, "x" + game.rating);

        ratingText.setScale(0.8f);
        ratingText.align(ratingIcon.getX() + ratingIcon.getWidth() + 5, ratingIcon.getY() + ratingIcon.getHeight() / 2.0f, Align.left);
        ratingText.setColorRgba(1, 1, 1, 0.9f);

        starsText = new AlignedText(MelleTiaGame.senseiFont, "x" + game.totalStars);

        starsText.setScale(0.8f);
        starsText.align(starIcon.getX() + starIcon.getWidth() + 5, starIcon.getY() + starIcon.getHeight() / 2.0f, Align.left);
        starsText.setColorRgba(1, 1, 1, 0.9f);


        pageArrows[0] = new Sprite(MelleTiaGame.assetManager.getTexture("levelsButtons"), 0, 0, 128, 128);
        pageArrows[0].setSize(89.789474f, 94.77778f);
        // Each arrow is inset from its screen edge by its own width and centered vertically.
        pageArrows[0].setCenter(pageArrows[0].getWidth(), MelleTiaGame.worldHalfHeight);

        pageArrows[1] = new Sprite(MelleTiaGame.assetManager.getTexture("levelsButtons"), 128, 0, 128, 128);
        pageArrows[1].setSize(89.789474f, 94.77778f);
        pageArrows[1].setCenter(MelleTiaGame.worldWidth - pageArrows[0].getWidth(), MelleTiaGame.worldHalfHeight);

        loadingText = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("loadingStr"));
        loadingText.setScale(1.2f);
        loadingText.align(MelleTiaGame.worldHalfWidth, 50, Align.center);
        loadingText.setColorRgba(0.9f, 0.9f, 0, 0.9f);


        Texture lockTexture = MelleTiaGame.assetManager.getTexture("lock");
        lockFront = new Sprite(lockTexture, 0, 0, 198, 256);

        // Scales the lock so its height matches the arrow height. tw is half the texture width
        // (one lock frame) shrunk by the same ratio and enlarged by 1.3. For a 396x256 texture, ar
        // is about 2.70 and tw about 95.3.
        float ar = lockTexture.getHeight() / 94.77778f;

        float tw = lockTexture.getWidth() / 2 / ar * 1.3f;
        lockFront.rotate(-20);
        lockFront.setSize(tw, 123.211105f);
        // Front and back halves share the same size and center next to the right arrow. draw
        // paints the back before the arrow and the front after it, so the arrow appears inside the
        // lock.
        lockFront.setCenter(pageArrows[1].getX() + tw * 0.35f, pageArrows[1].getY() - 123.211105f * 0.4f);

        lockBack = new Sprite(lockTexture, 198, 0, 198, 256);
        lockBack.rotate(-20);
        lockBack.setSize(tw, 123.211105f);
        lockBack.setCenter(pageArrows[1].getX() + tw * 0.35f, pageArrows[1].getY() - 123.211105f * 0.4f);

        lockStarIcon = new Sprite(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 414, 9, 171, 160);
        lockStarIcon.rotate(-22);
        lockStarIcon.setSize(65, 65);
        lockStarIcon.setCenter(pageArrows[1].getX() + tw * 0.22f, pageArrows[1].getY() - 123.211105f * 0.58f);

        // Its text is replaced by updateStarsNeededText whenever the current page's quota is
        // positive. Otherwise the lock is not drawn at all.
        lockStarsText = new AlignedText(MelleTiaGame.senseiFont, "60");
        lockStarsText.setRotation(-20);
        lockStarsText.setScale(0.45f);

        lockStarsText.align(pageArrows[1].getX() + tw * 0.08f, pageArrows[1].getY() - 123.211105f * 0.41f, Align.center);
        lockStarsText.setColor(Color.BLACK);

        // Runs after lockStarsText exists so the current page's quota is shown from the first
        // frame.
        updateStarsNeededText();

        // Must run after levelFrames and lockedFrame are filled, because the cells take their
        // regions from them.
        buildLevelCells();
    }


    /**
     * Runs when the screen comes back, for example after a level. It clears the pending start,
     * regrows the cells with current progress and refreshes the header counters.
     */
    @Override
    public void onResume() {
        loading = false;
        pendingLevel = -1;

        createLivesIcon();

        buildLevelCells();

        // Dropping the star panel makes showStarsPanel build it again the next time it is needed.
        starsPanel = null;

        updateStarsNeededText();

        // Reinstalls this screen's listener as game.pendingReward before asking whether a video is
        // ready.
        game.pendingReward = new RewardListener();
        game.checkRewardedReady();
        if (!videoReady) {
            game.loadRewardedVideo();
        }

        if (!game.adsEnabled) {
            game.numLives = 5;
        }

        livesText.setText("x" + game.numLives);
        starsText.setText("x" + game.totalStars);
        ratingText.setText("x" + game.rating);

        // After a played level with ads on, a player at zero lives either gets one free life when
        // no video is ready, or is offered the out-of-lives panel to watch one.
        if (game.adsEnabled && levelStarted) {

            if (game.numLives == 0) {

                game.checkRewardedReady();
                if (!videoReady) {

                    game.numLives = 1;
                    game.saveLifeSettings();
                } else {

                    showOutOfLivesPanel(game.getLocalizedStrings("noLiveText"));
                }

            }
        }
    }

    /**
     * Holds the sprites of one level cell. button is always set by buildLevelCells. numberText and
     * starsText exist only on open cells, lockIcon only on locked cells, and skull only on cells
     * 20 and 41.
     */
    static class LevelCell {
        MovingSprite button;
        MovingSprite lockIcon;
        MovingSprite skull;
        AlignedText numberText;
        AlignedText starsText;

        void draw(SpriteBatch batch) {
            button.draw(batch);
            if (numberText != null) {
                numberText.draw(batch);
            }
            if (starsText != null) {
                starsText.draw(batch);
            }
            if (lockIcon != null) {
                lockIcon.draw(batch);
            }
            if (skull != null) {
                skull.draw(batch);
            }
        }

        /**
         * Text scale grows by 4.8 per second. The number reaches 1.1 after about 0.23 s and the
         * star count reaches 0.4 after about 0.08 s. Each step re-aligns the text because its
         * width changes with scale.
         */
        void update(float dt) {
            button.update(dt);
            if (lockIcon != null) {
                lockIcon.update(dt);
            }
            if (skull != null) {
                skull.update(dt);
            }

            // texts grow in until they reach their final scale
            if (numberText != null) {
                if (numberText.getScale() < 1.1f) {
                    float nscale = numberText.getScale() + dt * 4.8f;
                    if (nscale >= 1.1) {
                        nscale = 1.1f;
                    }
                    numberText.setScale(nscale);
                    // The number sits a fifth of the button height above its center, and the star
                    // count a 3.3rd below it.
                    numberText.align(button.getCenterX(), button.getCenterY() + button.getHeight() / 5.0f, Align.center);
                    numberText.applyTransform();
                }
            }
            if (starsText != null) {
                if (starsText.getScale() < 0.4f) {
                    float nscale = starsText.getScale() + dt * 4.8f;
                    if (nscale >= 0.4) {
                        nscale = 0.4f;
                    }
                    starsText.setScale(nscale);
                    starsText.align(button.getCenterX(), button.getCenterY() - button.getHeight() / 3.3f, Align.center);
                    starsText.applyTransform();
                }
            }
        }
    }

    ;

    /**
     * Holds the result of computeCellLayout: cell size, grid origin, step between columns and
     * rows, and one center per cell on a page.
     */
    static class CellLayout {
        Vector2 positions[];

        float cellWidth;
        float cellHeight;
        float startX;
        float startY;
        float stepX;
        float stepY;
    }

    /**
     * Any purchase or restore result is treated as removing ads. The result argument is not
     * inspected. The banner is hidden, the cells are rebuilt without
     * locks, and the settings are saved.
     */
    void onPurchaseResult(Transaction result) {

        // Turning ads off makes buildLevelCells take the numbered branch for every cell. It also
        // stops the plus icon and the lives panel from reacting.
        game.adsEnabled = false;
        game.numLives = 5;
        game.hideBannerAds();

        buildLevelCells();

        // Removes the star quota in the same way as the constructor does for players without ads.
        MelleTiaGame.defaultLimit = 0;
        game.saveAllSettings();
    }


    /**
     * Replaces the whole cells array on every call. Each cell starts at zero size and grows, so
     * calling it from a reward or a purchase restarts the animation.
     */
    void buildLevelCells() {
        cells = new LevelCell[game.getMaxLevels()];

        // 21 cells in 7 columns, with cell height scaled by 1.3 and width at 0.708 of the height.
        CellLayout cl = computeCellLayout(levelsPerPage, levelsPerPage / 3, 1.3f, 0.708f);


        Color codeColor = new Color(0xffff22aa);
        Color costColor = new Color(0xffffffcc);

        // Rounds the page count up. For 50 levels, 50 / 21 = 2 with mod = 8, so there are 3 pages
        // and the last one holds 8 cells.
        pageCount = game.getMaxLevels() / levelsPerPage;

        int mod = game.getMaxLevels() - levelsPerPage * pageCount;
        if (mod > 0) pageCount = pageCount + 1;

        // a cell shows its number while open; otherwise it gets the lock icon when ads are enabled
        boolean open = true;
        int num = 0;

        for (int j = 0; j < pageCount; ++j) {
            int count = levelsPerPage;

            if (mod > 0 && j == pageCount - 1)
                count = mod;

            // From the second page on, the first cell of a page opens only if the star total
            // covers the quota of every page before it or a video opened it. Otherwise the
            // carried-over "open" flag is cleared before any cell of that page is built.
            if (j > 0) {
                // At page j this is j * defaultLimit - totalStars. With a limit of 20 and 30
                // stars, page 2 needs 40 - 30 = 10, so the page's first cell locks unless the
                // "open" + num preference was set by a video.
                int ns = starsNeededForPage(j - 1);
                if (ns > 0 && !game.prefs.getBoolean("open" + num)) open = false;
            }

            for (int g = 0; g < count; ++g) {

                cells[num] = new LevelCell();

                // The cell starts at zero size and growTo animates it to full size over 0.2 s.
                cells[num].button = new MovingSprite(levelFrames[game.getLevelFrameIndex(num)]);
                cells[num].button.setSize(0, 0);

                cells[num].button.growTo(cl.cellWidth, cl.cellHeight, 0.2f);
                cells[num].button.setCenter(cl.positions[g].x, cl.positions[g].y);

                // With ads off every cell is numbered, whatever the open state.
                if (open || !game.adsEnabled) {
                    cells[num].numberText = new AlignedText(MelleTiaGame.senseiFont, String.valueOf(num + 1));
                    cells[num].numberText.setColor(codeColor);
                    cells[num].numberText.setScale(0);
                    // Texts start at scale 0 and are invisible; LevelCell.update moves them to
                    // their final places as they grow.
                    cells[num].numberText.align(cl.positions[g].x, cl.positions[g].y + cl.cellHeight / 8.0f, Align.center);

                    int stars = game.getLevelStars(num);

                    if (stars > 0) {
                        cells[num].starsText = new AlignedText(MelleTiaGame.senseiFont, String.valueOf(stars));
                        cells[num].starsText.setColor(costColor);
                        cells[num].starsText.setScale(0);
                        cells[num].starsText.align(cl.positions[g].x, cl.positions[g].y - cl.cellHeight / 1.0f, Align.center);
                    }
                } else {
                    cells[num].lockIcon = new MovingSprite(lockedFrame);
                    cells[num].lockIcon.setSize(0, 0);
                    cells[num].lockIcon.setCenter(cl.positions[g].x, cl.positions[g].y + cl.cellHeight / 10f);
                    cells[num].lockIcon.growTo(cl.cellWidth / 2.5f, cl.cellHeight / 2.3f, 0.2f);
                }

                // Indexes 20 and 41 are the last cells of the first and second pages of 21.
                if (num == 20 || num == 41) {

                    cells[num].skull = new MovingSprite(MelleTiaGame.assetManager.getTexture("skull"));
                    cells[num].skull.setSize(0, 0);
                    cells[num].skull.setCenter(cl.positions[g].x + cl.cellWidth * 0.4f, cl.positions[g].y + cl.cellHeight * 0.4f);
                    cells[num].skull.growTo(cl.cellWidth / 1.8f, cl.cellWidth / 1.8f, 0.2f);
                }

                // Whether the next cell opens depends on this level's completion. The value
                // carries into the next page, where the quota check can still clear it.
                open = game.isLevelCompleted(num);

                ++num;
            }
        }

    }

    /**
     * Gives the stars still missing to move past the given page: (page + 1) * defaultLimit -
     * totalStars. With a limit of 20 and 25 stars, page 0 gives -5 (open) and page 1 gives 15.
     * Zero or below means the quota is met.
     */
    int starsNeededForPage(int page) {
        return (page + 1) * MelleTiaGame.defaultLimit - game.totalStars;
    }

    /**
     * The quota for moving forward from the page on screen; draw and the right arrow use it.
     */
    int remainingStarsForPage() {
        return starsNeededForPage(currentPage);
    }

    /**
     * Lays out a row-major grid in a band 743 units tall, with 200-unit margins left and right.
     * For 21 cells in 7 columns: 3 rows, cellHeight = 743 / 5.2 * 1.3 ≈ 185.75, cellWidth ≈ 131.5,
     * stepY ≈ 192.67, and the first row sits at 853 - 96.33 - 110 ≈ 646.67.
     */
    CellLayout computeCellLayout(int levelCount, int cols, float heightScale, float aspect) {
        CellLayout ret = new CellLayout();

        float wSize = 743;

        int rows = (int) Math.ceil(levelCount / (float) cols);
        ret.cellHeight = (wSize / (rows + 2.2f)) * heightScale;
        ret.cellWidth = ret.cellHeight * aspect;

        ret.stepX = (MelleTiaGame.worldWidth - 400) / cols;
        ret.stepY = wSize / rows - 55.0f;

        ret.startX = 200 + ret.stepX / 2.0f;
        ret.startY = 853 - ret.stepY / 2.0f - 110.0f;

        ret.positions = new Vector2[levelCount];

        int ys = 0, xs = 0;
        // Fills positions left to right and wraps to the next row down once xs reaches cols.
        for (int i = 0; i < levelCount; ++i) {
            ret.positions[i] = new Vector2(ret.startX + xs * ret.stepX, ret.startY - ys * ret.stepY);
            ++xs;

            if (xs >= cols) {
                ++ys;
                xs = 0;
            }
        }

        return ret;
    }

    /**
     * The panel is built once and kept until onResume clears starsPanel. Later calls only make it
     * visible again.
     */
    void showStarsPanel() {
        if (starsPanel == null) {

            starsPanel = new Sprite(MelleTiaGame.assetManager.getTexture("panel"));

            starsOkButton = new Sprite(MelleTiaGame.assetManager.getTexture("panelButton"));

            starsPanel.setSize(795.9342f, 597.1f);
            starsPanel.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);

            starsOkButton.setSize(332.66998f, 85.299995f);
            // The offset 208.98499 is 35% of the panel height 597.1, and 42.65 is half the button
            // height, so the button's bottom edge sits 35% of the panel height below screen
            // center.
            starsOkButton.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight - 208.98499f + 42.649998f);


            List<String> strs = game.getLocalizedStrings("needStarsText");

            // Slot 0 is the OK label. The localized lines follow, stacked downward from 68% of the
            // panel height in steps of 10%.
            starsPanelTexts = new AlignedText[strs.size() + 1];

            starsPanelTexts[0] = new AlignedText(MelleTiaGame.senseiFont, "OK");

            starsPanelTexts[0].setScale(0.65f);
            starsPanelTexts[0].align(starsOkButton.getX() + starsOkButton.getWidth() / 2.0f, starsOkButton.getY() + starsOkButton.getHeight() * 0.45f, Align.center);
            starsPanelTexts[0].setColorRgba(1, 1, 1, 0.8f);

            for (int i = 1; i < starsPanelTexts.length; ++i) {

                starsPanelTexts[i] = new AlignedText(MelleTiaGame.senseiFont, strs.get(i - 1));
                starsPanelTexts[i].setScale(0.8f);

                starsPanelTexts[i].align(starsPanel.getX() + starsPanel.getWidth() / 2.0f, starsPanel.getY() + starsPanel.getHeight() * (0.68f - (i - 1) * 0.1f), Align.center);
                starsPanelTexts[i].setColorRgba(1, 1, 1, 0.8f);
            }

        }

        starsPanelVisible = true;
    }

    /**
     * Built once and reused; the layout matches the star panel, and slot 0 of rateTexts is the
     * button label.
     */
    void showRatePanel() {
        if (ratePanel == null) {

            ratePanel = new Sprite(MelleTiaGame.assetManager.getTexture("panel"));
            rateButton = new Sprite(MelleTiaGame.assetManager.getTexture("panelButton"));

            ratePanel.setSize(795.9342f, 597.1f);
            ratePanel.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);

            rateButton.setSize(332.66998f, 85.299995f);
            rateButton.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight - 208.98499f + 42.649998f);

            List<String> strs = game.getLocalizedStrings("rateText");

            rateTexts = new AlignedText[strs.size() + 1];

            rateTexts[0] = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("rateStr"));
            rateTexts[0].setScale(0.65f);
            rateTexts[0].align(rateButton.getX() + rateButton.getWidth() / 2.0f, rateButton.getY() + rateButton.getHeight() * 0.45f, Align.center);
            rateTexts[0].setColorRgba(1, 1, 1, 0.8f);

            for (int i = 1; i < rateTexts.length; ++i) {
                rateTexts[i] = new AlignedText(MelleTiaGame.senseiFont, strs.get(i - 1));
                rateTexts[i].setScale(0.8f);
                rateTexts[i].align(ratePanel.getX() + ratePanel.getWidth() / 2.0f, ratePanel.getY() + ratePanel.getHeight() * (0.68f - (i - 1) * 0.1f), Align.center);
                rateTexts[i].setColorRgba(1, 1, 1, 0.8f);
            }
        }

        ratePanelVisible = true;
    }

    /**
     * Serves both the out-of-lives case and the locked-level case. It clears unlockLevel first, so
     * a caller that wants an unlock must set unlockLevel after this call.
     */
    void showOutOfLivesPanel(List<String> strs) {
        unlockLevel = 0;
        // The panel is built again whenever it is shown with another text than the last one.
        if (livesPanel == null || !strs.equals(livesPanelStrs)) {
            livesPanelStrs = strs;

            livesPanel = new Sprite(MelleTiaGame.assetManager.getTexture("panel"));

            watchButton = new Sprite(MelleTiaGame.assetManager.getTexture("panelButton"));
            premiumButton = new Sprite(MelleTiaGame.assetManager.getTexture("panelButton"));

            livesPanel.setSize(909.6392f, 682.4f);
            livesPanel.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);

            watchButton.setSize(341.2f, 97.48572f);
            watchButton.setCenter(MelleTiaGame.worldHalfWidth - watchButton.getWidth() * 0.55f, MelleTiaGame.worldHalfHeight - 238.84001f + 48.74286f);

            premiumButton.setSize(341.2f, 97.48572f);
            premiumButton.setCenter(MelleTiaGame.worldHalfWidth + premiumButton.getWidth() * 0.55f, MelleTiaGame.worldHalfHeight - 238.84001f + 48.74286f);

            watchText = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("watchStr"));
            watchText.setScale(0.9f);
            watchText.align(watchButton.getX() + watchButton.getWidth() / 2.0f, watchButton.getY() + watchButton.getHeight() * 0.55f, Align.center);
            watchText.setColorRgba(1, 1, 1, 0.8f);

            premiumButtonText = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("premiumStr"));
            premiumButtonText.setScale(0.9f);
            premiumButtonText.align(premiumButton.getX() + premiumButton.getWidth() / 2.0f, premiumButton.getY() + premiumButton.getHeight() * 0.55f, Align.center);
            premiumButtonText.setColorRgba(1, 1, 1, 0.8f);

            int skip = 0;
            float pos = 0.78f;
            float revShift = 0.08f;

            // without a price the premium button is hidden and the watch button is centered
            if (game.billing == null || game.lastMessage == null) {
                skip = 2;
                watchButton.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight - 238.84001f + 48.74286f);
                watchText.align(watchButton.getX() + watchButton.getWidth() / 2.0f, watchButton.getY() + watchButton.getHeight() * 0.55f, Align.center);
                pos = 0.75f;
                revShift = 0.1f;
            }

            // strs must hold at least skip entries; with skip 2, a one-line list would give a
            // negative array size.
            livesPanelTexts = new AlignedText[strs.size() - skip];
            for (int i = 0; i < livesPanelTexts.length; ++i) {

                livesPanelTexts[i] = new AlignedText(MelleTiaGame.senseiFont, strs.get(i));
                livesPanelTexts[i].setScale(0.85f);

                livesPanelTexts[i].align(livesPanel.getX() + livesPanel.getWidth() / 2.0f, livesPanel.getY() + livesPanel.getHeight() * (pos - i * revShift), Align.center);
                livesPanelTexts[i].setColorRgba(1, 1, 1, 0.8f);
            }

        }

        // The watch label is dimmed to alpha 0.2 when no video is ready. This runs on every show,
        // even when the panel is reused.
        game.checkRewardedReady();
        if (!videoReady) {
            watchText.setColorRgba(1, 1, 1, 0.2f);
        } else {
            watchText.setColorRgba(1, 1, 1, 0.8f);
        }
        livesPanelVisible = true;
    }

    /**
     * Built once. The price label is fixed when the panel is first built from game.lastMessage, so
     * a price fetched later does not change it.
     */
    void showPremiumPanel() {
        if (premiumPanel == null) {

            premiumPanel = new Sprite(MelleTiaGame.assetManager.getTexture("panel"));

            buyButton = new Sprite(MelleTiaGame.assetManager.getTexture("panelButton"));
            restoreButton = new Sprite(MelleTiaGame.assetManager.getTexture("panelButton"));

            premiumPanel.setSize(1023.344f, 767.69995f);
            premiumPanel.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);

            buyButton.setSize(427.71857f, 109.671425f);
            buyButton.setCenter(MelleTiaGame.worldHalfWidth + buyButton.getWidth() * 0.55f, MelleTiaGame.worldHalfHeight - 268.69498f + 54.835712f);

            restoreButton.setSize(383.84998f, 109.671425f);
            restoreButton.setCenter(MelleTiaGame.worldHalfWidth - restoreButton.getWidth() * 0.55f, MelleTiaGame.worldHalfHeight - 268.69498f + 54.835712f);

            List<String> strs = game.getLocalizedStrings("premiumText");

            // Slot 0 is the restore label and slot 1 the price label. Localized lines start at
            // slot 2; the first one is larger at 79% of the panel height, and the rest step down
            // from 65% by 10%.
            premiumTexts = new AlignedText[strs.size() + 2];

            String pricestr = game.getLocalizedString("justStr");

            if (game.lastMessage != null)
                pricestr += game.lastMessage;


            premiumTexts[0] = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("restoreStr"));

            premiumTexts[0].setScale(0.6f);
            premiumTexts[0].align(restoreButton.getX() + restoreButton.getWidth() / 2.0f, restoreButton.getY() + restoreButton.getHeight() * 0.5f, Align.center);
            premiumTexts[0].setColorRgba(1, 1, 1, 0.8f);


            premiumTexts[1] = new AlignedText(MelleTiaGame.senseiFont, pricestr);

            premiumTexts[1].setScale(0.65f);
            premiumTexts[1].align(buyButton.getX() + buyButton.getWidth() / 2.0f, buyButton.getY() + buyButton.getHeight() * 0.5f, Align.center);
            premiumTexts[1].setColorRgba(1, 1, 1, 0.8f);

            for (int i = 2; i < premiumTexts.length; ++i) {

                premiumTexts[i] = new AlignedText(MelleTiaGame.senseiFont, strs.get(i - 2));
                if (i == 2) {
                    premiumTexts[i].setScale(0.95f);
                    premiumTexts[i].align(premiumPanel.getX() + premiumPanel.getWidth() / 2.0f, premiumPanel.getY() + premiumPanel.getHeight() * (0.79f), Align.center);
                } else {
                    premiumTexts[i].setScale(0.8f);
                    premiumTexts[i].align(premiumPanel.getX() + premiumPanel.getWidth() / 2.0f, premiumPanel.getY() + premiumPanel.getHeight() * (0.75f - (i - 2) * 0.1f), Align.center);
                }
                premiumTexts[i].setColorRgba(1, 1, 1, 0.8f);
            }

        }

        premiumPanelVisible = true;
    }

    /**
     * Only a positive quota changes the label. When the quota is met the old text stays, but draw
     * then skips the lock.
     */
    void updateStarsNeededText() {
        int ns = remainingStarsForPage();
        if (ns > 0)
            lockStarsText.setText("" + ns);
    }

    @Override
    public void draw() {
        // clear the color buffer
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Background is null until onLoad has succeeded, so the rest of the screen is not drawn
        // before then.
        if (background == null) return;

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        background.draw(batch);
        backButton.draw(batch);
        livesIcon.draw(batch);
        ratingIcon.draw(batch);
        livesText.draw(batch);
        timerText.draw(batch);
        ratingText.draw(batch);

        // The plus appears only while ads are on and lives are below MAX_LIVES, matching when a
        // tap on it opens the lives panel.
        if (game.adsEnabled) {
            if (game.numLives < MelleTiaGame.MAX_LIVES)
                plusIcon.draw(batch);
        }

        if (game.totalStars > 0) {
            starIcon.draw(batch);
            starsText.draw(batch);
        }

        // Draws the slice [page * 21, page * 21 + 21). The length check stops early on a shorter
        // last page.
        for (int g = currentPage * levelsPerPage; g < levelsPerPage * (currentPage + 1); ++g) {
            if (g >= cells.length) break;

            cells[g].draw(batch);
        }

        if (currentPage > 0) {
            pageArrows[0].draw(batch);
        }
        // The right arrow is drawn on every page but the last. The lock parts are added only while
        // the current page's quota is unmet.
        if (currentPage < pageCount - 1) {
            int ns = remainingStarsForPage();
            if (ns > 0) {
                lockBack.draw(batch);
            }
            pageArrows[1].draw(batch);

            if (ns > 0) {
                lockFront.draw(batch);
                lockStarIcon.draw(batch);
                lockStarsText.draw(batch);
            }
        }

        // Panels come after the cells so they cover them; the loading text goes last, on top.
        if (livesPanelVisible) {
            livesPanel.draw(batch);
            watchButton.draw(batch);
            watchText.draw(batch);
            if (game.billing != null && game.lastMessage != null) {
                premiumButton.draw(batch);
                premiumButtonText.draw(batch);
            }
            for (int i = 0; i < livesPanelTexts.length; ++i) {
                livesPanelTexts[i].draw(batch);
            }
        }

        if (starsPanelVisible) {
            starsPanel.draw(batch);
            starsOkButton.draw(batch);
            for (int i = 0; i < starsPanelTexts.length; ++i) {
                starsPanelTexts[i].draw(batch);
            }
        }

        if (ratePanelVisible) {
            ratePanel.draw(batch);
            rateButton.draw(batch);
            if (rateTexts != null) {
                for (int i = 0; i < rateTexts.length; ++i) {
                    rateTexts[i].draw(batch);
                }
            }
        }

        if (premiumPanelVisible) {
            premiumPanel.draw(batch);
            buyButton.draw(batch);
            restoreButton.draw(batch);
            if (premiumTexts != null) {
                for (int i = 0; i < premiumTexts.length; ++i) {
                    premiumTexts[i].draw(batch);
                }
            }
        }
        if (loading) {
            loadingText.draw(batch);
        }

        batch.end();
    }


    /**
     * Receives rewarded-video events. It acts on unlockLevel and the game's lives; the values
     * passed to onReward are not used.
     */
    class RewardListener extends RewardCallback {
        @Override
        public void onReward(String string, int i) {

            // a reward either unlocks the chosen level or refills the lives
            if (unlockLevel > 0) {
                // Records a result for the level before the tapped cell, because buildLevelCells
                // opens each cell from isLevelCompleted of its predecessor.
                game.recordLevelResult(unlockLevel - 1, 0, (byte) 0, 1);
                // the video also opens a cell that the star quota locks
                game.prefs.putBoolean("open" + unlockLevel, true).flush();
                game.trackEvent("runnerball2", "unlock_level", "unlock_level" + unlockLevel);

                buildLevelCells();
            } else {

                // Refills lives to the maximum, stops the regeneration countdown and saves the new
                // state.
                game.numLives = MelleTiaGame.MAX_LIVES;

                lifeTimer = 0;
                game.nextLifeTime = 0;

                timerText.setText("");

                livesText.setText("x" + game.numLives);
                game.saveLifeSettings();

                // The watched video counts as used, so the watch button dims until onAdReady
                // reports a new one.
                videoReady = false;

            }
        }

        @Override
        public void onAdReady() {

            videoReady = true;
        }
    }

    /**
     * Does nothing until onLoad has set background.
     */
    @Override
    public void update(float dt) {

        if (background == null) return;

        // A tap only records pendingLevel, and the screen push happens here on the following
        // update. The early return also skips input and animation for that frame.
        if (pendingLevel > -1) {

            screens.push(32354);
            MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
            pendingLevel = -1;
            return;
        }

        // retry fetching the ad-free price once per second until billing answers
        if (billingRetryTimer > 0) {
            billingRetryTimer -= dt;
            if (billingRetryTimer <= 0) {

                // Retries only while billing exists, no price is known and ads are on. A fetch
                // that fails reschedules one more second, and any other outcome leaves the timer
                // at zero or below, which ends the retries.
                if (game.billing != null && game.lastMessage == null && game.adsEnabled) {

                    game.lastMessage = game.getProductPrice("com.ads.melletia.disable");
                    if (game.lastMessage != null)
                        Gdx.app.log("billing ads info - ", game.lastMessage);
                    else {
                        Gdx.app.log("billing ads info - ", "null");
                        billingRetryTimer = 1;
                    }
                }

            }
        }

        handleInput();

        // The first call only sets the flag, so cell growth begins on the second update.
        if (cellsStarted) {
            for (LevelCell cell : cells) {
                cell.update(dt);
            }
        } else {
            cellsStarted = true;
        }

        // While lives are below the maximum, the game's timer is advanced. The counter text
        // refreshes when the timer reports a change, and the countdown clears once lives are full.
        if (game.numLives < MelleTiaGame.MAX_LIVES) {

            if (game.updateLivesTimer(dt)) {
                livesText.setText("x" + game.numLives);
            }
            if (game.numLives < MelleTiaGame.MAX_LIVES)
                timerText.setText(game.getCountdownText());
            else {
                timerText.setText("");
            }

        }
    }

    /**
     * Routes input by priority. The TouchState.isAnyPressed(3) case closes the topmost panel or
     * leaves the screen. Otherwise a visible panel takes each touch and the method returns; with
     * no panel open, touches go to the arrows, header icons, back button and level cells.
     */
    public void handleInput() {

        int sc = TouchState.getSlotCount();

        // The order lives, premium, stars, rate decides which panel closes first when several
        // flags are set. The screen pops only when none is visible.
        if (TouchState.isAnyPressed(3)) {
            if (livesPanelVisible) {
                livesPanelVisible = false;
            } else if (premiumPanelVisible) {
                premiumPanelVisible = false;
            } else if (starsPanelVisible) {
                starsPanelVisible = false;
            } else if (ratePanelVisible) {
                ratePanelVisible = false;
            } else {
                screens.pop();
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
            }
            return;
        }

        // Goes through every touch slot; each slot is skipped unless TouchState.isAnyPressed(4)
        // holds.
        for (int g = 0; g < sc; ++g) {

            if (!TouchState.isAnyPressed(4))
                continue;
            Vector2 touches = TouchState.getPosition(g);

            if (livesPanelVisible) {
                // Watching a video needs videoReady; otherwise a message is shown. The panel
                // closes either way.
                if (watchButton.getBoundingRectangle().contains(touches)) {
                    game.checkRewardedReady();
                    if (videoReady) {
                        game.showRewardedAdById("reward");
                    } else {
                        String line = game.getLocalizedString("noVideoStr");
                        game.showMessage(line);
                    }
                    livesPanelVisible = false;
                } else if (game.billing != null && game.lastMessage != null) {
                    if (premiumButton.getBoundingRectangle().contains(touches)) {
                        livesPanelVisible = false;
                        showPremiumPanel();
                    } else if (livesPanel.getBoundingRectangle().contains(touches)) {

                    } else {
                        livesPanelVisible = false;
                    }
                } else if (livesPanel.getBoundingRectangle().contains(touches)) {

                } else {
                    livesPanelVisible = false;
                }

                return;
            } else if (ratePanelVisible) {

                // Opens the store page for iOS or Android; on other platforms the button only
                // closes the panel.
                if (rateButton.getBoundingRectangle().contains(touches)) {

                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Gdx.net.openURI("https://apps.example/app/id1000000000");
                    } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        Gdx.net.openURI("https://store.example/apps/details?id=com.example.game");
                    }

                    ratePanelVisible = false;
                } else if (ratePanel.getBoundingRectangle().contains(touches)) {

                } else {
                    ratePanelVisible = false;
                }

                return;
            } else if (starsPanelVisible) {

                // The star panel closes only through its OK button; other taps are ignored.
                if (starsOkButton.getBoundingRectangle().contains(touches)) {
                    starsPanelVisible = false;
                }

                return;
            } else if (premiumPanelVisible) {
                // Registers onPurchaseResult for the platform's product id. Restore sets the same
                // handler through setPurchaseCallback. Both close the panel.
                if (buyButton.getBoundingRectangle().contains(touches)) {

                    if (Gdx.app.getType() == Application.ApplicationType.Android)
                        game.registerPurchaseCallback("com.ads.melletia.disable", new MelleTiaGame.PurchaseCallback() {
                            @Override
                            public void onPurchase(Transaction result) {
                                onPurchaseResult(result);
                            }
                        });
                    else
                        game.registerPurchaseCallback("com.ads.melletia2.disable", new MelleTiaGame.PurchaseCallback() {
                            @Override
                            public void onPurchase(Transaction result) {
                                onPurchaseResult(result);
                            }
                        });


                    premiumPanelVisible = false;
                } else if (restoreButton.getBoundingRectangle().contains(touches)) {

                    game.setPurchaseCallback(new MelleTiaGame.PurchaseCallback() {
                        @Override
                        public void onPurchase(Transaction result) {
                            onPurchaseResult(result);
                        }
                    });


                    premiumPanelVisible = false;
                } else if (premiumPanel.getBoundingRectangle().contains(touches)) {

                } else {
                    premiumPanelVisible = false;
                }

                return;
            }
            // Moving back a page has no quota check; the lock label is refreshed for the new page.
            if (currentPage > 0) {
                if (pageArrows[0].getBoundingRectangle().contains(touches)) {
                    currentPage--;
                    updateStarsNeededText();
                }
            }

            if (currentPage < pageCount - 1) {

                if (pageArrows[1].getBoundingRectangle().contains(touches)) {

                    // The page always advances. The star panel is shown first only while the quota
                    // is unmet, ads are on and the current page's last cell has stars: (page + 1)
                    // * 20 + page is page * 21 + 20, so index 20 on page 0 and 41 on page 1.
                    if (remainingStarsForPage() > 0) {
                        if (game.getLevelStars((currentPage + 1) * 20 + currentPage) > 0 && game.adsEnabled)
                            showStarsPanel();
                    }

                    currentPage++;
                    updateStarsNeededText();
                }
            }

            // The lives icon and the plus share one action. Below the maximum they open the lives
            // panel; at the maximum they open the premium panel if a price is known. The touch is
            // consumed even with ads off.
            if (livesIcon.getBoundingRectangle().contains(touches) || plusIcon.getBoundingRectangle().contains(touches)) {

                if (game.adsEnabled) {
                    if (game.numLives < MelleTiaGame.MAX_LIVES) {
                        showOutOfLivesPanel(game.getLocalizedStrings("noLiveText"));
                    } else {

                        if (game.billing != null && game.lastMessage != null) {
                            showPremiumPanel();
                        }
                    }
                }

                return;
            }

            if (ratingIcon.getBoundingRectangle().contains(touches)) {
                showRatePanel();
                return;
            }

            // Continues with the next slot instead of returning, so later slots are still checked
            // after the pop.
            if (backButton.getBoundingRectangle().contains(touches)) {
                screens.pop();
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);

                continue;
            }
            if (game.numLives > 0) {
                // Ignores further taps once a level is pending, so the same frame cannot queue a
                // second level.
                if (pendingLevel >= 0) return;
                for (int level = currentPage * levelsPerPage; level < levelsPerPage * (currentPage + 1); ++level) {
                    if (level >= cells.length) break;

                    // a locked cell can only be opened by watching a video
                    if (cells[level].lockIcon != null && game.adsEnabled) {
                        if (cells[level].button.getBoundingRectangle().contains(touches)) {
                            game.checkRewardedReady();
                            showOutOfLivesPanel(game.getLocalizedStrings("adTextOpenLevel"));
                            // Set after showOutOfLivesPanel because that call resets unlockLevel
                            // to 0.
                            unlockLevel = level;
                            return;
                        }
                        break;
                    }
                    if (cells[level].button.getBoundingRectangle().contains(touches)) {

                        // Saves the chosen level and page before update pushes the level screen,
                        // so a resume returns to this page.
                        game.stopMenuMusic();
                        game.currentLevel = level;
                        game.levelsPage = currentPage;
                        game.saveAllSettings();
                        levelStarted = true;
                        loading = true;
                        pendingLevel = level;

                        break;
                    }
                }
            } else {

                // With no lives left, any tap that reaches this point opens the out-of-lives
                // panel.
                showOutOfLivesPanel(game.getLocalizedStrings("noLiveText"));
                return;
            }
        }
    }
}
