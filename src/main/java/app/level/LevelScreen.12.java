/*
 * Runs one level of the ball game. It keeps a physics world, layered entity arrays and lookup maps
 * keyed by map-object id, and builds pause and reward overlays on a separate UI stage.
 * createPlatform turns map objects into circular bodies, records each body in bodiesById and
 * appends its mover to a layer. linkConnectedBody then resolves connectto ids against bodiesById,
 * so every referenced platform must be created before links are resolved. The overlays raise flags
 * such as cutscene and dirty while shown, and their button listeners clear them.
 */
package app.level;

import app.game.TouchInputHandler;
import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.AnimatedEnemy;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.Butterfly;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.FoldPlatform;
import app.melletia.enemy.Path;
import app.melletia.enemy.PathMover;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.SpikeTrap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import com.strict.mkenin.melletia.AdsController;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.HashMap;
import java.util.Map;

import map.MapStage;
import map.TmxMap;

import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;
import melletia.ui.SkinUnlockDialog;
import melletia.ui.TextActor;

public class LevelScreen extends BaseScreen {


	d1.f_2 ghost;

	/**
	 * Entities grouped by layer; createPlatform appends to the slot named by its layerIndex
	 * argument, so the array must hold that many slots before map objects are created.
	 */
	private Array<Entity>[] layers;

	private com.badlogic.gdx.physics.box2d.b_2 debugRenderer;



	e1.n_2 camera;

	AlignedText scoreLabel;

	private World world;

	d1.f_2 bgBottomLayer;
	d1.f_2 endMarker;
	d1.f_2 cloudLayer;
	d1.f_2 cloudLayer2;



	private TmxMap tiledMap;

	/**
	 * Index into animations. Retry resets it to 4 and passes animations[4] to endMarker, so
	 * animations needs at least five frames.
	 */
	int countdownStep = 4;

	TextureRegion[] animations;

	c1.j_2 graphicsDefaults;

	private PlayerBall ballEffects;

	/**
	 * Gates the skip-level button in the pause panel, together with a next level existing.
	 */
	boolean canSkip = false;


	e1.n_2 background;


	private MapStage entityRenderer;


	AlignedText[] actorArray;

	AlignedText anchorActor2;

	boolean inRescueMode = false;

	AlignedText statusLabel;
	Body anchorBody;


	AlignedText actionButton;


	float cameraShift;


	// map objects
	private Array<Butterfly> crates = new Array<Butterfly>();

	/**
	 * FlameJet per map-object id; linkConnectedBody reads it to find the jet to attach.
	 */
	Map<Integer, FlameJet> actorsById = new HashMap<Integer, FlameJet>();

	Map<Integer, SpikeTrap> spikeTrapsById = new HashMap<Integer, SpikeTrap>();

	Map<Integer, FoldPlatform> boxesById = new HashMap<Integer, FoldPlatform>();
	Map<Integer, Path> paths = new HashMap<Integer, Path>();
	private Array<ExtraLifePickup> bumpers = new Array<ExtraLifePickup>();
	int activeIndex2 = -1;
	private Array<AnimatedEnemy> hazards = new Array<AnimatedEnemy>();

	ExtraLifePickup activeEvent = null;


	AlignedText goalActor;
	AlignedText groundActor;
	boolean awaitingChoice = false;

	String actionLabels[] = {game.get("moveStr"), game.get("attackStr"), game.get("jumpStr")};
	boolean directionLocked = false;

	int jumpCount = 0;
	int score = 0;

	int hitTrigger2 = -1;
	int finishIndex = -1;
	boolean checkpointReached = false;

	int checkpointCount = 0;

	int activeIndex = -1;

	float heightOffset = 0;
	float scrollOffset = 0;
	Stage uiStage = new Stage(new x1.b_2(MelleTiaGame.worldWidth, 853));


