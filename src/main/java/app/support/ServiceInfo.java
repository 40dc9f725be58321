/*
 * Holds a service's title, subtitle, URL and icon name as plain strings.
 */
package app.support;

public class ServiceInfo {
    public String title;
    public String subtitle;
    public String url;
    public String iconName;
}
