/*
 * Two separate helpers: syncRecords turns each row of a RecordSet, a Hashtable of column name to
 * String value, into a DataRow laid out by the schema of the DataSet in tableInfo[0]. It saves
 * those rows, re-applies the data set's filters and fires event 0. scaleImage resizes an image by
 * nearest-neighbour sampling with 16.16 fixed-point steps and builds the result through
 * AppController.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public class ImageHelper {
    /**
     * Only element 0 is read, and its value must be a DataSet.
     */
    private SettingEntry[] tableInfo;

    public ImageHelper(String s, SettingEntry[] tableInfo) {
        this.tableInfo = tableInfo;
    }

    public final void syncRecords(RecordSet pairList) {
        DataSet dataProvider = (DataSet) this.tableInfo[0].getValue();
        DataTable tableSchema = dataProvider.getSource();
        Vector bundles = pairList.rows;
        Vector<DataRow> newRecords = new Vector<DataRow>(bundles.size());
        for (int i = 0; i < bundles.size(); i++) {
            // Every column starts as an empty string, so names absent from the row leave "" rather
            // than null.
            String[] fields = new String[tableSchema.getColumnCount()];
            for (int n = 0; n < fields.length; n++) {
                fields[n] = "";
            }
            Hashtable entry = (Hashtable) bundles.elementAt(i);
            Enumeration names = entry.keys();
            while (names.hasMoreElements()) {
                String currentName = (String) names.nextElement();
                String currentValue = (String) entry.get(currentName);
                int columnIdx = tableSchema.getColumnIndex(currentName);
                // Names with no matching column (index -1) are dropped.
                if (columnIdx != -1) {
                    fields[columnIdx] = currentValue;
                }
            }
            newRecords.addElement(new DataRow(-1, fields));
        }
        // Rows are saved first, then the filters are re-applied and event 0 is fired, in that
        // order.
        tableSchema.save(newRecords);
        dataProvider.applyFilters();
        dataProvider.fireEvent((byte) 0);
    }


    public ImageHelper() {
    }

    /**
     * Scales an image to the given size by nearest-neighbour sampling.
     *
     * @param sourceImage image to scale
     * @param width target width
     * @param height target height
     * @return the scaled image, the source if the size already matches, or null
     *         for a null image or a zero dimension
     */

    public static Image scaleImage(Image sourceImage, int width, int height) {
        if (sourceImage == null) {
            return null;
        }
        if (width == 0 || height == 0) {
            return null;
        }
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        if (sourceWidth == width && sourceHeight == height) {
            return sourceImage;
        }
        int[] sourceData = new int[sourceWidth * sourceHeight];
        // Copies every pixel as packed ARGB ints, one row of sourceWidth after another.
        sourceImage.getRGB(sourceData, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int outWidth = width;
        int outHeight = height;
        int inWidth = sourceWidth;
        int inHeight = sourceHeight;
        int[] inPixels = sourceData;
        int[] outPixels = new int[outWidth * outHeight];
        // Source pixels per output pixel in 16.16 fixed point; scaling 100 wide to 40 gives
        // 163840, that is 2.5.
        int xStep = (inWidth << 16) / outWidth;
        int yStep = (inHeight << 16) / outHeight;
        int maxX = inWidth - 1;
        int maxY = inHeight - 1;
        for (int y = outHeight - 1; y >= 0; y--) {
            for (int x = outWidth - 1; x >= 0; x--) {
                // Adding 0x8000 rounds to the nearest source pixel: output column 3 maps to 7.5,
                // rounded to 8. The min keeps upscaling in bounds; scaling 2 to 4 rounds column 3
                // to 2, clamped to 1.
                int srcX = Math.min(maxX, (x * xStep + 0x8000) >> 16);
                int srcY = Math.min(maxY, (y * yStep + 0x8000) >> 16);
                outPixels[(y * outWidth) + x] = inPixels[(srcY * inWidth) + srcX];
            }
        }
        return AppController.getInstance().createImageFromRgb(outPixels, outWidth, outHeight, true);
    }


}
