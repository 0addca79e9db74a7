/*
 * Loads two tables of collage cell parameters from the bundled asset "collage/info.data" on the
 * first getInstance call, then serves them through static lookups. The asset holds two sections
 * read in order: the first becomes layouts and the second altLayouts. Each table is indexed by
 * photo count minus two, then by layout number, then by cell. The static getters read the tables
 * directly, so getInstance must run first. An IOException is only printed: any table not yet read
 * stays null, and the instance is still created.
 */
package com.ei.hdrphoto.collage;

import com.ei.hdrphoto.App;

import java.io.DataInputStream;
import java.io.IOException;

public final class CollageLayouts {
    private static CollageLayouts instance;
    private static CellParams[][][] layouts;
    private static CellParams[][][] altLayouts;

    public static CollageLayouts getInstance() {
        if(instance == null) {
            DataInputStream stream;
            try {
                stream = new DataInputStream(App.instance.getAssets().open("collage/info.data"));
                int i = 0;
                while(true) {
                    if(i >= 2) {
                        break;
                    }

                    // Each section starts with a byte giving the number of photo-count groups.
                    // Each group gives a byte for cells per layout and a byte for the number of
                    // layouts. Then come five floats per cell, in the order weight, offsetX,
                    // offsetY, scale, angle.
                    CellParams[][][] arrr = new CellParams[stream.readByte()][][];
                    for(int j = 0; j < arrr.length; ++j) {
                        int count = stream.readByte();
                        arrr[j] = new CellParams[stream.readByte()][];
                        for(int k = 0; k < arrr[j].length; ++k) {
                            CellParams[] arr = new CellParams[count];
                            arrr[j][k] = arr;
                            for(int l = 0; l < arr.length; ++l) {
                                CellParams cellParams = new CellParams();
                                cellParams.weight = stream.readFloat();
                                cellParams.offsetX = stream.readFloat();
                                cellParams.offsetY = stream.readFloat();
                                cellParams.scale = stream.readFloat();
                                cellParams.angle = stream.readFloat();
                                arr[l] = cellParams;
                            }
                        }
                    }

                    if(i == 0) {
                        layouts = arrr;
                    } else {
                        altLayouts = arrr;
                    }

                    ++i;
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            instance = new CollageLayouts();
        }
        return instance;
    }

    public static int getLayoutCount(int n) {
        // n is the photo count and the tables start at two photos, so n = 3 reads group 1.
        return layouts[n - 2].length;
    }

    public static int getAltLayoutCount(int n) {
        return altLayouts[n - 2].length;
    }

    public static CellParams[] getLayouts(int n, int n2) {
        return layouts[n - 2][n2];
    }

    public static CellParams[] getAltLayouts(int n, int n2) {
        return altLayouts[n - 2][n2];
    }
}
