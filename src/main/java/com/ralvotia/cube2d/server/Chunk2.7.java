package com.ralvotia.cube2d.server;
import com.ralvotia.pluginsystem.Block;
import java.io.File;
import java.net.InetAddress;

/**
 * One chunk of a world, identified by chunkX. blocks is indexed [column][row] and heights holds
 * one value per column. Every lookup below is a linear scan of the overworld or end list, and the
 * first chunk with a matching chunkX wins.
 */
public class Chunk2
{
  int chunkX;
  public BlockState[][] blocks;
  public int[] heights;
  boolean dirty;
  boolean dirty2;
  
  public static void sendAnalytics(PlayerState playerState)
  {
    try
    {
      // This is set before any check, so refused or failing requests still update lastX.
      playerState.lastX = System.currentTimeMillis();
      // Both flags must be set; any other caller gets no reply and no error.
      if ((playerState.flying) && (playerState.invulnerable))
      {
        // The reply is addressed by resolving playerState.username as a host, so a failed lookup
        // throws and is handled by the catch below.
        Component.send("!~~Analytics1~~! " + Component.analyticsTotal + ", " + (int)Math.floor(Component.analyticsAverage) + ", " + Component.countFiles(new File("./Players")), InetAddress.getByName(playerState.username), playerState.slot);
        int i1;
        int i2;
        // Four weeks of daily values, one message per week
        for (int i = 3; i >= 0; i--)
        {
          String a1 = "!~~Analytics2~~! " + i + ": ";
          for (i1 = 6; i1 >= 0; i1--)
          {
            int n = 0;
            // Day index is milliseconds since the epoch divided by a day, so UTC days. With today
            // at 20000, message 3 covers days 19973 to 19979 and message 0 covers 19994 to 20000,
            // oldest first.
            i2 = (int)(System.currentTimeMillis() / 86400000L) - (i1 + i * 7);
            // Days with no entry stay 0. If a day appears more than once, the last entry in the
            // list wins.
            for (int n2 = 0; n2 < Component.firstDailyStats.size(); n2++)
            {
              int[] arr = (int[])Component.firstDailyStats.get(n2);
              if (i2 == arr[0]) {
                n = arr[1];
              }
            }
            a1 = a1 + i2 + "," + n + ",";
          }
          if (a1.length() - 1 >= 0) {
            // Drops the trailing comma left by the last day.
            a1 = a1.substring(0, a1.length() - 1);
          }
          Component.send(a1, InetAddress.getByName(playerState.username), playerState.slot);
        }
        for (int i = 3; i >= 0; i--)
        {
          String a1 = "!~~Analytics3~~! " + i + ": ";
          for (i1 = 6; i1 >= 0; i1--)
          {
            int n = 0;
            i2 = (int)(System.currentTimeMillis() / 86400000L) - (i1 + i * 7);
            for (int n2 = 0; n2 < Component.secondDailyStats.size(); n2++)
            {
              int[] arr = (int[])Component.secondDailyStats.get(n2);
              if (i2 == arr[0]) {
                n = arr[1];
              }
            }
            a1 = a1 + i2 + "," + n + ",";
          }
          if (a1.length() - 1 >= 0) {
            a1 = a1.substring(0, a1.length() - 1);
          }
          Component.send(a1, InetAddress.getByName(playerState.username), playerState.slot);
        }
      }
      else
      {
        return;
      }
    }
    catch (Exception e)
    {
      // lastErrorTime is shared by both handlers, so at most one failure is logged per 500 ms and
      // the rest are dropped.
      if (System.currentTimeMillis() - Component.lastErrorTime > 500L)
      {
        Component.lastErrorTime = System.currentTimeMillis();
        Component.G.logError("Couldn't process analytics request:");
        e.printStackTrace();
      }
    }
  }
  
