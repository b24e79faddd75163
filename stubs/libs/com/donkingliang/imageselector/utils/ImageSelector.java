package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.PickImageActivity;

/** Stand-in for the image selector library: start() opens PickImageActivity for the caller's request code. */
public class ImageSelector {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean single;

        /**
         * This and the other option setters except setSingle ignore their argument, unlike the
         * library, which acts on them.
         */
        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setCrop(boolean crop) {
            return this;
        }

        public Builder setCropRatio(float ratio) {
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, PickImageActivity.class)
                    .putExtra("single", single), requestCode);
        }
    }
}
