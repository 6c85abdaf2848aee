package at.billa.service.cms.flyer.model;

/**
 * One flyer page: the URL of its image.
 */
public class Flyer {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
