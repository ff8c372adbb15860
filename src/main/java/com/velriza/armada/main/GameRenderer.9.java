package com.velriza.armada.main;

import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.engine.render.Backdrop;
import com.engine.render.RenderTarget;
import com.engine.render.Scene;
import com.engine.render.SceneCamera;
import com.engine.render.Tint;
import com.engine.render.Vec3;
import com.engine.render.util.Skybox;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.BoosterSpec;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.EngineSpec;
import com.velriza.armada.entity.Module;
import com.velriza.armada.entity.Weapon;
import com.velriza.armada.text.TextFont;

/**
 * Owns the game's GL renderer state and routes touch input; onTouchDown dispatches on
 * gameState.screenState: 5 is the pause/mission screen, 6 the hangar/outfitting screen, 10 the
 * in-flight screen; other states ignore touches.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
   public static Tint[] alertSprites;
   public int screenWidth;
   public int screenHeight;
   volatile int pendingState;
   volatile float transitionAlpha;
   boolean loaded;
   public int aiLevel;
   Skybox shipSlots;
   HudPanel primaryPanel;
   HudPanel secondaryPanel;
   HudPanel tertiaryPanel;
   boolean inMenu;
   boolean overlayVisible;
   MenuButton[] buttons;
   private Backdrop backdrop;
   private int dragStartX;
   private int dragStartY;
   private double cameraAngle;
   private float cameraZoom;
   int priceMultiplier;
   public int criticalCountdown;
   boolean confirmed;
   private MenuButton[] categoryButtons;
   private MenuButton[] fleetSprites;
   private MenuButton[] subsystemButtons;
   private MenuButton[] extraButtons;
   private MenuButton backButton;
   private MenuButton buyButton;
   private MenuButton closeButton;
   private MenuButton infoButton;
   private int dragStartX2;
   private int dragStartY2;
   private int backgroundColor;
   private boolean bestModule;
   private boolean infoPopup;
   private int screenRotation;
   private CombatShip playerShip;
   private int cellSize;
   private int fireButtonX;
   private int crewCount;
   private int idleFrames;
   private int fadeTimer;
   private float confirmAnim;
   MenuButton backButton2;
   public RenderTarget canvas;
   Scene scene;
   SceneCamera sceneCamera;
   int frameCount;
   int anchorY;
   double touchX;
   double touchY;
   TextFont titleFont;
   TextFont bodyFont;
   TextFont smallFont;
   private MenuButton[] actionButtons = new MenuButton[5];
   public int selectedIndex = -1;
   private Vec3 cameraPos;
   private int dragSlot;
   private Vec3 lightDirection;
   private Vec3 shipOffset;
   private Vec3 orbitCenter;
   private Vec3 viewTarget;
   private Vec3 upVector;
   private Vec3 scratchPos;
   private int[] buttonScreenX;
   private int[] buttonScreenY;
   private Vec3 lookAt;
   int hoveredIndex;
   private SpaceActivity activity;
   SpaceGame gameState;

   public final void onTouchDown(int x, int y) {
      // Touches are dropped while input is disabled or once fadeTimer passes 90, so taps during a
      // long fade cannot trigger menu actions.
      if (SpaceGame.inputEnabled && this.fadeTimer <= 90) {
         this.dragStartX2 = x;
         this.dragStartY2 = y;
         this.idleFrames = 0;
         // While exiting, any touch only restarts the music and skips all screen handling below.
         if (this.gameState.exiting) {
            this.gameState.startMusic();
         } else {
            if (this.inMenu) {
               // Offer buttons are skipped while a HUD request or a level load is pending, so a
               // purchase cannot start mid-transition; null entries are offers not yet loaded.
               if (this.extraButtons != null && !this.gameState.hudPending && !this.gameState.levelLoading) {
                  for(int i = 0; i < this.extraButtons.length; ++i) {
                     if (this.extraButtons[i] != null && this.extraButtons[i].isHit(x, y)) {
                        this.gameState.buyItem(i);
                        break;
                     }
                  }
               }
            }

            switch(this.gameState.screenState) {
               case 5:
                  this.infoPopup = false;
                  // In the paused state the first tap on buttons[0] only arms confirmation; any
                  // later tap clears it, so every other pause button is ignored until confirmation
                  // is dismissed.
                  if (this.gameState.isPaused()) {
                     if (!this.confirmed) {
                        if (this.buttons[0].isHit(x, y)) {
                           this.confirmed = true;
                           this.confirmAnim = 0.0F;
                        } else if (this.buttons[4].isHit(x, y)) {
                           // Setting idleFrames to 100 here differs from the reset to 0 at the top
                           // of the method; the pause menu is then left via setPauseLabels.
                           this.idleFrames = 100;
                           this.setPauseLabels();
                        } else if (this.buttons[1].isHit(x, y)) {
                           this.gameState.configFlagA = !this.gameState.configFlagA ? true : false;
                           this.buttons[1].setText(this.gameState.configFlagA ? com.velriza.armada.R.string.invert2 : com.velriza.armada.R.string.invert1);
                        } else if (this.buttons[2].isHit(x, y)) {
                           this.gameState.configFlagB = !this.gameState.configFlagB ? true : false;
                           this.buttons[2].setText(this.gameState.configFlagB ? com.velriza.armada.R.string.fixed2 : com.velriza.armada.R.string.fixed1);
                        } else if (this.buttons[3].isHit(x, y)) {
                           // The three-way settings (configLevelA, B, C) cycle 0, 1, 2 and wrap
                           // back to 0, so each value always stays in the range 0..2 and selects
                           // one of three labels.
                           ++this.gameState.configLevelA;
                           if (this.gameState.configLevelA == 3) {
                              this.gameState.configLevelA = 0;
                           }

                           this.buttons[3].setText(this.gameState.configLevelA == 0 ? com.velriza.armada.R.string.joystick1 : (this.gameState.configLevelA == 1 ? com.velriza.armada.R.string.joystick2 : com.velriza.armada.R.string.joystick3));
                        } else if (this.buttons[8].isHit(x, y)) {
                           ++this.gameState.configLevelC;
                           if (this.gameState.configLevelC == 3) {
                              this.gameState.configLevelC = 0;
                           }

                           this.buttons[8].setText(this.gameState.configLevelC == 0 ? com.velriza.armada.R.string.sens1 : (this.gameState.configLevelC == 1 ? com.velriza.armada.R.string.sens2 : com.velriza.armada.R.string.sens3));
                        } else if (this.buttons[5].isHit(x, y)) {
                           ++this.gameState.configLevelB;
                           if (this.gameState.configLevelB == 3) {
                              this.gameState.configLevelB = 0;
                           }

                           WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
                           // screenBrightness of -1 lets the system brightness apply; level 0
                           // forces 0.8 and level 1 full brightness 1.0.
                           attributes.screenBrightness = this.gameState.configLevelB == 2 ? -1.0F : (this.gameState.configLevelB == 0 ? 0.8F : 1.0F);
                           this.activity.getWindow().setAttributes(attributes);
                           this.buttons[5].setText(this.gameState.configLevelB == 0 ? com.velriza.armada.R.string.brightness0 : (this.gameState.configLevelB == 1 ? com.velriza.armada.R.string.brightness1 : com.velriza.armada.R.string.brightness2));
                        } else if (this.buttons[6].isHit(x, y)) {
                           this.gameState.voiceMuted = !this.gameState.voiceMuted ? true : false;
                           this.buttons[6].setText(this.gameState.voiceMuted ? com.velriza.armada.R.string.vibrationoff : com.velriza.armada.R.string.vibrationon);
                        } else if (this.buttons[7].isHit(x, y)) {
                           this.gameState.musicMuted = !this.gameState.musicMuted ? true : false;
                           this.buttons[7].setText(this.gameState.musicMuted ? com.velriza.armada.R.string.musicoff : com.velriza.armada.R.string.musicon);
                           if (this.gameState.musicMuted && this.gameState.music != null) {
                              // MediaPlayer throws IllegalStateException if isPlaying or stop is
                              // called in a state that does not allow it; here it is swallowed so
                              // muting cannot crash the touch handler. The in-flight copy of this
                              // branch has no such guard.
                              try {
                                 if (this.gameState.music.isPlaying()) {
                                    this.gameState.music.stop();
                                 }
                              } catch (IllegalStateException ignored) {
                              }
                           }
                        }
                     } else {
                        this.confirmed = false;
                     }
                  } else {
                     // Top-left corner (quarter width, eighth height) opens the shop overlay, only
                     // offline and with no pending transition; offers are loaded lazily on first
                     // open.
                     if (!this.gameState.onlineMode && this.pendingState == 0 && x < this.screenWidth / 4 && y < this.screenHeight / 8) {
                        this.gameState.playFeedback(this.gameState.restartPending);
                        if (!this.gameState.onlineMode && this.extraButtons[0] == null) {
                           this.gameState.hud.loadOffers();
                        }

                        this.inMenu = true;
                        this.setButtonLabels(2);
                        this.showMessageRes(0, false);
                     } else if (this.gameState.missionTypes[0] != 0 && x > this.screenWidth / 3 && x < this.screenWidth * 2 / 3 && y < this.screenHeight / 10 && this.pendingState == 0) {
                        this.startCameraMove();
                        this.gameState.playFeedback(this.gameState.restartPending);
                     } else if (this.gameState.currentMissionType != 18 && this.gameState.difficultyEnabled && this.pendingState >= 10
                           && y > this.screenHeight * 4 / 5 - this.screenWidth / 25 - this.screenHeight / 8 && y < this.screenHeight * 4 / 5 + this.screenWidth / 20 - this.screenHeight / 8) {
                        // difficulty slider: left part lowers, right part raises
                        if (x > this.screenWidth / 20 && x < this.screenWidth / 15 + this.gameState.difficulty * this.screenWidth / 30) {
                           // The lower bound is the weight of the current mission type, so
                           // difficulty never drops below that mission's minimum; the upper bound
                           // is 10.
                           if (this.gameState.difficulty > this.gameState.subtypeWeights[this.gameState.currentMissionType]) {
                              --this.gameState.difficulty;
                           }

                           this.gameState.playFeedback(this.gameState.restartPending);
                        } else if (x > this.screenWidth / 15 + this.gameState.difficulty * this.screenWidth / 30 && x < this.screenWidth / 15 + this.screenWidth * 10 / 24) {
                           if (this.gameState.difficulty < 10) {
                              ++this.gameState.difficulty;
                           }

                           this.gameState.playFeedback(this.gameState.restartPending);
                        }
                     }
                  }
                  break;
               case 6:
                  // hoveredIndex -1 means no item detail is open; only then do the ship arrows,
                  // rename and drag gestures work.
                  if (this.hoveredIndex == -1) {
                     // Cycling is blocked while a rotation animation runs, needs more than two
                     // ships, and stops at spec index 0 on the left and 3 on the right.
                     if (this.fleetSprites[0].isHit(x, y) && this.gameState.pendingRotation == 0.0F && this.gameState.profile.shipCount() > 2 && this.gameState.getActiveShip().getSpec().index > 0) {
                        this.gameState.cycleShip(-1);
                     } else if (this.fleetSprites[1].isHit(x, y) && this.gameState.pendingRotation == 0.0F && this.gameState.profile.shipCount() > 2 && this.gameState.getActiveShip().getSpec().index < 3) {
                        this.gameState.cycleShip(1);
                     } else if (this.backButton.isHit(x, y)) {
                        this.gameState.showNameDialog("Ship Name", "Which name do you want to give this vessel?", 1);
                     } else {
                        int row;
                        // The column between two thirds and four fifths of the width is the
                        // catalog list; rows are height/6 tall and offset by height/10, clamped at
                        // 0.
                        if (x > this.screenWidth - this.screenWidth / 3 && x < this.screenWidth - this.screenWidth / 5) {
                           if (this.selectedIndex == 0) {
                              // Example for height 1200: y=450 gives (120+450)/200 - 1 = 1, the
                              // second row.
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              Catalog.getInstance();
                              // Category 0 only lists weapons with variant -1, category 1 only
                              // those with variant >= 0, so one catalog array feeds two lists.
                              if (row < 9 && Catalog.getInstance().getWeapon(row) != null && Catalog.getInstance().getWeapon(row).variant == -1) {
                                 this.gameState.playFeedback(this.gameState.restartPending);
                                 this.dragSlot = row;
                                 this.dragStartX = x;
                                 this.dragStartY = y;
                              }
                           } else if (this.selectedIndex == 1) {
                              // Category 1 shows weapons from index 5, so row 0 maps to catalog
                              // weapon 5; the row < 9 limit then allows only the first four rows.
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1) + 5;
                              Catalog.getInstance();
                              if (row < 9 && Catalog.getInstance().getWeapon(row) != null && Catalog.getInstance().getWeapon(row).variant >= 0) {
                                 this.gameState.playFeedback(this.gameState.restartPending);
                                 this.dragSlot = row;
                                 this.dragStartX = x;
                                 this.dragStartY = y;
                              }
                           } else if (this.selectedIndex == 2) {
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              Catalog.getInstance();
                              if (row < 4 && Catalog.getInstance().getResource(row) != null) {
                                 this.gameState.playFeedback(this.gameState.restartPending);
                                 this.dragSlot = row;
                                 this.dragStartX = x;
                                 this.dragStartY = y;
                              }
                           } else if (this.selectedIndex == 3) {
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              Catalog.getInstance();
                              if (row < 3 && Catalog.getInstance().getVessel(row) != null) {
                                 this.gameState.playFeedback(this.gameState.restartPending);
                                 this.dragSlot = row;
                                 this.dragStartX = x;
                                 this.dragStartY = y;
                              }
                           } else if (this.selectedIndex == 4) {
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              Catalog.getInstance();
                              if (row < 4 && Catalog.getInstance().getModule(row) != null) {
                                 this.gameState.playFeedback(this.gameState.restartPending);
                                 this.dragSlot = row;
                                 this.dragStartX = x;
                                 this.dragStartY = y;
                              }
                           }
                        } else if (x < this.screenWidth - this.screenWidth / 3) {
                           // picking an equipped part off the ship model starts dragging it out
                           if (this.selectedIndex != 0 && this.selectedIndex != 1) {
                              if (this.selectedIndex == 2) {
                                 if (this.gameState.getActiveShip().getEngine() != null) {
                                    moveSprite(this.gameState.shipModel.thrustMesh.getWorldCenter(), this.cameraPos);
                                    if (x >= this.cameraPos.x - this.screenWidth / 20 && y >= this.cameraPos.y - this.screenWidth / 20 && x <= this.cameraPos.x + this.screenWidth / 20 && y <= this.cameraPos.y + this.screenWidth / 20) {
                                       this.dragSlot = this.gameState.getActiveShip().getEngine().index;
                                       this.dragStartX = (int)this.cameraPos.x;
                                       this.dragStartY = (int)this.cameraPos.y;
                                       // Unequipping decrements the item's equipped count before
                                       // clearing the slot, so the shared count stays in step with
                                       // what the ship holds; the drag then starts from the part's
                                       // projected screen position.
                                       this.gameState.getActiveShip().getEngine().equipped--;
                                       this.gameState.getActiveShip().setEngine((EngineSpec)null);
                                       this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                    }
                                 }
                              } else if (this.selectedIndex == 3) {
                                 if (this.gameState.getActiveShip().getBooster() != null) {
                                    moveSprite(this.gameState.shipModel.glowMesh.getWorldCenter(), this.cameraPos);
                                    if (x >= this.cameraPos.x - this.screenWidth / 20 && y >= this.cameraPos.y - this.screenWidth / 20 && x <= this.cameraPos.x + this.screenWidth / 20 && y <= this.cameraPos.y + this.screenWidth / 20) {
                                       this.dragSlot = this.gameState.getActiveShip().getBooster().index;
                                       this.dragStartX = (int)this.cameraPos.x;
                                       this.dragStartY = (int)this.cameraPos.y;
                                       this.gameState.getActiveShip().getBooster().equipped--;
                                       this.gameState.getActiveShip().setBooster((BoosterSpec)null);
                                       this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                    }
                                 }
                              } else if (this.selectedIndex == 4) {
                                 for(int node = 0; node < this.gameState.shipModel.engineNodes.length; ++node) {
                                    if (this.gameState.getActiveShip().getSubsystem(node) != null) {
                                       moveSprite(this.gameState.shipModel.engineNodes[node].getWorldCenter(), this.cameraPos);
                                       if (x >= this.cameraPos.x - this.screenWidth / 20 && y >= this.cameraPos.y - this.screenWidth / 20 && x <= this.cameraPos.x + this.screenWidth / 20 && y <= this.cameraPos.y + this.screenWidth / 20) {
                                          this.dragSlot = this.gameState.getActiveShip().getSubsystem(node).index;
                                          this.dragStartX = (int)this.cameraPos.x;
                                          this.dragStartY = (int)this.cameraPos.y;
                                          this.gameState.getActiveShip().getSubsystem(node).equipped--;
                                          this.gameState.getActiveShip().setSubsystem(node, (Module)null);
                                          this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                          // Only the first hit part is picked up, so overlapping
                                          // hit boxes never unequip two items from one tap.
                                          break;
                                       }
                                    }
                                 }
                              }
                           } else {
                              for(int pod = 0; pod < this.gameState.shipModel.weaponPods.length; ++pod) {
                                 if (this.gameState.getActiveShip().getWeapon(pod) != null) {
                                    moveSprite(this.gameState.shipModel.weaponPods[pod].getWorldCenter(), this.cameraPos);
                                    if (x >= this.cameraPos.x - this.screenWidth / 20 && y >= this.cameraPos.y - this.screenWidth / 20 && x <= this.cameraPos.x + this.screenWidth / 20 && y <= this.cameraPos.y + this.screenWidth / 20) {
                                       this.dragSlot = this.gameState.getActiveShip().getWeapon(pod).index;
                                       this.dragStartX = (int)this.cameraPos.x;
                                       this.dragStartY = (int)this.cameraPos.y;
                                       this.gameState.getActiveShip().getWeapon(pod).equipped--;
                                       this.gameState.getActiveShip().setWeapon(pod, (Weapon)null);
                                       this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                       break;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  } else if (this.buyButton.isHit(x, y) && !this.gameState.onlineMode && !this.gameState.levelLoading && !this.gameState.hudPending) {
                     Catalog catalog = Catalog.getInstance();
                     // hoveredIndex of 100 or more stands for a ship model (spec index + 100, set
                     // by the info button); lower values index into the selected category.
                     if (this.hoveredIndex >= 100) {
                        // A purchase is requested only when the profile rank reaches the item's
                        // tier; lower ranks make the buy button do nothing.
                        if (this.gameState.profile.getRank() >= catalog.getModel(this.hoveredIndex - 100).tier) {
                           this.gameState.hud.requestPurchase(catalog.getModel(this.hoveredIndex - 100).getTypeKey());
                        }
                     } else {
                        switch(this.selectedIndex) {
                           case 0:
                              if (this.gameState.profile.getRank() >= catalog.getWeapon(this.hoveredIndex).tier) {
                                 this.gameState.hud.requestPurchase(catalog.getWeapon(this.hoveredIndex).getTypeKey());
                              }
                              break;
                           case 1:
                              // Same +5 offset as the category 1 list, so the hovered row maps to
                              // the right weapon.
                              if (this.gameState.profile.getRank() >= catalog.getWeapon(this.hoveredIndex + 5).tier) {
                                 this.gameState.hud.requestPurchase(catalog.getWeapon(this.hoveredIndex + 5).getTypeKey());
                              }
                              break;
                           case 2:
                              if (this.gameState.profile.getRank() >= catalog.getResource(this.hoveredIndex).tier) {
                                 this.gameState.hud.requestPurchase(catalog.getResource(this.hoveredIndex).getTypeKey());
                              }
                              break;
                           case 3:
                              if (this.gameState.profile.getRank() >= catalog.getVessel(this.hoveredIndex).tier) {
                                 this.gameState.hud.requestPurchase(catalog.getVessel(this.hoveredIndex).getTypeKey());
                              }
                              break;
                           case 4:
                              if (this.gameState.profile.getRank() >= catalog.getModule(this.hoveredIndex).tier) {
                                 this.gameState.hud.requestPurchase(catalog.getModule(this.hoveredIndex).getTypeKey());
                              }
                              break;
                           default:
                              break;
                        }
                     }
                  } else if (this.closeButton.isHit(x, y) && !this.gameState.onlineMode) {
                     this.inMenu = true;
                     this.setButtonLabels(2);
                     this.showMessageRes(0, false);
                  }

                  // The action buttons set hoveredIndex even if one of the branches above just
                  // handled the tap, so this runs after them on purpose.
                  if (this.selectedIndex >= 0) {
                     for(int i = 0; i < this.actionButtons.length; ++i) {
                        if (this.actionButtons[i].isHit(x, y)) {
                           this.hoveredIndex = i;
                           this.setButtonLabels(2);
                           break;
                        }
                     }
                  }

                  if (this.infoButton.isHit(x, y) && this.hoveredIndex == -1) {
                     this.hoveredIndex = this.gameState.getActiveShip().getSpec().index + 100;
                     this.setButtonLabels(2);
                  }

                  // Category tabs are ignored during a rotation and while the shop overlay is
                  // open.
                  if (this.gameState.pendingRotation == 0.0F && !this.inMenu) {
                     for(int i = 0; i < this.categoryButtons.length; ++i) {
                        if (this.categoryButtons[i].isHit(x, y)) {
                           // Tabs 0-1 and 2+ show opposite sides of the ship; crossing between the
                           // groups queues a half turn (pi) and flips loaded, which records the
                           // side now shown.
                           if (i >= 2 && !this.loaded) {
                              this.gameState.pendingRotation = 3.1415927F;
                              this.loaded = true;
                           } else if (i < 2 && this.loaded) {
                              this.gameState.pendingRotation = 3.1415927F;
                              this.loaded = false;
                           }

                           this.selectedIndex = i;
                           for(int j = 0; j < 3; ++j) {
                              this.actionButtons[j].setVisible(true);
                           }

                           // Action buttons 0-2 are always shown; 3 and 4 depend on the category,
                           // category 3 showing only three and only category 0 showing all five.
                           switch(this.selectedIndex) {
                              case 0:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(true);
                                 break;
                              case 1:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              case 2:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              case 3:
                                 this.actionButtons[3].setVisible(false);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              case 4:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              default:
                                 break;
                           }

                           this.setButtonLabels(6);
                           this.hoveredIndex = -1;
                           break;
                        }
                     }
                  }
                  break;
               case 10:
                  this.bestModule = false;
                  if (this.playerShip != null) {
                     if (SpaceActivity.enabled) {
                        // With SpaceActivity.enabled, holding the top-right corner (right fifth,
                        // top eighth) advances one extra frame of 1/60 s per tap after the first;
                        // any other tap clears the flag.
                        if (x > this.screenWidth * 8 / 10 && y < this.screenHeight / 8) {
                           if (this.gameState.hasSavedData) {
                              this.gameState.updateFrame(16.6666667);
                           }

                           this.gameState.hasSavedData = true;
                           this.bestModule = this.gameState.hasSavedData;
                        } else {
                           this.gameState.hasSavedData = false;
                           this.bestModule = false;
                        }
                     }

                     if (this.gameState.isPaused()) {
                        if (this.buttons[0].isHit(x, y)) {
                           this.setPauseLabels();
                           // Confirming in the pause menu ends the activity for mission type 19
                           // and otherwise starts mission -3 with argument 2.
                           if (this.gameState.currentMissionType == 19) {
                              this.gameState.spaceActivity.finish();
                           } else {
                              this.gameState.startMission(-3, 2);
                           }
                        } else if (this.buttons[4].isHit(x, y)) {
                           this.setPauseLabels();
                        } else if (this.buttons[1].isHit(x, y)) {
                           this.gameState.configFlagA = !this.gameState.configFlagA ? true : false;
                           this.buttons[1].setText(this.gameState.configFlagA ? com.velriza.armada.R.string.invert2 : com.velriza.armada.R.string.invert1);
                        } else if (this.buttons[2].isHit(x, y)) {
                           this.gameState.configFlagB = !this.gameState.configFlagB ? true : false;
                           this.buttons[2].setText(this.gameState.configFlagB ? com.velriza.armada.R.string.fixed2 : com.velriza.armada.R.string.fixed1);
                        } else if (this.buttons[3].isHit(x, y)) {
                           ++this.gameState.configLevelA;
                           if (this.gameState.configLevelA == 3) {
                              this.gameState.configLevelA = 0;
                           }

                           this.buttons[3].setText(this.gameState.configLevelA == 0 ? com.velriza.armada.R.string.joystick1 : (this.gameState.configLevelA == 1 ? com.velriza.armada.R.string.joystick2 : com.velriza.armada.R.string.joystick3));
                        } else if (this.buttons[8].isHit(x, y)) {
                           ++this.gameState.configLevelC;
                           if (this.gameState.configLevelC == 3) {
                              this.gameState.configLevelC = 0;
                           }

                           this.buttons[8].setText(this.gameState.configLevelC == 0 ? com.velriza.armada.R.string.sens1 : (this.gameState.configLevelC == 1 ? com.velriza.armada.R.string.sens2 : com.velriza.armada.R.string.sens3));
                        } else if (this.buttons[5].isHit(x, y)) {
                           ++this.gameState.configLevelB;
                           if (this.gameState.configLevelB == 3) {
                              this.gameState.configLevelB = 0;
                           }

                           WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
                           attributes.screenBrightness = this.gameState.configLevelB == 2 ? -1.0F : (this.gameState.configLevelB == 0 ? 0.8F : 1.0F);
                           this.activity.getWindow().setAttributes(attributes);
                           this.buttons[5].setText(this.gameState.configLevelB == 0 ? com.velriza.armada.R.string.brightness0 : (this.gameState.configLevelB == 1 ? com.velriza.armada.R.string.brightness1 : com.velriza.armada.R.string.brightness2));
                        } else if (this.buttons[6].isHit(x, y)) {
                           this.gameState.voiceMuted = !this.gameState.voiceMuted ? true : false;
                           this.buttons[6].setText(this.gameState.voiceMuted ? com.velriza.armada.R.string.vibrationoff : com.velriza.armada.R.string.vibrationon);
                        } else if (this.buttons[7].isHit(x, y)) {
                           this.gameState.musicMuted = !this.gameState.musicMuted ? true : false;
                           this.buttons[7].setText(this.gameState.musicMuted ? com.velriza.armada.R.string.musicoff : com.velriza.armada.R.string.musicon);
                           if (this.gameState.musicMuted && this.gameState.music != null && this.gameState.music.isPlaying()) {
                              this.gameState.music.stop();
                           }
                        }
                     } else if (this.backButton2.isHit(x, y) && !this.gameState.isPaused()) {
                        this.setPauseLabels();
                     } else if (this.gameState.lockedTarget == null) {
                        // touches outside the joystick zone go to the ship controls
                        if (this.frameCount != -1 && this.frameCount != this.screenWidth / 6 || y <= this.screenHeight / 3 || !(x < this.screenWidth / 2.5)) {
                           this.playerShip.missileReady = false;
                           // The fire button is a cell-sized box centred on (fireButtonX,
                           // crewCount); a tap in its upper right part arms the missile, and
                           // missileReady is cleared first so any other tap disarms it.
                           if (x > this.fireButtonX - this.cellSize / 2 + this.cellSize / 3 && y > this.crewCount - this.cellSize / 2 && x < this.fireButtonX + this.cellSize / 2 && y < this.crewCount + this.cellSize / 2 - this.cellSize / 3) {
                              this.playerShip.missileReady = true;
                           } else if (this.playerShip.getBooster() != null && x > this.fireButtonX - this.cellSize / 4 && y > this.crewCount + this.cellSize / 2 - this.cellSize / 3 && x < this.fireButtonX + this.cellSize / 2 && y < this.crewCount + this.cellSize / 2 + this.cellSize / 6) {
                              // The booster strip under the fire button toggles the active state;
                              // warpTimer resets only when switching off, and screenRotation
                              // mirrors the state.
                              if (!this.playerShip.active) {
                                 this.playerShip.setActive(true);
                                 this.screenRotation = 1;
                              } else {
                                 this.playerShip.warpTimer = 0;
                                 this.playerShip.setActive(false);
                                 this.screenRotation = 0;
                              }
                           } else if (this.playerShip.target != null && this.playerShip.target.type == 1 && this.playerShip.target.state == 1 && this.playerShip.target.isAlive() && x > this.fireButtonX - this.cellSize / 2 - this.cellSize / 4 && y > this.crewCount - this.cellSize / 2 && x < this.fireButtonX - this.cellSize / 2 + this.cellSize / 3 && y < this.crewCount + this.cellSize / 2) {
                              // lockTimer toggles between 0 and 1 via 1 - value, only against a
                              // live target with type 1 and state 1.
                              this.playerShip.lockTimer = 1 - this.playerShip.lockTimer;
                           } else if (this.gameState.currentMissionType != 16 || x <= this.screenWidth - this.screenWidth / 8 - this.screenWidth / 20 || y <= this.screenHeight / 4 - this.screenWidth / 20 || x >= this.screenWidth - this.screenWidth / 8 + this.screenWidth / 16 + this.screenWidth / 20 || y >= this.screenHeight / 4 + this.screenWidth / 16 + this.screenWidth / 20) {
                              for(int i = 0; i < 4; ++i) {
                                 // Missile buttons are width/12 squares whose position is looked
                                 // up through missileCounts[i]; only the first one that actually
                                 // fires handles the tap.
                                 if (x >= this.buttonScreenX[this.playerShip.missileCounts[i]] && y >= this.buttonScreenY[this.playerShip.missileCounts[i]] && x <= this.buttonScreenX[this.playerShip.missileCounts[i]] + this.screenWidth / 12 && y <= this.buttonScreenY[this.playerShip.missileCounts[i]] + this.screenWidth / 12 && this.playerShip.fireMissile(i)) {
                                    if (!this.gameState.voiceMuted) {
                                       SpaceActivity.performHaptic(i == 0 ? 0 : (i == 1 ? 1 : 3));
                                    }

                                    // Each missile slot gets a fixed value for setBestTarget: 20,
                                    // 5, 50 and 30 for slots 0..3; haptic patterns are 0, 1, 3 and
                                    // 3.
                                    this.setBestTarget(i == 0 ? 20 : (i == 1 ? 5 : (i == 2 ? 50 : 30)), Tint.DEFAULT);
                                    break;
                                 }
                              }
                           } else {
                              this.gameState.swapActiveShip();
                           }

                           if (this.subsystemButtons != null) {
                              for(int slot = 0; slot < this.subsystemButtons.length; ++slot) {
                                 if (this.subsystemButtons[slot] != null && this.subsystemButtons[slot].isHit(x, y)) {
                                    // Subsystem buttons dispatch on the equipped module index: 3
                                    // boosts for 30, 0 toggles target lock, 1 starts an ability
                                    // for 20; other indices do nothing.
                                    if (this.playerShip.getSubsystem(slot).index == 3) {
                                       this.playerShip.startBoost(30);
                                    } else if (this.playerShip.getSubsystem(slot).index == 0) {
                                       this.gameState.toggleTargetLock();
                                    } else if (this.playerShip.getSubsystem(slot).index == 1) {
                                       this.playerShip.startAbility(20);
                                    }
                                    break;
                                 }
                              }
                           }
                        } else {
                           // With configFlagB the joystick is pinned at (width/6, two thirds of
                           // the height); otherwise it anchors where the finger landed. The touch
                           // offset restarts at zero.
                           if (this.gameState.configFlagB) {
                              this.frameCount = this.screenWidth / 6;
                              this.anchorY = this.screenHeight - this.screenHeight / 3;
                           } else {
                              this.frameCount = x;
                              this.anchorY = y;
                           }

                           this.touchY = 0.0D;
                           this.touchX = 0.0D;
                        }
                     }
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }
}
