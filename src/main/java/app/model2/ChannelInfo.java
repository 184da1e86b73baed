/*
 * Plain holder for one channel's name, url, group and logo; setCate/getCate map onto group and
 * setType onto logo.
 */
package app.model2;

public class ChannelInfo {
    public String name, url, group, logo;

    public void setCate(String cate) {
        group = cate;
    }

    public String getCate() {
        return group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        logo = type;
    }
}
