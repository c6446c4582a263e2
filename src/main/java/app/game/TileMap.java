package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.playw.ibomber.Mid;

/*
 * TileMap
 *
 * This class stores information about a map, i.e. the size,
 * tile data, layers etc.
 *
 */
public final class TileMap {

  // The object that holds the tile sets.
  private TileSheet[] tileSets;

  // Per layer and tile set: the tile maps of that layer, each one a flat
  // array of tile values. Layer 0 holds all of its maps, layer 1 only the
  // selected one.
  private short[][][][] tileIds;
  // Per layer and tile set: the raw object records (7 bytes each) of the
  // selected map.
  private byte[][][][] objectData;

  // The dimensions of the tile map.
  private short[][] layerSizes;

  // Map Height and Width in 8px tiles
  private static int mapWidth = 0, mapHeight = 0;

  /**
   * Create a new tile map.
   * 
   * @param numLevels
   *          The number of levels that the tiled data has. If this is 0, no
   *          storage is allocated.
   * @param numTileSets
   *          The number of tile sets that will be used in this map.
   */
  public TileMap(byte numLevels, byte numTileSets) {
    // loadMap, getPixelWidth and getPixelHeight always index layers 0 and 1.
    if (numLevels > 0) {
      tileIds = new short[numLevels][numTileSets][][];
      objectData = new byte[numLevels][numTileSets][][];
      layerSizes = new short[numLevels][2];
      tileSets = new TileSheet[numTileSets];
    }
  }

  /**
   * This reads in the map data.
   * 
   * @param szFileName
   *          A string containing the base file name; for example if it was
   *          temp2 then it would read temp2_0.mdf and temp2_1.mdf.
   * @param mapIndex
   *          Index of the map to load (objects and future properties)
   */
  public final void loadMap(String szFileName, int mapIndex) {
    try {
      int nImg = 0, nTempIn = 0, nNumTiles = 0;
      ByteArrayInputStream storeReader = null;
      DataInputStream layerHandle = null;
      for (byte i = 0; i < 2; i++) {
        storeReader = new ByteArrayInputStream(ResourceLoader.getInstance()
            .loadBytes(new StringBuffer().append(szFileName).append("_").append(
                i).append(".mdf").toString(), true));
        layerHandle = new DataInputStream(storeReader);

        boolean isObjectLayer = (i == 1);

        // Read the layer's size
        layerSizes[i][0] = layerHandle.readByte();
        layerSizes[i][1] = layerHandle.readByte();

        // Loop through each texture
        nNumTiles = layerSizes[i][0] * layerSizes[i][1];
        for (byte j = 0; j < 1; j++) {
          nTempIn = layerHandle.readShort();
          if (isObjectLayer) {
            // Only the selected map is kept
            tileIds[i][j] = new short[1][nNumTiles];

            // Prepare data array
            objectData[i][j] = new byte[1][];

            // Read selected map within the mapfile
            for (int m = 0; m < nTempIn; m++) {
              // Maps before and after the selected one are skipped: 2 bytes per tile, then a count
              // byte and 7 bytes per object.
              if (m != mapIndex) {
                // Skip
                layerHandle.skip((nNumTiles << 1));

                // Skip object data
                layerHandle.skip(layerHandle.readByte() * 7);
              } else {
                // Read the tiles of the selected map
                for (int t = 0; t < nNumTiles; t++) {
                  tileIds[i][j][0][t] = layerHandle.readShort();
                }

                // Then read its objects
                if ((nImg = layerHandle.readByte()) > 0) {
                  objectData[i][j][0] = new byte[nImg * 7];
                  layerHandle.read(objectData[i][j][0]);
                }
              }
            }
          } else {
            // Layer 0 keeps every map, because getTile picks one of them per cell of layer 1.
            tileIds[i][j] = new short[nTempIn][nNumTiles];
            objectData[i][j] = new byte[nTempIn][];

            // Loop through each tile
            for (int m = 0; m < nTempIn; m++) {
              // loop through each position in this tile map
              for (int t = 0; t < nNumTiles; t++) {
                tileIds[i][j][m][t] = layerHandle.readShort();
              }
            }
          }
        }
        layerHandle.close();
        storeReader.close();
      }

      // Both layers multiply, so the map is w0 * w1 tiles wide; widths of 4 and 10 give 320 pixels
      // and 40 tiles. These fields are static and shared by all maps.
      mapWidth = getPixelWidth() / 8;
      mapHeight = getPixelHeight() / 8;

    } catch (Exception ex) {
      // On a read error the map keeps whatever was loaded so far.
      ex.printStackTrace();
    }

  }

