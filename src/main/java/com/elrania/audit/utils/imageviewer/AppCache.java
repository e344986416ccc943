/*
 * Keeps one static image cache and manages its on-disk folder. init builds the cache and adds a
 * .nomedia marker so media scanners skip the folder. recycleCache empties the folder, the Glide
 * disk cache and the memory cache, then restores the marker. computeCacheSize adds two folder
 * sizes and formats the total. init must run before getImage or recycleCache, because _image stays
 * null until then.
 */
package com.elrania.audit.utils.imageviewer;

import com.elrania.audit.application.Ap;

import java.io.File;
import java.io.IOException;

public class AppCache {
    public static final int CACHE_COMPUTED=2;
    public static final int CACHE_COMPUTING=1;
    public static final int CACHE_READY=0;
    public static final int CACHE_RECYCLING=3;
    private static final String NO_MEDIA =".nomedia";

    private static UnifiedImageCache _image;
    public static UnifiedImageCache getImage(){
        return _image;
    }

    public static void init(){
        initCache();
    }

    private static void initCache(){
        _image=new UnifiedImageCache(AppSettings.CACHE_IMAGE_MEMORY_EXPECTED_SIZE,40960000L);
        markCacheAsMediaScanException();
    }

    public static boolean recycleCache(){
        boolean isDeleted=false;
        try{
            FileUtils.deleteFolderFile(AppSettings.CACHE_STROAGE_PATH,false);
            GlideCacheUtils.clearImageDiskCache();
            _image.clear();
            // Restores the marker in case the deletion above removed it.
            markCacheAsMediaScanException();
            isDeleted=true;
        }catch (Exception e){
        }
        // Returns false if any step throws, but the steps that finished before the failure stay
        // done.
        return isDeleted;
    }

    public static String computeCacheSize() {
        if(ApplicationUtils.detectSDMounted()){
            try{
                long imageManagerDiskCacheSize=FileUtils.getFolderSize(new File(Ap.getApplication().getCacheDir(), "image_manager_disk_cache"));
                long diskCache=FileUtils.getFolderSize(new File(AppSettings.CACHE_STROAGE_PATH));
                return FileUtils.getFileSize(imageManagerDiskCacheSize + diskCache);
            }catch (Exception e){
            }
        }
        // Reached when storage is unmounted or a size lookup throws, so the caller still gets the
        // formatted zero size.
        return FileUtils.getFileSize(0L);
    }

    public static void markCacheAsMediaScanException() {
        if(ApplicationUtils.detectSDMounted()){
            // The path and name are joined directly, so CACHE_STROAGE_PATH must end with a
            // separator for the marker to land inside the folder.
            File markFile=new File(String.format("%1$s%2$s",AppSettings.CACHE_STROAGE_PATH, NO_MEDIA));
            if(!markFile.exists()){
                File cacheImageFile= new File(AppSettings.CACHE_STROAGE_PATH);
                // Creates the folder first because createNewFile fails when the parent is missing;
                // a failure leaves the folder unmarked until the next call.
                if(cacheImageFile.exists() || cacheImageFile.mkdirs()){
                    try {
                        markFile.createNewFile();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
