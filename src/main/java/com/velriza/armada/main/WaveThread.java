/*
 * Builds the scene for one mission on its own thread. run marks the game as loading and picks a
 * loading hint. It copies the mission type and difficulty into the shared SpaceGame, clears the
 * sector for most missions and places the player's wingman. A switch on the mission type then adds
 * that mission's ships, stations, planets, mines or ground objects through addEntity and writes
 * the wave fields (pendingWaves, baseWaveSize, spawnMinInterval, spawnMaxInterval) on the game.
 * Finally it derives the first spawn time, calls finishWaveSetup and populateScene, locks the
 * camera on the player for most missions and clears the loading flag.
 */
package com.velriza.armada.main;

import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.velriza.armada.R;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity2.Drifter;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.entity2.Explosion;
import com.velriza.armada.entity2.Planet;
import com.velriza.armada.entity2.Skyscraper;
import com.velriza.armada.engine.AlienStation;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Mine;
import com.velriza.armada.engine.Station;
import com.velriza.armada.engine.Walker;
import com.velriza.armada.entity.craft.type.DestroyerShip;
import com.velriza.armada.entity.craft.type.DragonflyShip;
import com.velriza.armada.entity.craft.type.GrubShip;
import com.velriza.armada.entity.craft.type.BomberShip;
import com.velriza.armada.entity.craft.type.HornetShip;
import com.velriza.armada.entity.craft.type.MineShip;
import com.velriza.armada.entity.craft.type.Mothership;
import com.velriza.armada.entity.craft.type.RoachShip;
import com.velriza.armada.entity.craft.type.ScarabShip;
import com.velriza.armada.entity.craft.type.ScorpionShip;
import com.velriza.armada.entity.craft.type.StingerMk2Ship;
import com.velriza.armada.entity.craft.type.StingerShip;
import com.velriza.armada.entity.craft.type.TransportGlowShip;
import com.velriza.armada.entity.craft.type.TransportShip;
import com.velriza.armada.entity.craft.type.TypeAShip;
import com.velriza.armada.entity.craft.type.TypeBShip;
import com.velriza.armada.entity.craft.type.TypeCShip;
import com.velriza.armada.entity.craft.type.TypeDShip;
import com.velriza.armada.entity.craft.type.WaspShip;
import com.velriza.armada.entity.craft.type.WingmanVariantA;
import com.velriza.armada.entity.craft.type.WingmanVariantB;
import com.velriza.armada.entity.craft.type.WingmanVariantC;

/**
 * Holds only the game and the chosen mission type and difficulty. Every effect of run lands on
 * fields of that game object and nothing is returned, so callers see the result only through the
 * game's state, for example levelLoading turning false.
 */
final class WaveThread extends Thread
{
  /**
   * The game whose fields run reads and writes throughout. It also supplies addEntity, through
   * which every ship, station, planet, mine and ground object in this file enters the scene.
   */
  final SpaceGame game;
  int missionType;
  int difficulty;

  /**
   * Only stores the arguments. Nothing on the game changes until run executes, so the game's own
   * currentMissionType and difficulty keep their old values until then.
   */
  WaveThread(SpaceGame game, int missionType, int difficulty)
  {
    this.game = game;
    this.missionType = missionType;
    this.difficulty = difficulty;
  }