  /**
   * Triggers object reading for the current level
   */
  public final void applyObjects() {
    // Returns when the selected map has no objects, or when mapIndex matched no map in the file.
    if (objectData[1][0][0] == null) {
      return;
    }

    // Compute number of objects
    int objectCount = objectData[1][0][0].length / 7, objectY = 0, objectX = 0, offset = 0;
    Vector objectHeap = new Vector();
    ObjectEntry entry = null;
    int lastGroup = -1;
    for (int m = 0; m < objectCount; m++) {
      offset = m * 7;
      // Check object type and discard every object not on game layer
      if (((objectData[1][0][0][offset + 4] >> 4) & 0xf) == GameCanvas.objectLayerType) {
        // Calculate position
        objectX = objectData[1][0][0][offset] * 256
            + ((objectData[1][0][0][offset + 1] + 256) % 256);
        objectY = objectData[1][0][0][offset + 2] * 256
            + ((objectData[1][0][0][offset + 3] + 256) % 256);

        // The low nibble of byte 4 is the object kind; the high nibble, tested above, is the layer
        // type.
        switch (objectData[1][0][0][offset + 4] & 0xf) {
        case 0:
          // spawn point
          GameCanvas.player.setPosition(objectX, objectY,
              objectData[1][0][0][offset + 6] * 30);
          break;

        case 1:
          // building
          GameCanvas.spawnBuilding(objectX, objectY,
              objectData[1][0][0][offset + 5]);
          break;

        case 2:
          // path point
          entry = Mid.canvas.newObjectEntry();
          entry.x = objectX;
          entry.y = objectY;
          // Byte 5 packs the kind in its top 2 bits and the group in its low 6 bits, so groups
          // range over 0..63.
          entry.kind = (byte) ((objectData[1][0][0][offset + 5] >> 6) & 0x3);
          entry.group = objectData[1][0][0][offset + 5] & 0x3f;
          entry.order = objectData[1][0][0][offset + 6];
          objectHeap.addElement(entry);

          if (entry.group > lastGroup) {
            lastGroup = entry.group;
          }
          break;

        default:
          // sprite

          if (((objectData[1][0][0][offset + 4] & 0xf) - 3) >= 0) {
            GameCanvas
                .spawnEnemy(
                    objectX,
                    objectY,
                    Actor.frameGroup[(objectData[1][0][0][offset + 4] & 0xf) - 3],
                    (objectData[1][0][0][offset + 6] & 0xf) * 30,
                    ((objectData[1][0][0][offset + 6] >> 4) & 0xf) - 1,
                    objectData[1][0][0][offset + 5]);
          }

          break;
        }
      }
    }

    if (lastGroup >= 0) {
      GameCanvas.pathModes = new byte[lastGroup + 1];
      GameCanvas.paths = new int[lastGroup + 1][];

      for (int i = 0; i <= lastGroup; i++) {
        int maxOrder = -1;
        for (int j = 0; j < objectHeap.size(); j++) {
          if ((entry = (ObjectEntry) objectHeap.elementAt(j)).group == i
              && entry.order > maxOrder) {
            maxOrder = entry.order;
          }
        }

        if (maxOrder >= 0) {
          // Points of a group are stored as interleaved x, y pairs indexed by order, so the
          // highest order 3 gives 8 ints. Orders missing from the data keep (0, 0), and groups
          // with no points stay null.
          GameCanvas.paths[i] = new int[(++maxOrder) << 1];
        }

      }

      for (int i = 0; i < objectHeap.size(); i++) {
        entry = (ObjectEntry) objectHeap.elementAt(i);
        // Every point of a group writes its own kind, so the last point read decides the group's
        // count.
        GameCanvas.pathModes[entry.group] = (byte) (entry.kind + 1);
        GameCanvas.paths[entry.group][entry.order << 1] = entry.x;
        GameCanvas.paths[entry.group][(entry.order << 1) + 1] = entry.y;
      }

      // Reset movement for sprites on path if given
      int group;
      for (int i = 0; i < 150; i++) {
        if (GameCanvas.sprites[i] != null
            && GameCanvas.sprites[i].mode == 0
            && (group = GameCanvas.sprites[i].getPathGroup()) != -1) {
          GameCanvas.sprites[i].setPath(GameCanvas.paths[group],
              GameCanvas.pathModes[group]);
        }
      }

    }

  }

  /**
   * Loads a tile set of this map.
   * 
   * @param num
   *          The index of the tile set.
   * @param szLoadImg
   *          The name of the image the tile set is built from.
   */
  public final void setTileSet(int num, String szLoadImg) {
    tileSets[num] = new TileSheet(szLoadImg);
  }

