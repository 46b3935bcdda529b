/*
 * Turns level map objects into Box2D bodies, joints, paths and sprites, and runs the player's
 * shots, motion, menu and result panel on one screen. The add and register methods read each
 * object's properties, create the physics body or sprite, and append an entity to the layer given
 * by index. They also file it by the object's "id" in bodiesById, paths or chains, so later
 * lookups by id find it. All of them need world and layers to be set up first. Shooting and motion
 * read shared fields (activeIndex, velocity, distanceTravelled, dragDistance) that input handling
 * is expected to update.
 */
package app.level;

import c1.j_2;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import e1.n_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.Entity;
import app.melletia.enemy.Path;
import app.melletia.enemy.SmokeEffect;
import app.melletia.enemy.Spider;
import app.melletia.enemy.Tile;

import audio.Audio;

import p1.c_2;

import r1.e_2;
import r1.h_2;

import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;

public class LevelScreen extends BaseScreen  {
	h_2 viewport = new h_2(new x1.b_2(MelleTiaGame.worldWidth,853));
	
	Vector2 anchor;

	Body playerBody;
	y0.b_2 stage;
	private World world;

	j_2 defaults;

	i_2[] animations;

	boolean adShown;

	HealthTimerWidget dialog;

	AlignedText scoreLabel,coinLabel;

	n_2 leftButton;
	n_2 rightButton;
	f_2 endMarker;
	
	f_2 backSprite;
	f_2 cloudSprite;
	f_2 buttonPanel;
	f_2 cancelButton;
	AlignedText[] actorArray;
	/**
	 * Entity layers indexed by layer index; when activeIndex is negative, spawned shots go into
	 * the last layer.
	 */
	private v1.a_2<Entity> layers[];
	e_2 camera;
	
	boolean awaitingChoice;

	Vector2 anchorPoints [];
	
	/**
	 * Builds the dialog only once, and later calls do nothing while it exists. The lives value is
	 * 3 when adShown is set and 2 otherwise; it goes both to the widget and to its ToggleListener.
	 */
	public void showMenu() {
		if (dialog==null) {
			int lives; if (adShown) lives=3; else lives=2;
			dialog = new HealthTimerWidget(settings,new Vector2(MelleTiaGame.worldWidth-110,553),130,60,lives,new ToggleListener(this,lives));
		}
	}

	float playerBodyPos;
	e_2 effects;

	float elapsedTime=0;
	public void finish (){
		settings.save();
	}
	



	/**
	 * Limits shots to one per 500 ms, measured against lastShotTime. Since that field starts at 0,
	 * the first call always fires. The smoke is placed at the player body's coordinates times 100
	 * (metres to pixels) minus slingCenter.
	 */
	void spawnShot(Vector2 slingCenter) {
		if (System.currentTimeMillis() - lastShotTime > 500) {
			float angle = slingCenter.k(aimAngle / 1.3f).b(new Vector2(0, 1));
			if (activeIndex < 0) {
				layers[layers.length-1].b(new SmokeEffect(playerBody.l().x * 100 - slingCenter.x, playerBody.l().y * 100 - slingCenter.y, 45, 30, angle));
			} else {
				layers[activeIndex].b(new SmokeEffect(playerBody.l().x * 100 - slingCenter.x, playerBody.l().y * 100 - slingCenter.y, 45, 30, angle));
			}
			lastShotTime = System.currentTimeMillis();
		}
	}

	/**
	 * Does nothing when both velocity components and distanceTravelled are zero.
	 */
	void applyVelocity() {//player body
		if (velocity.y != 0 || distanceTravelled != 0 || velocity.x != 0) {
			playerBody.b(velocity.x, velocity.y, playerBody.l().x, playerBody.l().y,true);

			playerBody.x(playerBody.f()+distanceTravelled);
				
			float y = playerBody.h().y;
			// The clamp starts at 10.82 and grows in proportion to an upward velocity above 5.5.
			// For example, velocity.y 11 gives 10.82 × 2 = 21.64. Beyond that the body's y is
			// reset to the limit while its x is kept.
			float ex = 10.82f;
			if (velocity.y>5.5) {
				ex*=(velocity.y/5.5f);
			}

			if (y > ex) 
				playerBody.C(playerBody.h().x, ex);


			// The sound plays only while moving upward with dragDistance under 100.
			if (velocity.y > 0 && dragDistance < 100) {
				MelleTiaGame.playSound(stage);
			}
		}
	}

	/**
	 * Both maps are keyed by the map object id, and a repeated id replaces the earlier entry.
	 */
	Map<Integer,Body> bodiesById = new HashMap<Integer,Body>();
	Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
	