	/**
	 * Body per map-object id, filled by createPlatform and read by linkConnectedBody. A repeated
	 * id replaces the earlier body.
	 */
	Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
	Map<Integer, AttachedSprite> chains = new HashMap<Integer, AttachedSprite>();

	boolean fullRestart = false;
	private Array<AngleTracker> actorGroupList = new Array<AngleTracker>();

	/**
	 * Restarted from game.minSecondsToFullscreen when a retry reports that a fullscreen ad was
	 * shown.
	 */
	float fullscreenAdTimer;
	float elapsedTime = 0;

	boolean fadeOut = false;
	boolean cameraLocked = false;

	/**
	 * Raised together with levelSkipped by the rewarded-ad callback of the skip button, after
	 * levelIndex has been advanced.
	 */
	boolean startNextLevel = false;
	boolean levelSkipped = false;

	boolean dead = false;
	int bounceCount = 0;

	boolean dirty = false;


	boolean ballDropped = false;
	boolean bossActive = false;
	HealthTimerWidget dialog = null;

    boolean adShown = false;

    /**
     * True while the pause panel is open. The close, retry and skip buttons clear it, but the home
     * button leaves it set.
     */
    boolean cutscene = false;
	int attempts = 0;


    /**
     * Ball preview created by showRewardPanel, sized to a fifth of the dialog height and placed at
     * its centre.
     */
    ViewState activeJoint = null;



	/**
	 * Zeroed on retry together with bounceCount and jumpCount.
	 */
	private int attackCharges=0;



	boolean canRespawn=true;
	/**
	 * Current level number; the skip callback records a result for it and then increments it.
	 */
	int levelIndex =0;

    /**
     * Builds the pause overlay as one Group: a full-screen backdrop, a board sized from the world
     * height, and close, sound, music, home, retry and, when allowed, skip buttons laid out
     * relative to the board edges. cutscene is raised before anything is built. Each button
     * listener calls root.Q() and switches to a new TouchInputHandler on the same viewport.
     */
    void showPausePanel(){
        cutscene=true;
        final Group root = new Group();

        // Backdrop behind the panel
        Texture fadeBackTexture = MelleTiaGame.assetManager.get("fadeback");
        Image fadeBack = new Image(fadeBackTexture);
        fadeBack.d0(MelleTiaGame.worldWidth, 853);


        root.k0(fadeBack);


        Texture pausePlayTexture = getTexture("pausePlay");

        // Background panel
        float panelSize = MelleTiaGame.worldHalfHeight*1.5f;


        Texture sBoardTexture = MelleTiaGame.assetManager.get("stwindow");
        TextureRegion sBoardLayer = new TextureRegion(sBoardTexture, 0, 0, 512, 346);
        Image board = new Image(sBoardLayer);
        board.d0(panelSize,panelSize*0.9f);
        board.Y(Align.center);
        board.b0(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight, Align.center);

        Texture sButtonTexture = MelleTiaGame.assetManager.get("stwindow");
        TextureRegion sButtonLayer = new TextureRegion(sButtonTexture, 12, 368, 79, 79);
        Image closeButton = new Image(sButtonLayer);

        float iconSize = panelSize/5.5f;
        closeButton.d0(iconSize*0.9f,iconSize*0.9f);
        closeButton.Y(Align.center);
        // Anchored by its top-right corner at 98.2% of the board's right edge and 95.6% of its top
        // edge, so the close button sits just inside the board's corner.
        closeButton.b0(board.H(Align.right)*0.982f, board.J(Align.top)*0.956f, Align.top | Align.right);
        closeButton.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Settings toggled in this panel are saved first and then applied. Music resumes
                // only when both the global sound flag and the music flag are on; otherwise it is
                // stopped.
                game.saveAllSettings();

                if (MelleTiaGame.soundEnabled&&game.musicEnabled) {
                    game.loadMusic();
                    game.resumeMusic(bossActive);
                }
                else{
                    game.stopMusic();
                }
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);

                root.Q();
                game.setScreen(new TouchInputHandler(viewport));