  public static void handleChunkRequest(String str, PlayerState playerState)
  {
    try
    {
      playerState.lastX = System.currentTimeMillis();
      // This flag picks the world: true reads endChunks, false reads overworldChunks. It is also
      // echoed in each strip message.
      boolean flag = playerState.authenticated;
      // A non-numeric request throws NumberFormatException, which ends up in the rate-limited log
      // below.
      int n2 = Integer.parseInt(str);
      // n3 and n4 are the chunk indices for ping - 20 and ping + 20. With ping 100 and scale 2:
      // floor(80 / 32) = 2 and floor(120 / 32) = 3, so chunks 0 to 5 are accepted. floor rounds
      // negative positions downward rather than toward zero.
      int n3 = (int)Math.floor(Math.floor((playerState.ping - 20) / (16.0D * Blocks.scale)));
      int n4 = (int)Math.floor(Math.floor((playerState.ping + 20) / (16.0D * Blocks.scale)));
      // Only chunks within two chunks of either edge of the player are sent
      if ((n2 == n3 + 2) || (n2 == n3 + 1) || (n2 == n3) || (n2 == n3 - 1) || (n2 == n3 - 2) || (n2 == n4 + 2) || (n2 == n4 + 1) || (n2 == n4) || (n2 == n4 - 1) || (n2 == n4 - 2)) {
        if (!flag)
        {
          int n = 0;
          // If no loaded chunk has this index, nothing is sent.
          while (n < WorldManager.overworldChunks.size())
          {
            Chunk2 y = (Chunk2)WorldManager.overworldChunks.get(n);
            if (y.chunkX == n2)
            {
              // Each column is sent as one character per block followed by its height
              for (int i = 0; i < WorldManager.chunkWidth; i++)
              {
                // World column is the local column plus chunk index times width. With width 16,
                // chunk -2, column 3 gives -29.
                String n5 = "!~~ChunkStrip~~! " + (i + n2 * WorldManager.chunkWidth) + ", " + flag + ": ";
                // The row count is taken from column 0, so every column must be the same length.
                for (int a7 = 0; a7 < y.blocks[0].length; a7++) {
                  if (y.blocks[i][a7].type == Blocks.BLOCK_0) {
                    n5 += "0";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_1) {
                    n5 += "1";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_2) {
                    n5 += "2";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_3) {
                    n5 += "3";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_4) {
                    n5 += "4";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_5) {
                    n5 += "5";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_6) {
                    n5 += "6";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_7) {
                    n5 += "7";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_8) {
                    n5 += "8";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_9) {
                    n5 += "9";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_A) {
                    n5 += "A";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_B) {
                    n5 += "B";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_C) {
                    n5 += "C";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_D) {
                    n5 += "D";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_E) {
                    n5 += "E";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_F) {
                    n5 += "F";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_G) {
                    n5 += "G";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_H) {
                    n5 += "H";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_I) {
                    n5 += "I";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_J) {
                    n5 += "J";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_K) {
                    n5 += "K";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_L) {
                    n5 += "L";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_M) {
                    n5 += "M";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_N) {
                    n5 += "N";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_O) {
                    n5 += "O";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_P) {
                    n5 += "P";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_Q) {
                    n5 += "Q";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_R) {
                    n5 += "R";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_S) {
                    n5 += "S";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_T) {
                    n5 += "T";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_U) {
                    n5 += "U";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_V) {
                    n5 += "V";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_W) {
                    n5 += "W";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_X) {
                    n5 += "X";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_Y) {
                    n5 += "Y";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_A) {
                    n5 += "a";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_B) {
                    n5 += "b";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_C) {
                    n5 += "c";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_D) {
                    n5 += "d";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_E) {
                    n5 += "e";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_F) {
                    n5 += "f";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_G) {
                    n5 += "g";
                  } else if (y.blocks[i][a7].type == Blocks.BLOCK_LOWER_H) {
                    n5 += "h";
                  } else {
                    // Any type not listed above is sent as Z.
                    n5 += "Z";
                  }
                }
                Component.send(n5 + String.valueOf(y.heights[i]), InetAddress.getByName(playerState.username), playerState.slot);
              }
              // Only the first matching chunk is sent.
              return;
            }
            n++;
          }
        }
        else
        {
          int n = 0;
          while (n < WorldManager.endChunks.size())
          {
            Chunk2 y = (Chunk2)WorldManager.endChunks.get(n);
            if (y.chunkX == n2)
            {
              for (int i = 0; i < WorldManager.chunkWidth; i++)
              {
                String n5 = "!~~ChunkStrip~~! " + (i + n2 * WorldManager.chunkWidth) + ", " + flag + ": ";
                for (int a8 = 0; a8 < y.blocks[0].length; a8++) {
                  if (y.blocks[i][a8].type == Blocks.BLOCK_0) {
                    n5 += "0";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_1) {
                    n5 += "1";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_2) {
                    n5 += "2";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_3) {
                    n5 += "3";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_4) {
                    n5 += "4";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_5) {
                    n5 += "5";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_6) {
                    n5 += "6";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_7) {
                    n5 += "7";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_8) {
                    n5 += "8";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_9) {
                    n5 += "9";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_A) {
                    n5 += "A";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_B) {
                    n5 += "B";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_C) {
                    n5 += "C";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_D) {
                    n5 += "D";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_E) {
                    n5 += "E";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_F) {
                    n5 += "F";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_G) {
                    n5 += "G";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_H) {
                    n5 += "H";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_I) {
                    n5 += "I";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_J) {
                    n5 += "J";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_K) {
                    n5 += "K";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_L) {
                    n5 += "L";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_M) {
                    n5 += "M";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_N) {
                    n5 += "N";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_O) {
                    n5 += "O";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_P) {
                    n5 += "P";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_Q) {
                    n5 += "Q";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_R) {
                    n5 += "R";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_S) {
                    n5 += "S";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_T) {
                    n5 += "T";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_U) {
                    n5 += "U";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_V) {
                    n5 += "V";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_W) {
                    n5 += "W";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_X) {
                    n5 += "X";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_Y) {
                    n5 += "Y";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_A) {
                    n5 += "a";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_B) {
                    n5 += "b";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_C) {
                    n5 += "c";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_D) {
                    n5 += "d";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_E) {
                    n5 += "e";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_F) {
                    n5 += "f";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_G) {
                    n5 += "g";
                  } else if (y.blocks[i][a8].type == Blocks.BLOCK_LOWER_H) {
                    n5 += "h";
                  } else {
                    n5 += "Z";
                  }
                }
                Component.send(n5 + String.valueOf(y.heights[i]), InetAddress.getByName(playerState.username), playerState.slot);
              }
              return;
            }
            n++;
          }
        }
      }
    }
    catch (Exception e)
    {
      if (System.currentTimeMillis() - Component.lastErrorTime > 500L)
      {
        Component.lastErrorTime = System.currentTimeMillis();
        Component.G.logError("Couldn't process chunk load request:");
        e.printStackTrace();
      }
    }
  }
  
