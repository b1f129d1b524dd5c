/*
 * Shared holder for the photos of an ad being posted, capped at MAX_PHOTOS by add. It mixes local
 * files (ImageHolder.File, matched by URI) with remote images (ImageHolder.Url). Screens reach it
 * through getInstance; reset and setImagesFromItem start a new set, and shouldGoNext is a separate
 * flag kept alongside the list.
 */
package com.ralmeto.adoosapp.utils;

import com.ralmeto.adoosapp.models.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotosPostAdManager {
    public static final int MAX_PHOTOS = 8;
    private static PhotosPostAdManager _instance;
    private List<ImageHolder> images = new ArrayList<>();
    private boolean shouldGoNext;

    public static PhotosPostAdManager getInstance() {
        if (_instance == null) {
            _instance = new PhotosPostAdManager();
        }
        return _instance;
    }

    public void add(ImageHolder image) {
        // When the list already holds eight images, the call is ignored without any signal;
        // canAddImage applies the same test.
        if (images.size() < MAX_PHOTOS) {
            images.add(image);
        }
    }

    public List<ImageHolder> getImages() {
        return images;
    }

    public void reset() {
        images.clear();
        // A new list replaces the cleared one, so a list handed out earlier by getImages stays
        // empty and no longer tracks this manager.
        images = new ArrayList<>();
    }

    public int getImagesCount() {
        return images.size();
    }

    public void remove(String photoUri) {
        ImageHolder imgToRemove = null;
        // Only File holders are compared; if several share the URI, the last one found is removed.
        for (ImageHolder img : images) {
            if (img instanceof ImageHolder.File) {
                if (((ImageHolder.File) img).getUri().equals(photoUri)) {
                    imgToRemove = img;
                }
            }
        }

        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        if (imgToRemove != null) images.remove(imgToRemove);
    }

    public boolean hasImage(String photoUri) {
        for (ImageHolder imageHolder : images) {
            if (imageHolder instanceof ImageHolder.File) {
                if (((ImageHolder.File) imageHolder).getUri().equals(photoUri)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasImages() {
        return getImagesCount() > 0;
    }

    public void removeAtPosition(int position) {
        images.remove(position);
    }

    /**
     * Replaces the current set with one Url holder per remote URL, in the given order.
     */
    public void setImagesFromItem(List<String> remoteUrls) {
        reset();
        for (String remoteUrl : remoteUrls) {
            images.add(new ImageHolder.Url(remoteUrl));
        }
    }

    public boolean shouldGoNext() {
        return shouldGoNext;
    }

    public void setShouldGoNext(boolean shouldGoNext) {
        this.shouldGoNext = shouldGoNext;
    }

    public void swapImages(int indexFrom, int indexTo) {
        // Both indices must be within the list, or Collections.swap throws.
        Collections.swap(images, indexFrom, indexTo);
    }

    public boolean canAddImage() {
        return images.size() < MAX_PHOTOS;
    }
}