  /**
   * Runs the whole setup in a fixed order: loading flag, hint, mission fields, sector clear,
   * wingman, mission-specific entities and wave fields, first spawn time, finishWaveSetup,
   * populateScene, camera lock, then UI release. Later steps read what earlier ones wrote, such as
   * game.difficulty, game.planet and game.player, so reordering them changes behaviour.
   */
  @Override
  public final void run()
  {
    int i;

    // Set first and cleared as the very last statement, so the flag stays true for the whole setup
    // below, including finishWaveSetup and populateScene.
    this.game.levelLoading = true;

    // Online play with no profile, with zero medals, or with exactly 7 medals gets a fixed row.
    // Any other case, including all offline play, gets a random one.
    if ((!this.game.offline) &&
        (this.game.profile == null))
    {
      this.game.ui.hintIndex = 2;      
    }
    else if ((!this.game.offline) &&
             (this.game.profile.medals == 0))
    {
      this.game.ui.hintIndex = 3;      
    }
    else if ((!this.game.offline) &&
             (this.game.profile.medals == 7))
    {
      this.game.ui.hintIndex = 5;      
    }
    else
    {
      // Picks a random hint row in [4, hint array length). Rows 2, 3 and 5 are kept for the
      // online cases above. Example: with 10 hints the result is 4..9.
      this.game.ui.hintIndex = (int)(Math.random() * (SpaceActivity.appContext.getResources().getStringArray(R.array.hint).length - 4)) + 4;
    }

    // Copied before anything else reads them. The sector-clear check, both wingman branches and
    // every mission case read the game's fields, not this thread's.
    this.game.currentMissionType = this.missionType;
    this.game.difficulty = this.difficulty;

    // Missions 12 and 16 keep whatever the sector already holds. Every other mission starts from a
    // cleared sector, which the planet fallbacks in missions 2, 7 and 8 depend on.
    if ((this.game.currentMissionType != 16) &&
        (this.game.currentMissionType != 12))
    {
      SpaceGame.clearSector(this.game);
    }

    // The stored wingman is spawned only when the mission takes a wingman, a record exists for
    // the selected slot and the mission is not flown in the simulator. The simulator gets the
    // generic wingman in the next branch instead.
    if (this.game.takesWingman() &&
        (this.game.wingmanRecords[this.game.selectedWingman] != null) &&
        (!this.game.inSimulator))
    {
      // Fetched once and reused for the booster, shield, weapon and module lookups below.
      Catalog c = Catalog.getInstance();
      CombatShip wingman;
      
      // Record indices are 1-based, and 0 means "none", so each lookup subtracts 1. The same rule
      // holds for the booster, shield, weapon and subsystem indices below.
      wingman = (CombatShip)this.game.addEntity(new CombatShip(this.game.wingmanRecords[this.game.selectedWingman].shipType - 1, (byte) 0));

      // Spec indices 0 to 3 each get a shield sized from the ship's radius, and any other index
      // skips buildShield. Example with radius 40 and index 1: 50, 60 and 32.
      switch (wingman.getSpec().index)
      {
        case 0:
          wingman.buildShield(wingman.radius * 1.25, wingman.radius * 1.25, wingman.radius / 1.25);
          break;
        case 1:
          wingman.buildShield(wingman.radius * 1.25, wingman.radius * 1.5, wingman.radius / 1.25);
          break;
        case 2:
          wingman.buildShield(wingman.radius * 1.25, wingman.radius * 1.25, wingman.radius / 1.25);
          break;
        case 3:
          wingman.buildShield(wingman.radius * 1.25, wingman.radius, wingman.radius / 1.25);
          break;
      }

      wingman.setDisplayName(this.game.wingmanRecords[this.game.selectedWingman].pilotName);

      // A level of 0 skips the call and leaves the ship's own booster in place. Level 3 fetches
      // catalog booster 2.
      if (this.game.wingmanRecords[this.game.selectedWingman].boostLevel > 0)
      {
        wingman.setBooster(c.getBooster(this.game.wingmanRecords[this.game.selectedWingman].boostLevel - 1));
      }

      // Shield works the same way: level 0 skips the setShield call, and any level n above 0 uses
      // catalog shield n - 1.
      if (this.game.wingmanRecords[this.game.selectedWingman].shieldLevel > 0)
      {
        wingman.setShield(c.getShield(this.game.wingmanRecords[this.game.selectedWingman].shieldLevel - 1));
      }

      // The loop bound comes from the ship spec. The record's gunLevels array must be at least as
      // long as the spec's weapon slots.
      for (i = 0; i < wingman.getSpec().weaponMounts.length; i++)
      {
        if (this.game.wingmanRecords[this.game.selectedWingman].gunLevels[i] > 0)
        {
          wingman.setWeapon(i, c.getWeapon(this.game.wingmanRecords[this.game.selectedWingman].gunLevels[i] - 1));
        }
      }

      // The same rule applies here: moduleLevels must cover every subsystem slot in the spec.
      for (i = 0; i < wingman.getSpec().moduleMounts.length; i++)
      {
        if (this.game.wingmanRecords[this.game.selectedWingman].moduleLevels[i] > 0)
        {
          wingman.setSubsystem(i, c.getModule(this.game.wingmanRecords[this.game.selectedWingman].moduleLevels[i] - 1));
        }
      }

       // Aggression is 100 minus the pilot's hit rate in percent, in integer arithmetic. Example:
       // 30 hits of 120 shots give 100 - 25 = 75. No shots fired skips the division and gives
       // full aggression.
       if (this.game.wingmanRecords[this.game.selectedWingman].shotsFired == 0) {
         wingman.aggression = 100.f;
       } else {
         wingman.aggression = 100 - ((this.game.wingmanRecords[this.game.selectedWingman].shotsHit * 100) / this.game.wingmanRecords[this.game.selectedWingman].shotsFired);
       }
       // Both wingman branches place the wingman at (0, 100, 0) with pendingCount 1.
       wingman.setPosition(0.f, 100.f, 0.f);

      wingman.pendingCount = 1;
    }
    else if (this.game.inSimulator &&
             this.game.takesWingman())
    {
      Entity wingman;

      // Simulator wingman by difficulty: 0 to 3 gives variant A, 4 and 5 give variant B, 6 and up
      // give variant C.
      if (this.game.difficulty < 4)
      {
        wingman = this.game.addEntity(new WingmanVariantA());
      }
      else if (this.game.difficulty < 6)
      {
        wingman = this.game.addEntity(new WingmanVariantB());
      }
      else
      {
        wingman = this.game.addEntity(new WingmanVariantC());
      }

      wingman.setPosition(0.f, 100.f, 0.f);
      wingman.pendingCount = 1;
    }

    // Each case sets up one mission type. A value with no case, for example 18, adds nothing here
    // and leaves the wave fields as they already were. The spawn-time formula after the switch
    // then works from those older values.
    switch (this.game.currentMissionType)
    {
      case 1:
        Entity e;

        // Mission 1 reads the profile's rank, so it needs a non-null profile. Below rank 3 it
        // prepares 9 ships: indices 0–1 stingers, 2–3 roaches, 4 wasp, 5–6 hornets, 7–8
        // dragonflies. From rank 3 it prepares 10 ships, and the wasp, hornet and dragonfly groups
        // each cover two indices (4–5, 6–7, 8–9).
        for (i = 0; i < ((this.game.profile.getRank() < 3)?9:10); i++)
        {
          if (i < 2)
          {            
            // Stinger slots switch to the Mk2 model from difficulty 6 up. Most other missions
            // below use the same rule.
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < ((this.game.profile.getRank() < 3)?5:6))
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < ((this.game.profile.getRank() < 3)?7:8))
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          // Each prepared ship has destroy called at once and gets no pendingCount or position
          // here. Only the objects given a pendingCount or reset below are set up for placement.
          e.destroy();
        }

        // A first mission online gets fewer and smaller waves with shorter gaps: 4 waves of 3 at
        // 10 to 30 s, against 5 waves of 4 at 20 to 40 s.
        if (!SpaceGame.instance.offline &&
            (SpaceGame.instance.profile != null) &&
            (SpaceGame.instance.profile.missionsPlayed == 0))
        {
          this.game.pendingWaves = 4;
          this.game.baseWaveSize  = 3;
          this.game.spawnMinInterval = 10000;
          this.game.spawnMaxInterval = 30000;
        }
        else
        {
          this.game.pendingWaves = 5;
          this.game.baseWaveSize  = 4;
          this.game.spawnMinInterval = 20000;
          this.game.spawnMaxInterval = 40000;
        }

        // The destroyer sits at x = -400 with a random yaw of up to half a radian either side of
        // zero.
        this.game.baseStation = (CombatShip)this.game.addEntity(new DestroyerShip());
        this.game.baseStation.setPosition(-400.f, 0.f, 0.f);
        this.game.baseStation.spinYaw((float)(Math.random() - 0.5));
        this.game.baseStation.pendingCount = 5;

        // An Explosion becomes the navigation target. updateNavigation runs on it before reset and
        // hide, and mission 10 repeats the same four steps.
        this.game.navTarget = this.game.addEntity(new Explosion());
        this.game.updateNavigation();
        this.game.navTarget.reset();
        this.game.navTarget.hide();
        break;
      case 2:
        // Nine ships: two stingers, two roaches, two hornets, two dragonflies and one transport at
        // index 8.
        for (i = 0; i < 9; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new DragonflyShip());
          }
          else
          {
            e = this.game.addEntity(new TransportShip());
          }