	void addBox2(f1.b_2 object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		c_2 fixtureDef = new c_2();

		bodyDef.type = BodyType.DynamicBody;
		
		// Map values are pixels; dividing by 100 gives metres. Adding the half-extent moves the
		// corner to the centre, e.g. x 200 and width 100 give centre 2.5.
		float x = (Float) object.a().b("x")/100;
		float y = (Float) object.a().b("y")/100;
		float w = (Float) object.a().b("width") / 2;
		float h = (Float) object.a().b("height") / 2;
		bodyDef.b.l(x + (w / 100), y + (h / 100));
		PolygonShape boxShape = new PolygonShape();

		boxShape.g(w / 100, h / 100);
		fixtureDef.a = boxShape;
		fixtureDef.f.a = 32;
		
		fixtureDef.b = 0.3f;
		// Takes the product of the half-extents in metre units: 50 × 50 pixels gives 0.25.
		fixtureDef.d = (w*h)/10000f;
		fixtureDef.c = 0;

		Body body = world.b(bodyDef);
		body.d(fixtureDef).g("box");

		body.A(false);
		body.y(false);

		bodiesById.put(((Integer) object.a().b("id")).intValue(), body);
		// The shape is released only after the fixture has been created from it.
		boxShape.a();

		i_2 layer = null;
		// Only objects whose exact class is i1.a_2 supply a layer; every other object gives the
		// Tile a null one.
		if (object.getClass()==i1.a_2.class){
			i1.a_2 lm = (i1.a_2) object;
			layer = lm.f();
		}
		Tile tile = new Tile(body,w,h,layer);
		layers[layerIndex].b(tile);		
		body.G(tile);
	}


	/**
	 * Stores the joint under jointIndex, replacing any joint with that index.
	 */
	void createJoint(Body body1,int jointIndex, Body body2, Vector2 anchor, float h, float speed,float lod) {
		
		q1.h_2 revoluteJointDef = new q1.h_2();
		revoluteJointDef.a(body1,body2, anchor);

		revoluteJointDef.d = false;
		revoluteJointDef.h = true;

		revoluteJointDef.j = speed;
		revoluteJointDef.i = h;
		
		// Positive lod switches on field k. Field l becomes 1 at zero speed and -1 otherwise, and
		// m becomes lod × 0.3, e.g. lod 10 gives 3.
		if (lod>0) {
			revoluteJointDef.k = true;
			if (speed==0) revoluteJointDef.l = 1;
			else revoluteJointDef.l=-1;
			revoluteJointDef.m = lod*.3f;
		}

		Joint revoluteJoint = world.e(revoluteJointDef);
		
		jointsById.put(jointIndex,revoluteJoint);
	}
	
	Map<Integer,Path> paths= new HashMap<Integer,Path>();

	Audio sound=null;
	void registerPath(f1.b_2 object) {
		boolean isClosed = false;
		Vector2[] path = null;
		// g1.c_2 objects give closed paths and g1.d_2 objects give open ones. Any other type
		// leaves path null and is skipped without registering.
		if (object instanceof g1.c_2) {
			path = readVertices( (g1.c_2) object);
			isClosed=true;
		} else if (object instanceof g1.d_2) {
			path = readChainPoints((g1.d_2) object);
		}

		if (path==null) return;

		paths.put(((Integer) object.a().b("id")).intValue(), new Path(path,isClosed));	
	}

	float aimAngle=45;
	int activeIndex = -1;
	float dragDistance =0;
	Vector2 velocity = new Vector2();
	float distanceTravelled = 0;

	int selectedIndex = -1;
	long lastShotTime;
	
	Map<Integer,AttachedSprite> chains = new HashMap<Integer,AttachedSprite>();
	
	MenuScreen.PlayerBall activeJoint=null;

	void buildPanel(List<String> l) {
		cloudSprite = new f_2(MelleTiaGame.assetManager.getRegion("panel"));
		buttonPanel = new f_2(MelleTiaGame.assetManager.getRegion("panelButton"));
		cancelButton  = new f_2(MelleTiaGame.assetManager.getRegion("panelButton"));
		cloudSprite.T(682.2294f,511.80002f);
		cloudSprite.L(MelleTiaGame.worldHalfWidth,MelleTiaGame.worldHalfHeight);
		buttonPanel.T(255.90001f,73.11429f);
		buttonPanel.L(MelleTiaGame.worldHalfWidth + (buttonPanel.G()*0.55f),MelleTiaGame.worldHalfHeight-194.48401f+36.557144f);
		cancelButton.T(255.90001f,73.11429f);
		cancelButton.L(MelleTiaGame.worldHalfWidth - (cancelButton.G()*0.55f),MelleTiaGame.worldHalfHeight-194.48401f+36.557144f);	
		
		// Slot 0 holds the cancel label, slot 1 the watch label, and slots 2 and up hold the lines
		// of l in order. Both buttons sit 0.55 of a button width either side of the screen centre.
		this.actorArray = new AlignedText[l.size()+2];
		String lab = settings.getString("watchStr");
		
		actorArray[0] = new AlignedText(MelleTiaGame.senseiFont,settings.getString("cancelStr"));
		actorArray[0].setScale(0.63f);
		actorArray[0].setPosition(cancelButton.H()+(cancelButton.G()/2),cancelButton.I()+(cancelButton.C()*0.55f),1);
		actorArray[0].setColor(0.7f,0.7f,0.7f,0.8f);
		
		actorArray[1] = new AlignedText(MelleTiaGame.senseiFont,lab);
		actorArray[1].setScale(0.63f);
		actorArray[1].setPosition(buttonPanel.H()+(buttonPanel.G()/2),buttonPanel.I()+(buttonPanel.C()*0.55f),1);
		actorArray[1].setColor(0.7f,1f,0.7f,0.9f);
		
		
		for (int i=2;i<actorArray.length;i++) {
			actorArray[i] = new AlignedText(MelleTiaGame.senseiFont,l.get(i-2));
			// The first line sits at 0.75 of the panel height. Each later line is 0.1 lower, so i
			// = 3 is at 0.55 and i = 4 at 0.45.
			if (i==2) {
				actorArray[i].setScale(0.8f);
				actorArray[i].setPosition(cloudSprite.H()+(cloudSprite.G()/2),cloudSprite.I()+(cloudSprite.C()*0.75f),1);
			} else {
				actorArray[i].setScale(0.65f);
				actorArray[i].setPosition(cloudSprite.H()+(cloudSprite.G()/2),cloudSprite.I()+(cloudSprite.C()*(0.65f-(i-2)*0.1f)),1);
			}
			actorArray[i].setColor(1f,1f,1f,0.8f);
		}
		
		// Marks the panel as waiting for the player to pick one of the two buttons.
		awaitingChoice=true;
	}
	
