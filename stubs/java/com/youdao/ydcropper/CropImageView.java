// Stand-in for the maker's image cropper library: the crop view's option types.
package com.youdao.ydcropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
