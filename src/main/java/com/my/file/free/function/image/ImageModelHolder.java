/*
 * Holds one ImageModel in a public field set by its constructor.
 */
package com.my.file.free.function.image;

import com.my.file.free.function.image.modle.ImageModel;

public class ImageModelHolder {
    public ImageModel imageModel;
    public ImageModelHolder(ImageModel imageModel){
        this.imageModel=imageModel;
    }
}
