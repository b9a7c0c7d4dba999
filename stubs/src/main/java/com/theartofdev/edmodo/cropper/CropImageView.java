/* Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not served here): the crop option enums. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public enum Guidelines {
        ON
    }
}
