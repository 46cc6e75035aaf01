/*
 * Category list reply; each entry has an id, a name and a picture string.
 */
package net.garletor.garletor.model;

import java.util.List;

public class CategoryListModel {
    public List<CategoryModel> list;

    public static class CategoryModel{
        public String category_id;
        public String name;
        public String pic;
    }
}