                // Banner ads come back only when in-game banners are enabled; otherwise the game's
                // back-press handling runs instead.
                if(game.showBannerInGame){
                    game.showBannerAds();
                }
                else{
                    game.onBackPressed();
                }

                cutscene=false;

            }
        });


        root.k0(board);


        root.k0(closeButton);

        // Frame 0 is shown while sound is enabled and frame 1 while it is disabled. Both the
        // initial image and every toggle pick the frame from the current flag.
        TextureRegion[] soundFrames = {new TextureRegion(pausePlayTexture, 128, 128,128, 128),
                new TextureRegion(pausePlayTexture, 0, 128,128, 128)};
        final Image soundButton = new Image();
        if(MelleTiaGame.soundEnabled){
            soundButton.m0(new TextureRegionDrawable(soundFrames[0]));
        }
        else
        {
            soundButton.m0(new TextureRegionDrawable(soundFrames[1]));
        }

        soundButton.d0(iconSize,iconSize);
        soundButton.Y(Align.center);
        // The sound button sits width/2.7 in from the board's left edge and the music button
        // width/2.7 in from its right. Both are 30% of the board height below its top, so they
        // mirror each other about the centre.
        soundButton.b0(board.G()+board.F()/2.7f,board.J(Align.top)-board.v()*0.3f ,Align.top);
        soundButton.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Within this panel the toggles only flip the flag and swap the icon. Music
                // playback is changed only when the close button applies the settings.
                MelleTiaGame.soundEnabled=!MelleTiaGame.soundEnabled;
                if(MelleTiaGame.soundEnabled) {
                    soundButton.m0(new TextureRegionDrawable(soundFrames[0]));
                }
                else{
                    soundButton.m0(new TextureRegionDrawable(soundFrames[1]));
                }
            }
        });
        root.k0(soundButton);


        TextureRegion[] musicFrames ={new TextureRegion(pausePlayTexture,256,128,128,128),
                new TextureRegion(pausePlayTexture,384,128,128,128)};

        final Image musicButton = new Image();

        if(game.musicEnabled){
            musicButton.m0(new TextureRegionDrawable(musicFrames[0]));
        }
        else{
            musicButton.m0(new TextureRegionDrawable(musicFrames[1]));
        }
        musicButton.d0(iconSize,iconSize);
        musicButton.Y(Align.center);
        musicButton.b0(board.G()+board.F()-board.F()/2.7f,board.J(Align.top)-board.v()*0.3f,Align.top);
        musicButton.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same pattern as the sound toggle: the flag and icon change here, and the close
                // button applies the flag.
                game.musicEnabled=!game.musicEnabled;
                if(game.musicEnabled){
                    musicButton.m0(new TextureRegionDrawable(musicFrames[0]));
                }
                else{
                    musicButton.m0(new TextureRegionDrawable(musicFrames[1]));
                }


            }
        });
        root.k0(musicButton);

        // The title is centred horizontally on the board, iconSize/1.6 below its top edge.
        TextActor caption = new TextActor(MelleTiaGame.senseiFont, game.get("pauseStr"));
        caption.V(new Color(0xffffffee));
        caption.c0(1.f);
        caption.b0(board.G()+board.F()/2,board.J(Align.top)-iconSize/1.6f,Align.center);
        root.k0(caption);



        TextureRegion goHomeFrame = new TextureRegion(pausePlayTexture,384,1,128,127);

        Actor goHomeButton = new Image(goHomeFrame);
        goHomeButton.d0(iconSize,iconSize);
        goHomeButton.b0(board.G()+board.F()*0.08f,board.J(Align.bottom)+board.v()*0.4f,Align.left);


        goHomeButton.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pops the screen stack, then plays the transition sound, shows a fullscreen ad
                // and hides banners before switching screen.
                root.Q();

                screenStack.pop();

                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);

                game.showFullscreenAd("full");
                game.hideBannerAds();
                game.setScreen(new TouchInputHandler(viewport));
            }
        });
        root.k0(goHomeButton);


        TextureRegion restartButton = new TextureRegion(pausePlayTexture, 256, 1,128, 127);
        Actor retryButton = new Image(restartButton);
        retryButton.d0(iconSize, iconSize);
        retryButton.b0(board.H(Align.right) - board.F() * 0.08f, board.J(Align.bottom) + board.v() * 0.4f, Align.right);


        retryButton.j(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The overlay always closes and cutscene clears. The level is reset only when
                // lives remain; with zero lives it is left as it was.
                root.Q();
                game.setScreen(new TouchInputHandler(viewport));
                cutscene=false;
                canRespawn = true;

                if(game.numLives>0) {
                    // The ad cooldown restarts only when showFullscreenAd reports true.
                    if(game.showFullscreenAd("full")){
                        fullscreenAdTimer = game.minSecondsToFullscreen;
                    }

                    game.pauseMusic();

                    // Reset countdown
                    countdownStep = 4;
                    bounceCount = 0;
                    attackCharges = 0;
                    jumpCount = 0;
                    resetLevel();

                    endMarker.o(animations[countdownStep]);
                }
            }
        });
        root.k0(retryButton);

		game.consumePendingReward();

		// The skip button is offered only when canSkip is set and a next level exists. For
		// example, with 20 levels, index 18 qualifies and index 19 does not.
		if(canSkip && levelIndex+1<game.getMaxLevels() && levelIndex<game.getMaxLevels()) {

			TextureRegion pauseZone = new TextureRegion(pausePlayTexture, 0, 603, 283, 112);

			Image pauseFrame = new Image(pauseZone);
			pauseFrame.d0(iconSize * 2.5f, iconSize);
			pauseFrame.b0(board.H(Align.center), board.J(Align.bottom) + board.v() * 0.2f, Align.center);

			pauseFrame.j(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					root.Q();
					game.setScreen(new TouchInputHandler(viewport));

                    game.pauseMusic();

                    // The rewarded ad is requested only when lives remain. cutscene is cleared
                    // right away, without waiting for the ad.
                    if ( game.numLives > 0 ) {
                        game.showRewardedAd(new AdsController.RewardCallback() {
                            @Override
                            public void onReward(String t, int amount) {
                                game.pauseMusic();
                                game.hideBannerAds();

                                game.recordLevelResult(levelIndex, 0, (byte) 0, 1.0f);
                                game.trackEvent("runnerball2","skip_level","skip_level_"+levelIndex);
                                levelIndex++;
                                cutscene = false;
                                levelSkipped = true;
                                game.consumePendingReward();
                                startNextLevel = true;

                            }
                        });
                    }

                    cutscene = false;


				}
			});
			root.k0(pauseFrame);


			// The forward icon is half the skip button's height tall and 1.2 times that wide,
			// placed 8% in from the button's left edge. The two text lines sit to its right, and
			// none of these take touches.
			float smallSize = pauseFrame.v() * 0.5f;

			TextureRegion forwardFrame = new TextureRegion(pausePlayTexture, 286, 602, 100, 84);
			Image forwardButton = new Image(forwardFrame);
			forwardButton.d0(smallSize * 1.2f, smallSize);
			forwardButton.b0(pauseFrame.H(Align.left) + pauseFrame.F() * 0.08f, pauseFrame.J(Align.center) + pauseFrame.v() * 0.05f, Align.left);
			forwardButton.f0(Touchable.disabled);
			forwardButton.U(1, 1, 1, 0.8f);
			root.k0(forwardButton);


			TextActor adText2 = new TextActor(MelleTiaGame.senseiFont, game.get("skipWordStr"));
			adText2.c0(0.52f);
			adText2.b0(forwardButton.H(Align.right) + forwardButton.F() * 0.1f, pauseFrame.J(Align.top) - pauseFrame.v() * 0.27f, Align.left);
			adText2.f0(Touchable.disabled);
			root.k0(adText2);


			TextActor adText3 = new TextActor(MelleTiaGame.senseiFont, game.get("levelStr"));
			adText3.c0(0.52f);
			adText3.b0(forwardButton.H(Align.right) + forwardButton.F() * 0.1f, pauseFrame.J(Align.bottom) + pauseFrame.v() * 0.45f, Align.left);
			adText3.f0(Touchable.disabled);
			root.k0(adText3);


			adText2.U(1, 1, 1, 0.8f);
			adText3.U(1, 1, 1, 0.8f);
		}


        // Add to a stage
        uiStage.G(root);
        Gdx.d.d(uiStage);

    }

	/**
	 * Attaches the FlameJet registered under this object's id to the body named by its connectto
	 * property, passing the size of the entity that owns that body. A connectto of zero or less,
	 * or one with no recorded body, leaves the jet unattached.
	 */
	void linkConnectedBody(MapObject obj) {

		// keep body references of linked positions
		int id = (Integer) obj.a().b("id");
		FlameJet f = actorsById.get(id);

		if(obj.a().a("connectto")) {
			int ids = (Integer) obj.a().b("connectto");
			if(ids>0) {
				Body b = bodiesById.get(ids);
				if (b != null) {
					Entity e1 = findObjectByBody(b);
					f.connectTo(b, e1.getWidth(), e1.getHeight());
				}
			}

		}

	}



	/**
	 * Creates a circular physics body for a map object and wraps it in a PathMover. Objects with
	 * connectto become dynamic so a link can move them; the rest are kinematic. Map pixel values
	 * are divided by 100 to get world units.
	 */
	void createPlatform(MapObject obj, int layerIndex) {

		Body body;
		BodyDef bodyDef = new BodyDef();
		FixtureDef FIXTURE_DEF = new FixtureDef();

		// linked platforms are moved by physics, free ones follow their path
		bodyDef.a = obj.a().a("connectto") ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.KinematicBody;

		// w is half the object's width in pixels and serves as the radius. Both x and y are
		// shifted by that radius, so x=300 with width 80 gives 3.0+0.4=3.4.
		float w = (Float) obj.a().b("width")/2;
		float x = (Float)obj.a().b("x")/100;
		float y = (Float)obj.a().b("y")/100;

		// Set our body's starting position in the world
		bodyDef.b.l(x+w/100,y+w/100);

		final float PHYSICS_PIXELS_TO_METERS = 100;

		CircleShape boxShape = new CircleShape();

		//circle radius
		boxShape.c(w/PHYSICS_PIXELS_TO_METERS);

		FIXTURE_DEF.a = boxShape;
		FIXTURE_DEF.f.a = 2;

		float weightMultiplier = 1;

		if(obj.a().a("weightMul"))
			weightMultiplier = (Float) obj.a().b("weightMul");


		FIXTURE_DEF.b = 0.6f;
		// Density grows with the square of the radius in world units, times weightMul. A 40 px
		// radius gives 0.16, and weightMul 2 raises it to 0.32.
		FIXTURE_DEF.d = ((w*w/10000))*weightMultiplier;
		FIXTURE_DEF.c = 0.4f;// Make it bounce a little bit

		body = world.b(bodyDef);
		body.d(FIXTURE_DEF).g("pila");
		body.A(false);
		body.y(false);

		boxShape.a();

		TextureRegion obj2=null;
		// Only an object whose class is exactly TextureMapObject supplies a region; any other
		// object gives the mover null.
		if(obj.getClass()==TextureMapObject.class){
			obj2 = ((TextureMapObject)obj).f();
		}

		// Optional properties fall back to defaults: on=true, rotate=false, oneway=false (stored
		// as pingPong), time=1, and movex/movey=0.
		boolean on = true;
		if(obj.a().a("on"))
			on = (Boolean) obj.a().b("on");

		boolean rotate = false;
		if(obj.a().a("rotate"))
			rotate = (Boolean) obj.a().b("rotate");

		boolean pingpong = false;
		if(obj.a().a("oneway"))
			pingpong = (Boolean) obj.a().b("oneway");

		PathMover moveBox = new PathMover(body, w, w,on,rotate,obj2);

		moveBox.pingPong = pingpong;
		// Linked platforms are kept upright by their mover.
		if(obj.a().a("connectto"))
			moveBox.keepUpright = true;

		float lifeSpan = 1;
		if(obj.a().a("time"))
			lifeSpan = (Float) obj.a().b("time");
		// movex and movey are given in pixels and converted to world units, so movex 150 becomes
		// 1.5; time is passed as the third argument.
		moveBox.setVelocity( obj.a().a("movex") ? (Float)obj.a().b("movex")/100 : 0,
				obj.a().a("movey") ? (Float)obj.a().b("movey")/100 : 0,lifeSpan);

		// The body is registered under the object's id so that linkConnectedBody can find it
		// later.
		bodiesById.put((Integer) obj.a().b("id"), body);
		layers[layerIndex].b(moveBox);
		body.G(moveBox);

	}

	/**
	 * Shows the skin-unlock dialog for skinId with claim and use-skin buttons, ad icons, labels
	 * and reward amounts, then a ball preview. dirty stays set until the dialog's close listener
	 * clears it and switches screen.
	 */
	void showRewardPanel(int skinId) {

		dirty = true;

		SkinUnlockDialog skinWonPanel = new SkinUnlockDialog(game, skinId, new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				dirty = false;
				game.setScreen(new TouchInputHandler(viewport));
			}

		});


		// Every size derives from one unit, the panel height / 8.5. Buttons are 3.36 units wide
		// and 1 unit tall, so a 510-high panel gives a unit of 60 and buttons of 201.6×60.
		float unitWindow = skinWonPanel.getPanelHeight()/8.5f;

		// === Claim button ===
		Texture uiTexture = MelleTiaGame.assetManager.get("panelButton");
		Image claimButton = new Image(uiTexture);

		claimButton.d0(3.36f * unitWindow, 1f * unitWindow);
		// The two buttons sit on either side of the panel's centre line with a 10% panel-width
		// gap. Claim is anchored by its right edge, use-skin by its left, and both share one
		// vertical centre.
		claimButton.b0(skinWonPanel.getPanelX(Align.center)-skinWonPanel.getPanelWidth()*0.05f, skinWonPanel.getPanelY(Align.bottom)+skinWonPanel.getPanelHeight()*0.17f, Align.right);


		claimButton.j(new ClaimButtonListener(this, skinWonPanel,skinId));

		// === Use Skin button ===
		Image useSkinButton = new Image(MelleTiaGame.assetManager.get("panelButton"));
		useSkinButton.d0(3.36f * unitWindow, 1f * unitWindow);
		useSkinButton.b0(skinWonPanel.getPanelX(Align.center)+skinWonPanel.getPanelWidth()*0.05f, claimButton.J(Align.center), Align.left);

		useSkinButton.j(new UseSkinButtonListener(this, skinWonPanel,skinId));


		skinWonPanel.k0(claimButton);
		skinWonPanel.k0(useSkinButton);


		// === Ad icons ===
		float gameAtlasxScale = unitWindow*0.5f;

		Texture iconTexture = MelleTiaGame.assetManager.get("adsIcon");
		Image adIconLeft = new Image(iconTexture);
		adIconLeft.d0(1.2f*gameAtlasxScale, gameAtlasxScale);
		adIconLeft.b0(claimButton.H(Align.left)+claimButton.F()*0.08f, claimButton.J(Align.center), Align.left);

		adIconLeft.f0(Touchable.disabled);
		adIconLeft.U(1, 1, 1, 0.8f);

		skinWonPanel.k0(adIconLeft);


		Image adIconLeft2 = new Image(MelleTiaGame.assetManager.get("adsIcon"));
		adIconLeft2.d0(1.2f*gameAtlasxScale, gameAtlasxScale);
		adIconLeft2.b0(useSkinButton.H(Align.left)+useSkinButton.F()*0.08f, useSkinButton.J(Align.center), Align.left);

		adIconLeft2.f0(Touchable.disabled);
		adIconLeft2.U(1, 1, 1, 0.8f);

		skinWonPanel.k0(adIconLeft2);




		TextActor claimText = new TextActor(MelleTiaGame.senseiFont,game.get("claimStr"));
		claimText.c0(0.5f);
		claimText.b0(claimButton.H(Align.center)+10, claimButton.J(Align.center)+claimButton.v()*0.05f ,Align.center);
		claimText.f0(Touchable.disabled);
		claimText.U(1, 1, 1, 0.8f);
		skinWonPanel.k0(claimText);

		// === Use skin text ===
		TextActor useSkinText = new TextActor(MelleTiaGame.senseiFont,game.get("useSkinStr"));
		useSkinText.c0(0.49f);
		useSkinText.b0(adIconLeft2.H(Align.right) + 5, useSkinButton.J(Align.center) + useSkinButton.v() * 0.05f, Align.left);
		useSkinText.f0(Touchable.disabled);
		useSkinText.U(1, 1, 1, 0.8f);
		skinWonPanel.k0(useSkinText);


		// === Rating icon ===
		float ratingScale = claimButton.v();

		Texture gameAAtlas4 = MelleTiaGame.assetManager.get("ratingicon");
		Image ratingIcon = new Image(gameAAtlas4);
		ratingIcon.d0(claimButton.v()*0.5f,claimButton.v()*0.5f);
		ratingIcon.b0(claimButton.H(Align.center)+ratingScale*0.5f, claimButton.J(Align.top)+(ratingScale*0.33f), Align.center);
		skinWonPanel.k0(ratingIcon);

		// The reward shown on both buttons is skinId times 100, so skin 3 shows +300.
		int skinCost  = (skinId*100);

		// === Rating Text ===
		TextActor ratingText = new TextActor(MelleTiaGame.senseiFont,"+"+skinCost);
		ratingText.c0(0.55f);
		ratingText.b0(ratingIcon.H(Align.left)-8, ratingIcon.J(Align.center), Align.right);
		ratingText.U(1, 1, 1, 0.8f);
		skinWonPanel.k0(ratingText);

		Texture gameAAtlas_s = MelleTiaGame.assetManager.get("ratingicon");
		Image ratingIcon2 = new Image(gameAAtlas_s);
		ratingIcon2.d0(useSkinButton.v()*0.5f,useSkinButton.v()*0.5f);
		ratingIcon2.b0(useSkinButton.H(Align.center)+ratingScale*0.5f, useSkinButton.J(Align.top)+(ratingScale*0.33f), Align.center);
		skinWonPanel.k0(ratingIcon2);

		TextActor ratingText2 = new TextActor(MelleTiaGame.senseiFont,"+"+skinCost);
		ratingText2.c0(0.55f);
		ratingText2.b0(ratingIcon2.H(Align.left)-8, ratingIcon2.J(Align.center), Align.right);
		ratingText2.U(1, 1, 1, 0.8f);
		skinWonPanel.k0(ratingText2);

		uiStage.G(skinWonPanel);
		Gdx.d.d(uiStage);

		// The preview is created after the dialog is added to uiStage, sized to a fifth of the
		// panel height and centred on the panel.
		activeJoint = new ViewState("playerball",batch,skinId);
		activeJoint.setSize(skinWonPanel.getPanelHeight()*0.2f,skinWonPanel.getPanelHeight()*0.2f);
		activeJoint.setPosition(skinWonPanel.getPanelX(Align.center),skinWonPanel.getPanelY(Align.center));

	}

}
