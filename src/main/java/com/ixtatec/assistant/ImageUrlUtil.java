package com.ixtatec.assistant;

/**
 * Urls of the gallery's images: the full image, or the image server's scaled copy for a thumbnail
 * size (its "imageView2" form).
 */
public class ImageUrlUtil {

    /**
     * The url of the full image; "" for none.
     */
    public static String getImageUrl(String url) {
        return url == null ? "" : url;
    }

    /**
     * The url of the image scaled to fill width x height; the full image's url when the size is
     * unknown or the url already carries a query.
     */
    public static String getResizedImageUrl(String url, int width, int height) {
        String full = getImageUrl(url);
        if (width <= 0 || height <= 0 || full.isEmpty() || full.contains("?")) {
            return full;
        }
        return full + "?imageView2/1/w/" + width + "/h/" + height;
    }
}