          e.destroy();
        }

        this.game.baseWaveSize = 1;
        // Intervals shrink with difficulty. Difficulty 5 gives 4000 to 8000, and difficulty 10
        // gives 3000 to 6000.
        this.game.spawnMinInterval = 5000 - this.game.difficulty * 200;
        this.game.spawnMaxInterval = 10000 - this.game.difficulty * 400;
        // Between 8 and 8 + 3·difficulty − 1 waves. Difficulty 5 gives 8 to 22.
        this.game.pendingWaves = 8 + ((int)(Math.random() * this.game.difficulty * 3.0));

        // Uses the first solar-system planet in the current sector. If none matches, the fallback
        // planet below is built.
        for (i = 0; i < this.game.solarSystem.planetCount; i++)
        {
          if ((this.game.solarSystem.planetNames[i] != null) &&
              (this.game.solarSystem.planetX[i] == this.game.sectorX) &&
              (this.game.solarSystem.planetY[i] == this.game.sectorY))
          {
            this.game.planet = (Planet)this.game.addEntity(new Planet(this.game.solarSystem.planetTexture[i], this.game.solarSystem.planetRadius[i], this.game.solarSystem.planetSpin[i]));
            this.game.planet.setPosition(-1000.f, 2200.f, 0.f);
            this.game.planet.pendingCount = 1;
            break;
          }
        }

        // This relies on the planet having been cleared by the sector reset, because this mission
        // type is not 12 or 16.
        if (this.game.planet == null)
        {
          this.game.planet = (Planet)this.game.addEntity(new Planet(1, 400, 20));
          this.game.planet.setPosition(-1000.f, 2200.f, 0.f);
          this.game.planet.pendingCount = 1;
        }

        break;
      case 3:
        // Eleven ships: the usual two of each type from stinger to dragonfly, plus one grub at
        // index 10.
        for (i = 0; i < 11; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else if (i < 10)
          {
            e = this.game.addEntity(new DragonflyShip());
          }
          else
          {
            e = this.game.addEntity(new GrubShip());
          }

          // These ships get stop rather than destroy, unlike the ships prepared in the other
          // missions.
          e.stop();
        }

        this.game.baseWaveSize = 1;
        this.game.spawnMinInterval = 2000;
        this.game.spawnMaxInterval = 12000;
        // Difficulty 4 gives 10 + (0 to 7), so 10 to 17 waves.
        this.game.pendingWaves = 10 + ((int)(Math.random() * this.game.difficulty * 2.0));

        this.game.station = (CombatShip)this.game.addEntity(new Station());
        // The station's y and z are each whole numbers from -100 to 99, chosen at random.
        this.game.station.setPosition(-500.f, (int)(Math.random() * 200.0 - 100.0), (int)(Math.random() * 200.0 - 100.0));
        this.game.station.spinYaw((float)(Math.random() - 0.5));
        this.game.station.pendingCount = 5;
        break;
      case 4:
        // The grub at index 8 is prepared only above difficulty 2, where the loop runs 9 times
        // instead of 8.
        for (i = 0; i < 8 + ((this.game.difficulty > 2)?1:0); i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new DragonflyShip());
          }
          else
          {
            e = this.game.addEntity(new GrubShip());
          }

          e.destroy();
        }

        // First destroyer, near the start at x = -400.
        this.game.baseStation = (CombatShip)this.game.addEntity(new DestroyerShip());
        this.game.baseStation.setPosition(-400.f, (int)(Math.random() * 200.0 - 100.0), (int)(Math.random() * 200.0 - 100.0));
        this.game.baseStation.pendingCount = 5;

        // The second destroyer overwrites the baseStation field, so afterwards the field refers to
        // this far one. It sits 13000 to 17000 along x and is turned about half a turn. The first
        // destroyer stays in the scene through its own addEntity call.
        this.game.baseStation = (CombatShip)this.game.addEntity(new DestroyerShip());
        this.game.baseStation.moveTo(13000.0 + (Math.random() * 4000.0), (int)(Math.random() * 200.0 - 100.0), -250.0);
        this.game.baseStation.spinYaw((float)(Math.PI + Math.random() - 0.5));
        this.game.baseStation.pendingCount = 5;

        // Adds 1 or 2 glowing transports near x = 1500. Each one is raised 200 more in y than the
        // one before, so they don't overlap.
        for (i = 0; i < (int)(Math.random() * 2.0) + 1; i++)
        {
          e = this.game.addEntity(new TransportGlowShip());
          e.setPosition((int)(1500.f + (Math.random() * 100.0)), (int)((Math.random() * 100.0 - 50.0) + (i * 200)), (int)(Math.random() * 200.0 - 100.0));
          e.pendingCount = 1;
        }

        this.game.baseWaveSize = 4;
        this.game.spawnMinInterval = 14000;
        this.game.spawnMaxInterval = 26000;
        // Large wave count, so this mission keeps spawning at 14 to 26 second gaps for as long as
        // it lasts.
        this.game.pendingWaves = 999;
        break;
      case 5:
        // A single transport is prepared and destroyed before the ten fighters.
        e = this.game.addEntity(new TransportShip());
        e.destroy();

        for (i = 0; i < 10; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          e.destroy();
        }

        // The two motherships face each other across the x axis at x = 3750. Higher difficulty
        // pulls both toward y = 0 by 200 per level. Example at difficulty 5: the capital ship's y
        // is -4400 to -4000, and the other one's is 4000 to 4400.
        this.game.capitalShip = (Mothership)this.game.addEntity(new Mothership());
        this.game.capitalShip.moveTo(3750.0, -5000.0 - (Math.random() * 400.0) + (this.game.difficulty * 200), 0.0);
        this.game.capitalShip.spinYaw((float)Math.PI / 2.f);
        this.game.capitalShip.pendingCount = 5;

        this.game.mothership = (CombatShip)this.game.addEntity(new Mothership());
        this.game.mothership.moveTo(3750.0, 5000.0 + (Math.random() * 400.0) - (this.game.difficulty * 200), 0.0);
        this.game.mothership.spinYaw((float)Math.PI);
        this.game.mothership.pendingCount = 5;

        this.game.spawnMinInterval = 3000;
        this.game.spawnMaxInterval = 4000;
        this.game.baseWaveSize = 4;
        // Difficulty 6 gives 6 + (0 to 2) waves. Difficulty 0 gives none.
        this.game.pendingWaves = this.game.difficulty + (int)(Math.random() * this.game.difficulty / 2.0);
        break;
      case 6:
        // Two bombers flank the start point at y = -140 and y = 140.
        e = this.game.addEntity(new BomberShip());
        e.setPosition(0.f, -140.f, 0.f);
        e.pendingCount = 1;

        e = this.game.addEntity(new BomberShip());
        e.setPosition(0.f, 140.f, 0.f);
        e.pendingCount = 1;

        for (i = 0; i < 8; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          e.destroy();
        }

        this.game.capitalShip = (Mothership)this.game.addEntity(new Mothership());
        // Each coordinate gets up to ±500 of random spread around (10000, 0, 0).
        this.game.capitalShip.setPosition(10000.f + (float)((Math.random() * 1000.0) - 500.0), (float)((Math.random() * 1000.0) - 500.0), (float)((Math.random() * 1000.0) - 500.0));
        this.game.capitalShip.setEuler(0.f, 0.f, (float)Math.PI);
        this.game.capitalShip.pendingCount = 1;

        // Wave size follows difficulty but is capped at 8. The interval bounds are equal, so the
        // first spawn time below comes out at exactly 8000.
        this.game.baseWaveSize = Math.min(8, this.game.difficulty);
        this.game.spawnMinInterval = 8000;
        this.game.spawnMaxInterval = 8000;
        this.game.pendingWaves = 20;
        break;
      case 7:
        for (i = 0; i < 8; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          e.destroy();
        }

        // Same first-match planet search as mission 2, but the planet is placed at x = -2500 with
        // a small random y and z.
        for (i = 0; i < this.game.solarSystem.planetCount; i++)
        {
          if ((this.game.solarSystem.planetNames[i] != null) &&
              (this.game.solarSystem.planetX[i] == this.game.sectorX) &&
              (this.game.solarSystem.planetY[i] == this.game.sectorY))
          {
            this.game.planet = (Planet)this.game.addEntity(new Planet(this.game.solarSystem.planetTexture[i], this.game.solarSystem.planetRadius[i], this.game.solarSystem.planetSpin[i]));
            this.game.planet.setPosition(-2500.f, (float)((Math.random() * 200.0) - 100.0), (float)((Math.random() * 200.0) - 100.0));
            this.game.planet.pendingCount = 1;
            break;
          }
        }

        if (this.game.planet == null)
        {
          // The fallback planet uses 350 as its second argument here, against 400 in missions 2
          // and 8.
          this.game.planet = (Planet)this.game.addEntity(new Planet(1, 350, 20));
          this.game.planet.setPosition(-2500.f, (float)((Math.random() * 200.0) - 100.0), (float)((Math.random() * 200.0) - 100.0));
          this.game.planet.pendingCount = 1;
        }

        // The capital ship sits at x = 4000 with a yaw of π, set directly rather than spun.
        this.game.capitalShip = (Mothership)this.game.addEntity(new Mothership());
        this.game.capitalShip.setPosition(4000.f, (float)((Math.random() * 200.0) - 100.0), (float)((Math.random() * 200.0) - 100.0));
        this.game.capitalShip.setYaw((float)Math.PI);
        this.game.capitalShip.pendingCount = 1;

        this.game.baseWaveSize = 4;
        this.game.spawnMinInterval = 16000;
        this.game.spawnMaxInterval = 20000;
        this.game.pendingWaves = 20;
        break;
      case 8:
        // Mission 8 puts the planet far ahead at x = 15000, found by the same sector search or
        // built as the fallback.
        for (i = 0; i < this.game.solarSystem.planetCount; i++)
        {
          if ((this.game.solarSystem.planetNames[i] != null) &&
              (this.game.solarSystem.planetX[i] == this.game.sectorX) &&
              (this.game.solarSystem.planetY[i] == this.game.sectorY))
          {
            this.game.planet = (Planet)this.game.addEntity(new Planet(this.game.solarSystem.planetTexture[i], this.game.solarSystem.planetRadius[i], this.game.solarSystem.planetSpin[i]));
            this.game.planet.setPosition(15000.f, 0.f, 0.f);
            this.game.planet.pendingCount = 1;
            break;
          }
        }

        if (this.game.planet == null)
        {
          this.game.planet = (Planet)this.game.addEntity(new Planet(1, 400, 20));
          this.game.planet.setPosition(15000.f, 0.f, 0.f);
          this.game.planet.pendingCount = 1;
        }

        // Dragonflies are the only fighter type prepared for this mission. Each is shifted by the
        // shared scratch vector before destroy.
        for (i = 0; i < 4; i++)
        {
          e = this.game.addEntity(new DragonflyShip());
          e.moveBy(this.game.tmpVecD);
          e.destroy();
        }

        this.game.baseWaveSize = 4;
        // Difficulty 4 gives 8 waves. Difficulty 0 gives none.
        this.game.pendingWaves = this.game.difficulty * 2;
        this.game.spawnMinInterval = 6000;
        this.game.spawnMaxInterval = 10000;

        for (i = 0; i < 3; i++)
        {
          e = this.game.addEntity(new ScarabShip());
          // Three scarabs near x = 11000, short of the planet. Their y values are -1125, -375 and
          // 375.
          e.moveTo(11000.0 + (Math.random() * 200.0) - 100.0, i * 750 - 1125, (Math.random() * 200.0) - 100.0);
          e.pendingCount = 5;
        }

        // ring of mines around the planet
        for (double y = -Math.PI / 4; y < Math.PI / 4; y += Math.PI / 4)
        {
          for (double p = -Math.PI / 2.0; p < Math.PI / 2.0; p += Math.PI / 8)
          {
            e = this.game.addEntity(new Mine());
            // Each mine's direction starts as -x, turns by this step's yaw and pitch, is
            // normalized, stretched to six planet radii and offset by the planet's location. It
            // therefore needs game.planet set above. Example: a radius of 400 puts each mine 2400
            // units from the planet's centre.
            this.game.tmpVecD.set(-1.f, 0.f, 0.f);
            this.game.tmpVecD.rotateYaw((float)y);
            this.game.tmpVecD.rotatePitch((float)p);
            this.game.tmpVecD.normalize();
            this.game.tmpVecD.scale(this.game.planet.radius * 6);
            this.game.tmpVecD.add(this.game.planet.location);
            e.moveTo(this.game.tmpVecD);
            e.pendingCount = 1;
          }
        }

        break;
      case 9:
        // The capital ship sits about 3000 ahead and 700 up, with random spread, turned half a
        // turn.
        this.game.capitalShip = (Mothership)this.game.addEntity(new Mothership());
        this.game.capitalShip.setPosition(3000.f + (float)((Math.random() * 1000.0) - 500.0), 700.f + (float)((Math.random() * 200.0) - 100.0), (float)((Math.random() * 200.0) - 100.0));
        this.game.capitalShip.spinYaw((float)Math.PI);
        this.game.capitalShip.pendingCount = 1;

        // Above difficulty 5 a second mothership appears with probability difficulty / 10, for
        // example 70 % at difficulty 7. If that roll fails, the next branch still applies because
        // the difficulty is above 4, and a scarab takes the slot instead. At difficulty 4 or lower
        // the field is not set here.
        if ((this.game.difficulty > 5) &&
            (Math.random() < (this.game.difficulty / 10.f)))
        {
          this.game.mothership = (CombatShip)this.game.addEntity(new Mothership());
          this.game.mothership.setPosition(3000.f + (float)((Math.random() * 1000.0) - 500.0), -500.f + (float)((Math.random() * 200.0) - 100.0), (float)((Math.random() * 200.0) - 100.0));
          this.game.mothership.pendingCount = 1;
        }
        else if (this.game.difficulty > 4)
        {
          this.game.mothership = (CombatShip)this.game.addEntity(new ScarabShip());
          this.game.mothership.setPosition(3000.f + (float)((Math.random() * 1000.0) - 500.0), -500.f + (float)((Math.random() * 200.0) - 100.0), (float)((Math.random() * 200.0) - 100.0));
          this.game.mothership.spinYaw((float)Math.PI);
          this.game.mothership.pendingCount = 1;
        }

        // The friendly destroyer gets pendingCount 1 here, where missions 1, 4 and 12 use 5.
        this.game.baseStation = (CombatShip)this.game.addEntity(new DestroyerShip());
        this.game.baseStation.setPosition(-400.f, (int)(Math.random() * 200.0 - 100.0), (int)(Math.random() * 200.0 - 100.0));
        this.game.baseStation.pendingCount = 1;

        for (i = 0; i < 8; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          e.destroy();
        }

        this.game.baseWaveSize = 4;
        this.game.spawnMinInterval = 16000;
        this.game.spawnMaxInterval = 20000;
        this.game.pendingWaves = 20;
        break;
      case 10:
        // Mission 10 uses the four lettered ship types, two each, instead of the usual fighter
        // mix.
        for (i = 0; i < 8; i++)
        {
          if (i < 2)
          {
            e = this.game.addEntity(new TypeAShip());
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new TypeBShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new TypeCShip());
          }
          else
          {
            e = this.game.addEntity(new TypeDShip());
          }

          e.destroy();
        }

        // Small waves with wide gaps: two ships per wave, 12 to 40 seconds apart, 10 waves.
        this.game.baseWaveSize = 2;
        this.game.spawnMinInterval = 12000;
        this.game.spawnMaxInterval = 40000;
        this.game.pendingWaves = 10;

        this.game.navTarget = this.game.addEntity(new Explosion());
        this.game.updateNavigation();
        this.game.navTarget.reset();
        this.game.navTarget.hide();
        break;
      case 11:
        this.game.station = (CombatShip)this.game.addEntity(new Station());
        this.game.station.setPosition(-500.f, (int)(Math.random() * 200.0 - 100.0), (int)(Math.random() * 200.0 - 100.0));
        this.game.station.spinYaw((float)(Math.random() - 0.5));
        this.game.station.pendingCount = 5;

        // Thirty-two drifters are prepared and destroyed, with nothing placed at setup time.
        for (i = 0; i < 32; i++)
        {
          e = this.game.addEntity(new Drifter());
          e.destroy();
        }

        // Wave size and wave count both grow with difficulty. With spawnMinInterval at 0, the
        // first spawn time below falls between 0 and 2500.
        this.game.baseWaveSize = 5 + this.game.difficulty;
        this.game.spawnMinInterval = 0;
        this.game.spawnMaxInterval = 10000;
        this.game.pendingWaves = 5 + this.game.difficulty;
        break;
      case 12:
        // Mission 12 skips the sector clear. Its destroyer stands at x = -380 with pendingCount 5.
        this.game.baseStation = (CombatShip)this.game.addEntity(new DestroyerShip());
        this.game.baseStation.setPosition(-380.f, 0.f, 0.f);
        this.game.baseStation.pendingCount = 5;

        this.game.station = (CombatShip)this.game.addEntity(new AlienStation());
        // The alien station is 15000 to 15500 ahead, with y and z each spread ±500.
        this.game.station.moveTo(15000.0 + (Math.random() * 500.0), (Math.random() * 1000.0) - 500.0, (Math.random() * 1000.0) - 500.0);
        this.game.station.spinYaw((float)Math.PI);
        this.game.station.pendingCount = 1;

        // Three mines per difficulty level, for example 15 at difficulty 5. Each offset comes from
        // a random vector multiplied by itself and scaled by 500 to 1500 around the station. The
        // station must therefore be placed first.
        for (i = 0; i < this.game.difficulty * 3; i++)
        {
          e = this.game.addEntity(new Mine());
          this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
          this.game.tmpVecD.multiply(this.game.tmpVecD);
          this.game.tmpVecD.scale((float)(500 + (Math.random() * 1000)));
          this.game.tmpVecD.add(this.game.station.location);
          e.moveTo(this.game.tmpVecD);
          e.pendingCount = 1;
        }

        // Five stingers (Mk2 from difficulty 6) plus one roach per difficulty level. They are
        // scattered with the same self-multiplied vector but scaled up to 5500, then reset in
        // place.
        for (i = 0; i < 5 + this.game.difficulty; i++)
        {
          if (i < 5)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else
          {
            e = this.game.addEntity(new RoachShip());
          }

          this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
          this.game.tmpVecD.multiply(this.game.tmpVecD);
          this.game.tmpVecD.scale((float)(500 + (Math.random() * 5000)));
          this.game.tmpVecD.add(this.game.station.location);
          e.moveTo(this.game.tmpVecD);
          e.reset();
        }

        // The player field is replaced by a MineShip, so the camera lock at the end follows this
        // ship.
        e = this.game.addEntity(new MineShip());
        this.game.player = (CombatShip)e;
        this.game.player.reset();

        // No waves: everything this mission fields is added above.
        this.game.pendingWaves = 0;
        break;
      case 13:
        // Ten fighters whose stinger slots are always Mk2, whatever the difficulty.
        for (i = 0; i < 10; i++)
        {
          if (i < 2)
          {
            e = this.game.addEntity(new StingerMk2Ship());
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
          this.game.tmpVecD.normalize();
          // Each ship is pushed 6000 to 7000 units in a random direction by normalizing a random
          // vector and scaling it.
          this.game.tmpVecD.scale((float)(6000.0 + (Math.random() * 1000.0)));
          e.moveBy(this.game.tmpVecD);
          e.pendingCount = 1;
        }

        this.game.pendingWaves = 0;
        break;
      case 14:
        for (i = 0; i < 2; i++)
        {
          // Below difficulty 5 the roll picks variant A or B. From 5 up it can also pick C. The
          // default label shares the C branch.
          switch ((int)(Math.random() * ((this.game.difficulty < 5)?2:3)))
          {
            case 0:
              e = this.game.addEntity(new WingmanVariantA());
              break;
            case 1:
              e = this.game.addEntity(new WingmanVariantB());
              break;
            default:
            case 2:
              e = this.game.addEntity(new WingmanVariantC());
              break;
          }

          // Each wingman variant is offset about 3000 along x, with ±250 of spread on every axis.
          this.game.tmpVecD.set(3000.f + ((float)Math.random() * 500.f) - 250.f, ((float)Math.random() * 500.f) - 250.f, ((float)Math.random() * 500.f) - 250.f);
          e.moveBy(this.game.tmpVecD);
          e.pendingCount = 1;
        }

        // The fighter group grows by tier. Difficulty 0–1 and 2 both get 4 stingers and 4 roaches,
        // with wave size 6 or 8. Tier 3 gets 9 ships including wasps, and tier 4 gets 10 with
        // hornets. From 5 up the group holds 10 of every type. It gets placed farther out, at 4000
        // plus 1500 to 2000.
        if (this.game.difficulty < 2)
        {
          for (i = 0; i < 8; i++)
          {
            if (i < 4)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new RoachShip());
            }

            e.setPosition(3000.f, 0.f, 0.f);

            this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
            this.game.tmpVecD.normalize();
            this.game.tmpVecD.scale((float)(1000.0 + (Math.random() * 500.0)));
            e.moveBy(this.game.tmpVecD);
            e.pendingCount = 1;
          }

          this.game.baseWaveSize = 6;
        }
        else if (this.game.difficulty < 3)
        {
          for (i = 0; i < 8; i++)
          {
            if (i < 4)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new RoachShip());
            }

            e.setPosition(3000.f, 0.f, 0.f);

            this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
            this.game.tmpVecD.normalize();
            this.game.tmpVecD.scale((float)(1000.0 + (Math.random() * 500.0)));
            e.moveBy(this.game.tmpVecD);
            e.pendingCount = 1;
          }

          this.game.baseWaveSize = 8;
        }
        else if (this.game.difficulty < 4)
        {
          for (i = 0; i < 9; i++)
          {
            if (i < 3)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else if (i < 6)
            {
              e = this.game.addEntity(new RoachShip());
            }
            else
            {
              e = this.game.addEntity(new WaspShip());
            }

            e.setPosition(3000.f, 0.f, 0.f);

            this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
            this.game.tmpVecD.normalize();
            this.game.tmpVecD.scale((float)(1000.0 + (Math.random() * 500.0)));
            e.moveBy(this.game.tmpVecD);
            e.pendingCount = 1;
          }

          this.game.baseWaveSize = 9;
        }
        else if (this.game.difficulty < 5)
        {
          for (i = 0; i < 10; i++)
          {
            if (i < 3)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else if (i < 6)
            {
              e = this.game.addEntity(new RoachShip());
            }
            else if (i < 8)
            {
              e = this.game.addEntity(new WaspShip());
            }
            else
            {
              e = this.game.addEntity(new HornetShip());
            }

            e.setPosition(3500.f, 0.f, 0.f);

            this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
            this.game.tmpVecD.normalize();
            this.game.tmpVecD.scale((float)(1000.0 + (Math.random() * 500.0)));
            e.moveBy(this.game.tmpVecD);
            e.pendingCount = 1;
          }

          this.game.baseWaveSize = 10;
        }
        else
        {
          for (i = 0; i < 10; i++)
          {
            if (i < 2)
            {
              if (this.game.difficulty < 6)
              {
                e = this.game.addEntity(new StingerShip());
              }
              else
              {
                e = this.game.addEntity(new StingerMk2Ship());
              }
            }
            else if (i < 4)
            {
              e = this.game.addEntity(new RoachShip());
            }
            else if (i < 6)
            {
              e = this.game.addEntity(new WaspShip());
            }
            else if (i < 8)
            {
              e = this.game.addEntity(new HornetShip());
            }
            else
            {
              e = this.game.addEntity(new DragonflyShip());
            }

            e.setPosition(4000.f, 0.f, 0.f);

            this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
            this.game.tmpVecD.normalize();
            this.game.tmpVecD.scale((float)(1500.0 + (Math.random() * 500.0)));
            e.moveBy(this.game.tmpVecD);
            e.pendingCount = 1;
          }

          this.game.baseWaveSize = 10;
        }

        this.game.spawnMinInterval = 2000;
        this.game.spawnMaxInterval = 3000;
        // The wave count is clamped to 1 through 5. Example: difficulty 6 gives 2 + (0 to 2), so 2
        // to 4. Difficulty 0 still gives 1, and difficulty 10 gives 3 to 7, capped at 5.
        this.game.pendingWaves = Math.min(5, Math.max(1, this.game.difficulty / 3 + (int)(Math.random() * this.game.difficulty / 2)));
        break;
      case 15:
        this.game.station = (CombatShip)this.game.addEntity(new AlienStation());
        // The alien station is closer here than in mission 12, at 5000 to 5500 along x.
        this.game.station.moveTo(5000.0 + (Math.random() * 500.0), (Math.random() * 1000.0) - 500.0, (Math.random() * 1000.0) - 500.0);
        this.game.station.spinYaw((float)Math.PI);
        this.game.station.pendingCount = 1;

        // Twelve ships. Indices 0–3 are roaches below difficulty 6 and Stinger Mk2 from 6 up, 4–7
        // are roaches, 8–9 wasps and 10–11 hornets.
        for (i = 0; i < 12; i++)
        {
          if (i < 4)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new RoachShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 10)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 12)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          e.destroy();
        }

        // Mine count is 2·difficulty − 2, so difficulty 1 or 0 places none and difficulty 5 places
        // 8. The fixed scale of 500 keeps them closer to the station than in mission 12.
        for (i = 0; i < this.game.difficulty * 2 - 2; i++)
        {
          e = this.game.addEntity(new Mine());
          this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
          this.game.tmpVecD.multiply(this.game.tmpVecD);
          this.game.tmpVecD.scale(500);
          this.game.tmpVecD.add(this.game.station.location);
          e.moveTo(this.game.tmpVecD);
          e.pendingCount = 1;
        }

        this.game.baseWaveSize = 1;
        // Both bounds drop by 1000 per level. Difficulty 4 gives 6000 to 16000, and difficulty 10
        // gives 0 to 10000.
        this.game.spawnMinInterval = 10000 - this.game.difficulty * 1000;
        this.game.spawnMaxInterval = 20000 - this.game.difficulty * 1000;
        // Difficulty 4 gives 14 + (0 to 3), so 14 to 17 waves.
        this.game.pendingWaves = this.game.difficulty + 10 + (int)(Math.random() * this.game.difficulty);
        break;
      case 16:
        // Mission 16 also skips the sector clear. The friendly destroyer, built with the true
        // flag, sits at the origin with pendingCount 7.
        this.game.baseStation = (CombatShip)this.game.addEntity(new DestroyerShip(true));
        this.game.baseStation.setPosition(0.f, 0.f, 0.f);
        this.game.baseStation.pendingCount = 7;

        this.game.mothership = (CombatShip)this.game.addEntity(new DestroyerShip());
        this.game.mothership.moveTo(7000.0 + (Math.random() * 2000.0), 600.0, 200.0);
        this.game.mothership.pendingCount = 5;
        this.game.mothership.setYaw((float)(Math.PI + Math.random() - 0.5));

        // The player controls turret 1 of the base destroyer rather than a ship of its own. This
        // mission is also left out of the camera lock at the end.
        this.game.turretIndex = 1;
        this.game.player = ((DestroyerShip)this.game.baseStation).turrets[this.game.turretIndex];
        this.game.player.reset();

        for (i = 0; i < 10; i++)
        {
          if (i < 2)
          {
            if (this.game.difficulty < 6)
            {
              e = this.game.addEntity(new StingerShip());
            }
            else
            {
              e = this.game.addEntity(new StingerMk2Ship());
            }
          }
          else if (i < 4)
          {
            e = this.game.addEntity(new RoachShip());
          }
          else if (i < 6)
          {
            e = this.game.addEntity(new WaspShip());
          }
          else if (i < 8)
          {
            e = this.game.addEntity(new HornetShip());
          }
          else
          {
            e = this.game.addEntity(new DragonflyShip());
          }

          e.destroy();
        }

        // Four ships per wave below difficulty 3, five from 3 up.
        this.game.baseWaveSize = this.game.difficulty < 3 ? 4 : 5;
        this.game.spawnMinInterval = 15000;
        this.game.spawnMaxInterval = 25000;
        this.game.pendingWaves = 10;
        break;
      case 17:
        // The loop runs once and places a single scorpion 1000 to 1500 units in a random direction
        // from (5000, 0, 0).
        for (i = 0; i < 1; i++)
        {
          e = this.game.addEntity(new ScorpionShip());
          e.setPosition(5000.f, 0.f, 0.f);

          this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
          this.game.tmpVecD.normalize();
          this.game.tmpVecD.scale((float)(1000.0 + (Math.random() * 500.0)));
          e.moveBy(this.game.tmpVecD);
          e.pendingCount = 1;
        }

        this.game.pendingWaves = 0;
        break;
      case 19:
        for (i = 0; i < 4; i++)
        {
          e = this.game.addEntity(new StingerShip());
          // Four stingers at x = 6250, spread ±1000 in y and z and facing back along x.
          e.moveTo(6250.0, (Math.random() * 2000.0) - 1000.0, (Math.random() * 2000.0) - 1000.0);
          e.setYaw((float)Math.PI);
          e.pendingCount = 1;
        }

        this.game.planet = (Planet)this.game.addEntity(new Planet(8, 350, 5));
        this.game.planet.setPosition(-5000.f, 1000.f, 0.f);
        this.game.planet.pendingCount = 1;

        // The sector is fixed at (4, 9) both for this mission slot and for the current position.
        this.game.missionXs[this.game.missionIndex] = 4;
        this.game.sectorX = 4;
        this.game.missionYs[this.game.missionIndex] = 9;
        this.game.sectorY = 9;
        // Both interval bounds are 3000, so the first spawn time below is exactly 3000.
        this.game.spawnMaxInterval = this.game.spawnMinInterval = 3000;
        this.game.pendingWaves = 0;
        // Difficulty is forced to 0 after setup. The wingman choice above used the passed
        // difficulty, while finishWaveSetup and later code see 0.
        this.game.difficulty = 0;
        break;
      case 20:
        for (i = 0; i < 4; i++)
        {
          e = this.game.addEntity(new ScarabShip());
          double angle = (Math.random() * Math.PI * 2.0) - Math.PI;
          // Four scarabs on a circle of radius 4000 in the x–y plane at random angles in [-π, π),
          // with z spread ±2000. No wave fields are set for this mission.
          e.moveTo(4000.0 * Math.cos(angle), 4000.0 * Math.sin(angle), (Math.random() * 4000.0) - 2000.0);
          e.pendingCount = 1;
        }

        break;
      case 21:
        // The texture is loaded under the name "blacktop" before any polygon below calls
        // setTexture with that name.
        SpaceGame.preloadTexture("blacktop", "objects/blacktop.png");

        this.game.floorSheets = new Polygon[2];

        for (i = 0; i < 2; i++)
        {
          // Two floor planes 10000 apart along x, both 1000 below the origin and rotated half a
          // turn about z.
          this.game.floorSheets[i] = Primitives.plane(2, 5000.f);
          this.game.floorSheets[i].setTexture("blacktop");
          this.game.floorSheets[i].rotateZ((float)Math.PI);
          this.game.world.addObject(this.game.floorSheets[i]);
        }

        this.game.floorSheets[0].setPosition(0.f, 0.f, -1000.f);
        this.game.floorSheets[1].setPosition(10000.f, 0.f, -1000.f);

        this.game.sideTilesNegY = new Polygon[2];

        for (i = 0; i < 2; i++)
        {
          // Side tiles on both sides of the floor at y = ±5800, tilted an eighth of a turn about x
          // and sitting lower than the floor.
          this.game.sideTilesNegY[i] = Primitives.createTile();
          this.game.sideTilesNegY[i].rotateX((float)Math.PI / 4.f);
          this.game.sideTilesNegY[i].setTexture("blacktop");
          this.game.world.addObject(this.game.sideTilesNegY[i]);
        }

        this.game.sideTilesNegY[0].setPosition(0.f, -5800.f, -5500.f);
        this.game.sideTilesNegY[1].setPosition(10000.f, -5800.f, -5500.f);

        this.game.sideTilesPosY = new Polygon[2];

        for (i = 0; i < 2; i++)
        {
          this.game.sideTilesPosY[i] = Primitives.createTile();
          this.game.sideTilesPosY[i].rotateX((float)Math.PI / 4.f);
          this.game.sideTilesPosY[i].setTexture("blacktop");
          this.game.world.addObject(this.game.sideTilesPosY[i]);
        }

        this.game.sideTilesPosY[0].setPosition(0.f, 5800.f, -5500.f);
        this.game.sideTilesPosY[1].setPosition(10000.f, 5800.f, -5500.f);

        Skyscraper s;
        // One grid slot per placed ground object: 0–11 for skyscrapers, 13–14 for walkers and
        // 16–18 for mines. Each retry loop compares a new cell against the earlier slots.
        int xGrid[] = new int[20];
        int yGrid[] = new int[20];
        int x, y, j;
        boolean taken;

        for (i = 0; i < 12; i++)
        {
          // Skyscraper variant is a random whole number from 1 to 5.
          s = (Skyscraper)this.game.addEntity(new Skyscraper((int)(Math.random() * 5.0) + 1));

          // retry until a grid cell not used so far is found
          do
          {
            taken = false;
            x = (int)(Math.random() * 10.0);
            // The int cast truncates toward zero, so y takes values -2 to 2 and 0 is twice as
            // likely as the others. Example: -2.5 gives -2, and -0.7 and 0.7 both give 0. Combined
            // with x from 0 to 9, this gives 50 cells.
            y = (int)(Math.random() * 6.0 - 3.0);

            for (j = 0; j < i; j++)
            {
              if ((x == xGrid[j]) &&
                  (y == yGrid[j]))
              {
                taken = true;
                break;
              }
            }
          }
          while (taken);

          xGrid[i] = x;
          yGrid[i] = y;
          // Cell (x, y) maps to world x = 2750 + 550·x and y = 275·y. Example: cell (3, -2) sits
          // at (4400, -550).
          s.setPosition(2750 + (x * 550), y * 275, -1050.f);
          s.reset();
        }

        for (i = 1; i < 3; i++)
        {
          // Two walkers use the same grid, placed slightly above the skyscraper base height.
          e = this.game.addEntity(new Walker());

          do
          {
            taken = false;
            x = (int)(Math.random() * 10.0);
            y = (int)(Math.random() * 6.0 - 3.0);

            for (j = 0; j < i + 12; j++)
            {
              if ((x == xGrid[j]) &&
                  (y == yGrid[j]))
              {
                taken = true;
                break;
              }
            }
          }
          while (taken);

          xGrid[i + 12] = x;
          yGrid[i + 12] = y;
          e.setPosition(2750 + (x * 550), y * 275, -980.f);
          e.reset();
        }

        for (i = 4; i < 7; i++)
        {
          // Three mines take free grid cells and float 200 to 700 units below the origin, well
          // above the ground objects.
          e = this.game.addEntity(new Mine());

          do
          {
            taken = false;
            x = (int)(Math.random() * 10.0);
            y = (int)(Math.random() * 6.0 - 3.0);

            for (j = 0; j < i + 12; j++)
            {
              if ((x == xGrid[j]) &&
                  (y == yGrid[j]))
              {
                taken = true;
                break;
              }
            }
          }
          while (taken);

          xGrid[i + 12] = x;
          yGrid[i + 12] = y;
          e.moveTo(2750 + (x * 550), y * 275, -200.0 - (Math.random() * 500.0));
          e.reset();
          this.game.world.setLight(200, 200, 200);
        }

        // A timer value of 3 · 60 · 1000 = 180000 for this mission.
        this.game.transportsDocked = 3 * 60 * 1000;
        break;
      case 22:
        for (i = 0; i < 4; i++)
        {
          if (i < 2)
          {
            e = this.game.addEntity(new StingerShip());
          }
          else
          {
            e = this.game.addEntity(new RoachShip());
          }

          e.setPosition(3000.f, 0.f, 0.f);
          // Each of the four fighters gets a random orientation, with every Euler angle in [0, π).
          e.setEuler((float)(Math.random() * Math.PI), (float)(Math.random() * Math.PI), (float)(Math.random() * Math.PI));

          this.game.tmpVecD.set((float)(Math.random() - 0.5), (float)(Math.random() - 0.5), (float)(Math.random() - 0.5));
          this.game.tmpVecD.normalize();
          this.game.tmpVecD.scale((float)(1000.0 + (Math.random() * 500.0)));
          e.moveBy(this.game.tmpVecD);
          e.pendingCount = 1;
        }

        // A single wave of four, with the first spawn 2000 to 2250 after setup.
        this.game.baseWaveSize = 4;
        this.game.pendingWaves = 1;
        this.game.spawnMinInterval = 2000;
        this.game.spawnMaxInterval = 3000;
        break;
    }

    // The first spawn falls in the lowest quarter of the interval range. Example: 20000 to 40000
    // gives 20000 to 25000. Missions that don't set the interval fields use whatever values the
    // game already holds.
    this.game.nextSpawnTime = (int)(this.game.spawnMinInterval + (Math.random() * (this.game.spawnMaxInterval - this.game.spawnMinInterval) * 0.25));

    // Runs only after every mission case has added its entities and set its wave fields, and
    // before populateScene.
    SpaceGame.finishWaveSetup(this.game);

    this.game.populateScene();

    // Missions 21 and 16 keep their own camera. Every other mission needs game.player to be
    // non-null here, since the camera reads its location.
    if ((this.game.currentMissionType != 21) &&
        (this.game.currentMissionType != 16))
    {
      this.game.lockedTarget = this.game.player;
      // The camera starts 350 ahead of the player on x, 50 lower on y and 25 higher on z.
      this.game.battleCamera.setPosition(this.game.lockedTarget.location.x + 350.f, this.game.lockedTarget.location.y - 50.f, this.game.lockedTarget.location.z + 25.f);
      this.game.lockTimer = 5000.0;
    }

    // UI exit is requested and a touch is awaited before the loading flag drops. The flag is the
    // final write of the setup.
    this.game.ui.requestExit();
    this.game.awaitingTouch = true;
    this.game.levelLoading = false;
  }
}
