package unnamed;

public final class SceneObject implements GameConstants {
   int kind,
      id,
      facing,
      posX,
      posY;
   int mode,
      state,
      frame;
   static int counter;
   byte[] byteData;
   short[] shortData;
   int[] intData;
   SceneObject parent;
   SceneObject[] children;
   private static Surface surface = Resources.createSurface(40, 40);

   int animation;
   private int angleBucket;

   /** Applies damage; returns true if the object died. */
   private boolean step(int normal, boolean super_) {
      // Objects already below zero hp ignore further nonzero damage unless they are in state 5. A
      // zero-damage call still gets past this check.
      if (shortData[12] < 0 && normal != 0 && state != 5)
         return false;
      shortData[12] -= normal; // subtract damage from hp

      // This local reads byteData[4] as unsigned (0 to 255) and hides the field kind for the rest
      // of the method.
      int kind = byteData[4] & 255;
      if (kind == 32 && parent != null && (parent.byteData[4] & 255) == 46) {
         SceneObject ss;
         (ss = new SceneObject(21)).posX = posX;
         ss.posY = posY;
         ss.animation = 4;
         ss.setSequence(3);
         Game.addSprite(ss);
      }

      // A hit drops state 7 back to state 1 at frame 0 before the death check, so a killing blow
      // still runs below.
      if (state == 7) {
         state = 1;
         frame = 0;
      }
      // Only nonzero damage can kill, so a zero-damage call leaves an object at or below zero hp
      // alive.
      if (shortData[12] <= 0 && normal != 0) {
         if (hasTextBody()) {
            Game.registerKill();
            if ((byteData[4] & 255) == 104) {
               Game.registerBossKill();
            } else if ((byteData[4] & 255) == 191) {
               Game.registerFinalBossKill();
            }
         }
         Game.addScore(this);
         if (super_
            && byteData[1] == 0
            && kind != 35
            && kind != 46
            && kind != 2
            && kind != 32
            && kind != 230
            && kind != 191
            && kind != 146) {
            state = 5;
            spawnEffect(posX, posY, 24);
            shortData[1] = 0;
            shortData[0] = 0;
            animation = 19;
            // knock the object away from the player
            int dx = posX - Game.player.posX;
            int dy = posY - Game.player.posY;
            int dist = Game.distance(dx, dy);
            shortData[3] = (short)(dx * 500 / dist);
            shortData[4] = (short)(dy * 500 / dist);
            SceneObject ss;
            Game.addSprite(ss = new SceneObject(15));
            ss.parent = this;
            ss.animation = 4;
            ss.setSequence(3);
            SceneObject ss2;
            Game.addSprite(ss2 = new SceneObject(16));
            ss2.parent = this;
            ss2.animation = 4;
            ss2.setSequence(6);
            setSequence(0);
            tryFireGroup();
            spawnEffect(posX, posY, byteData[6] & 255);
         } else if (kind == 143) {
            state = 3;
            // Kind 143 needs a non-null parent here and in the stance call below.
            parent.byteData[10] = 1;
         } else if (kind == 32) {
            state = 2;
            byteData[11] = (byte)(4 + Game.randomInt(4));
            byteData[12] = -1;
            SceneObject ss = Game.getTemplate(kind);
            // Passes the template's byteData[8] amount to the parent as a non-super hit.
            parent.takeDamage(ss.byteData[8], false);
            SceneObject ss2;
            Game.addSprite(ss2 = new SceneObject(21));
            ss2.posX = posX;
            ss2.posY = posY;
            ss2.animation = 3;
            ss2.setSequence(2);
         } else {
            if ((state == 1 || state == 6) && kind != 46) {
               tryFireGroup();
            }
            state = 2;
            if (kind != 146) {
               animation = 3;
               if (byteData[1] != 0) {
                  int val4 = posX,
                     val5 = posY;
                  byte val6 = byteData[1];
                  // drop the carried object where this one died
                  SceneObject ss;
                  (ss = new SceneObject(105)).posX = val4;
                  ss.posY = val5;
                  ss.shortData[0] = (short)val6;
                  ss.state = 1;
                  Game.addSprite(ss);
                  setSequence(0);
               } else {
                  setSequence(1);
               }
            }
            frame = 0;
         }
         if (kind == 46) {
            // For kind 46, children must be non-null and hold no null entries.
            for (int i = 0; i < children.length; i++) {
               if ((children[i].byteData[4] & 255) == 32) {
                  if (children[i].parent != null
                     && (children[i].parent.byteData[4] & 255) == 46) {
                     children[i].angleBucket =
                        4 + Game.randomInt(4);
                  }
                  children[i].state = 3;
               }
            }
         }
         return true;
      }
      if (kind == 35) {
         setStance(super_ ? 2 : 1);
      }
      if (kind == 143) {
         parent.setStance(super_ ? 2 : 1);
      }
      return false;
   }

   final void setStance(int mode) {
      // While a stance is set, only mode 3 can replace it.
      if (byteData[9] != 0 && mode != 3)
         return;
      SceneObject ss;
      Game.addSprite(ss = new SceneObject(17));
      ss.parent = this;
      ss.posX = posX;
      ss.posY = posY;
      ss.animation = 23;
      if ((byteData[4] & 255) == 46) {
         ss.setSequence(0);
      } else {
         ss.setSequence(3);
      }
      byteData[9] = (byte)mode;
   }

   private static void drawGauge(int max, int value) {
      // The gauge shows danger below 40 percent in integer math. With max 25 the limit is 10, so
      // value 9 is in danger.
      int danger = (value < max * 4 / 10) ? 1 : 0; // low values display differently
      Game.sheets[4].drawFrame(danger != 0 ? 31 : 30, 4, 20, 2, 32);
      Game.sheets[4].drawSprite(danger != 0 ? 72 : 71, 11, 11, 0);
      // ten segments
      for (int i = 0; i < 10; i++) {
         int base = danger != 0 ? 35 : 70;
         // Segment i is lit when i*max/10 < value. With max 50 and value 23, segments 0 to 4 are
         // lit.
         int icon = i * max / 10 < value ? base : 69;
         Game.sheets[4].drawSprite(icon, 10, 23 + i * 6, 0);
      }
   }

   // Draws a layer plus up to two offset overlay frames. An offset pair of
   // (10000, 10000) ends the list.
   private void drawFrames(int sheet, int centerFrame) {
      Game.sheets[animation].drawLayer(sheet, 0, 0, 0);
      // The offsets are read as (x, y) pairs, and at most two pairs at indices 0 to 3.
      for (int i = 0; i < 4; i += 2) {
         if (FrameTables.offsets[i] == 10000 && FrameTables.offsets[i + 1] == 10000)
            break;
         int ox = FrameTables.offsets[i];
         int oy = FrameTables.offsets[i + 1];
         // mirror offsets according to the flip bits
         if ((facing & 1) != 0)
            ox = -ox;
         if ((facing & 2) != 0)
            oy = -oy;
         int frames = Game.sheets[4].frameCount(centerFrame),
            booster = frame % frames;
         Game.sheets[4].drawPart(
            centerFrame,
            booster,
            (posX >> 8) + ox,
            (posY >> 8) + oy,
            0);
      }
   }
}
