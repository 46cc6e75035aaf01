package net.garletor.garletor.model;

/**
 * Profile reply: the user's id, name and avatar.
 */
public class ProfileModel {
    public User user;

    public static class User {
        public String user_id;
        public String name;
        public String avatar;
    }
}
