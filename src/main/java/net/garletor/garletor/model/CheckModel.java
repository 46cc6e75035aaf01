/*
 * Check reply: unread counts for messages, likes and comments, plus a separate unread message
 * number.
 */
package net.garletor.garletor.model;

public class CheckModel {
    public UnreadCount unread_count;
    public int unread_message_num;

    public class UnreadCount {
        public int message;
        public int like;
        public int comment;
    }
}
