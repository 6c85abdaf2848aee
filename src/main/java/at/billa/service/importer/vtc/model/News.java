/*
 * Holds one news item as four independent text values behind plain accessors. Nothing is validated
 * here, so each field stays null until its setter is called.
 */
package at.billa.service.importer.vtc.model;

/**
 * A club news item from the CMS.
 */
public class News {

    private String name;

    private String headline;

    private String text;

    /**
     * Kept as plain text. No URL parsing or checking happens here, so a malformed value passes
     * through unchanged.
     */
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
