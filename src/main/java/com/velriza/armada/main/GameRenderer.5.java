package com.velriza.armada.main;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import com.engine.render.RenderBuffer;
import com.engine.render.SceneCamera;
import com.engine.render.SceneWorld;
import com.engine.render.TextureStore;
import com.engine.render.Tint;
import com.engine.render.Vec3;
import com.engine.render.util.Skybox;
import com.velriza.armada.R;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.text.TextFont;
import com.velriza.armada.text.TextMetrics;

// Renders the game's screens, including the hangar heads-up display, the shop panels and the item details.
public final class GameRenderer implements GLSurfaceView.Renderer {

  SpaceGame game;

  // DISPLAY
  public int screenWidth, screenHeight;
  public int viewMode;
  private float viewAngle;

  // SPRITE
  public static Tint cursorTint;
  public static Tint[] dimSprites, blueShades;

  // RENDERING
  public RenderBuffer canvas;
  private TextureStore textureManager;
  SceneWorld world;
  SceneCamera camera;
  Skybox skybox;
  private Vec3 cameraPos;
  private Vec3 fixedAim;
  private Vec3 scratchVector;

  // TEXT
  TextFont smallFont, bodyFont, titleFont, labelFont;
  TextMetrics textMetrics;
  Resources resources;

  // MAIN MENU COMPONENTS
  MenuGroup activePanel, highlightGroup, dialogGroup, bannerGroup;
  MenuButton[] buttons;
  private MenuButton[] categoryButtons;
  private MenuButton[] actionButtons = new MenuButton[5];
  MenuButton selectedButton;
  private MenuButton backButton, buyButton, closeButton, infoButton;
  int hoveredIndex;
  int anchorX, anchorY;
  double scrollX, scrollY;
  public int selectedIndex = -1;
  private int dragStartX, dragStartY;
  private int dragSlot;

  // LOAD SCREEN
  volatile float fadeAlpha;