  Chunk2() {}
  
  /**
   * Reports whether a chunk with index n is in the chosen world's list. flag true means the end
   * list.
   */
  public static boolean isLoaded(int n, boolean flag)
  {
    if (!flag)
    {
      for (int i = 0; i < WorldManager.overworldChunks.size(); i++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.overworldChunks.get(i);
        if (chunk.chunkX == n) {
          return true;
        }
      }
      return false;
    }
    for (int i = 0; i < WorldManager.endChunks.size(); i++)
    {
      Chunk2 chunk = (Chunk2)WorldManager.endChunks.get(i);
      if (chunk.chunkX == n) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Loads the chunk if it is absent. If it is present, both flags are cleared instead, which
   * undoes an earlier unloadChunk mark.
   */
  public static void loadChunk(int chunkX, boolean flag)
  {
    if (!flag)
    {
      boolean flag1 = false;
      for (int x = 0; x < WorldManager.overworldChunks.size(); x++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.overworldChunks.get(x);
        if (chunk.chunkX == chunkX)
        {
          flag1 = true;
          if (chunk.dirty) {
            chunk.dirty = false;
          }
          if (chunk.dirty2) {
            chunk.dirty2 = false;
          }
          break;
        }
      }
      if (!flag1) {
        // Called only when no chunk with this index is already in the list, so the list never gets
        // a duplicate from this method.
        Component.chunkLoader.load(chunkX, false, false, false);
      }
    }
    else
    {
      boolean flag1 = false;
      for (int x = 0; x < WorldManager.endChunks.size(); x++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.endChunks.get(x);
        if (chunk.chunkX == chunkX)
        {
          flag1 = true;
          if (chunk.dirty) {
            chunk.dirty = false;
          }
          if (chunk.dirty2) {
            chunk.dirty2 = false;
          }
          break;
        }
      }
      if (!flag1) {
        Component.chunkLoader.load(chunkX, true, false, false);
      }
    }
  }
  
  /**
   * Only marks the chunk with dirty2, and only when dirty is false. The chunk stays in the list.
   * Throws if it is not loaded.
   */
  public static void unloadChunk(int chunkX, boolean end)
  {
    boolean flag1 = false;
    if (!end) {
      for (int i = 0; i < WorldManager.overworldChunks.size(); i++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.overworldChunks.get(i);
        if (chunk.chunkX == chunkX)
        {
          flag1 = true;
          if (!chunk.dirty) {
            chunk.dirty2 = true;
          }
          break;
        }
      }
    } else {
      for (int i = 0; i < WorldManager.endChunks.size(); i++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.endChunks.get(i);
        if (chunk.chunkX == chunkX)
        {
          flag1 = true;
          if (!chunk.dirty) {
            chunk.dirty2 = true;
          }
          break;
        }
      }
    }
    if (!flag1) {
      throw new IllegalStateException("Cannot unload chunk as the chunk is not loaded");
    }
  }
  
  /**
   * Returns the chunk's dirty flag, which also decides whether unloadChunk marks it. Throws if the
   * chunk is not loaded.
   */
  public static boolean isPlayerLoaded(int chunkX, boolean end)
  {
    if (!end)
    {
      for (int i = 0; i < WorldManager.overworldChunks.size(); i++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.overworldChunks.get(i);
        if (chunk.chunkX == chunkX) {
          return chunk.dirty;
        }
      }
    }
    else
    {
      for (int i = 0; i < WorldManager.endChunks.size(); i++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.endChunks.get(i);
        if (chunk.chunkX == chunkX) {
          return chunk.dirty;
        }
      }
    }
    throw new IllegalStateException("Cannot get player loaded from chunk as the chunk is not loaded");
  }
  
  /**
   * y is the column inside the chunk, from 0 to chunkWidth - 1. x counts down from the top, so the
   * row is chunkHeight - 1 - x. With height 128, x 0 is row 127 and x 127 is row 0.
   */
  public static void setBlock(int n, boolean end, int y, int x, Block block)
  {
    boolean flag1 = false;
    // Bounds are checked before the chunk lookup, so a bad position throws
    // IllegalArgumentException even when the chunk is not loaded.
    if ((y < 0) || (y >= WorldManager.chunkWidth)) {
      throw new IllegalArgumentException("Position is outside chunk bounds");
    }
    // The second test can never be true for x >= 0. The first one rejects any x above chunkHeight
    // - 1.
    if ((WorldManager.chunkHeight - 1 - x < 0) || (WorldManager.chunkHeight - 1 - x >= WorldManager.chunkHeight)) {
      throw new IllegalArgumentException("Position is outside chunk bounds");
    }
    // The block is converted once, and the same array is stored and then encoded for the
    // broadcast.
    int[] state = blockToArray(block);
    if (!end) {
      for (int k = 0; k < WorldManager.overworldChunks.size(); k++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.overworldChunks.get(k);
        if (chunk.chunkX == n)
        {
          flag1 = true;
          chunk.blocks[y][(WorldManager.chunkHeight - 1 - x)].type = state;
          break;
        }
      }
    } else {
      for (int k = 0; k < WorldManager.endChunks.size(); k++)
      {
        Chunk2 chunk = (Chunk2)WorldManager.endChunks.get(k);
        if (chunk.chunkX == n)
        {
          flag1 = true;
          chunk.blocks[y][(WorldManager.chunkHeight - 1 - x)].type = state;
          break;
        }
      }
    }
    if (flag1) {
      try
      {
        // The message carries the world column and the row index, not x. A failed broadcast is
        // ignored, and the block stays changed on the server.
        Component.broadcast("!~~Block~~! " + (y + n * WorldManager.chunkWidth) + ", " + (WorldManager.chunkHeight - 1 - x) + ", " + end + ": " + Blocks.encode(state));
      }
      catch (Exception localException) {}
    } else {
      // Reached only when no chunk matched, after nothing was changed.
      throw new IllegalStateException("Cannot set block in chunk as the chunk is not loaded");
    }
  }
}
