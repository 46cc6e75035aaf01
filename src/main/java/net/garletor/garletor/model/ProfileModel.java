package net.garletor.garletor.model;

/**
 * Profile reply; only the user id is read.
 */
public class ProfileModel {
    public User user;

    public static class User {
        public String user_id;
    }
}
