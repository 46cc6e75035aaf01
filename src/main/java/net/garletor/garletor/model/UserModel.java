/*
 * Dashboard reply with three parts. The user has a slug, avatar, verification int and creator
 * category. The summary, built on CustomBaseModel, has the monthly sponsor count, balance and
 * monthly amount. The sponsored users each have a slug, avatar, name and verification int.
 */
package net.garletor.garletor.model;

import java.util.List;

import net.garletor.garletor.custom.CustomBaseModel;

public class UserModel {
    public User user;
    public Summary summary;
    public List<Sponsoring> sponsoring;

    public static class User {
        public String name;
        public String url_slug;
        public String avatar;
        public Creator creator;
        public int is_verified;
    }

    public static class Creator {
        public String doing;
        public String category_id;

    }

    public static class Summary extends CustomBaseModel {
        public int month_sponsor_count;
        public String balance;
        public String month_amount;

    }

    public static class Sponsoring {
        public SUser user;

    }

    public static class SUser {
        public String url_slug;
        public String avatar;
        public String name;
        public int is_verified;
    }
}
