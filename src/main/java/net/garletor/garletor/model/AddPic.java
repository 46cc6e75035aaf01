/*
 * Plain data for one extra button: icon, title, function name, parameter, drawable.
 */
package net.garletor.garletor.model;

public class AddPic {
    public String icon;
    public String title;
    public String func_name;
    public Object param;
    public int drawableIcon;
}
