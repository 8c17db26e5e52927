package com.pt.sdk.lib.core.bean;

/** A game center menu from the init reply; its proxy is a page url or an action such as action://logout. */
public class MenuItem {
    private String icon;
    private String label;
    private String title;
    private String proxy;
    private boolean token;
    private boolean selected;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The lib drawable shown while the menu is selected: the icon's name with _pressed. */
    public String getIconPressed() {
        return icon + "_pressed";
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setToken(boolean token) {
        this.token = token;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
