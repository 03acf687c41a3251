// Stand-in for the image cropper library com.youdao.ydcropper (not served by any registry): its
// guideline setting, with the one value the callers use.
package com.youdao.ydcropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
