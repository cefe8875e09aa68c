/*
 * Reads a MAIA box header from JSON: name, link and media are each a string, or null when the key
 * is missing or holds another type. A null object gives no box at all.
 */
package com.fentavik.seamless.model;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import org.json.JSONObject;

/**
 * The header of a MAIA box: its title, the link its button opens and the image that button shows.
 */
public class MaiaBox {

    private static final String KEY_NAME = "name";
    private static final String KEY_LINK = "link";
    private static final String KEY_MEDIA = "media";

    private String name;
    private String link;
    private String media;

    public static MaiaBox fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MaiaBox maiaBox = new MaiaBox();
        // A present but non-string value, such as a number, is read as null rather than converted
        // to text.
        maiaBox.name = JSONUtilities.getObjectString(jsonObject, KEY_NAME, null);
        maiaBox.link = JSONUtilities.getObjectString(jsonObject, KEY_LINK, null);
        maiaBox.media = JSONUtilities.getObjectString(jsonObject, KEY_MEDIA, null);
        return maiaBox;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getMedia() {
        return media;
    }
}
