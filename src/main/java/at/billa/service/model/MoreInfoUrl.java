package at.billa.service.model;

/**
 * A legal or social link of the More screen: its name, URL and icon.
 */
public class MoreInfoUrl {

    private String name;

    private String url;

    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
