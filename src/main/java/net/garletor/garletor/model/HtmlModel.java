package net.garletor.garletor.model;

import java.util.List;

/**
 * Share data from the page, with optional extra buttons.
 */
public class HtmlModel {

    public String title;
    public String pic;
    public String description;
    public String url;
    public List<AddPic> extra_btns;
}