  /**
   * Looks up the tile value at the given coordinates, starting from a tile
   * map of the top layer and descending through the layers down to the
   * requested one.
   * 
   * @param level
   *          The level that the tile you want is on.
   * @param tmIdx
   *          The tile set to which the tile is related.
   * @param sx
   *          The index of the tile map to start from.
   * @param sy
   *          The row of the tile.
   * @param sz
   *          The column of the tile.
   * @return The tile value at (sy, sz), or -1 if it is outside the map.
   */
  public final short getTile(int level, int tmIdx, int sx, int sy, int sz) {

    int nCurrTmIndex = sx, nCalcCoordx = 0, nCalcCoordy = 0;

    // Only the upper layer is range-checked. Remainders taken against layer 0's size always fall
    // inside a layer-0 map.
    if ((sy < 0) || (sz < 0)) {
      return -1;
    }

    // For level 0 this runs once, through layer 1. For level 1 it never runs and sx is returned
    // unchanged.
    for (int i = 1; i > level; i--) {
      nCalcCoordy = (sy / layerSizes[i - 1][1]);
      nCalcCoordx = (sz / layerSizes[i - 1][0]);

      // Apply outside zone protection
      if ((nCalcCoordy > (layerSizes[i][1] - 1))
          || (nCalcCoordx > (layerSizes[i][0] - 1))) {
        return -1;
      }
      // The cell of the upper layer holds the index of the layer-0 tile map to descend into. With
      // a layer-0 size of 4x4, row 9 and column 6 read cell (2, 1) of layer 1, then row 1 and
      // column 2 inside the chosen map.
      nCurrTmIndex = tileIds[i][tmIdx][nCurrTmIndex][nCalcCoordy
          * layerSizes[i][0] + nCalcCoordx];

      sy %= layerSizes[i - 1][1];
      sz %= layerSizes[i - 1][0];
    }

    if (level == 0) {
      nCurrTmIndex = tileIds[0][tmIdx][nCurrTmIndex][sy * layerSizes[0][0] + sz];
    }
    return (short) nCurrTmIndex;

  }

  /**
   * Calculates the width of a map in pixels.
   * 
   * @return The width of the map in pixels.
   */
  public final int getPixelWidth() {
    int nWidth = 1;
    for (int i = 0; i < 2; i++) {
      nWidth *= layerSizes[i][0];
    }
    return nWidth * 8;
  }

  /**
   * Calculates the height of a map in pixels.
   * 
   * @return The height of the map in pixels.
   */
  public final int getPixelHeight() {
    int nHeight = 1;
    for (int i = 0; i < 2; i++) {
      nHeight *= layerSizes[i][1];
    }
    return nHeight * 8;
  }

  /*
   * Draws the tile at (row, column) and, on the map's border, the border frame on
   * top of it.
   */
  public final void draw(Graphics graphics, int targetWidth, int x, int y,
      int row, int column) {
    int tile = 0, tileFrame = 0, flipBits = 0, frame = -1, borderTransform = 0;

    if ((row != 0) && (row != (mapHeight - 1))) {
      if ((column == 0) || (column == (mapWidth - 1))) {
        frame = TileSheet.specialFrame3;
        // Side sprite on right
        if (column == (mapWidth - 1)) {
          borderTransform = 2;
        }
      }
    } else {
      frame = TileSheet.specialFrame2;

      // Corner
      if ((column == 0) || (column == (mapWidth - 1))) {
        frame = TileSheet.specialFrame1;
      }

      // borderTransform is 1 on the bottom row, 2 on the right column and 3 in the bottom-right
      // corner.
      if (row == (mapHeight - 1)) {
        borderTransform = 1;
        // Right down corner
        if (column == (mapWidth - 1)) {
          borderTransform = 3;
        }

      } else if (column == (mapWidth - 1)) {
        borderTransform = 2;
      }
    }

    for (byte j = 0; j < 1; j++) {
      if ((tile = this.getTile(0, j, targetWidth, row, column)) != -1) {
        // The low 9 bits pick the tile and the bits above flip it. Off-map tiles draw with -1.
        tileFrame = tile & 0x1ff;
        flipBits = (tile >> 9) & 0x1ff;
      } else {
        tileFrame = -1;
      }
      tileSets[j].draw(graphics, x, y, tileFrame, GlyphSheet.flipTransforms[flipBits]);
    }

    if (frame != -1) {
      tileSets[0].draw(graphics, x, y, frame, borderTransform);
    }
  }

}
