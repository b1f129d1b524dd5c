/*
 * Offers camera or gallery picture upload and removes thumbnails by their path.
 */
package com.ralmeto.adoosapp.interfaces;

public interface SelectPicture {

    void showPictureUploadOptions();

    void uploadPictureFromCamera();

    void uploadPictureFromGallery();

    void removeThumbnailPath(String thumbnailPath);
}
