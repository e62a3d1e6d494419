/*
 * A plain holder that readConfig fills from one menu element, with order set to its index in
 * Config.menuItems.
 */
package com.sydavia.balancefitt;

/**
 * One item of the configured menu: a web page (no module), an external link, or a module screen
 * named by moduleId.
 */
public class MMAMenuItem {
    public String title;
    public String url;
    public String iconId;
    public String moduleId;
    public boolean externalLink;
    public int order;
}