  /**
   * Draws one frame of the hangar screen: background, credits, slot markers on the rotating ship,
   * category buttons, item list, hover detail panel and the simulator-only warning. Draw order
   * sets the stacking, so later calls paint over earlier ones. A NullPointerException or
   * ArrayIndexOutOfBoundsException anywhere inside the try block ends the rest of the frame's
   * drawing; it is only printed, never rethrown.
   */
  private void drawHud() {
    // BACKGROUND OF THE MENU
    dialogGroup.drawPanel(canvas, 0, 0, screenWidth, screenHeight * 90 / 100, 25);
    // SCREEN BUTTONS
    drawButtonBar();
    if (!game.onlineMode) {
      // DRAW THE REMAINING CREDITS
      canvas.drawImage(textureManager.getTexture("coin"), screenWidth / 32, screenHeight / 60, 64, 64,
          screenWidth / 30, screenWidth / 30, 100, false);
      titleFont.drawText(canvas, String.valueOf(game.profile.getCoins()), screenWidth / 12, screenHeight / 20, 100,
          Tint.DEFAULT);
    }
    try {
      // Slot markers are hidden while the ship is still turning, while input is disabled, or while
      // a level is loading. Their projected positions would not match the ship during those
      // states.
      if (game.pendingRotation == 0 && SpaceGame.inputEnabled && !game.levelLoading) {
        if (selectedIndex == 0 || selectedIndex == 1) {
          // DISPLAY ALL THE AVAILABLE GUN POD SLOTS ON THE ROTATING TARGET
          for (int i = 0; i < game.getActiveShip().getWeapons().length &&
              i < game.rotatingShip.weaponPods.length; i++) {
            if (game.rotatingShip.weaponPods[i] != null) {
              // writeWorldCenter fills the shared fixedAim vector, and moveSprite turns it into
              // screen coordinates in cameraPos. Both vectors are reused for every slot, so each
              // marker must be drawn before the next slot overwrites them.
              game.rotatingShip.weaponPods[i].writeWorldCenter(fixedAim);
              moveSprite(fixedAim, cameraPos);
              if (game.getActiveShip().getWeapon(i) != null) {
                // Markers are centred on the projected point: the offset of screenWidth / 40 is
                // half the drawn size of screenWidth / 20. Empty slots use the "slot..." textures
                // at alpha 85 instead of 100.
                canvas.drawImage(TextureStore.getInstance().getTexture("gun" + (game.getActiveShip().getWeapon(i).type + 1)),
                    (int) cameraPos.x - screenWidth / 40,
                    (int) cameraPos.y - screenWidth / 40,
                    64, 64, screenWidth / 20, screenWidth / 20, 100, false);
                // For weapon slots, a pod is flagged as out of stock when the available count is
                // lower than the number of slots on this ship that use the same type. The other
                // slot kinds only check for a count of 0 or less.
                if (!game.onlineMode && game.getActiveShip().getWeapon(i).available < game.getActiveShip()
                    .countWeaponType(i, game.getActiveShip().getWeapon(i).type)) {
                  // "OUT OF STOCK" - ERROR RESPONSE
                  bodyFont.measure("Not in stock", textMetrics);
                  bodyFont.drawText(canvas, "Not in stock", (int) cameraPos.x - textMetrics.width / 2,
                      (int) cameraPos.y + screenWidth / 25, 100, Tint.DEFAULT);
                }
              } else {
                canvas.drawImage(TextureStore.getInstance().getTexture("slotMissileGun"),
                    (int) cameraPos.x - screenWidth / 40,
                    (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                    screenWidth / 20, 85, false);
              }
            }
          }
        } else if (selectedIndex == 2) {
          // DISPLAY THE AVAILABLE SHIELD SLOTS ON THE ROTATING TARGET
          moveSprite(game.rotatingShip.thrustMesh.getWorldCenter(), cameraPos);
          if (game.getActiveShip().getEngine() != null) {
            int engineIndex = game.getActiveShip().getEngine().type;
            canvas.drawImage(TextureStore.getInstance().getTexture("shield" + (engineIndex + 1)),
                (int) cameraPos.x - screenWidth / 40,
                (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 100, false);
            if (!game.onlineMode && game.getActiveShip().getEngine().available <= 0) {
              // "OUT OF STOCK" - ERROR RESPONSE
              bodyFont.measure("Not in stock", textMetrics);
              bodyFont.drawText(canvas, "Not in stock",
                  (int) cameraPos.x - textMetrics.width / 2,
                  (int) cameraPos.y + screenWidth / 25, 100, Tint.DEFAULT);
            }
          } else {
            canvas.drawImage(TextureStore.getInstance().getTexture("slotShield"),
                (int) cameraPos.x - screenWidth / 40,
                (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 85, false);
          }
        } else if (selectedIndex == 3) {
          // DISPLAY THE AVAILABLE BOOSTER SLOTS ON THE ROTATING TARGET
          moveSprite(game.rotatingShip.glowMesh.getWorldCenter(), cameraPos);
          if (game.getActiveShip().getBooster() != null) {
            int boostIndex = game.getActiveShip().getBooster().type;
            canvas.drawImage(TextureStore.getInstance().getTexture("boost" + (boostIndex + 1)),
                (int) cameraPos.x - screenWidth / 40,
                (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 100, false);
            if (!game.onlineMode && game.getActiveShip().getBooster().available <= 0) {
              // "OUT OF STOCK" - ERROR RESPONSE
              bodyFont.measure("Not in stock", textMetrics);
              bodyFont.drawText(canvas, "Not in stock",
                  (int) cameraPos.x - textMetrics.width / 2,
                  (int) cameraPos.y + screenWidth / 25, 100, Tint.DEFAULT);
            }
          } else {
            canvas.drawImage(TextureStore.getInstance().getTexture("slotBoost"),
                (int) cameraPos.x - screenWidth / 40,
                (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 85, false);
          }
        } else if (selectedIndex == 4) {
          // DISPLAY ALL THE AVAILABLE MODULE SLOTS ON THE ROTATING TARGET
          for (int i = 0; i < game.rotatingShip.engineNodes.length; i++) {
            if (game.rotatingShip.engineNodes[i] != null) {
              game.rotatingShip.engineNodes[i].writeWorldCenter(fixedAim);
              moveSprite(fixedAim, cameraPos);
              if (game.getActiveShip().getSubsystem(i) != null) {
                canvas.drawImage(TextureStore.getInstance().getTexture("module"
                    + (game.getActiveShip().getSubsystem(i).type + 1)), (int) cameraPos.x
                    - screenWidth / 40,
                    (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                    screenWidth / 20, 100, false);
                if (!game.onlineMode && game.getActiveShip().getSubsystem(i).available <= 0) {
                  // "OUT OF STOCK" - ERROR RESPONSE
                  bodyFont.measure("Not in stock", textMetrics);
                  bodyFont.drawText(canvas, "Not in stock",
                      (int) cameraPos.x - textMetrics.width / 2,
                      (int) cameraPos.y + screenWidth / 25, 100, Tint.DEFAULT);
                }
              } else {
                canvas.drawImage(TextureStore.getInstance().getTexture("slotModule"),
                    (int) cameraPos.x - screenWidth / 40,
                    (int) cameraPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                    screenWidth / 20, 85, false);
              }
            }
          }
        }
      }
      // DIM THE CATEGORY BUTTONS THAT ARE NOT SELECTED
      for (int i = 0; i < categoryButtons.length; i++) {
        // With nothing selected (-1), every category button is drawn at full alpha. Otherwise only
        // the selected one is, and the rest are dimmed to 35.
        if (categoryButtons[i] != null)
          categoryButtons[i].drawAnimated((i == selectedIndex ||
              selectedIndex == -1 ? 100 : 35), Tint.DEFAULT);
      }
      // DRAW THE SHIP NAME WITH THE BACK BUTTON RIGHT AFTER IT
      labelFont.drawText(canvas, game.getActiveShip().getDisplayName(), screenWidth / 5,
        screenHeight / 16, 100, blueShades[1]);
      // The name is measured after it is drawn so the back button can be placed just past its
      // right edge, with a gap of screenWidth / 20.
      labelFont.measure(game.getActiveShip().getDisplayName(), textMetrics);
      backButton.setCenter(screenWidth / 5 + textMetrics.left + textMetrics.width
          + screenWidth / 20, screenHeight / 20);
      backButton.draw();

      Catalog cloud = Catalog.getInstance();
      // ITEM LIST PANEL
      if (selectedIndex >= 0) {
        // The list panel sits a third of the screen width in from the right, minus a margin of
        // screenWidth / 40, so the list rows drawn at x = screenWidth - screenWidth / 3 fall
        // inside it.
        dialogGroup.drawTintedPanel(canvas, screenWidth - screenWidth / 3 - screenWidth / 40,
          screenHeight / 30, screenWidth / 4, screenHeight * 82 / 100, 35, cursorTint);
      }

      // Buy and close start each frame hidden. Only a detail view turns them back on, so their
      // visibility follows the current hover without any other code resetting it.
      buyButton.setVisible(false);
      closeButton.setVisible(false);
      // BANNER MESSAGE TOOLTIP
      bannerGroup.drawTintedPanel(canvas, screenWidth / 70,
        screenHeight * 8 / 10, screenWidth * 50 / 100, screenHeight / 12, 100, Tint.BACKDROP);
      infoButton.drawAnimated(70, Tint.DEFAULT);
      titleFont.drawText(canvas, resources.getStringArray(R.array.comp_hull)[game.getActiveShip()
          .getSpec().type], screenWidth / 8, screenHeight * 85 / 100, 255, Tint.DEFAULT);

      if (!game.onlineMode && game.getActiveShip().getSpec().available <= 0
          && game.pendingRotation == 0 && SpaceGame.inputEnabled) {
        titleFont.drawText(canvas, "Hull not in stock", screenWidth / 5,
          screenHeight * 7 / 10, 100, Tint.DEFAULT);
      }

      switch (selectedIndex) {
        case 0:
          // GUN PODS
          for (int i = 0; i < 9; i++) {
            if (cloud.getWeapon(i) != null && cloud.getWeapon(i).missileSlot == -1) {
              canvas.drawImage(textureManager.getTexture("gun" + (i + 1)), screenWidth - screenWidth / 3,
                  screenHeight / 14 + screenHeight * i / 6, 64, 64, screenHeight / 12,
                  screenHeight / 12, 100, false);
              if (!game.onlineMode && Catalog.getInstance().getWeapon(i).getStockCount() > 0) {
                bodyFont.drawText(canvas, "In Stock: "
                        + Catalog.getInstance().getWeapon(i).getStockCount(),
                    screenWidth - screenWidth / 3,
                    (int) (screenHeight / 5.5) + screenHeight * i / 6, 100,
                    Tint.DEFAULT);
              }
              // DISPLAY THE HARDPOINT GUN POD TYPES ONLY
              smallFont.drawText(canvas, resources.getStringArray(R.array.comp_gun)[i],
                  screenWidth - screenWidth / 3 + screenHeight / 10,
                  screenHeight / 15 + screenHeight * i / 6
                      + screenHeight / 30, 100, Tint.DEFAULT);
              // actionButtons holds 5 entries, so a gun pod at catalog index 5 or above would
              // index past the end. Any such throw is caught by the handler below.
              actionButtons[i].drawAnimated((hoveredIndex == i) ? 100 : 70,
                  Tint.DEFAULT);
            }
          }
          // DRAG GHOST SPRITE FOR CURRENTLY DRAGGED GUN POD
          if (dragSlot >= 0)
            canvas.drawImage(textureManager.getTexture("gun" + (dragSlot + 1)),
                dragStartX - screenHeight / 12, dragStartY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 1:
          // MISSILES
          for (int i = 0; i < 9; i++) {
            // Missiles are catalog weapons with missileSlot >= 0, and the row math assumes they
            // sit at catalog indices 5 to 8. Row index, string index and action button are all i -
            // 5, so with screenHeight 720 catalog index 6 is row 1, drawn at y = 51 + 120 = 171. A
            // missile at an index below 5 gives a negative index into comp_missile and throws.
            if (cloud.getWeapon(i) != null && cloud.getWeapon(i).missileSlot >= 0) {
              canvas.drawImage(textureManager.getTexture("gun" + (i + 1)),
                  screenWidth - screenWidth / 3, screenHeight / 14
                      + screenHeight * (i - 5) / 6, 64, 64, screenHeight / 12,
                  screenHeight / 12, 100, false);
              if (!game.onlineMode && Catalog.getInstance().getWeapon(i).getStockCount() > 0) {
                bodyFont.drawText(canvas, "In Stock: "
                        + Catalog.getInstance().getWeapon(i).getStockCount(),
                    screenWidth - screenWidth / 3,
                    (int) (screenHeight / 5.5) + screenHeight * (i - 5) / 6,
                    100, Tint.DEFAULT);
              }
              smallFont.drawText(canvas, resources.getStringArray(R.array.comp_missile)[i - 5],
                  screenWidth - screenWidth / 3 + screenHeight / 10,
                  screenHeight / 15 + screenHeight * (i - 5) / 6
                      + screenHeight / 30, 100, Tint.DEFAULT);
              // The hovered index for missiles is relative to the missile list (0 to 3), not to
              // the catalog. The detail view below adds 5 to map it back to the catalog weapon.
              actionButtons[i - 5].drawAnimated((hoveredIndex == i - 5) ? 100
                  : 70, Tint.DEFAULT);
            }
          }
          // DRAG GHOST SPRITE FOR DRAGGED MISSILE
          if (dragSlot >= 0)
            canvas.drawImage(textureManager.getTexture("gun" + (dragSlot + 1)),
                dragStartX - screenHeight / 12, dragStartY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 2:
          // EQUIPMENT (SHIELDS)
          for (int i = 0; i < 4; i++) {
            canvas.drawImage(textureManager.getTexture("shield" + (i + 1)), screenWidth - screenWidth / 3,
                screenHeight / 14 + screenHeight * i / 6,
                64, 64, screenHeight / 12, screenHeight / 12, 100, false);
            if (!game.onlineMode && Catalog.getInstance().getResource(i).getStockCount() > 0) {
              bodyFont.drawText(canvas, "In Stock: "
                      + Catalog.getInstance().getResource(i).getStockCount(), screenWidth
                      - screenWidth / 3,
                  (int) (screenHeight / 5.5) + screenHeight * i / 6,
                  100, Tint.DEFAULT);
            }
            smallFont.drawText(canvas, resources.getStringArray(R.array.comp_shield)[i],
                screenWidth - screenWidth / 3 + screenHeight / 10, screenHeight
                    / 15 + screenHeight * i / 6 + screenHeight / 30, 100, Tint.DEFAULT);
            actionButtons[i].drawAnimated(
                (hoveredIndex == i) ? 100 : 70, Tint.DEFAULT);
          }
          // DRAG GHOST FOR DRAGGED SHIELD ITEM
          if (dragSlot >= 0)
            canvas.drawImage(textureManager.getTexture("shield" + (dragSlot + 1)),
                dragStartX - screenHeight / 12, dragStartY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 3:
          // BOOSTERS
          for (int i = 0; i < 3; i++) {
            canvas.drawImage(textureManager.getTexture("boost" + (i + 1)), screenWidth - screenWidth / 3,
                screenHeight / 14 + screenHeight * i / 6,
                64, 64, screenHeight / 12, screenHeight / 12, 100, false);
            // Booster rows read stock counts from getVessel, while the booster detail view reads
            // from the same getVessel source.
            if (!game.onlineMode && Catalog.getInstance().getVessel(i).getStockCount() > 0) {
              bodyFont.drawText(canvas, "In Stock: "
                      + Catalog.getInstance().getVessel(i).getStockCount(), screenWidth
                      - screenWidth / 3,
                  (int) (screenHeight / 5.5) + screenHeight * i / 6,
                  100, Tint.DEFAULT);
            }
            smallFont.drawText(canvas, resources.getStringArray(R.array.comp_booster)[i],
                screenWidth - screenWidth / 3 + screenHeight / 10, screenHeight
                    / 15 + screenHeight * i / 6 + screenHeight / 30, 100, Tint.DEFAULT);
            actionButtons[i].drawAnimated((hoveredIndex == i) ? 100 : 70,
                Tint.DEFAULT);
          }
          // DRAG GHOST FOR DRAGGED BOOSTER
          if (dragSlot >= 0)
            canvas.drawImage(textureManager.getTexture("boost" + (dragSlot + 1)),
                dragStartX - screenHeight / 12, dragStartY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 4:
          // MODULES
          for (int i = 0; i < 4; i++) {
            canvas.drawImage(textureManager.getTexture("module" + (i + 1)), screenWidth - screenWidth / 3,
                screenHeight / 14 + screenHeight * i / 6,
                64, 64, screenHeight / 12, screenHeight / 12, 100, false);
            if (!game.onlineMode && Catalog.getInstance().getModule(i).getStockCount() > 0) {
              bodyFont.drawText(canvas, "In Stock: "
                      + Catalog.getInstance().getModule(i).getStockCount(), screenWidth
                      - screenWidth / 3,
                  (int) (screenHeight / 5.5) + screenHeight * i / 6,
                  100, Tint.DEFAULT);
            }
            smallFont.drawText(canvas, resources.getStringArray(R.array.comp_mod)[i],
                screenWidth - screenWidth / 3 + screenHeight / 10, screenHeight
                    / 15 + screenHeight * i / 6 + screenHeight / 30, 100, Tint.DEFAULT);
            actionButtons[i].drawAnimated((hoveredIndex == i) ? 100 : 70,
                Tint.DEFAULT);
          }
          // DRAG GHOST FOR DRAGGED MODULE
          if (dragSlot >= 0)
            canvas.drawImage(textureManager.getTexture("module" + (dragSlot + 1)),
                dragStartX - screenHeight / 12, dragStartY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;
      }
      // ITEM DETAIL PANEL CONTENT - SHOWN WHEN THE CURSOR HOVERS OVER AN ITEM
      if (hoveredIndex >= 0) {
        // The detail panel covers the left side of the screen up to the list panel. Because the
        // coin counter sits under this panel, it is drawn again on top of it.
        highlightGroup.drawTintedPanel(canvas, screenWidth / 600, screenWidth / 600,
          screenWidth - screenWidth / 3 - screenWidth / 25,
          screenHeight * 89 / 100, 100, blueShades[4]);
        if (!game.onlineMode) {
          // REMAINING CREDITS COUNTER
          canvas.drawImage(textureManager.getTexture("coin"),
            screenWidth / 32, screenHeight / 60, 64, 64, screenWidth / 30,
            screenWidth / 30, 100, false);
          titleFont.drawText(canvas, String.valueOf(game.profile.getCoins()), screenWidth / 12,
            screenHeight / 20, 100, Tint.DEFAULT);
        }
        // hoveredIndex values of 100 and above select a hull, with hull type = hoveredIndex - 100.
        // For example, 102 shows "ship3" and comp_hull[2]. Values from 0 to 99 index into the
        // current category's list.
        if (hoveredIndex >= 100) {
          // SHIP HULL DETAIL VIEW
          canvas.drawImage(textureManager.getTexture("ship" + ((hoveredIndex - 100) + 1)),
              screenWidth / 15, screenHeight / 12, 128, 128, screenHeight
                  / 10, screenHeight / 10, 100, false);
          titleFont.drawText(canvas, resources.getStringArray(R.array.comp_hull)[hoveredIndex - 100],
            screenWidth / 7, screenHeight / 9, 100, Tint.DEFAULT);
          bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_hull_desc)[hoveredIndex - 100],
                screenWidth / 10, screenHeight / 4, 75, Tint.DEFAULT);
          if (!game.onlineMode) {
            titleFont.drawText(canvas, (cloud.getModel(hoveredIndex - 100).price > 0 ? "Price "
                    + cloud.getModel(hoveredIndex - 100).price
                    : " ")
                    + "\n-Available: " + cloud.getModel(hoveredIndex - 100).available,
                screenWidth / 10, screenHeight - screenHeight / 5, 100, Tint.DEFAULT);
          }
          // Buy is offered only when the hull is out of stock. The button's alpha drops to 33 when
          // the coins don't cover the price.
          buyButton.setVisible(cloud.getModel(hoveredIndex - 100).available <= 0);
          closeButton.setVisible(true);
          // The label and gauge columns are spaced screenWidth / 10 apart. With screenWidth 1280,
          // column 3 is at x = 384 + 128 = 512. The stats array must have at least as many entries
          // as the data string array.
          for (int i = 0; i < resources.getStringArray(R.array.comp_hull_data).length; i++) {
            if (hoveredIndex >= 100) {
              // DRAW TEXT STRING
              smallFont.drawText(canvas, resources.getStringArray(R.array.comp_hull_data)[i], screenWidth
                      * i / 10 + screenWidth / 10,
                (int) (screenHeight - screenHeight / 3.5), 100, Tint.DEFAULT);
            }
            if (hoveredIndex >= 100) {
              // STAT BAR SPRITES - SHOWING THE STAT VALUE AS A VISUAL GAUGE
              canvas.drawImage(textureManager.getTexture(Integer.toString(cloud.getModel(hoveredIndex - 100).stats[i])
                          + "point"), screenWidth * i / 10 + screenWidth / 10,
                  screenHeight - screenHeight / 3, 256, 64, screenWidth / 17,
                  screenWidth / 60, 255, false);
            }
          }
          if (!game.onlineMode) {
            buyButton.drawAnimated((game.profile.getCoins() >= cloud.getModel(hoveredIndex - 100).price) ? 100
                : 33, blueShades[5]);
            closeButton.drawAnimated(100, blueShades[5]);
          }

        } else {
          switch (selectedIndex) {

            case 0:
              if (hoveredIndex >= 0) {
                // GUN POD DETAIL VIEW
                canvas.drawImage(textureManager.getTexture("gun" + (hoveredIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_gun)[hoveredIndex],
                    screenWidth / 7, screenHeight / 9, 100, Tint.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_gun_desc)[hoveredIndex],
                    screenWidth / 10, screenHeight / 4, 75, Tint.DEFAULT);
                if (!game.onlineMode) {
                  titleFont.drawText(canvas, (cloud.getWeapon(hoveredIndex).price > 0 ? "Price "
                              + cloud.getWeapon(hoveredIndex).price : "")
                              + "\n Available: " + cloud.getWeapon(hoveredIndex).available,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Tint.DEFAULT);
                }
                // For gun pods and missiles, the buy button shows while fewer than 6 are
                // available. The hull, shield, booster and module views instead show it only at 0
                // or less.
                buyButton.setVisible(cloud.getWeapon(hoveredIndex).available < 6);
                closeButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_gun_data).length; i++) {
                  if (hoveredIndex >= 0) {
                    // DRAW TEXT STRING
                    smallFont.drawText(canvas, resources.getStringArray(R.array.comp_gun_data)[i],
                        screenWidth * i / 10 + screenWidth
                            / 10, (int) (screenHeight - screenHeight / 3.5),
                        100, Tint.DEFAULT);
                  }
                  if (hoveredIndex >= 0) {
                    // STAT BAR SPRITES
                    canvas.drawImage(textureManager.getTexture(Integer.toString(
                            cloud.getWeapon(hoveredIndex).stats[i]) + "point"),
                        screenWidth * i / 10 + screenWidth / 10,
                        screenHeight - screenHeight / 3, 256, 64,
                        screenWidth / 17, screenWidth / 60, 255, false);
                  }
                }
                if (!game.onlineMode) {
                  buyButton.drawAnimated((game.profile.getCoins() >= cloud.getWeapon(hoveredIndex).price) ? 100
                      : 33, blueShades[5]);
                  closeButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 1:
              if (hoveredIndex >= 0) {
                // MISSILE DETAIL VIEW
                canvas.drawImage(textureManager.getTexture("gun" + (hoveredIndex + 6)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_missile)[hoveredIndex],
                    screenWidth / 7, screenHeight / 9, 100, Tint.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_missile_desc)[hoveredIndex],
                    screenWidth / 10, screenHeight / 4, 75, Tint.DEFAULT);
                if (!game.onlineMode) {
                  titleFont.drawText(canvas, (cloud.getWeapon(hoveredIndex + 5).price > 0 ? "Price "
                              + cloud.getWeapon(hoveredIndex + 5).price : "")
                              + "\n Available: "
                              + cloud.getWeapon(hoveredIndex + 5).available,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Tint.DEFAULT);
                }
                buyButton.setVisible(cloud.getWeapon(hoveredIndex + 5).available < 6);
                closeButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_missile_data).length; i++) {
                  smallFont.drawText(canvas, resources.getStringArray(R.array.comp_missile_data)[i], screenWidth
                          * i / 10 + screenWidth / 10,
                    (int) (screenHeight - screenHeight / 3.5), 100, Tint.DEFAULT);
                  // Only the first two missile stats are drawn as gauges. Every later column shows
                  // the weapon's capacity as a plain number, shifted by screenWidth / 40 to sit
                  // roughly where a gauge would be.
                  if (i < 2) {
                    // STAT BAR SPRITES
                    canvas.drawImage(textureManager.getTexture(Integer.toString(
                            cloud.getWeapon(hoveredIndex + 5).stats[i]) + "point"),
                        screenWidth * i / 10 + screenWidth / 10,
                        screenHeight - screenHeight / 3, 256, 64,
                        screenWidth / 17, screenWidth / 60, 255, false);
                  } else {
                    titleFont.drawText(canvas, Integer.toString(Catalog
                            .getInstance().getWeapon(hoveredIndex + 5).capacity),
                        screenWidth * i / 10 + screenWidth / 10 + screenWidth
                            / 40,
                        screenHeight - screenHeight / 3 + screenHeight / 40,
                        255, Tint.DEFAULT);
                  }
                }
                if (!game.onlineMode) {
                  buyButton.drawAnimated((game.profile.getCoins() >= cloud.getWeapon(hoveredIndex + 5).price) ? 100
                      : 33, blueShades[5]);
                  closeButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 2:
              if (hoveredIndex >= 0) {
                // SHIELD DETAIL VIEW
                canvas.drawImage(textureManager.getTexture("shield" + (hoveredIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_shield)[hoveredIndex],
                    screenWidth / 7, screenHeight / 9, 100, Tint.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_shield_desc)[hoveredIndex],
                    screenWidth / 10, screenHeight / 4, 75, Tint.DEFAULT);
                if (!game.onlineMode) {
                  titleFont.drawText(canvas, (cloud.getResource(hoveredIndex).price > 0 ? "Price "
                              + cloud.getResource(hoveredIndex).price : "")
                              + "\n Available: "
                              + cloud.getResource(hoveredIndex).available,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Tint.DEFAULT);
                }
                buyButton.setVisible(cloud.getResource(hoveredIndex).available <= 0);
                closeButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_shield_data).length; i++) {
                  // DRAW TEXT STRING
                  smallFont.drawText(canvas, resources.getStringArray(R.array.comp_shield_data)[i], screenWidth
                          * i / 10 + screenWidth / 10,
                    (int) (screenHeight - screenHeight / 3.5), 100, Tint.DEFAULT);
                  // STAT BAR SPRITES
                  canvas.drawImage(textureManager.getTexture((Integer.toString(
                          cloud.getResource(hoveredIndex).stats[i])) + "point"),
                      screenWidth * i / 10 + screenWidth / 10, screenHeight
                          - screenHeight / 3, 256, 64, screenWidth / 17,
                      screenWidth / 60, 255, false);
                }
                if (!game.onlineMode) {
                  buyButton.drawAnimated((game.profile.getCoins() >= cloud.getResource(hoveredIndex).price) ? 100
                      : 33, blueShades[5]);
                  closeButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 3:
              if (hoveredIndex >= 0) {
                // BOOSTER DETAIL VIEW
                canvas.drawImage(textureManager.getTexture("boost" + (hoveredIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_booster)[hoveredIndex],
                    screenWidth / 7, screenHeight / 9, 100, Tint.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_booster_desc)[hoveredIndex],
                    screenWidth / 10, screenHeight / 4, 75, Tint.DEFAULT);
                if (!game.onlineMode) {
                  titleFont.drawText(canvas, (cloud.getVessel(hoveredIndex).price > 0 ? "Price "
                              + cloud.getVessel(hoveredIndex).price
                              : "")
                              + "\n Available: "
                              + cloud.getVessel(hoveredIndex).available,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Tint.DEFAULT);
                }
                buyButton.setVisible(cloud.getVessel(hoveredIndex).available <= 0);
                closeButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_booster_data).length; i++) {
                  // DRAW TEXT STRING
                  smallFont.drawText(canvas, resources.getStringArray(R.array.comp_booster_data)[i], screenWidth
                          * i / 10 + screenWidth / 10,
                    (int) (screenHeight - screenHeight / 3.5), 100, Tint.DEFAULT);
                  // STAT BAR SPRITES
                  canvas.drawImage(textureManager.getTexture((Integer.toString(
                          cloud.getVessel(hoveredIndex).stats[i])) + "point"),
                      screenWidth * i / 10 + screenWidth / 10, screenHeight
                          - screenHeight / 3, 256, 64, screenWidth / 17,
                      screenWidth / 60, 255, false);
                }
                if (!game.onlineMode) {
                  buyButton.drawAnimated((game.profile.getCoins() >= cloud.getVessel(hoveredIndex).price) ? 100
                      : 33, blueShades[5]);
                  closeButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 4:
              if (hoveredIndex >= 0) {
                // MODULE DETAIL VIEW
                canvas.drawImage(textureManager.getTexture("module" + (hoveredIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_mod)[hoveredIndex],
                    screenWidth / 7, screenHeight / 9, 100, Tint.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_mod_desc)[hoveredIndex],
                    screenWidth / 10, screenHeight / 4, 75, Tint.DEFAULT);
                if (!game.onlineMode) {
                  titleFont.drawText(canvas, (cloud.getModule(hoveredIndex).price > 0 ? "Price "
                              + cloud.getModule(hoveredIndex).price : "")
                              + "\n Available: "
                              + cloud.getModule(hoveredIndex).available,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Tint.DEFAULT);
                }
                // The module view has no stat columns, only the name, description, price and
                // buttons.
                buyButton.setVisible(cloud.getModule(hoveredIndex).available <= 0);
                closeButton.setVisible(true);
                if (!game.onlineMode) {
                  buyButton.drawAnimated((game.profile.getCoins() >= cloud.getModule(hoveredIndex).price) ? 100
                      : 33, blueShades[5]);
                  closeButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            default:
              break;
          }
        }
      }

      // The warning appears only when nothing is hovered. For spec types below 2 it sits near the
      // bottom of the screen (77% and 79% of the height); for other types it sits near the top
      // (11% and 13%).
      if (hoveredIndex == -1 && !game.onlineMode && !game.canFly()) {
        bodyFont.drawText(canvas, "This ship configuration can only be used in",
            screenWidth * 3 / 100, game.getActiveShip()
                    .getSpec().type < 2 ? screenHeight * 77 / 100
                : screenHeight * 11 / 100, 100, dimSprites[1]);
        bodyFont.drawText(canvas, "simulator mode unless you acquire all items",
            screenWidth * 3 / 100, game.getActiveShip()
                    .getSpec().type < 2 ? screenHeight * 79 / 100
                : screenHeight * 13 / 100, 100, dimSprites[1]);
      }

    } catch (java.lang.NullPointerException e) {
      e.printStackTrace();
    } catch (java.lang.ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

}