	f_2 [] bossHearts;

	// bonus for the time left below 600, scaled by the state
	int calculateTimeBonus() {
		// The 600 check uses whole seconds, but the remainder uses the exact time. State 1
		// multiplies by 0.8, state 2 by 1, and any other state by 1.2. For example, 100.5 s in
		// state 3 gives 499.5 × 3 × 1.2 = 1798.
		int seconds = (int) elapsedTime;
		byte state = getState();
		if (seconds < 600) {
			float remaining = 600 - elapsedTime;
			if (state == 1) {
				return (int) (remaining * getState() * 0.8f);
			}
			if (state == 2) {
				return (int) (remaining * getState());
			}
			return (int) (remaining * getState() * 1.2f);
		}
		return getState() * 10;
	}
	
	void addSpider(f1.b_2 object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		c_2 fixtureDef = new c_2();

		bodyDef.type = BodyType.DynamicBody;
		
		float x = (Float)object.a().b("x")/100;
		float y = (Float)object.a().b("y")/100;
		
		float w =(Float)object.a().b("width") / 2;
		float h =(Float)object.a().b("height") / 2;
		
		CircleShape boxShape = new CircleShape();
		// The circle's radius is 0.6 of the half-width in metres: width 100 gives 0.3.
		boxShape.c(0.6f*w/100);	

		fixtureDef.a = boxShape;
		fixtureDef.f.a = 32;
		fixtureDef.b = 0.3f;
		fixtureDef.d = 0.1f;
		fixtureDef.c = 0;

		bodyDef.b.l(x + (w / 100), y + (h / 100));

		Body body = world.b(bodyDef);
		body.d(fixtureDef).g("pauk");
 
		body.A(true);
		body.y(true);

		boxShape.a();
		
		Spider spider = new Spider(body,w,h);
		// Movement starts only when "movex" exists, with the distance converted to metres and the
		// delay taken from "time" (default 1).
		if (object.a().a("movex")) {
			float movex = (Float)object.a().b("movex");
			float delay = 1f;
			if (object.a().a("time")){
				delay = (Float)object.a().b("time");
			}
			spider.launch(movex/100,delay);
		}
		layers[layerIndex].b(spider);		
		body.G(spider);
	}

	
	void addLight(f1.b_2 object, int layerIndex) {
		
		// Objects flagged "english" are skipped when the language setting is 0 or 4. Objects
		// flagged "russian" are skipped for every other language setting.
		if (object.a().a("english")
				&& (boolean)object.a().b("english")
				&& (settings.getLanguage() == 0 || settings.getLanguage()==4)) {
			return;
		}
		
		if (object.a().a("russian")
				&& (boolean)object.a().b("russian")
				&& (settings.getLanguage() != 0 && settings.getLanguage()!=4)) {
			return;
		}

		i_2 layer = null;
		float rot = 0;
		if (object.getClass()==i1.a_2.class) {
			i1.a_2 lm = (i1.a_2) object;
			layer = lm.f();
			rot = lm.e();
		}	
		// Unlike the physics objects, the sprite keeps the raw map coordinates without dividing by
		// 100, and it uses the negated rotation.
		float x = (Float)object.a().b("x");
		float y = (Float)object.a().b("y");
		float w = (Float)object.a().b("width");
		float h = (Float)object.a().b("height");
		// Objects without a layer, i.e. any not of class i1.a_2, produce no sprite and are not
		// stored.
		if (layer==null) return;
		AttachedSprite sprite = new AttachedSprite(x,y,w,h,-rot,layer);
		sprite.name = object.b();
		
		if (object.a().a("light")) {
			float tint = (Float)object.a().b("light");
			sprite.setTint(tint);
		}
		
		if (object.a().a("underWater")) {
			sprite.visible = ((Boolean)object.a().b("underWater")).booleanValue();
		}
		
		layers[layerIndex].b(sprite);	
		chains.put(((Integer)object.a().b("id")).intValue(),sprite);
	}

}
