/*
 * Creator list reply with a has_more flag held as an int and a list of items. Each item has a
 * name, cover, avatar, slug and user id. It also has a nested creator block with monthly fans,
 * doing text, sponsor privacy and a category name.
 */
package net.garletor.garletor.model;

import java.util.List;

public class FindListModel {
    public int has_more;
    public List<FindItemModel> list;

    public static class FindItemModel {
        public String name;
        public String cover;
        public String avatar;
        public String url_slug;
        public Creator creator;
        public String user_id;

        public static class Creator {
            public int monthly_fans;
            public String doing;
            public String privacy_public_sponsor;
            public Category category;
        }

        public static class Category {
            public String name;
        }
    }
}
