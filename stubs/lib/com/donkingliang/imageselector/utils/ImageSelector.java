// Stand-in for ImageSelector (com.donkingliang.imageselector), which no registry here serves:
// asks the device's picker for images, for result; the picker answers with the paths under SELECT_RESULT.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class ImageSelector {

    public static final String SELECT_RESULT = "select_result";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {

        private boolean useCamera = true;
        private boolean isSingle = false;
        private int maxSelectCount = 0;

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            // This stub hands the request to the system picker through ACTION_PICK, unlike the
            // library, which opens its own selector activity; the count and camera settings are
            // only put on the intent here.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !isSingle);
            intent.putExtra("max_select_count", maxSelectCount);
            intent.putExtra("use_camera", useCamera);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
