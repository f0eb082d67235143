/*
 * Lazily reads the bundled catalog.json asset into a Catalog and hands the cached result to every
 * caller of getCatalog, with the shared lock around the check and the load. A failed read returns
 * a shared empty Catalog without caching it, so the next call tries the asset again.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;

import java.io.IOException;
import java.io.InputStream;

public class CatalogReader {
    private static final Catalog emptyCatalog=new Catalog();
    private static final String TAG = CatalogReader.class.getSimpleName();
    public static CatalogReader instance;
    
    private Context context;
    private Catalog catalog;
    
    /**
     * Keeps the context of the first call for every later load; contexts passed afterwards are
     * ignored.
     */
    public static CatalogReader getInstance(Context context) {
        if (instance==null) {
            instance = new CatalogReader(context);
        }
        return instance;
    }
    
    private CatalogReader(Context context) {
        this.context=context;
    }

    private Catalog loadCatalog() throws IOException {
        byte[] buffer=new byte[1024];
        InputStream in = context.getAssets().open("catalog.json");
        String catalogJson = FileUtil.readStreamToString(in, buffer);
        catalog = Catalog.fromJson(catalogJson);
        
        return catalog;
    }
    
    public Catalog getCatalog() {
        synchronized (lock) {
            if (null != catalog) {
                return catalog;
            }
            try {
                return loadCatalog();
            } catch (IOException e) {
                String errorMsg = "Failed reading catalog, returning empty catalog. " + e.getLocalizedMessage();
                Log.error(TAG, errorMsg);
                Log.reportError(errorMsg); 
                // catalog stays null on this path, so the next getCatalog call retries the read.
                return emptyCatalog;
            }
        }
    }
    
    public static final Object lock = new Object(); 
}
