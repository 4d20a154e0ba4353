package nl.belnotro.aeroweather.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import nl.belnotro.aeroweather.utils.FileCache;
import nl.belnotro.aeroweather.utils.Utils;

/**
 * Builds the still base image of a radar from its layers. Each url is downloaded into the
 * FileCache (a layer already there is read from it) and the layers are drawn in list order onto
 * one bitmap the size of the first layer that loads, later layers scaled to it. A layer that fails
 * is left out. The result goes to the listener on the UI thread, null when no layer loaded.
 */
public class RadarImageLoader extends AsyncTask<Void, Void, Bitmap> {
    private static String LOG_TAG = "RadarImageLoader : ";

    /**
     * The layer stack it composes (topo, layer 1, rivers, highways, layer 2) is that of the NWS
     * RIDGE radars, source 1, the only source RadarActivity hands to it.
     */
    private static final int SOURCE_RIDGE = 1;

    public interface onLoadCompleteListener {
        void onComplete(Bitmap bitmap, int sourceId);
    }

    private FileCache fileCache;
    private ArrayList<String> urls;
    private onLoadCompleteListener loadCompleteListener;

    public RadarImageLoader(Context context, ArrayList<String> urls) {
        fileCache = new FileCache(context);
        this.urls = urls;
    }

    public void setLoadCompleteListener(onLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap radarBitmap = null;
        Canvas canvas = null;
        Rect bounds = null;
        for (String url : urls) {
            Bitmap layer = getBitmap(url);
            if (layer == null) {
                Log.v(LOG_TAG, "Layer not loaded : " + url);
                continue;
            }
            if (radarBitmap == null) {
                radarBitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(),
                        Bitmap.Config.ARGB_8888);
                canvas = new Canvas(radarBitmap);
                bounds = new Rect(0, 0, layer.getWidth(), layer.getHeight());
            }
            canvas.drawBitmap(layer, null, bounds, null);
        }
        return radarBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (loadCompleteListener != null) {
            loadCompleteListener.onComplete(bitmap, SOURCE_RIDGE);
        }
    }

    /** The cached file of url, downloaded first when it is not there; null on any failure. */
    private Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            Utils.downloadToFile(url, f);
            return decodeFile(f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes the cached file from a stream, as TabImageLoader does; null when it is not there. */
    private static Bitmap decodeFile(File f) {
        try (FileInputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
